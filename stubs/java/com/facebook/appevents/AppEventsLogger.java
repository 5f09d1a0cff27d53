// Stand-in for Facebook's AppEventsLogger: app activations, only logged here.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    public static void activateApp(Context context) {
        Log.d("AppEventsLogger", "app activated: " + context.getPackageName());
    }
}
