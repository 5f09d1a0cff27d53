// Stand-in for AppLovin's AppLovinAdDisplayListener: told the error of an ad that failed to display.
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void onAdDisplayFailed(String error);
}
