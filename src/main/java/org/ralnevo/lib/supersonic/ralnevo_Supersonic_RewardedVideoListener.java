/*
 * Receives ironSource LevelPlay rewarded video callbacks and raises each one as a ralnevo event,
 * using sdkKey as the source, an event name constant from ralnevo_Supersonic, and a JSON payload.
 * The available and unavailable callbacks both become one availability-changed event with a
 * boolean flag. Click and reward events carry placement and reward details, a show failure carries
 * the error message, and open and close send empty objects. eventName is overwritten on each
 * callback and holds the last event raised.
 */
package org.ralnevo.lib.supersonic;

import android.util.Log;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.ralnevo.lib.core.ralnevo;

class ralnevo_Supersonic_RewardedVideoListener implements LevelPlayRewardedVideoListener {

  public String eventName;
  public String sdkKey;

  public ralnevo_Supersonic_RewardedVideoListener(String sdkKey) {
    this.sdkKey = sdkKey;
  }

  /**
   * Example: onAdAvailable raises onRewardedVideoAdAvailabilityChanged with {"flag":true}, and
   * onAdUnavailable raises it with false.
   */
  public void notifyAvailabilityChanged(boolean available) {
    eventName = ralnevo_Supersonic.SDK_REWARDED_VIDEO_AD_AVAILABILITY_CHANGED_KEY;
    JSONObject json = new JSONObject();
    try {
      json.put("flag", available);
    } catch (JSONException e) {
      Log.e("cocos2d-x", "[ralnevo_supersonic] Failed parsing JSON in onVideoAvailabilityChanged.  Error: " + e.getMessage());
      e.printStackTrace();
    }
    // The event is raised even if building the payload failed.
    ralnevo.raiseRalneVoEvent(sdkKey, eventName, json);
  }

  @Override
  public void onAdAvailable(AdInfo adInfo) {
    notifyAvailabilityChanged(true);
  }

  @Override
  public void onAdClicked(Placement placement, AdInfo adInfo) {
    eventName = ralnevo_Supersonic.SDK_REWARDED_VIDEO_AD_CLICKED_KEY;
    JSONObject json = new JSONObject();
    // A placement with a reward amount of 10 gives
    // {"reward_name":…,"reward_amount":10,"placement_name":…}.
    String name = placement.getPlacementName();
    String rewardname = placement.getRewardName();
    int amount = placement.getRewardAmount();
    try {
      json.put("reward_name", rewardname);
      json.put("reward_amount", amount);
      json.put("placement_name", name);
    } catch (JSONException e) {
      Log.e("cocos2d-x", "[ralnevo_supersonic] Failed parsing JSON in onRewardedVideoAdClicked.  Error: " + e.getMessage());
      e.printStackTrace();
    }
    ralnevo.raiseRalneVoEvent(sdkKey, eventName, json);
  }

  @Override
  public void onAdClosed(AdInfo adInfo) {
    // Closing sends an empty payload.
    eventName = ralnevo_Supersonic.SDK_REWARDED_VIDEO_AD_CLOSED_KEY;
    //end of rewarded video
    ralnevo.raiseRalneVoEvent(sdkKey, eventName, new JSONObject());
  }

  @Override
  public void onAdOpened(AdInfo adInfo) {
    eventName = ralnevo_Supersonic.SDK_REWARDED_VIDEO_AD_OPENED_KEY;
    ralnevo.raiseRalneVoEvent(sdkKey, eventName, new JSONObject());
  }

  @Override
  public void onAdRewarded(Placement placement, AdInfo adInfo) {
    // Uses the same keys as the click event, so the host can read both payloads the same way.
    eventName = ralnevo_Supersonic.SDK_REWARDED_VIDEO_AD_REWARDED_KEY;
    JSONObject json = new JSONObject();
    String name = placement.getPlacementName();
    String rewardname = placement.getRewardName();
    int amount = placement.getRewardAmount();
    try {
      json.put("reward_name", rewardname);
      json.put("reward_amount", amount);
      json.put("placement_name", name);
    } catch (JSONException e) {
      Log.e("cocos2d-x", "[ralnevo_supersonic] Failed parsing JSON in onRewardedVideoAdRewarded.  Error: " + e.getMessage());
      e.printStackTrace();
    }
    ralnevo.raiseRalneVoEvent(sdkKey, eventName, json);
  }

  @Override
  public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
    eventName = ralnevo_Supersonic.SDK_REWARDED_VIDEO_AD_SHOW_FAILED_KEY;
    JSONObject json = new JSONObject();
    try {
      // Only the error message is sent, not the error code.
      json.put("error", ironSourceError.getErrorMessage());
    } catch (JSONException e) {
      Log.e("cocos2d-x", "[ralnevo_supersonic] Failed parsing JSON in onRewardedVideoShowFail.  Error: " + e.getMessage());
      e.printStackTrace();
    }
    ralnevo.raiseRalneVoEvent(sdkKey, eventName, json);
  }

  @Override
  public void onAdUnavailable() {
    // No AdInfo is passed here, so only the false flag is raised.
    notifyAvailabilityChanged(false);
  }
}
