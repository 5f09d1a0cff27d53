package org.cocos2dx.javascript;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

/**
 * Backs up the app's default preferences; a restore marks the data as restored, which the game
 * reads through Helper.isAndroidDataRestored.
 */
public class AppBackupAgent extends BackupAgentHelper {
    private static final String STATE_PREFS = "app_backup_state";
    private static final String RESTORED_KEY = "restored";

    @Override
    public void onCreate() {
        addHelper("prefs", new SharedPreferencesBackupHelper(this, getPackageName() + "_preferences"));
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
        super.onRestore(data, appVersionCode, newState);
        markRestored(this);
    }

    static void markRestored(Context context) {
        context.getSharedPreferences(STATE_PREFS, Context.MODE_PRIVATE).edit().putBoolean(RESTORED_KEY, true).commit();
    }

    public static boolean isDataRestored(Context context) {
        return context.getSharedPreferences(STATE_PREFS, Context.MODE_PRIVATE).getBoolean(RESTORED_KEY, false);
    }

    public static void resetRestoredState(Context context) {
        context.getSharedPreferences(STATE_PREFS, Context.MODE_PRIVATE).edit().putBoolean(RESTORED_KEY, false).commit();
    }
}
