/*
 * Drives the iap plugin through ralnevo against a BillingClient whose listed products and next
 * results are set statically by each test. The plugin's replies are read as events recorded for
 * the game. CONFIG maps game names to store ids and types. startWithProducts lists two of them,
 * launches and inits, and optionally refreshes. The tests cover connection and restore, product
 * refresh, purchase outcomes and the plain queries.
 */
package org.galdetia.lib;

import static org.junit.Assert.*;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.List;

import org.cocos2dx.javascript.TestSupport;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralnevo.lib.core.ralnevo;
import org.ralnevo.lib.core.ralnevo_plugin;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingTest {
    /**
     * ghost maps to an id the store never lists, so it must be missing from the refreshed
     * products.
     */
    static final String CONFIG = "{\"config\":{\"items\":{\"gems\":{\"id\":\"gems_100\",\"type\":\"consumable\"},"
            + "\"vip\":{\"id\":\"vip_pass\",\"type\":\"non_consumable\"},\"ghost\":{\"id\":\"not_listed\",\"type\":\"consumable\"}}}}";

    static List<JSONObject> events(String name) throws Exception {
        return TestSupport.events("iap", name);
    }

    static ralnevo_plugin iap() {
        return ralnevo.invokationsList.stream().filter(p -> p.getName().equals("iap")).findFirst().get();
    }

    /**
     * Only the latest event of that name counts, since earlier calls in the same test leave their
     * own.
     */
    static JSONObject last(String name) throws Exception {
        List<JSONObject> all = events(name);
        return all.get(all.size() - 1);
    }

    /** The store lists gems and vip; the game starts, inits and refreshes its products. */
    static void startWithProducts(boolean refresh) throws Exception {
        // Products are listed before start so that they are there when init connects.
        BillingClient.listProduct("{\"productId\":\"gems_100\",\"type\":\"inapp\",\"title\":\"100 Gems\",\"description\":\"A pile\","
                + "\"price\":\"€0.99\",\"price_amount_micros\":990000,\"price_currency_code\":\"EUR\"}");
        BillingClient.listProduct("{\"productId\":\"vip_pass\",\"type\":\"inapp\",\"title\":\"VIP\",\"description\":\"Forever\","
                + "\"price\":\"€4.99\",\"price_amount_micros\":4990000,\"price_currency_code\":\"EUR\"}");
        TestSupport.start();
        TestSupport.call("iap", "init", CONFIG);
        if (refresh) {
            TestSupport.call("iap", "refreshProducts", CONFIG);
        }
    }

    @Test
    public void initConnectsAndRestoresNothingWhenUnpaid() throws Exception {
        startWithProducts(false);
        // With no purchases queued, init ends in one onRestored whose data is empty.
        assertEquals(0, events("onRestored").get(0).getJSONArray("data").length());
    }

    @Test
    public void refreshListsEachProductTheStoreLists() throws Exception {
        startWithProducts(true);
        JSONObject products = last("onProductRequestSuccess");
        JSONObject gems = products.getJSONObject("gems");
        assertEquals("100 Gems", gems.getString("title"));
        assertEquals("€0.99", gems.getString("price_locale"));
        // price is the micros amount divided by a million, so 990000 gives 0.99; price_locale
        // keeps the store's formatted string.
        assertEquals(0.99, gems.getDouble("price"), 0);
        assertEquals("A pile", gems.getString("description"));
        assertEquals("EUR", gems.getString("currency"));
        assertEquals("VIP", products.getJSONObject("vip").getString("title"));
        assertFalse(products.has("ghost"));
    }

    @Test
    public void refreshFailsWhenNotConnectedOrTheStoreErrs() throws Exception {
        TestSupport.start();
        // Refreshing before init fails with code 1, and one onRestored still arrives.
        TestSupport.call("iap", "refreshProducts", CONFIG);
        assertEquals("1", last("onProductRequestFailure").getString("error_code"));
        assertEquals(1, events("onRestored").size());

        BillingClient.queueFailure(6);
        TestSupport.call("iap", "refreshProducts", CONFIG);
        assertEquals(6, last("onProductRequestFailure").getInt("error_code"));
        // After a queued -3, the test expects the second refresh to report -1, and none of these
        // refreshes ever succeeds.
        BillingClient.queueFailure(-3);
        TestSupport.call("iap", "refreshProducts", CONFIG);
        TestSupport.call("iap", "refreshProducts", CONFIG);
        assertEquals(-1, last("onProductRequestFailure").getInt("error_code"));
        assertEquals(0, events("onProductRequestSuccess").size());
    }

    @Test
    public void purchaseEndsAsTheStoreAnswers() throws Exception {
        startWithProducts(true);
        // With nothing queued, the purchase ends in onCanceled.
        TestSupport.call("iap", "purchase", "{\"name\":\"gems\"}");
        assertEquals(1, events("onCanceled").size());

        BillingClient.queuePurchase(Purchase.PurchaseState.PURCHASED);
        TestSupport.call("iap", "purchase", "{\"name\":\"gems\"}");
        JSONObject transaction = last("onSuccess").getJSONObject("transaction");
        assertEquals("gems_100", transaction.getString("sku"));
        assertFalse(transaction.getString("signature").isEmpty());
        // The bought consumable gems is not among the restored items, so data is empty.
        TestSupport.call("iap", "restoreProducts", "{}");
        assertEquals(0, last("onRestored").getJSONArray("data").length());

        BillingClient.queuePurchase(Purchase.PurchaseState.PENDING);
        TestSupport.call("iap", "purchase", "{\"name\":\"vip\"}");
        assertEquals("vip", last("onDelay").getString("name"));
        // A second purchase of vip while the first is pending must add no event from any sdk, so
        // the total count is compared.
        int events = org.cocos2dx.lib.ScriptSide.events.size();
        TestSupport.call("iap", "purchase", "{\"name\":\"vip\"}");
        assertEquals(events, org.cocos2dx.lib.ScriptSide.events.size());

        BillingClient.queueFailure(6);
        TestSupport.call("iap", "purchase", "{\"name\":\"gems\"}");
        // A queued failure reaches the game as onFailure with the same code.
        assertEquals(6, last("onFailure").getJSONObject("error").getInt("code"));
    }

    @Test
    public void restoreGetProductVersionAndDebug() throws Exception {
        startWithProducts(true);
        BillingClient.queuePurchase(Purchase.PurchaseState.PENDING);
        TestSupport.call("iap", "purchase", "{\"name\":\"vip\"}");
        TestSupport.call("iap", "restoreProducts", "{}");
        JSONObject restored = last("onRestored").getJSONArray("data").getJSONObject(0);
        assertEquals("vip", restored.getString("name"));
        assertEquals("VIP", restored.getJSONObject("info").getString("title"));
        // The pending vip purchase is restored with its product info, the token onDelay gave and
        // purchase_state PENDING.
        assertEquals(last("onDelay").getString("token"), restored.getJSONObject("transaction").getString("token"));
        assertEquals(Purchase.PurchaseState.PENDING, restored.getJSONObject("transaction").getInt("purchase_state"));

        assertEquals("100 Gems", TestSupport.call("iap", "getProduct", "{\"key\":\"gems\"}").getString("title"));
        // An unknown key such as ghost makes the plugin itself return false, which only a direct
        // call shows.
        assertFalse(iap().callCommand("getProduct", new JSONObject("{\"key\":\"ghost\"}"), new JSONObject()));
        assertEquals("3", TestSupport.call("iap", "getVersion", "{}").getString("version"));
        assertTrue(iap().callCommand("setDebug", new JSONObject("{\"debug\":true}"), new JSONObject()));
    }
}
