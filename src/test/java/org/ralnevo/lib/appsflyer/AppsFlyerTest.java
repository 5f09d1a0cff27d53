/*
 * Drives the appsflyer plugin through TestSupport's script-side calls and checks two things: the
 * events that reach the game, and the entries the AppsFlyerLib instance keeps in its logged list
 * of name-to-values pairs. Conversion and attribution answers arrive only after the main looper
 * has advanced by ANSWER_DELAY_MS, so any test that reads them calls answer() first. The dev key
 * comes from the appsflyer_api_key meta-data, which setManifestKey rewrites before
 * TestSupport.start() reads it. Checks on logged compare with sizes read during the test rather
 * than assuming the list starts empty.
 */
package org.ralnevo.lib.appsflyer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;

import java.time.Duration;
import java.util.Map;

import org.cocos2dx.javascript.TestSupport;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralnevo.lib.core.ralnevo;
import org.ralnevo.lib.core.ralnevo_plugin;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerTest {
    /**
     * Read once from getInstance(); the tests inspect its devKey, customerUserId and logged fields
     * directly.
     */
    static final AppsFlyerLib lib = AppsFlyerLib.getInstance();

    /**
     * Advances the main looper clock by exactly ANSWER_DELAY_MS so the delayed conversion and
     * attribution callbacks run; without this the event lists would still be empty when read.
     */
    static void answer() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppsFlyerLib.ANSWER_DELAY_MS));
    }

    /**
     * Returns the newest logged entry as event name to values; it throws on an empty list, so call
     * it only after something has been logged.
     */
    static Map.Entry<String, Map<String, Object>> last() {
        return lib.logged.get(lib.logged.size() - 1);
    }

    /**
     * Writes the key into the package info Robolectric holds for org.cocos2dx.javascript, so the
     * next start() sees it; it throws if that package has no meta-data bundle.
     */
    static void setManifestKey(String key) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                "org.cocos2dx.javascript").applicationInfo.metaData.putString("appsflyer_api_key", key);
    }

    @Test
    public void initStartsTrackingOnceAndConversionReachesTheGame() throws Exception {
        TestSupport.start();
        TestSupport.call("appsflyer", "setToken", "{\"token\":\"tok\"}");
        answer();
        // With no key set in the manifest, the test expects the library to receive
        // "local-dev-key".
        assertEquals("local-dev-key", lib.devKey);
        JSONObject data = TestSupport.events("appsflyer", "onInstallConversionDataLoaded").get(0);
        // The token passed through setToken is copied into the conversion data as
        // i_friendly_token.
        assertEquals("tok", data.getString("i_friendly_token"));
        assertTrue(data.getBoolean("is_first_launch"));
        // Recreating the activity must not start tracking again: after another answer() there is
        // still exactly one conversion event.
        ralnevo.getActivity().recreate();
        answer();
        assertEquals(1, TestSupport.events("appsflyer", "onInstallConversionDataLoaded").size());

        // A second start counts as the second launch, so is_first_launch is false and launches is
        // the string "2"; reading get(0) again relies on start() beginning a fresh event list.
        TestSupport.start();
        answer();
        assertFalse(TestSupport.events("appsflyer", "onInstallConversionDataLoaded").get(0).getBoolean("is_first_launch"));
        assertEquals("2", TestSupport.events("appsflyer", "onAppOpenAttribution").get(0).getString("launches"));
    }

    @Test
    public void aBlankKeyFailsConversionAndNoKeyNeverStarts() throws Exception {
        // A whitespace-only key counts as present but unusable, so conversion and attribution both
        // fail with "no dev key".
        setManifestKey(" ");
        TestSupport.start();
        answer();
        assertEquals("no dev key", TestSupport.events("appsflyer", "onInstallConversionFailure").get(0).getString("error"));
        assertEquals("no dev key", TestSupport.events("appsflyer", "onAppOpenAttributionFailure").get(0).getString("error"));
        // An empty key counts as absent, so nothing starts and no script event at all is raised.
        setManifestKey("");
        TestSupport.start();
        answer();
        assertTrue(org.cocos2dx.lib.ScriptSide.events.isEmpty());
    }

    @Test
    public void trackEventCarriesItsValuesAndTheToken() throws Exception {
        TestSupport.start();
        TestSupport.call("appsflyer", "setToken", "{\"token\":\"tok\"}");
        // event_values brings its own i_friendly_token "mine", yet the logged value is "tok", so
        // the setToken token wins; level keeps its JSON type and is logged as Integer 3.
        TestSupport.call("appsflyer", "trackEvent", "{\"event_name\":\"level_up\",\"event_values\":{\"level\":3,\"i_friendly_token\":\"mine\"}}");
        assertEquals("level_up", last().getKey());
        assertEquals(3, last().getValue().get("level"));
        assertEquals("tok", last().getValue().get("i_friendly_token"));
        // Each tracked event is also written under the AppsFlyer log tag, starting "event <name>
        // {".
        assertTrue(ShadowLog.getLogsForTag("AppsFlyer").get(0).msg.startsWith("event level_up {"));

        int logged = lib.logged.size();
        // Calling the plugin directly without event_values returns false and logs nothing.
        ralnevo_plugin plugin = ralnevo.invokationsList.stream().filter(p -> p.getName().equals("appsflyer")).findFirst().get();
        assertFalse(plugin.callCommand("trackEvent", new JSONObject("{\"event_name\":\"x\"}"), new JSONObject()));
        assertEquals(logged, lib.logged.size());
    }

    @Test
    public void trackingStopsAndResumesAndIdsAreKept() throws Exception {
        TestSupport.start();
        int logged = lib.logged.size();
        // While tracking is disabled, trackEvent is dropped; after it is re-enabled, the next
        // event is logged again.
        TestSupport.call("appsflyer", "enableTracking", "{\"enable\":false}");
        TestSupport.call("appsflyer", "trackEvent", "{\"event_name\":\"a\",\"event_values\":{}}");
        assertEquals(logged, lib.logged.size());
        TestSupport.call("appsflyer", "enableTracking", "{\"enable\":true}");
        TestSupport.call("appsflyer", "trackEvent", "{\"event_name\":\"b\",\"event_values\":{}}");
        assertEquals("b", last().getKey());

        // The customer user id is passed to the library as given, and the AppsFlyer UID stays the
        // same across a second start.
        TestSupport.call("appsflyer", "setCustomerUserId", "{\"id\":\"user-7\"}");
        assertEquals("user-7", lib.customerUserId);
        String uid = TestSupport.call("appsflyer", "getAppsFlyerUID", "{}").getString("appsflyer_uid");
        TestSupport.start();
        assertEquals(uid, TestSupport.call("appsflyer", "getAppsFlyerUID", "{}").getString("appsflyer_uid"));
    }

    @Test
    public void purchasesFailValidationUnlessValidAndOnlyValidOnesAreLogged() throws Exception {
        TestSupport.start();
        TestSupport.call("appsflyer", "setToken", "{\"token\":\"tok\"}");
        // A JSON fragment without braces, so it can be wrapped on its own or extended with more
        // fields.
        String purchase = "\"public_key\":\"KEY\",\"signature\":\"SIG\",\"purchase_data\":\"{}\",\"price\":\"0.99\",\"currency\":\"EUR\"";
        int logged = lib.logged.size();
        // With no valid result queued, validation fails with the unreachable-service error and
        // nothing is logged.
        TestSupport.call("appsflyer", "validateAndTrackInAppPurchase", "{" + purchase + "}");
        assertEquals("the validation service can't be reached", TestSupport.events("appsflyer", "onValidateInAppFailure").get(0).getString("error"));
        assertEquals(logged, lib.logged.size());

        // Two successes follow two queued results, so the empty-signature call, which is rejected
        // with "no signature given", does not use one up.
        lib.queueValidPurchase();
        lib.queueValidPurchase();
        TestSupport.call("appsflyer", "validateAndTrackInAppPurchase", "{" + purchase + ",\"additional_parameters\":{\"level\":5}}");
        // additional_parameters values are logged as strings (5 becomes "5"), and the token is
        // added as it is for trackEvent.
        assertEquals("5", last().getValue().get("level"));
        assertEquals("tok", last().getValue().get("i_friendly_token"));
        TestSupport.call("appsflyer", "validateAndTrackInAppPurchase", "{" + purchase.replace("\"SIG\"", "\"\"") + "}");
        assertEquals("no signature given", TestSupport.events("appsflyer", "onValidateInAppFailure").get(1).getString("error"));
        TestSupport.call("appsflyer", "validateAndTrackInAppPurchase", "{" + purchase + "}");
        assertEquals("0.99", last().getValue().get("price"));
        assertEquals(2, TestSupport.events("appsflyer", "onValidateInApp").size());
        assertEquals(logged + 2, lib.logged.size());
    }

    @Test
    public void logAndOpenStoreLogsTheClickAndOpensTheStore() throws Exception {
        TestSupport.start();
        TestSupport.call("appsflyer", "logAndOpenStore", "{\"app_id\":\"com.other.game\",\"campaign\":\"promo\",\"parameters\":{\"slot\":1}}");
        assertEquals("1", last().getValue().get("slot"));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.other.game", intent.getDataString());
        TestSupport.call("appsflyer", "logAndOpenStore", "{\"app_id\":\"com.other.game\",\"campaign\":\"promo\"}");
        // Without parameters, the logged values are exactly app_id and campaign.
        assertEquals(Map.of("app_id", "com.other.game", "campaign", "promo"), last().getValue());
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
