// Stand-in for Unity Ads' store API: its call (a name that tells nothing of what it does) is
// recorded with its arguments.
package com.unity3d.services.store.core.api;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Store {
    /** Each call reached, as {method, arguments...}. */
    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    public static void a(Integer errorType, String errorMessage) {
        calls.add(Arrays.asList("a", errorType, errorMessage));
    }
}
