// Stand-in for AppLovin's internal ad class b_2 (obfuscated): its call X (a name that tells nothing
// of what it does) is recorded with its arguments, and gives nothing back.
package com.applovin.impl.sdk.ad;

import com.applovin.impl.tl;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class b_2 {
    /** Each call reached, as {method, arguments...}. */
    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    public static Object X(b_2 ad, tl app) {
        calls.add(Arrays.asList("X", ad, app));
        return null;
    }
}
