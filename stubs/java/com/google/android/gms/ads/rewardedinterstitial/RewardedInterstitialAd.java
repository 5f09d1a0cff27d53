// Stand-in for the Google Mobile Ads SDK's RewardedInterstitialAd. A load is answered on the main
// looper: it fails when the ad unit id is empty, otherwise an ad served by the AdMob adapter loads.
// Shown, the ad opens, posted, and its impression is paid 1000 micros (USD, estimated) per character
// of the ad unit id; it stays on screen for ON_SCREEN_MS, then grants one "reward" and closes. It
// fails to show over a finishing activity.
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.rewarded.RewardItem;

public class RewardedInterstitialAd {
    /** How long a shown ad stays on screen before it closes, on the main looper's clock. */
    public static final long ON_SCREEN_MS = 3000;
    private final String adUnitId;
    private final ResponseInfo responseInfo = new ResponseInfo(AdMobAdapter.class.getName());
    private FullScreenContentCallback callback;
    private OnPaidEventListener onPaidEventListener;

    private RewardedInterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, final String adUnitId, AdRequest request,
            final RewardedInterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId.isEmpty()) {
                loadCallback.onAdFailedToLoad(new LoadAdError(1, "Invalid request: the ad unit id is empty"));
            } else {
                loadCallback.onAdLoaded(new RewardedInterstitialAd(adUnitId));
            }
        });
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }

    public void show(final Activity activity, final OnUserEarnedRewardListener rewardListener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (activity.isFinishing()) {
                if (callback != null) {
                    callback.onAdFailedToShowFullScreenContent(new AdError(1, "The activity is finishing"));
                }
                return;
            }
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
            }
            if (onPaidEventListener != null) {
                // The value comes from the id's length, not from any real price.
                onPaidEventListener.onPaidEvent(new AdValue(1, "USD", 1000L * adUnitId.length()));
            }
            final FullScreenContentCallback shown = callback;
            // The ad closes itself on this timer, where a real ad stays until the user dismisses
            // it.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // The reward is always granted here; the real SDK grants it only once the user has
                // watched enough, so closing early gives none.
                rewardListener.onUserEarnedReward(new RewardItem(1, "reward"));
                if (shown != null) {
                    shown.onAdDismissedFullScreenContent();
                }
            }, ON_SCREEN_MS);
        });
    }
}
