// Stand-in for the User Messaging Platform's ConsentInformation: the consent status (0 unknown,
// 2 required, 3 obtained). An update answers its listeners on the main looper: it fails while the
// device has no connected network; otherwise consent is obtained when a consent tool has stored the
// TCF purpose consents (IABTCF_PurposeConsents, default shared preferences), else required. Ads may
// be requested once consent is obtained. reset forgets the status.
package com.google.android.ump;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

public class ConsentInformation {
    static final int UNKNOWN = 0;
    static final int REQUIRED = 2;
    static final int OBTAINED = 3;

    /**
     * Held only in memory, so it is UNKNOWN again after the process restarts; the real status
     * persists between launches.
     */
    int consentStatus = UNKNOWN;

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener successListener, OnConsentInfoUpdateFailureListener failureListener) {
        NetworkInfo network = activity.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        boolean online = network != null && network.isConnected();
        boolean stored = PreferenceManager.getDefaultSharedPreferences(activity).contains("IABTCF_PurposeConsents");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!online) {
                failureListener.onConsentInfoUpdateFailure(new FormError("the consent service can't be reached"));
                return;
            }
            // NOT_REQUIRED (1) is never set here, though the real service gives it where no
            // consent is needed.
            consentStatus = stored ? OBTAINED : REQUIRED;
            successListener.onConsentInfoUpdateSuccess();
        });
    }

    public boolean canRequestAds() {
        // The real check is also true when consent is not required.
        return consentStatus == OBTAINED;
    }

    public int getConsentStatus() {
        return consentStatus;
    }

    public void reset() {
        consentStatus = UNKNOWN;
    }
}
