/*
 * Static helpers that let the rest of the program reach Android services through the activity
 * returned by ralnevo.getActivity(): preferences, storage sizes, country codes, clipboard,
 * sharing, orientation, store review, wake locks and local notifications. Local notifications
 * share state across calls and sessions: scheduleLocalNotification takes each new id from
 * mCurrentNotificationID and records it as the highest id in a private preferences file. A delayed
 * notification is an AlarmManager broadcast whose request code is that id, and
 * NotificationsPublisher posts it when the alarm fires. clearAllNotifications walks the stored id
 * range to cancel those alarms. lockOrientation must run before unlockOrientation, because it
 * records the orientation that unlockOrientation restores.
 */
package org.cocos2dx.javascript;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.ralnevo.lib.core.ralnevo;

public class Helper {
    public enum Orientation {
        UNKNOWN,
        PORTRAIT,
        LANDSCAPE
    }

    /**
     * Intent extra keys that scheduleLocalNotification writes into the alarm broadcast and
     * NotificationsPublisher reads back.
     */
    private static final String NOTIFICATION = "notification";
    private static final String NOTIFICATION_ID = "notification-id";
    private static final String SHARED_PREF_NAME = "notification_data";
    /**
     * Preference keys for the highest notification id handed out so far and the lowest id still
     * worth cancelling, which bound the loop in clearAllNotifications.
     */
    private static final String SHARED_PREF_MAX_NOTIFICATION = "max_n";
    private static final String SHARED_PREF_MIN_NOTIFICATION = "min_n";
    /**
     * Last notification id handed out, seeded from the stored maximum on the first
     * getNotificationSharedPref call so ids keep rising across app restarts.
     */
    private static int mCurrentNotificationID = 0;
    private static SharedPreferences notificationSharedPref;

    /**
     * Timeout for the interaction wake lock, read on every touch so a later setWakeTimer call
     * changes it without reinstalling the listener.
     */
    private static long lockDelayMS;
    private static Orientation lastOrientation;
    /**
     * Requested orientation saved by lockOrientation, restored by unlockOrientation.
     */
    private static int defaultOrientation;

    /**
     * Keeps setWakeTimer from installing more than one touch listener.
     */
    private static boolean isWakeLockSet;
    private static PowerManager.WakeLock interactionWakeLock = null;

    /**
     * Scales by the system display density, so with density 2.0 a value of 10 dp gives 20 px.
     */
    public static float DPToPX(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Removes shown notifications, then cancels pending alarms for ids from the stored minimum to
     * the stored maximum. The PendingIntent is rebuilt with the same component and request code
     * used when scheduling, which is what lets AlarmManager match it, because the extras and the
     * flags are not part of that match.
     */
    public static void clearAllNotifications() {
        NotificationManager manager = (NotificationManager) ralnevo.getActivity().getSystemService(ralnevo.getActivity().NOTIFICATION_SERVICE);
        manager.cancelAll();

        // Must run before mCurrentNotificationID is read below, since the first call loads the
        // counter from preferences.
        SharedPreferences pref = getNotificationSharedPref();
        int max = pref.getInt(SHARED_PREF_MAX_NOTIFICATION, 0);
        int min = pref.getInt(SHARED_PREF_MIN_NOTIFICATION, 1);

        // With min 1 and max 5 this cancels ids 1 through 5. If min is above max, as after an
        // earlier clear with nothing scheduled since, nothing is cancelled.
        for (int id = min; id <= max; id++) {
            Log.d("cocos2d-x", " clear notification " + id);

            AlarmManager alarmManager = (AlarmManager)ralnevo.getActivity().getSystemService(ralnevo.getActivity().ALARM_SERVICE);
            Intent notificationIntent = new Intent(ralnevo.getActivity(), NotificationsPublisher.class);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) flags = PendingIntent.FLAG_IMMUTABLE;
            PendingIntent pendingIntent = PendingIntent.getBroadcast(ralnevo.getActivity(), id, notificationIntent, flags);
            try {
                alarmManager.cancel(pendingIntent);
            } catch (Exception e) {
                Log.e("cocos2d-x", "AlarmManager update was not canceled. " + e.toString());
            }
        }

        // Moves the lower bound past every id issued so far, so the next clear only walks ids
        // scheduled after this one: with the counter at 5, min becomes 6.
        pref.edit().putInt(SHARED_PREF_MIN_NOTIFICATION, mCurrentNotificationID + 1).apply();
    }

