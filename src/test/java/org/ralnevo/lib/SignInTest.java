package org.ralnevo.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.Field;

import org.cocos2dx.javascript.TestSupport;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralnevo.lib.core.ralnevo;
import org.ralnevo.lib.core.ralnevo_plugin;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Scans the registered plugins by getName and returns null when none matches, so a caller that
     * chains callCommand on the result gets a NullPointerException.
     */
    private static ralnevo_plugin plugin(String sdk) {
        for (ralnevo_plugin plugin : ralnevo.invokationsList) {
            if (plugin.getName().equals(sdk)) return plugin;
        }
        return null;
    }

    /** The screen the last command started answers, as Android hands its result to the activity. */
    private static void answer(Activity activity, int resultCode, Intent data) {
        ShadowActivity shadow = shadowOf(activity);
        // getNextStartedActivityForResult removes the pending intent from the queue, so each
        // answer uses up exactly one started screen; calling answer with none pending throws. idle
        // then runs the queued main-looper work, so result callbacks post their events before the
        // assertions read them.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, resultCode, data);
        TestSupport.idle();
    }

    private static int count(String sdk, String event) throws Exception {
        // Counts every event of that name for the sdk, whatever its payload.
        return TestSupport.events(sdk, event).size();
    }

    @Test
    public void facebookInitThrowsBeforeTheActivityIsGiven() throws Exception {
        // Clears the static initialized flag through reflection, so init behaves as a first run no
        // matter what earlier tests did.
        Field initialized = ralnevo_Facebook.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        JSONObject config = new JSONObject("{\"config\":{\"id\":\"1\"}}");
        // A fresh instance used before any activity exists is expected to fail with
        // ExceptionInInitializerError. Once TestSupport.start has run, the registered instance's
        // init returns true for the same config.
        assertThrows(ExceptionInInitializerError.class, () -> new ralnevo_Facebook().callCommand("init", config, new JSONObject()));
        TestSupport.start();
        assertTrue(plugin("facebook").callCommand("init", config, new JSONObject()));
    }

    @Test
    public void facebookLoginTokenLogoutAndGraph() throws Exception {
        Activity activity = TestSupport.start().get();
        ralnevo_plugin facebook = plugin("facebook");
        // Empty permission lists are refused: callCommand returns false, and the null check below
        // confirms that no screen was started.
        assertFalse(facebook.callCommand("requestReadPermissions", new JSONObject("{\"permissions\":[]}"), new JSONObject()));
        assertFalse(facebook.callCommand("requestPublishPermissions", new JSONObject("{\"permissions\":[]}"), new JSONObject()));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        TestSupport.call("facebook", "requestReadPermissions", "{\"permissions\":[\"email\",\"public_profile\"]}");
        // RESULT_OK with token, user id and comma-separated permission extras completes a login.
        // The getters below read these values back, with "email,public_profile" split into a
        // two-element JSON array.
        answer(activity, Activity.RESULT_OK, new Intent().putExtra("access_token", "T1").putExtra("user_id", "7")
                .putExtra("permissions", "email,public_profile"));
        assertEquals(1, count("facebook", "onLogin"));
        assertTrue(TestSupport.call("facebook", "isLoggedIn", "{}").getBoolean("status"));
        assertEquals("7", TestSupport.call("facebook", "getUserID", "{}").getString("userID"));
        assertEquals("T1", TestSupport.call("facebook", "getAccessToken", "{}").getString("token"));
        assertEquals("[\"email\",\"public_profile\"]", TestSupport.call("facebook", "getPermissionList", "{}").getJSONArray("permissions").toString());

        TestSupport.call("facebook", "requestPublishPermissions", "{\"permissions\":[\"publish_actions\"]}");
        // A cancelled result counts as onCancel. RESULT_OK with an empty intent counts as onError
        // rather than a login, so each count ends at one.
        answer(activity, Activity.RESULT_CANCELED, new Intent());
        TestSupport.call("facebook", "requestPublishPermissions", "{\"permissions\":[\"publish_actions\"]}");
        answer(activity, Activity.RESULT_OK, new Intent());
        assertEquals(1, count("facebook", "onCancel"));
        assertEquals(1, count("facebook", "onError"));

        TestSupport.call("facebook", "logout", "{}");
        assertFalse(TestSupport.call("facebook", "isLoggedIn", "{}").getBoolean("status"));
        // After logout, every getter returns false and writes nothing into its output object.
        for (String getter : new String[]{"getUserID", "getAccessToken", "getPermissionList"}) {
            JSONObject out = new JSONObject();
            assertFalse(getter, facebook.callCommand(getter, new JSONObject(), out));
            assertEquals(0, out.length());
        }
        assertEquals("stand-in", TestSupport.call("facebook", "getVersion", "{}").getString("version"));

        // api answers through an onGraphResponse event that carries the request id, an empty
        // response object and an error naming the method and path. The GraphRequest log line also
        // lists the param keys, here "[n]".
        TestSupport.call("facebook", "api", "{\"path\":\"me\",\"method\":\"POST\",\"params\":{\"n\":1},\"id\":\"r1\"}");
        JSONObject graph = TestSupport.events("facebook", "onGraphResponse").get(0);
        assertEquals("{} r1", graph.getJSONObject("response") + " " + graph.getString("id"));
        assertTrue(graph.getString("error").contains("POST /me"));
        assertTrue(ShadowLog.getLogsForTag("GraphRequest").get(0).msg.contains("POST /me [n]"));
        // The lower-case method "get" is rejected: callCommand returns false, and even after
        // idling no second onGraphResponse appears.
        assertFalse(facebook.callCommand("api", new JSONObject("{\"path\":\"me\",\"method\":\"get\",\"params\":{},\"id\":\"r2\"}"), new JSONObject()));
        TestSupport.idle();
        assertEquals(1, count("facebook", "onGraphResponse"));
    }

    @Test
    public void googleSignInResultsAndSignOut() throws Exception {
        Activity activity = TestSupport.start().get();
        // Before any sign-in, getAuthCode's output has no token key at all.
        assertFalse(TestSupport.call("google_sign_in", "getAuthCode", "{}").has("token"));
        TestSupport.call("google_sign_in", "signIn", "{}");
        // peek leaves the started intent in the queue, so answer can still use it up. The intent
        // carries the configured server client id as the server_client_id extra.
        assertEquals("local-client-id", shadowOf(activity).peekNextStartedActivityForResult().intent.getStringExtra("server_client_id"));
        answer(activity, Activity.RESULT_OK, new Intent().putExtra("id", "u1").putExtra("given_name", "Ann").putExtra("server_auth_code", "c1"));
        // The event's JSON keeps the order uid, auth_code, full_name, with the given_name extra
        // reported as full_name.
        assertEquals("{\"uid\":\"u1\",\"auth_code\":\"c1\",\"full_name\":\"Ann\"}", TestSupport.events("google_sign_in", "onGoogleSignIn").get(0).toString());
        assertTrue(TestSupport.call("google_sign_in", "isSignedIn", "{}").getBoolean("is_signed_in"));
        assertTrue(TestSupport.events("google_sign_in", "onIsSignedIn").get(0).getBoolean("is_signed_in"));
        assertEquals("c1", TestSupport.call("google_sign_in", "getAuthCode", "{}").getString("token"));

        // Events 1 and 2 come from these two attempts. The cancelled one carries error 0, and
        // RESULT_OK without account extras carries the coded error text checked below.
        TestSupport.call("google_sign_in", "signIn", "{}");
        answer(activity, Activity.RESULT_CANCELED, new Intent());
        TestSupport.call("google_sign_in", "signIn", "{}");
        answer(activity, Activity.RESULT_OK, new Intent());
        assertEquals(0, TestSupport.events("google_sign_in", "onGoogleSignIn").get(1).getInt("error"));
        assertEquals("12500: no account in the sign-in result", TestSupport.events("google_sign_in", "onGoogleSignIn").get(2).getString("error"));

        // signOut raises exactly one onGoogleSignOut, and isSignedIn then reports false.
        TestSupport.call("google_sign_in", "signOut", "{}");
        assertEquals(1, count("google_sign_in", "onGoogleSignOut"));
        assertFalse(TestSupport.call("google_sign_in", "isSignedIn", "{}").getBoolean("is_signed_in"));
    }
}
