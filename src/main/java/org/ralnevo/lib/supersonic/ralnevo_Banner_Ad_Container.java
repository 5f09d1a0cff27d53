/*
 * The constructor works in order: it creates the IronSource banner at the given size, hides it,
 * adds it over the activity's content, starts the load, and only then binds it. The banner is
 * therefore already in the view tree before the game can show or move it. The listener methods
 * then act for the bound id. Size comes from the stored Size, opacity and visibility go straight
 * to the layout, setViewRect repositions it, and releaseView detaches it from whatever parent it
 * was added to.
 */
package org.ralnevo.lib.supersonic;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;

import org.ralnevo.lib.core.IRalnevoNativeViewListener;
import org.ralnevo.lib.core.Size;
import org.ralnevo.lib.core.ralnevo;

/**
 * The IronSource banner of one size (in px): created, loaded and laid over the activity, hidden until
 * the game shows it, and bound with ralnevo as a native view under the plugin's "banner" placement.
 * A later banner takes that placement's id over, so the id always reaches the newest banner.
 */
class ralnevo_Banner_Ad_Container implements IRalnevoNativeViewListener {

  public int id;
  public Size size;
  public IronSourceBannerLayout bannerLayout;

  public ralnevo_Banner_Ad_Container(ralnevo_Supersonic supersonic, Size size) {
    this.size = size;
    // ISBannerSize takes width first, while the Size constructor took height first.
    bannerLayout = IronSource.createBanner(ralnevo.getActivity(), new ISBannerSize(size.getWidth(), size.getHeight()));
    // GONE rather than INVISIBLE, so the banner takes no layout space until the game shows it.
    bannerLayout.setVisibility(View.GONE);
    // Added with the layout's own params; setViewRect replaces them later.
    ralnevo.getActivity().addContentView(bannerLayout, bannerLayout.getLayoutParams());
    IronSource.loadBanner(bannerLayout);
    id = ralnevo.bindNativeView(bannerLayout, supersonic.getName() + "_banner", this);
    // Writes this banner's view and listener into the map entry for id. Because that id may be one
    // an earlier banner held, the entry must point at the newest banner.
    ralnevo.nativeViewMap.get(id).view = bannerLayout;
    ralnevo.nativeViewMap.get(id).listener = this;
  }

  @Override
  public float getNativeViewContentHeight() {
    // Returned in the same px units the Size was built in.
    return size.getHeight();
  }

  @Override
  public float getNativeViewContentWidth() {
    return size.getWidth();
  }

  @Override
  public void setOpacity(float alpha) {
    bannerLayout.setAlpha(alpha);
  }

  @Override
  public void setVisibility(boolean visible) {
    bannerLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  @Override
  public void releaseView() {
    ((ViewGroup) bannerLayout.getParent()).removeView(bannerLayout);
  }

  @Override
  public void setViewRect(float x, float y, float w, float h) {
    // Only x and y move the banner, as margins from the top-left; it keeps its size.
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size.getWidth(), size.getHeight());
    // The cast truncates toward zero, so x = 10.9 gives a 10 px left margin.
    params.leftMargin = (int)x;
    params.topMargin = (int)y;
    params.gravity = Gravity.TOP | Gravity.LEFT;
    bannerLayout.setLayoutParams(params);
  }
}
