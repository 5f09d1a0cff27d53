// Stand-in for the Google Mobile Ads SDK's AdError: why an ad could not load or show (a code and a
// message; the stand-in's errors have no underlying cause).
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    /**
     * No domain argument here, unlike the SDK's constructors.
     */
    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public AdError getCause() {
        return null;
    }
}
