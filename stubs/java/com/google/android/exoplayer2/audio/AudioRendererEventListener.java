// Stand-in for ExoPlayer's AudioRendererEventListener, with its EventDispatcher: each of the
// dispatcher's calls (names that tell nothing of what they do) is recorded with its arguments.
package com.google.android.exoplayer2.audio;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public interface AudioRendererEventListener {
    class EventDispatcher {
        /** Each call reached, as {method, arguments...}. */
        public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

        public static void c(EventDispatcher dispatcher, Exception audioSinkError) {
            calls.add(Arrays.asList("c", dispatcher, audioSinkError));
        }
    }
}
