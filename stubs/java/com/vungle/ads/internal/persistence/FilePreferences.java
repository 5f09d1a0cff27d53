// Stand-in for Vungle's file preferences: its call (a name that tells nothing of what it does) is
// recorded with its arguments.
package com.vungle.ads.internal.persistence;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FilePreferences {
    /** Each call reached, as {method, arguments...}. */
    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    public static void a(FilePreferences prefs, Serializable id) {
        calls.add(Arrays.asList("a", prefs, id));
    }
}
