/*
 * Drives the app from a text script. play builds the launch intent from system properties, starts
 * the activity through TestSupport, and then handles each line that is neither blank nor a
 * comment. For each such line it echoes the line, dispatches it by its first word, idles the main
 * looper and prints the new events and actions ScriptSide has collected. An exception on a line is
 * printed as "! cause" and the script continues. Lines split into at most three words, so the last
 * word keeps its spaces and can hold JSON.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Iterator;

import org.cocos2dx.lib.ScriptSide;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralnevo.lib.core.ralnevo;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: launches AppActivity as Android would (its intent carrying -Dlaunch.extraParams and
 * -Dlaunch.data when given), then plays the script named by -Dscript line by
 * line as the game would, printing each line, each answer and every event and action that reached
 * the game. The script's lines are described in README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class GameScript {
    /**
     * Counts of the ScriptSide events and actions already printed. printReceived prints only
     * entries past them, so each one appears exactly once.
     */
    private int eventsSeen;
    private int actionsSeen;

    @Test
    public void play() throws Exception {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), AppActivity.class);
        if (System.getProperty("launch.extraParams") != null) {
            launch.putExtra("extraParams", System.getProperty("launch.extraParams"));
        }
        if (System.getProperty("launch.data") != null) {
            launch.setData(Uri.parse(System.getProperty("launch.data")));
        }
        ActivityController<AppActivity> controller = TestSupport.start(launch);
        // The size of invokationsList is what gets reported as the plugin count.
        System.out.println("started " + controller.get().getClass().getName() + " with " + ralnevo.invokationsList.size() + " plugins");
        // Prints what reached the game during launch, before any script line runs.
        printReceived();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                // With a split limit of 3, the line a b {"k": [1, 2]} becomes [a, b, {"k": [1,
                // 2]}].
                play(controller, line.split("\\s+", 3));
            } catch (Exception e) {
                // Reflection wraps the called method's exception, so unwrapping it prints the real
                // one.
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                System.out.println("! " + cause);
            }
            // Idles even after a failed line, so work the line posted still runs before printing.
            TestSupport.idle();
            printReceived();
        }
    }

    private void play(ActivityController<AppActivity> controller, String[] words) throws Exception {
        switch (words[0]) {
            case "wait":
                // wait N advances the main looper's clock by N ms and runs whatever falls due.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(words[1])));
                break;
            case "activity":
                activity(controller, words);
                break;
            case "call":
                // The format is call class method [json-array]; a missing array means no
                // arguments.
                String[] method = words[2].split("\\s+", 2);
                System.out.println("< " + callStatic(words[1], method[0], new JSONArray(method.length > 1 ? method[1] : "[]")));
                break;
            default:
                // Any other first word is a command for ralnevo.callCommand, with params
                // defaulting to "{}". A one-word line fails here with an index error, which play
                // prints as "!".
                System.out.println("< " + ralnevo.callCommand(words[0], words[1], words.length > 2 ? words[2] : "{}"));
        }
    }

    private static void activity(ActivityController<AppActivity> controller, String[] words) throws Exception {
        switch (words[1]) {
            case "start": controller.start(); break;
            case "resume": controller.resume(); break;
            case "pause": controller.pause(); break;
            case "stop": controller.stop(); break;
            case "restart": controller.restart(); break;
            case "destroy": controller.destroy(); break;
            case "back": controller.get().onBackPressed(); break;
            case "result": {
                // The format is result requestCode resultCode [extras]. For example, result 7 -1
                // {"ok": true} calls onActivityResult(7, -1, data) with a boolean extra ok.
                String[] rest = words[2].split("\\s+", 3);
                Intent data = new Intent();
                if (rest.length > 2) {
                    JSONObject extras = new JSONObject(rest[2]);
                    for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        Object value = extras.get(key);
                        // Only Integer and Boolean keep their type. Longs, doubles and nested JSON
                        // become strings.
                        if (value instanceof Integer) data.putExtra(key, (Integer) value);
                        else if (value instanceof Boolean) data.putExtra(key, (Boolean) value);
                        else data.putExtra(key, String.valueOf(value));
                    }
                }
                controller.get().onActivityResult(Integer.parseInt(rest[0]), Integer.parseInt(rest[1]), data);
                break;
            }
            default: throw new IllegalArgumentException("unknown activity step " + words[1]);
        }
    }

    /** A public static method, called by reflection as the game calls Helper and the core. */
    private static Object callStatic(String className, String name, JSONArray args) throws Exception {
        // Any class under these two packages is refused before the lookup.
        if (className.startsWith("com.android.billingclient.") || className.startsWith("com.appsflyer.")) {
            throw new IllegalArgumentException("only a test sets the store's and the validator's answers");
        }
        // Takes the first public method with the right name and argument count. getDeclaredMethods
        // has no fixed order and excludes inherited methods, so such methods cannot be called
        // here.
        for (Method method : Class.forName(className).getDeclaredMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!method.getName().equals(name) || types.length != args.length() || !Modifier.isPublic(method.getModifiers())) {
                continue;
            }
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                values[i] = convert(types[i], args.get(i));
            }
            // A public method of a non-public class still needs this before invoke from another
            // package.
            method.setAccessible(true);
            Object result = method.invoke(null, values);
            // A float array is wrapped in a JSONArray so that printing shows its values rather
            // than an array reference.
            return result instanceof float[] ? new JSONArray(result) : result;
        }
        throw new NoSuchMethodException(className + "." + name + " with " + args.length() + " arguments");
    }

    private static Object convert(Class<?> type, Object value) {
        // JSON numbers arrive as Integer, Long or Double, so each primitive is converted through
        // Number; 3.7 passed for an int parameter becomes 3.
        if (type == int.class) return ((Number) value).intValue();
        if (type == long.class) return ((Number) value).longValue();
        if (type == float.class) return ((Number) value).floatValue();
        if (type == double.class) return ((Number) value).doubleValue();
        // The parsed value passes through unchanged, so a non-boolean argument fails in invoke.
        if (type == boolean.class) return value;
        // A byte[] parameter receives the value's text as UTF-8 bytes.
        if (type == byte[].class) return String.valueOf(value).getBytes(java.nio.charset.StandardCharsets.UTF_8);
        // Everything else becomes its string form, and JSON null becomes Java null; a nested
        // object arrives as its JSON text.
        return value == JSONObject.NULL ? null : String.valueOf(value);
    }

    private void printReceived() {
        // Picks up where the previous call stopped, so only entries added since then are printed.
        for (; eventsSeen < ScriptSide.events.size(); eventsSeen++) {
            String[] event = ScriptSide.events.get(eventsSeen);
            System.out.println("  event " + event[0] + " " + event[1] + " " + event[2]);
        }
        for (; actionsSeen < ScriptSide.actions.size(); actionsSeen++) {
            String[] action = ScriptSide.actions.get(actionsSeen);
            System.out.println("  action " + action[0] + " " + action[1] + " " + action[2]);
        }
    }
}
