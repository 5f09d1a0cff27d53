// Stand-in for AppLovin MAX's interstitial: a load answers on the main looper (it fails when the ad
// unit id is empty); a shown ad is displayed, posted, stays on screen for ON_SCREEN_MS and then is
// hidden. It fails to display when no ad is ready or the activity is finishing.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdkUtils;

public class MaxInterstitialAd {
    /** How long a shown ad stays on screen before it closes, on the main looper's clock. */
    public static final long ON_SCREEN_MS = 3000;
    private final String adUnitId;
    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MaxAdListener listener;
    private MaxAd ad;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
        this.activity = activity;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(() -> {
            if (adUnitId.isEmpty()) {
                listener.onAdLoadFailed(adUnitId, new MaxError(-1, "The ad unit id is empty"));
                return;
            }
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            ad = new MaxAd(adUnitId, new AppLovinSdkUtils.Size(Math.round(metrics.widthPixels / metrics.density),
                    Math.round(metrics.heightPixels / metrics.density)));
            listener.onAdLoaded(ad);
        });
    }

    public boolean isReady() {
        return ad != null;
    }

    public void showAd() {
        final MaxAd shown = ad;
        ad = null;
        handler.post(() -> {
            if (shown == null || activity.isFinishing()) {
                listener.onAdDisplayFailed(shown, new MaxError(-2, "No ad is ready or the activity is finishing"));
                return;
            }
            listener.onAdDisplayed(shown);
            handler.postDelayed(() -> listener.onAdHidden(shown), ON_SCREEN_MS);
        });
    }
}
