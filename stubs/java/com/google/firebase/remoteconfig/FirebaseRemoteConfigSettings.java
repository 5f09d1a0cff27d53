// Stand-in for Firebase Remote Config's settings: the app sets none of them (a Builder built as it
// is made), and no setting changes what the Remote Config stand-in does.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    private FirebaseRemoteConfigSettings() {}

    public static class Builder {
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
