// Stand-in for IronSource's banner size: the width and height a banner is made at, in the units
// its caller gives (the plugin gives pixels).
package com.ironsource.mediationsdk;

public class ISBannerSize {
    final int width;
    final int height;

    public ISBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
