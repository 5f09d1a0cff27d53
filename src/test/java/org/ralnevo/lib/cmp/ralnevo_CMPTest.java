/*
 * Exercises the cmp plugin's commands through TestSupport and counts the actions it sends back to
 * the game. value() reads the "value" field of a command's result, giving null when the field is
 * absent. The consent.purposes system property shapes the answer of a form shown while it is set,
 * and the finally block clears it so it cannot leak into later calls.
 */
package org.ralnevo.lib.cmp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import org.cocos2dx.javascript.TestSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ralnevo_CMPTest {
    /**
     * Counts every action with this name that the cmp plugin has sent so far.
     */
    private static int actions(String action) throws Exception {
        return TestSupport.actions("cmp", action).size();
    }

    private static Object value(String command) throws Exception {
        return TestSupport.call("cmp", command, "{}").opt("value");
    }

    @Test
    public void updatesAndFormsSendTheirActions() throws Exception {
        Activity activity = TestSupport.start().get();
        // The status is 0 before any update; a silent update gathers status 2, and ads still
        // cannot be requested.
        assertEquals(0, value("get_consent_status"));
        TestSupport.call("cmp", "silent_status_update", "{}");
        assertEquals(1, actions("on_status_gathered"));
        assertEquals(2, value("get_consent_status"));
        assertEquals(false, value("can_request_ads"));

        TestSupport.call("cmp", "show", "{}");
        assertEquals(1, actions("on_consent_gathered"));
        assertEquals(2, value("get_consent_status"));
        // With the property set, show moves the status to 3 and stores the given purpose string
        // unchanged.
        System.setProperty("consent.purposes", "1011");
        try {
            TestSupport.call("cmp", "show", "{}");
        } finally {
            System.clearProperty("consent.purposes");
        }
        assertEquals(3, value("get_consent_status"));
        assertEquals("1011", value("get_purpose_consents"));
        assertEquals(false, value("is_privacy_options_required"));
        // A later silent update keeps status 3 and now allows ads; reset goes back to 0.
        TestSupport.call("cmp", "silent_status_update", "{}");
        assertEquals(3, value("get_consent_status"));
        assertEquals(true, value("can_request_ads"));
        // update shows the form again, which brings the on_consent_gathered count to 3.
        TestSupport.call("cmp", "update", "{}");
        assertEquals(3, actions("on_consent_gathered"));
        TestSupport.call("cmp", "reset", "{}");
        assertEquals(0, value("get_consent_status"));
        assertEquals(false, value("can_request_ads"));

        // A finished activity makes update fail to present, and having no network makes show fail
        // its request; neither adds an on_consent_gathered action.
        activity.finish();
        TestSupport.call("cmp", "update", "{}");
        assertEquals(1, actions("on_present_failed"));
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        TestSupport.call("cmp", "show", "{}");
        assertEquals(1, actions("on_request_failed"));
        assertEquals(3, actions("on_consent_gathered"));
    }

    @Test
    public void privacyOptionsFollowTheStoredPurposeConsents() throws Exception {
        Activity activity = TestSupport.start().get();
        // Purpose consents are read from the IABTCF_PurposeConsents default preference; "1101" and
        // a missing value each make privacy options required, while "10110" does not.
        assertNull(value("get_purpose_consents"));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        preferences.edit().putString("IABTCF_PurposeConsents", "1101").commit();
        assertEquals(true, value("is_privacy_options_required"));
        preferences.edit().putString("IABTCF_PurposeConsents", "10110").commit();
        assertEquals("10110", value("get_purpose_consents"));
        assertEquals(false, value("is_privacy_options_required"));
        preferences.edit().remove("IABTCF_PurposeConsents").commit();
        assertEquals(true, value("is_privacy_options_required"));
    }
}
