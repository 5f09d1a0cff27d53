// Stand-in for IronSource's banner view: a real FrameLayout of the banner's size, which shows the
// loaded ad as its child.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

public class IronSourceBannerLayout extends FrameLayout {
    IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        setLayoutParams(new FrameLayout.LayoutParams(size.width, size.height));
    }
}
