// Stand-in for the Google Mobile Ads SDK's InterstitialAd. A load is answered on the main looper:
// it fails when the ad unit id is empty, otherwise an ad served by the AdMob adapter loads. Shown,
// the ad opens, posted, stays on screen for ON_SCREEN_MS and then closes; it fails to show over a
// finishing activity.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;

public class InterstitialAd {
    /** How long a shown ad stays on screen before it closes, on the main looper's clock. */
    public static final long ON_SCREEN_MS = 3000;
    private final ResponseInfo responseInfo = new ResponseInfo(AdMobAdapter.class.getName());
    private FullScreenContentCallback callback;

    private InterstitialAd() {
    }

    public static void load(Context context, final String adUnitId, AdRequest request,
            final InterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId.isEmpty()) {
                loadCallback.onAdFailedToLoad(new LoadAdError(1, "Invalid request: the ad unit id is empty"));
            } else {
                // Every nonempty id loads without any request; a real load can fail, for example
                // with no fill.
                loadCallback.onAdLoaded(new InterstitialAd());
            }
        });
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(final Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // With no content callback set, nothing is shown here; a real ad still shows.
            if (callback == null) {
                return;
            }
            if (activity.isFinishing()) {
                callback.onAdFailedToShowFullScreenContent(new AdError(1, "The activity is finishing"));
                return;
            }
            callback.onAdShowedFullScreenContent();
            // The ad closes itself on this timer, where a real ad closes when the user dismisses
            // it.
            new Handler(Looper.getMainLooper()).postDelayed(callback::onAdDismissedFullScreenContent, ON_SCREEN_MS);
        });
    }
}
