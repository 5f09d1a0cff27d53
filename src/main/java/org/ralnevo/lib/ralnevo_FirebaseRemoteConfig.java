/*
 * Exposes Firebase Remote Config through the ralnevo plugin command bridge. callCommand matches
 * the command string and reads its arguments from the parameters JSON. Getters write their result
 * synchronously into the response JSON. setDefaults, fetch and activateFetched start asynchronous
 * SDK work and return true at once, and fetch is the only one whose outcome is reported later, as
 * an onSuccess or onFailed event under SDK_KEY. Fetched values reach the getters only after
 * activateFetched runs, so the expected order is fetch, wait for onSuccess, then activateFetched.
 */
package org.ralnevo.lib;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ralnevo.lib.core.ralnevo;
import org.ralnevo.lib.core.ralnevo_plugin;

/**
 * Plugin that exposes Firebase Remote Config to the ralnevo command bridge. Commands arrive
 * through callCommand, and fetch outcomes come back later as events under SDK_KEY.
 */
public class ralnevo_FirebaseRemoteConfig implements ralnevo_plugin {
    /**
     * Used both as the event source when events are raised and as the plugin name returned by
     * getName.
     */
    private String SDK_KEY = "firebase_remote_config";
    private static String EVENT_FETCH_SUCCESS_KEY = "onSuccess";
    private static String EVENT_FETCH_FAILED_KEY = "onFailed";

    /**
     * Copies each top-level JSON entry into a map with its JSON type unchanged, skips entries that
     * cannot be read, and returns true without waiting for setDefaultsAsync to finish.
     */
    private boolean setDefaults(JSONObject parameters) {
        Map<String, Object> params = new HashMap<>();
        Iterator<String> iter = parameters.keys();
        while(iter.hasNext()) {
            String key = iter.next();
            try {
                Object value = parameters.get(key);
                params.put(key, value);
            } catch (JSONException e) {
                // skip entries that cannot be read
            }
        }
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(params);
        return true;
    }

    /**
     * The argument is Firebase's minimum fetch interval in seconds; cached values younger than
     * that are not refetched, and 0 always asks the server.
     */
    private boolean fetch(long expiration_duration) {
        FirebaseRemoteConfig.getInstance().fetch(expiration_duration)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        String event_name;
                        JSONObject params = new JSONObject();

                        // The event name is the only success signal, and a successful fetch sends
                        // an empty params object.
                        if (task.isSuccessful()) {
                            event_name = EVENT_FETCH_SUCCESS_KEY;
                        } else {
                            event_name = EVENT_FETCH_FAILED_KEY;
                            Exception exception = task.getException();
                            // When the failed task has no exception, onFailed is raised with empty
                            // params.
                            if (exception != null) {
                                try {
                                    params.put("error", exception.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        ralnevo.raiseRalneVoEvent(SDK_KEY, event_name, params);
                    }
                });
        return true;
    }

    /**
     * Activation is fire-and-forget, so true is returned even if activation later fails.
     */
    private boolean activateFetched() {
        FirebaseRemoteConfig.getInstance().activate();
        return true;
    }

    /**
     * Applies a settings object built with the builder's defaults, asynchronously.
     */
    private void setDeveloperMode(boolean flag) {
        FirebaseRemoteConfigSettings.Builder configSettings =
                new FirebaseRemoteConfigSettings.Builder();

        FirebaseRemoteConfig.getInstance().setConfigSettingsAsync(configSettings.build());
    }

    /**
     * The getters read active values; for an unknown key Firebase returns its static defaults,
     * which are false, 0 or an empty string.
     */
    private boolean getBoolean(String key) {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        return config.getBoolean(key);
    }

    private double getDouble(String key) {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        return config.getDouble(key);
    }

    /**
     * Returns the set of active keys that start with prefix; an empty prefix matches all keys.
     */
    private Set<String> getKeysByPrefix(String prefix) {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        return config.getKeysByPrefix(prefix);
    }

    private long getLong(String key) {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        return config.getLong(key);
    }

    private String getString(String key) {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        return config.getString(key);
    }

    @Override
    public void init(android.app.Activity activity) {}

    /**
     * Returns true for unknown commands and for getters, and false only when a required argument
     * is missing or has the wrong type, which makes the JSON getters throw. For example, getLong
     * with {"key":"level"} writes {"value":<long>} into response.
     */
    @Override
    public boolean callCommand(String commandString,
                               JSONObject parameters,
                               JSONObject response) {

        boolean result = true;

        try
        {
            if (commandString.equals("setDefaults")) {
                // setDefaults expects its map nested under "params", not at the top level of
                // parameters.
                JSONObject params = parameters.getJSONObject("params");
                result = setDefaults(params);
            }
            else if (commandString.equals("fetch")) {
                long expiration_duration = parameters.getLong("expiration_duration");
                result = fetch(expiration_duration);
            }
            else if (commandString.equals("activateFetched")) {
                result = activateFetched();
            }
            else if (commandString.equals("setDeveloperMode")) {
                boolean flag = parameters.getBoolean("flag");
                setDeveloperMode(flag);
            }
            else if (commandString.equals("getBoolean")) {
                String key = parameters.getString("key");
                boolean value = getBoolean(key);
                response.put("value", value);
            }
            else if (commandString.equals("getDouble")) {
                String key = parameters.getString("key");
                double value = getDouble(key);
                response.put("value", value);
            }
            else if (commandString.equals("getLong")) {
                String key = parameters.getString("key");
                long value = getLong(key);
                response.put("value", value);
            }
            else if (commandString.equals("getString")) {
                String key = parameters.getString("key");
                String value = getString(key);
                response.put("value", value);
            }
            else if (commandString.equals("getKeysByPrefix")) {
                String prefix = parameters.getString("prefix");
                Set<String> values = getKeysByPrefix(prefix);
                // The array order follows the set's iteration order, so callers should not depend
                // on key order.
                JSONArray ja = new JSONArray(values);
                response.put("keys", ja);
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Remote Config needs no activity lifecycle handling, so these hooks do nothing.
     */
    @Override
    public void onPause() {}
    @Override
    public void onResume() {}
    @Override
    public boolean onBackPressed() {
        return false;
    }
    @Override
    public void onStart() {}
    @Override
    public void onStop() {}
    @Override
    public void onRestart() {}
    @Override
    public void onConncectionStatusChanged(boolean connected) {}
    @Override
    public void onDestroy() {}
    @Override
    public String getName() { return SDK_KEY; }

    /**
     * Never claims an activity result, so other plugins can handle it.
     */
    @Override
    public boolean onActivityResult(int requestCode,
                                    int resultCode,
                                    android.content.Intent data) {
        return false;
    }
}
