/*
 * Handles AppLovin MAX banner view callbacks for one banner wrapper, keeping its loaded and
 * loading flags. For adaptive banners it copies the loaded ad's size, in pixels, into the
 * wrapper's content size. Load, expand and collapse are reported through the wrapper's sendEvent
 * with the serving network's name. Load failures are raised directly as an event carrying the
 * placement name and error message.
 */
package org.ralnevo.lib.applovin;

import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdkUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.ralnevo.lib.core.ralnevo;

class ralnevo_Applovin_Banner_Listener implements MaxAdViewAdListener {
    public ralnevo_Applovin_Banner_Wrapper wrapper;
    public boolean loaded = false;
    /**
     * Cleared here on load or failure; the plugin checks it on reconnect before starting another
     * load.
     */
    public boolean loading = false;
    /**
     * Network name from the last successful load, sent with expand and collapse events; it is
     * empty before any load.
     */
    public String adNetworkName = "";

    public ralnevo_Applovin_Banner_Listener(ralnevo_Applovin_Banner_Wrapper wrapper){
        this.wrapper = wrapper;
    }

    @Override
    public void onAdExpanded(MaxAd ad)
    {
        Log.d(ralnevo_Applovin.SDK_TAG, "banner: onAdExpanded");
        wrapper.sendEvent("interstitialWillPresentScreen", adNetworkName);
    }

    @Override
    public void onAdCollapsed(MaxAd ad)
    {
        Log.d(ralnevo_Applovin.SDK_TAG, "banner: onAdCollapsed");
        wrapper.sendEvent("interstitialDidDismissScreen", adNetworkName);
    }

    @Override
    public void onAdDisplayed(MaxAd ad)
    {
        Log.d(ralnevo_Applovin.SDK_TAG, "banner: onAdDisplayed");

    }

    @Override
    public void onAdHidden(MaxAd ad)
    {
        Log.d(ralnevo_Applovin.SDK_TAG, "banner: onAdHidden");
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        loaded = true;
        loading = false;
        // Only adaptive banners take their size from the ad. Example: 320x50 dp at density 2.0
        // becomes 640x100 px.
        if (wrapper.adaptiveBanner) {
            AppLovinSdkUtils.Size size = ad.getSize();
            int widthDp = size.getWidth();
            int heightDp = size.getHeight();
            int widthPx = AppLovinSdkUtils.dpToPx(ralnevo.getActivity(), widthDp);
            int heightPx = AppLovinSdkUtils.dpToPx(ralnevo.getActivity(), heightDp);
            Log.d(ralnevo_Applovin.SDK_TAG, "banner onAdLoaded: widthDp: " + widthDp + ", heightDp: " + heightDp + ", widthPx: "+widthPx+", heightPx: "+heightPx);
            wrapper.contentSize.setWidth(widthPx);
            wrapper.contentSize.setHeight(heightPx);
        }
        adNetworkName = ad.getNetworkName();
        wrapper.sendEvent("adViewDidReceiveAd", adNetworkName);
        Log.d(ralnevo_Applovin.SDK_TAG, "onAdLoaded: "+"banner");
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        Log.d(ralnevo_Applovin.SDK_TAG,"onAdLoadFailed: Banner = "+ error.getMessage());
        // Both flags are cleared, so a later reconnect will retry this banner.
        loaded = false;
        loading = false;
        JSONObject data = new JSONObject();
        try {
            data.put("ad", wrapper.adName);
            data.put("error", error.getMessage());
            // Uses the literal max, the same value as SDK_KEY, so the event comes from the same
            // source as the plugin's other events.
            ralnevo.raiseRalneVoEvent("max", "interstitialDidFailToReceiveAdWithError", data);
            Log.d(ralnevo_Applovin.SDK_TAG, "onAdFailedToLoad: placement = " + wrapper.adName + ", error = " + error.getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
    }

    @Override
    public void onAdClicked(MaxAd ad) {}
}