    /**
     * Decodes the bytes as UTF-8. Every Java platform supports that charset, so the empty-string
     * fallback is not reached in practice. A null array is not caught and throws.
     */
    public static String convertCStringToJniSafeString(byte[] bufIn) {
        String result;
        try {
            result = new String(bufIn, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("convertCStringToJniSafeString", "Couldn't convert the jbyteArray to jstring");
            result = "";
        }
        return result;
    }

    /**
     * Posts the copy and the confirmation toast to the UI thread, so this returns before the
     * clipboard is changed.
     */
    public static void copyToClipboard(final String content) {
        ralnevo.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) ralnevo.getActivity().getSystemService(ralnevo.getActivity().CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Copied Content", content);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(ralnevo.getActivity(), "Content copied to clipboard", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns the advertising id, null when the user has limited ad tracking, and an empty string
     * when no info comes back or any exception is thrown.
     */
    public static String getAdvertiserId() {
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ralnevo.getActivity());
            if (adInfo == null) {
                return "";
            }
            return adInfo.isLimitAdTrackingEnabled() ? null : adInfo.getId();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
        catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getAppStartupParams() {
        return AppActivity.getExtraParams();
    }

    /**
     * Reads from the private preferences file named dataName. The three typed getters below follow
     * the same pattern, each returning its type's zero or empty value when no preferences object
     * is obtained.
     */
    public static boolean getBooleanPropertyFromPreferences(String dataName, String key, boolean defValue) {
        SharedPreferences sharedPref = ralnevo.getActivity().getSharedPreferences(dataName, ralnevo.getActivity().MODE_PRIVATE);
        if (sharedPref == null) {
            return false;
        }
        return sharedPref.getBoolean(key, defValue);
    }

    /**
     * Country from the first configured locale, which may be empty when the locale has no region.
     */
    public static String getCountryCode() {
        String localeCode;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            localeCode = ralnevo.getActivity().getResources().getConfiguration().getLocales().get(0).getCountry();
        } else {
            localeCode = ralnevo.getActivity().getResources().getConfiguration().locale.getCountry();
        }
        return localeCode;
    }

    /**
     * Returns a size in bytes, or -1 on error. If fileName is itself a directory, its recursive
     * size is returned and flags are ignored. Otherwise fileName is resolved under each storage
     * root selected by the flag bits, and the sizes of those that are directories are added up.
     */
    public static double getDirectorySize(String fileName, int flags) {
        File targetFile;
        try {
            targetFile = new File(fileName);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return -1;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return -1;
        }

        try {
            if (targetFile.isDirectory()) {
                return getDirectorySizeRecursive(targetFile);
            }

            double total = 0;
            File cacheFile;
            String path;

            // Bit 1 selects internal files, bit 2 the internal cache, bit 4 the external cache and
            // bit 8 external files. For example, flags 3 sums the internal files and cache copies.
            if (((flags & 1) == 1)) {
                path = ralnevo.getActivity().getFilesDir().getAbsolutePath();
                cacheFile = new File(path, fileName);
                if (cacheFile.isDirectory()) {
                    total += getDirectorySizeRecursive(cacheFile);
                }
            }

            if (((flags & 2) == 2)) {
                path = ralnevo.getActivity().getCacheDir().getAbsolutePath();
                cacheFile = new File(path, fileName);
                if (cacheFile.isDirectory()) {
                    total += getDirectorySizeRecursive(cacheFile);
                }
            }

            if (((flags & 4) == 4)) {
                // The external directory getters can return null when external storage is
                // unavailable; the resulting NullPointerException is caught below, and the whole
                // call then returns -1 even if earlier bits already added to the total.
                path = ralnevo.getActivity().getExternalCacheDir().getAbsolutePath();
                cacheFile = new File(path, fileName);
                if (cacheFile.isDirectory()) {
                    total += getDirectorySizeRecursive(cacheFile);
                }
            }

            if (((flags & 8) == 8)) {
                path = ralnevo.getActivity().getExternalFilesDir(null).getAbsolutePath();
                cacheFile = new File(path, fileName);
                if (cacheFile.isDirectory()) {
                    total += getDirectorySizeRecursive(cacheFile);
                }
            }
            return total;
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Adds file lengths depth-first. A path that is not a directory, or cannot be listed, makes
     * listFiles return null, which counts as 0.
     */
    public static double getDirectorySizeRecursive(File dir) {
        double total = 0;
        File[] children;
        try {
            children = dir.listFiles();
        } catch (Exception e) {
            e.printStackTrace();
            return total;
        }

        if (children == null) return total;
        for (File child: children) {
            if (child.isDirectory()) {
                total += getDirectorySizeRecursive(child);
            }
            else {
                total += child.length();
            }
        }

        return total;
    }

    /**
     * Absolute path of the external cache directory, or an empty string when it cannot be
     * resolved.
     */
    public static String getExternalCacheDirPath() {
        String path = "";
        try {
            path = ralnevo.getActivity().getExternalCacheDir().getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    public static String getExternalFilesDirPath() {
        String path = "";
        try {
            path = ralnevo.getActivity().getExternalFilesDir(null).getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    public static float getFloatPropertyFromPreferences(String dataName, String key, float defValue) {
        SharedPreferences sharedPref = ralnevo.getActivity().getSharedPreferences(dataName, ralnevo.getActivity().MODE_PRIVATE);
        if (sharedPref == null) {
            return 0f;
        }
        return sharedPref.getFloat(key, defValue);
    }

    /**
     * First install time in milliseconds since the epoch, or 0 if the package lookup fails.
     */
    public static long getInstallationDate() {
        Context context = Cocos2dxActivity.getContext().getApplicationContext();
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static int getIntPropertyFromPreferences(String dataName, String key, int defValue) {
        SharedPreferences sharedPref = ralnevo.getActivity().getSharedPreferences(dataName, ralnevo.getActivity().MODE_PRIVATE);
        if (sharedPref == null) {
            return 0;
        }
        return sharedPref.getInt(key, defValue);
    }

    /**
     * Cached after the first call so both the scheduling and clearing code share one instance. The
     * first call also takes the counter up from the max id stored by an earlier session.
     */
    private static SharedPreferences getNotificationSharedPref () {
        if(notificationSharedPref == null) {
            notificationSharedPref = ralnevo.getActivity().getSharedPreferences(SHARED_PREF_NAME, ralnevo.getActivity().MODE_PRIVATE);
            mCurrentNotificationID = notificationSharedPref.getInt(SHARED_PREF_MAX_NOTIFICATION, 0);
        }
        return notificationSharedPref;
    }

    public static String getStringPropertyFromPreferences(String dataName, String key, String defValue) {
        SharedPreferences sharedPref = ralnevo.getActivity().getSharedPreferences(dataName, ralnevo.getActivity().MODE_PRIVATE);
        if (sharedPref == null) {
            return "";
        }
        return sharedPref.getString(key, defValue);
    }

    /**
     * Two-letter upper-case country code, tried in order from the SIM, then the mobile network,
     * then the locale, falling back to an empty string. For example, a SIM ISO of "fr" gives "FR".
     */
    public static String getUserCountry()
    {
        try
        {
            final TelephonyManager tm = (TelephonyManager)ralnevo.getActivity().getSystemService(ralnevo.getActivity().TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) return simCountry.toUpperCase(Locale.US);
            else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA)
            {
                final String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) return networkCountry.toUpperCase(Locale.US);
            }
        } catch (Exception ignored) {}

        try {
            return getCountryCode().toUpperCase(Locale.US);
        } catch (Exception ignored) {}

        return "";
    }

    /**
     * The restored flag is read before any reset, so a call with isReset true still reports the
     * earlier state and later calls report the cleared one.
     */
    public static boolean isAndroidDataRestored(boolean isReset) {
        boolean res = AppBackupAgent.isDataRestored(ralnevo.getActivity());
        Log.d("cocos2d-x", "isAndroidDataRestored : " + res);
        if (isReset) {
            AppBackupAgent.resetRestoredState(ralnevo.getActivity());
        }
        return res;
    }

    /**
     * Pins the activity to whichever orientation the screen currently has, judged by comparing
     * width and height. A square display counts as landscape.
     */
    public static void lockOrientation() {
        Orientation currentOrientation;

        final Orientation screenOrientationPortrait  = Orientation.PORTRAIT;
        final Orientation screenOrientationLandscape = Orientation.LANDSCAPE;

        // Saved before the orientation is pinned, so unlockOrientation can put the activity back
        // to its earlier request.
        defaultOrientation = ralnevo.getActivity().getRequestedOrientation();

        DisplayMetrics metrics = new DisplayMetrics();
        ralnevo.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if (metrics.widthPixels < metrics.heightPixels)
            currentOrientation = screenOrientationPortrait;
        else
            currentOrientation = screenOrientationLandscape;

        if (currentOrientation == Orientation.LANDSCAPE) {
            ralnevo.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            lastOrientation = currentOrientation;
        }

        else if (currentOrientation == Orientation.PORTRAIT) {
            ralnevo.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            lastOrientation = currentOrientation;
        }
    }

    /**
     * Requests the Play review flow on the UI thread and launches it only if the request succeeds.
     * The true result is returned at once and says nothing about whether the prompt was shown.
     */
    public static boolean openStoreReviewController() {
        ralnevo.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ReviewManager manager = ReviewManagerFactory.create(ralnevo.getActivity().getBaseContext());
                Task<ReviewInfo> request = manager.requestReviewFlow();
                request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                    @Override
                    public void onComplete(Task<ReviewInfo> task) {
                        // On failure the game simply continues without a review prompt
                        if (task.isSuccessful()) {
                            ReviewInfo reviewInfo = task.getResult();
                            manager.launchReviewFlow(ralnevo.getActivity(), reviewInfo);
                        }
                    }
                });
            }
        });
        return true;
    }

    /**
     * Builds a notification that opens the activity with deeplink as its "extraParams" extra,
     * posting it now when earliestFireInSeconds is 0 or less, or otherwise later through an alarm.
     * Returns without doing anything on API levels up to and including O_MR1.
     */
    public static void scheduleLocalNotification(String alertTitle, String alertBody, long earliestFireInSeconds,
                                                 boolean disableAnimation, long notificationId,
                                                 String channelName, String channelDescription, String deeplink) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) return;

