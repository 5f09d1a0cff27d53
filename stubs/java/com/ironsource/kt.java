// Stand-in for IronSource's internal ad class kt (obfuscated): its call (a name that tells nothing
// of what it does) is recorded with its arguments.
package com.ironsource;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class kt {
    /** Each call reached, as {method, arguments...}. */
    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    public static void d(kt ad, tn listener) {
        calls.add(Arrays.asList("d", ad, listener));
    }
}
