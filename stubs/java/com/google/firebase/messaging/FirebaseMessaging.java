// Stand-in for Firebase's FirebaseMessaging: its call (a name that tells nothing of what it does)
// is recorded with its arguments.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseMessaging {
    /** Each call reached, as {method, arguments...}. */
    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    public static void e(FirebaseMessaging instance, TaskCompletionSource<Void> task) {
        calls.add(Arrays.asList("e", instance, task));
    }
}
