// Stand-in for Vungle's banner ad play callback BannerAd$adPlayCallback$1: its call (a name that
// tells nothing of what it does) is recorded with its arguments.
package com.vungle.ads;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BannerAd$adPlayCallback$1 {
    /** Each call reached, as {method, arguments...}. */
    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    public static void b(BannerAd bannerAd, VungleError error) {
        calls.add(Arrays.asList("b", bannerAd, error));
    }
}
