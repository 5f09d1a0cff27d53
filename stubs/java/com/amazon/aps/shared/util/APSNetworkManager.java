// Stand-in for Amazon APS's network manager: its call (a name that tells nothing of what it does)
// is recorded with its arguments.
package com.amazon.aps.shared.util;

import com.amazon.aps.shared.analytics.APSEvent;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class APSNetworkManager {
    /** Each call reached, as {method, arguments...}. */
    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    public static void a(APSNetworkManager manager, APSEvent event) {
        calls.add(Arrays.asList("a", manager, event));
    }
}
