// Stand-in for AppLovin's internal initialization workflow j_2 (obfuscated): each of its calls
// (names that tell nothing of what they do) is recorded with its arguments.
package com.applovin.impl.sdk;

import com.applovin.sdk.AppLovinSdk;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class j_2 {
    /** Each call reached, as {method, arguments...}. */
    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    public static void h(j_2 workflow) {
        calls.add(Arrays.asList("h", workflow));
    }

    public static void o(j_2 workflow, AppLovinSdk.SdkInitializationListener listener) {
        calls.add(Arrays.asList("o", workflow, listener));
    }
}
