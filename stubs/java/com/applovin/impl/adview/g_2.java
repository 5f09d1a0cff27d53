// Stand-in for AppLovin's internal ad view class g_2 (obfuscated).
package com.applovin.impl.adview;

public class g_2 {
}
