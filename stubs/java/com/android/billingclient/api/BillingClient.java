// Stand-in for Google Play Billing's BillingClient, a plain billing service. The store lists what a
// test or run gives it (listProduct, or for a run the JSON array file named by the system property
// billing.products: SkuDetails JSON as the store lists them); a SKU it does not list is not returned. It answers unpaid: a billing flow ends USER_CANCELED and nothing is owned, unless
// a test's own call queued a purchase (queuePurchase: PURCHASED or PENDING; it is then owned until
// consumed, and a flow for an owned SKU answers ITEM_ALREADY_OWNED) or a failure code (queueFailure:
// the store's next answer to a query or flow). Connection, queries, flows and consumption answer
// their listeners on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class BillingClient {
    private static final Map<String, SkuDetails> listed = new LinkedHashMap<>();
    private static final Deque<Integer> queuedPurchases = new ArrayDeque<>();
    private static final Deque<Integer> queuedFailures = new ArrayDeque<>();

    static {
        String products = System.getProperty("billing.products");
        try {
            JSONArray list = new JSONArray(products == null ? "[]" : new String(Files.readAllBytes(Paths.get(products))));
            for (int i = 0; i < list.length(); i++) {
                listProduct(list.getJSONObject(i).toString());
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("billing.products: " + e.getMessage(), e);
        }
    }

    private final PurchasesUpdatedListener listener;
    private final List<Purchase> owned = new ArrayList<>();
    private boolean connected;

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    /** Lists a product in the store, from its details' JSON. */
    public static synchronized void listProduct(String skuDetailsJson) throws JSONException {
        SkuDetails details = new SkuDetails(skuDetailsJson);
        listed.put(details.getSku(), details);
    }

    /** The next billing flow buys its product in this Purchase.PurchaseState. */
    public static synchronized void queuePurchase(int purchaseState) {
        queuedPurchases.add(purchaseState);
    }

    /** The store's next answer to a query or billing flow is this response code. */
    public static synchronized void queueFailure(int responseCode) {
        queuedFailures.add(responseCode);
    }

    private static synchronized Integer nextFailure() {
        return queuedFailures.poll();
    }

    private BillingClient(Builder builder) {
        listener = builder.listener;
    }

    /**
     * The context is ignored and no service is bound, unlike the real client, which connects to
     * the Play Store app through it.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** The failure this request gets: not connected, or a queued code; null when it goes through. */
    private BillingResult failure() {
        if (!connected) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected");
        }
        Integer code = nextFailure();
        return code == null ? null : new BillingResult(code, "The store answered " + code);
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        // Setup always finishes with OK, and onBillingServiceDisconnected is never called, whereas
        // the real client can fail with a code such as BILLING_UNAVAILABLE or lose its connection
        // later.
        post(() -> {
            connected = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        connected = false;
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        post(() -> {
            BillingResult failure = failure();
            List<SkuDetails> found = new ArrayList<>();
            synchronized (BillingClient.class) {
                for (String sku : params.getSkusList()) {
                    if (failure == null && listed.containsKey(sku)) {
                        found.add(listed.get(sku));
                    }
                }
            }
            detailsListener.onSkuDetailsResponse(failure != null ? failure : new BillingResult(BillingResponseCode.OK, ""), found);
        });
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener purchasesListener) {
        // skuType is ignored, so every owned purchase comes back whatever its type, unlike the
        // real client, which lists only purchases of the given type.
        post(() -> {
            BillingResult failure = failure();
            purchasesListener.onQueryPurchasesResponse(failure != null ? failure : new BillingResult(BillingResponseCode.OK, ""),
                    failure != null ? new ArrayList<>() : new ArrayList<>(owned));
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final String sku = params.getSkuDetails().getSku();
        // The activity is ignored and no purchase screen appears; the outcome comes only from
        // queued codes and purchases, while the real client shows Google Play's purchase UI over
        // that activity.
        post(() -> {
            BillingResult failure = failure();
            if (failure != null) {
                listener.onPurchasesUpdated(failure, null);
                return;
            }
            for (Purchase purchase : owned) {
                if (purchase.getSkus().contains(sku)) {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned"), null);
                    return;
                }
            }
            Integer state;
            synchronized (BillingClient.class) {
                state = queuedPurchases.poll();
            }
            if (state == null) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null);
                return;
            }
            Purchase purchase = Purchase.of(sku, state);
            owned.add(purchase);
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), purchases);
        });
        return new BillingResult(connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED, "");
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener consumeListener) {
        // Unlike the other requests, this skips failure(): it answers even when not connected and
        // takes no queued code, whereas the real client answers SERVICE_DISCONNECTED before setup
        // is done.
        post(() -> {
            for (Purchase purchase : owned) {
                if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                    owned.remove(purchase);
                    consumeListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK, ""), params.getPurchaseToken());
                    return;
                }
            }
            consumeListener.onConsumeResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned"), params.getPurchaseToken());
        });
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        /**
         * Does nothing, and build() accepts a missing listener, while the real Builder.build()
         * throws IllegalArgumentException when pending purchases are not enabled or no listener is
         * set.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(this);
        }
    }
}
