/*
 * Drives the supersonic plugin through TestSupport and the IronSource class on the test classpath,
 * checking the order of the events it raises for the game. A shown full-screen ad stays up for
 * IronSource.ON_SCREEN_MS of main looper time, so closes() advances the clock to let the reward,
 * close and availability events fire. names(n) keeps only this plugin's events from
 * ScriptSide.events and drops the first n, so each check can skip events already seen. IronSource
 * calls are observed through the "IronSource" and "IntegrationHelper" log tags.
 */
package org.ralnevo.lib.supersonic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ironsource.mediationsdk.IronSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.TestSupport;
import org.cocos2dx.lib.ScriptSide;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralnevo.lib.core.ralnevo;
import org.ralnevo.lib.core.ralnevo_plugin;
import org.ralnevo.lib.supersonic_ads_base.ISupersonicAdapter;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SupersonicTest {
    /**
     * S is the plugin name; KEY is init params with a non-empty appkey.
     */
    static final String S = "supersonic", KEY = "{\"config\":{\"appkey\":\"k\"}}";

    /**
     * Finds the registered instance so tests can call callCommand, addAdapter or its lifecycle
     * methods directly; it returns null if none is registered.
     */
    static ralnevo_Supersonic plugin() {
        for (ralnevo_plugin p : ralnevo.invokationsList) if (p instanceof ralnevo_Supersonic) return (ralnevo_Supersonic) p;
        return null;
    }

    /** The names of the plugin's events from the n-th on. */
    static List<String> names(int n) {
        List<String> names = new ArrayList<>();
        for (String[] e : ScriptSide.events) if (e[0].equals(S)) names.add(e[1]);
        // subList throws if n is larger than the number of this plugin's events.
        return names.subList(n, names.size());
    }

    /**
     * Runs a command with empty params and reads one boolean from its result; getBoolean throws if
     * the key is missing.
     */
    static boolean flag(String command, String key) throws Exception {
        return TestSupport.call(S, command, "{}").getBoolean(key);
    }

    /** Lets a shown full-screen ad stay its time on screen and close. */
    static void closes() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(IronSource.ON_SCREEN_MS));
    }

    static List<String> ironSource() {
        List<String> msgs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IronSource")) msgs.add(item.msg);
        return msgs;
    }

    @Test
    public void initNeedsAnAppKeyInitWithAppKeyAndValidate() throws Exception {
        TestSupport.start();
        // init without config, or without an appkey, returns false and raises nothing even after
        // idling; a valid key raises a single availability event with flag true.
        assertFalse(plugin().callCommand("init", new JSONObject("{\"config\":{}}"), new JSONObject()));
        assertFalse(plugin().callCommand("init", new JSONObject(), new JSONObject()));
        TestSupport.idle();
        assertTrue(names(0).isEmpty());
        assertTrue(plugin().callCommand("init", new JSONObject(KEY), new JSONObject()));
        TestSupport.idle();
        assertEquals(List.of("onRewardedVideoAdAvailabilityChanged"), names(0));
        assertTrue(TestSupport.events(S, "onRewardedVideoAdAvailabilityChanged").get(0).getBoolean("flag"));

        // initWithAppKey with an empty or missing appKey leaves rewarded video unavailable, while
        // "k2" makes it available.
        TestSupport.call(S, "initWithAppKey", "{\"appKey\":\"\"}");
        assertFalse(flag("isRewardedVideoAvailable", "flag"));
        TestSupport.call(S, "initWithAppKey", "{}");
        assertFalse(flag("isRewardedVideoAvailable", "flag"));
        TestSupport.call(S, "initWithAppKey", "{\"appKey\":\"k2\"}");
        assertTrue(flag("isRewardedVideoAvailable", "flag"));
        // validate logs a verified line for the INTERNET permission under IntegrationHelper.
        TestSupport.call(S, "validate", "{}");
        assertEquals("android.permission.INTERNET - VERIFIED", ShadowLog.getLogsForTag("IntegrationHelper").get(0).msg);
    }

    @Test
    public void rewardedVideoShowsItsPlacementRewardsAndFailsWhenUnavailable() throws Exception {
        AppActivity activity = TestSupport.start().get();
        TestSupport.call(S, "init", KEY);
        assertTrue(flag("isRewardedVideoAvailable", "flag"));
        // The shown ad adds a view as the last child of the content root, and clicking that view
        // raises the clicked event.
        TestSupport.call(S, "showRewardedVideo", "{\"placement_name\":\"p\"}");
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.getChildAt(content.getChildCount() - 1).performClick();
        // names(1) skips the availability event raised by init.
        assertEquals(List.of("onRewardedVideoAdOpened", "onRewardedVideoAdClicked"), names(1));
        // After ON_SCREEN_MS the ad rewards 1 for its placement, closes and reports availability
        // again, in that order.
        closes();
        assertEquals(List.of("onRewardedVideoAdOpened", "onRewardedVideoAdClicked", "onRewardedVideoAdRewarded",
                "onRewardedVideoAdClosed", "onRewardedVideoAdAvailabilityChanged"), names(1));
        JSONObject reward = TestSupport.events(S, "onRewardedVideoAdRewarded").get(0);
        assertEquals("p", reward.getString("placement_name"));
        assertEquals(1, reward.getInt("reward_amount"));
        assertEquals("p", TestSupport.events(S, "onRewardedVideoAdClicked").get(0).getString("placement_name"));

        // Without placement_name, the reward names "DefaultRewardedVideo".
        TestSupport.call(S, "showRewardedVideo", "{}");
        closes();
        assertEquals("DefaultRewardedVideo", TestSupport.events(S, "onRewardedVideoAdRewarded").get(1).getString("placement_name"));
        // Initialising again with an empty appkey makes rewarded video unavailable, so showing it
        // raises ShowFailed with an error.
        TestSupport.call(S, "init", "{\"config\":{\"appkey\":\"\"}}");
        assertFalse(flag("isRewardedVideoAvailable", "flag"));
        TestSupport.call(S, "showRewardedVideo", "{}");
        assertTrue(TestSupport.events(S, "onRewardedVideoAdShowFailed").get(0).has("error"));
    }

    @Test
    public void interstitialLoadsShowsOnceAndKeepsItsFirstAppKey() throws Exception {
        TestSupport.start();
        TestSupport.call(S, "init", KEY);
        // Caching raises a received event naming "interstitial"; showing uses up readiness, so a
        // second show after the close fails to present.
        TestSupport.call(S, "cacheInterstitial", "{}");
        assertEquals("interstitial", TestSupport.events(S, "interstitialDidReceiveAd").get(0).getString("ad"));
        assertTrue(flag("isInterstititalReady", "is_ready"));
        int n = names(0).size();
        TestSupport.call(S, "showInterstitial", "{}");
        assertFalse(flag("isInterstititalReady", "is_ready"));
        assertEquals(List.of("interstitialWillPresentScreen"), names(n));
        closes();
        TestSupport.call(S, "showInterstitial", "{}");
        assertEquals(List.of("interstitialWillPresentScreen", "interstitialDidDismissScreen", "interstitialDidFailToPresentScreen"), names(n));
        assertTrue(TestSupport.events(S, "interstitialDidFailToPresentScreen").get(0).has("error"));

        // After a restart, an empty key makes caching fail, and a later init with a valid key does
        // not replace it, so caching fails again: the first key is kept.
        TestSupport.start();
        TestSupport.call(S, "init", "{\"config\":{\"appkey\":\"\"}}");
        TestSupport.call(S, "cacheInterstitial", "{}");
        TestSupport.call(S, "init", KEY);
        TestSupport.call(S, "cacheInterstitial", "{}");
        assertEquals(2, TestSupport.events(S, "interstitialDidFailToReceiveAdWithError").size());
        assertFalse(flag("isInterstititalReady", "is_ready"));
    }

    @Test
    public void bannerIsBoundHiddenAndShownAndSizedByScreenHeight() throws Exception {
        AppActivity activity = TestSupport.start().get();
        TestSupport.call(S, "init", KEY);
        // Before caching there is no banner and the id is -1; at the default screen height the
        // banner size is 320 by 50.
        assertEquals(-1, TestSupport.call(S, "getBannerAd", "{}").getInt("id"));
        JSONObject size = TestSupport.call(S, "bannerSize", "{}");
        assertEquals(320, size.getInt("width"));
        assertEquals(50, size.getInt("height"));
        TestSupport.call(S, "cacheBanner", "{}");
        TestSupport.call(S, "hideBanner", "{}");
        // The banner view is attached to the content root and registered in nativeViewMap under
        // the returned id.
        int id = TestSupport.call(S, "getBannerAd", "{}").getInt("id");
        View banner = ralnevo.nativeViewMap.get(id).view;
        assertSame(activity.findViewById(android.R.id.content), banner.getParent());
        assertEquals(View.VISIBLE, banner.getVisibility());
        TestSupport.call(S, "hideBanner", "{}");
        assertEquals(View.GONE, banner.getVisibility());
        // Caching again keeps the same id but binds a new, visible view that is 50 pixels high.
        TestSupport.call(S, "cacheBanner", "{}");
        assertEquals(id, TestSupport.call(S, "getBannerAd", "{}").getInt("id"));
        View shown = ralnevo.nativeViewMap.get(id).view;
        assertNotSame(banner, shown);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals(50, shown.getHeight());

        // With an 800dp-tall screen qualifier, both init paths report a 728-wide banner.
        RuntimeEnvironment.setQualifiers("+h800dp");
        TestSupport.start();
        TestSupport.call(S, "init", KEY);
        assertEquals(728, TestSupport.call(S, "bannerSize", "{}").getInt("width"));
        TestSupport.start();
        TestSupport.call(S, "initWithAppKey", "{\"appKey\":\"k\"}");
        assertEquals(728, TestSupport.call(S, "bannerSize", "{}").getInt("width"));
    }

    @Test
    public void trackingReachesIronSourceAndAdaptersAndPauseResumeOnlyWhileFlagged() throws Exception {
        ActivityController<AppActivity> controller = TestSupport.start();
        List<String> calls = new ArrayList<>();
        plugin().addAdapter(new ISupersonicAdapter() {
            public void forwardConsent(boolean enable) { calls.add("consent" + enable); }
            public void onPause() { calls.add("pause"); }
            public void onResume() { calls.add("resume"); }
            public void onStart() { calls.add("start"); }
            public void onStop() { calls.add("stop"); }
        });
        // Disabling tracking passes consent false to IronSource and to each adapter; the call with
        // empty params adds no consent entry.
        TestSupport.call(S, "enableTracking", "{\"enable\":false}");
        TestSupport.call(S, "enableTracking", "{}");
        assertTrue(ironSource().contains("consent false"));
        ShadowLog.clear();
        // With hack_IronSourceFirstRun false, direct onPause and onResume reach the adapters but
        // not IronSource; going through the activity's pause and resume reaches both, and the flag
        // is false again afterwards.
        ralnevo.hack_IronSourceFirstRun = false;
        plugin().onPause();
        plugin().onResume();
        assertTrue(ironSource().isEmpty());
        controller.pause().resume();
        assertFalse(ralnevo.hack_IronSourceFirstRun);
        assertEquals(List.of("onPause", "onResume"), ironSource());
        assertEquals(List.of("consentfalse", "pause", "resume", "pause", "resume"), calls);
    }
}
