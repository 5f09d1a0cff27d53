// Stand-in for IronSource's integration check: it logs, for each permission the SDK needs, whether
// the app's manifest grants it.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

public class IntegrationHelper {
    public static void validateIntegration(Activity activity) {
        // Only these two permissions are checked here; IronSource's helper also verifies the
        // adapters.
        for (String permission : new String[]{"android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE"}) {
            boolean granted = activity.getPackageManager().checkPermission(permission, activity.getPackageName())
                    == PackageManager.PERMISSION_GRANTED;
            Log.i("IntegrationHelper", permission + " - " + (granted ? "VERIFIED" : "MISSING"));
        }
    }
}
