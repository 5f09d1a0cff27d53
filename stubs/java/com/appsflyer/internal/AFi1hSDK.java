// Stand-in for AppsFlyer's internal class AFi1hSDK (obfuscated): its call (a name that tells
// nothing of what it does) is recorded with its arguments.
package com.appsflyer.internal;

import android.content.Context;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AFi1hSDK {
    /** Each call reached, as {method, arguments...}. */
    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    public static void a(AFi1hSDK instance, Context context) {
        calls.add(Arrays.asList("a", instance, context));
    }
}
