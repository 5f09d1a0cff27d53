// Stand-in for AppLovin's internal class hc (obfuscated): its call (a name that tells nothing of
// what it does) is recorded with its arguments.
package com.applovin.impl;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class hc {
    /** Each call reached, as {method, arguments...}. */
    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    public static void b(CopyOnWriteArraySet listeners, int value, a_2 event) {
        calls.add(Arrays.asList("b", listeners, value, event));
    }

    public static class a_2 {
    }
}
