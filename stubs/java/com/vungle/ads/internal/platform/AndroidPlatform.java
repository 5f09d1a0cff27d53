// Stand-in for Vungle's Android platform: its call (a name that tells nothing of what it does) is
// recorded with its arguments.
package com.vungle.ads.internal.platform;

import androidx.core.util.Consumer;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AndroidPlatform {
    /** Each call reached, as {method, arguments...}. */
    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    public static void b(AndroidPlatform platform, Consumer<String> logger) {
        calls.add(Arrays.asList("b", platform, logger));
    }
}
