/*
 * Connects the User Messaging Platform consent library to the ralnevo plugin dispatcher.
 * callCommand maps string commands to consent requests, form display, status queries and reset.
 * Results return either in returnValue or as events sent through ralnevo.perform_native_action.
 * Every request path goes through _requestConsent, whose success listener then shows a form or
 * reports that the status was gathered. init must run after ralnevo.init, because the consent
 * object and the default SharedPreferences both come from ralnevo.getActivity(). A static flag is
 * derived from the stored TCF purpose string; it is refreshed at init and whenever that preference
 * changes, and it answers is_privacy_options_required.
 */
package org.ralnevo.lib.cmp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import org.json.JSONException;
import org.json.JSONObject;
import org.ralnevo.lib.core.ralnevo;
import org.ralnevo.lib.core.ralnevo_plugin;

public class ralnevo_CMP implements ralnevo_plugin, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Plugin name that ralnevo.callCommand matches against sdkName, and also the sdk name on every
     * event this class sends.
     */
    private static final String SDK_KEY = "cmp";
    /**
     * Assigned only in init; the status, can-request and request methods dereference it, so they
     * depend on init having run first.
     */
    private ConsentInformation consentInformation;

    /**
     * Preference key from the IAB TCF standard that holds one '0' or '1' character per purpose,
     * purpose 1 first.
     */
    private final String SHARED_PREFERENCE_KEY_PURPOSE_CONSENTS = "IABTCF_PurposeConsents";
    /**
     * Default returned when the purpose key is absent; callers compare against it to tell "nothing
     * stored" apart from a real purpose string.
     */
    private final String NONE = "NONE";
    /**
     * Static, so it is shared by all instances; it stays false until a stored purpose string has
     * been parsed.
     */
    private static boolean isTargetedAdsFromConsentString = false;

    private static void SaveIsTargetedAdsFromConsentString(String consentString) {
        // purposes 1, 3 and 4 must be consented, purpose 2 may be either
        String pattern = "^1[01]{1}11[01]*$";
        // For example, "1011" and "1111000" match, while "1101" (purpose 3 refused), "111"
        // (shorter than four characters) and "NONE" do not.
        isTargetedAdsFromConsentString = consentString.matches(pattern);
    }

    /**
     * Success listener for silent_status_update; it sends on_status_gathered with an empty
     * payload, and status values are read separately through callCommand.
     */
    public static void onStatusGathered() {
        ralnevo.perform_native_action(
                SDK_KEY,
                "on_status_gathered",
                new JSONObject()
        );
    }

    /**
     * Failure listener for every _requestConsent call; the FormError is not forwarded, so the
     * event payload is an empty object.
     */
    public static void onRequestFailed(FormError formError) {
        ralnevo.perform_native_action(
                SDK_KEY,
                "on_request_failed",
                new JSONObject()
        );
    }

    /**
     * Success listener for show: the library loads the form and shows it only when consent is
     * required. The callback sends on_present_failed for a non-null error and on_consent_gathered
     * otherwise, including when no form was needed.
     */
    public static void showConsentFormIfRequired() {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                ralnevo.getActivity(),
                e -> {
                    if (e != null) {
                        ralnevo.perform_native_action(
                                SDK_KEY,
                                "on_present_failed",
                                new JSONObject()
                        );
                    } else {
                        ralnevo.perform_native_action(
                                SDK_KEY,
                                "on_consent_gathered",
                                new JSONObject()
                        );
                    }
                }
        );
    }

    /**
     * Same event mapping as showConsentFormIfRequired, but it asks for the privacy options form,
     * where the user can revisit an earlier choice.
     */
    public static void showPrivacyOptionsForm() {
        UserMessagingPlatform.showPrivacyOptionsForm(
                ralnevo.getActivity(),
                e -> {
                    if (e != null) {
                        ralnevo.perform_native_action(
                                SDK_KEY,
                                "on_present_failed",
                                new JSONObject()
                        );
                    } else {
                        ralnevo.perform_native_action(
                                SDK_KEY,
                                "on_consent_gathered",
                                new JSONObject()
                        );
                    }
                }
        );
    }

    /**
     * Consent info is refreshed first, so the privacy options form opens against the current
     * state.
     */
    private void _update() {
        _requestConsent(ralnevo_CMP::showPrivacyOptionsForm);
    }

    private void _show() {
        _requestConsent(ralnevo_CMP::showConsentFormIfRequired);
    }

    /**
     * Clears the library's stored consent state; this method does not itself update
     * isTargetedAdsFromConsentString.
     */
    private void _reset() {
        ConsentInformation consentInfo = _getConsentInformation();
        consentInfo.reset();
    }

    /**
     * Reads the activity stored by ralnevo.init, not any activity passed to this plugin.
     */
    private ConsentInformation _getConsentInformation() {
        Activity activity = ralnevo.getActivity();

        return UserMessagingPlatform.getConsentInformation(
                activity
        );
    }

    /**
     * May return the NONE marker; callCommand filters it out before replying.
     */
    private String _get_IABTCF_PurposeConsents() {
        return getConsentStringFromSharedPreferences();
    }

    private boolean _can_request_ads() {
        return consentInformation.canRequestAds();
    }

    /**
     * True whenever the stored purposes do not grant 1, 3 and 4. It is also true while no purpose
     * string has been parsed, because the flag starts false.
     */
    private boolean _is_privacy_options_required() {
        //we just negate getting consent for targeted ads from consent string
        return !isTargetedAdsFromConsentString;
    }

    /**
     * Returns the library's ConsentStatus int constant as of the last consent info update.
     */
    private int _get_consent_status() {
        return this.consentInformation.getConsentStatus();
    }

    private void _silent_status_update() {
        _requestConsent(ralnevo_CMP::onStatusGathered);
    }

    /**
     * Shared request path: it refreshes consent info with the under-age tag off, then runs
     * listener on success or onRequestFailed on failure. The form and status callbacks therefore
     * run only after an update has completed.
     */
    private void _requestConsent(
            ConsentInformation.OnConsentInfoUpdateSuccessListener listener
    ) {
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation.requestConsentInfoUpdate(
                ralnevo.getActivity(),
                params,
                listener,
                ralnevo_CMP::onRequestFailed
        );
    }

    /**
     * The lifecycle hooks below do no work, because the plugin keeps no state tied to them.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public String getName() {
        return SDK_KEY;
    }

    /**
     * Returns true for each known method name, and false for unknown names and on JSONException;
     * query results go into returnValue under "value".
     */
    @Override
    public boolean callCommand(String method, JSONObject methodParams, JSONObject returnValue) {
        boolean result = false;

        try {
            if (method.equals("silent_status_update")) {
                this._silent_status_update();
                result = true;
            } else if (method.equals("update")) {
                this._update();
                result = true;
            } else if (method.equals("show")) {
                this._show();
                result = true;
            } else if (method.equals("can_request_ads")) {
                boolean value = this._can_request_ads();
                returnValue.put("value", value);
                result = true;
            } else if (method.equals("is_privacy_options_required")) {
                boolean value = this._is_privacy_options_required();
                returnValue.put("value", value);
                result = true;
            } else if (method.equals("get_consent_status")) {
                int value = this._get_consent_status();
                returnValue.put("value", value);
                result = true;
            } else if (method.equals("get_purpose_consents")) {
                var value = this._get_IABTCF_PurposeConsents();
                // When no purpose string is stored, returnValue stays empty instead of carrying
                // the NONE marker.
                if (!NONE.equals(value)) {
                    returnValue.put("value", value);
                }
                result = true;
            } else if (method.equals("reset")) {
                this._reset();
                result = true;
            }
        } catch (JSONException e) {
            Log.e(SDK_KEY, "JSON error has occured");
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    @Override
    public void onConncectionStatusChanged(boolean connected) {
    }

    @Override
    public void init(Activity activity) {
        // Needs ralnevo.init to have stored the activity first; the activity argument is not
        // used.
        this.consentInformation = _getConsentInformation();
        // Registering this object as listener lets later writes to the purpose key refresh the
        // static flag.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ralnevo.getActivity());
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        var consentString = getConsentStringFromSharedPreferences();

        // With no stored string, the flag keeps its previous value, which is false on first start.
        if (!NONE.contentEquals(consentString)) {
            SaveIsTargetedAdsFromConsentString(consentString);
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean onActivityResult(
            int requestCode,
            int resultCode,
            Intent data
    ) {
        return false;
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the purpose key matters. A removed key reads back as NONE, which fails the pattern
        // and sets the flag to false.
        if (SHARED_PREFERENCE_KEY_PURPOSE_CONSENTS.contentEquals(key)) {
            SaveIsTargetedAdsFromConsentString(getConsentStringFromSharedPreferences());
        }
    }

    @NonNull
    private String getConsentStringFromSharedPreferences() {
        // Default SharedPreferences of the stored activity, where the consent library writes the
        // TCF keys.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ralnevo.getActivity());
        return sharedPreferences.getString(SHARED_PREFERENCE_KEY_PURPOSE_CONSENTS, NONE);
    }
}
