// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (one per default FirebaseApp): the
// messaging service can't be reached, so it keeps the topics the app is subscribed to. Its
// internal call `e` (a name that tells nothing of what it does) is recorded with its arguments.
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class FirebaseMessaging {
    /** Each internal call reached, as {method, arguments...}. */
    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();
    private static FirebaseMessaging instance;
    private final FirebaseApp app;
    public final Set<String> topics = new CopyOnWriteArraySet<>();

    private FirebaseMessaging(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseMessaging getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseMessaging(app);
        }
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        Log.i("FirebaseMessaging", "subscribed to " + topic);
        // Topic names are not checked here, and the task succeeds at once, unlike Firebase, which
        // rejects names outside its topic pattern and completes only when the server confirms.
        topics.add(topic);
        return done();
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        Log.i("FirebaseMessaging", "unsubscribed from " + topic);
        topics.remove(topic);
        return done();
    }

    private static Task<Void> done() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    public static void e(FirebaseMessaging instance, TaskCompletionSource<Void> task) {
        calls.add(Arrays.asList("e", instance, task));
    }
}
