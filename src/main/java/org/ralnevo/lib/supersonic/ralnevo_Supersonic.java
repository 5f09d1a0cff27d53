/*
 * Bridges the ironSource mediation SDK to the ralnevo plugin command interface. The host sends
 * named commands to callCommand: "init" reads the app key from a config object, starts the
 * rewarded video unit, installs the event listener and computes the banner size. Later
 * interstitial and banner commands start their own ad units on first use with the stored appKey,
 * so "init" or "initWithAppKey" has to come first. Banner work is posted to the UI thread.
 * Lifecycle calls and consent changes are passed to every adapter in mediationNetworks.
 */
package org.ralnevo.lib.supersonic;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.ralnevo.lib.core.Size;
import org.ralnevo.lib.core.ralnevo;
import org.ralnevo.lib.core.ralnevo_plugin;
import org.ralnevo.lib.supersonic_ads_base.ISupersonicAdapter;

public class ralnevo_Supersonic implements ralnevo_plugin {

  /**
   * The plugin name; getName returns it, and the rewarded video listener uses it as the event
   * source key.
   */
  public static String SDK_KEY = "supersonic";
  /**
   * Event names that the rewarded video listener raises through the core.
   */
  public static String SDK_REWARDED_VIDEO_AD_OPENED_KEY = "onRewardedVideoAdOpened";
  public static String SDK_REWARDED_VIDEO_AD_CLOSED_KEY = "onRewardedVideoAdClosed";
  public static String SDK_REWARDED_VIDEO_AD_ENDED_KEY = "onRewardedVideoAdEnded";
  public static String SDK_REWARDED_VIDEO_AD_STARTED_KEY = "onRewardedVideoAdStarted";
  public static String SDK_REWARDED_VIDEO_AD_REWARDED_KEY = "onRewardedVideoAdRewarded";
  public static String SDK_REWARDED_VIDEO_AD_CLICKED_KEY = "onRewardedVideoAdClicked";
  public static String SDK_REWARDED_VIDEO_AD_SHOW_FAILED_KEY = "onRewardedVideoAdShowFailed";
  public static String SDK_REWARDED_VIDEO_AD_AVAILABILITY_CHANGED_KEY = "onRewardedVideoAdAvailabilityChanged";

  /**
   * Each flag makes its ad unit's IronSource.init happen once per plugin instance.
   */
  private boolean isInterstitialInit = false;
  private boolean isBannerInit = false;
  private String appKey;
  private Size bannerSize;
  /**
   * Null until a posted cacheBanner runs on the UI thread, and getBannerAd answers id -1 while it
   * is null.
   */
  private ralnevo_Banner_Ad_Container banner;

  /**
   * Adapters get lifecycle and consent calls in the order they were added, and an adapter added
   * twice is called twice.
   */
  public List<ISupersonicAdapter> mediationNetworks = new ArrayList<>();

  public void addAdapter(ISupersonicAdapter adapter) {
    mediationNetworks.add(adapter);
  }

  /**
   * Consent goes to IronSource first, then to each adapter in list order.
   */
  private void enableTracking(boolean enable) {
    IronSource.setConsent(enable);
    for (ISupersonicAdapter adapter : mediationNetworks) {
      adapter.forwardConsent(enable);
    }
  }

  @Override
  public void init(Activity activity) {

  }

