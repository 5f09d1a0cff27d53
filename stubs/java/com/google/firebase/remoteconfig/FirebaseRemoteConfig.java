// Stand-in for Firebase Remote Config (one per default FirebaseApp): the config service can't be
// reached, so fetch reads the values of the local JSON file (an object of key and value) named by
// the system property "firebase.remoteconfig.file", and fails when there is none; activate makes
// the fetched values current. The getters read current values, then in-app defaults, then the
// type's static default (false, 0, 0, "").
package com.google.firebase.remoteconfig;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseRemoteConfig {
    public static final String FILE_PROPERTY = "firebase.remoteconfig.file";
    private static FirebaseRemoteConfig instance;
    private final FirebaseApp app;
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> current = new HashMap<>();
    private Map<String, String> fetched;

    private FirebaseRemoteConfig(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseRemoteConfig(app);
        }
        return instance;
    }

    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> values) {
        for (Map.Entry<String, Object> value : values.entrySet()) {
            defaults.put(value.getKey(), String.valueOf(value.getValue()));
        }
        return done(null);
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        // The settings are dropped here, while Firebase applies their fetch timeout and minimum
        // fetch interval.
        return done(null);
    }

    /**
     * The interval is ignored here, so each call reads the file again, while Firebase serves its
     * cached values while the last fetch is younger than the interval.
     */
    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        String file = System.getProperty(FILE_PROPERTY);
        try {
            if (file == null) {
                throw new IOException("no config file: " + FILE_PROPERTY + " is not set");
            }
            JSONObject values = new JSONObject(Files.readString(Paths.get(file)));
            Map<String, String> read = new HashMap<>();
            for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                String key = keys.next();
                read.put(key, values.getString(key));
            }
            synchronized (this) {
                fetched = read;
            }
            Log.i("FirebaseRemoteConfig", "fetched " + read);
            source.setResult(null);
        } catch (IOException | JSONException e) {
            source.setException(e);
        }
        return source.getTask();
    }

    /** Its result says whether fetched values were made current. */
    public synchronized Task<Boolean> activate() {
        boolean activated = fetched != null;
        if (activated) {
            current.clear();
            current.putAll(fetched);
            fetched = null;
        }
        return done(activated);
    }

    public boolean getBoolean(String key) {
        // Only "true", in any case, counts as true here, while Firebase also takes values such as
        // 1, yes and on as true.
        return Boolean.parseBoolean(value(key, "false"));
    }

    public double getDouble(String key) {
        try {
            return Double.parseDouble(value(key, "0"));
        } catch (NumberFormatException e) {
            // A current value that doesn't parse gives 0 here and in getLong, even when an in-app
            // default exists, while Firebase tries the default next.
            return 0;
        }
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(value(key, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getString(String key) {
        return value(key, "");
    }

    public synchronized Set<String> getKeysByPrefix(String prefix) {
        Set<String> keys = new TreeSet<>();
        for (String key : current.keySet()) {
            if (key.startsWith(prefix)) {
                keys.add(key);
            }
        }
        for (String key : defaults.keySet()) {
            if (key.startsWith(prefix)) {
                keys.add(key);
            }
        }
        return keys;
    }

    private synchronized String value(String key, String staticDefault) {
        String value = current.containsKey(key) ? current.get(key) : defaults.get(key);
        return value != null ? value : staticDefault;
    }

    private static <T> Task<T> done(T result) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        source.setResult(result);
        return source.getTask();
    }
}
