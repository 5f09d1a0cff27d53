// Stand-in for Chartboost's internal class ha (obfuscated): a hands the rewarded ad to the callback
// it is given.
package com.chartboost.sdk.impl;

import com.chartboost.sdk.ads.Rewarded;
import com.chartboost.sdk.callbacks.RewardedCallback;

public class ha {
    public static void a(RewardedCallback callback, Rewarded rewarded) {
        callback.onAdEvent(rewarded);
    }
}
