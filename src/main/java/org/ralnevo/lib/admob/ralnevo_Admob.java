/*
 * Connects a plugin command interface to the Google Mobile Ads SDK. callCommand receives string
 * commands with JSON parameters, and most of them post their work to the activity's UI thread
 * before touching ads. The init command builds a wrapper for each configured placement: banners go
 * in a map keyed by placement name, full-screen formats go in concurrent queues, and an app_open
 * placement gets an app-open manager. Show, readiness, caching and hiding requests then search
 * those collections in a fixed order by placement name. Lifecycle callbacks forward to the
 * registered mediation adapters, pause or resume banner views, report ads the user left during
 * onStop, and clear the executed-ad names in onResume before possibly showing an app-open ad.
 */
package org.ralnevo.lib.admob;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ralnevo.lib.core.CallWithResult;
import org.ralnevo.lib.core.UIWithResultDeadlock;
import org.ralnevo.lib.core.ralnevo;
import org.ralnevo.lib.core.ralnevo_plugin;

/**
 * One instance owns all placement wrappers, and each wrapper is constructed with this instance as
 * an argument.
 */
public class ralnevo_Admob implements ralnevo_plugin {

  /**
   * Returned by getName and passed as the source of every event this class raises.
   */
  public static String SDK_KEY = "admob";
  public static final String TAG = "ralnevo_Admob";
  /**
   * Ad type codes handed to get_request_builder, which passes the code on to each mediation
   * adapter's adjustAdRequest.
   */
  public static final int AD_TYPE_INTERSTITIAL = 0;
  public static final int AD_TYPE_BANNER = 1;
  public static final int AD_TYPE_NATIVE = 2;
  public static final int AD_TYPE_RV = 3;
  public static final int AD_TYPE_RV_INTER = 4;
  /* TEST SUITE */
  public static IAdmobTestSuite testSuite;
  public boolean adaptiveBannerSizeEnable;
  /**
   * Last measured banner size in pixels. One value is shared across banner placements, -1 means
   * not measured yet, and the getters trust it only when it is positive.
   */
  public int cached_height = -1;
  public int cached_width = -1;
  public boolean adaptive_banner_size_enable = false;
  public int adaptiveBannerAdjustedSizePercents = 100;
  /**
   * Placement names of the ad last shown in each format. onStop reads them to report leaving the
   * app and onResume clears them, so they cover one foreground session.
   */
  public String executedIntersitialName = "";
  public String executedRewardedName = "";
  public String executedRewardedInterName = "";
  public String executedBannerName = "";
  /**
   * Receives the executed interstitial name when onResume runs, just before that name is cleared.
   */
  public String interstitialNameToReCache = "";
  /**
   * Each adapter here gets lifecycle calls, consent changes and a chance to adjust each ad
   * request. Adapters are added through addAdapter and never removed.
   */
  public List<IAdmobAdapter> mediationNetworks;
  private String appid;
  /**
   * Kept so that update_child_treatment can rebuild the request configuration without dropping the
   * test devices.
   */
  private ArrayList<String> device_ids = new ArrayList<String>();
  private boolean is_child_treatment = false;
  /**
   * Null until init meets an app_open placement; every use checks for null first.
   */
  private AppOpenManager appOpenManager;
  /**
   * Plain-text trace of the init pass, appended line by line and never reset.
   */
  private String config_msg = "";
  /**
   * Banners are keyed by placement name for direct lookup, while the full-screen queues are
   * searched linearly by placement name.
   */
  private ConcurrentHashMap<String, ralnevo_Banner_Ad_Wrapper>
      banners;
  private ConcurrentLinkedQueue<ralnevo_Admob_Interstitial_Wrapper>
      interstitial_ads;
  private ConcurrentLinkedQueue<ralnevo_Admob_Rewarded_Wrapper>
      rewarded_ads;
  private ConcurrentLinkedQueue<ralnevo_Admob_Rewarded_Inter_Wrapper>
      rewarded_inter_ads;
  /**
   * The non-interactive formats use the same wrapper classes as the regular ones but sit in their
   * own queues, and every search checks them after the regular queues.
   */
  private ConcurrentLinkedQueue<ralnevo_Admob_Rewarded_Wrapper>
      non_interactive_rewarded_ads;
  private ConcurrentLinkedQueue<ralnevo_Admob_Rewarded_Inter_Wrapper>
      non_interactive_rewarded_inter_ads;

  /* tracking */
  private boolean enableTracking = true;

