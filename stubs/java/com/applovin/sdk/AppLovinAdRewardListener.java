// Stand-in for AppLovin's AppLovinAdRewardListener: told the ad and the reward server's response.
package com.applovin.sdk;

import java.util.Map;

public interface AppLovinAdRewardListener {
    void onRewarded(AppLovinAd ad, Map<String, String> responses);
}
