// Stand-in for AppLovin's AppLovinAdClickListener: told which ad was clicked.
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
