// Stand-in for IronSource's internal ad class qh (obfuscated): each of its calls (names that tell
// nothing of what they do) is recorded with its arguments.
package com.ironsource;

import com.ironsource.mediationsdk.logger.IronSourceError;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class qh {
    /** Each call reached, as {method, arguments...}. */
    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    public static void b(qh ad, li listener) {
        calls.add(Arrays.asList("b", ad, listener));
    }

    public static void c(qh ad, IronSourceError error) {
        calls.add(Arrays.asList("c", ad, error));
    }
}
