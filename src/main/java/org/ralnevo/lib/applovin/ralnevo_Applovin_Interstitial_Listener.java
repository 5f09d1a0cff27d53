package org.ralnevo.lib.applovin;

import android.os.Handler;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.ralnevo.lib.core.ralnevo;

/**
 * Turns MAX interstitial callbacks into wrapper state flags and RalneVo events.
 */
class ralnevo_Applovin_Interstitial_Listener implements MaxAdListener {

	public ralnevo_Applovin_Interstitial_Wrapper wrapper;
	public int failureCount;

	public ralnevo_Applovin_Interstitial_Listener(ralnevo_Applovin_Interstitial_Wrapper wrapper_in)
	{
		wrapper = wrapper_in;
	}

	@Override
	public void onAdLoaded(final MaxAd ad) {
		Log.d("ralnevo_Applovin", "onAdLoaded: inter");
		failureCount = 0;
		wrapper.ad = ad;
		wrapper.networkName = ad.getNetworkName();
		wrapper.loaded = true;
		wrapper.loading = false;
		wrapper.raiseEvent("interstitialDidReceiveAd");
	}

	@Override
	public void onAdLoadFailed(final String adUnitId, final MaxError error){
		Log.d("ralnevo_Applovin", "onAdLoadFailed: Interstitial = " + error.getMessage());

		// Retry delay doubles per consecutive failure: 1 gives 2 s, 2 gives 4 s, and from 6 on it
		// stays at 64 s. A successful load resets the count.
		failureCount++;

		// Load the next ad after no-fill after exponential backoff (until 64 seconds).
		long delayDuration = TimeUnit.SECONDS.toMillis( (long) Math.pow(2, Math.min(6, failureCount)));

		// Allow the failed ad to load again after a delay
		Handler handler = new Handler();
		// loading stays true during the delay and the retry's load, so cache() refuses requests.
		// loaded is cleared and the failure event raised only when the retry fires. It then
		// reloads directly, bypassing cache(). Handler() binds to the calling thread's Looper.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				wrapper.ad = null;
				wrapper.loading = true;
				wrapper.loaded = false;

				JSONObject json = new JSONObject();
				try {
					json.put("ad", wrapper.adUnitId);
					json.put("log_name", wrapper.logName);
					json.put("error", error.getCode());
					ralnevo.raiseRalneVoEvent("max", "interstitialDidFailToReceiveAdWithError", json);
				}
				catch (JSONException e) {
					e.printStackTrace();
				}

				wrapper.interstitialAd.loadAd();
			}
		}, delayDuration );
	}

	@Override
	public void onAdDisplayed(MaxAd ad) {
		wrapper.raiseEvent("interstitialWillPresentScreen");
	}

	@Override
	public void onAdHidden(MaxAd ad) {
		wrapper.ad = null;
		wrapper.loading = false;
		wrapper.loaded = false;
		wrapper.raiseEvent("interstitialDidDismissScreen");

		// The executed name is cleared first because cache() refuses the name currently being
		// shown.
		String name = wrapper.applovin.executedIntersitialName;
		wrapper.applovin.executedIntersitialName = "";
		wrapper.applovin.adDismissed = true;
		wrapper.cache(name);
	}

	@Override
	public void onAdDisplayFailed(MaxAd ad, MaxError error) {
		wrapper.ad = null;
		wrapper.loading = false;
		wrapper.loaded = false;
		wrapper.raiseEvent("interstitialDidFailToPresentScreen");

		String name = wrapper.applovin.executedIntersitialName;
		wrapper.applovin.executedIntersitialName = "";
		wrapper.applovin.adDismissed = true;
		wrapper.cache(name);
	}

	@Override
	public void onAdClicked(MaxAd ad) {

	}
}