  @Override
  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    return false;
  }

  @Override
  public boolean callCommand(String cmd, JSONObject parameters, JSONObject res) {

    boolean result = false;

    try {

      if (cmd.equals("init")) {
        // A missing "config" object throws JSONException, which is caught below and returns false.
        // bannerSize is computed even when initWithConfig returns false.
        result = initWithConfig(parameters.getJSONObject("config"));

        //init banner size
        bannerSize = getBannerSize();

        return result;
      } // SDK VALIDATION
      else if (cmd.equals("validate")) {
        Log.d("cocos2d-x", "[ralnevo_supersonic] validating sdk integration");
        IntegrationHelper.validateIntegration(ralnevo.getActivity());
        return true;
      } // REWARDED VIDEO
      else if (cmd.equals("isRewardedVideoAvailable")) {
        res.put("flag", IronSource.isRewardedVideoAvailable());
        return true;
      } else if (cmd.equals("showRewardedVideo")) {
        // Without "placement_name", the SDK's default placement is shown.
        if (parameters.has("placement_name")) {
          IronSource.showRewardedVideo(parameters.getString("placement_name"));
        } else {
          IronSource.showRewardedVideo();
        }
        return true;
      } // Ad Tracking
      else if (cmd.equals("enableTracking")) {
        // If the "enable" key is missing, consent stays as it was and the command still returns
        // true.
        if (parameters.has("enable")) {
          enableTracking(parameters.getBoolean("enable"));
        }
        return true;
      } else if (cmd.equals("cacheInterstitial")) {
        // Uses the appKey stored by init or initWithAppKey. A load is requested on every call, but
        // the unit is started only once.
        if (!isInterstitialInit) {
          IronSource.init(ralnevo.getActivity(), appKey, IronSource.AD_UNIT.INTERSTITIAL);
          // This listener gets the key "interstitial", not SDK_KEY.
          IronSource.setLevelPlayInterstitialListener(new ralnevo_Supersonic_Interstitial_Listener("interstitial"));
          isInterstitialInit = true;
        }
        IronSource.loadInterstitial();
        return true;
      } else if (cmd.equals("isInterstititalReady")) {
        res.put("is_ready", IronSource.isInterstitialReady());
        return true;
      } else if (cmd.equals("showInterstitial")) {
        IronSource.showInterstitial();
        return true;
      } else if (cmd.equals("cacheBanner")){
        if(!isBannerInit){
          IronSource.init(ralnevo.getActivity(), appKey, IronSource.AD_UNIT.BANNER);
          isBannerInit = true;
        }

        // Building the container is posted to the UI thread, and the command returns true before
        // it runs, so an immediate getBannerAd can still see null.
        ralnevo.getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            cacheBannerInner();
          }
        });

        return true;
      } else if(cmd.equals("hideBanner")){
        ralnevo.getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            hideBannerInner();
          }
        });
        return true;
      } else if(cmd.equals("getBannerAd")){
        try {
          if(banner == null) { res.put("id", -1); }
          else {
            // The visibility change is posted, but the id is read at once on the calling thread.
            ralnevo.getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                banner.setVisibility(true);
              }
            });
            res.put("id", banner.id);
          }

        }catch (Exception e){
          Log.e("supersonic", "exception: " + e.getMessage());
        }

        return true;
      } else if(cmd.equals("bannerSize")){

        // bannerSize is set only by the "init" and "initWithAppKey" commands.
        res.put("width", bannerSize.getWidth());
        res.put("height", bannerSize.getHeight());

        return true;
      } else if (cmd.equals("cacheOfferwall")){
        // The posted method has an empty body, and this branch falls through to the shared return
        // true.
        ralnevo.getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            cacheOfferWallInner();
          }
        });
      } else if (cmd.equals("initWithAppKey")){
        // Unlike "init", this path sets no user id and no rewarded video listener.
        if(parameters.has("appKey")){
          initWithAppKey(parameters.getString("appKey"));
          bannerSize = getBannerSize();
        } else {
          Log.e("supersonic", "[ralnevo_supersonic] initWithAppKey called without appKey, not initillizing");
        }
      }
      // Unknown commands also return true.
      return true;
    } catch (JSONException e) {
      Log.e("cocos2d-x", "[ralnevo_supersonic] Failed parsing JSON on callCommand.  Error: " + e.getMessage());
      e.printStackTrace();
    }


    // Reached only after a JSONException, and at that point result is still false.
    return result;
  }

  @Override
  public String getName() {
    return SDK_KEY;
  }

  @Override
  public void onPause() {
    // The core flag is static and shared. Whichever of onPause or onResume runs first while it is
    // set passes the call to IronSource and clears it. After that, only the adapters get pause and
    // resume.
    if (ralnevo.hack_IronSourceFirstRun) {
      IronSource.onPause(ralnevo.getActivity());
      ralnevo.hack_IronSourceFirstRun = false;
    }
    for (ISupersonicAdapter adapter : mediationNetworks) {
      adapter.onPause();
    }
  }

  @Override
  public void onResume() {
    if (ralnevo.hack_IronSourceFirstRun) {
      IronSource.onResume(ralnevo.getActivity());
      ralnevo.hack_IronSourceFirstRun = false;
    }
    for (ISupersonicAdapter adapter : mediationNetworks) {
      adapter.onResume();
    }
  }

  @Override
  public void onStart() {
    for (ISupersonicAdapter adapter : mediationNetworks) {
      adapter.onStart();
    }
  }

  @Override
  public void onStop() {
    for (ISupersonicAdapter adapter : mediationNetworks) {
      adapter.onStop();
    }
  }

  @Override
  public void onDestroy() {

  }

  @Override
  public void onRestart() {

  }

  @Override
  public boolean onBackPressed() {
    return false;
  }

  @Override
  public void onConncectionStatusChanged(boolean status) {

  }

  private boolean initWithConfig(JSONObject config) {
    try {
      appKey = config.getString("appkey");
    } catch (JSONException e) {
      Log.e("cocos2d-x", "[ralnevo_supersonic] error parsing config for initWithConfig. Error: " + e.getMessage());
      return false;
    }
    // Sets the user id to the advertiser id that IronSource reads from the activity.
    IronSource.setUserId(IronSource.getAdvertiserId(ralnevo.getActivity()));


    IronSource.init(ralnevo.getActivity(), appKey, IronSource.AD_UNIT.REWARDED_VIDEO);

    IronSource.setLevelPlayRewardedVideoListener(new ralnevo_Supersonic_RewardedVideoListener(getName()));
    // Turns on the SDK's own network state tracking.
    IronSource.shouldTrackNetworkState(ralnevo.getActivity(), true);

    return true;
  }

  private void initWithAppKey(final String appKey){
    try {
      this.appKey = appKey;
      // If init throws, the error is logged and this.appKey keeps the new key.
      IronSource.init(ralnevo.getActivity(), appKey, IronSource.AD_UNIT.REWARDED_VIDEO);
    } catch (Exception e) {
      Log.e("supersonic", "[ralnevo_supersonic] error init with appkey " +
              "Error: " + e.getMessage());
    }
  }
  //************************************************************BANNER ADS********************************************************************//
  private Size getBannerSize() {
    Size size;
    int height;
    float width;
    // The threshold is in dp: 1920 px at density 3.0 is 640 dp, which gives 50x320 dp. At density
    // 2.0 that is 100x640 px.
    if (getScreenHeight() > 720) { // leaderboard
      height = (int) DPToPX(90);
      width = DPToPX(728);
    } else { // normal standard banner
      height = (int) DPToPX(50);
      width = DPToPX(320);

    }

    // Height is passed first and width second.
    size = new Size(height, (int) width);
    return size;
  }

  private int getScreenHeight(){
    DisplayMetrics metrics = ralnevo.getActivity().getResources().getDisplayMetrics();
    // Dividing pixels by density converts the screen height to dp, so the 720 threshold does not
    // depend on density.
    return (int)(metrics.heightPixels / metrics.density);
  }

  private float DPToPX(float dp) {
    // Uses the system display density, while getScreenHeight uses the activity's resources.
    DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
    return dp * displayMetrics.density;
  }

  private void cacheBannerInner() {
    // Each cacheBanner replaces the previous container reference.
    banner = new ralnevo_Banner_Ad_Container(this, bannerSize);
  }

  private void hideBannerInner(){
    // If no banner was cached yet, hiding does nothing.
    if(banner != null) { banner.setVisibility(false); }
  }

  private void cacheOfferWallInner() {
  }


}
