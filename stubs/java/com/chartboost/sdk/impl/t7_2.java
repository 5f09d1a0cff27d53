// Stand-in for Chartboost's internal class t7_2 (obfuscated): c hands the interstitial ad to the
// callback it is given.
package com.chartboost.sdk.impl;

import com.chartboost.sdk.ads.Interstitial;
import com.chartboost.sdk.callbacks.InterstitialCallback;

public class t7_2 {
    public static void c(InterstitialCallback callback, Interstitial interstitial) {
        callback.onAdEvent(interstitial);
    }
}
