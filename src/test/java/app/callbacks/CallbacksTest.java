/*
 * Robolectric tests for a family of task and adapter classes, each built from a target, an
 * argument and an integer kind. Running one is expected to deliver the argument to one specific
 * call on the target. Most checks go through ran, which runs the task and compares the newest
 * entry of a static calls list with the expected method name, target and argument. Other checks
 * collect deliveries in got through got::add. Several tests also check state left behind, such as
 * listeners unregistered, timeouts cleared, and sessions acquired only under the right flags.
 */
package app.callbacks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.*;
import android.os.*;
import android.view.*;
import android.view.inputmethod.InputMethodManager;

import androidx.core.location.*;
import androidx.core.location.LocationManagerCompat.*;
import androidx.core.util.Consumer;

import com.amazon.aps.shared.analytics.*;
import com.amazon.aps.shared.util.*;
import com.applovin.impl.*;
import com.applovin.impl.adview.*;
import com.applovin.impl.sdk.*;
import com.applovin.sdk.*;
import com.appsflyer.internal.*;
import com.chartboost.sdk.ads.*;
import com.chartboost.sdk.callbacks.*;
import com.chartboost.sdk.impl.*;
import com.google.android.datatransport.runtime.scheduling.persistence.*;
import com.google.android.exoplayer2.*;
import com.google.android.exoplayer2.audio.*;
import com.google.android.exoplayer2.decoder.*;
import com.google.android.exoplayer2.drm.*;
import com.google.android.exoplayer2.offline.*;
import com.google.android.exoplayer2.source.ads.*;
import com.google.android.exoplayer2.video.*;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableMap;
import com.google.common.util.concurrent.Callables;
import com.google.firebase.FirebaseApp;
import com.google.firebase.components.*;
import com.google.firebase.events.*;
import com.google.firebase.inject.*;
import com.google.firebase.messaging.*;
import com.ironsource.*;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.ads.nativead.*;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.sdk.controller.*;
import com.unity3d.ads.core.domain.*;
import com.unity3d.mediation.*;
import com.unity3d.mediation.banner.*;
import com.unity3d.services.store.core.api.*;
import com.vungle.ads.*;
import com.vungle.ads.internal.network.*;
import com.vungle.ads.internal.persistence.*;
import com.vungle.ads.internal.platform.*;

