/*
 * Loads and shows a single app-open ad for one placement. fetchAd starts a load unless one is in
 * flight or a fresh ad is held. showAdIfAvailable sets the full-screen callback and shows the ad;
 * on dismissal or a failed show the ad is dropped and fetchAd runs again. The loading,
 * isShowingAd, appOpenAd and loadTime fields are instance state that the ad SDK callbacks change.
 * Load and show outcomes go to the game through ralnevo.raiseRalneVoEvent, carrying the placement
 * and the mediation adapter name.
 */
package org.ralnevo.lib.admob;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;
import org.ralnevo.lib.core.ralnevo;

/**
 * Holds the app-open ad of the app_open placement: cacheAd fetches it and the plugin shows it on
 * resume. No app-open ad is shown while the player has bought no ads (ralnevo.hasNoAds).
 */
class AppOpenManager {
    /**
     * Set once a full-screen ad or a banner's screen has run, so that the resume that follows it
     * shows no app-open ad (the plugin clears it there).
     */
    public static AtomicBoolean adRan = new AtomicBoolean(false);

    private Activity activity;
    private String adUnitId;
    private ralnevo_Admob admob;
    private String placement;
    private AppOpenAd appOpenAd = null;
    private boolean loading = false;
    private boolean isShowingAd = false;
    /**
     * Milliseconds since the epoch when the held ad loaded, read by isAdAvailable; 0 before the
     * first load.
     */
    private long loadTime = 0;
    /**
     * Mediation adapter class name of the last loaded ad. It is kept after the ad is dropped, so
     * later events carry it until the next load replaces it.
     */
    private String adSource = "";

    public AppOpenManager(Activity activity, String adUnitId, ralnevo_Admob admob, String placement) {
        this.activity = activity;
        this.adUnitId = adUnitId;
        this.admob = admob;
        this.placement = placement;
    }

    public void fetchAd() {
        // A held ad older than four hours does not count as available, so an expired ad is
        // replaced here instead of blocking the fetch.
        if (loading || isAdAvailable()) {
            return;
        }
        loading = true;
        AppOpenAd.load(activity, adUnitId, admob.get_request_builder(ralnevo_Admob.AD_TYPE_INTERSTITIAL).build(),
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull AppOpenAd ad) {
                        appOpenAd = ad;
                        adSource = ad.getResponseInfo().getMediationAdapterClassName();
                        loadTime = (new Date()).getTime();
                        loading = false;
                        sendEvent("appOpenDidReceiveAd", null);
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        loading = false;
                        sendEvent("appOpenDidFailToReceiveAdWithError", loadAdError.getMessage());
                    }
                });
    }

    /**
     * A loaded app-open ad counts for four hours.
     */
    public boolean isAdAvailable() {
        return appOpenAd != null && admob.wasLoadTimeLessThanNHoursAgo(4, loadTime, "app_open");
    }

    public boolean isNoAdRunning() {
        return !isShowingAd;
    }

    public boolean showAdIfAvailable() {
        // Returns false when the player bought no ads, while an ad is on screen, or when no fresh
        // ad is held. The log prints only hasNoAds, whichever condition applied.
        if (ralnevo.hasNoAds || isShowingAd || !isAdAvailable()) {
            Log.d(ralnevo_Admob.TAG, "app open not shown, hasNoAds = " + ralnevo.hasNoAds);
            return false;
        }
        // Set on every show, replacing any earlier callback, and set before show so the first
        // callback is not missed.
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                isShowingAd = true;
                adRan.set(true);
                sendEvent("appOpenWillPresentScreen", null);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // The ad is single-use; the next one is fetched at once.
                appOpenAd = null;
                isShowingAd = false;
                sendEvent("appOpenWillHideScreen", null);
                fetchAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                // A failed show also drops the ad and fetches again, but unlike dismissal it
                // raises no event.
                appOpenAd = null;
                isShowingAd = false;
                fetchAd();
            }
        });
        appOpenAd.show(activity);
        // true only means show was called; whether the ad appeared arrives later through the
        // callback above.
        return true;
    }

    /**
     * error is added only when it is non-null, so success events carry just ad and ad_source. If a
     * put throws, the event is not raised at all.
     */
    private void sendEvent(String eventName, String error) {
        JSONObject event = new JSONObject();
        try {
            event.put("ad", placement);
            event.put("ad_source", adSource);
            if (error != null) {
                event.put("error", error);
            }
            ralnevo.raiseRalneVoEvent(ralnevo_Admob.SDK_KEY, eventName, event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
