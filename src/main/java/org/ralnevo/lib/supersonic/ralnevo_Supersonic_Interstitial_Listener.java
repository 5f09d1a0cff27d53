/*
 * Each LevelPlay callback maps to one fixed event name and goes through raiseEvent, which raises
 * the event under ralnevo_Supersonic.SDK_KEY. Only the two failure callbacks pass their
 * IronSourceError on, and AdInfo is never forwarded. A click is reported as
 * interstitialWillLeaveApplication.
 */
package org.ralnevo.lib.supersonic;

import android.util.Log;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.ralnevo.lib.core.ralnevo;

/**
 * Translates LevelPlay interstitial callbacks into whitebox events raised under the plugin's key,
 * each carrying adName as "ad".
 */
class ralnevo_Supersonic_Interstitial_Listener implements LevelPlayInterstitialListener {

  /**
   * Public and mutable, and read each time an event is raised, so reassigning it changes the "ad"
   * value of every later event.
   */
  public String adName;

  public ralnevo_Supersonic_Interstitial_Listener(String adName) {
    this.adName = adName;
  }

  /**
   * Failures add the error message as "error".
   */
  public void raiseEvent(String eventName, IronSourceError ironSourceError) {
    JSONObject json = new JSONObject();
    try {
      // A null adName makes put drop the key, so the event then has no "ad" field.
      json.put("ad", adName);
      // Null for non-failure events, which then carry only "ad".
      if (ironSourceError != null) {
        json.put("error", ironSourceError.getErrorMessage());
      }
    } catch (JSONException e) {
      // The error is only logged. The event below still goes out with whatever keys were put
      // before the failure.
      Log.e("cocos2d-x", "[ralnevo_supersonic] Failed parsing JSON in " + eventName + ".  Error: " + e.getMessage());
      e.printStackTrace();
    }
    ralnevo.raiseRalneVoEvent(ralnevo_Supersonic.SDK_KEY, eventName, json);
  }

  @Override
  public void onAdReady(AdInfo adInfo) {
    raiseEvent("interstitialDidReceiveAd", null);
  }

  @Override
  public void onAdLoadFailed(IronSourceError ironSourceError) {
    raiseEvent("interstitialDidFailToReceiveAdWithError", ironSourceError);
  }

  @Override
  public void onAdOpened(AdInfo adInfo) {
    raiseEvent("interstitialWillPresentScreen", null);
  }

  @Override
  public void onAdClosed(AdInfo adInfo) {
    raiseEvent("interstitialDidDismissScreen", null);
  }

  @Override
  public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
    raiseEvent("interstitialDidFailToPresentScreen", ironSourceError);
  }

  @Override
  public void onAdClicked(AdInfo adInfo) {
    raiseEvent("interstitialWillLeaveApplication", null);
  }
}
