// Stand-in for IronSource's internal ad class ak (obfuscated): each of its calls (names that tell
// nothing of what they do) is recorded with its arguments.
package com.ironsource;

import com.unity3d.mediation.LevelPlayAdInfo;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ak {
    /** Each call reached, as {method, arguments...}. */
    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    public static void i(ak ad, LevelPlayAdInfo info) {
        calls.add(Arrays.asList("i", ad, info));
    }

    public static void l(ak ad, LevelPlayAdInfo info) {
        calls.add(Arrays.asList("l", ad, info));
    }

    public static void p(ak ad, LevelPlayAdInfo info) {
        calls.add(Arrays.asList("p", ad, info));
    }
}
