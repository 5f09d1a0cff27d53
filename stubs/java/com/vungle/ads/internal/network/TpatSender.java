// Stand-in for Vungle's tracking sender: its call (a name that tells nothing of what it does) is
// recorded with its arguments.
package com.vungle.ads.internal.network;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TpatSender {
    /** Each call reached, as {method, arguments...}. */
    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    public static void b(TpatSender sender, String url) {
        calls.add(Arrays.asList("b", sender, url));
    }
}
