// Stand-in for IronSource's internal banner class xj (obfuscated): each of its calls (names that
// tell nothing of what they do) is recorded with its arguments.
package com.ironsource;

import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class xj {
    /** Each call reached, as {method, arguments...}. */
    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    public static void h(xj ad, LevelPlayAdInfo info) {
        calls.add(Arrays.asList("h", ad, info));
    }

    public static void m(xj ad, LevelPlayBannerAdViewListener listener) {
        calls.add(Arrays.asList("m", ad, listener));
    }
}
