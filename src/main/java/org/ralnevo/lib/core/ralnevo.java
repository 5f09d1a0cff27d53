/*
 * Holds process-wide static state that links native code with Android plugins. Plugins register
 * with addInvokation, receive the activity in init, get lifecycle callbacks forwarded
 * most-recent-first, and answer string commands routed by callCommand. Commands arrive as an sdk
 * name, a function name and a JSON string, and answers go back as JSON strings. Plugins send
 * events the other way through perform_native_action and raiseRalneVoEvent, which call JNI-bound
 * native methods. A second registry, nativeViewMap, gives integer ids to bound views, so native
 * code can size and position them through ralnevoNativeViewUtilities.
 */
package org.ralnevo.lib.core;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class ralnevo {
    public static String TAG = "ralnevo";
    /**
     * Starts true; this class changes it only through the show_app_open helper command.
     */
    public static AtomicBoolean showAppOpen = new AtomicBoolean(true);
    /**
     * Set by the hasNoAds helper command; it is false until that command arrives.
     */
    public static boolean hasNoAds;
    /**
     * Stored by init and null before it, so getActivity, getRootView and getStoreMetadata rely on
     * init having run.
     */
    private static Activity oActivity;
    private static String STORE_METADATA_KEY = "store";
    /**
     * push inserts at the head, so every loop here visits the most recently added plugin first.
     */
    public static LinkedList<ralnevo_plugin> invokationsList = new LinkedList<ralnevo_plugin>();
    /**
     * Next native view id; it starts at 0 and only grows, so ids are never handed out twice.
     */
    private static int _global_views_idx = 0;
    public static HashMap<Integer, ralnevoNativeView> nativeViewMap = new HashMap<>();
    public static boolean hack_IronSourceFirstRun = false;

    public static void addInvokation(
        ralnevo_plugin thisPlugin
    ) {
        Log.d("ALOG!", "sdkName invokated: " + thisPlugin.getName());
        invokationsList.push(thisPlugin);
    }

    public static Activity getActivity() {
        return oActivity;
    }

    /**
     * The decor view's root is cast to ViewGroup; this needs an activity stored by init.
     */
    public static ViewGroup getRootView() {
        return (ViewGroup) getActivity().getWindow().getDecorView().getRootView();
    }
    
    /**
     * Reads the application's manifest meta-data entry named "store". Any failure, including an
     * app with no meta-data bundle (NullPointerException), is logged and yields "" instead of
     * null.
     */
    public static String getStoreMetadata() {
        String value = null;
        try {
            PackageManager pm = oActivity.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(oActivity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            value = bundle.getString(STORE_METADATA_KEY);
        }
        catch (PackageManager.NameNotFoundException e) {
            Log.e("cocos2d-x",
                    "[ralnevo] Failed to load meta-data, NameNotFound: " + e.getMessage());
        }
        catch (NullPointerException e) {
            Log.e("cocos2d-x",
                    "[ralnevo] Failed to load meta-data, NullPointer: " + e.getMessage());
        }
        catch (Exception e) {
            Log.e("cocos2d-x",
                    "[ralnevo] Failed to load meta-data, Exception: " + e.getMessage());
        }

        if (value == null) {
            value = "";
        }

        return value;
    }

    /**
     * Example: ("cmp", "can_request_ads", "{}") finds the plugin named cmp and returns
     * {"value":true} or {"value":false}. A params string that is not a JSON object, even "",
     * returns the parsing-error JSON before anything is logged.
     */
    public static String callCommand(
        String sdkName,
        String functionName,
        String strMethodParams
    ) {
        JSONObject methodParams;
        JSONObject returnValue = new JSONObject();

        try {
            methodParams = new JSONObject(strMethodParams);
        } catch (JSONException e) {
            return "{\"error\":\"Parsing Error\"}";
        }

        // Log-forwarding calls are not logged here, so each forwarded line is not echoed a second
        // time.
        if(!functionName.equals("log") && !functionName.equals("sendNativeLog"))
            Log.d( TAG,
                "callCommand: sdk: " + sdkName + " , cmd: " + functionName);

        // Helper commands are handled here and never reach a plugin. An unknown helper function
        // still returns "{}", and a missing or non-boolean "value" yields the parsing-error JSON.
        if(sdkName.equals("ralnevo_helper")) {
            try {
                if(functionName.equals("hasNoAds")) {
                    hasNoAds = methodParams.getBoolean("value");
                }
                else if(functionName.equals("show_app_open")) {
                    showAppOpen.set(methodParams.getBoolean("value"));
                }
                else if(functionName.equals("sendNativeLog")) {
                    Log.d(TAG, "[Log from TS]: " + methodParams.getString("value"));
                }
            }
            catch(JSONException e) {
                return "{\"error\":\"Parsing Error\"}";
            }
            return returnValue.toString();
        }
        else {
            // The first plugin whose name matches wins; with duplicate names, that is the one
            // registered last. The plugin's boolean result is not checked, so the reply is
            // whatever the plugin wrote, often "{}".
            for (ralnevo_plugin thisPlugin : invokationsList) {
                if (thisPlugin.getName().equals(sdkName)) {
                    thisPlugin.callCommand(
                        functionName,
                        methodParams,
                        returnValue
                    );
                    return returnValue.toString();
                }
            }
        }

        return "{\"error\":\"SDK not found\"}";
    }

    /**
     * Sets UIWithResultDeadlock.ignore[0] under that array's own lock, then calls abort(). The
     * flag stays true until one of the lifecycle methods below sets it back to false.
     */
    public static void beforeOnDestroy()
    {
        synchronized(UIWithResultDeadlock.ignore)
        {
            UIWithResultDeadlock.ignore[0] = true;
        }

        UIWithResultDeadlock.abort();
    }

    /**
     * Clears the flag set by the before-call, then notifies plugins.
     */
    public static void onDestroy(){
        synchronized(UIWithResultDeadlock.ignore)
        {
            UIWithResultDeadlock.ignore[0] = false;
        }

        for (ralnevo_plugin thisPlugin : invokationsList) {
            thisPlugin.onDestroy();
        }
    }

    /**
     * Same steps as beforeOnDestroy, run ahead of a pause.
     */
    public static void beforeOnPause()
    {
        synchronized(UIWithResultDeadlock.ignore)
        {
            UIWithResultDeadlock.ignore[0] = true;
        }

        UIWithResultDeadlock.abort();
    }

    public static void onPause(){
        synchronized(UIWithResultDeadlock.ignore)
        {
            UIWithResultDeadlock.ignore[0] = false;
        }

        // Set on every pause and resume; nothing in this class clears it.
        hack_IronSourceFirstRun = true;

        for (ralnevo_plugin thisPlugin : invokationsList) {
            thisPlugin.onPause();
        }
    }

    /**
     * Same steps as beforeOnDestroy, run ahead of a stop.
     */
    public static void beforeOnStop()
    {
        synchronized(UIWithResultDeadlock.ignore)
        {
            UIWithResultDeadlock.ignore[0] = true;
        }

        UIWithResultDeadlock.abort();
    }

    public static void onStop(){
        synchronized(UIWithResultDeadlock.ignore)
        {
            UIWithResultDeadlock.ignore[0] = false;
        }

        for (ralnevo_plugin thisPlugin : invokationsList) {
            thisPlugin.onStop();
        }
    }

    /**
     * Clears the flag even when no before-call preceded it.
     */
    public static void onResume()
    {
        synchronized(UIWithResultDeadlock.ignore)
        {
            UIWithResultDeadlock.ignore[0] = false;
        }

        hack_IronSourceFirstRun = true;

        for (ralnevo_plugin thisPlugin : invokationsList) {
            thisPlugin.onResume();
        }
    }

    public static void onRestart()
    {
        synchronized(UIWithResultDeadlock.ignore)
        {
            UIWithResultDeadlock.ignore[0] = false;
        }

        for (ralnevo_plugin thisPlugin : invokationsList) {
            thisPlugin.onRestart();
        }
    }

    public static void onStart()
    {
        synchronized(UIWithResultDeadlock.ignore)
        {
            UIWithResultDeadlock.ignore[0] = false;
        }

        for (ralnevo_plugin thisPlugin : invokationsList) {
            thisPlugin.onStart();
        }
    }

    /**
     * Every plugin is notified and their answers are discarded; the method returns false in every
     * case.
     */
    public static boolean onBackPressed() {
        boolean result = false;
        for (ralnevo_plugin thisPlugin : invokationsList) {
            thisPlugin.onBackPressed();
        }
        return result;
    }

    /**
     * Same pattern as onBackPressed: all plugins see the result, and false is returned.
     */
    public static boolean onActivityResult(
        int requestCode,
        int resultCode,
        Intent data
    ) {
        for (ralnevo_plugin thisPlugin : invokationsList) {
            thisPlugin.onActivityResult(
                requestCode,
                resultCode,
                data
            );
        }
        return false;
    }

    /**
     * The activity is stored before plugins run init, because plugin init code such as the consent
     * plugin reads it back through getActivity.
     */
    public static void init(
        Activity activity
    ) {
        oActivity = activity;
        for (ralnevo_plugin thisPlugin : invokationsList) {
            thisPlugin.init(activity);
        }
    }

    /**
     * Binding is per placement name. A second call with a known placement returns the existing id
     * and drops the new view and listener; otherwise ids run 0, 1, 2 in call order.
     */
    public static int bindNativeView(View view, String placementName, IRalnevoNativeViewListener listener) {
        Log.d(TAG, "binding native view");

        for (Map.Entry<Integer, ralnevoNativeView> iter : nativeViewMap.entrySet()) {
            if (iter.getValue().placementName.equals(placementName)) {
                Log.d(TAG, "placement already binded, returning its id");
                return iter.getValue().id;
            }
        }


        int id = _global_views_idx++;
        nativeViewMap.put(id, new ralnevoNativeView(id, view, placementName, listener));
        return id;
    }

    /**
     * Asks the listener to release its view, but the map entry is kept, so the id and its
     * placement binding stay valid. Returns false for an unknown id or when releaseView throws.
     */
    public static boolean releaseNativeView(int viewId) {
        Log.d(TAG, "releaseNativeView id: " + viewId);
        try {
            if (nativeViewMap.containsKey(viewId)) {
                nativeViewMap.get(viewId).listener.releaseView();
                return true;
            }
        } catch (Exception e){
                e.printStackTrace();
        }
        return false;
    }


    /**
     * Sends args as a JSON string to native code through the JNI method; it returns false only
     * when sdkName or action is null.
     */
    public static boolean perform_native_action(
        String sdkName,
        String action,
        JSONObject args
    ) {
        if(sdkName != null && action != null) {
            performRalnevoActionOnCocosThread(sdkName, action, args.toString());
            return true;
        }

        return false;
    }

    /**
     * Works like perform_native_action, but it also logs the event and uses the other native entry
     * point.
     */
    public static boolean raiseRalneVoEvent(
            String sdkName,
            String name,
            JSONObject args) {

        if(sdkName != null && name != null) {
            Log.d(TAG, "raiseRalneVoEvent: sdk - " +  sdkName + ", name: " + name + ", data: " + args.toString());
            nativeRaiseRalneVoEvent(sdkName, name, args.toString());
            return true;
        }

        return false;
    }

    /**
     * Null entries in the plugin list are skipped.
     */
    public static void reportConnectionStatusChanged(
        boolean reachable
    ) {
        for (ralnevo_plugin thisPlugin : invokationsList) {
            if(thisPlugin != null) {
                thisPlugin.onConncectionStatusChanged(reachable);
            }
        }
    }

    /**
     * Implemented in the app's native library through JNI; calling them before that library is
     * loaded throws UnsatisfiedLinkError.
     */
    private static native void performRalnevoActionOnCocosThread(String sdkName, String action, String strArgs);
    private static native void nativeRaiseRalneVoEvent(String sdkName, String evName, String strArgs);
}
