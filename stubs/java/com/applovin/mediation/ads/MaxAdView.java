// Stand-in for AppLovin MAX's banner view: a real FrameLayout. A load answers on the main looper
// (it fails when the ad unit id is empty); while auto-refresh is on, a loaded banner loads its
// next ad every 30 seconds. The "adaptive_banner" extra parameter gives the adaptive size. A loaded
// banner measures to its ad's size (dp to px).
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdkUtils;

import java.util.HashMap;
import java.util.Map;

public class MaxAdView extends FrameLayout {
    private static final long REFRESH_MILLIS = 30000;
    private final String adUnitId;
    private final Map<String, String> extraParameters = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable load = this::load;
    private final Runnable refresh = this::load;
    private MaxAdViewAdListener listener;
    private MaxAd ad;
    private boolean autoRefresh = true;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    /**
     * Only the "adaptive_banner" key changes anything in this stub; AppLovin's SDK also acts on
     * other extra parameters.
     */
    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public void loadAd() {
        handler.post(load);
    }

    private void load() {
        if (listener == null) {
            return;
        }
        if (adUnitId.isEmpty()) {
            listener.onAdLoadFailed(adUnitId, new MaxError(-1, "The ad unit id is empty"));
            return;
        }
        ad = new MaxAd(adUnitId, "true".equals(extraParameters.get("adaptive_banner"))
                ? MaxAdFormat.BANNER.getAdaptiveSize(getContext()) : new AppLovinSdkUtils.Size(320, 50));
        listener.onAdLoaded(ad);
        requestLayout();
        if (autoRefresh) {
            scheduleRefresh();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ad == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(resolveSize(AppLovinSdkUtils.dpToPx(getContext(), ad.getSize().getWidth()), widthMeasureSpec),
                resolveSize(AppLovinSdkUtils.dpToPx(getContext(), ad.getSize().getHeight()), heightMeasureSpec));
    }

    private void scheduleRefresh() {
        handler.removeCallbacks(refresh);
        handler.postDelayed(refresh, REFRESH_MILLIS);
    }

    public void startAutoRefresh() {
        autoRefresh = true;
        if (ad != null) {
            scheduleRefresh();
        }
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
        handler.removeCallbacks(refresh);
    }

    public void destroy() {
        listener = null;
        handler.removeCallbacks(load);
        handler.removeCallbacks(refresh);
    }
}
