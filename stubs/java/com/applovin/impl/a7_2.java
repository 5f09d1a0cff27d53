// Stand-in for AppLovin's internal ad class a7_2 (obfuscated), with its listener a_2: each of the
// listener's calls (names that tell nothing of what they do) is recorded with its arguments.
package com.applovin.impl;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class a7_2 {
    public static class a_2 {
        /** Each call reached, as {method, arguments...}. */
        public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

        public static void c(a_2 listener, a7_2 ad) {
            calls.add(Arrays.asList("c", listener, ad));
        }

        public static void d(a_2 listener, a7_2 ad) {
            calls.add(Arrays.asList("d", listener, ad));
        }
    }
}
