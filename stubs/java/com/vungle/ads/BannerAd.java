// Stand-in for Vungle's banner ad.
package com.vungle.ads;

public class BannerAd {
}
