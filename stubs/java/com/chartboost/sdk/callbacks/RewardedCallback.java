// Stand-in for Chartboost's RewardedCallback: told of the rewarded ad an event is about.
package com.chartboost.sdk.callbacks;

import com.chartboost.sdk.ads.Rewarded;

public interface RewardedCallback {
    void onAdEvent(Rewarded ad);
}
