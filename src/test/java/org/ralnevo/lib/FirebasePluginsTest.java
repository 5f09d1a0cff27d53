/*
 * Covers the analytics, dynamic link and remote config plugins through the ralnevo bridge. It
 * checks both the events recorded for the game and what the plugins hand to the Firebase classes.
 * status calls a plugin directly, so a test can see the boolean each command returns and tell bad
 * arguments apart. Remote config reads fetched values from a file named by a system property,
 * which the test sets and clears around the fetch.
 */
package org.ralnevo.lib;

import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.TestSupport;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralnevo.lib.core.ralnevo;
import org.ralnevo.lib.core.ralnevo_plugin;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FirebasePluginsTest {
    static final String A = "firebase_analytics", D = "firebase_dynamic_link", R = "firebase_remote_config";

    /** The plugin's own answer, which the bridge does not pass on. */
    static boolean status(String sdk, String command, String json) throws Exception {
        // The first plugin with that name answers; an unknown sdk fails the test with its name.
        for (ralnevo_plugin plugin : ralnevo.invokationsList) {
            if (plugin.getName().equals(sdk)) return plugin.callCommand(command, new JSONObject(json), new JSONObject());
        }
        throw new AssertionError(sdk);
    }

    @Test
    public void analyticsLogsConvertedValuesAndKeepsTheUser() throws Exception {
        // This test launches its own activity without TestSupport.start, so the plugin list is
        // cleared by hand.
        ralnevo.invokationsList.clear();
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).create();
        // Before start the id is still undefined; after start and idle it is a 32-character
        // string.
        assertEquals("undefined", TestSupport.call(A, "getId", "{}").getString("id"));
        controller.start();
        TestSupport.idle();
        String id = TestSupport.call(A, "getId", "{}").getString("id");
        assertEquals(32, id.length());
        // No token is available here, so undefined is returned.
        assertEquals("undefined", TestSupport.call(A, "getToken", "{}").getString("token"));

        // Values are converted on the way: the string 2.5 becomes the double 2.5, the integer 3
        // becomes the long 3L, and the boolean true becomes the string true.
        TestSupport.call(A, "logEvent", "{event_name:'level_up',params:{d:'2.5',l:3,b:true}}");
        TestSupport.call(A, "setUserProperty", "{params:{tier:'gold'}}");
        TestSupport.call(A, "setUserId", "{user_id:'u7'}");
        TestSupport.call(A, "enableTracking", "{enable:false}");
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(controller.get());
        assertEquals("level_up", analytics.events.get(0).first);
        Bundle bundle = analytics.events.get(0).second;
        assertEquals(2.5, bundle.get("d"));
        assertEquals(3L, bundle.get("l"));
        assertEquals("true", bundle.get("b"));
        assertEquals("gold", analytics.userProperties.get("tier"));
        assertEquals("u7", analytics.userId);
        assertFalse(analytics.collectionEnabled);
        // A missing enable or params argument makes the command return false.
        assertFalse(status(A, "enableTracking", "{}"));
        assertFalse(status(A, "logEvent", "{event_name:'x'}"));
    }

    @Test
    public void dynamicLinksSendTheLongLinkAndTheOpeningLink() throws Exception {
        TestSupport.start();
        // Shared arguments; the two calls differ only in the iOS fallback fields.
        String args = "{url:'https://game.page.link',link:'https://game.example/invite',social_title:'T',social_desc:'D',"
                + "social_image_url:'https://game.example/i.png',store_url:'https://store.example/game',campaign:'spring',";
        TestSupport.call(D, "buildDynamicLink", args + "android_fallback_ios_bundle_id:'',android_fallback_ios_app_id:''}");
        TestSupport.call(D, "buildDynamicLink", args + "android_fallback_ios_bundle_id:'com.game',android_fallback_ios_app_id:'123'}");
        List<JSONObject> built = TestSupport.events(D, "onLinkBuildComplete");
        assertEquals(2, built.size());
        Uri plain = Uri.parse(built.get(0).getString("url")), ios = Uri.parse(built.get(1).getString("url"));
        assertEquals("https://game.example/invite", built.get(0).getString("request_link"));
        // The long link takes url's host and carries link, android_package (the app's package
        // name) and campaign as query parameters. An empty iOS bundle id leaves its parameter out.
        assertEquals("game.page.link", plain.getHost());
        assertEquals("https://game.example/invite", plain.getQueryParameter("link"));
        assertEquals("org.cocos2dx.javascript", plain.getQueryParameter("android_package"));
        assertEquals("spring", plain.getQueryParameter("campaign"));
        assertNull(plain.getQueryParameter("ios_bundle_id"));
        // With app id 123 the fallback url is built from that id.
        assertEquals("https://apps.apple.com/us/app/id123", ios.getQueryParameter("ios_fallback_url"));
        // Without the other fields, building returns false and sends no event, so the count stays
        // at 2.
        assertFalse(status(D, "buildDynamicLink", "{url:'https://game.page.link'}"));
        assertEquals(2, TestSupport.events(D, "onLinkBuildComplete").size());
        // A normal launch leaves the opening link empty.
        assertEquals("", TestSupport.call(D, "getOpenFromLink", "{}").getString("link"));

        // The list is cleared so that the plugin registered by the VIEW launch answers, returning
        // that intent's data uri.
        ralnevo.invokationsList.clear();
        Robolectric.buildActivity(AppActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://game.example/level/3"))).setup();
        assertEquals("https://game.example/level/3", TestSupport.call(D, "getOpenFromLink", "{}").getString("link"));
    }

    @Test
    public void remoteConfigFetchesActivatesAndFallsBackToDefaults() throws Exception {
        TestSupport.start();
        TestSupport.call(R, "setDefaults", "{params:{on:true,ratio:0.5,n:7,s:'def',p_a:'a'}}");
        // With no file property the fetch fails, and its error text names an IOException.
        System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY);
        TestSupport.call(R, "fetch", "{expiration_duration:0}");
        assertTrue(TestSupport.events(R, "onFailed").get(0).getString("error").contains("IOException"));

        Path file = Files.createTempFile("remote", ".json");
        Files.writeString(file, "{\"s\":\"remote\",\"n\":\"9\",\"p_b\":\"b\"}");
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, file.toString());
        try {
            TestSupport.call(R, "fetch", "{expiration_duration:3600}");
        } finally {
            // Cleared in finally so that a failing call does not leave the property set for later
            // tests.
            System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY);
        }
        assertEquals(1, TestSupport.events(R, "onSuccess").size());
        // Fetched values stay hidden until activateFetched, so s still gives the default def.
        assertEquals("def", TestSupport.call(R, "getString", "{key:'s'}").getString("value"));
        TestSupport.call(R, "activateFetched", "{}");
        assertEquals("remote", TestSupport.call(R, "getString", "{key:'s'}").getString("value"));
        // The fetched string 9 is read as the long 9. ratio and on come from the defaults, and
        // missing keys give false and the empty string.
        assertEquals(9, TestSupport.call(R, "getLong", "{key:'n'}").getLong("value"));
        assertEquals(0.5, TestSupport.call(R, "getDouble", "{key:'ratio'}").getDouble("value"), 0);
        assertTrue(TestSupport.call(R, "getBoolean", "{key:'on'}").getBoolean("value"));
        assertFalse(TestSupport.call(R, "getBoolean", "{key:'none'}").getBoolean("value"));
        assertEquals("", TestSupport.call(R, "getString", "{key:'none'}").getString("value"));
        // Prefix lookup merges both sources: p_a from the defaults and p_b from the fetched file.
        assertEquals("[\"p_a\",\"p_b\"]", TestSupport.call(R, "getKeysByPrefix", "{prefix:'p_'}").getJSONArray("keys").toString());
        // setDeveloperMode needs flag and getLong needs key; without them they return false.
        assertTrue(status(R, "setDeveloperMode", "{flag:true}"));
        assertFalse(status(R, "setDeveloperMode", "{}"));
        assertFalse(status(R, "getLong", "{}"));
    }
}
