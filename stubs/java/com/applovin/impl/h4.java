// Stand-in for AppLovin's internal class h4 (obfuscated), with its callback interface c: its call
// (a name that tells nothing of what it does) is recorded with its arguments.
package com.applovin.impl;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class h4 {
    /** Each call reached, as {method, arguments...}. */
    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    public static void f(h4 h4, b_2 b) {
        calls.add(Arrays.asList("f", h4, b));
    }

    public interface c {
        void a(b_2 b);
    }

    public static class b_2 {
    }
}
