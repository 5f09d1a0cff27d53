/*
 * getName is the name commands are routed by, and callCommand receives the params together with a
 * result object to fill. init takes the activity, the on* methods follow its lifecycle, and
 * onConncectionStatusChanged reports connectivity changes.
 */
package org.ralnevo.lib.core;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

/**
 * One outside SDK behind the bridge: ralnevo routes the game's commands to it by name and forwards
 * the activity's lifecycle to it.
 */
public interface ralnevo_plugin {
    String getName();

    boolean callCommand(String command, JSONObject params, JSONObject result);

    void init(Activity activity);

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    boolean onBackPressed();

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void onConncectionStatusChanged(boolean connected);
}
