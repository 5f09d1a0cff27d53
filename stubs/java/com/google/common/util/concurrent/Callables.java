// Stand-in for Guava's Callables: its call (a name that tells nothing of what it does) is recorded
// with its arguments.
package com.google.common.util.concurrent;

import com.google.common.base.Supplier;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Callables {
    /** Each call reached, as {method, arguments...}. */
    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    public static void b(Supplier supplier, Runnable task) {
        calls.add(Arrays.asList("b", supplier, task));
    }
}
