// Stand-in for AppLovin MAX's loaded ad: served by the stand-in SDK itself, so its network is
// "AppLovin", no DSP or placement is named and it earns nothing.
package com.applovin.mediation;

import com.applovin.sdk.AppLovinSdkUtils;

public class MaxAd {
    private final String adUnitId;
    private final AppLovinSdkUtils.Size size;

    public MaxAd(String adUnitId, AppLovinSdkUtils.Size size) {
        this.adUnitId = adUnitId;
        this.size = size;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /** The ad's size in dp. */
    public AppLovinSdkUtils.Size getSize() {
        return size;
    }

    public String getNetworkName() {
        return "AppLovin";
    }

    public String getPlacement() {
        return null;
    }

    public String getDspName() {
        return null;
    }

    public double getRevenue() {
        return 0;
    }

    public String getRevenuePrecision() {
        // Fixed at "exact" though revenue is always 0; the real MaxAd reports each ad's own
        // precision.
        return "exact";
    }
}
