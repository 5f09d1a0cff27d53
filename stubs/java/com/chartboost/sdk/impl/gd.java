// Stand-in for Chartboost's internal ad class gd (obfuscated): its call (a name that tells nothing
// of what it does) is recorded with its arguments.
package com.chartboost.sdk.impl;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class gd {
    /** Each call reached, as {method, arguments...}. */
    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    public static void a(gd ad) {
        calls.add(Arrays.asList("a", ad));
    }
}
