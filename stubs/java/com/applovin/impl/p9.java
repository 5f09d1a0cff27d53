// Stand-in for AppLovin's internal class p9 (obfuscated): its call (a name that tells nothing of
// what it does) is recorded with its arguments.
package com.applovin.impl;

import com.applovin.impl.adview.g_2;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class p9 {
    /** Each call reached, as {method, arguments...}. */
    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    public static void e(g_2 me, Runnable r) {
        calls.add(Arrays.asList("e", me, r));
    }
}
