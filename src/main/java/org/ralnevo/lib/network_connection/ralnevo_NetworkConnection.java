/*
 * Tracks whether the device has a network connection, answers the "isConnected" command from that
 * cached value, and raises an onStatusChanged event and a core status report when it flips. init
 * must run before any lifecycle call, because it stores the ConnectivityManager and the weak
 * activity reference that registration uses, and reads the starting state from the active network.
 * onStart and onResume register for changes, and onPause and onStop unregister, with one flag
 * keeping register and unregister paired. On API level N and above this uses a default network
 * callback that calls updateStatus(boolean). Below N it registers a CONNECTIVITY_ACTION broadcast
 * receiver on the activity.
 */
package org.ralnevo.lib.network_connection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;
import org.ralnevo.lib.core.ralnevo;
import org.ralnevo.lib.core.ralnevo_plugin;

public class ralnevo_NetworkConnection implements ralnevo_plugin {
    /**
     * Returned by getName; also used as the event source key and the log tag.
     */
    private String SDK_KEY = "network_connection";

    /**
     * Cached connectivity, written only by init and updateStatus(boolean), and read by
     * callCommand.
     */
    private boolean connected = false;
    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback = null;
    private NetworkConnectivityReceiver receiver = null;

    private WeakReference<Activity> activityWeak = null;

    /**
     * True from a register until the next unregister, so the overlapping calls onStart then
     * onResume register once, and onPause then onStop unregister once.
     */
    private boolean callbackRegistered = false;

    private void processRegisterNetworkCallbacks(){
        if (!callbackRegistered){
            callbackRegistered = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                registerNetworkCallbacks(this);
            } else {
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                if (receiver == null){
                    receiver = new NetworkConnectivityReceiver(this);
                }
                // If the activity has been collected, the receiver is not registered, but
                // callbackRegistered still reads true.
                Activity activity = activityWeak.get();
                if (activity != null) {
                    activity.registerReceiver(receiver, filter);
                }
            }
        }
    }

    private void processUnregisterNetworkCallbacks(){
        if (callbackRegistered){
            callbackRegistered = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    // unregisterNetworkCallback throws IllegalArgumentException for a callback
                    // that is not registered, so failures are logged rather than passed on.
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                }catch (Exception e){
                    e.printStackTrace();
                }
            } else {
                Activity activity = activityWeak.get();
                if (activity != null) {
                    activity.unregisterReceiver(receiver);
                }
            }
        }
    }

    private void registerNetworkCallbacks(final ralnevo_NetworkConnection connection) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The callback is built once and reused, so unregister gets the same object that was
            // registered in every cycle.
            if( networkCallback == null) {
                networkCallback = new ConnectivityManager.NetworkCallback() {

                    @Override
                    public void onAvailable(Network network) {
                        // The callback follows the default network, so its own call gives the
                        // status: the active network may not have changed yet when it comes.
                        connection.updateStatus(true);
                        Log.d(SDK_KEY, "NetworkConnection status isConnected=" + connected);
                    }

                    @Override
                    public void onLost(Network network) {
                        // Losing the default network counts as disconnected, even if another
                        // network remains.
                        connection.updateStatus(false);
                        Log.d(SDK_KEY, "NetworkConnection status isConnected=" + connected);
                    }
                };
            }
            connectivityManager.registerDefaultNetworkCallback(networkCallback);
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        return false;
    }

    @Override
    public boolean callCommand(String action, JSONObject parameters, JSONObject res) {
        try {
            if (action.equals("isConnected")) {
                // Reported as the int 1 or 0, not as a boolean, in the same form as the
                // onStatusChanged payload.
                res.put("connected", connected ? 1 : 0);
                return true;
            }
            // Any other action also returns true and leaves res unchanged.
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when res.put throws.
        return false;
    }

    @Override
    public String getName() {
        return SDK_KEY;
    }

    @Override
    public void init(Activity activity) {
        connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // No active network info means not connected.
        connected = info != null && info.isConnected();
        activityWeak = new WeakReference<Activity>(activity);
    }

    @Override
    public void onPause() {
        processUnregisterNetworkCallbacks();
    }

    @Override
    public void onResume() {
        processRegisterNetworkCallbacks();
    }


    @Override
    public void onStart() {
        processRegisterNetworkCallbacks();
    }

    @Override
    public void onStop() {
        processUnregisterNetworkCallbacks();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onConncectionStatusChanged(boolean status) {

    }

    /**
     * Re-reads the active network and passes the result through the same change check as the
     * callbacks.
     */
    public void updateStatus() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        updateStatus(info != null && info.isConnected());
    }

    void updateStatus(boolean status) {
        boolean prev = connected;
        connected = status;
        // Events fire only on a change: true then true does nothing, while true then false raises
        // onStatusChanged with {"connected":0} and reports false to the core.
        if (prev != connected) {
            JSONObject json = new JSONObject();
            try {
                // If the put fails, the event is still raised, with an empty object.
                json.put("connected", connected ? 1 : 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.d(SDK_KEY, "raise onStatusChanged with status " + connected);
            ralnevo.raiseRalneVoEvent(SDK_KEY, "onStatusChanged", json);
            ralnevo.reportConnectionStatusChanged(connected);
        }
    }
}
