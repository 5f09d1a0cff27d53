// Stand-in for IronSource's internal ad class x_2 (obfuscated): its call (a name that tells nothing
// of what it does) is recorded with its arguments.
package com.ironsource;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class x_2 {
    /** Each call reached, as {method, arguments...}. */
    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    public static void i(x_2 ad) {
        calls.add(Arrays.asList("i", ad));
    }
}
