/*
 * Wraps the Google Play Billing client behind the ralnevo plugin interface, so the host can
 * configure products, query their details, buy, restore and read them by its own item names.
 * callCommand maps command names to private methods. init, purchase, refreshProducts and
 * restoreProducts post their work to the UI thread and return true at once; their outcomes reach
 * the host only as events raised through ralnevo.raiseRalneVoEvent under SDK_KEY. A config's
 * "items" fills the id and name maps, and startServiceConnection opens the client and queries
 * owned purchases once connected. refreshProducts caches SkuDetails, which onPurchase and
 * getProduct need. Completed purchases arrive in onPurchasesUpdated, which consumes them and
 * raises success, pending, cancel or failure events.
 */
package org.galdetia.lib;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ralnevo.lib.core.ralnevo;
import org.ralnevo.lib.core.ralnevo_plugin;

public class ralnevo_InAppBilling implements ralnevo_plugin, PurchasesUpdatedListener, ConsumeResponseListener {

    private static final String TAG = "billing";

    public static String SDK_KEY = "iap";
    /**
     * Event type strings passed as the second argument of raiseRalneVoEvent, always together with
     * SDK_KEY.
     */
    public static String SDK_SUCCESS_KEY = "onSuccess";
    public static String SDK_FAILURE_KEY = "onFailure";
    public static String SDK_CANCELED_KEY = "onCanceled";
    public static String SDK_DELAYED_KEY = "onDelay";
    public static String SDK_ERROR_KEY = "onError";
    public static String SDK_RESTORED_KEY = "onRestored";
    public static String SDK_PRODUCT_SUCCEED_KEY = "onProductRequestSuccess";
    public static String SDK_PRODUCT_FAILURE_KEY = "onProductRequestFailure";
    /**
     * Values of an item's "type" field. Only CONSUMABLE_KEY is compared, so any other type,
     * including NON_CONSUMABLE_KEY, is stored as false in sku_2_consume.
     */
    public static String CONSUMABLE_KEY = "consumable";
    public static String NON_CONSUMABLE_KEY = "non_consumable";

    /**
     * Set from updateProductsFromConfig's result. While it is false, each init parses the config
     * again and retries the connection; once it is true, later inits do nothing.
     */
    private boolean m_IsInitialized = false;
    /**
     * Created lazily by startServiceConnection and reused on reconnects; it stays null until the
     * first init or refresh.
     */
    private BillingClient billing_client = null;
    /**
     * service_connecting keeps a second connection from starting while one is pending.
     * service_connected is set only by a successful setup and cleared on disconnect; purchase,
     * refresh and restore check it first.
     */
    private boolean service_connecting = false;
    private boolean service_connected = false;
    /**
     * Keeps details queries from overlapping. A refresh made while a query is running is dropped
     * and raises no event.
     */
    private boolean is_requesting_products = false;
    /**
     * sku_2_key and key_2_sku map between store product ids and the host's item names, and
     * sku_2_consume records the consumable flag per id.
     */
    private HashMap<String, String> sku_2_key = new HashMap<String, String>();
    private HashMap<String, String> key_2_sku = new HashMap<String, String>();
    private HashMap<String, Boolean> sku_2_consume = new HashMap<String, Boolean>();
    /**
     * Keyed by item name and never cleared, so a name keeps the first SkuDetails it received,
     * across refreshes and config changes.
     */
    private HashMap<String, SkuDetails> key_2_skudetails = new HashMap<String, SkuDetails>();
    /**
     * Ids sent in the details query, rebuilt from each config.
     */
    private List<String> sku_products = new ArrayList<String>();

    /*Utilities*/
    private boolean getProduct(String key, JSONObject out) {
        boolean result = false;
        // Reads only cached SkuDetails, so the result is false until a refreshProducts query has
        // succeeded for that name.
        if (key_2_skudetails.containsKey(key)) {
            result = getProductJSON(key_2_skudetails.get(key), out);
        }

        return result;
    }

