// Stand-in for Chartboost's InterstitialCallback: told of the interstitial ad an event is about.
package com.chartboost.sdk.callbacks;

import com.chartboost.sdk.ads.Interstitial;

public interface InterstitialCallback {
    void onAdEvent(Interstitial ad);
}
