// Stand-in for AppsFlyer's ad revenue connector: it keeps each logged revenue (the attribution
// service can't be reached) and hands it to the ad event listener given at initialize, on the main
// looper.
package com.appsflyer.adrevenue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.core.util.Consumer;

import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;
import com.appsflyer.adrevenue.data.model.AppsFlyerAdEvent;

import java.util.Currency;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppsFlyerAdRevenue {
    public static final List<AppsFlyerAdEvent> logged = new CopyOnWriteArrayList<>();
    private static AppsFlyerAdRevenue instance;
    private final Consumer<AppsFlyerAdEvent> adEventListener;

    private AppsFlyerAdRevenue(Builder builder) {
        adEventListener = builder.adEventListener;
    }

    public static void initialize(AppsFlyerAdRevenue adRevenue) {
        instance = adRevenue;
    }

    public static void logAdRevenue(String monetizationNetwork, MediationNetwork mediationNetwork,
            Currency currency, Double revenue, Map<String, String> additionalParameters) {
        AppsFlyerAdEvent event = new AppsFlyerAdEvent("revenue", monetizationNetwork,
                mediationNetwork + " " + revenue + " " + currency.getCurrencyCode() + " " + additionalParameters);
        logged.add(event);
        if (instance != null && instance.adEventListener != null) {
            Consumer<AppsFlyerAdEvent> listener = instance.adEventListener;
            new Handler(Looper.getMainLooper()).post(() -> listener.accept(event));
        }
    }

    public static class Builder {
        private Consumer<AppsFlyerAdEvent> adEventListener;

        /**
         * The application argument is ignored in this stub, unlike the real connector's builder,
         * which uses it.
         */
        public Builder(Application application) {
        }

        public Builder adEventListener(Consumer<AppsFlyerAdEvent> listener) {
            adEventListener = listener;
            return this;
        }

        public AppsFlyerAdRevenue build() {
            return new AppsFlyerAdRevenue(this);
        }
    }
}
