// Stand-in for IronSource's internal class kq (obfuscated): each of its calls (names that tell
// nothing of what they do) is recorded with its arguments.
package com.ironsource;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class kq {
    /** Each call reached, as {method, arguments...}. */
    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    public static void h(dq ad, zp listener) {
        calls.add(Arrays.asList("h", ad, listener));
    }

    public static void j(fq banner) {
        calls.add(Arrays.asList("j", banner));
    }
}
