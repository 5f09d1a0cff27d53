/*
 * Creates one MAX banner view, puts it in a centred frame on the activity's content, and registers
 * it with ralnevo as a native view that ralnevo then sizes, shows, hides and positions through the
 * listener methods. createBanner must run first, because the view, the listener and contentSize
 * are all null until then. Load state lives in the listener's loading and loaded flags, which
 * loadAd sets and the listener updates.
 */
package org.ralnevo.lib.applovin;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.ralnevo.lib.core.IRalnevoNativeViewListener;
import org.ralnevo.lib.core.Size;
import org.ralnevo.lib.core.ralnevo;

/**
 * Wraps one MaxAdView as a native view registered with ralnevo. Load state lives in the
 * listener, which createBanner builds together with the view.
 */
class ralnevo_Applovin_Banner_Wrapper implements IRalnevoNativeViewListener {

	/**
	 * Stays -1 until createBanner stores the id returned by bindNativeView.
	 */
	public int nativeViewId;
	public MaxAdView adView;
	public Size contentSize;
	public String adName, adUnitId;
	public boolean adaptiveBanner;
	/**
	 * Null until createBanner runs, and isAdLoaded reports false while it is null.
	 */
	public ralnevo_Applovin_Banner_Listener listener = null;

	public ralnevo_Applovin_Banner_Wrapper(String adUnitId, String adName, boolean adaptiveBanner, ralnevo_Applovin applovin) {
		nativeViewId = -1;
		this.adUnitId = adUnitId;
		this.adName = adName;
		this.adaptiveBanner = adaptiveBanner;
	}

	public void loadAd() {
		// A request starts only when the view exists, no load is in flight and no ad is loaded.
		// Setting loading before loadAd makes a repeated call during a pending request do nothing.
		if (adView != null && !(listener != null && listener.loading == true) && !isAdLoaded()) {
			listener.loaded = false;
			listener.loading = true;
			adView.loadAd();
		}
	}

	@SuppressLint("ResourceAsColor")
	public void createBanner() {
		listener = new ralnevo_Applovin_Banner_Listener(this);

		adView = new MaxAdView( adUnitId, ralnevo.getActivity() );
		adView.setListener( listener );

		// Uses the fixed dimension-resource height unless the banner is adaptive, in which case
		// the SDK's adaptive height replaces it.
		int heightPx = ralnevo.getActivity().getResources().getDimensionPixelSize( R.dimen.banner_height );
		if (adaptiveBanner) {
			// The adaptive height comes in dp and is converted to pixels, so 50 dp on a screen
			// with density 2 gives about 100 px.
			int heightDp = MaxAdFormat.BANNER.getAdaptiveSize(ralnevo.getActivity()).getHeight();
			heightPx = AppLovinSdkUtils.dpToPx(ralnevo.getActivity(), heightDp);
			Log.d("ralnevo_Applovin", "banner wrapper heightDp: " + heightDp + ", heightPx: " + heightPx + ", heightDp_swb:" + MaxAdFormat.BANNER.getAdaptiveSize(ralnevo.getActivity()).getHeight() + ", heightPx_swb: " + AppLovinSdkUtils.dpToPx(ralnevo.getActivity(), heightDp));
			adView.setExtraParameter("adaptive_banner", "true");
		}
		adView.setLayoutParams( new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, heightPx ) );
		// Keeps heightPx and the MATCH_PARENT constant (-1) rather than a pixel width. The content
		// size getters read it.
		contentSize = new Size(heightPx, FrameLayout.LayoutParams.MATCH_PARENT);

		// Transparent background
		adView.setBackgroundColor( 0 );

		FrameLayout containerFl = new FrameLayout(ralnevo.getActivity());
		FrameLayout.LayoutParams showMessageLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		showMessageLayoutParams.gravity = Gravity.CENTER;
		// addView replaces the MATCH_PARENT by heightPx params set above with these wrap-content,
		// centred params. The same params object also lays out the container in the activity.
		containerFl.addView(adView, showMessageLayoutParams);
		ralnevo.getActivity().addContentView(containerFl, showMessageLayoutParams);

		// Register with RalneVo
		nativeViewId = ralnevo.bindNativeView( adView, adName, this );
	}

	public boolean isAdLoaded() {
		return listener != null && listener.loaded;
	}

	public void sendEvent(String action, String adSource) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("ad", adName);
			obj.put("ad_source", adSource);
			ralnevo.raiseRalneVoEvent("max", action, obj);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// use IRalnevoNativeViewListener

	@Override
	public float getNativeViewContentHeight() {
		// Needs createBanner to have run, since contentSize is null before that.
		return contentSize.getHeight();
	}

	@Override
	public float getNativeViewContentWidth() {
		return contentSize.getWidth();
	}

	@Override
	public void setOpacity(float alpha) {
	}

	@Override
	public void setVisibility(boolean visible) {
		Log.d("ralnevo_Applovin", "banner is null: " + (adView == null) + ", setVisibility: " + visible);
		// Calls made before createBanner only log and change nothing.
		if ( adView != null ) {
			if ( visible ) {

				adView.setEnabled(true);
				// Auto-refresh resumes when the view is shown and stops after it is hidden, so
				// hidden banners are not refreshed.
				adView.startAutoRefresh();
				adView.setVisibility( View.VISIBLE );
			} else {
				adView.setEnabled(false);
				adView.setVisibility( View.GONE );
				adView.stopAutoRefresh();
			}
		}
	}

	@Override
	public void releaseView() {
	}

	@Override
	public void setViewRect(float x, float y, float w, float h) {
		// Positions the view by top-left margins in pixels. The float values are truncated, so an
		// x of 12.9 becomes 12.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = (int)x;
		params.topMargin = (int)y;
		params.gravity = Gravity.TOP | Gravity.LEFT;
		adView.setLayoutParams(params);
	}
}
