// Stand-in for IronSource's LevelPlay native ad: each of its calls (names that tell nothing of what
// they do) is recorded with its arguments.
package com.ironsource.mediationsdk.ads.nativead;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LevelPlayNativeAd {
    /** Each call reached, as {method, arguments...}. */
    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    public static void c(LevelPlayNativeAd ad, AdInfo adInfo) {
        calls.add(Arrays.asList("c", ad, adInfo));
    }

    public static void e(LevelPlayNativeAd ad, AdInfo adInfo) {
        calls.add(Arrays.asList("e", ad, adInfo));
    }
}
