// Stand-in for AppLovin's AppLovinAd, the ad a listener is told about.
package com.applovin.sdk;

public interface AppLovinAd {
}
