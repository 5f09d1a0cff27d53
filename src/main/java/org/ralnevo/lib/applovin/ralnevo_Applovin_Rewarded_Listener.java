/*
 * Maps MAX rewarded callbacks onto the wrapper's loading and loaded flags and onto ralnevo events.
 * A load failure is reported at once and retried after an exponential backoff. Hiding or failing
 * to display the ad clears both flags, marks the ad dismissed, clears executedRewardedName and
 * passes that name to the wrapper's cache so a new ad can be requested. The reward event takes its
 * fields from the wrapper.
 */
package org.ralnevo.lib.applovin;

import android.os.Handler;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.ralnevo.lib.core.ralnevo;

/**
 * Turns MAX rewarded callbacks into wrapper state flags and RalneVo events.
 */
class ralnevo_Applovin_Rewarded_Listener implements MaxRewardedAdListener {
	/**
	 * The loaded ad is kept on the listener, not on the wrapper, and is cleared on failure, hide
	 * and display failure.
	 */
	public MaxAd ad;
	public ralnevo_Applovin_Rewarded_Wrapper wrapper;
	public int failureCount;

	public ralnevo_Applovin_Rewarded_Listener(ralnevo_Applovin_Rewarded_Wrapper wrapper_in)
	{
		wrapper = wrapper_in;
	}

	@Override
	public void onAdLoaded(final MaxAd ad) {
		// A successful load resets the backoff, so the next failure waits 2 seconds again.
		failureCount = 0;
		this.ad = ad;
		wrapper.networkName = ad.getNetworkName();

		Log.d("ralnevo_Applovin", "onAdLoaded: RV");
		wrapper.loading = false;
		// Clearing loading here is what ends the lock that a failed load set and the delayed retry
		// kept.
		wrapper.loaded = true;
		wrapper.raiseEvent("onRewardedVideoAdLoaded");
	}

	@Override
	public void onAdLoadFailed(String adUnitId, final MaxError error) {
		Log.d("ralnevo_Applovin", "onAdLoadFailed: Rewarded = " + error.getMessage());

		// The failure is reported at once as onRewardedVideoAdShowFailed with the code as a
		// string. loading stays set through the delayed retry's load, so cache() starts no second
		// load.
		ad = null;
		wrapper.loading = true;
		JSONObject json = new JSONObject();
		try {
			json.put("error", "" + error.getCode());
		} catch (JSONException e) {
			Log.e("cocos2d-x", "[ralnevo_applovin] Failed parsing JSON in onRewardedVideoShowFail.  Error: " + e.getMessage());
			e.printStackTrace();
		}
		ralnevo.raiseRalneVoEvent("max", "onRewardedVideoAdShowFailed", json);

		// The count grows on every failure in a row, so delays run 2, 4, 8, 16, 32 seconds, then
		// stay at 64 from the sixth failure on.
		failureCount++;

		// Load the next ad after no-fill after exponential backoff (until 64 seconds).
		long delayDuration = TimeUnit.SECONDS.toMillis( (long) Math.pow(2, Math.min(6, failureCount)));

		// Allow the failed ad to load again after a delay
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The retry calls loadAd directly instead of cache, and loading stays true until
				// onAdLoaded or a later failure.
				wrapper.rewardedAd.loadAd();
			}
		}, delayDuration );
	}

	@Override
	public void onAdDisplayFailed(MaxAd ad, MaxError error) {
		Log.d("ralnevo_Applovin", "onAdDisplayFailed: error code: " + error.getCode() + ", error message: " + error.getMessage());

		this.ad = null;
		// Both flags are cleared before cache is called, so cache is not blocked by a stale load
		// state.
		wrapper.loading = false;
		wrapper.loaded = false;
		wrapper.applovin.adDismissed = true;
		wrapper.raiseEvent("onRewardedVideoAdShowFailed");

		// The executed name is read before it is reset, so cache gets the placement that was just
		// attempted.
		String name = wrapper.applovin.executedRewardedName;
		wrapper.applovin.executedRewardedName = "";
		wrapper.cache(name);
	}

	@Override
	public void onAdDisplayed(MaxAd ad) {
		wrapper.raiseEvent("onRewardedVideoAdOpened");
	}

	@Override
	public void onRewardedVideoStarted(MaxAd ad) {

	}

	@Override
	public void onRewardedVideoCompleted(MaxAd ad) {

	}

	@Override
	public void onUserRewarded(final MaxAd ad, final MaxReward reward) {
		JSONObject json = new JSONObject();
		try {
			Log.d("ralnevo_Applovin", "maxPlacement: " + ad.getPlacement() + ", maxDspName: " + ad.getDspName() + ", maxUnitID: " + ad.getAdUnitId() + ", maxNetworkName: " + ad.getNetworkName() + ", maxRevenue: " + ad.getRevenue() + ", maxRevenuePrecision: " + ad.getRevenuePrecision());
			Log.d("ralnevo_Applovin", "wrapperPlacement: " + wrapper.adName + ", wrapperAdSource: " + wrapper.networkName);
			// ad is the wrapper's own ad name, not the MAX placement logged above, and unit_id is
			// the wrapper's unit id.
			json.put("ad", wrapper.adName);
			json.put("unit_id", wrapper.adUnitId);
			json.put("ad_source", wrapper.networkName);
			json.put("reward_name", reward.getLabel());
			json.put("reward_amount", reward.getAmount());
		} catch (JSONException e) {
			Log.e("ralnevo_Applovin", "[ralnevo_applovin] Failed parsing JSON in onRewardedVideoAdRewarded.  Error: " + e.getMessage());
			e.printStackTrace();
		}
		// The event is raised even when a put failed, carrying whatever fields were added before
		// the exception.
		ralnevo.raiseRalneVoEvent("max", "onRewardedVideoAdRewarded", json);
	}

	@Override
	public void onAdClicked(MaxAd ad) {

	}

	@Override
	public void onAdHidden(MaxAd ad) {
		this.ad = null;
		wrapper.loading = false;
		wrapper.loaded = false;
		// adDismissed is set before the close event is raised, matching the order in
		// onAdDisplayFailed.
		wrapper.applovin.adDismissed = true;
		wrapper.raiseEvent("onRewardedVideoAdClosed");

		String name = wrapper.applovin.executedRewardedName;
		wrapper.applovin.executedRewardedName = "";
		// Passing the just-shown name lets the wrapper request the next rewarded ad for the same
		// placement.
		wrapper.cache(name);
	}
}
