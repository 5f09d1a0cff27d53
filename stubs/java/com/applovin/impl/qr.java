// Stand-in for AppLovin's internal ad class qr (obfuscated): its call (a name that tells nothing of
// what it does) is recorded with its arguments.
package com.applovin.impl;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class qr {
    /** Each call reached, as {method, arguments...}. */
    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    public static void b(qr ad, String description) {
        calls.add(Arrays.asList("b", ad, description));
    }
}
