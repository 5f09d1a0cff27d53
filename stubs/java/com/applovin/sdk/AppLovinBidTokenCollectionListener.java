// Stand-in for AppLovin's AppLovinBidTokenCollectionListener: told the bid token collected.
package com.applovin.sdk;

public interface AppLovinBidTokenCollectionListener {
    void onBidTokenCollected(String token);
}
