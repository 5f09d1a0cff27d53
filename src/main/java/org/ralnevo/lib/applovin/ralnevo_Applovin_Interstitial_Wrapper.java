/*
 * Holds one MaxInterstitialAd per ad unit, which several ad names can share through adNames. cache
 * starts a load, and a paired listener moves the loading and loaded flags as MAX reports results.
 * raiseEvent sends ralnevo events that carry the unit id, network name and log name.
 */
package org.ralnevo.lib.applovin;

import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.ads.MaxInterstitialAd;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.ralnevo.lib.core.ralnevo;

class ralnevo_Applovin_Interstitial_Wrapper {
	public String adUnitId;
	public MaxInterstitialAd interstitialAd;
	public MaxAd ad;
	public ralnevo_Applovin applovin;
	public ArrayList<String> adNames;
	public boolean loading = false;
	public boolean loaded = false;
	public String networkName = "";

	public String logName = "";

	public ralnevo_Applovin_Interstitial_Wrapper(String adUnitId, String adName, ralnevo_Applovin applovin_in) {
		this.adUnitId = adUnitId;
		applovin = applovin_in;
		ad = null;
		loading = false;
		adNames = new ArrayList<>();
		adNames.add(adName);

		ralnevo_Applovin_Interstitial_Listener listener = new ralnevo_Applovin_Interstitial_Listener(this);
		interstitialAd = new MaxInterstitialAd( adUnitId, ralnevo.getActivity() );
		interstitialAd.setListener( listener );
	}

	/**
	 * Refuses with false for an unknown name, for the name currently being executed, while a load
	 * is in flight, or when an ad is already loaded. For example, loaded=true returns false
	 * without a request.
	 */
	public boolean cache(String name) {
		Log.d("ralnevo_Applovin", "cache: name = " + name);

		if (!hasName(name) ||
				applovin.executedIntersitialName.equals(name) ||
				loading ||
				loaded) return false;

		loaded = false;
		loading = true;

		interstitialAd.loadAd();
		return true;
	}

	public boolean hasName(String name) {
		for (String adName : adNames) {
			// The match is exact and case-sensitive. Duplicate names in adNames do no harm.
			if (name.equals(adName))
				return true;
		}

		return false;
	}

	public void raiseEvent(String action) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("ad", adUnitId);
			obj.put("ad_source", networkName);
			obj.put("log_name", logName);
			ralnevo.raiseRalneVoEvent("max", action, obj);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
