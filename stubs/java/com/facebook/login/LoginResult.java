// Stand-in for Facebook's LoginResult: what a successful login gives, its access token.
package com.facebook.login;

import com.facebook.AccessToken;

/**
 * No getAccessToken here, unlike the SDK's LoginResult.
 */
public class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }
}
