// Stand-in for AppLovin's AppLovinSdk: only its initialization listener type is used here.
package com.applovin.sdk;

public class AppLovinSdk {
    public interface SdkInitializationListener {
    }
}
