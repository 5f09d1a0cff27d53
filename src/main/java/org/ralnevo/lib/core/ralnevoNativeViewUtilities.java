/*
 * Static entry points take the integer ids issued by ralnevo.bindNativeView and look up the entry
 * in ralnevo.nativeViewMap. They then either return sizes or forward opacity, visibility and rect
 * changes to the entry's listener. Getters run on the calling thread. Setters post the listener
 * call to the UI thread through the stored activity's runOnUiThread, so they return before the
 * change is applied.
 */
package org.ralnevo.lib.core;

import android.app.Activity;
import android.graphics.Point;
import android.util.Log;
import android.view.View;

/**
 * Static helpers keyed by ids from ralnevo.bindNativeView. An unknown id is logged and yields
 * 0, {0, 0} or no action.
 */
class ralnevoNativeViewUtilities {
    private final static Point actualSize = new Point();

    public ralnevoNativeViewUtilities() {}

    /**
     * Content size comes from the listener, whereas getNativeViewSizeInPixels reads the bound View
     * itself.
     */
    public static float getNativeViewContentWidth(int viewId) {
        if (!ralnevo.nativeViewMap.containsKey(viewId)) {
            Log.e("cocos2d-x",
                    String.format("[ralnevo_Admob] id %d is not contained in the Views map", viewId));
            return 0;
        }

        return ralnevo.nativeViewMap.get(viewId).listener.getNativeViewContentWidth();
    }

    public static float getNativeViewContentHeight(int viewId) {
        if (!ralnevo.nativeViewMap.containsKey(viewId)) {
            Log.e("cocos2d-x",
                    String.format("[ralnevo_Admob] id %d is not contained in the Views map", viewId));
            return 0;
        }

        return ralnevo.nativeViewMap.get(viewId).listener.getNativeViewContentHeight();
    }

    /**
     * Returns {width, height} of the View's current layout; both values are 0 before the view has
     * been laid out.
     */
    public static float[] getNativeViewSizeInPixels(int viewId) {
        if (!ralnevo.nativeViewMap.containsKey(viewId)) {
            Log.e("cocos2d-x",
                    String.format("[ralnevo_Admob] id %d is not contained in the Views map", viewId));
            return new float[]{0, 0};
        }

        ralnevoNativeView nativeViewWrapper = ralnevo.nativeViewMap.get(viewId);
        View view = nativeViewWrapper.view;

        return new float[]{view.getWidth(), view.getHeight()};
    }

    /**
     * Only the map lookup happens on the caller's thread; opacity is final so the posted Runnable
     * can capture it.
     */
    public static void setNativeViewOpacity(int viewId, final float opacity) {
        if (!ralnevo.nativeViewMap.containsKey(viewId)) {
            Log.e("cocos2d-x",
                    String.format("[ralnevo_Admob] id %d is not contained in the Views map", viewId));
            return;
        }

        final ralnevoNativeView nativeView = ralnevo.nativeViewMap.get(viewId);
        Activity activity = ralnevo.getActivity();

        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                nativeView.listener.setOpacity(opacity);
            }
        });
    }

    public static void setNativeViewVisibility(int viewId, final boolean visible) {
        if (!ralnevo.nativeViewMap.containsKey(viewId)) {
            Log.e("cocos2d-x",
                    String.format("[ralnevo_Admob] id %d is not contained in the Views map", viewId));
            return;
        }

        Log.d(ralnevo.TAG, "setNativeViewVisibility called");

        final ralnevoNativeView nativeView = ralnevo.nativeViewMap.get(viewId);
        Activity activity = ralnevo.getActivity();

        // Posted to the UI thread, because the listener changes the view, and views are updated on
        // that thread.
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                nativeView.listener.setVisibility(visible);
            }
        });
    }

    /**
     * x, y, w and h reach setViewRect unchanged, so their units and origin are whatever the
     * listener expects.
     */
    public static void setNativeViewRect(
            int viewId,
            final float x,
            final float y,
            final float w,
            final float h) {

        if (!ralnevo.nativeViewMap.containsKey(viewId)) {
            Log.e("cocos2d-x",
                    String.format("[ralnevo_Admob] id %d is not contained in the Views map", viewId));
            return;
        }

        Log.d(ralnevo.TAG,
                "setNativeViewRect: id:" + viewId + " x: " + x + " y: "+ y + " w: " + w + " h: " + h);

        final ralnevoNativeView nativeView = ralnevo.nativeViewMap.get(viewId);
        Activity activity = ralnevo.getActivity();

        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                nativeView.listener.setViewRect(x, y, w ,h);
            }
        });
    }
}
