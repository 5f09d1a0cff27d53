/*
 * Creates an AdView for one banner placement and hands it to ralnevo as a native view. ralnevo
 * then drives the view's size reports, rect, opacity and visibility through the listener methods.
 * initialize must run before loadAd: it builds the view with its fixed or adaptive size, creates
 * the listener that holds the loading and loaded flags, and adds the view hidden to the activity
 * content. loadAd starts a request only when none is in flight and no banner is loaded.
 */
package org.ralnevo.lib.admob;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.ralnevo.lib.core.IRalnevoNativeViewListener;
import org.ralnevo.lib.core.ralnevo;

/**
 * Wraps one AdView for a banner placement as a native view registered with ralnevo. Load state
 * lives in the listener, which initialize builds together with the view; the view stays hidden
 * until the game shows it.
 */
class ralnevo_Banner_Ad_Wrapper implements IRalnevoNativeViewListener {
    public String adUnitId;
    public String placement;
    public boolean adaptive;
    /**
     * Percent of the adaptive width and height to keep; read only when adaptive is true.
     */
    public int adjustedSizePercents;
    public ralnevo_Admob plugin;
    public AdView adView = null;
    public ralnevo_Admob_Banner_Listener listener = null;
    /**
     * Id returned by ralnevo.bindNativeView; -1 until initialize runs.
     */
    public int bannerId = -1;

    public ralnevo_Banner_Ad_Wrapper(String adUnitId, String placement, boolean adaptive,
                                     int adjustedSizePercents, ralnevo_Admob plugin) {
        this.adUnitId = adUnitId;
        this.placement = placement;
        this.adaptive = adaptive;
        this.adjustedSizePercents = adjustedSizePercents;
        this.plugin = plugin;
    }

    public void initialize() {
        adView = new AdView(ralnevo.getActivity());
        adView.setAdUnitId(adUnitId);
        // Non-adaptive banners keep the fixed standard BANNER size.
        AdSize size = AdSize.BANNER;
        if (adaptive) {
            // The adaptive size for the screen's width, both sides scaled by the configured percents.
            DisplayMetrics metrics = ralnevo.getActivity().getResources().getDisplayMetrics();
            // The width passed is in dp, pixels over density: 1080 px at density 3.0 gives 360.
            AdSize fullWidth = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(ralnevo.getActivity(),
                    (int) (metrics.widthPixels / metrics.density));
            // Multiplying before dividing keeps integer precision, though the result is still
            // truncated. For example, a 360x56 adaptive size at 90 percent becomes 324x50
            // (56*90=5040, /100=50).
            size = new AdSize(fullWidth.getWidth() * adjustedSizePercents / 100,
                    fullWidth.getHeight() * adjustedSizePercents / 100);
        }
        adView.setAdSize(size);
        listener = new ralnevo_Admob_Banner_Listener(adUnitId, placement, this, adView);
        adView.setAdListener(listener);
        // Hidden until setVisibility(true); a finished load does not show it.
        adView.setVisibility(View.GONE);

        // Sits at the bottom center of the activity content until setViewRect places it.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getContentWidth(), getContentHeight(),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // getContentWidth and getContentHeight read the AdSize set above, so the view's frame is
        // the banner's pixel size and setAdSize must come first.
        ralnevo.getActivity().addContentView(adView, params);

        // The view is registered under SDK_KEY and the placement joined by an underscore;
        // placement "bottom" gives SDK_KEY + "_bottom".
        bannerId = ralnevo.bindNativeView(adView, ralnevo_Admob.SDK_KEY + "_" + placement, this);
    }

    public void loadAd() {
        // Nothing before initialize, while a request is in flight or while a banner is loaded.
        if (adView != null && !listener.loading && !isReady()) {
            // Set before the request, so a second loadAd before the listener reports back is
            // refused.
            listener.loading = true;
            adView.loadAd(plugin.get_request_builder(ralnevo_Admob.AD_TYPE_BANNER).build());
        }
    }

    public boolean isReady() {
        // false before initialize, while listener is still null.
        return listener != null && listener.loaded;
    }

    private int getContentWidth() {
        // Needs initialize to have run, since adView is null before it.
        return adView.getAdSize().getWidthInPixels(ralnevo.getActivity());
    }

    private int getContentHeight() {
        return adView.getAdSize().getHeightInPixels(ralnevo.getActivity());
    }

    ///////////////////////////////////////////////////////////////////////////
    // use IRalnevoNativeViewListener

    @Override
    public float getNativeViewContentHeight() {
        // Reports the ad's pixel size from its AdSize, not the layout size a setViewRect call gave
        // the view.
        return getContentHeight();
    }

    @Override
    public float getNativeViewContentWidth() {
        return getContentWidth();
    }

    @Override
    public void setOpacity(float alpha) {
        adView.setAlpha(alpha);
    }

    @Override
    public void setVisibility(boolean visible) {
        if (adView != null) {
            // GONE rather than INVISIBLE, so the hidden banner takes no space in the layout.
            adView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void releaseView() {
    }

    @Override
    public void setViewRect(float x, float y, float w, float h) {
        // Placed from the top-left of the activity content, in pixels.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) w, (int) h);
        // Coordinates are cut to whole pixels. These params replace the bottom-center ones from
        // initialize.
        params.leftMargin = (int) x;
        params.topMargin = (int) y;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        adView.setLayoutParams(params);
    }
}
