// Stand-in for Google Sign-In's GoogleSignInClient: the intent of the sign-in screen (carrying the
// server client id it asks an auth code for) and sign-out, which forgets the last account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.SIGN_IN").putExtra("server_client_id", options.serverClientId);
    }

    public Task<Void> signOut() {
        GoogleSignIn.lastAccount = null;
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        // The task is complete before it is returned; the real sign-out finishes later.
        source.setResult(null);
        return source.getTask();
    }
}
