/*
 * Tracks one AdMob banner's load state and reports its lifecycle to the ralnevo event bus. The SDK
 * calls the AdListener callbacks, and each callback updates the flags, logs, and raises an event
 * through raiseAdEvent or directly. A paid-event listener registered in the constructor records
 * the latest AdValue and logs revenue to AppsFlyer. The paid listener and onAdLoaded share
 * adSource and paidValue, so their values depend on which callback ran first.
 */
package org.ralnevo.lib.admob;

import android.util.Log;

import androidx.annotation.NonNull;

import com.appsflyer.adrevenue.AppsFlyerAdRevenue;
import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;

import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.ralnevo.lib.core.ralnevo;

/**
 * Listener for a single banner. It tracks load state and the mediation source, and forwards
 * lifecycle and paid events to ralnevo events and to ad-revenue logging.
 */
class ralnevo_Admob_Banner_Listener extends AdListener {
    /**
     * The loaded, loading and loadTime fields are public so owning code can read and reset load
     * state; the callbacks here only set them after a load succeeds or fails.
     */
    public String placement;
    public boolean loaded = false;
    public boolean loading = false;
    public long loadTime = 0;
    public String adSource = "";
    public AdValue paidValue = null;
    public ralnevo_Banner_Ad_Wrapper bannerWrapper = null;
    public AdView adView = null;

    public ralnevo_Admob_Banner_Listener(String adUnitId,
                                             String placement,
                                             ralnevo_Banner_Ad_Wrapper bannerWrapper,
                                             AdView adView) {
        this.placement = placement;
        this.bannerWrapper = bannerWrapper;
        this.adView = adView;
        // Revenue is logged with whatever adSource holds at that moment, which is an empty string
        // until onAdLoaded fills it in.
        adView.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(@NonNull AdValue adValue) {
                paidValue = adValue;
                Map<String,String> additionalParam = new HashMap<String,String>();
                // Revenue is converted from micros and reported in USD, so 2500000 micros becomes
                // 2.5.
                AppsFlyerAdRevenue.logAdRevenue(adSource,
                        MediationNetwork.googleadmob,
                        Currency.getInstance(Locale.US),
                        adValue.getValueMicros()/1000000.0,
                        additionalParam);
            }
        });
    }

    /**
     * Every event carries placement and ad_source; the paid fields are added only when adValue is
     * non-null, and the value stays in raw micros.
     */
    public final void raiseAdEvent(String events, AdValue adValue)
    {
        JSONObject params = new JSONObject();
        try {
            params.put("ad", placement);
            params.put("ad_source", adSource);
            if (adValue != null) {
                params.put("ad_paid_value", adValue.getValueMicros());
                params.put("ad_paid_precision", adValue.getPrecisionType());
                params.put("ad_paid_currency", adValue.getCurrencyCode());
            }

            ralnevo.raiseRalneVoEvent(ralnevo_Admob.SDK_KEY, events, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();

        Log.d("ralnevo_admob", "onAdClosed: banner");

        // Cleared here and set to "banner_opened" in onAdOpened, so the plugin's
        // executedBannerName shows whether a banner screen is open.
        bannerWrapper.plugin.executedBannerName = "";
        raiseAdEvent("adViewDidDismissScreen", null);
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        // Both flags drop so that a new load can be started; the failure event carries only the
        // placement and the SDK message, without ad_source.
        loaded = false;
        loading = false;

        JSONObject params = new JSONObject();
        try {
            params.put("ad", placement);
            params.put("error", loadAdError.getMessage());
            ralnevo.raiseRalneVoEvent(ralnevo_Admob.SDK_KEY,
                    "adViewDidFailToReceiveAdWithError",
                    params);
            Log.d("ralnevo_admob", "onAdFailedToLoad: placement = " +
                    placement + ", error = " + loadAdError.getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();

        Log.d("ralnevo_admob", "onAdLoaded: banner");

        // Load time is kept as epoch milliseconds.
        loadTime = (new Date()).getTime();
        loaded = true;
        loading = false;
        // The mediation adapter class name is stored so that later paid events and event
        // parameters name the serving network.
        this.adSource = adView.getResponseInfo().getMediationAdapterClassName();
        // Passes the last recorded paid value, which is null if no paid event has arrived yet, so
        // the paid fields are then omitted.
        raiseAdEvent("adViewDidReceiveAd", paidValue);
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();

        Log.d("ralnevo_admob", "onAdOpened: banner");

        bannerWrapper.plugin.executedBannerName = "banner_opened";
        // Sets the shared adRan flag on AppOpenManager to true.
        AppOpenManager.adRan.set(true);
        raiseAdEvent("adViewWillPresentScreen", null);
    }
}
