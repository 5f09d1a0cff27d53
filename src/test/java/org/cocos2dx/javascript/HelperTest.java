/*
 * Exercises the static Helper calls against a freshly launched AppActivity and checks their
 * effects through Robolectric shadows of the platform services. Areas covered include local
 * notifications and their alarms, preference reads, device and app facts, backup and restore,
 * orientation, sharing, script crash reports, the touch wake lock and unit conversion. Each test
 * first calls TestSupport.start so Helper acts on the new activity. Work posted to the main
 * looper, such as a fired alarm's broadcast or a review launch, is only visible after
 * TestSupport.idle. Some tests reach private static or framework fields by reflection to reset or
 * read state.
 */
package org.cocos2dx.javascript;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.backup.BackupHelperDispatcher;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.Toast;

import com.google.android.play.core.review.ReviewManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.BackupAgentController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HelperTest {
    @Test
    public void notificationsPostAtOnceOrByAlarmAndAreCleared() throws Exception {
        AppActivity a = TestSupport.start().get();
        NotificationManager nm = a.getSystemService(NotificationManager.class);
        ShadowAlarmManager alarms = shadowOf(a.getSystemService(AlarmManager.class));
        // A delay of 0 posts at once on channel-7, whose name comes from the sixth argument. The
        // last argument becomes the extraParams extra of the intent the notification opens, and no
        // alarm is set.
        Helper.scheduleLocalNotification("Title", "Body", 0, true, 7, "Daily", "d", "deep://1");
        Notification now = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Daily", nm.getNotificationChannel("channel-7").getName());
        assertEquals("channel-7", now.getChannelId());
        assertEquals("Title", now.extras.getString(Notification.EXTRA_TITLE));
        // The deeplink is expected on the last of the saved intents.
        Intent[] open = shadowOf(now.contentIntent).getSavedIntents();
        assertEquals("deep://1", open[open.length - 1].getStringExtra("extraParams"));
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // Taken before scheduling so that the lower bound holds: a 60 second delay must trigger no
        // earlier than 60000 ms after this instant.
        long before = System.currentTimeMillis();
        Helper.scheduleLocalNotification("Later", "Body", 60, false, 8, "c", "d", "");
        // The fourth argument picks the alarm type: false gives RTC and true gives RTC_WAKEUP,
        // checked in that order below.
        Helper.scheduleLocalNotification("Wake", "Body", 60, true, 9, "c", "d", "");
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms.getScheduledAlarms();
        assertEquals(2, set.size());
        assertTrue(set.get(0).triggerAtTime >= before + 60000);
        assertEquals(List.of(AlarmManager.RTC, AlarmManager.RTC_WAKEUP), List.of(set.get(0).type, set.get(1).type));
        // Firing delivers the broadcast through the main looper, so idle is needed before Wake
        // appears. Together with the immediate notification that makes two active.
        alarms.fireAlarm(set.get(1));
        TestSupport.idle();
        assertEquals(2, nm.getActiveNotifications().length);
        assertEquals("Wake", shadowOf(nm).getAllNotifications().get(1).extras.getString(Notification.EXTRA_TITLE));
        // An empty intent carries no notification data, so the active count must stay at two.
        new Helper.NotificationsPublisher().onReceive(a, new Intent());
        assertEquals(2, nm.getActiveNotifications().length);

        // Clearing cancels both the shown notifications and every alarm still pending, here the
        // unfired Later one.
        Helper.clearAllNotifications();
        assertEquals(0, nm.getActiveNotifications().length);
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // After the in-memory counter and preferences are reset, an alarm set afterwards must
        // still be cancelled by the next clear.
        restartProcess();
        Helper.scheduleLocalNotification("Next", "Body", 60, true, 9, "c", "d", "");
        Helper.clearAllNotifications();
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // An id that still has a pending intent, as when the stored max was lost, posts the new content.
        Helper.scheduleLocalNotification("Old", "Body", 60, true, 9, "c", "d", "");
        // commit writes synchronously, so the lowered max_n is stored before restartProcess drops
        // the cached preferences. Worked: if Old got id n, max_n becomes n-1 and New is handed n
        // again while Old's alarm is still pending.
        int id = a.getSharedPreferences("notification_data", 0).getInt("max_n", 0);
        a.getSharedPreferences("notification_data", 0).edit().putInt("max_n", id - 1).commit();
        restartProcess();
        Helper.scheduleLocalNotification("New", "Body", 60, true, 9, "c", "d", "");
        // The title New, rather than Old, shows that the pending intent under the reused id now
        // carries the new content.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        TestSupport.idle();
        assertEquals("New", nm.getActiveNotifications()[0].getNotification().extras.getString(Notification.EXTRA_TITLE));
    }

    /** What a new process of the app forgets: the notification counter and the cached preferences. */
    private static void restartProcess() throws Exception {
        // Both fields are static in Helper, so a null owner works; the counter goes back to 0 and
        // the cached preferences to null.
        for (String name : new String[]{"mCurrentNotificationID", "notificationSharedPref"}) {
            java.lang.reflect.Field field = Helper.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("mCurrentNotificationID") ? 0 : null);
        }
    }

    @Test
    public void preferencesGiveTheStoredValueOrTheDefault() {
        AppActivity a = TestSupport.start().get();
        // commit rather than apply, so the values are written before Helper reads the d file.
        a.getSharedPreferences("d", 0).edit().putBoolean("b", true).putFloat("f", 1.5f).putInt("i", 3).putString("s", "x").commit();
        assertTrue(Helper.getBooleanPropertyFromPreferences("d", "b", false));
        assertEquals(1.5f, Helper.getFloatPropertyFromPreferences("d", "f", 0), 0);
        assertEquals(3, Helper.getIntPropertyFromPreferences("d", "i", 0));
        assertEquals("x", Helper.getStringPropertyFromPreferences("d", "s", null));
        // Each miss below, whether an absent key or the absent file e, must return the caller's
        // default unchanged.
        assertTrue(Helper.getBooleanPropertyFromPreferences("d", "no", true));
        assertEquals(2f, Helper.getFloatPropertyFromPreferences("d", "no", 2f), 0);
        assertEquals(4, Helper.getIntPropertyFromPreferences("e", "i", 4));
        assertEquals("y", Helper.getStringPropertyFromPreferences("d", "no", "y"));
    }

    @Test
    public void copyToClipboardCopiesAndToasts() {
        AppActivity a = TestSupport.start().get();
        // Besides the clip, a toast with fixed text is expected; ShadowToast records the latest
        // one shown.
        Helper.copyToClipboard("code 42");
        assertEquals("code 42", a.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        assertEquals("Content copied to clipboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void advertiserIdIsNullWhenTrackingIsLimited() {
        AppActivity a = TestSupport.start().get();
        // The id must be non-empty and the same on a second call. Once limit_ad_tracking is true
        // in the advertising_id preferences, null comes back instead.
        String id = Helper.getAdvertiserId();
        assertFalse(id.isEmpty());
        assertEquals(id, Helper.getAdvertiserId());
        a.getSharedPreferences("advertising_id", 0).edit().putBoolean("limit_ad_tracking", true).commit();
        assertNull(Helper.getAdvertiserId());
    }

    @Test
    public void userCountryFromSimThenNetworkUnlessCdmaThenLocale() {
        AppActivity a = TestSupport.start().get();
        var tm = shadowOf(a.getSystemService(TelephonyManager.class));
        // With no telephony data set, getCountryCode gives US from the default test locale.
        assertEquals("US", Helper.getCountryCode());
        tm.setSimCountryIso("fr");
        tm.setNetworkCountryIso("de");
        // A two-letter SIM iso wins over the network one and is upper-cased: fr gives FR.
        assertEquals("FR", Helper.getUserCountry());
        // A three-letter SIM value is passed over. With a GSM phone the network iso de is used
        // instead, giving DE.
        tm.setSimCountryIso("fra");
        tm.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        assertEquals("DE", Helper.getUserCountry());
        // For a CDMA phone the network iso is not used, and the answer falls back to the locale
        // country, US.
        tm.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        assertEquals("US", Helper.getUserCountry());
    }

    @Test
    public void directorySizesByPlaceOrWholePath() throws Exception {
        AppActivity a = TestSupport.start().get();
        File files = new File(a.getFilesDir(), "d/sub");
        files.mkdirs();
        Files.write(new File(files, "x").toPath(), new byte[3]);
        int i = 1;
        // i doubles before each write, so the cache, external cache and external files dirs get 2,
        // 4 and 8 bytes under d. The files dir holds 3 bytes in d/sub/x.
        for (File place : new File[]{a.getCacheDir(), a.getExternalCacheDir(), a.getExternalFilesDir(null)}) {
            new File(place, "d").mkdirs();
            Files.write(new File(place, "d/y").toPath(), new byte[i *= 2]);
        }
        // Worked sums: 3 gives 3 + 2 = 5 from the files dir and the cache, and 12 gives 4 + 8 = 12
        // from the two external dirs. Bytes in the nested sub directory are counted.
        assertEquals(5, Helper.getDirectorySize("d", 3), 0);
        assertEquals(12, Helper.getDirectorySize("d", 12), 0);
        // A full path is measured as given: the 3 bytes under files/d, not the 2 bytes in the
        // cache.
        assertEquals(3, Helper.getDirectorySize(files.getParent(), 2), 0);
        // A name found nowhere gives 0 even with 15, while a null name gives -1.
        assertEquals(0, Helper.getDirectorySize("none", 15), 0);
        assertEquals(-1, Helper.getDirectorySize(null, 1), 0);
        assertEquals(a.getExternalCacheDir().getAbsolutePath(), Helper.getExternalCacheDirPath());
        assertEquals(a.getExternalFilesDir(null).getAbsolutePath(), Helper.getExternalFilesDirPath());
    }

    @Test
    public void installationDateAndStartupDeeplink() {
        AppActivity a = TestSupport.start().get();
        // The mutable package info lets the test set firstInstallTime, which getInstallationDate
        // must return unchanged.
        shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).firstInstallTime = 1234L;
        assertEquals(1234L, Helper.getInstallationDate());
        // The default launch carries no extraParams, so the result is null. Creating another
        // AppActivity whose intent carries one makes Helper return that value.
        assertNull(Helper.getAppStartupParams());
        Robolectric.buildActivity(AppActivity.class, new Intent().putExtra("extraParams", "deep://x")).create();
        assertEquals("deep://x", Helper.getAppStartupParams());
    }

    @Test
    public void dataRestoredFlagIsReadThenReset() {
        AppActivity a = TestSupport.start().get();
        // Reading with false leaves the mark in place. Reading with true still returns it but
        // resets it, so the next read is false.
        assertFalse(Helper.isAndroidDataRestored(false));
        AppBackupAgent.markRestored(a);
        assertTrue(Helper.isAndroidDataRestored(false));
        assertTrue(Helper.isAndroidDataRestored(true));
        assertFalse(Helper.isAndroidDataRestored(false));
    }

    @Test
    public void backupHoldsTheGamesPreferenceFilesButNotTheRestoredState() throws Exception {
        AppActivity a = TestSupport.start().get();
        a.getSharedPreferences("game_data", Context.MODE_PRIVATE).edit().putInt("level", 3).commit();
        PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("sound", true).commit();
        AppBackupAgent.markRestored(a);
        // After create, the agent's dispatcher must hold a helper under the key prefs. Its private
        // mHelpers map and the helper's mPrefGroups array are read by reflection.
        AppBackupAgent agent = BackupAgentController.of(new AppBackupAgent()).create().get();
        Object helper = ((Map<?, ?>) field(BackupHelperDispatcher.class, agent.getDispatcher(), "mHelpers")).get("prefs");
        List<String> files = List.of((String[]) field(SharedPreferencesBackupHelper.class, helper, "mPrefGroups"));
        // The default preferences file is the package name plus _preferences. app_backup_state
        // must not be backed up, even after markRestored.
        assertTrue(files.containsAll(List.of("game_data", a.getPackageName() + "_preferences")));
        assertFalse(files.contains("app_backup_state"));
    }

    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void orientationLocksToTheScreenAndUnlocksToTheDefault() {
        AppActivity a = TestSupport.start().get();
        // Locking follows the current configuration: the default portrait gives PORTRAIT, and
        // after setQualifiers +land the same call gives LANDSCAPE. Unlocking returns to
        // UNSPECIFIED.
        Helper.lockOrientation();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        Helper.unlockOrientation();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, a.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        Helper.lockOrientation();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
    }

    @Test
    public void storeReviewIsRequestedAndLaunched() {
        AppActivity a = TestSupport.start().get();
        // launched is static, so it is cleared first and only this test's launch is counted.
        ReviewManager.launched.clear();
        assertTrue(Helper.openStoreReviewController());
        // The request completes through the main looper; after idle exactly one launch for this
        // package is expected.
        TestSupport.idle();
        assertEquals(List.of(a.getPackageName()), ReviewManager.launched);
    }

    @Test
    public void shareDialogOpensAChooserForText() {
        AppActivity a = TestSupport.start().get();
        Helper.shareDialog("body", "title");
        // shareDialog starts a chooser whose EXTRA_INTENT is a plain-text SEND, with the title as
        // subject and the body as text.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(List.of(Intent.ACTION_SEND, "text/plain", "title", "body"), List.of(send.getAction(), send.getType(),
                send.getStringExtra(Intent.EXTRA_SUBJECT), send.getStringExtra(Intent.EXTRA_TEXT)));
    }

    @Test
    public void jsCrashThrowsWithJsFramesUnlessMalformed() {
        TestSupport.start();
        // The crash JSON becomes a thrown RuntimeException whose message is msg. Frame 0 is built
        // from msg, filename and lineno, later frames come from trace, and a trace entry without a
        // line number gets 0.
        RuntimeException e = assertThrows(RuntimeException.class, () -> Helper.sendCrashlyticsJSCrash(
                "{\"msg\":\"boom\",\"filename\":\"main.js\",\"lineno\":12,\"trace\":[{\"method\":\"f\",\"filename\":\"a.js\"}]}"));
        assertEquals("boom", e.getMessage());
        StackTraceElement[] st = e.getStackTrace();
        assertEquals(List.of("boom", "main.js", 12, "f", "a.js", 0), List.of(st[0].getMethodName(), st[0].getFileName(),
                st[0].getLineNumber(), st[1].getMethodName(), st[1].getFileName(), st[1].getLineNumber()));
        // Input that is not JSON must return without throwing, or the test fails here.
        Helper.sendCrashlyticsJSCrash("not json");
    }

    @Test
    public void touchReleaseTakesABrightWakeLockForTheDelay() {
        AppActivity a = TestSupport.start().get();
        // ACTION_DOWN takes no lock. ACTION_UP acquires one tagged APP INTERACTION LOCK, lasting
        // the delay set at that moment.
        Helper.setWakeTimer(1000);
        a.getGLSurfaceView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertNull(ShadowPowerManager.getLatestWakeLock());
        a.getGLSurfaceView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        assertTrue(first.isHeld());
        assertEquals("APP INTERACTION LOCK", shadowOf(first).getTag());
        Helper.setWakeTimer(5000);
        // A new release drops the held lock and takes a new one that lasts the new 5000 ms delay.
        a.getGLSurfaceView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        PowerManager.WakeLock second = ShadowPowerManager.getLatestWakeLock();
        assertFalse(first.isHeld());
        // idleFor advances the clock: at 4000 ms the second lock is still held, and at 5001 ms it
        // has been released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertTrue(second.isHeld());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
        assertFalse(second.isHeld());
    }

    @Test
    public void dpToPxAndUtf8Bytes() {
        TestSupport.start();
        // xhdpi means density 2, so 16 dp gives 32 px.
        RuntimeEnvironment.setQualifiers("xhdpi");
        assertEquals(32f, Helper.DPToPX(16), 0);
        // The accented character takes two bytes in UTF-8, and the conversion must decode them
        // back to the same single character.
        assertEquals("h\u00e9llo", Helper.convertCStringToJniSafeString("h\u00e9llo".getBytes(UTF_8)));
    }
}