  /**
   * Creates empty collections only; nothing loads until an init command is processed.
   */
  public ralnevo_Admob() {
    mediationNetworks = new ArrayList<IAdmobAdapter>();
    banners =
        new ConcurrentHashMap<String, ralnevo_Banner_Ad_Wrapper>();
    interstitial_ads =
        new ConcurrentLinkedQueue<ralnevo_Admob_Interstitial_Wrapper>();
    rewarded_ads =
        new ConcurrentLinkedQueue<ralnevo_Admob_Rewarded_Wrapper>();
    rewarded_inter_ads =
        new ConcurrentLinkedQueue<ralnevo_Admob_Rewarded_Inter_Wrapper>();
    non_interactive_rewarded_ads =
        new ConcurrentLinkedQueue<ralnevo_Admob_Rewarded_Wrapper>();
    non_interactive_rewarded_inter_ads =
        new ConcurrentLinkedQueue<>();
  }

  /**
   * Adapters added after init still take part, but only in request builds and lifecycle calls made
   * after they were added.
   */
  public void addAdapter(final IAdmobAdapter adapter) {
    mediationNetworks.add(adapter);
  }

  @Override
  public String getName() {
    return SDK_KEY;
  }

  /**
   * Lets every adapter react, then returns false so the back press is never reported as consumed
   * by this plugin.
   */
  @Override
  public boolean onBackPressed() {
    for (final IAdmobAdapter adapter : mediationNetworks) {
      adapter.onBackPressed();
    }
    return false;
  }

