// Stand-in for AppLovin's internal helper gc (obfuscated): each call hands the value it carries to
// the listener it is given.
package com.applovin.impl;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinBidTokenCollectionListener;

import java.util.Map;

public class gc {
    public static void G(AppLovinBidTokenCollectionListener listener, String token) {
        listener.onBidTokenCollected(token);
    }

    public static void l(AppLovinAdRewardListener listener, AppLovinAd ad, Map<String, String> responses) {
        listener.onRewarded(ad, responses);
    }

    public static void t(AppLovinAdClickListener listener, AppLovinAd ad) {
        listener.adClicked(ad);
    }

    public static void u(AppLovinAdDisplayListener listener, String error) {
        listener.onAdDisplayFailed(error);
    }
}
