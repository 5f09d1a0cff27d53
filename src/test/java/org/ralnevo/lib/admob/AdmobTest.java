/*
 * Checks the admob plugin end to end under Robolectric: init from a placements table, caching and
 * showing each ad type, banner sizing and lifecycle, the app-open rules, privacy and volume
 * settings, and reloads after reconnection. Every test begins with start(), which restarts the
 * activity, looks up the registered ralnevo_Admob and sends init. Assertions count the events
 * recorded under "admob", filtered by their ad field. Full-screen ads close only after the main
 * looper's clock moves on by InterstitialAd.ON_SCREEN_MS, so closes() must run before any close or
 * reload event can be counted.
 */
package org.ralnevo.lib.admob;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.appsflyer.adrevenue.AppsFlyerAdRevenue;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.ads.mediationtestsuite.MediationTestSuite;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.TestSupport;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralnevo.lib.core.ralnevo;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdmobTest {
    /**
     * Written with single quotes so it can be embedded in Java strings; call() turns them into
     * double quotes. Each of banner, interstitial and rewarded has a placement with an empty id,
     * which drives the failure paths. i1 and i2 share one unit id.
     */
    static final String PLACEMENTS = "{'b':{'type':'banner','id':'b-unit'},'bad_b':{'type':'banner','id':''},"
            + "'app_open':{'type':'app_open','id':'o-unit'},'i1':{'type':'interstitial','id':'i-unit'},"
            + "'i2':{'type':'interstitial','id':'i-unit'},'bad_i':{'type':'interstitial','id':''},"
            + "'rewarded':{'type':'rewarded','id':'rv-unit'},'bad_rv':{'type':'rewarded','id':''},"
            + "'rewarded_inter':{'type':'rewarded_inter','id':'rvi-unit'},'nrv':{'type':'non_interactive_rewarded','id':'n-unit'},"
            + "'nrvi':{'type':'non_interactive_rewarded_inter','id':'ni-unit'},'n':{'type':'native','id':'x'}}";
    ActivityController<AppActivity> controller;
    ralnevo_Admob admob;

    /**
     * The adaptive fragment goes in just before adaptive_banner_adjusted_size_percents, so it must
     * be empty or end in a comma. findFirst().get() throws if no ralnevo_Admob is registered.
     */
    void start(String adaptive) throws Exception {
        controller = TestSupport.start();
        admob = (ralnevo_Admob) ralnevo.invokationsList.stream().filter(p -> p instanceof ralnevo_Admob).findFirst().get();
        call("init", "{'config':{'appid':'app'," + adaptive + "'adaptive_banner_adjusted_size_percents':50,'placements':" + PLACEMENTS + "}}");
    }

    static JSONObject call(String command, String json) throws Exception {
        // Every apostrophe becomes a double quote, so the JSON passed in can never contain an
        // apostrophe inside a value.
        return TestSupport.call("admob", command, json.replace('\'', '"'));
    }

    /**
     * optString returns an empty string when the ad key is missing, so events without one never
     * match a placement name.
     */
    static int count(String event, String ad) throws Exception {
        int n = 0;
        for (JSONObject e : TestSupport.events("admob", event)) {
            n += e.optString("ad").equals(ad) ? 1 : 0;
        }
        return n;
    }

    /** Lets a shown full-screen ad stay its time on screen and close. */
    static void closes() {
        // Advancing the main looper's clock by the ad's on-screen time runs the delayed close,
        // which in turn triggers the close events and the reload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(InterstitialAd.ON_SCREEN_MS));
    }

    static View banner(int id) {
        // The id is the one getBannerAd returns. An id not in nativeViewMap makes get return null,
        // and the .view access then throws.
        return ralnevo.nativeViewMap.get(id).view;
    }

    @Test
    public void initSetsUpEachPlacementTypeWithOrWithoutTheAdaptiveFlag() throws Exception {
        // rewarded and rewarded_inter load once during init without any cacheAd. The types in the
        // loop are ready only after an explicit cacheAd.
        start("'adaptive_banner_size':false,");
        assertEquals(1, count("onRewardedVideoAdLoaded", "rewarded"));
        assertEquals(1, count("onRewardedVideoAdLoaded", "rewarded_inter"));
        for (String name : new String[]{"i1", "i2", "nrv", "nrvi", "app_open"}) {
            call("cacheAd", "{'name':'" + name + "'}");
            assertTrue(name, call("isReady", "{'name':'" + name + "'}").getBoolean("is_ready"));
        }
        // Caching both i1 and i2 produces a single interstitialDidReceiveAd in total.
        assertEquals(1, TestSupport.events("admob", "interstitialDidReceiveAd").size());
        assertEquals(1, count("onRewardedVideoAdLoaded", "nrvi"));
        assertTrue(call("getBannerAd", "{'name':'b'}").getInt("id") >= 0);

        // A second start with no adaptive key still creates the banner and leaves rewarded ready.
        start("");
        assertTrue(call("getBannerAd", "{'name':'b'}").getInt("id") >= 0);
        assertTrue(call("isReady", "{'name':'rewarded'}").getBoolean("is_ready"));

        // Init with no placements leaves app_open not ready, and showAd on it must return without
        // throwing.
        TestSupport.start();
        call("init", "{'config':{'appid':'app','placements':{}}}");
        assertFalse(call("isReady", "{'name':'app_open'}").getBoolean("is_ready"));
        call("showAd", "{'name':'app_open'}");
    }

    @Test
    public void interstitialShowsReloadsAndReportsLeaving() throws Exception {
        start("'adaptive_banner_size':false,");
        call("cacheAd", "{'name':'i1'}");
        // Showing i2 while i1 is the one cached presents that ad under the log_name "menu", which
        // the event reports as placement_key.
        call("showAd", "{'name':'i2','log_name':'menu'}");
        closes();
        call("showAd", "{'name':'i1'}");
        // Stopping while i1 is on screen reports interstitialWillLeaveApplication and one
        // interstitialWillHideScreen before the timed close runs.
        controller.pause().stop();
        assertEquals(1, count("interstitialWillLeaveApplication", "i1"));
        assertEquals(1, TestSupport.events("admob", "interstitialWillHideScreen").size());
        closes();
        List<JSONObject> shown = TestSupport.events("admob", "interstitialWillPresentScreen");
        assertEquals("menu", shown.get(0).getString("placement_key"));
        assertEquals("i1", shown.get(1).getString("placement_key"));
        assertEquals("i-unit", TestSupport.events("admob", "interstitialWillHideScreen").get(1).getString("placement_id"));
        // Each load names the placement it is for: the one cached, then on each reload the one shown.
        assertEquals(2, count("interstitialDidReceiveAd", "i1"));
        assertEquals(1, count("interstitialDidReceiveAd", "i2"));

        // After the activity finishes, showAd neither presents nor reloads: presents stay at 2 and
        // loads at 4.
        controller.get().finish();
        call("showAd", "{'name':'i1'}");
        assertEquals(2, TestSupport.events("admob", "interstitialWillPresentScreen").size());
        assertEquals(4, TestSupport.events("admob", "interstitialDidReceiveAd").size());
    }

    @Test
    public void rewardedAdsRewardWithThePaidValueReloadAndExpire() throws Exception {
        start("'adaptive_banner_size':false,");
        // Each row holds the placement name, the private queue field that holds its loaded ads,
        // and the paid value the reward event must carry.
        String[][] kinds = {{"rewarded", "rewarded_ads", "7000"}, {"rewarded_inter", "rewarded_inter_ads", "8000"}};
        for (String[] kind : kinds) {
            String ad = "{'name':'" + kind[0] + "'}";
            assertTrue(call("isReady", ad).getBoolean("is_ready"));
            call("showAd", ad);
            assertEquals(1, count("onRewardedVideoAdOpened", kind[0]));
            assertEquals(0, count("onRewardedVideoAdClosed", kind[0]));
            closes();
            List<JSONObject> rewards = TestSupport.events("admob", "onRewardedVideoAdRewarded");
            // Reads the newest reward event, since the first row's reward is still in the list
            // when the second row runs.
            assertEquals(kind[2], rewards.get(rewards.size() - 1).getString("ad_paid_value"));
            assertEquals(1, count("onRewardedVideoAdClosed", kind[0]));
            // Closing triggers a reload, giving a second load for the placement.
            assertEquals(2, count("onRewardedVideoAdLoaded", kind[0]));

            // Reaches into the private queue by reflection and moves the head wrapper's loadTime
            // back by 3600000 ms. isReady then treats the ad as expired, and cacheAd loads a third
            // time. Renaming the queue field or loadTime breaks this step.
            java.lang.reflect.Field queue = ralnevo_Admob.class.getDeclaredField(kind[1]);
            queue.setAccessible(true);
            Object wrapper = ((Queue<?>) queue.get(admob)).peek();
            java.lang.reflect.Field loadTime = wrapper.getClass().getField("loadTime");
            loadTime.setLong(wrapper, loadTime.getLong(wrapper) - 3600000);
            assertFalse(call("isReady", ad).getBoolean("is_ready"));
            call("cacheAd", ad);
            assertEquals(3, count("onRewardedVideoAdLoaded", kind[0]));

            call("showAd", ad);
            // onStop while the ad is shown counts as a click but not a close; the close comes only
            // after closes().
            ralnevo.onStop();
            assertEquals(1, count("onRewardedVideoAdClicked", kind[0]));
            assertEquals(1, count("onRewardedVideoAdClosed", kind[0]));
            closes();
            assertEquals(2, count("onRewardedVideoAdClosed", kind[0]));
        }
    }

    @Test
    public void bannerLoadsShowsSizesAndFollowsTheActivity() throws Exception {
        // AppsFlyerAdRevenue.logged is static and shared across tests, so it is cleared here to
        // make index 0 this banner's revenue entry.
        AppsFlyerAdRevenue.logged.clear();
        start("'adaptive_banner_size':false,");
        int id = call("getBannerAd", "{'name':'b'}").getInt("id");
        assertEquals(View.VISIBLE, banner(id).getVisibility());
        call("hideAd", "{'name':'b'}");
        assertEquals(View.GONE, banner(id).getVisibility());
        call("showAd", "{'name':'b'}");
        assertEquals(View.VISIBLE, banner(id).getVisibility());
        JSONObject size = call("bannerSize", "{'name':'b'}");
        // Without the adaptive flag, bannerSize reports 320 by 50.
        assertEquals(320, size.getInt("width"));
        assertEquals(50, size.getInt("height"));

        // Calling cacheAd twice on an already loaded banner still gives one adViewDidReceiveAd,
        // while the empty-id bad_b fails once.
        call("cacheAd", "{'name':'b'}");
        call("cacheAd", "{'name':'b'}");
        call("cacheAd", "{'name':'bad_b'}");
        assertEquals(1, count("adViewDidReceiveAd", "b"));
        assertEquals(1, count("adViewDidFailToReceiveAdWithError", "bad_b"));
        assertEquals(AdMobAdapter.class.getName(), AppsFlyerAdRevenue.logged.get(0).getAdNetworkActionName());
        assertTrue(AppsFlyerAdRevenue.logged.get(0).getAdNetworkPayload().startsWith("googleadmob 0.006 USD"));

        BaseAdView view = (BaseAdView) banner(id);
        // Activity pause, resume and destroy are forwarded to the banner view, and each step shows
        // in the BaseAdView's state.
        controller.pause();
        assertTrue(view.isPaused());
        controller.resume();
        assertFalse(view.isPaused());
        controller.pause().stop().destroy();
        assertTrue(view.isDestroyed());

        // With adaptive_banner_size true and 50 percent, the size becomes 160 by 25, half of 320
        // by 50.
        start("'adaptive_banner_size':true,");
        size = call("bannerSize", "{'name':'b'}");
        assertEquals(160, size.getInt("width"));
        assertEquals(25, size.getInt("height"));
    }

    @Test
    public void appOpenShowsOnResumeByTheRulesAndNeverWithNoAds() throws Exception {
        // adRan is static, so it is cleared first; otherwise the first resume would be skipped as
        // if an ad had just run.
        AppOpenManager.adRan.set(false);
        start("'adaptive_banner_size':false,");
        call("cacheAd", "{'name':'app_open'}");
        try {
            int[] shownAfterEachResume = new int[6];
            for (int i = 0; i < 6; i++) {
                if (i == 2) {
                    // From this pass on, the ralnevo_helper command turns app-open off for the
                    // game.
                    ralnevo.callCommand("ralnevo_helper", "show_app_open", "{\"value\":false}");
                } else if (i == 4) {
                    // hasNoAds is static; the finally block resets it so later tests still get
                    // ads.
                    ralnevo.hasNoAds = true;
                }
                controller.pause().resume();
                closes();
                shownAfterEachResume[i] = count("appOpenWillPresentScreen", "app_open");
            }
            // shown; skipped after an ad ran; turned off by the game; shown; skipped after an ad ran; no ads bought.
            assertArrayEquals(new int[]{1, 1, 1, 2, 2, 2}, shownAfterEachResume);
            // Two hides match the two shows counted above.
            assertEquals(2, count("appOpenWillHideScreen", "app_open"));
        } finally {
            ralnevo.hasNoAds = false;
        }
    }

    @Test
    public void settingsTrackingVersionNativeAndTestSuite() throws Exception {
        start("'adaptive_banner_size':false,");
        List<Object> seen = new ArrayList<>();
        // The adapter records what it receives: first the consent value, then the request it was
        // asked to adjust. This shows that consent is forwarded before the interstitial request is
        // built.
        admob.addAdapter(new IAdmobAdapter() {
            public void onStart() {}
            public void onResume() {}
            public void onPause() {}
            public void onStop() {}
            public void onDestroy() {}
            public void onBackPressed() {}
            public void forwardConsent(boolean enable) { seen.add(enable); }
            public void adjustAdRequest(AdRequest.Builder builder, int adType) { seen.add(builder.build()); }
        });
        call("setTestDevices", "{'devices':['d1']}");
        call("setChildTreatment", "{'val':true}");
        RequestConfiguration configuration = MobileAds.getRequestConfiguration();
        assertEquals(List.of("d1"), configuration.getTestDeviceIds());
        assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE, configuration.getTagForChildDirectedTreatment());

        call("enableTracking", "{'enable':false}");
        call("cacheAd", "{'name':'i1'}");
        assertEquals(false, seen.get(0));
        // With tracking disabled, the AdMobAdapter extras bundle carries npa set to "1".
        assertEquals("1", ((AdRequest) seen.get(1)).getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));

        call("setAppVolume", "{'volume':0.25}");
        call("setAppMuted", "{'muted':true}");
        assertEquals(0.25f, MobileAds.getAppVolume(), 0);
        assertTrue(MobileAds.isAppMuted());
        assertEquals("20.4.0", call("getVersion", "{}").getString("version"));
        // createNativeAd returns -1 for the native placement.
        assertEquals(-1, call("createNativeAd", "{'placement_id':'n'}").getInt("id"));
        call("runTestSuite", "{}");
        // The test suite is launched with the current activity.
        assertTrue(MediationTestSuite.launched.contains(controller.get()));
    }

    @Test
    public void reconnectionReloadsWhatIsNotLoadedAndFailuresRaiseErrors() throws Exception {
        start("'adaptive_banner_size':false,");
        // Reconnecting twice leaves loaded placements alone, so their counts stay at 1. The
        // empty-id placements fail again on each reconnect, so their counts equal i.
        for (int i = 1; i <= 2; i++) {
            ralnevo.reportConnectionStatusChanged(true);
            TestSupport.idle();
            assertEquals(1, count("adViewDidReceiveAd", "b"));
            assertEquals(1, TestSupport.events("admob", "interstitialDidReceiveAd").size());
            assertEquals(1, count("onRewardedVideoAdLoaded", "rewarded"));
            assertEquals(1, count("onRewardedVideoAdLoaded", "nrv"));
            assertEquals(1, count("onRewardedVideoAdLoaded", "nrvi"));
            assertEquals(i, count("adViewDidFailToReceiveAdWithError", "bad_b"));
            assertEquals(i, count("interstitialDidFailToReceiveAdWithError", "bad_i"));
            assertEquals(i, TestSupport.events("admob", "onRewardedVideoAdShowFailed").size());
        }
        // The first rewarded failure carries the error text "1".
        assertEquals("1", TestSupport.events("admob", "onRewardedVideoAdShowFailed").get(0).getString("error"));
    }
}
