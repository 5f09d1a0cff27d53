// Stand-in for IronSource's mediation SDK (LevelPlay), a plain ad service: each ad unit inited with
// a non-empty app key loads, posted on the main looper (a rewarded video on init and again after
// each show, an interstitial on loadInterstitial, a banner on loadBanner); with an empty or no app
// key a load fails. A full-screen ad is a view laid over the activity (a click on it reaches the
// listener); it opens, posted, stays on screen for ON_SCREEN_MS and then closes, a rewarded one
// granting its placement's reward first. No app settings can be fetched, so every placement grants 1 "Virtual Item".
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import java.util.EnumMap;
import java.util.Map;

public class IronSource {
    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, BANNER }

    private static final String TAG = "IronSource";
    /** How long a shown full-screen ad stays on screen before it closes, on the main looper's clock. */
    public static final long ON_SCREEN_MS = 3000;
    private static final Map<AD_UNIT, String> appKeys = new EnumMap<>(AD_UNIT.class);
    private static Activity activity;
    private static LevelPlayRewardedVideoListener rewardedVideoListener;
    private static LevelPlayInterstitialListener interstitialListener;
    private static boolean rewardedVideoAvailable;
    private static boolean interstitialReady;

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        IronSource.activity = activity;
        for (AD_UNIT adUnit : adUnits) {
            Log.d(TAG, "init " + adUnit);
            appKeys.put(adUnit, appKey);
            if (adUnit == AD_UNIT.REWARDED_VIDEO) {
                loadRewardedVideo();
            }
        }
    }

    public static void setUserId(String userId) {
        // The id is only logged here, while IronSource passes it on for its server-side reward
        // callbacks.
        Log.d(TAG, "user id " + userId);
    }

    /** The device's advertising id, or "" when it can't be had. */
    public static String getAdvertiserId(Context context) {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            return "";
        }
    }

    public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void shouldTrackNetworkState(Context context, boolean track) {
        // The flag is only logged here, while IronSource watches connectivity to update ad
        // availability.
        Log.d(TAG, "track network state " + track);
    }

    public static void setConsent(boolean consent) {
        // Consent is only logged here, unlike IronSource, which passes it to its mediated
        // networks.
        Log.d(TAG, "consent " + consent);
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "onPause");
    }

    public static void onResume(Activity activity) {
        IronSource.activity = activity;
        Log.d(TAG, "onResume");
    }

    private static boolean hasAppKey(AD_UNIT adUnit) {
        String appKey = appKeys.get(adUnit);
        return appKey != null && !appKey.isEmpty();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // REWARDED VIDEO

    private static void loadRewardedVideo() {
        post(() -> {
            rewardedVideoAvailable = hasAppKey(AD_UNIT.REWARDED_VIDEO);
            if (rewardedVideoListener == null) {
                return;
            }
            if (rewardedVideoAvailable) {
                rewardedVideoListener.onAdAvailable(new AdInfo());
            } else {
                rewardedVideoListener.onAdUnavailable();
            }
        });
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    public static void showRewardedVideo() {
        showRewardedVideo("DefaultRewardedVideo");
    }

    public static void showRewardedVideo(String placementName) {
        final Placement placement = new Placement(placementName, "Virtual Item", 1);
        final LevelPlayRewardedVideoListener listener = rewardedVideoListener;
        if (!rewardedVideoAvailable) {
            post(() -> {
                if (listener != null) {
                    listener.onAdShowFailed(new IronSourceError(509, "Show Fail - No ads to show"), new AdInfo());
                }
            });
            return;
        }
        rewardedVideoAvailable = false;
        showFullScreen(() -> {
            if (listener != null) {
                listener.onAdOpened(new AdInfo());
            }
        }, () -> {
            if (listener != null) {
                listener.onAdClicked(placement, new AdInfo());
            }
        }, () -> {
            if (listener != null) {
                // The reward always comes before the close here, while IronSource promises no
                // fixed order between the two.
                listener.onAdRewarded(placement, new AdInfo());
                listener.onAdClosed(new AdInfo());
            }
            loadRewardedVideo();
        });
    }

    // INTERSTITIAL

    public static void loadInterstitial() {
        final LevelPlayInterstitialListener listener = interstitialListener;
        post(() -> {
            interstitialReady = hasAppKey(AD_UNIT.INTERSTITIAL);
            if (listener == null) {
                return;
            }
            if (interstitialReady) {
                listener.onAdReady(new AdInfo());
            } else {
                listener.onAdLoadFailed(new IronSourceError(501, "Load Fail - Interstitial not initialized with an app key"));
            }
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showInterstitial() {
        final LevelPlayInterstitialListener listener = interstitialListener;
        if (!interstitialReady) {
            post(() -> {
                if (listener != null) {
                    listener.onAdShowFailed(new IronSourceError(509, "Show Fail - No ads to show"), new AdInfo());
                }
            });
            return;
        }
        interstitialReady = false;
        showFullScreen(() -> {
            if (listener != null) {
                listener.onAdOpened(new AdInfo());
            }
        }, () -> {
            if (listener != null) {
                listener.onAdClicked(new AdInfo());
            }
        }, () -> {
            if (listener != null) {
                listener.onAdClosed(new AdInfo());
            }
        });
    }

    /** Lays the ad over the activity and opens it, posted; ON_SCREEN_MS later takes it away and closes it. */
    private static void showFullScreen(final Runnable opened, final Runnable clicked, final Runnable closed) {
        post(() -> {
            // The ad here is a blank view laid over the activity, while IronSource shows the
            // network's own full-screen ad.
            final View ad = new View(activity);
            ad.setOnClickListener(view -> clicked.run());
            activity.addContentView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            opened.run();
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                ((ViewGroup) ad.getParent()).removeView(ad);
                closed.run();
            }, ON_SCREEN_MS);
        });
    }

    // BANNER

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    /** The loaded ad fills the banner, posted; without an app key for banners nothing loads. */
    public static void loadBanner(final IronSourceBannerLayout banner) {
        post(() -> {
            // Without an app key nothing is reported here, while IronSource tells the banner's
            // listener that the load failed.
            if (hasAppKey(AD_UNIT.BANNER)) {
                banner.addView(new View(banner.getContext()), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
    }
}
