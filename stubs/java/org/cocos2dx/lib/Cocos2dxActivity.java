// Stand-in for the Cocos2d-x engine's activity: it loads the game's native library named by the
// manifest's android.app.lib_name meta-data and shows one plain view where the engine draws the
// game. No engine or renderer runs here.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

public class Cocos2dxActivity extends Activity {
    private static Context sContext;
    private View glSurfaceView;

    public static Context getContext() {
        return sContext;
    }

    public View getGLSurfaceView() {
        return glSurfaceView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        // Any failure here throws, where Cocos2d-x's activity catches every exception and prints
        // its stack trace.
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            System.loadLibrary(info.metaData.getString("android.app.lib_name"));
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // A plain view with no GL surface or renderer, unlike Cocos2d-x.
        glSurfaceView = new View(this);
        setContentView(glSurfaceView);
    }
}
