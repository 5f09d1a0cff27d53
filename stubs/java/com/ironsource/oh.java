// Stand-in for IronSource's internal ad class oh (obfuscated): its call (a name that tells nothing
// of what it does) is recorded with its arguments.
package com.ironsource;

import com.ironsource.mediationsdk.logger.IronSourceError;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class oh {
    /** Each call reached, as {method, arguments...}. */
    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    public static void b(oh ad, IronSourceError error) {
        calls.add(Arrays.asList("b", ad, error));
    }
}
