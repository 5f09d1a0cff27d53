/*
 * Creates one MaxRewardedAd per placement when the wrapper is built, with a listener made from
 * this wrapper, and starts loads through cache. cache refuses another placement, the placement
 * being shown, and a load in flight or done. The loading, loaded and networkName fields are public
 * for that listener to update. raiseEvent reports under the "max" key with the placement and
 * network name.
 */
package org.ralnevo.lib.applovin;

import android.util.Log;

import com.applovin.mediation.ads.MaxRewardedAd;

import org.json.JSONException;
import org.json.JSONObject;
import org.ralnevo.lib.core.ralnevo;

/**
 * One MAX rewarded ad per placement.
 */
class ralnevo_Applovin_Rewarded_Wrapper {
	public String adName;
	public String adUnitId;
	public MaxRewardedAd rewardedAd;
	public ralnevo_Applovin applovin;
	public boolean loading = false;
	public boolean loaded = false;
	public String networkName = "";

	public ralnevo_Applovin_Rewarded_Wrapper(String adUnitId, String adName, ralnevo_Applovin applovin_in) {
		this.adUnitId = adUnitId;
		this.adName = adName;
		applovin = applovin_in;

		ralnevo_Applovin_Rewarded_Listener listener = new ralnevo_Applovin_Rewarded_Listener(this);
		// Bound to the activity that ralnevo holds when the wrapper is constructed.
		rewardedAd = new MaxRewardedAd( adUnitId, ralnevo.getActivity() );
		rewardedAd.setListener( listener );
	}

	public boolean cache(String name) {
		Log.d("ralnevo_Applovin", "cache: name = " + name);

		// Starts a load only for this placement while it is not shown, loading or loaded. Returns
		// true only when a load was started.
		if (!adName.equals(name) ||
				applovin.executedRewardedName.equals(name) ||
				loading ||
				loaded) return false;

		loaded = false;
		loading = true;

		rewardedAd.loadAd();
		return true;
	}

	public void raiseEvent(String action) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("ad", adName);
			obj.put("ad_source", networkName);
			// Raised under "max" rather than an SDK_KEY constant. A JSONException while building
			// the payload skips the event.
			ralnevo.raiseRalneVoEvent("max", action, obj);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
