// Stand-in for AppLovin MAX's ad formats: a banner is 50 dp high; its adaptive height grows with
// the screen's width (a sixth of it) up to 90 dp.
package com.applovin.mediation;

import android.content.Context;
import android.util.DisplayMetrics;

import com.applovin.sdk.AppLovinSdkUtils;

public class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat(50, 90);

    private final int height;
    private final int maxAdaptiveHeight;

    private MaxAdFormat(int height, int maxAdaptiveHeight) {
        this.height = height;
        this.maxAdaptiveHeight = maxAdaptiveHeight;
    }

    /** The adaptive size in dp, for the full width of the context's screen. */
    public AppLovinSdkUtils.Size getAdaptiveSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int widthDp = Math.round(metrics.widthPixels / metrics.density);
        return new AppLovinSdkUtils.Size(widthDp, Math.max(height, Math.min(maxAdaptiveHeight, widthDp / 6)));
    }
}
