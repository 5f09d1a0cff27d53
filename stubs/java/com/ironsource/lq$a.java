// Stand-in for IronSource's internal class lq$a (obfuscated): its call (a name that tells nothing
// of what it does) is recorded with its arguments.
package com.ironsource;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class lq$a {
    /** Each call reached, as {method, arguments...}. */
    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    public static void b(xp listener, dq error) {
        calls.add(Arrays.asList("b", listener, error));
    }
}
