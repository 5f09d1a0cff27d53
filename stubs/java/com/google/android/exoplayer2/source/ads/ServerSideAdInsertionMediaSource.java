// Stand-in for ExoPlayer's ServerSideAdInsertionMediaSource: its call (a name that tells nothing of
// what it does) is recorded with its arguments.
package com.google.android.exoplayer2.source.ads;

import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServerSideAdInsertionMediaSource {
    /** Each call reached, as {method, arguments...}. */
    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    public static void a(ServerSideAdInsertionMediaSource source, ImmutableMap factory) {
        calls.add(Arrays.asList("a", source, factory));
    }
}