  /**
   * When the connection comes back, retries every format on the UI thread. Banners reload only
   * when not ready and not already loading. An interstitial wrapper tries its placement names in
   * turn until one loadAd call returns true. Rewarded wrappers load by their own placement name. A
   * disconnect does nothing.
   */
  @Override
  public void onConncectionStatusChanged(final boolean connected) {
    ralnevo.getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (connected) {
          for (ralnevo_Banner_Ad_Wrapper b_wrapper : banners.values()) {
            if (!b_wrapper.isReady()) {
              if (b_wrapper.listener == null || !b_wrapper.listener.loading) {
                b_wrapper.loadAd();
              }
            }
          }
          for (ralnevo_Admob_Interstitial_Wrapper i_wrapper : interstitial_ads) {
            for (String p : i_wrapper.placements) {
              if (i_wrapper.loadAd(p)) {
                break;
              }
            }
          }
          for (ralnevo_Admob_Rewarded_Wrapper rv_wrapper : rewarded_ads) {
            rv_wrapper.loadAd(rv_wrapper.placementName);
          }
          for (ralnevo_Admob_Rewarded_Inter_Wrapper rv_wrapper : rewarded_inter_ads) {
            rv_wrapper.loadAd(rv_wrapper.placementName);
          }
          for (ralnevo_Admob_Rewarded_Wrapper rv_wrapper : non_interactive_rewarded_ads) {
            rv_wrapper.loadAd(rv_wrapper.placementName);
          }
          for (ralnevo_Admob_Rewarded_Inter_Wrapper rv_wrapper : non_interactive_rewarded_inter_ads) {
            rv_wrapper.loadAd(rv_wrapper.placementName);
          }
        }
      }
    });
  }

  /**
   * Runs on the UI thread via initWithConfig. It reads the adaptive banner settings, starts
   * MobileAds initialization, then creates a wrapper for each placement according to its type;
   * unknown types and native are skipped. A JSONException stops the loop and returns false, for
   * example a placement without type or id, or a missing appid. Placements read before the failure
   * stay registered.
   */
  private boolean _init_with_config(JSONObject config) {
    config_msg += "init started" + "\n";
    try {
      boolean foundAd;
      JSONObject placements = config.getJSONObject("placements");
      Iterator<String> keys = placements.keys();
      // adaptive_banner_size is optional: without it adaptive banners stay off.
      adaptiveBannerSizeEnable = config.optBoolean("adaptive_banner_size");
      if (config.has("adaptive_banner_size")) {
        adaptive_banner_size_enable = config.getBoolean("adaptive_banner_size");
      }
      if (config.has("adaptive_banner_adjusted_size_percents")) {
        adaptiveBannerAdjustedSizePercents =
            config.getInt("adaptive_banner_adjusted_size_percents");
      }
      // The completion listener only logs each adapter's state, and the placement wrappers are
      // created right after this call without waiting for it.
      MobileAds.initialize(ralnevo.getActivity(),new OnInitializationCompleteListener() {
        @Override
        public void onInitializationComplete(InitializationStatus initializationStatus) {
          Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
          for (String adapterClass : statusMap.keySet()) {
            Log.d(TAG, "onInitializationCompletekey: "+adapterClass+", desc: "+statusMap.get(adapterClass).getDescription()+", initStatus: "+statusMap.get(adapterClass).getInitializationState());
          }
        }
      });

      while (keys.hasNext()) {
        String key = keys.next();
        JSONObject placement = placements.getJSONObject(key);
        String place_type = placement.getString("type");
        String place_ad_id = placement.getString("id");
        // appid is read inside the loop, so with an empty placements object it stays unset.
        appid = config.getString("appid");
        config_msg += "Admob init appid " + appid + "\n";
        if (place_type.equals("banner")) {
          // The banner is created and initialized at once. A repeated key replaces the earlier
          // banner in the map.
          ralnevo_Banner_Ad_Wrapper bw = new ralnevo_Banner_Ad_Wrapper(place_ad_id, key,
              adaptive_banner_size_enable, adaptiveBannerAdjustedSizePercents, this);
          banners.put(key, bw);
          bw.initialize();
          config_msg += "banner added " + key + "\n";
        } else if (place_type.equals("app_open")) {
          appOpenManager =
              new AppOpenManager(ralnevo.getActivity(), place_ad_id, this, key);
          config_msg += "app_open added " + key + "\n";
        } else if (place_type.equals("interstitial")) {
          // Placements sharing an ad unit id share one wrapper. For example, keys level_end and
          // pause with the same id give a single wrapper whose placements list holds both names.
          foundAd = false;
          Iterator<ralnevo_Admob_Interstitial_Wrapper> interstitial_iterator = interstitial_ads.iterator();
          while (interstitial_iterator.hasNext()) {
            ralnevo_Admob_Interstitial_Wrapper i_wrapper = interstitial_iterator.next();
            if (i_wrapper.adUnitId.equals(place_ad_id)) {
              i_wrapper.placements.add(key);
              foundAd = true;
            }
          }
          if (!foundAd) {
            ralnevo_Admob_Interstitial_Wrapper ad = new ralnevo_Admob_Interstitial_Wrapper(
                place_ad_id, key, this);
            interstitial_ads.add(ad);
          }
          config_msg += "interstitial added " + key + "\n";
        } else if (place_type.equals("native")) {
          // native placements are not set up here
        } else if (place_type.equals("rewarded")) {
          ralnevo_Admob_Rewarded_Wrapper ad = new ralnevo_Admob_Rewarded_Wrapper(
              place_ad_id, key, this);
          rewarded_ads.add(ad);
          // Queues a cache pass on the UI thread with the format name as the place; it runs only
          // after this init pass returns.
          cacheAd("rewarded");
          config_msg += "rewarded added " + key + "\n";
        } else if (place_type.equals("rewarded_inter")) {
          ralnevo_Admob_Rewarded_Inter_Wrapper ad = new ralnevo_Admob_Rewarded_Inter_Wrapper(
              place_ad_id, key, this);
          rewarded_inter_ads.add(ad);
          cacheAd("rewarded_inter");
          config_msg += "rewarded_inter added " + key + "\n";
        } else if (place_type.equals("non_interactive_rewarded")) {
          ralnevo_Admob_Rewarded_Wrapper ad = new ralnevo_Admob_Rewarded_Wrapper(
              place_ad_id, key, this);
          non_interactive_rewarded_ads.add(ad);
          cacheAd("non_interactive_rewarded");
          config_msg += "non_interactive_rewarded added " + key + "\n";
        } else if (place_type.equals("non_interactive_rewarded_inter")) {
          ralnevo_Admob_Rewarded_Inter_Wrapper ad = new ralnevo_Admob_Rewarded_Inter_Wrapper(
              place_ad_id, key, this);
          non_interactive_rewarded_inter_ads.add(ad);
          cacheAd("non_interactive_rewarded_inter");
          config_msg += "non_interactive_rewarded_inter added " + key + "\n";
        }
      }
    } catch (JSONException e) {
      config_msg += "[ralnevo_Admob] Configuration error. Error: " + e.toString() + "\n";
      Log.d("cocos2d-x", "[ralnevo_Admob] Configuration error. Error: " + e.toString());
      return false;
    }
    return true;
  }

  /**
   * Searches in a fixed order: banners, interstitials, rewarded, rewarded interstitial, the two
   * non-interactive queues, then app_open. The first match decides the result. A banner is made
   * visible without a readiness check, while a full-screen wrapper matches only when ready, so a
   * matching but unready wrapper lets the search continue. True means a placement was handled, not
   * that an ad appeared.
   */
  private boolean _show_ad(String place, String show_place) {
    if (banners.containsKey(place)) {
      ralnevo_Banner_Ad_Wrapper b_wrapper = banners.get(place);
      b_wrapper.setVisibility(true);
      return true;
    }
    for (ralnevo_Admob_Interstitial_Wrapper interstitial_wrapper : interstitial_ads) {
      if (interstitial_wrapper.hasPlacement(place) && interstitial_wrapper.isReady()) {
        boolean adIsExecuted = false;
        // show_place comes from the log_name parameter and replaces the placement key reported in
        // events; when it is empty, the requested name is used.
        if (!show_place.isEmpty()) {
          interstitial_wrapper.placementKey = show_place;
        } else {
          interstitial_wrapper.placementKey = place;
        }
        if (interstitial_wrapper.interstitialAd != null && interstitial_wrapper.isReady()) {
          // A new callback is attached on each show, so its events read this wrapper's
          // placementKey as set just above.
          interstitial_wrapper.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

            @Override
            public void onAdShowedFullScreenContent() {
              // Dropping the reference once the ad is on screen fails the non-null check above, so
              // this ad object cannot be shown again through this path.
              interstitial_wrapper.interstitialAd = null;
              Log.d(TAG, "Interstitial onAdShowedFullScreenContent");
              JSONObject event = new JSONObject();
              try {
                event.put("ad", interstitial_wrapper.admob.executedIntersitialName);
                event.put("ad_source", interstitial_wrapper.adSource);
                event.put("placement_key", interstitial_wrapper.placementKey);
                event.put("placement_id", interstitial_wrapper.adUnitId);
                ralnevo.raiseRalneVoEvent(SDK_KEY, "interstitialWillPresentScreen",
                    event);
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
              // Nullify the interstitial ad
              interstitial_wrapper.interstitialAd = null;

              // Preload the next interstitial ad.
              interstitial_wrapper.reloadAd();
              JSONObject event = new JSONObject();
              try {
                event.put("ad", interstitial_wrapper.admob.executedIntersitialName);
                event.put("ad_source", interstitial_wrapper.adSource);
                event.put("placement_key", interstitial_wrapper.placementKey);
                event.put("placement_id", interstitial_wrapper.adUnitId);
                ralnevo.raiseRalneVoEvent(SDK_KEY, "interstitialWillHideScreen", event);
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
              interstitial_wrapper.interstitialAd = null;
              // A failed show also drops the ad and requests a new one, but raises no event.
              interstitial_wrapper.reloadAd();
            }
          });
          interstitial_wrapper.interstitialAd.show(ralnevo.getActivity());
          adIsExecuted = true;
        }
        // The name is recorded only when show was actually called; onStop uses it to report
        // leaving the app.
        if (adIsExecuted) {
          executedIntersitialName = place;
        }

        return true;
      }
    }
    for (ralnevo_Admob_Rewarded_Wrapper rv_wrapper : rewarded_ads) {
      if (rv_wrapper.placementName.equals(place) && rv_wrapper.isReady()) {
        // The name is recorded only when the wrapper reports a successful show, but true is
        // returned either way because the placement was found ready.
        if (rv_wrapper.show()) {
          executedRewardedName = place;
        }
        return true;
      }
    }
    for (ralnevo_Admob_Rewarded_Inter_Wrapper rv_inter_wrapper : rewarded_inter_ads) {
      if (rv_inter_wrapper.placementName.equals(place) && rv_inter_wrapper.isReady()) {
        if (rv_inter_wrapper.show()) {
          executedRewardedInterName = place;
        }
        return true;
      }
    }
    for (ralnevo_Admob_Rewarded_Wrapper rv_wrapper : non_interactive_rewarded_ads) {
      if (rv_wrapper.placementName.equals(place) && rv_wrapper.isReady()) {
        if (rv_wrapper.show()) {
          Log.d("studio_rv_waterfall", "non_interactive_rewarded_ads executedRewardedInterName = " + executedRewardedInterName );
          executedRewardedName = place;
        }
        return true;
      }
    }
    for (ralnevo_Admob_Rewarded_Inter_Wrapper rv_inter_wrapper : non_interactive_rewarded_inter_ads) {
      if (rv_inter_wrapper.placementName.equals(place) && rv_inter_wrapper.isReady()) {
        if (rv_inter_wrapper.show()) {
          executedRewardedInterName = place;
          Log.d("studio_rv_waterfall", "non_interactive_rewarded_inter_ads executedRewardedInterName = " + executedRewardedInterName );
        }
        return true;
      }
    }
    // app_open is checked last, so a banner or full-screen placement with that name is found
    // first.
    if (place.equals("app_open")) {
      return appOpenManager != null && appOpenManager.showAdIfAvailable();
    }
    return false;
  }

  /**
   * Stops at the first collection holding the name and returns that wrapper's readiness, even when
   * false, without looking further. Unlike _show_ad, it checks app_open before the rewarded
   * queues.
   */
  private boolean _is_ready(String place) {
    if (banners.containsKey(place)) {
      ralnevo_Banner_Ad_Wrapper b_wrapper = banners.get(place);
      return b_wrapper.isReady();
    }
    for (ralnevo_Admob_Interstitial_Wrapper interstitial_wrapper : interstitial_ads) {
      if (interstitial_wrapper.hasPlacement(place)) {
        return interstitial_wrapper.isReady();
      }
    }
    if (place.equals("app_open")) {
      return appOpenManager != null && appOpenManager.isAdAvailable();
    }
    for (ralnevo_Admob_Rewarded_Wrapper rv_wrapper : rewarded_ads) {
      if (rv_wrapper.placementName.equals(place)) {
        return rv_wrapper.isReady();
      }
    }
    for (ralnevo_Admob_Rewarded_Inter_Wrapper rv_inter_wrapper : rewarded_inter_ads) {
      if (rv_inter_wrapper.placementName.equals(place)) {
        return rv_inter_wrapper.isReady();
      }
    }
    for (ralnevo_Admob_Rewarded_Wrapper rv_wrapper : non_interactive_rewarded_ads) {
      if (rv_wrapper.placementName.equals(place)) {
        return rv_wrapper.isReady();
      }
    }
    for (ralnevo_Admob_Rewarded_Inter_Wrapper rv_inter_wrapper : non_interactive_rewarded_inter_ads) {
      if (rv_inter_wrapper.placementName.equals(place)) {
        return rv_inter_wrapper.isReady();
      }
    }
    return false;
  }

  /**
   * Only banners can be hidden; any other name returns false.
   */
  private boolean _hide_ad(String place) {
    if (banners.containsKey(place)) {
      ralnevo_Banner_Ad_Wrapper b_wrapper = banners.get(place);
      b_wrapper.setVisibility(false);
      return true;
    }
    return false;
  }

  /**
   * Follows the _show_ad order with no readiness checks. A banner is reloaded outright. In the
   * full-screen queues, the first wrapper whose loadAd(place) returns true ends the search, and
   * app_open is fetched only when its manager exists.
   */
  private boolean cache_ads(String place) {

    if (banners.containsKey(place)) {
      ralnevo_Banner_Ad_Wrapper b_wrapper = banners.get(place);
      b_wrapper.loadAd();
      return true;
    }
    for (ralnevo_Admob_Interstitial_Wrapper interstitial_wrapper : interstitial_ads) {
      if (interstitial_wrapper.loadAd(place)) {
        return true;
      }
    }
    for (ralnevo_Admob_Rewarded_Wrapper rv_wrapper : rewarded_ads) {
      if (rv_wrapper.loadAd(place)) {
        return true;
      }
    }
    for (ralnevo_Admob_Rewarded_Inter_Wrapper rv_inter_wrapper : rewarded_inter_ads) {
      if (rv_inter_wrapper.loadAd(place)) {
        return true;
      }
    }
    for (ralnevo_Admob_Rewarded_Wrapper rv_wrapper : non_interactive_rewarded_ads) {
      if (rv_wrapper.loadAd(place)) {
        return true;
      }
    }
    for (ralnevo_Admob_Rewarded_Inter_Wrapper rv_inter_wrapper : non_interactive_rewarded_inter_ads) {
      if (rv_inter_wrapper.loadAd(place)) {
        return true;
      }
    }
    if (appOpenManager != null) {
      if (place.equals("app_open")) {
        appOpenManager.fetchAd();
        return true;
      }
    }
    return false;
  }

  /**
   * For adaptive banners the cache is updated only when the view reports a positive width, so an
   * unmeasured size keeps the prior value, which starts at -1. Otherwise the fixed 320 by 50 dp
   * banner size is converted to pixels, for example 640 wide at density 2.0. An unknown place
   * returns 0 and leaves the cache alone.
   */
  private int getBannerWidthInner(String place) {
    if (banners.containsKey(place)) {
      if (adaptive_banner_size_enable) {
        if (banners.get(place).adView.getAdSize().getWidthInPixels(ralnevo.getActivity()) > 0) {
          cached_width =
              banners.get(place).adView.getAdSize().getWidthInPixels(ralnevo.getActivity());
        }
      } else {
        cached_width =
            AdSize.BANNER.getWidthInPixels(ralnevo.getActivity());
      }

      return cached_width;
    } else {
      return 0;
    }
  }

  /**
   * Mirrors the width logic; for a fixed banner, 50 dp at density 3.0 gives 150 pixels.
   */
  private int getBannerHeightInner(String place) {
    if (banners.containsKey(place)) {
      if (adaptive_banner_size_enable) {
        if (banners.get(place).adView.getAdSize().getHeightInPixels(ralnevo.getActivity()) > 0) {
          cached_height =
              banners.get(place).adView.getAdSize().getHeightInPixels(ralnevo.getActivity());
        }
      } else {
        cached_height =
            AdSize.BANNER.getHeightInPixels(ralnevo.getActivity());
      }

      return cached_height;
    } else {
      return 0;
    }
  }

  private boolean runTestSuiteInner(String appid) {
    testSuite.run(appid);
    return true;
  }

  /**
   * With tracking off, the request carries npa=1 in the AdMob adapter extras. In both cases, each
   * mediation adapter may then modify the builder for the given ad type code.
   */
  public AdRequest.Builder get_request_builder(int adType) {
    AdRequest.Builder builder;
    if (enableTracking) {
      builder = new AdRequest.Builder();
    } else {
      // request non-personalized ads
      Bundle extras = new Bundle();
      extras.putString("npa", "1");
      Log.d("cocos2d-x", "ralnevo_admob] build request - enable Tracking: false");
      builder = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras);
    }
    for (final IAdmobAdapter adapter : mediationNetworks) {
      adapter.adjustAdRequest(builder, adType);
    }
    return builder;
  }

  private int createNativeAdInner(final String place) {
    Integer ret = (Integer) new UIWithResultDeadlock(new CallWithResult() {
      @Override
      public Object run() {
        return -1;
      }
    }).run();
    return ret == null ? -1 : ret;
  }

  /**
   * Replaces the stored list, then applies it together with the current child-treatment flag. If
   * reading an entry throws, the list keeps the entries read so far and no configuration is
   * applied.
   */
  private boolean set_test_devices(JSONArray devices) {
    device_ids.clear();
    try {
      for (int i = 0; i < devices.length(); i++) {
        String device_id = devices.getString(i);
        device_ids.add(device_id);
      }
      RequestConfiguration configuration = new RequestConfiguration.Builder()
          .setTestDeviceIds(device_ids).setTagForChildDirectedTreatment(
              is_child_treatment ? RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
                  : RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE).build();
      MobileAds.setRequestConfiguration(configuration);
    } catch (JSONException e) {
      Log.e("cocos2d-x",
          "[ralnevo_admob] Error parsing test devices list. Error: " + e.getMessage());
      return false;
    }
    return true;
  }

  /**
   * Builds the configuration from the stored devices and the new flag, so this call keeps the test
   * devices set earlier.
   */
  private void update_child_treatment(final boolean is_child) {
    is_child_treatment = is_child;
    RequestConfiguration configuration = new RequestConfiguration.Builder()
        .setTestDeviceIds(device_ids).setTagForChildDirectedTreatment(
            is_child_treatment ? RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
                : RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE).build();
    MobileAds.setRequestConfiguration(configuration);
  }

  /**
   * Affects only requests built after this call, while the adapters are told of the consent change
   * at once.
   */
  private void enableTracking(final boolean enable) {
    enableTracking = enable;
    for (final IAdmobAdapter adapter : mediationNetworks) {
      adapter.forwardConsent(enable);
    }
  }

  /**
   * Posts the work and returns true at once, so the caller never sees a configuration error; the
   * outcome appears only in config_msg and the log.
   */
  private boolean initWithConfig(final JSONObject config) {
    ralnevo.getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        _init_with_config(config);
      }
    });
    return true;
  }

  private boolean showAd(final String place, final String show_place) {
    ralnevo.getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        _show_ad(place, show_place);
      }
    });
    return true;
  }

  private boolean hideAd(final String place) {
    ralnevo.getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        _hide_ad(place);
      }
    });
    return true;
  }

  /**
   * Like the show and hide wrappers, the true returned here means the work was queued, not done.
   */
  private boolean cacheAd(final String place) {
    ralnevo.getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        cache_ads(place);
      }
    });
    return true;
  }

  private String getVersion() {
    return "20.4.0";
  }

  /**
   * Runs on the UI thread, and name must be a banner key because the map lookup result is used
   * directly.
   */
  public boolean setVisibleInner(final boolean visible, final String name) {
    ralnevo.getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        banners.get(name).setVisibility(visible);
      }
    });

    return true;
  }

  /**
   * Once the cached width is positive it is returned for any banner name. Otherwise the lookup
   * goes through UIWithResultDeadlock, and a null result becomes 0.
   */
  private int getBannerWidth(final String place) {
    if (banners.containsKey(place) && cached_width > 0) {
      return cached_width;
    }
    Integer ret = (Integer) new UIWithResultDeadlock(new CallWithResult() {
      @Override
      public Object run() {
        return getBannerWidthInner(place);
      }
    }).run();
    return ret == null ? 0 : ret;
  }

  private int getBannerHeight(final String place) {
    if (banners.containsKey(place) && cached_height > 0) {
      return cached_height;
    }
    Integer ret = (Integer) new UIWithResultDeadlock(new CallWithResult() {
      @Override
      public Object run() {
        return getBannerHeightInner(place);
      }
    }).run();
    return ret == null ? 0 : ret;
  }

  private boolean runTestSuite() {
    ralnevo.getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        runTestSuiteInner(appid);
      }
    });
    return true;
  }

  /**
   * Unlike the posted commands, readiness is returned synchronously through UIWithResultDeadlock,
   * and a null result counts as not ready.
   */
  private boolean isReady(final String place) {
    Boolean ret = (Boolean) new UIWithResultDeadlock(new CallWithResult() {
      @Override
      public Object run() {
        return _is_ready(place);
      }
    }).run();
    return ret == null ? false : ret.booleanValue();
  }

  /**
   * Dispatches by exact command name. result starts true and changes only in commands that set it,
   * so unknown commands and value-only commands such as getVersion return true. A missing or
   * wrongly typed parameter raises JSONException and returns false. Output values go into ret.
   */
  @Override
  public boolean callCommand(String command, JSONObject params, JSONObject ret) {
    boolean result = true;
    try {
      if (command.equals("init")) {
        result = initWithConfig(params.getJSONObject("config"));
      } else if (command.equals("setTestDevices")) {
        result = set_test_devices(params.getJSONArray("devices"));
      } else if (command.equals("isReady")) {
        ret.put("is_ready", isReady(params.getString("name")));
      } else if (command.equals("showAd")) {
        String name = params.getString("name");
        if (params.has("log_name")) {
          result = showAd(name, params.getString("log_name"));
        } else {
          result = showAd(name, "");
        }
      } else if (command.equals("setChildTreatment")) {
        update_child_treatment(params.getBoolean("val"));
      } else if (command.equals("cacheAd")) {
        result = cacheAd(params.getString("name"));
      } else if (command.equals("hideAd")) {
        result = hideAd(params.getString("name"));
      } else if (command.equals("getVersion")) {
        ret.put("version", getVersion());
      } else if (command.equals("runTestSuite")) {
        // Without a registered test suite the command is ignored and still returns true.
        if (testSuite != null) {
          result = runTestSuite();
        }
      } else if (command.equals("bannerSize")) {
        String name = params.getString("name");
        int width = getBannerWidth(name);
        int height = getBannerHeight(name);
        ret.put("width", width);
        ret.put("height", height);
      } else if (command.equals("createNativeAd")) {
        int id = createNativeAdInner(params.getString("placement_id"));
        ret.put("id", id);
      } else if (command.equals("setAppVolume")) {
        MobileAds.setAppVolume((float) params.getDouble("volume"));
      } else if (command.equals("enableTracking")) {
        enableTracking(params.getBoolean("enable"));
      } else if (command.equals("setAppMuted")) {
        MobileAds.setAppMuted(params.getBoolean("muted"));

      } else if (command.equals("getBannerAd")) {
        // Returns -1 for an unknown name, and a known banner is also made visible.
        int id = -1;
        String name = params.getString("name");
        if (banners.containsKey(name)) {
          id = banners.get(name).bannerId;
          setVisibleInner(true, name);
        }
        ret.put("id", id);
      }
    } catch (JSONException e) {
      result = false;
      e.printStackTrace();
    }
    return result;
  }

  @Override
  public void init(Activity ctx) {

  }

  @Override
  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    return false;
  }

  /**
   * Compares the milliseconds elapsed since loadTime with hours times 3,600,000. For example,
   * hours 4 gives 14,400,000, and a load 3 hours ago is 10,800,000 ms old, so the result is true
   * and the log shows no reload.
   */
  public boolean wasLoadTimeLessThanNHoursAgo(long hours, long loadTime, String placement) {
    // Get current time in ms.
    long dateDifference = (new Date()).getTime() - loadTime;
    long hoursDifference = 3600000 * hours;
    boolean ret = dateDifference < hoursDifference;
    Log.d(TAG, "RenderRate: load time difference = " + dateDifference + ". Placement = " + placement
        + ". Should reload? = " + !ret);
    return ret;
  }

  /**
   * Adapters pause first, then every banner view; each banner must already hold an adView at this
   * point.
   */
  @Override
  public void onPause() {
    Log.d(TAG, "onPause: ");
    for (final IAdmobAdapter adapter : mediationNetworks) {
      adapter.onPause();
    }
    for (ralnevo_Banner_Ad_Wrapper b_wrapper : banners.values()) {
      BaseAdView loadedView = b_wrapper.adView;
      loadedView.pause();
    }
  }

  @Override
  public void onResume() {
    Log.d(TAG, "onResume: ");
    for (final IAdmobAdapter adapter : mediationNetworks) {
      adapter.onResume();
    }
    for (ralnevo_Banner_Ad_Wrapper b_wrapper : banners.values()) {
      BaseAdView loadedView = b_wrapper.adView;
      loadedView.resume();
    }

    // try show App Open Ad
    resetExecutedAdNames();
    // getAndSet returns the previous flag while setting it, so an app-open ad can show only on a
    // resume after the flag was already true.
    boolean appOpenAppsFlyerAttributionRunned = ralnevo.showAppOpen.getAndSet(true);
    if (appOpenManager != null) {
      // If a flagged ad ran and nothing is running now, the flag is cleared and this resume skips
      // the app-open ad; a later qualifying resume can show one.
      boolean showLastAppOpenInterAd = AppOpenManager.adRan.get() && appOpenManager.isNoAdRunning();
      if (showLastAppOpenInterAd) {
        AppOpenManager.adRan.set(false);
      }
      boolean showAppOpenAd = !showLastAppOpenInterAd && appOpenAppsFlyerAttributionRunned;
      if (showAppOpenAd) {
        // Posts the app-open show with null as show_place.
        showAd("app_open", null);
      }
    }
  }

  @Override
  public void onStart() {

    for (final IAdmobAdapter adapter : mediationNetworks) {
      adapter.onStart();
    }

  }

  /**
   * Raises a leave-application event for each interstitial wrapper that serves the executed name,
   * and notifies matching rewarded wrappers. The regular rewarded queues stop at the first match,
   * while the non-interactive queues check every wrapper.
   */
  @Override
  public void onStop() {
    Log.d(TAG, "onStop: ");
    for (final IAdmobAdapter adapter : mediationNetworks) {
      adapter.onStop();
    }

    // report the ads that were running when the app was left
    if (!executedIntersitialName.isEmpty()) {
      for (ralnevo_Admob_Interstitial_Wrapper interstitial_wrapper : interstitial_ads) {
        if (interstitial_wrapper.hasPlacement(executedIntersitialName)) {
          JSONObject event = new JSONObject();
          try {
            event.put("ad", interstitial_wrapper.admob.executedIntersitialName);
            event.put("ad_source", interstitial_wrapper.adSource);
            ralnevo.raiseRalneVoEvent(SDK_KEY, "interstitialWillLeaveApplication", event);
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }
    }
    if (!executedRewardedName.isEmpty()) {
      for (ralnevo_Admob_Rewarded_Wrapper rv_wrapper : rewarded_ads) {
        if (rv_wrapper.placementName.equals(executedRewardedName)) {
          rv_wrapper.onLeftApplication();
          break;
        }
      }
      for (ralnevo_Admob_Rewarded_Wrapper rv_wrapper : non_interactive_rewarded_ads) {
        if (rv_wrapper.placementName.equals(executedRewardedName)) {
          rv_wrapper.onLeftApplication();
        }
      }
    }
    if (!executedRewardedInterName.isEmpty()) {
      for (ralnevo_Admob_Rewarded_Inter_Wrapper rv_inter_wrapper : rewarded_inter_ads) {
        if (rv_inter_wrapper.placementName.equals(executedRewardedInterName)) {
          rv_inter_wrapper.onLeftApplication();
          break;
        }
      }
      for (ralnevo_Admob_Rewarded_Inter_Wrapper rv_inter_wrapper : non_interactive_rewarded_inter_ads) {
        if (rv_inter_wrapper.placementName.equals(executedRewardedInterName)) {
          rv_inter_wrapper.onLeftApplication();
        }
      }
    }
  }

  /**
   * Runs in onResume after onStop has reported, so each foreground session starts with no executed
   * ads; only the interstitial name is saved, into interstitialNameToReCache.
   */
  private void resetExecutedAdNames() {
    interstitialNameToReCache = executedIntersitialName;
    executedBannerName = "";
    executedRewardedName = "";
    executedRewardedInterName = "";
    executedIntersitialName = "";
  }

  @Override
  public void onRestart() {
    Log.d(TAG, "onRestart:");
  }

  /**
   * Destroys banner views before telling the adapters, and leaves the banner entries in the map.
   */
  @Override
  public void onDestroy() {
    for (ralnevo_Banner_Ad_Wrapper b_wrapper : banners.values()) {
      if (b_wrapper.adView != null) {
        b_wrapper.adView.destroy();
      }
    }
    for (final IAdmobAdapter adapter : mediationNetworks) {
      adapter.onDestroy();
    }
  }
}
