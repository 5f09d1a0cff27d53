// Stand-in for ExoPlayer's VideoRendererEventListener, with its EventDispatcher: each of the
// dispatcher's calls (names that tell nothing of what they do) is recorded with its arguments.
package com.google.android.exoplayer2.video;

import com.google.android.exoplayer2.decoder.DecoderCounters;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public interface VideoRendererEventListener {
    class EventDispatcher {
        /** Each call reached, as {method, arguments...}. */
        public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

        public static void a(EventDispatcher dispatcher, DecoderCounters counters) {
            calls.add(Arrays.asList("a", dispatcher, counters));
        }

        public static void b(EventDispatcher dispatcher, String error) {
            calls.add(Arrays.asList("b", dispatcher, error));
        }

        public static void h(EventDispatcher dispatcher, VideoSize videoSize) {
            calls.add(Arrays.asList("h", dispatcher, videoSize));
        }
    }
}
