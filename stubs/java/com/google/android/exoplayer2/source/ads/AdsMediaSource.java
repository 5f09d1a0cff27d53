// Stand-in for ExoPlayer's AdsMediaSource, with its nested class c: its call (a name that tells
// nothing of what it does) is recorded with its arguments.
package com.google.android.exoplayer2.source.ads;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdsMediaSource {
    /** Each call reached, as {method, arguments...}. */
    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    public static void c(AdsMediaSource source, c reference) {
        calls.add(Arrays.asList("c", source, reference));
    }

    public static class c {
    }
}
