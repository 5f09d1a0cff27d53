// Stand-in for Firebase Dynamic Links: it builds links from their parameters (see DynamicLink); the
// link an app was opened with is the data of the intent that opened it.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks instance = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return instance;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }

    /** Its result is null when the intent carries no link. */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        // The intent's data is taken as the link as it is here, while Firebase resolves a dynamic
        // link through its service first.
        Uri link = intent == null ? null : intent.getData();
        TaskCompletionSource<PendingDynamicLinkData> source = new TaskCompletionSource<>();
        source.setResult(link == null ? null : new PendingDynamicLinkData(link));
        return source.getTask();
    }
}