        NotificationManager mNotificationManager = (NotificationManager)
                ralnevo.getActivity().getSystemService(ralnevo.getActivity().NOTIFICATION_SERVICE);
        SharedPreferences pref = getNotificationSharedPref();
        // Fire time in wall-clock milliseconds: a delay of 60 seconds gives now plus 60000.
        long when = System.currentTimeMillis() + earliestFireInSeconds * 1000;

        int notificationIcon = ralnevo.getActivity().getResources().getIdentifier("ic_launcher", "mipmap", ralnevo.getActivity().getPackageName());
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1){
            notificationIcon = ralnevo.getActivity().getResources().getIdentifier("ic_launcher_background", "drawable", ralnevo.getActivity().getPackageName());
        }

        // One channel per caller-supplied id, for example "channel-7". Creating a channel whose id
        // already exists leaves its user settings in place.
        String channelId = String.format("channel-%d", notificationId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription(channelDescription);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder mBuilder =new NotificationCompat.Builder(ralnevo.getActivity(), channelId)
                .setSmallIcon(notificationIcon)
                .setContentTitle(alertTitle)
                .setContentText(alertBody)
                .setWhen(when);

        Intent intent = new Intent(ralnevo.getActivity(), ralnevo.getActivity().getClass());
        intent.putExtra("extraParams", deeplink);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(ralnevo.getActivity());
        stackBuilder.addParentStack(ralnevo.getActivity().getClass());
        stackBuilder.addNextIntent(intent);

        // Keeps the low 28 bits of the current time as the request code, so content intents made
        // at different times are less likely to share a PendingIntent and overwrite each other's
        // deeplink.
        int uniqueIntVal = (int) (System.currentTimeMillis() & 0xfffffff);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_IMMUTABLE;
        }

        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(uniqueIntVal, flags);
        mBuilder.setContentIntent(resultPendingIntent);

        // The modulo wraps the id back to 0 once it reaches Integer.MAX_VALUE instead of
        // overflowing to a negative value.
        mCurrentNotificationID = (mCurrentNotificationID + 1) % Integer.MAX_VALUE;
        // Persisted before the alarm is set, so clearAllNotifications can cancel this id even if
        // the app is killed before it fires.
        pref.edit().putInt(SHARED_PREF_MAX_NOTIFICATION, mCurrentNotificationID).apply();

        int notificationType = AlarmManager.RTC_WAKEUP;
        int notificationId2 = mCurrentNotificationID;
        AlarmManager alarmManager = (AlarmManager)ralnevo.getActivity().getSystemService(ralnevo.getActivity().ALARM_SERVICE);
        // A delayed notification travels as a built Notification parcelled into a broadcast whose
        // request code is the new id, which is what clearAllNotifications later matches.
        if (earliestFireInSeconds > 0) {
            Intent notificationIntent = new Intent(ralnevo.getActivity(), NotificationsPublisher.class);
            notificationIntent.putExtra(NOTIFICATION_ID, notificationId2);
            notificationIntent.putExtra(NOTIFICATION, mBuilder.build());
            Log.d("cocos2d-x", "sending notification id : " + notificationId2);
            // Without disableAnimation the alarm uses RTC, which does not wake the device and is
            // delivered only once it next wakes; with it, RTC_WAKEUP is used.
            if (!disableAnimation){
                notificationType = AlarmManager.RTC;
            }
            Log.d("cocos2d-x", "alarm type : " + notificationType);

            int flags2 = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flags2 = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
            }

            PendingIntent pendingIntent = PendingIntent.getBroadcast(ralnevo.getActivity(), notificationId2, notificationIntent, flags2);
            alarmManager.set(notificationType, when, pendingIntent);
        } else {
            mNotificationManager.notify(notificationId2, mBuilder.build());
        }
    }

    public static void sendCrashlyticsJSCrash(String strMessage) {
        LinkedList<StackTraceElement> jvm_and_js_stack = new LinkedList<>();
        String crash_msg = null;

        try {
            JSONObject jsonObject = new JSONObject(strMessage);

            crash_msg = jsonObject.getString("msg");
            String crash_filename = jsonObject.getString("filename");
            int crash_lineno = jsonObject.getInt("lineno");

            StackTraceElement stackElement = new StackTraceElement("js_class", crash_msg, crash_filename, crash_lineno);
            jvm_and_js_stack.add(stackElement);

            JSONArray payloadStack = jsonObject.getJSONArray("trace");
            for (int u = 0; u < payloadStack.length(); u++)
            {
                JSONObject stack_obj = payloadStack.getJSONObject(u);

                String stack_method = stack_obj.getString("method");
                String stack_filename = stack_obj.getString("filename");

                StackTraceElement javascriptStackElement = new StackTraceElement("js_class", stack_method, stack_filename, 0);
                jvm_and_js_stack.add(javascriptStackElement);
            }
        } catch(Exception any_exception) {
            return;
        }

        RuntimeException _crash_pad = new RuntimeException(crash_msg);
        //	put all the converted stack elements onto our fake exception
        _crash_pad.setStackTrace(jvm_and_js_stack.toArray(new StackTraceElement[jvm_and_js_stack.size()]));

        throw _crash_pad;
    }

    /**
     * Stores the delay on every call but attaches the touch listener only once. The activity must
     * be an AppActivity, or the cast throws.
     */
    public static void setWakeTimer(int delayMS) {
        lockDelayMS = delayMS;
        if (!isWakeLockSet) {
            isWakeLockSet = true;
            final AppActivity activity = (AppActivity) ralnevo.getActivity();
            activity.getGLSurfaceView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // On each finger lift, any held lock is released and replaced with a new
                    // screen-bright lock that times out after the current delay. The screen
                    // therefore stays on for that long after the last touch.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        PowerManager pm = (PowerManager) ralnevo.getActivity().getSystemService(ralnevo.getActivity().POWER_SERVICE);
                        if (getInteractionWakeLock() != null) {
                            if (getInteractionWakeLock().isHeld())
                                getInteractionWakeLock().release();
                        }
                        setInteractionWakeLock(pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "APP INTERACTION LOCK"));
                        getInteractionWakeLock().acquire(getLockDelayMS());
                    }
                    // Returning false leaves the event unconsumed, so the view still handles the
                    // touch.
                    return false;
                }
            });
        }
    }

    /**
     * Opens the system chooser for sending plain text, with title as both the subject extra and
     * the chooser heading.
     */
    public static void shareDialog(String body, String title)
    {
        Log.d("cocos2d-x", "open android share dialog");
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        sendIntent.putExtra(Intent.EXTRA_TEXT, body);



        ralnevo.getActivity().startActivity(Intent.createChooser(sendIntent, title));
    }
    /**
     * Relies on lockOrientation having run first. The last call below decides the result, leaving
     * the activity on the orientation recorded by lockOrientation.
     */
    public static void unlockOrientation() {
        if (lastOrientation == Orientation.LANDSCAPE)
            ralnevo.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else if (lastOrientation == Orientation.PORTRAIT)
            ralnevo.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ralnevo.getActivity().setRequestedOrientation(defaultOrientation);
    }

    public static PowerManager.WakeLock getInteractionWakeLock() {
        return interactionWakeLock;
    }
    public static void setInteractionWakeLock(PowerManager.WakeLock interactionWakeLock) {
        Helper.interactionWakeLock = interactionWakeLock;
    }
    public static long getLockDelayMS() {
        return lockDelayMS;
    }

    /**
     * Receives the alarm broadcast set by scheduleLocalNotification and posts the parcelled
     * notification under the id it carries, which is -1 when that extra is absent. A broadcast
     * with no notification is ignored.
     */
    public static class NotificationsPublisher extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("cocos2d-x", "got notification id : " + intent.getIntExtra(NOTIFICATION_ID, -1));
            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(context.NOTIFICATION_SERVICE);
            Notification notification = intent.getParcelableExtra(NOTIFICATION);

            if (notification == null) return;

            notificationManager.notify(intent.getIntExtra(NOTIFICATION_ID, -1), notification);
        }
    }
}
