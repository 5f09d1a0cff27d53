/*
 * A mutable height-and-width pair whose constructor takes height first, so new Size(50, 320) is
 * 320 wide and 50 high.
 */
package org.ralnevo.lib.core;

/**
 * A height and a width, in the units of whoever made it.
 */
public class Size {
    private int height;
    private int width;

    public Size(int height, int width) {
        this.height = height;
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
