// Stand-in for the User Messaging Platform's ConsentForm: its dismissed listener, told the form's
// error, or null once the user has answered.
package com.google.android.ump;

/**
 * No show method here, unlike the real consent form.
 */
public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
