/*
 * Checks the ralnevo core: plugin registration, lifecycle forwarding, command routing by plugin
 * name, events and actions sent to the script side, native view binding, network reports, and
 * UIWithResultDeadlock handing UI-thread results to other threads. Recorder and ViewOwner log
 * every call as a string, so a whole sequence is compared with one list equality. Recorder's
 * pause, stop and destroy entries capture UIWithResultDeadlock.ignore[0] at the moment of the
 * call, which tells the time inside the activity's super lifecycle methods apart from the time
 * plugins are notified. Static flags that a test changes in ralnevo are set back at its end.
 */
package org.ralnevo.lib.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.TestSupport;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class RalnevoTest {
    /** Records each call a plugin receives, with the ignore flag as it stood. */
    static class Recorder implements ralnevo_plugin {
        final List<String> calls = new ArrayList<>();
        Activity activity;

        public String getName() { return "recorder"; }
        public boolean callCommand(String command, JSONObject params, JSONObject result) {
            // Echoes the command followed by params' x; a missing x makes getString throw, and the
            // method then reports false.
            try { result.put("echo", command + params.getString("x")); } catch (Exception e) { return false; }
            return true;
        }
        public void init(Activity activity) { this.activity = activity; calls.add("init"); }
        public void onStart() { calls.add("start"); }
        public void onRestart() { calls.add("restart"); }
        public void onResume() { calls.add("resume"); }
        /**
         * Appending ignore[0] records the flag as the plugin saw it; the expected "pausefalse"
         * shows plugins are called outside the span in which it is true.
         */
        public void onPause() { calls.add("pause" + UIWithResultDeadlock.ignore[0]); }
        public void onStop() { calls.add("stop" + UIWithResultDeadlock.ignore[0]); }
        public void onDestroy() { calls.add("destroy" + UIWithResultDeadlock.ignore[0]); }
        public boolean onBackPressed() { calls.add("back"); return true; }
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) { calls.add("result" + requestCode + "/" + resultCode); return true; }
        public void onConncectionStatusChanged(boolean connected) { calls.add("connected" + connected); }
    }

    /** A view owner that records what the utilities ask of it. */
    static class ViewOwner implements IRalnevoNativeViewListener {
        final List<String> calls = new ArrayList<>();
        /**
         * A fixed content size of 320 by 50, which the utilities are expected to pass through
         * unchanged.
         */
        public float getNativeViewContentHeight() { return 50; }
        public float getNativeViewContentWidth() { return 320; }
        public void setOpacity(float alpha) { calls.add("opacity" + alpha); }
        public void setVisibility(boolean visible) { calls.add("visible" + visible); }
        public void releaseView() { calls.add("release"); }
        public void setViewRect(float x, float y, float w, float h) { calls.add("rect" + x + "," + y + "," + w + "," + h); }
    }

    @Test
    public void startRegistersOnceAndForwardsTheLifecycle() {
        ActivityController<AppActivity> controller = TestSupport.start();
        // Creating a second activity adds only the recorder to this count, so the built-in plugins
        // are registered once, while init still gives every plugin the newest activity.
        int registered = ralnevo.invokationsList.size();
        assertSame(controller.get(), ralnevo.getActivity());

        Recorder recorder = new Recorder();
        ralnevo.addInvokation(recorder);
        // The extraParams extra of the creating intent becomes available statically through
        // AppActivity.getExtraParams().
        AppActivity second = org.robolectric.Robolectric.buildActivity(AppActivity.class,
                new Intent().putExtra("extraParams", "deeplink://level/3")).create().get();
        assertEquals(registered + 1, ralnevo.invokationsList.size());
        assertSame(second, recorder.activity);
        assertEquals("deeplink://level/3", AppActivity.getExtraParams());

        List<Boolean> ignoredInsideSuper = new ArrayList<>();
        // These callbacks run inside the activity's super lifecycle methods, so they capture
        // ignore[0] as it stands there.
        controller.get().getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) {}
            public void onActivityStarted(Activity a) {}
            public void onActivityResumed(Activity a) {}
            public void onActivityPaused(Activity a) { ignoredInsideSuper.add(UIWithResultDeadlock.ignore[0]); }
            public void onActivityStopped(Activity a) { ignoredInsideSuper.add(UIWithResultDeadlock.ignore[0]); }
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            public void onActivityDestroyed(Activity a) { ignoredInsideSuper.add(UIWithResultDeadlock.ignore[0]); }
        });
        Intent request = new Intent(Intent.ACTION_PICK);
        // The result is delivered to request code 7 with RESULT_OK, which is -1, giving the entry
        // "result7/-1".
        controller.get().startActivityForResult(request, 7);
        shadowOf(controller.get()).receiveResult(request, Activity.RESULT_OK, new Intent());
        // The flag is expected to be true inside super for pause, stop and destroy but false when
        // plugins see them; restart comes before start, following Android's order.
        controller.pause().stop().restart().resume().destroy();
        // Back presses still reach plugins after destroy, and the recorder consumes them by
        // returning true.
        controller.get().onBackPressed();
        assertEquals(List.of("init", "result7/-1", "pausefalse", "stopfalse", "restart", "start", "resume", "destroyfalse", "back"),
                recorder.calls);
        assertEquals(List.of(true, true, true), ignoredInsideSuper);
    }

    @Test
    public void commandsReachTheirPluginAndHelperCommandsSetFlags() throws Exception {
        TestSupport.start();
        ralnevo.addInvokation(new Recorder());
        assertEquals("ping1", TestSupport.call("recorder", "ping", "{\"x\":1}").getString("echo"));
        // Unparsable params and unknown plugin names each produce a fixed JSON error string
        // instead of throwing.
        assertEquals("{\"error\":\"Parsing Error\"}", ralnevo.callCommand("recorder", "ping", "not json"));
        assertEquals("{\"error\":\"SDK not found\"}", ralnevo.callCommand("nobody", "ping", "{}"));

        // ralnevo_helper is handled by the core and sets static flags; sendNativeLog without a
        // value is a parsing error, and with one it logs under ralnevo.TAG with the prefix "[Log
        // from TS]: ".
        ralnevo.callCommand("ralnevo_helper", "hasNoAds", "{\"value\":true}");
        ralnevo.callCommand("ralnevo_helper", "show_app_open", "{\"value\":false}");
        assertTrue(ralnevo.hasNoAds);
        assertFalse(ralnevo.showAppOpen.get());
        assertEquals("{\"error\":\"Parsing Error\"}", ralnevo.callCommand("ralnevo_helper", "sendNativeLog", "{}"));
        ralnevo.callCommand("ralnevo_helper", "sendNativeLog", "{\"value\":\"hi\"}");
        assertEquals("[Log from TS]: hi", ShadowLog.getLogsForTag(ralnevo.TAG).get(ShadowLog.getLogsForTag(ralnevo.TAG).size() - 1).msg);
        // Restores the static flags so later tests see their defaults again.
        ralnevo.hasNoAds = false;
        ralnevo.showAppOpen.set(true);
    }

    @Test
    public void eventsAndActionsReachTheGame() throws Exception {
        TestSupport.start();
        // Both calls return true when the message is delivered; a null plugin name or a null
        // action is refused with false and sends nothing, so only one event reaches
        // ScriptSide.events.
        assertTrue(ralnevo.raiseRalneVoEvent("sdk", "onThing", new JSONObject("{\"a\":1}")));
        assertTrue(ralnevo.perform_native_action("sdk", "do_thing", new JSONObject("{\"b\":2}")));
        assertFalse(ralnevo.raiseRalneVoEvent(null, "onThing", new JSONObject()));
        assertFalse(ralnevo.perform_native_action("sdk", null, null));
        assertEquals(1, TestSupport.events("sdk", "onThing").get(0).getInt("a"));
        assertEquals(2, TestSupport.actions("sdk", "do_thing").get(0).getInt("b"));
        assertEquals(1, org.cocos2dx.lib.ScriptSide.events.size());
    }

    @Test
    public void nativeViewsAreBoundOncePerPlacementAndReachTheirOwner() {
        AppActivity activity = TestSupport.start().get();
        ViewOwner owner = new ViewOwner();
        View view = new View(activity);
        // Binding the same placement again returns the first id even with a new view and owner; a
        // new placement gets a larger id.
        int id = ralnevo.bindNativeView(view, "banner", owner);
        assertEquals(id, ralnevo.bindNativeView(new View(activity), "banner", new ViewOwner()));
        int other = ralnevo.bindNativeView(new View(activity), "other", owner);
        assertTrue(other > id);

        // The content sizes come from the owner, while the pixel size comes from the view's layout
        // bounds, 640 by 100 after layout().
        assertEquals(320f, ralnevoNativeViewUtilities.getNativeViewContentWidth(id), 0);
        assertEquals(50f, ralnevoNativeViewUtilities.getNativeViewContentHeight(id), 0);
        view.layout(0, 0, 640, 100);
        assertArrayEquals(new float[]{640, 100}, ralnevoNativeViewUtilities.getNativeViewSizeInPixels(id), 0);
        // The setters reach the owner only once the main looper runs, so TestSupport.idle() comes
        // before the check.
        ralnevoNativeViewUtilities.setNativeViewOpacity(id, 0.5f);
        ralnevoNativeViewUtilities.setNativeViewVisibility(id, true);
        ralnevoNativeViewUtilities.setNativeViewRect(id, 1, 2, 3, 4);
        TestSupport.idle();
        assertEquals(List.of("opacity0.5", "visibletrue", "rect1.0,2.0,3.0,4.0"), owner.calls);

        // Releasing a bound id calls releaseView and returns true; unknown ids return false, read
        // as zero sizes, and setters on them never reach an owner, so the call count stays at 4.
        assertTrue(ralnevo.releaseNativeView(id));
        assertFalse(ralnevo.releaseNativeView(9999));
        assertEquals("release", owner.calls.get(3));
        assertEquals(0f, ralnevoNativeViewUtilities.getNativeViewContentWidth(9999), 0);
        assertArrayEquals(new float[]{0, 0}, ralnevoNativeViewUtilities.getNativeViewSizeInPixels(9999), 0);
        ralnevoNativeViewUtilities.setNativeViewVisibility(9999, true);
        TestSupport.idle();
        assertEquals(4, owner.calls.size());
    }

    @Test
    public void storeMetadataAndConnectionReports() {
        TestSupport.start();
        // This app build reports "google" as its store; reportConnectionStatusChanged forwards the
        // state to every registered plugin.
        assertEquals("google", ralnevo.getStoreMetadata());
        Recorder recorder = new Recorder();
        ralnevo.addInvokation(recorder);
        ralnevo.reportConnectionStatusChanged(false);
        assertEquals(List.of("connectedfalse"), recorder.calls);
    }

    @Test
    public void uiCallsHandTheirResultBackUnlessIgnoredOrAborted() throws Exception {
        TestSupport.start();
        // On the main thread, run() calls the supplier directly and returns its value.
        assertEquals("ui", new UIWithResultDeadlock<>(() -> "ui").run());

        AtomicReference<Object> answer = new AtomicReference<>("unset");
        // From another thread, run() blocks until the main looper runs the supplier, so the loop
        // keeps idling the looper until the caller ends; a plain join would wait forever.
        Thread caller = new Thread(() -> answer.set(new UIWithResultDeadlock<>(() -> "ui").run()));
        caller.start();
        while (caller.isAlive()) {
            TestSupport.idle();
            caller.join(10);
        }
        assertEquals("ui", answer.get());

        Thread aborted = new Thread(() -> answer.set(new UIWithResultDeadlock<>(() -> "late").run()));
        aborted.start();
        // The caller is let go only once it is parked waiting, so that beforeOnPause() releases it
        // with null instead of "late".
        while (aborted.getState() != Thread.State.WAITING) {
            Thread.sleep(5);
        }
        ralnevo.beforeOnPause();
        aborted.join(5000);
        assertNull(answer.get());

        // Right after beforeOnPause(), a new call returns null without waiting; if it waited, the
        // join would time out with answer still "unset". The closing onPause() pairs with that
        // beforeOnPause().
        Thread ignored = new Thread(() -> answer.set(new UIWithResultDeadlock<>(() -> "never waited").run()));
        answer.set("unset");
        ignored.start();
        ignored.join(5000);
        assertNull(answer.get());
        ralnevo.onPause();
    }

    @Test
    public void networkPluginRaisesOnlyWhenTheStateFlips() throws Exception {
        AppActivity activity = TestSupport.start().get();
        Recorder recorder = new Recorder();
        ralnevo.addInvokation(recorder);
        // isConnected reports the state as an int, 1 or 0.
        assertEquals(1, TestSupport.call("network_connection", "isConnected", "{}").getInt("connected"));

        ConnectivityManager manager = activity.getSystemService(ConnectivityManager.class);
        // After the switch to disconnected info, onLost is delivered twice, yet only one event and
        // one plugin report follow, because reports are raised only when the state flips.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(shadowOf(manager).getNetworkCallbacks().isEmpty());
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onLost(null);
            callback.onLost(null);
        }
        assertEquals(1, TestSupport.events("network_connection", "onStatusChanged").size());
        assertEquals(0, TestSupport.events("network_connection", "onStatusChanged").get(0).getInt("connected"));
        assertEquals(List.of("connectedfalse"), recorder.calls);
        assertEquals(0, TestSupport.call("network_connection", "isConnected", "{}").getInt("connected"));

        // A new default network comes before the active network info has changed.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onAvailable(null);
        }
        // isConnected follows the onAvailable callback here, not the active network info, which
        // still says disconnected.
        assertEquals(1, TestSupport.call("network_connection", "isConnected", "{}").getInt("connected"));
    }
}