    private boolean getProductJSON(SkuDetails detail, JSONObject out) {
        boolean result = false;

        try {
            out.put("title", detail.getTitle());
            out.put("price_locale", detail.getPrice());
            // The price is given both as the store's formatted string and as a number: micros
            // divided by one million, so 1990000 micros becomes 1.99 as a double.
            long priceMicros = detail.getPriceAmountMicros();
            out.put("price", (priceMicros / 1000000.0));
            out.put("description", detail.getDescription());
            out.put("currency", detail.getPriceCurrencyCode());
            result = true;
        } catch (JSONException e) {
            Log.d(TAG, "Failed get JSON object from product");
        }

        return result;
    }

    /**
     * Always returns true because setup runs later on the UI thread. A bad config shows only as a
     * log line and m_IsInitialized staying false.
     */
    private boolean initWithConfig(final JSONObject config) {
        final ralnevo_InAppBilling self = this;
        ralnevo.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                self.onInitWithConfig(config);
            }
        });

        return true;
    }

    private boolean onInitWithConfig(JSONObject config) {
        if (!m_IsInitialized) {
            m_IsInitialized = updateProductsFromConfig(config);
            // The connection is started even when the config failed to parse, leaving the client
            // connected with empty product maps.
            startServiceConnection();
        }
        return m_IsInitialized;
    }


    private boolean onPurchase(String name) {
        boolean result = false;
        // Needs a connected client, a configured name and cached details for that name. If any is
        // missing the call does nothing and raises no event. The purchase result arrives later in
        // onPurchasesUpdated.
        if (billing_client != null && service_connected && key_2_sku.containsKey(name)) {
            if (key_2_skudetails.containsKey(name)) {
                SkuDetails skuDetails = key_2_skudetails.get(name);
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build();
                billing_client.launchBillingFlow(ralnevo.getActivity(), flowParams);
                result = true;
            }
        }

        return result;
    }

    private void onQueryPurchasesFinished(@NonNull BillingResult result, @NonNull List<Purchase> purchaseList) {
        // A non-OK result or an absent client ends here without raising the restored event.
        if (billing_client == null || result.getResponseCode() != BillingResponseCode.OK) {
            Log.w(TAG, "Billing client was null or result code (" + result.getResponseCode()
                    + ") was bad - quitting");
        } else {
            ArrayList<Purchase> consumeR = new ArrayList<Purchase>();
            ArrayList<JSONObject> restored = new ArrayList<JSONObject>();
            JSONObject restore_event = new JSONObject();

            try {
                // Only the first product id of each purchase is looked up. A purchase is reported
                // only when that id is configured and its details are cached, and each reported
                // purchase is consumed through consumeAsync.
                for (Purchase purchase : purchaseList) {
                    if (sku_2_key.containsKey(purchase.getSkus().get(0))) {
                        if (sku_2_consume.containsKey(purchase.getSkus().get(0)))
                            if (sku_2_consume.get(purchase.getSkus().get(0))) {
                                consumeR.add(purchase);
                            }
                        String name = sku_2_key.get(purchase.getSkus().get(0));
                        if (key_2_skudetails.containsKey(name)) {

                            JSONObject info = new JSONObject();
                            if (getProductJSON(key_2_skudetails.get(name), info)) {
                                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();

                                billing_client.consumeAsync(consumeParams, this);

                                JSONObject out = new JSONObject();
                                out.put("name", name);
                                out.put("info", info);

                                Log.d(TAG, "onQueryPurchasesFinished purchase_data: " + out.toString());

                                JSONObject transaction = new JSONObject();
                                try {
                                    transaction.put("purchase_data", purchase.getOriginalJson());
                                    transaction.put("signature", purchase.getSignature());
                                    transaction.put("token", purchase.getPurchaseToken());
                                    transaction.put("sku", purchase.getSkus().get(0));
                                    // purchaseState is read by parsing the original JSON, and
                                    // optInt gives 0 when the field is absent. If parsing fails,
                                    // the entry lacks "transaction" but is still added.
                                    JSONObject temp = new JSONObject(purchase.getOriginalJson());
                                    int purchaseState = temp.optInt("purchaseState");
                                    transaction.put("purchase_state", purchaseState);
                                    out.put("transaction", transaction);

                                    Log.d(TAG, "onQueryPurchasesFinished transaction_data: " + transaction.toString());


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                                restored.add(out);
                            }
                        }
                    }
                }

                // The event fires after the loop even when nothing matched, with an empty "data"
                // array.
                JSONArray restoredArr = new JSONArray(restored);
                restore_event.put("data", restoredArr);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d(TAG, e.getMessage());
            }

            Log.d(TAG, "Restore event_data: " + restore_event.toString());
            ralnevo.raiseRalneVoEvent(SDK_KEY, SDK_RESTORED_KEY, restore_event);
        }
    }

    private boolean onRefresh(JSONObject config) {
        boolean result = false;
        // The id maps are replaced from the passed config before any connection check, even when
        // no query can run.
        updateProductsFromConfig(config);
        if (billing_client != null && service_connected) {
            if (!is_requesting_products) {
                is_requesting_products = true;
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(sku_products).setType(BillingClient.SkuType.INAPP);
                billing_client.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        // Cleared first so that a later refresh can run, whatever this response
                        // holds.
                        is_requesting_products = false;
                        String type = SDK_PRODUCT_FAILURE_KEY;
                        JSONObject out_event = new JSONObject();
                        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                            //produts requested
                            Log.d(TAG, "Query products was successful.");
                            type = SDK_PRODUCT_SUCCEED_KEY;
                            // Ids the store returns that are absent from the current config are
                            // skipped. The event maps each item name to its product JSON.
                            for (SkuDetails details : skuDetailsList) {
                                if (sku_2_key.containsKey(details.getSku())) {
                                    String name = sku_2_key.get(details.getSku());
                                    JSONObject product = new JSONObject();
                                    if (!key_2_skudetails.containsKey(name)) {
                                        key_2_skudetails.put(name, details);
                                    }

                                    if (getProductJSON(details, product)) {
                                        try {
                                            out_event.put(name, product);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }

                        } else {
                            type = SDK_PRODUCT_FAILURE_KEY;
                            Log.e(TAG, "Failed to query products: " + billingResult.getResponseCode());
                            try {
                                out_event.put("error", billingResult.getDebugMessage());
                                out_event.put("error_code", billingResult.getResponseCode());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // On response code -3 the connection is ended; service_connected and
                            // service_connecting are not changed here.
                            if (billingResult.getResponseCode() == -3){
                                billing_client.endConnection();
                            }

                        }
                        //Raise event
                        ralnevo.raiseRalneVoEvent(SDK_KEY, type, out_event);

                        Log.d(TAG, "Initial products query finished");
                    }
                });
            }

            // Returns false even when a query was issued. The value is discarded by refresh's
            // Runnable anyway, and the host gets the outcome only through the success or failure
            // event.
            result = false;
        } else {
            // Without a connection, a reconnect is started and a failure event with error_code "1"
            // is raised at once. The details query is not repeated after connecting, so the host
            // must refresh again.
            startServiceConnection();

            JSONObject out_data = new JSONObject();
            String type = SDK_PRODUCT_FAILURE_KEY;
            try {
                out_data.put("error", "Billing client is not connected");
                out_data.put("error_code", "1");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //Raise event
            ralnevo.raiseRalneVoEvent(SDK_KEY, type, out_data);
            result = false;
        }
        return result;
    }

    private boolean onRestore() {
        boolean result = false;
        // Restoring only starts the purchase query, and results arrive as the onRestored event.
        // Nothing is raised when the client is not connected.
        if (billing_client != null && service_connected) {
            queryPurchases();
            result = true;
        }
        return result;
    }

    private boolean purchase(final String name) {
        final ralnevo_InAppBilling self = this;

        // onPurchase's result is dropped, so callCommand reports true for any name, and a rejected
        // purchase is silent.
        ralnevo.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                self.onPurchase(name);
            }
        });

        return true;
    }

    private boolean refresh(JSONObject config) {
        final ralnevo_InAppBilling self = this;
        // Copied into a final local so the anonymous Runnable can capture it.
        final JSONObject config_json = config;

        ralnevo.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                self.onRefresh(config_json);
            }
        });

        return true;
    }

    private boolean restore() {
        final ralnevo_InAppBilling self = this;

        ///Runit in UI Thread
        ralnevo.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                self.onRestore();
            }
        });

        return true;
    }

    private boolean updateProductsFromConfig(JSONObject config) {
        try {
            // All id maps are cleared before parsing, so a failure partway leaves only the items
            // read before the bad entry. A missing "items", "id" or "type" throws and returns
            // false.
            sku_2_key.clear();
            key_2_sku.clear();
            sku_products.clear();
            sku_2_consume.clear();
            JSONObject items = config.getJSONObject("items");
            Iterator<String> keys = items.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject item = items.getJSONObject(key);
                String sku = item.getString("id");
                String type = item.getString("type");
                // If two names share an id, sku_2_key keeps the name read last, key_2_sku keeps
                // both names, and sku_products lists the id twice.
                sku_2_key.put(sku, key);
                key_2_sku.put(key, sku);
                sku_products.add(sku);
                sku_2_consume.put(sku, type.equals(CONSUMABLE_KEY));
            }
            return true;
        } catch (JSONException e) {
            Log.d(TAG, "Configuration error. Error: " + e.toString());
            return false;
        }
    }

    /*Override methods*/
    @Override
    public boolean callCommand(String cmdName, JSONObject params, JSONObject out) {
        boolean result = false;

        // Commands that post to the UI thread or read the cache return their own result. The rest,
        // including unrecognised names, fall through to true, and a missing parameter throws
        // JSONException and gives false.
        try {
            if (cmdName.equals("init")) {
                JSONObject config = params.getJSONObject("config");
                result = initWithConfig(config);
            } else if (cmdName.equals("setDebug")) {
                boolean is_debug = params.getBoolean("debug");
            } else if (cmdName.equals("purchase")) {
                String name = params.getString("name");

                return purchase(name);

            } else if (cmdName.equals("refreshProducts")) {
                JSONObject config = params.getJSONObject("config");

                return refresh(config);
            } else if (cmdName.equals("restoreProducts")) {

                return restore();
            } else if (cmdName.equals("getProduct")) {
                String key = params.getString("key");

                return getProduct(key, out);
            } else if (cmdName.equals("getVersion")) {
                out.put("version", getVersion());
            }

            result = true;
        } catch (JSONException e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    @Override
    public String getName() {
        return SDK_KEY;
    }

    @Override
    public void init(Activity activity) {
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning true reports every activity result as handled by this plugin.
        return true;
    }

    @Override
    public void onConncectionStatusChanged(boolean isConnected) {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    public void queryPurchases() {
        //We wait for load result
        billing_client.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
                if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                    Log.w(TAG, "queryPurchasesAsync() got an error response code: " + billingResult.getResponseCode());
                }

                onQueryPurchasesFinished(billingResult, purchases);
            }
        });
    }

    private void startServiceConnection() {
        // A call while an attempt is pending is ignored. Either setup callback or a synchronous
        // exception resets service_connecting, so a later call can try again.
        if (!service_connecting) {
            service_connecting = true;

            if (billing_client == null) {
                // enablePendingPurchases lets purchases arrive in a pending state, which
                // onPurchasesUpdated reports as onDelay. This object receives all purchase
                // updates.
                billing_client = BillingClient.newBuilder(ralnevo.getActivity())
                        .enablePendingPurchases().setListener(this)
                        .build();

                Log.d(TAG, "Starting billing service.");
            } else {
                Log.d(TAG, "Restarting billing service.");
            }

            try {
                billing_client.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingServiceDisconnected() {
                        service_connected = false;
                        service_connecting = false;
                    }

                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {

                        // Only a successful setup marks the client connected. It then queries
                        // owned purchases at once, so every successful connection also raises an
                        // onRestored event.
                        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                            service_connected = true;
                            queryPurchases();
                        }

                        service_connecting = false;
                    }
                });
            } catch (Exception e) {
                Log.d(TAG, "Failed to start billing service.");
                service_connecting = false;
            }
        }
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        // Only logged; consume outcomes are never raised to the host.
        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
            Log.d(TAG, "Consume success: " + purchaseToken);
        } else {
            Log.d(TAG, "Consume failure: " + billingResult.getResponseCode());
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // An OK result with a null list fails this test and matches no later test either, so it
        // reaches the last branch and raises onFailure carrying the OK code.
        if (result.getResponseCode() == BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase != null) {
                    // Only PURCHASED items are consumed and reported as onSuccess. Every other
                    // state goes to onDelay with the purchase token.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                        Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
                        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                        // Consumption runs before the event is raised, for every purchased item
                        // whatever its configured consumable flag. Its result is only logged in
                        // onConsumeResponse.
                        billing_client.consumeAsync(consumeParams, this);

                        String type = SDK_SUCCESS_KEY;
                        JSONObject transaction = new JSONObject();
                        JSONObject out_data = new JSONObject();

                        // "name" is added only when the first product id is configured; otherwise
                        // the event carries only the transaction.
                        if (sku_2_key.containsKey(purchase.getSkus().get(0))) {
                            String name = sku_2_key.get(purchase.getSkus().get(0));
                            try {
                                out_data.put("name", name);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        try {
                            transaction.put("purchase_data", purchase.getOriginalJson());
                            transaction.put("signature", purchase.getSignature());
                            transaction.put("token", purchase.getPurchaseToken());
                            transaction.put("sku", purchase.getSkus().get(0));
                            out_data.put("transaction", transaction);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Log.d(TAG, "onPurchasesUpdated transaction_data: " + transaction.toString());

                        ralnevo.raiseRalneVoEvent(SDK_KEY, type, out_data);

                    } else {
                        Log.d(TAG, "onPurchasesUpdated Purchase pending: " + result + ", purchase: " + purchase);
                        String type = SDK_DELAYED_KEY;
                        JSONObject out_data = new JSONObject();

                        try {
                            if (sku_2_key.containsKey(purchase.getSkus().get(0))) {
                                String name = sku_2_key.get(purchase.getSkus().get(0));
                                try {
                                    out_data.put("name", name);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            out_data.put("token", purchase.getPurchaseToken());
                            Log.d(TAG, "onPurchasesUpdated purchase: " + purchase.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        ralnevo.raiseRalneVoEvent(SDK_KEY, type, out_data);

                    }
                }
            }
        } else if (result.getResponseCode() == BillingResponseCode.USER_CANCELED) {
            Log.d(TAG, "purchase cancelled");
            JSONObject out_data = new JSONObject();

            String type = SDK_CANCELED_KEY;

            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    // Each matching purchase overwrites "name", so with several only the last
                    // configured one remains. A cancel with no list still raises the event with an
                    // empty object.
                    if (sku_2_key.containsKey(purchase.getSkus().get(0))) {
                        String name = sku_2_key.get(purchase.getSkus().get(0));
                        try {
                            out_data.put("name", name);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            ralnevo.raiseRalneVoEvent(SDK_KEY, type, out_data);
        }else if (result.getResponseCode() == BillingResponseCode.ITEM_ALREADY_OWNED) {
            // An already-owned item raises no event here.
            Log.d(TAG, "Purchase already exist");
        } else {
            Log.d(TAG, "Purchase code: " + result.getResponseCode());
            // The code and debug message are nested under "error" in the onFailure event.
            JSONObject out_data = new JSONObject();
            JSONObject error_data = new JSONObject();
            String type = SDK_FAILURE_KEY;

            try {
                error_data.put("code", result.getResponseCode());
                error_data.put("message", result.getDebugMessage());
                out_data.put("error", error_data);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ralnevo.raiseRalneVoEvent(SDK_KEY, type, out_data);
        }
    }

    // gets the version of this plugin
    private String getVersion() {
        // Written under "version" by the getVersion command.
        return "3";
    }
}
