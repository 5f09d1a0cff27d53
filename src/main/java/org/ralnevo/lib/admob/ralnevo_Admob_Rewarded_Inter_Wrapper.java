/*
 * Wraps one rewarded interstitial ad unit tied to a single placement name, loading and showing it
 * through the Google Mobile Ads SDK. loadAd starts an asynchronous load whose callback fills
 * rewardedInterAd, adSource and loadTime. isReady and show read those fields, and show's
 * full-screen callbacks clear them and immediately request a reload. The shared ralnevo_Admob
 * instance supplies the request builder and the age check. Its executedRewardedInterName both
 * blocks loading and picks the placement to reload. Each lifecycle step is reported through
 * ralnevo.raiseRalneVoEvent under ralnevo_Admob.SDK_KEY.
 */
package org.ralnevo.lib.admob;

import android.util.Log;

import androidx.annotation.NonNull;

import com.amazon.device.ads.v_2;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import org.json.JSONException;
import org.json.JSONObject;
import org.ralnevo.lib.core.ralnevo;

class ralnevo_Admob_Rewarded_Inter_Wrapper {
    public String placementName;
    public String unitId;

    /**
     * Null until a load succeeds; set back to null after a failed load, a failed show or a
     * dismissal.
     */
    public RewardedInterstitialAd rewardedInterAd;
    /**
     * True only between issuing RewardedInterstitialAd.load and its callback, so overlapping load
     * requests are refused.
     */
    public boolean loading = false;
    public boolean loaded = false;
    public long loadTime = 0;
    public ralnevo_Admob admob;

    /**
     * Latest paid-event value for the current ad; it is attached to one reward event and then
     * cleared so it is not reported twice.
     */
    public AdValue adValue = null;
    /**
     * Mediation adapter class name of the loaded ad; empty until the first successful load.
     */
    public String adSource = "";

    /**
     * A JSONException while building the payload only prints a stack trace, and no event is raised
     * because the raise call sits inside the try.
     */
    public static void sendEvent (ralnevo_Admob_Rewarded_Inter_Wrapper wrapper, String eventName) {
        JSONObject eventValue = new JSONObject();
        try {
            eventValue.put("ad", wrapper.placementName);
            eventValue.put("unit_id", wrapper.unitId);
            eventValue.put("ad_source", wrapper.adSource);

            ralnevo.raiseRalneVoEvent(ralnevo_Admob.SDK_KEY, eventName, eventValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ralnevo_Admob_Rewarded_Inter_Wrapper(String unitId, String placement, ralnevo_Admob admob) {
        this.placementName = placement;
        this.unitId = unitId;
        this.admob = admob;
        this.rewardedInterAd = null;
        this.loading = false;
        this.loaded = false;
    }

    /**
     * Returns true only when a load request was actually issued. It returns false when the
     * placement is not this wrapper's, when that placement is the one currently shown, when a load
     * is in flight, or when a fresh ad is already ready. The load result arrives later through the
     * callback.
     */
    public boolean loadAd (String placement) {
        Log.d("ralnevo_Admob", "cache: placement = " + placement);

        if (this.placementName.equals(placement)) {
            if ( admob.executedRewardedInterName.equals(placement) ||
                 this.loading ||
                 isReady() )  {
                return false;
            } else {
                // Flags are set before the asynchronous call so a second loadAd during the load
                // hits the loading guard and returns false.
                this.loading = true;
                this.loaded = false;
                AdRequest request = admob.get_request_builder(ralnevo_Admob.AD_TYPE_RV_INTER).build();
                RewardedInterstitialAd.load(ralnevo.getActivity(), unitId, request, new RewardedInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedInterstitialAd rewardedInterAd_) {
                        rewardedInterAd = rewardedInterAd_;
                        adSource = rewardedInterAd.getResponseInfo().getMediationAdapterClassName();

                        Log.d("ralnevo_Admob", "onAdLoaded");
                        loading = false;
                        loaded = true;
                        // This value is what isReady later passes to the age check.
                        loadTime = v_2.a();
                        // The paid listener is attached at load time, so a paid event that fires
                        // during the show is stored before any reward arrives.
                        rewardedInterAd.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(@NonNull AdValue value) {
                                adValue = value;
                            }
                        });

                        sendEvent(ralnevo_Admob_Rewarded_Inter_Wrapper.this, "onRewardedVideoAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.d("ralnevo_Admob", loadAdError.getMessage());

                        rewardedInterAd = null;
                        // Clearing loading lets a later loadAd call retry.
                        loading = false;

                        JSONObject loadAdErrorValue = new JSONObject();
                        try {
                            // The numeric error code is stored as a string, e.g. code 3 becomes
                            // "3".
                            loadAdErrorValue.put("error", "" + loadAdError.getCode());
                        } catch (JSONException e) {
                            Log.e("cocos2d-x", "[ralnevo_admob] Failed parsing JSON in onRewardedInterShowFail.  Error: " + e.getMessage());
                            e.printStackTrace();
                        }

                        ralnevo.raiseRalneVoEvent(ralnevo_Admob.SDK_KEY, "onRewardedVideoAdShowFailed",
                                loadAdErrorValue);
                    }
                });
                return true;
            }
        }

        return false;
    }

