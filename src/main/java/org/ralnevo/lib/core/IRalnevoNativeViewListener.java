/*
 * The game's calls on a bound view arrive here: two getters report its content size, the setters
 * apply opacity, visibility and a rect, and releaseView detaches it.
 */
package org.ralnevo.lib.core;

/**
 * What the owner of a bound native view answers for it (see ralnevoNativeViewUtilities).
 */
public interface IRalnevoNativeViewListener {
    float getNativeViewContentHeight();

    float getNativeViewContentWidth();

    void setOpacity(float alpha);

    void setVisibility(boolean visible);

    void releaseView();

    void setViewRect(float x, float y, float w, float h);
}
