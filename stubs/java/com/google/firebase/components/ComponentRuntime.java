// Stand-in for Firebase's component runtime: its call (a name that tells nothing of what it does)
// is recorded with its arguments.
package com.google.firebase.components;

import com.google.firebase.inject.Provider;
import k4.p_2;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ComponentRuntime {
    /** Each call reached, as {method, arguments...}. */
    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    public static void d(p_2 registrar, Provider<?> provider) {
        calls.add(Arrays.asList("d", registrar, provider));
    }
}
