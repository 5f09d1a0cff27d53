// Stand-in for AppLovin's internal class am (obfuscated): its call (a name that tells nothing of
// what it does) is recorded with its arguments.
package com.applovin.impl;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class am {
    /** Each call reached, as {method, arguments...}. */
    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    public static void e(am provider, pe listener) {
        calls.add(Arrays.asList("e", provider, listener));
    }
}
