// Stand-in for IronSource's internal ad class ik (obfuscated): its call (a name that tells nothing
// of what it does) is recorded with its arguments.
package com.ironsource;

import com.unity3d.mediation.LevelPlayAdInfo;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ik {
    /** Each call reached, as {method, arguments...}. */
    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    public static void q(ik ad, LevelPlayAdInfo info) {
        calls.add(Arrays.asList("q", ad, info));
    }
}
