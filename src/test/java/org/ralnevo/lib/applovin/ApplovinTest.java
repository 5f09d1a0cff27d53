/*
 * Checks the max plugin, which wraps AppLovin, under Robolectric. init only registers placements;
 * they are created and cached once the SDK is up, after the main looper idles. Tests then show
 * interstitial and rewarded ads, toggle banners, read their sizes, and exercise privacy and plain
 * commands. Failed loads retry on a timer that idleFor() steps through, and shown full-screen ads
 * close after MaxInterstitialAd.ON_SCREEN_MS. Assertions count the events recorded under "max".
 */
package org.ralnevo.lib.applovin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.TestSupport;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralnevo.lib.core.ralnevo;
import org.ralnevo.lib.core.ralnevoNativeView;
import org.ralnevo.lib.core.ralnevo_plugin;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ApplovinTest {
    /**
     * Adds placements with empty ids for banner, interstitial and rewarded to drive failures.
     * interstitial and level_end share unit "i".
     */
    static String config(boolean adaptive) {
        return "{\"config\":{\"adaptive_banner_size\":" + adaptive + ",\"placements\":{"
                + "\"banner\":{\"type\":\"banner\",\"id\":\"b\"},\"top\":{\"type\":\"banner\",\"id\":\"b2\"},"
                + "\"no_b\":{\"type\":\"banner\",\"id\":\"\"},\"interstitial\":{\"type\":\"interstitial\",\"id\":\"i\"},"
                + "\"level_end\":{\"type\":\"interstitial\",\"id\":\"i\"},\"menu\":{\"type\":\"interstitial\",\"id\":\"i2\"},"
                + "\"no_i\":{\"type\":\"interstitial\",\"id\":\"\"},\"rewarded\":{\"type\":\"rewarded\",\"id\":\"r\"},"
                + "\"bonus\":{\"type\":\"rewarded\",\"id\":\"r2\"},\"no_r\":{\"type\":\"rewarded\",\"id\":\"\"}}}}";
    }

    /**
     * Returns the controller so tests can drive the activity's lifecycle after init.
     */
    static ActivityController<AppActivity> startAndInit(boolean adaptive) throws Exception {
        ActivityController<AppActivity> controller = TestSupport.start();
        TestSupport.call("max", "init", config(adaptive));
        return controller;
    }

    /**
     * Sends a payload with only the placement name, which suits every command keyed by name.
     */
    static JSONObject call(String command, String name) throws Exception {
        return TestSupport.call("max", command, "{\"name\":\"" + name + "\"}");
    }

    static boolean ready(String name) throws Exception {
        return call("isReady", name).getBoolean("is_ready");
    }

    static int count(String event) throws Exception {
        return TestSupport.events("max", event).size();
    }

    /**
     * Finds the bound native view by placement name, or returns null when none is bound.
     */
    static ralnevoNativeView bound(String name) {
        for (ralnevoNativeView bound : ralnevo.nativeViewMap.values()) {
            if (bound.placementName.equals(name)) return bound;
        }
        return null;
    }

    static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Lets a shown full-screen ad stay its time on screen and close. */
    static void closes() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MaxInterstitialAd.ON_SCREEN_MS));
    }

    @Test
    public void initCreatesAndCachesPlacementsOnlyOnceTheSdkIsUp() throws Exception {
        TestSupport.start();
        // Before the looper idles the SDK is not up, so the raw string results show isReady as
        // false and getBannerAd as -1.
        ralnevo.callCommand("max", "init", config(false));
        assertEquals("{\"is_ready\":false}", ralnevo.callCommand("max", "isReady", "{\"name\":\"interstitial\"}"));
        assertEquals("{\"id\":-1}", ralnevo.callCommand("max", "getBannerAd", "{\"name\":\"banner\"}"));
        TestSupport.idle();
        // After idling, every placement with a unit id is ready, while the empty-id one and the
        // unknown name are not.
        assertTrue(ready("banner") && ready("top") && ready("interstitial") && ready("level_end") && ready("menu")
                && ready("rewarded") && ready("bonus"));
        assertFalse(ready("no_i") || ready("nobody"));
        // The three interstitial placements produce two receive events.
        assertEquals(2, count("interstitialDidReceiveAd"));
        // The empty-id banner's failure is reported under the interstitial failure event name.
        assertEquals("no_b", TestSupport.events("max", "interstitialDidFailToReceiveAdWithError").get(0).getString("ad"));

        // Retry timing: still one failure after 1 s, a second failure with error -1 by 2 s, none
        // more by 5 s, and a third at 6 s.
        idleFor(1);
        assertEquals(1, count("interstitialDidFailToReceiveAdWithError"));
        idleFor(1);
        assertEquals(-1, TestSupport.events("max", "interstitialDidFailToReceiveAdWithError").get(1).getInt("error"));
        idleFor(3);
        assertEquals(2, count("interstitialDidFailToReceiveAdWithError"));
        idleFor(1);
        assertEquals(3, count("interstitialDidFailToReceiveAdWithError"));
    }

    @Test
    public void interstitialShowsRecachesRetriesAndReportsLeavingOnStop() throws Exception {
        ActivityController<AppActivity> controller = startAndInit(false);
        // Showing the empty-id placement presents nothing, so event 0 belongs to level_end.
        call("showAd", "no_i");
        TestSupport.call("max", "showAd", "{\"name\":\"level_end\",\"log_name\":\"after_level\"}");
        JSONObject shown = TestSupport.events("max", "interstitialWillPresentScreen").get(0);
        // The present event names the unit id as ad, AppLovin as ad_source, and the given
        // log_name.
        assertEquals("i", shown.getString("ad"));
        assertEquals("AppLovin", shown.getString("ad_source"));
        assertEquals("after_level", shown.getString("log_name"));
        closes();
        assertEquals(1, count("interstitialDidDismissScreen"));
        assertTrue(ready("interstitial"));
        // The dismiss recaches, giving a third receive on top of the two from init.
        assertEquals(3, count("interstitialDidReceiveAd"));
        call("showAd", "interstitial");
        closes();
        // Without a log_name, the placement name is reported in its place.
        assertEquals("interstitial", TestSupport.events("max", "interstitialDidDismissScreen").get(1).getString("log_name"));

        call("showAd", "interstitial");
        // Stopping while the ad is shown reports leaving the app and dismisses it at once, so
        // dismissals reach 2 before the timed close.
        controller.pause().stop();
        JSONObject left = TestSupport.events("max", "interstitialWillLeaveApplication").get(0);
        assertEquals("interstitial", left.getString("ad"));
        assertEquals("AppLovin", left.getString("ad_source"));
        assertEquals(2, count("interstitialDidDismissScreen"));
        closes();

        // After the activity finishes, showAd fails to present, and the ad stays cached and ready.
        controller.get().finish();
        call("showAd", "interstitial");
        assertEquals(1, count("interstitialDidFailToPresentScreen"));
        assertTrue(ready("interstitial"));
    }

    @Test
    public void rewardedShowsRewardsRecachesRetriesAndReportsAClickOnStop() throws Exception {
        ActivityController<AppActivity> controller = startAndInit(false);
        call("showAd", "rewarded");
        assertEquals(1, count("onRewardedVideoAdOpened"));
        closes();
        JSONObject reward = TestSupport.events("max", "onRewardedVideoAdRewarded").get(0);
        // The reward event joins placement, unit, source, reward name and amount, read here as one
        // string.
        assertEquals("rewarded r AppLovin reward 1", reward.getString("ad") + " " + reward.getString("unit_id") + " "
                + reward.getString("ad_source") + " " + reward.getString("reward_name") + " " + reward.getInt("reward_amount"));
        assertEquals(1, count("onRewardedVideoAdClosed"));
        // Three loads: two from init plus the recache after the close.
        assertEquals(3, count("onRewardedVideoAdLoaded"));
        assertTrue(ready("rewarded"));

        call("showAd", "rewarded");
        // Stopping while the rewarded ad is shown reports a click for that placement.
        controller.pause().stop();
        assertEquals("rewarded", TestSupport.events("max", "onRewardedVideoAdClicked").get(0).getString("ad"));

        // The init failure and this cacheAd give two failures with error "-1", and a timed retry 3
        // s later gives a third.
        call("cacheAd", "no_r");
        assertEquals("-1", TestSupport.events("max", "onRewardedVideoAdShowFailed").get(0).getString("error"));
        assertEquals(2, count("onRewardedVideoAdShowFailed"));
        idleFor(3);
        assertEquals(3, count("onRewardedVideoAdShowFailed"));
        assertFalse(ready("no_r"));
    }

    @Test
    public void bannerStartsHiddenAndFollowsShowHideWithItsRefreshAndSize() throws Exception {
        startAndInit(false);
        // Banners start hidden. While hidden, the first 30 s yield two receives; after showAd, the
        // next 30 s yield one more.
        View banner = bound("banner").view;
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(View.GONE, bound("top").view.getVisibility());
        idleFor(30);
        assertEquals(2, count("adViewDidReceiveAd"));
        call("showAd", "banner");
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(50, banner.getHeight());
        idleFor(30);
        assertEquals(3, count("adViewDidReceiveAd"));
        // After hideAd, getBannerAd returns the same bound id, and once the looper idles the
        // banner is visible again.
        call("hideAd", "banner");
        assertEquals(bound("banner").id, call("getBannerAd", "banner").getInt("id"));
        TestSupport.idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(-1, call("getBannerAd", "nobody").getInt("id"));

        call("cacheAd", "no_b");
        assertEquals("no_b", TestSupport.events("max", "interstitialDidFailToReceiveAdWithError").get(0).getString("ad"));
        // The xhdpi qualifier sets the density for the size check. Both modes report width -1,
        // with height 100 plain or 106 adaptive, and the listener's content height matches.
        RuntimeEnvironment.setQualifiers("xhdpi");
        for (boolean adaptive : new boolean[]{false, true}) {
            startAndInit(adaptive);
            JSONObject size = call("bannerSize", "banner");
            assertEquals(-1, size.getInt("width"));
            assertEquals(adaptive ? 106 : 100, size.getInt("height"));
            assertEquals(size.getInt("height"), bound("banner").listener.getNativeViewContentHeight(), 0);
        }
    }

    @Test
    public void privacyDebuggerAndPlainCommands() throws Exception {
        AppActivity activity = startAndInit(false).get();
        List<String> consent = new ArrayList<>();
        for (ralnevo_plugin plugin : ralnevo.invokationsList) {
            if (plugin instanceof ralnevo_Applovin) {
                ((ralnevo_Applovin) plugin).addAdapter((IApplovinAdapter) java.lang.reflect.Proxy.newProxyInstance(
                        getClass().getClassLoader(), new Class<?>[]{IApplovinAdapter.class},
                        (proxy, method, args) -> consent.add(method.getName() + (args == null ? "" : args[0]))));
            }
        }
        // Enabling tracking sets user consent and clears do-not-sell; disabling does the reverse.
        // Each toggle is also forwarded to the adapter.
        for (boolean enable : new boolean[]{false, true}) {
            TestSupport.call("max", "enableTracking", "{\"enable\":" + enable + "}");
            assertEquals(enable, AppLovinPrivacySettings.hasUserConsent());
            assertEquals(!enable, AppLovinPrivacySettings.isDoNotSell());
        }
        assertEquals(List.of("forwardConsentfalse", "forwardConsenttrue"), consent);
        TestSupport.call("max", "setChildTreatment", "{\"val\":true}");
        assertTrue(AppLovinPrivacySettings.isAgeRestrictedUser());
        TestSupport.call("max", "setAppMuted", "{\"muted\":true}");
        assertTrue(AppLovinSdk.getInstance(activity).getSettings().isMuted());
        TestSupport.call("max", "runTestSuite", "{}");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // getVersion reports "-1" and createNativeAd returns id -1. setTestDevices and
        // setAppVolume are accepted but return an empty object.
        assertEquals("-1", TestSupport.call("max", "getVersion", "{}").getString("version"));
        assertEquals(-1, TestSupport.call("max", "createNativeAd", "{}").getInt("id"));
        assertEquals("{}", ralnevo.callCommand("max", "setTestDevices", "{\"devices\":[\"a\"]}"));
        assertEquals("{}", ralnevo.callCommand("max", "setAppVolume", "{\"volume\":0.5}"));
    }

    @Test
    public void reconnectionReloadsWhatIsNeitherLoadedNorLoading() throws Exception {
        startAndInit(false);
        // menu is cached before the reconnect. The reconnect then reloads only what is neither
        // loaded nor loading, so every receive count stays at 2.
        ralnevo.callCommand("max", "cacheAd", "{\"name\":\"menu\"}");
        ralnevo.reportConnectionStatusChanged(true);
        TestSupport.idle();
        assertTrue(ready("top") && ready("menu") && ready("bonus"));
        assertEquals(2, count("interstitialDidReceiveAd"));
        assertEquals(2, count("onRewardedVideoAdLoaded"));
        assertEquals(2, count("adViewDidReceiveAd"));
    }
}
