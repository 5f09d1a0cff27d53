// Stand-in for AppsFlyer's AppsFlyerLib. The attribution service can't be reached, so it works from
// what it is given: it keeps the dev key, the customer user id and each logged event (not while
// stopped); this install's UID, launches and stop flag are kept in the preferences file
// "appsflyer". start answers the conversion listener a moment later, as the service would: the
// install's conversion data (organic, first launch or not) and, on a later launch, the app open
// attribution; without a dev key both fail. Each kept event is logged. Purchase validation checks
// that a purchase, a signature and a public key were given; the validation service can't be reached,
// so a complete purchase fails too, unless a test's own call queued a valid answer
// (queueValidPurchase); only a validated purchase is logged as an event. Listeners run on the main
// looper.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final String PREFERENCES = "appsflyer";
    /** How long the attribution service takes to answer start. */
    public static final long ANSWER_DELAY_MS = 1000;
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public String devKey;
    public String customerUserId;
    /** Each logged event: its name and values. */
    public final List<Map.Entry<String, Map<String, Object>>> logged = new CopyOnWriteArrayList<>();
    private AppsFlyerConversionListener conversionListener;
    private AppsFlyerInAppPurchaseValidatorListener validatorListener;
    private int queuedValidPurchases;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static void post(Runnable runnable, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMs);
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        conversionListener = listener;
        return this;
    }

    public void start(Context context) {
        final AppsFlyerConversionListener listener = conversionListener;
        if (listener == null) {
            return;
        }
        if (devKey == null || devKey.trim().isEmpty()) {
            post(() -> {
                listener.onConversionDataFail("no dev key");
                listener.onAttributionFailure("no dev key");
            }, ANSWER_DELAY_MS);
            return;
        }
        SharedPreferences prefs = prefs(context);
        long installTime = prefs.getLong("install_time", System.currentTimeMillis());
        int launches = prefs.getInt("launches", 0) + 1;
        prefs.edit().putLong("install_time", installTime).putInt("launches", launches).commit();
        final Map<String, Object> conversion = new HashMap<>();
        conversion.put("af_status", "Organic");
        conversion.put("is_first_launch", launches == 1);
        conversion.put("install_time", String.valueOf(installTime));
        final Map<String, String> attribution = new HashMap<>();
        attribution.put("install_time", String.valueOf(installTime));
        attribution.put("launches", String.valueOf(launches));
        post(() -> {
            listener.onConversionDataSuccess(conversion);
            if (launches > 1) {
                listener.onAppOpenAttribution(attribution);
            }
        }, ANSWER_DELAY_MS);
    }

    /**
     * Here the flag only silences logEvent, and start still answers the conversion listener;
     * AppsFlyer's SDK sends nothing once stopped.
     */
    public void stop(boolean shouldStop, Context context) {
        prefs(context).edit().putBoolean("stopped", shouldStop).commit();
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (!prefs(context).getBoolean("stopped", false)) {
            Log.i(TAG, "event " + eventName + " " + eventValues);
            logged.add(new AbstractMap.SimpleImmutableEntry<>(eventName, new HashMap<>(eventValues)));
        }
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    /** Made once per install and kept. */
    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = prefs(context);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + UUID.randomUUID().getMostSignificantBits();
            prefs.edit().putString("uid", uid).commit();
        }
        return uid;
    }

    public void registerValidatorListener(Context context, AppsFlyerInAppPurchaseValidatorListener listener) {
        validatorListener = listener;
    }

    /** The next complete purchase given to validateAndLogInAppPurchase is answered valid. */
    public synchronized void queueValidPurchase() {
        queuedValidPurchases++;
    }

    private synchronized boolean takeValidPurchase() {
        if (queuedValidPurchases == 0) {
            return false;
        }
        queuedValidPurchases--;
        return true;
    }

    public void validateAndLogInAppPurchase(Context context, String publicKey, String signature,
            String purchaseData, String price, String currency, Map<String, String> additionalParameters) {
        String missing = purchaseData == null || purchaseData.isEmpty() ? "purchase data"
                : signature == null || signature.isEmpty() ? "signature"
                : publicKey == null || publicKey.isEmpty() ? "public key" : null;
        final String failure = missing != null ? "no " + missing + " given"
                : takeValidPurchase() ? null : "the validation service can't be reached";
        if (failure == null) {
            Map<String, Object> values = new HashMap<>(additionalParameters);
            values.put("purchase_data", purchaseData);
            values.put("price", price);
            values.put("currency", currency);
            logEvent(context, "in_app_purchase", values);
        }
        final AppsFlyerInAppPurchaseValidatorListener listener = validatorListener;
        if (listener != null) {
            post(() -> {
                if (failure == null) {
                    listener.onValidateInApp();
                } else {
                    listener.onValidateInAppFailure(failure);
                }
            }, 0);
        }
    }
}
