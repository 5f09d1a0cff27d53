/*
 * Checks the firebase_messaging plugin. The extras of the launching intent are logged as JSON, and
 * the topic commands add to and remove from the FirebaseMessaging topic set.
 */
package org.galdetia.lib;

import static org.junit.Assert.*;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;

import org.cocos2dx.javascript.TestSupport;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralnevo.lib.core.ralnevo;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingTest {
    @Test
    public void topicsAreKeptAndLaunchExtrasLogged() throws Exception {
        // Only the campaign extra is set, so the logged JSON holds exactly that pair.
        TestSupport.start(new Intent().putExtra("campaign", "c1"));
        assertEquals("URL HASH: {\"campaign\":\"c1\"}", ShadowLog.getLogsForTag("firebase_messaging").get(0).msg);

        TestSupport.call("firebase_messaging", "subscribeToTopic", "{topic:'news'}");
        TestSupport.call("firebase_messaging", "subscribeToTopic", "{topic:'sales'}");
        assertTrue(FirebaseMessaging.getInstance().topics.contains("news"));
        // Unsubscribing news leaves only sales. A direct plugin call without a topic returns
        // false.
        TestSupport.call("firebase_messaging", "usubscribeFromTopic", "{topic:'news'}");
        assertEquals(java.util.Set.of("sales"), java.util.Set.copyOf(FirebaseMessaging.getInstance().topics));
        assertFalse(ralnevo.invokationsList.stream().filter(p -> p.getName().equals("firebase_messaging")).findFirst().get()
                .callCommand("subscribeToTopic", new JSONObject(), new JSONObject()));
    }
}
