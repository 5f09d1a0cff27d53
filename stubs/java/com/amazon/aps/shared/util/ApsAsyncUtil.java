// Stand-in for Amazon APS's async helper, with its runnable and listener types: each of its calls
// (names that tell nothing of what they do) is recorded with its arguments.
package com.amazon.aps.shared.util;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApsAsyncUtil {
    /** Each call reached, as {method, arguments...}. */
    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    public static void a(ApsReturnRunnable runnable, ApsExecutionListener listener) {
        calls.add(Arrays.asList("a", runnable, listener));
    }

    public static void b(ApsReturnRunnable runnable, ApsExecutionListener listener) {
        calls.add(Arrays.asList("b", runnable, listener));
    }

    public static void c(ApsReturnRunnable runnable, ApsExecutionListener listener) {
        calls.add(Arrays.asList("c", runnable, listener));
    }

    public interface ApsReturnRunnable {
    }

    public interface ApsExecutionListener {
    }
}
