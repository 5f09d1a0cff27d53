// Stand-in for Facebook's FacebookSdk: setup of the sign-in service, which has nothing to set up here.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {
    public static void sdkInitialize(Context context) {
        Log.d("FacebookSdk", "initialized for " + context.getPackageName());
    }
}
