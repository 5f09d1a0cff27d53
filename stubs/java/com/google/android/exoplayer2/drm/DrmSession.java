// Stand-in for ExoPlayer's DrmSession: a session acquired for a format.
package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.Format;

/**
 * A class here; ExoPlayer's DrmSession is an interface.
 */
public class DrmSession {
    public final Format format;

    public DrmSession(Format format) {
        this.format = format;
    }
}
