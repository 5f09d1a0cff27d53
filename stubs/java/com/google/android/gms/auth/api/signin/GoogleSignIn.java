// Stand-in for Google Sign-In's GoogleSignIn: the sign-in screen's result carries the account in its
// extras ("id", "given_name", "server_auth_code"); it becomes the last signed-in account. A result
// without an id fails with an ApiException.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class GoogleSignIn {
    private static final int SIGN_IN_FAILED = 12500;
    /**
     * Held only in memory, so it is gone after the process restarts; the real last signed-in
     * account survives restarts.
     */
    static GoogleSignInAccount lastAccount;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        TaskCompletionSource<GoogleSignInAccount> source = new TaskCompletionSource<>();
        String id = data != null ? data.getStringExtra("id") : null;
        if (id == null) {
            source.setException(new ApiException(SIGN_IN_FAILED, "no account in the sign-in result"));
        } else {
            lastAccount = new GoogleSignInAccount(id, data.getStringExtra("given_name"), data.getStringExtra("server_auth_code"));
            source.setResult(lastAccount);
        }
        return source.getTask();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }
}
