/*
 * Loads one InterstitialAd for an ad unit that several placements share. loadAd accepts any of its
 * placements and starts a request only when none is in flight and no ad is held. reloadAd, used
 * after a show, reloads for the placement the plugin last executed. The loading flag and
 * interstitialAd keep it to one request and one held ad at a time. Load outcomes are raised as
 * events naming loadingPlacement, adSource and the unit id.
 */
package org.ralnevo.lib.admob;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.ralnevo.lib.core.ralnevo;

/**
 * One InterstitialAd per ad unit, shared by every placement in placements. The plugin sets the
 * show callback; this wrapper loads the ad and reports how each load ended.
 */
class ralnevo_Admob_Interstitial_Wrapper {
    public String adUnitId;
    /**
     * Only membership is checked through hasPlacement, so a duplicate entry changes nothing.
     */
    public ArrayList<String> placements = new ArrayList<String>();
    public InterstitialAd interstitialAd = null;
    public String adSource = "";
    /** The plugin's placement_key for its show events; the first placement until a show sets it. */
    public String placementKey;
    /** The placement a load is for, named as "ad" in the load events. */
    public String loadingPlacement;
    public ralnevo_Admob admob;
    public boolean loading = false;

    public ralnevo_Admob_Interstitial_Wrapper(String adUnitId, String placement, ralnevo_Admob admob) {
        this.adUnitId = adUnitId;
        this.placementKey = placement;
        this.loadingPlacement = placement;
        this.admob = admob;
        placements.add(placement);
    }

    public boolean hasPlacement(String place) {
        return placements.contains(place);
    }

    public boolean isReady() {
        // No age check here: unlike the rewarded and app-open ads, a loaded interstitial counts as
        // ready until interstitialAd is cleared.
        return interstitialAd != null;
    }

    /**
     * Returns true only when a new request was started: the place must be one of this wrapper's,
     * with no request in flight and no ad loaded.
     */
    public boolean loadAd(String place) {
        Log.d("ralnevo_Admob", "cache: placement = " + place);
        if (!hasPlacement(place) || loading || isReady()) {
            return false;
        }
        load(place);
        return true;
    }

    /** After a show: loads again, for the place last shown. */
    public void reloadAd() {
        // Falls back to loadingPlacement when the executed name belongs to another wrapper. For
        // example, executedIntersitialName "level_end" with placements ["menu"] loads for "menu".
        // Unlike loadAd, it does not check isReady; only an in-flight request stops it.
        load(hasPlacement(admob.executedIntersitialName) ? admob.executedIntersitialName : loadingPlacement);
    }

    private void load(String place) {
        // Guards reloadAd, which reaches here without loadAd's checks.
        if (loading) {
            return;
        }
        // Set before the request so that both callbacks report the placement that asked for this
        // load.
        loadingPlacement = place;
        loading = true;
        InterstitialAd.load(ralnevo.getActivity(), adUnitId,
                admob.get_request_builder(ralnevo_Admob.AD_TYPE_INTERSTITIAL).build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitialAd = ad;
                        adSource = ad.getResponseInfo().getMediationAdapterClassName();
                        loading = false;
                        sendEvent("interstitialDidReceiveAd", null);
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // A failed load also drops any ad held before, so isReady is false
                        // afterwards.
                        interstitialAd = null;
                        loading = false;
                        sendEvent("interstitialDidFailToReceiveAdWithError", loadAdError.getMessage());
                    }
                });
    }

    private void sendEvent(String eventName, String error) {
        JSONObject event = new JSONObject();
        try {
            event.put("ad", loadingPlacement);
            event.put("ad_source", adSource);
            event.put("placement_id", adUnitId);
            if (error != null) {
                event.put("error", error);
            }
            ralnevo.raiseRalneVoEvent(ralnevo_Admob.SDK_KEY, eventName, event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
