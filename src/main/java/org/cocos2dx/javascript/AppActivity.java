/*
 * Creates the game's activity and passes each Android lifecycle step to ralnevo. The plugin list
 * is filled only on the first create, and every create stores the launch extra and calls
 * ralnevo.init with the new activity. Start, restart and resume go to ralnevo after the superclass
 * call. Pause, stop and destroy call a before-hook ahead of the superclass and the matching
 * ralnevo call after it. Activity results follow the superclass call, and back presses ask ralnevo
 * first.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.galdetia.lib.ralnevo_FirebaseMessaging;
import org.galdetia.lib.ralnevo_InAppBilling;
import org.ralnevo.lib.admob.ralnevo_Admob;
import org.ralnevo.lib.admob_test_suite.ralnevo_Admob_Test_Suite;
import org.ralnevo.lib.applovin.ralnevo_Applovin;
import org.ralnevo.lib.appsflyer.ralnevo_AppsFlyer;
import org.ralnevo.lib.cmp.ralnevo_CMP;
import org.ralnevo.lib.core.ralnevo;
import org.ralnevo.lib.network_connection.ralnevo_NetworkConnection;
import org.ralnevo.lib.ralnevo_Facebook;
import org.ralnevo.lib.ralnevo_FirebaseAnalytics;
import org.ralnevo.lib.ralnevo_FirebaseDynamicLink;
import org.ralnevo.lib.ralnevo_FirebaseRemoteConfig;
import org.ralnevo.lib.ralnevo_GoogleSignIn;
import org.ralnevo.lib.supersonic.ralnevo_Supersonic;

/**
 * The game's activity: registers the plugins once, hands the activity to ralnevo and forwards the
 * lifecycle, activity results and back presses to it.
 */
public class AppActivity extends Cocos2dxActivity {
    /**
     * Static, so it outlives the activity instance that set it. Each onCreate overwrites it, and
     * it is null when the launching intent carried no extraParams string.
     */
    private static String extraParams;

    /** The extraParams of the intent that launched the activity (a notification's deeplink). */
    public static String getExtraParams() {
        return extraParams;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read on every create, including a re-creation, from whatever intent getIntent returns at
        // that moment.
        extraParams = getIntent().getStringExtra("extraParams");

        // The list lives in ralnevo rather than in the activity, so a re-created activity finds it
        // filled and registers nothing twice. The order of the calls below is the order in which
        // plugins enter the list.
        if (ralnevo.invokationsList.isEmpty()) {
            ralnevo.addInvokation(new ralnevo_FirebaseAnalytics());
            ralnevo.addInvokation(new ralnevo_FirebaseDynamicLink());
            ralnevo.addInvokation(new ralnevo_FirebaseRemoteConfig());
            ralnevo.addInvokation(new ralnevo_FirebaseMessaging());
            ralnevo.addInvokation(new ralnevo_Applovin());
            ralnevo.addInvokation(new ralnevo_NetworkConnection());
            ralnevo.addInvokation(new ralnevo_Supersonic());
            ralnevo.addInvokation(new ralnevo_Facebook());
            ralnevo.addInvokation(new ralnevo_GoogleSignIn());
            ralnevo.addInvokation(new ralnevo_CMP());
            ralnevo.addInvokation(new ralnevo_Admob());
            // Constructed, but not passed to addInvokation, so the list gets no entry for it.
            new ralnevo_Admob_Test_Suite();
            ralnevo.addInvokation(new ralnevo_AppsFlyer());
            ralnevo.addInvokation(new ralnevo_InAppBilling());
        }
        // Called on every create, also when the list was already filled, so each new activity
        // instance is handed to ralnevo.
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
        // ralnevo gets a hook on both sides of the superclass call; onStop and onDestroy below
        // keep the same before, super, after order.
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
        // The superclass's default back handling runs only when ralnevo.onBackPressed returns
        // false.
        if (!ralnevo.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
