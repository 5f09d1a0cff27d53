// Stand-in for the Google Mobile Ads SDK's MobileAds: initialization (answered on the main looper,
// with the AdMob adapter, the only one here, ready), the request configuration and the app's
// volume and mute setting for ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.HashMap;
import java.util.Map;

public class MobileAds {
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();
    private static float appVolume = 1;
    private static boolean appMuted;

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Map<String, AdapterStatus> statusMap = new HashMap<>();
            statusMap.put(AdMobAdapter.class.getName(), new AdapterStatus(AdapterStatus.State.READY, "Ready"));
            listener.onInitializationComplete(new InitializationStatus(statusMap));
        });
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    /**
     * Stores any float, while the SDK's setAppVolume accepts only 0 to 1.
     */
    public static void setAppVolume(float volume) {
        appVolume = volume;
    }

    public static float getAppVolume() {
        return appVolume;
    }

    public static void setAppMuted(boolean muted) {
        appMuted = muted;
    }

    public static boolean isAppMuted() {
        return appMuted;
    }
}
