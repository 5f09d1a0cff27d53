// Stand-in for ExoPlayer's DefaultDrmSessionManager: it acquires a session for a format, and keeps the
// pre-acquired session references (d) that were acquired while it was prepared.
package com.google.android.exoplayer2.drm;

import android.os.Looper;

import com.google.android.exoplayer2.Format;

import java.util.HashSet;
import java.util.Set;

public class DefaultDrmSessionManager {
    public int prepareCallsCount;
    public Looper playbackLooper;
    public final Set<d> preacquiredSessionReferences = new HashSet<>();

    /**
     * Ignores all but the format and always gives a new session, where ExoPlayer's may give null
     * or an already acquired session.
     */
    public DrmSession acquireSession(Looper playbackLooper, DrmSessionEventListener.EventDispatcher eventDispatcher,
            Format format, boolean shouldReleasePreacquiredSessionsBeforeRetrying) {
        return new DrmSession(format);
    }

    /** A pre-acquired session reference: its manager, event dispatcher b, session c and released flag d. */
    public static class d {
        public final DefaultDrmSessionManager this$0;
        public final DrmSessionEventListener.EventDispatcher b;
        public DrmSession c;
        public boolean d;

        public d(DefaultDrmSessionManager manager, DrmSessionEventListener.EventDispatcher b) {
            this.this$0 = manager;
            this.b = b;
        }
    }
}