import java.util.*;
import java.util.concurrent.*;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.TestSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallbacksTest {
    /**
     * Sink for every callback built as got::add. JUnit creates a fresh test instance per method,
     * so each test starts with it empty.
     */
    private final List<Object> got = new ArrayList<>();

    /** A task constructor: (target, argument, kind). */
    interface Task {
        /**
         * Lets ran take any task class by constructor reference, such as ConsumerTask::new,
         * provided it has an (Object, Object, int) constructor.
         */
        Runnable make(Object target, Object argument, int kind);
    }

    /** Runs the task, then checks the call the stand-in recorded. */
    private static void ran(List<List<Object>> calls, Task task, int kind, String name, Object target, Object argument) {
        // Only the newest entry is compared. If the task records nothing, the previous test call's
        // entry is checked instead, which fails only when its name or values differ.
        task.make(target, argument, kind).run();
        check(calls, name, target, argument);
    }

    /**
     * Variant for SingleTargetTask, which takes no argument, so the expected entry is just the
     * name and the target.
     */
    private static void ran(List<List<Object>> calls, int kind, String name, Object target) {
        new SingleTargetTask(target, kind).run();
        check(calls, name, target);
    }

    private static void check(List<List<Object>> calls, Object... call) {
        // The varargs become the expected list, so check(calls, "e", db) expects [e, db]. An empty
        // calls list throws IndexOutOfBoundsException here.
        assertEquals(Arrays.asList(call), calls.get(calls.size() - 1));
    }

    @Test
    public void locationEventsReachTheCurrentListenerOnly() {
        LocationListenerCompat listener = new LocationListenerCompat() {
            public void onLocationChanged(Location l) { got.add(l); }
            public void onProviderEnabled(String p) { got.add("on " + p); }
            public void onProviderDisabled(String p) { got.add("off " + p); }
        };
        // transport and gnss are the two objects whose fields the second round clears.
        l_2 transport = new l_2(new k_2(listener));
        // A direct executor, so the callbacks run inside task.run and got can be asserted straight
        // after the loop.
        Executor ex = Runnable::run;
        i_2 gnss = new i_2(new GnssStatusCompat.Callback() {
            public void onStarted() { got.add("started"); }
            public void onStopped() { got.add("stopped"); }
            public void onFirstFix(int ttff) { got.add(ttff); }
            public void onSatelliteStatusChanged(GnssStatusCompat s) { got.add(s); }
        }, ex);
        Location gps = new Location("gps");
        GnssStatusCompat status = new GnssStatusCompat();
        // One task per callback. Their order fixes the order in got, and the 42 handed to
        // ListenerFirstFixTask is what onFirstFix is expected to receive.
        Runnable[] tasks = {new LocationTask(transport, gps, 0), new ProviderEnabledTask(transport, "gps", 0),
                new ProviderTask(transport, "network", 0), new ExecutorCallbackTask(gnss, ex, 0),
                new ExecutorEventTask(gnss, ex, 0), new ListenerFirstFixTask(gnss, ex, 42),
                new SatelliteExecutorTask(gnss, ex, status, 0)};
        for (Runnable task : tasks) {
            task.run();
        }
        assertEquals(List.of(gps, "on gps", "off network", "started", "stopped", 42, status), got);
        // Nulls transport.a and replaces gnss.c with an executor that drops every command. The
        // test expects a rerun of all seven tasks to add nothing, so the tasks are expected to
        // read these fields when they run, not when they were built.
        transport.a = null;
        gnss.c = command -> {};
        for (Runnable task : tasks) {
            task.run();
        }
        // Still 7: none of the seven reruns got through.
        assertEquals(7, got.size());

        Location network = new Location("network");
        // The list overload is expected to report each location in order, network before gps.
        listener.onLocationChanged(List.of(network, gps));
        new ConsumerTask((Consumer<Location>) got::add, gps, 0).run();
        // A null argument is expected to arrive as null rather than be skipped, giving [network,
        // gps, gps, null] after the first seven entries.
        new ConsumerEventTask((Consumer<Location>) got::add, null, 0).run();
        assertEquals(Arrays.asList(network, gps, gps, null), got.subList(7, 11));
    }

    @Test
    public void currentLocationComesOnceTimesOutAndCancelsOnce() {
        LocationManager manager = TestSupport.start().get().getSystemService(LocationManager.class);
        Looper main = Looper.getMainLooper();
        Handler handler = new Handler(main);
        // request is registered for GPS updates below, and its 1 s timeout task is stored in
        // request.f.
        f_2 request = new f_2(manager, handler, got::add);
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, request, main);
        handler.postDelayed(request.f = new SingleTargetTask(request, 0), 1000);
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        // Two fixes arrive, but the test expects only the first to be delivered, the listener to
        // be unregistered and f to be cleared.
        shadowOf(manager).simulateLocation(gps);
        shadowOf(manager).simulateLocation(gps);
        TestSupport.idle();
        assertFalse(shadowOf(manager).getLocationUpdateListeners().contains(request));
        assertNull(request.f);
        // Running a timeout after completion is expected to add nothing, so got stays [gps].
        new SingleTargetTask(request, 0).run();
        TestSupport.idle();
        assertEquals(List.of(gps), got);

        // late is never registered for updates, so only its timeout can fire; after the 2 s idle
        // it is expected to deliver null.
        f_2 late = new f_2(manager, handler, got::add);
        handler.postDelayed(late.f = new SingleTargetTask(late, 0), 1000);
        f_2 cancelled = new f_2(manager, handler, got::add);
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, cancelled, main);
        handler.postDelayed(cancelled.f = new SingleTargetTask(cancelled, 0), 1000);
        assertTrue(shadowOf(manager).getLocationUpdateListeners().contains(cancelled));
        // cancelled is cancelled before its timeout. It leaves the manager at once, and got ends
        // as [gps, null], holding only late's null, so its timeout never delivered.
        CallbackAdapter cancel = new CallbackAdapter(cancelled, 0);
        cancel.onCancel();
        assertFalse(shadowOf(manager).getLocationUpdateListeners().contains(cancelled));
        shadowOf(main).idleFor(2, TimeUnit.SECONDS);
        assertEquals(Arrays.asList(gps, null), got);
        assertNull(cancelled.f);
        // With d set again, a second onCancel leaves d untouched, which shows a cancel acts only
        // once.
        cancelled.d = got::add;
        cancel.onCancel();
        assertNotNull(cancelled.d);
    }

    @Test
    public void playerEventsReachTheirTargets() {
        VideoSize size = new VideoSize();
        // Kind 4 with a VideoSize is expected to reach got through the Player.Listener.
        new CallbackAdapter(size, 4).invoke((Player.Listener) got::add);
        assertEquals(List.of(size), got);
        var state = new SimpleBasePlayer.State();
        Player.Listener player = got::add;
        new CallbackAdapter(state, 0).invoke(player);
        // The same adapter with kind 0 and a State records call G on SimpleBasePlayer with the
        // state and the listener.
        check(SimpleBasePlayer.calls, "G", state, player);

        var drm = new DrmSessionEventListener.EventDispatcher();
        var drmListener = new DrmSessionEventListener() {};
        List<List<Object>> drmCalls = DrmSessionEventListener.EventDispatcher.calls;
        // One dispatcher driven by three task classes records three different calls, a, b and d.
        // Kind 4 alone does not choose the call; the task class matters too.
        ran(drmCalls, ExecutorCallbackTask::new, 4, "a", drm, drmListener);
        ran(drmCalls, ConsumerEventTask::new, 3, "b", drm, drmListener);
        ran(drmCalls, ExecutorEventTask::new, 4, "d", drm, drmListener);
        var video = new VideoRendererEventListener.EventDispatcher();
        List<List<Object>> videoCalls = VideoRendererEventListener.EventDispatcher.calls;
        ran(videoCalls, ConsumerEventTask::new, 4, "h", video, size);
        ran(videoCalls, ExecutorCallbackTask::new, 7, "a", video, new DecoderCounters());
        ran(videoCalls, ExecutorEventTask::new, 5, "b", video, "failed");
        ran(AudioRendererEventListener.EventDispatcher.calls, ProviderEnabledTask::new, 4, "c",
                new AudioRendererEventListener.EventDispatcher(), new IllegalStateException("sink"));

        var downloads = new DownloadManager();
        var service = new DownloadService();
        // push is built before the download is added, yet the service is expected to receive the
        // list as it stands when push runs.
        Runnable push = new ExecutorCallbackTask(new DownloadService.b_2(downloads), service, 5);
        downloads.downloads.add(new Download());
        push.run();
        assertEquals(downloads.downloads, service.notified);

        ran(AdsMediaSource.calls, ExecutorCallbackTask::new, 6, "c", new AdsMediaSource(), new AdsMediaSource.c());
        ran(ServerSideAdInsertionMediaSource.calls, ProviderTask::new, 4, "a", new ServerSideAdInsertionMediaSource(),
                ImmutableMap.of("ad", "state"));
    }

    @Test
    public void drmSessionIsPreacquiredOnlyWhilePreparedAndNotReleased() {
        DefaultDrmSessionManager manager = new DefaultDrmSessionManager();
        manager.playbackLooper = Looper.getMainLooper();
        var reference = new DefaultDrmSessionManager.d(manager, null);
        Format format = new Format();
        Runnable preacquire = new ConsumerTask(reference, format, 4);
        // The first run uses the manager's initial prepareCallsCount.
        preacquire.run();
        manager.prepareCallsCount = 1;
        reference.d = true;
        preacquire.run();
        // Both runs so far, one at the initial count and one at count 1 with d set, leave c null
        // and the set empty.
        assertNull(reference.c);
        assertTrue(manager.preacquiredSessionReferences.isEmpty());
        reference.d = false;
        // Clearing d lets the same task acquire, so c holds this format and the manager tracks
        // exactly this reference.
        preacquire.run();
        assertSame(format, reference.c.format);
        assertEquals(Set.of(reference), manager.preacquiredSessionReferences);
    }

    @Test
    public void firebaseAndDatatransportCallsReachTargets() {
        Event<String> event = new Event<>();
        // Map.entry pairs a handler with a direct executor, so the event lands in got
        // synchronously.
        new ProviderTask(Map.entry((EventHandler<String>) got::add, (Executor) Runnable::run), event, 5).run();
        assertEquals(List.of(event), got);
        // FirebaseMessaging.getInstance needs a default FirebaseApp, so one is initialized first.
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        ran(FirebaseMessaging.calls, ProviderTask::new, 6, "e", FirebaseMessaging.getInstance(), new TaskCompletionSource<Void>());
        ran(b_2.calls, ExecutorEventTask::new, 6, "a", new b_2(), new Intent("push"));
        // The target built is a k4.p_2, yet the entry is expected in ComponentRuntime.calls.
        ran(ComponentRuntime.calls, ConsumerEventTask::new, 5, "d", new k4.p_2(), (Provider<String>) () -> "config");
        // SQLiteDatabase.create(null) opens an in-memory database, so no file is needed.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        new CallbackAdapter(db, 0).a();
        check(SQLiteEventStore.calls, "e", db);
    }

    @Test
    public void keyboardIsShownForItsView() {
        AppActivity activity = TestSupport.start().get();
        // Kind 1 on a bare View is expected to show the soft keyboard, as the shadow
        // InputMethodManager reports.
        new SingleTargetTask(new View(activity), 1).run();
        assertTrue(shadowOf(activity.getSystemService(InputMethodManager.class)).isSoftInputVisible());
    }

    @Test
    public void adSdkKindsReachTheirTargets() {
        // Started first because AFi1hSDK below receives this activity.
        AppActivity activity = TestSupport.start().get();
        var ad = new AppLovinAd() {};
        var reward = Map.of("amount", "5");
        var interstitial = new Interstitial();
        var rewarded = new Rewarded();
        var initError = new yj();
        // Each task here casts got::add to a different SDK listener type, so the kind selects
        // which listener method reaches got. The assertion below fixes the order of the
        // deliveries.
        new ConsumerTask((AppLovinBidTokenCollectionListener) got::add, "token", 2).run();
        new ExecutorCallbackTask((AppLovinAdClickListener) got::add, ad, 3).run();
        new ProviderEnabledTask((AppLovinAdDisplayListener) got::add, "no fill", 2).run();
        // The two-argument reward method adds both values, so got gains the ad and then the reward
        // map.
        new SatelliteExecutorTask((AppLovinAdRewardListener) (a, m) -> got.addAll(List.of(a, m)), ad, reward, 1).run();
        new ConsumerTask((InterstitialCallback) got::add, interstitial, 3).run();
        new ProviderTask((RewardedCallback) got::add, rewarded, 3).run();
        new ConsumerTask((LevelPlayInitListener) got::add, initError, 6).run();
        assertEquals(List.of("token", ad, "no fill", ad, reward, interstitial, rewarded, initError), got);

        h4 h4 = new h4();
        h4.b_2 b = new h4.b_2();
        // CallbackAdapter is entered through a and apply here rather than run; each recorded entry
        // carries the receiver and the passed value.
        new CallbackAdapter(h4, 0).a(b);
        check(h4.calls, "f", h4, b);
        var alAd = new com.applovin.impl.sdk.ad.b_2();
        tl tl = new tl();
        new CallbackAdapter(alAd, 0).apply(tl);
        check(com.applovin.impl.sdk.ad.b_2.calls, "X", alAd, tl);
        j_2 j = new j_2();
        ran(j_2.calls, ExecutorEventTask::new, 2, "o", j, (AppLovinSdk.SdkInitializationListener) configuration -> {});
        // SingleTargetTask with kind 2 on the same j records h right after the o entry.
        ran(j_2.calls, 2, "h", j);
        var set = new CopyOnWriteArraySet<>();
        var hcEvent = new hc.a_2();
        // This ListenerFirstFixTask takes (set, 3, event), an order different from the location
        // test, and all three values are expected back in the entry.
        new ListenerFirstFixTask(set, 3, hcEvent).run();
        check(hc.calls, "b", set, 3, hcEvent);
        ran(am.calls, ExecutorCallbackTask::new, 2, "e", new am(), new pe());
        ran(a7_2.a_2.calls, LocationTask::new, 1, "d", new a7_2.a_2(), new a7_2());
        ran(a7_2.a_2.calls, ProviderTask::new, 1, "c", new a7_2.a_2(), new a7_2());
        Runnable r = () -> {};
        // The entry lands in a list on another class: the target is g_2 but the check reads
        // p9.calls. The same holds for xp with lq$a.calls, dq with kq.calls and BannerAd below.
        ran(p9.calls, LocationTask::new, 2, "e", new g_2(), r);
        ran(a_2.calls, ProviderEnabledTask::new, 1, "e", new a_2(),
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 2, 0));
        ran(qr.calls, ProviderEnabledTask::new, 3, "b", new qr(), "desc");
        ran(AFi1cSDK.calls, ConsumerEventTask::new, 2, "b", new AFi1cSDK(), r);
        ran(AFi1cSDK.calls, ExecutorEventTask::new, 3, "a", new AFi1cSDK(), r);
        ran(AFi1hSDK.calls, ProviderTask::new, 2, "a", new AFi1hSDK(), activity);
        var aps = new ApsAsyncUtil.ApsReturnRunnable() {};
        var apsListener = new ApsAsyncUtil.ApsExecutionListener() {};
        ran(ApsAsyncUtil.calls, ExecutorEventTask::new, 1, "a", aps, apsListener);
        ran(ApsAsyncUtil.calls, ConsumerEventTask::new, 1, "b", aps, apsListener);
        ran(ApsAsyncUtil.calls, ExecutorCallbackTask::new, 1, "c", aps, apsListener);
        ran(APSNetworkManager.calls, ConsumerTask::new, 1, "a", new APSNetworkManager(), new APSEvent());
        ran(gd.calls, 3, "a", new gd());
        // The target is a Supplier lambda, and the entry records that same lambda as the receiver.
        ran(Callables.calls, ExecutorCallbackTask::new, 8, "b", (Supplier<String>) () -> "name", r);
        LevelPlayAdInfo info = new LevelPlayAdInfo();
        ran(ak.calls, ConsumerTask::new, 5, "p", new ak(), info);
        ran(ak.calls, ProviderTask::new, 7, "l", new ak(), info);
        ran(ak.calls, ExecutorEventTask::new, 7, "i", new ak(), info);
        ran(lq$a.calls, ConsumerTask::new, 7, "b", new xp(), new dq());
        ran(kq.calls, ProviderTask::new, 8, "h", new dq(), new zp());
        ran(kq.calls, 5, "j", new fq());
        ran(LevelPlayNativeAd.calls, ConsumerEventTask::new, 6, "e", new LevelPlayNativeAd(), new AdInfo());
        ran(LevelPlayNativeAd.calls, ExecutorCallbackTask::new, 9, "c", new LevelPlayNativeAd(), new AdInfo());
        // The IronSourceError values are distinct objects, so a stale entry from a previous call
        // would fail the comparison.
        ran(qh.calls, ExecutorCallbackTask::new, 10, "c", new qh(), new IronSourceError(2, "y"));
        ran(qh.calls, ExecutorEventTask::new, 99, "b", new qh(), new li());
        ran(ik.calls, LocationTask::new, 3, "q", new ik(), info);
        ran(xj.calls, LocationTask::new, 4, "m", new xj(), new LevelPlayBannerAdViewListener() {});
        ran(xj.calls, ProviderEnabledTask::new, 99, "h", new xj(), info);
        ran(kt.calls, ProviderEnabledTask::new, 5, "d", new kt(), new tn());
        ran(oh.calls, ProviderEnabledTask::new, 6, "b", new oh(), new IronSourceError(3, "z"));
        ran(v_2.r_2.calls, ProviderEnabledTask::new, 7, "a", new v_2.r_2(), "loaded");
        ran(i6_2.calls, 4, "d", new i6_2());
        ran(x_2.calls, 99, "i", new x_2());
        ran(CommonInitAwaitingGetHeaderBiddingToken.calls, ProviderTask::new, 99, "b", new CommonInitAwaitingGetHeaderBiddingToken(), "t");
        // The target here is the plain int 3, which the entry in Store.calls records as its
        // receiver.
        ran(Store.calls, ExecutorCallbackTask::new, 11, "a", 3, "none");
        ran(BannerAd$adPlayCallback$1.calls, LocationTask::new, 99, "b", new BannerAd(), new VungleError());
        ran(FilePreferences.calls, ConsumerEventTask::new, 99, "a", new FilePreferences(), "id");
        ran(TpatSender.calls, ConsumerTask::new, 99, "b", new TpatSender(), "url");
        // The last target receives a Consumer built from got::add, but only the recorded call is
        // checked, not got.
        ran(AndroidPlatform.calls, ExecutorCallbackTask::new, 99, "b", new AndroidPlatform(), (Consumer<String>) got::add);
    }
}
