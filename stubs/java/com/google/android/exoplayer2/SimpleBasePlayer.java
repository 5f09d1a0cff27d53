// Stand-in for ExoPlayer's SimpleBasePlayer, with its State: its call G (a name that tells nothing of
// what it does) is recorded with its arguments.
package com.google.android.exoplayer2;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleBasePlayer {
    /** Each call reached, as {method, arguments...}. */
    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    public static void G(State state, Player.Listener listener) {
        calls.add(Arrays.asList("G", state, listener));
    }

    public static final class State {
    }
}
