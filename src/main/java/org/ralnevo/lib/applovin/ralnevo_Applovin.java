/*
 * Bridges string commands from the host layer to the AppLovin MAX SDK: callCommand dispatches on
 * the command name, reads JSON arguments and writes any results into the out object.
 * Initialization reads a placements map. Once the SDK reports it is initialized, it creates one
 * wrapper per banner or rewarded placement and one interstitial wrapper per distinct ad unit id,
 * and starts caching each. Caching, showing and hiding are posted to the UI thread, so those calls
 * return before the work runs. The banner map and the two queues are shared by these UI tasks,
 * connectivity reloads and lifecycle callbacks; lifecycle, back-press and consent calls also go to
 * every registered mediation adapter.
 */
package org.ralnevo.lib.applovin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ralnevo.lib.core.CallWithResult;
import org.ralnevo.lib.core.UIWithResultDeadlock;
import org.ralnevo.lib.core.ralnevo;
import org.ralnevo.lib.core.ralnevo_plugin;

public class ralnevo_Applovin implements ralnevo_plugin {

    /**
     * Returned by getName and used as the source of every event this plugin raises.
     */
    public static final String SDK_KEY = "max";
    public static final String SDK_TAG = "ralnevo_Applovin";
    /**
     * Collects init progress and configuration errors as text lines; it is only appended to.
     */
    private String config_msg = "";
    public boolean  adDismissed=false;
    /**
     * Set from the config's adaptive_banner_size flag. It picks the height formula in bannerSize
     * and is passed to each banner wrapper when it is created.
     */
    public boolean adaptiveBannerSizeEnable = false;
    /**
     * These two names are recorded only when a show call actually started an ad; onStop uses them
     * to report the app being left.
     */
    public String executedRewardedName = "";
    public String executedIntersitialName = "";
    // Ad objects
    private ConcurrentHashMap<String, ralnevo_Applovin_Banner_Wrapper> banners = new ConcurrentHashMap<String, ralnevo_Applovin_Banner_Wrapper>();
    /**
     * Rewarded wrappers are looked up by their single adName, one wrapper per rewarded placement.
     */
    private ConcurrentLinkedQueue<ralnevo_Applovin_Rewarded_Wrapper> rewarded_ads = new ConcurrentLinkedQueue<ralnevo_Applovin_Rewarded_Wrapper>();
    /**
     * One wrapper per interstitial ad unit id, each holding every placement name that uses that
     * unit in adNames.
     */
    private final ConcurrentLinkedQueue<ralnevo_Applovin_Interstitial_Wrapper> interstitial_ads = new ConcurrentLinkedQueue<ralnevo_Applovin_Interstitial_Wrapper>();

    /**
     * Filled through addAdapter; every entry receives lifecycle, back-press and consent calls.
     */
    public List<IApplovinAdapter> mediationNetworks = new ArrayList<>();

    private boolean enableTracking = true;

    @Override
    public void init(Activity activity) {
    }

