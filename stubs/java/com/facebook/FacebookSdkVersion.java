// Stand-in for Facebook's FacebookSdkVersion: the build string of the SDK, here the stand-in's.
package com.facebook;

public final class FacebookSdkVersion {
    public static final String BUILD = "stand-in";
}
