// Stand-in for the game's script side (the JavaScript that the engine runs): the native library in
// stubs/jni hands it each event and action that ralnevo sends to the game; it logs and keeps them.
package org.cocos2dx.lib;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ScriptSide {
    /** Each entry is {sdk, name, json}. */
    public static final List<String[]> events = new CopyOnWriteArrayList<>();
    public static final List<String[]> actions = new CopyOnWriteArrayList<>();

    public static void onEvent(String sdk, String name, String json) {
        Log.i("ScriptSide", "event " + sdk + " " + name + " " + json);
        events.add(new String[]{sdk, name, json});
    }

    public static void onAction(String sdk, String action, String json) {
        Log.i("ScriptSide", "action " + sdk + " " + action + " " + json);
        actions.add(new String[]{sdk, action, json});
    }
}
