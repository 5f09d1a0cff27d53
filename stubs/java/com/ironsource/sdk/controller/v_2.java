// Stand-in for IronSource's internal controller class v_2 (obfuscated), with its nested r_2: r_2's
// call a (a name that tells nothing of what it does) is recorded with its arguments.
package com.ironsource.sdk.controller;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class v_2 {
    public static class r_2 {
        /** Each call reached, as {method, arguments...}. */
        public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

        public static void a(r_2 controller, String event) {
            calls.add(Arrays.asList("a", controller, event));
        }
    }
}