    /**
     * Example: loaded is true but the age check fails, so this returns false and a following
     * loadAd call requests a new ad.
     */
    public boolean isReady () {
        Log.d("ralnevo_Admob", "isLoaded: placement = " + this.placementName);
        // A loaded ad only counts while its load time is less than one hour old.
        return this.loaded &&
               admob.wasLoadTimeLessThanNHoursAgo (1, loadTime, "Rewarded_Inter");
    }

    /**
     * Returns false with no side effects when there is no ad object or it is not ready. Otherwise
     * it registers callbacks, starts the show and returns true before the outcome is known.
     */
    public boolean show() {
        Log.d("ralnevo_Admob", "show: placement = " + this.placementName);
        if (this.rewardedInterAd != null && isReady()) {
            final ralnevo_Admob_Rewarded_Inter_Wrapper self = this;
            this.rewardedInterAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    Log.d("ralnevo_Admob", "onAdShowedFullScreenContent Rewarded Inter");
                    Log.d("ilyon_rv_waterfall","Rewarded Inter show. ad_source = " + adSource);
                    AppOpenManager.adRan.set(true);
                    sendEvent(self, "onRewardedVideoAdOpened");
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Log.d("ralnevo_Admob", "onAdFailedToShowFullScreenContent error: " + adError.getMessage() +
                            ", cause: " + adError.getCause() + ", code: " + adError.getCode());

                    // Clearing state first lets the loadAd call below pass its guards, because
                    // isReady is then false and loading is false.
                    self.rewardedInterAd = null;
                    self.loading = false;
                    self.loaded = false;

                    sendEvent(self, "onRewardedVideoAdShowFailed");

                    // executedRewardedInterName is cleared before loadAd, which would otherwise
                    // refuse that same placement. An empty name falls back to "rewarded_inter",
                    // and loadAd only loads when the name matches placementName.
                    String toLoad = admob.executedRewardedInterName;
                    admob.executedRewardedInterName = "";

                    if (toLoad.equals("")) {
                        toLoad = "rewarded_inter";
                    }
                    loadAd(toLoad);
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d("ralnevo_Admob", "onAdDismissedFullScreenContent Rewarded Inter");

                    // Same reset and reload sequence as a failed show, so a fresh ad is requested
                    // as soon as this one closes.
                    self.rewardedInterAd = null;
                    self.loading = false;
                    self.loaded = false;

                    sendEvent(self, "onRewardedVideoAdClosed");

                    String toLoad = admob.executedRewardedInterName;
                    admob.executedRewardedInterName = "";

                    if (toLoad.equals("")) {
                        toLoad = "rewarded_inter";
                    }
                    loadAd(toLoad);
                }
            });

            this.rewardedInterAd.show(ralnevo.getActivity(),
                    new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                            JSONObject eventValue = new JSONObject();
                            try {
                                eventValue.put("ad", placementName);
                                eventValue.put("unit_id", unitId);
                                eventValue.put("ad_source", adSource);
                                eventValue.put("reward_name", rewardItem.getType());
                                eventValue.put("reward_amount", rewardItem.getAmount());

                                // Paid data is added only if a paid event arrived before the
                                // reward, and it is cleared so the next reward starts without it.
                                if (null != adValue) {
                                    eventValue.put("ad_paid_value", adValue.getValueMicros());
                                    eventValue.put("ad_paid_precision", adValue.getPrecisionType());
                                    eventValue.put("ad_paid_currency", adValue.getCurrencyCode());

                                    adValue = null;
                                }

                                Log.d("ralnevo_Admob", "onUserEarnedReward: event = " + eventValue);

                            } catch (JSONException e) {
                                Log.e(ralnevo_Admob.SDK_KEY, "[ralnevo_admob] Failed parsing JSON in onRewardedInterAdRewarded.  Error: " + e.getMessage());
                                e.printStackTrace();
                            }

                            Log.d("ralnevo_Admob", "onUserEarnedReward Rewarded Inter");
                            // Raised even when JSON building failed, carrying whichever fields
                            // were put before the exception.
                            ralnevo.raiseRalneVoEvent(ralnevo_Admob.SDK_KEY, "onRewardedVideoAdRewarded",
                                    eventValue);
                        }
                    });

            return true;
        }
        return false;
    }

    /**
     * Reports a click using executedRewardedInterName rather than placementName, so the ad field
     * is empty when no placement is recorded.
     */
    public void onLeftApplication () {
        JSONObject eventValue = new JSONObject();
        try {
            eventValue.put("ad", admob.executedRewardedInterName);
            eventValue.put("ad_source", adSource);

            ralnevo.raiseRalneVoEvent(ralnevo_Admob.SDK_KEY, "onRewardedVideoAdClicked", eventValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
