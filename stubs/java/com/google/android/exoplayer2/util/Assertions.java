// Stand-in for ExoPlayer's Assertions: checkNotNull gives back its argument, or throws when it is null.
package com.google.android.exoplayer2.util;

public final class Assertions {
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
