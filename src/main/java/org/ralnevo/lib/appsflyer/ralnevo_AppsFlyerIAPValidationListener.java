/*
 * Turns AppsFlyer's purchase-validation callbacks into events raised through
 * ralnevo.raiseRalneVoEvent under the "appsflyer" key. Success sends an empty JSON object and
 * failure sends the message under "error". Both outcomes are also written to the debug log.
 */
package org.ralnevo.lib.appsflyer;

import android.util.Log;

import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.ralnevo.lib.core.ralnevo;

/** Raises each outcome of an in-app purchase validation under the AppsFlyer plugin's key. */
class ralnevo_AppsFlyerIAPValidationListener implements AppsFlyerInAppPurchaseValidatorListener {
    /**
     * Log tag only. It has the same text as SDK_KEY, but only Log.d uses it.
     */
    private static final String TAG = "appsflyer";
    // The key ralnevo_AppsFlyer raises its events under (its SDK_KEY is private there).
    private static final String SDK_KEY = "appsflyer";

    public void onValidateInApp() {
        Log.d(TAG, "in-app purchase validated");
        // An empty object rather than null, so the success event always carries a JSON payload.
        ralnevo.raiseRalneVoEvent(SDK_KEY, "onValidateInApp", new JSONObject());
    }

    public void onValidateInAppFailure(String errorMessage) {
        Log.d(TAG, "error validating in-app purchase: " + errorMessage);
        JSONObject eventJson = new JSONObject();
        try
        {
            // Android's JSONObject drops the key when the value is null, so a null errorMessage
            // raises the event with no "error" field.
            eventJson.put("error", errorMessage);
            // This call sits inside the try, so a JSONException from put skips the failure event
            // entirely and leaves only the printed stack trace.
            ralnevo.raiseRalneVoEvent(SDK_KEY, "onValidateInAppFailure", eventJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
