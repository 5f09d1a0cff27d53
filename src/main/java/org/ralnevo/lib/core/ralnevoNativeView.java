/*
 * A plain mutable holder: the constructor sets all four public fields, and other code may replace
 * view and listener after binding, as ralnevo_Banner_Ad_Container does.
 */
package org.ralnevo.lib.core;

import android.view.View;

/**
 * A view bound under an id by ralnevo.bindNativeView, with the placement it shows and the listener
 * that the game's size, opacity, visibility and rect calls reach.
 */
public class ralnevoNativeView {
    public int id;
    public View view;
    public String placementName;
    public IRalnevoNativeViewListener listener;

    public ralnevoNativeView(int id, View view, String placementName, IRalnevoNativeViewListener listener) {
        this.id = id;
        this.view = view;
        this.placementName = placementName;
        this.listener = listener;
    }
}
