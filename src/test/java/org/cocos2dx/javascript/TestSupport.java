/*
 * Shared launch and inspection helpers for the Robolectric tests. start clears static state that
 * would otherwise carry over between tests, then launches AppActivity. call passes a command
 * through ralnevo.callCommand and drains the main looper so that posted replies reach ScriptSide.
 * events and actions then filter what ScriptSide recorded.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.ScriptSide;
import org.json.JSONObject;
import org.ralnevo.lib.core.ralnevo;
import org.ralnevo.lib.ralnevo_Facebook;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the game as the host does and reads what reached the game's script side. */
public final class TestSupport {
    private TestSupport() {}

    /** A new process (an empty bridge), then AppActivity launched (created, started, resumed). */
    public static ActivityController<AppActivity> start() {
        return start(new Intent(RuntimeEnvironment.getApplication(), AppActivity.class));
    }

    public static ActivityController<AppActivity> start(Intent launch) {
        try {
            // The Facebook plugin keeps a static initialized flag. Resetting it by reflection lets
            // each launch set it up again, and a missing field fails the test with
            // IllegalStateException.
            Field facebookSetUp = ralnevo_Facebook.class.getDeclaredField("initialized");
            facebookSetUp.setAccessible(true);
            facebookSetUp.set(null, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Clears registered plugins, native views and recorded script traffic, so only the new
        // launch's state is seen.
        ralnevo.invokationsList.clear();
        ralnevo.nativeViewMap.clear();
        ScriptSide.events.clear();
        ScriptSide.actions.clear();
        // setup runs the whole lifecycle through to a visible, resumed activity.
        return Robolectric.buildActivity(AppActivity.class, launch).setup();
    }

    /** Calls a command as the game does, after which the main looper runs what was posted. */
    public static JSONObject call(String sdk, String command, String json) throws Exception {
        // callCommand answers with a JSON string. It is parsed before idle, so posted work cannot
        // change the returned answer.
        JSONObject answer = new JSONObject(ralnevo.callCommand(sdk, command, json));
        idle();
        return answer;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The json of each event of that sdk and name that reached the game, in order. */
    public static List<JSONObject> events(String sdk, String name) throws Exception {
        return select(ScriptSide.events, sdk, name);
    }

    public static List<JSONObject> actions(String sdk, String name) throws Exception {
        return select(ScriptSide.actions, sdk, name);
    }

    private static List<JSONObject> select(List<String[]> all, String sdk, String name) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (String[] entry : all) {
            // Each recorded entry holds sdk, name and json in that order; matches keep their
            // recording order.
            if (entry[0].equals(sdk) && entry[1].equals(name)) {
                found.add(new JSONObject(entry[2]));
            }
        }
        return found;
    }
}
