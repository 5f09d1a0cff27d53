// Stand-in for Facebook's LoginManager: a login starts the login screen for a result (request code
// 0xface = 64206); the result's extras carry the access token ("access_token", "user_id",
// "permissions" comma-separated), which becomes current; a cancelled result is a cancel, any other
// an error. logOut clears the token.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class LoginManager {
    private static final String LOGIN_ACTION = "com.facebook.LOGIN";
    private static final int REQUEST_CODE = 0xface;
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            String token = data != null ? data.getStringExtra("access_token") : null;
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (resultCode != Activity.RESULT_OK || token == null) {
                callback.onError(new FacebookException("login failed with result " + resultCode));
            } else {
                String permissions = data.getStringExtra("permissions");
                Set<String> granted = new LinkedHashSet<>();
                if (!TextUtils.isEmpty(permissions)) {
                    granted.addAll(Arrays.asList(permissions.split(",")));
                }
                AccessToken accessToken = new AccessToken(token, data.getStringExtra("user_id"), granted);
                AccessToken.setCurrentAccessToken(accessToken);
                callback.onSuccess(new LoginResult(accessToken));
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions, false);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions, true);
    }

    private void logIn(Activity activity, Collection<String> permissions, boolean publish) {
        Intent intent = new Intent(LOGIN_ACTION)
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions))
                .putExtra("publish", publish);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Clears only the current access token, while the SDK's logOut also clears the current profile
     * and authentication token.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
