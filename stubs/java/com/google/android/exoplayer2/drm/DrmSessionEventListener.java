// Stand-in for ExoPlayer's DrmSessionEventListener, with its EventDispatcher: each of the
// dispatcher's calls (names that tell nothing of what they do) is recorded with its arguments.
package com.google.android.exoplayer2.drm;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public interface DrmSessionEventListener {
    class EventDispatcher {
        /** Each call reached, as {method, arguments...}. */
        public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

        public static void a(EventDispatcher dispatcher, DrmSessionEventListener listener) {
            calls.add(Arrays.asList("a", dispatcher, listener));
        }

        public static void b(EventDispatcher dispatcher, DrmSessionEventListener listener) {
            calls.add(Arrays.asList("b", dispatcher, listener));
        }

        public static void d(EventDispatcher dispatcher, DrmSessionEventListener listener) {
            calls.add(Arrays.asList("d", dispatcher, listener));
        }
    }
}
