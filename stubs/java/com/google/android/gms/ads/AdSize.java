// Stand-in for the Google Mobile Ads SDK's AdSize: a banner's size in dp, converted to pixels with
// the screen's density. An anchored adaptive banner is as wide as asked and keeps the standard
// banner's proportions, at least the standard banner's height.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Context ignored: width 360 gives max(50, 18000/320) = 56; no cap, whereas the SDK's stays at
     * most 90 dp.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, Math.max(BANNER.height, width * BANNER.height / BANNER.width));
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getWidthInPixels(Context context) {
        return Math.round(width * context.getResources().getDisplayMetrics().density);
    }

    public int getHeightInPixels(Context context) {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }
}
