// Stand-in for AppsFlyer's internal class AFi1cSDK (obfuscated): each of its calls (names that tell
// nothing of what they do) is recorded with its arguments.
package com.appsflyer.internal;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AFi1cSDK {
    /** Each call reached, as {method, arguments...}. */
    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    public static void a(AFi1cSDK instance, Runnable task) {
        calls.add(Arrays.asList("a", instance, task));
    }

    public static void b(AFi1cSDK instance, Runnable task) {
        calls.add(Arrays.asList("b", instance, task));
    }
}
