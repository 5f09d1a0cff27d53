// Stand-in for Play Core's ReviewManager, the store's in-app review prompt: a request is granted,
// posted on the main looper, for the app asking; a launched flow is kept in `launched` (the package
// it was shown for) and completes, posted, as the prompt closes.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReviewManager {
    public static final List<String> launched = new CopyOnWriteArrayList<>();
    private final Context context;

    ReviewManager(Context context) {
        this.context = context;
    }

    public Task<ReviewInfo> requestReviewFlow() {
        TaskCompletionSource<ReviewInfo> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> source.setResult(new ReviewInfo(context.getPackageName())));
        return source.getTask();
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            // Every launch is recorded as shown; the real store may show no prompt, for example
            // once its quota is spent, and its task succeeds either way.
            launched.add(reviewInfo.packageName);
            source.setResult(null);
        });
        return source.getTask();
    }
}
