// Stand-in for Google Sign-In's GoogleSignInAccount: the signed-in user's id, given name and
// server auth code.
package com.google.android.gms.auth.api.signin;

/**
 * The real account also carries email, display name, photo and scopes.
 */
public class GoogleSignInAccount {
    private final String id;
    private final String givenName;
    private final String serverAuthCode;

    GoogleSignInAccount(String id, String givenName, String serverAuthCode) {
        this.id = id;
        this.givenName = givenName;
        this.serverAuthCode = serverAuthCode;
    }

    public String getId() {
        return id;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }

    @Override
    public String toString() {
        return "GoogleSignInAccount{id=" + id + ", givenName=" + givenName + "}";
    }
}
