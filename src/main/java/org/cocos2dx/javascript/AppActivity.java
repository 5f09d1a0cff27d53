package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.galdetia.lib.ralnevo_InAppBilling;
import org.ralnevo.lib.appsflyer.ralnevo_AppsFlyer;
import org.ralnevo.lib.core.ralnevo;
import org.ralnevo.lib.network_connection.ralnevo_NetworkConnection;

/**
 * The game's activity: registers the plugins once, hands the activity to ralnevo and forwards the
 * lifecycle, activity results and back presses to it.
 */
public class AppActivity extends Cocos2dxActivity {
    private static String extraParams;

    /** The extraParams of the intent that launched the activity (a notification's deeplink). */
    public static String getExtraParams() {
        return extraParams;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extraParams = getIntent().getStringExtra("extraParams");

        if (ralnevo.invokationsList.isEmpty()) {
            ralnevo.addInvokation(new ralnevo_NetworkConnection());
            ralnevo.addInvokation(new ralnevo_AppsFlyer());
            ralnevo.addInvokation(new ralnevo_InAppBilling());
        }
        ralnevo.init(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ralnevo.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ralnevo.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ralnevo.onResume();
    }

    @Override
    protected void onPause() {
        ralnevo.beforeOnPause();
        super.onPause();
        ralnevo.onPause();
    }

    @Override
    protected void onStop() {
        ralnevo.beforeOnStop();
        super.onStop();
        ralnevo.onStop();
    }

    @Override
    protected void onDestroy() {
        ralnevo.beforeOnDestroy();
        super.onDestroy();
        ralnevo.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ralnevo.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (!ralnevo.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