    @Override
    public String getName() {
        return SDK_KEY;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public boolean callCommand(String name, JSONObject args, JSONObject out) {
        // Commands with no result of their own, and unknown command names, report true; a missing
        // or mistyped argument raises JSONException and yields false.
        boolean result = true;
        try {
            if (name.equals("init")) {
                JSONObject config = args.getJSONObject("config");
                // Always true once parsing is queued; configuration errors show up only in
                // config_msg and the log.
                result = initWithConfig(config);
            } else if (name.equals("setTestDevices")) {
                JSONArray devices = args.getJSONArray("devices");
            } else if (name.equals("cacheAd")) {
                String ad_name = args.getString("name");
                result = cacheAd(ad_name);
            } else if (name.equals("showAd")) {
                String ad_name = args.getString("name");
                // log_name is optional; passing an empty string makes the show use the placement
                // name as its log name.
                if (args.has("log_name")) {
                    result = showAd(ad_name, args.getString("log_name"));
                }
                else {
                    result = showAd(ad_name, "");
                }

            } else if (name.equals("hideAd")) {
                String ad_name = args.getString("name");
                result = hideAd(ad_name);
            } else if (name.equals("isReady")) {
                out.put("is_ready", isReady(args.getString("name")));
            } else if (name.equals("bannerSize")) {
                String ad_name = args.getString("name");
                int width = -1;
                // Height is first worked out in dp. Adaptive mode asks the SDK for the banner
                // height for this activity; otherwise the banner_height dimension in pixels is
                // divided by the screen density and rounded, e.g. 150 px at density 3.0 gives 50
                // dp.
                int height = adaptiveBannerSizeEnable ? MaxAdFormat.BANNER.getAdaptiveSize(ralnevo.getActivity()).getHeight() : Math.round(ralnevo.getActivity().getResources().getDimension(R.dimen.banner_height) / ralnevo.getActivity().getResources().getDisplayMetrics().density);
                // Converts back to pixels for the caller, so 50 dp at density 3.0 becomes 150.
                // Width is reported as -1.
                height = AppLovinSdkUtils.dpToPx(ralnevo.getActivity(), height);
                Log.d("ralnevo_Applovin", "callCommand bannerSize: width: "+width+", height: "+height);
                out.put("width", width);//width
                out.put("height", height);//height
            } else if (name.equals("setAppVolume")) {
                double volume = args.getDouble("volume");
            } else if (name.equals("setAppMuted")) {
                boolean muted = args.getBoolean("muted");
                AppLovinSdk.getInstance(ralnevo.getActivity()).getSettings().setMuted(muted);
            } else if (name.equals("getVersion")) {
                out.put("version", getVersion());
            } else if (name.equals("createNativeAd")) {
                // Native ads are not created here; -1 is always returned as the id.
                out.put("id", -1);
            } else if (name.equals("runTestSuite")) {
                AppLovinSdk.getInstance( ralnevo.getActivity() ).showMediationDebugger();
            } else if (name.equals("enableTracking")) {
                Log.d(SDK_TAG, "callCommand: enableTracking");
                boolean enable = args.getBoolean("enable");
                enableTracking(enable);
            } else if (name.equals("getBannerAd")) {
                String ad_name = args.getString("name");
                int id = -1;
                // Only banner placements produce an id; fetching one also queues making that
                // banner visible.
                if (banners.containsKey(ad_name)){
                    id = banners.get(ad_name).nativeViewId;
                    setVisibleInner(true, ad_name);
                }
                out.put("id", id);
            } else if (name.equals("setChildTreatment")) {
                boolean ageRestricted = args.getBoolean("val");
                AppLovinPrivacySettings.setIsAgeRestrictedUser(ageRestricted, ralnevo.getActivity());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    @Override
    public boolean onBackPressed(){
        // Every adapter sees the back press, and false is returned so the press is still handled
        // elsewhere.
        for (IApplovinAdapter adapter : mediationNetworks){
            adapter.onBackPressed();
        }
        return false;
    }

    @Override
    public void onConncectionStatusChanged(final boolean connected) {
        // Runs on the UI thread because wrappers load ads from there; only a reconnect triggers
        // work.
        ralnevo.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (connected){
                    for (ralnevo_Applovin_Banner_Wrapper wrapper : banners.values()) {
                        // Skips banners that are already loaded or whose listener reports a load
                        // in progress, so no second request is started for the same view.
                        if (!wrapper.isAdLoaded() &&
                                !(wrapper.listener!=null && wrapper.listener.loading))
                        {
                            wrapper.loadAd();
                        }
                    }

                    for (ralnevo_Applovin_Interstitial_Wrapper wrapper : interstitial_ads) {
                        // An interstitial wrapper serves several placement names; trying them in
                        // order and stopping at the first that caches gives at most one request
                        // per ad unit.
                        for (String cur_name : wrapper.adNames) {
                            if (wrapper.cache(cur_name)){
                                break;
                            }
                        }
                    }

                    for (ralnevo_Applovin_Rewarded_Wrapper wrapper : rewarded_ads) {
                        // Each rewarded wrapper is cached under its own placement name.
                        wrapper.cache(wrapper.adName);
                    }
                }
            }
        });

    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void onDestroy() {
        // Banner views are destroyed first, then the adapters are told.
        for(ralnevo_Applovin_Banner_Wrapper wrapper : banners.values()) {
            if (wrapper.adView != null){
                wrapper.adView.destroy();
            }
        }
        for (IApplovinAdapter adapter : mediationNetworks){
            adapter.onDestroy();
        }
    }

    @Override
    public void onPause() {
        for (IApplovinAdapter adapter : mediationNetworks){
            adapter.onPause();
        }
    }

    @Override
    public void onResume() {
        for (IApplovinAdapter adapter : mediationNetworks){
            adapter.onResume();
        }
    }

    @Override
    public void onStart() {
        for (IApplovinAdapter adapter : mediationNetworks){
            adapter.onStart();
        }
    }

    @Override
    public void onStop() {
        for (IApplovinAdapter adapter : mediationNetworks){
            adapter.onStop();
        }
        // After a show, every interstitial wrapper holding the last shown name raises
        // interstitialWillLeaveApplication with that name and the wrapper's network name.
        if (!executedIntersitialName.isEmpty()){
            for (ralnevo_Applovin_Interstitial_Wrapper wrapper : interstitial_ads) {
                if (wrapper.hasName(executedIntersitialName)){
                    JSONObject data = new JSONObject();
                    try {
                        data.put("ad", wrapper.applovin.executedIntersitialName);
                        data.put("ad_source", wrapper.networkName );
                        ralnevo.raiseRalneVoEvent(SDK_KEY, "interstitialWillLeaveApplication", data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (!executedRewardedName.isEmpty()){
            // Same for the last shown rewarded placement, which raises onRewardedVideoAdClicked.
            for (ralnevo_Applovin_Rewarded_Wrapper wrapper : rewarded_ads) {
                if (wrapper.adName.equals(executedRewardedName)){
                    JSONObject data = new JSONObject();
                    try {
                        data.put("ad", wrapper.applovin.executedRewardedName);
                        data.put("ad_source", wrapper.networkName);
                        ralnevo.raiseRalneVoEvent(SDK_KEY, "onRewardedVideoAdClicked", data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onRestart() {
    }

    private boolean initWithConfig(final JSONObject config) {
        final ralnevo_Applovin applovin = this;

        // Parsing and SDK setup are deferred to the UI thread, so the caller gets true before the
        // config has been read.
        ralnevo.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                applovin._init_with_config(config);
            }
        });
        return true;
    }

    private boolean _init_with_config(JSONObject config) {
        config_msg += "init started\n";
        Log.d(SDK_TAG, "started init. d");
        try {
            final JSONObject placements = config.getJSONObject("placements");
            // A one-element array so its value can be changed while it is in use; it is reset for
            // each interstitial placement before the queue is searched.
            final boolean interstitial_found[] = {false};
            final ralnevo_Applovin applovin = this;
            // The iterator is taken now but only consumed inside the SDK init callback, so the
            // placements are walked once, after initialization.
            final Iterator<String> keys = placements.keys();
            // Read before SDK initialization so the banner wrappers created in the callback see
            // the final value.
            if (config.has("adaptive_banner_size")){
                adaptiveBannerSizeEnable = config.getBoolean("adaptive_banner_size");
            }
            config_msg += "Applovin init.";
            Log.d(SDK_TAG, "Applovin init. d");
            final AppLovinSdk sdk = AppLovinSdk.getInstance(ralnevo.getActivity());
            // The provider string is set before initializeSdk; verbose logging is switched on
            // here.
            sdk.setMediationProvider( "max" );
            sdk.getSettings().setVerboseLogging(true);

            // Wrappers exist only after this callback runs. Until then cacheAd finds nothing to
            // cache and isReady returns false for every name.
            AppLovinSdk.initializeSdk(ralnevo.getActivity(), new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                    // AppLovin SDK is initialized, start loading ads
                    Log.d(SDK_TAG, "AppLovin SDK is initialized, start loading ads");
                    try {
                        // A missing type or id in one placement throws and ends the loop;
                        // placements already handled stay registered and later ones are skipped.
                        while (keys.hasNext()) {
                            String key = keys.next();
                            JSONObject placementJson = placements.getJSONObject(key);

                            String type = placementJson.getString("type");
                            String name = placementJson.getString("id");

                            Log.d(SDK_TAG, "Applovin placement: " + placementJson + ", type: " + type + ", unit_id: " + name);

                            // Placement types other than banner, interstitial and rewarded are
                            // ignored.
                            if (type.equals("banner")) {
                                ralnevo_Applovin_Banner_Wrapper wrapper = new ralnevo_Applovin_Banner_Wrapper(
                                        name,
                                        key,
                                        adaptiveBannerSizeEnable,
                                        applovin
                                );
                                // Banners are keyed by placement key, not by ad unit id. Load and
                                // hide are posted in that order, so a new banner starts loading
                                // while hidden.
                                banners.put(key, wrapper);
                                wrapper.createBanner();
                                cacheAd(key);
                                hideAd(key);
                                config_msg += "banner added "+key + "\n";
                            } else if (type.equals("interstitial")) {
                                // Placements sharing an ad unit id share one wrapper
                                interstitial_found[0] = false;
                                // Example: placements level_end and pause both with id unitA. The
                                // first creates a wrapper; the second finds unitA here and is
                                // appended to that wrapper's adNames, so both share one ad.
                                for (ralnevo_Applovin_Interstitial_Wrapper wrapper : interstitial_ads) {
                                    if (wrapper.adUnitId.equals(name)) {
                                        wrapper.adNames.add(key);
                                        interstitial_found[0] = true;
                                    }
                                }
                                if (!interstitial_found[0]) {
                                    interstitial_ads.add(
                                            new ralnevo_Applovin_Interstitial_Wrapper(name, key, applovin));
                                }
                                // Caching by key reaches the shared wrapper through its name list.
                                cacheAd(key);

                                config_msg += "interstitial added "+key + "\n";
                            } else if (type.equals("rewarded")) {
                                // Rewarded placements are never merged, even when two share an ad
                                // unit id.
                                ralnevo_Applovin_Rewarded_Wrapper wrapper = new ralnevo_Applovin_Rewarded_Wrapper(name, key, applovin);
                                rewarded_ads.add(wrapper);
                                cacheAd(key);
                                config_msg += "rewarded added "+key + "\n";
                            }
                        }
                    } catch (JSONException e) {
                        config_msg += "[ralnevo_Applovin] Configuration error. Error: " + e.toString() + "\n";
                        Log.d("cocos2d-x", "[ralnevo_Applovin] Configuration error. Error: " + e.toString());
                    }
                }
            });
        } catch (JSONException e) {
            // Reached when placements is missing or adaptive_banner_size is not a boolean; the SDK
            // is then never initialized and false is returned.
            config_msg += "[ralnevo_Applovin] Configuration error. Error: " + e.toString() + "\n";
            Log.d("cocos2d-x", "[ralnevo_Applovin] Configuration error. Error: " + e.toString());
            return false;
        }
        return true;
    }

    public void addAdapter(IApplovinAdapter adapter) {
        mediationNetworks.add(adapter);
    }

    /**
     * Posts the change to the UI thread and returns true at once. The only caller shown checks
     * that name is a banner key first.
     */
    public boolean setVisibleInner(final boolean is_visible, final String name) {
        ralnevo.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                ralnevo_Applovin_Banner_Wrapper wrapper = banners.get(name);
                wrapper.setVisibility(is_visible);
            }
        });
        return true;
    }

    private boolean isReady(final String name) {
        final ralnevo_Applovin applovin = this;

        // _is_ready_inner is run through UIWithResultDeadlock; a null result is treated as not
        // ready.
        Boolean result = new UIWithResultDeadlock<Boolean>(new CallWithResult<Boolean>() {
            @Override
            public Boolean run() {
                return applovin._is_ready_inner(name);
            }
        }).run();
        return (result == null) ? false : result;
    }

    private boolean _is_ready_inner(String name) {
        // Lookup order is banners by key, then interstitials by any of their names, then rewarded
        // by adName; an unknown name is not ready.
        if (banners.containsKey(name)){
            return banners.get(name).isAdLoaded();
        } else {
            // If not a banner, try to find using normal logic
            for (ralnevo_Applovin_Interstitial_Wrapper wrapper : interstitial_ads) {
                if (wrapper.hasName(name)) {
                    return wrapper.loaded;
                }
            }
            for (ralnevo_Applovin_Rewarded_Wrapper wrapper : rewarded_ads) {
                if (wrapper.adName.equals(name)) {
                    return wrapper.loaded;
                }
            }
        }
        return false;
    }

    private boolean cacheAd(final String name) {
        final ralnevo_Applovin applovin = this;
        ralnevo.getActivity().runOnUiThread(new Runnable() {

            public void run() {
                applovin.cache_ads_inner(name);
            }
        });
        return true;
    }

    private boolean cache_ads_inner(String name) {
        // Uses the same lookup order as readiness. The interstitial and rewarded loops stop at the
        // first wrapper whose cache call returns true.
        if (banners.containsKey(name)){
            banners.get(name).loadAd();
            return true;
        } else {
            for (ralnevo_Applovin_Interstitial_Wrapper wrapper : interstitial_ads) {
                if (wrapper.cache(name)) {
                    return true;
                }
            }

            for (ralnevo_Applovin_Rewarded_Wrapper wrapper : rewarded_ads) {
                if (wrapper.cache(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean _show_ad_inner(String name, String log_name) {
        Log.d(SDK_TAG, "_show_ad_inner: name:" + name+", log_name: " + log_name);
        // Showing a banner only makes its view visible; it does not start a load.
        if (banners.containsKey(name)){
            banners.get(name).setVisibility(true);
            return true;
        }
        else {
            for (ralnevo_Applovin_Interstitial_Wrapper wrapper : interstitial_ads) {
                // An interstitial matches only if it is already loaded. The log name falls back to
                // the placement name when none is given.
                if (wrapper.hasName(name) && wrapper.loaded) {
                    if (!log_name.isEmpty()) {
                        wrapper.logName = log_name;
                    } else {
                        wrapper.logName = name;
                    }
                    boolean ok = false;
                    if (wrapper.ad != null && wrapper.loaded) {
                        if (wrapper.interstitialAd.isReady()) {
                            wrapper.interstitialAd.showAd();
                            ok = true;
                        }
                    }
                    // The name is recorded only when showAd was actually called. true is returned
                    // even when the ad was not ready, because a loaded wrapper matched.
                    if (ok) {
                        executedIntersitialName = name;
                    }
                    return true;
                }
            }

            for (ralnevo_Applovin_Rewarded_Wrapper wrapper : rewarded_ads) {
                if (wrapper.adName.equals(name)) {
                    // A matching but unloaded rewarded wrapper is passed over; if none is loaded,
                    // the method ends with false.
                    if (wrapper.loaded) {
                        boolean ok = false;
                        if (wrapper.rewardedAd != null && wrapper.loaded) {
                            if (wrapper.rewardedAd.isReady()) {
                                wrapper.rewardedAd.showAd();
                                ok = true;
                            }
                        }
                        if (ok){
                            executedRewardedName = name;
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns true at once; the result of _show_ad_inner is discarded on the UI thread.
     */
    private boolean showAd(final String name, final String log_name){
        final ralnevo_Applovin applovin = this;
        ralnevo.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                applovin._show_ad_inner(name, log_name);
            }
        });
        return true;
    }

    private boolean hideAd(final String name) {
        final ralnevo_Applovin applovin = this;
        ralnevo.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                applovin._hide_ad_inner(name);
            }
        });
        return true;
    }

    private boolean _hide_ad_inner(String name) {
        // Only banners can be hidden; interstitial and rewarded names return false.
        if (banners.containsKey(name)){
            banners.get(name).setVisibility(false);
            return true;
        }
        return false;
    }

    private String getVersion() {
        return "-1";
    }

    private void enableTracking(final boolean enable){
        Log.d(SDK_TAG, "enableTracking entered");
        enableTracking = enable;
        // enable = true sets do-not-sell off and consent on; false does the reverse. The same flag
        // is then forwarded to every adapter.
        AppLovinPrivacySettings.setDoNotSell(!enable, ralnevo.getActivity());
        AppLovinPrivacySettings.setHasUserConsent(enable, ralnevo.getActivity());

        for (IApplovinAdapter adapter: mediationNetworks){
            adapter.forwardConsent(enable);
        }
    }
}
