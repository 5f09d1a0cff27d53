// Stand-in for the User Messaging Platform: one ConsentInformation for the app, and the consent and
// privacy options forms. A form can't be presented on a finishing or destroyed activity; otherwise
// it shows (the consent form only while consent is required) and is dismissed, on the main looper.
// The user's answer is the run setting consent.purposes (a system property, such as 1011): the form
// stores it as the TCF purpose consents (IABTCF_PurposeConsents, default shared preferences) and
// consent is obtained; without the setting the user gave no answer and the status stays as it was.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

public class UserMessagingPlatform {
    private static final ConsentInformation consentInformation = new ConsentInformation();

    public static ConsentInformation getConsentInformation(Context context) {
        return consentInformation;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        if (consentInformation.consentStatus != ConsentInformation.REQUIRED) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
        } else {
            show(activity, listener);
        }
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        show(activity, listener);
    }

    private static void show(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        boolean presentable = !activity.isFinishing() && !activity.isDestroyed();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!presentable) {
                listener.onConsentFormDismissed(new FormError("the form can't be presented on a finished activity"));
                return;
            }
            String purposes = System.getProperty("consent.purposes");
            if (purposes != null) {
                // Only this one TCF key is written; a real consent form also stores others, such
                // as IABTCF_TCString and IABTCF_gdprApplies.
                PreferenceManager.getDefaultSharedPreferences(activity).edit()
                        .putString("IABTCF_PurposeConsents", purposes).commit();
                consentInformation.consentStatus = ConsentInformation.OBTAINED;
            }
            listener.onConsentFormDismissed(null);
        });
    }
}
