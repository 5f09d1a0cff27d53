/*
 * Keeps the app's shared-preferences files in Android backup and records that a restore happened.
 * The helper is built in onCreate from the shared_prefs directory listing, so the backed-up set is
 * whatever files exist when the agent is created. A restore writes each entity into the
 * preferences file named by its key. After the superclass restore returns, a flag in a separate
 * state file is set; isDataRestored reads the flag and resetRestoredState clears it.
 */
package org.cocos2dx.javascript;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataInputStream;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Backs up every shared-preferences file of the app (the game's own, named through Helper, and the
 * default ones), its restored-state file aside, and restores each file the backup holds; a restore
 * marks the data as restored, which the game reads through Helper.isAndroidDataRestored.
 */
public class AppBackupAgent extends BackupAgentHelper {
    private static final String STATE_PREFS = "app_backup_state";
    private static final String RESTORED_KEY = "restored";

    @Override
    public void onCreate() {
        List<String> files = new ArrayList<>();
        // list returns null when the directory does not exist yet; the loop then walks an empty
        // array and the helper is given no files.
        String[] names = new File(getDataDir(), "shared_prefs").list();
        for (String name : names == null ? new String[0] : names) {
            // The state file is left out, so the restored flag is itself never backed up or
            // restored. A name like game.xml yields game, the form getSharedPreferences takes.
            if (name.endsWith(".xml") && !name.equals(STATE_PREFS + ".xml")) {
                files.add(name.substring(0, name.length() - ".xml".length()));
            }
        }
        addHelper("prefs", new SharedPreferencesBackupHelper(this, files.toArray(new String[0])) {
            @Override
            public void restoreEntity(BackupDataInputStream data) {
                // A new install has none of the files yet: each one the backup holds is restored.
                new SharedPreferencesBackupHelper(AppBackupAgent.this, data.getKey()).restoreEntity(data);
            }
        });
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
        super.onRestore(data, appVersionCode, newState);
        // Runs only after super.onRestore returns normally; if it throws IOException the flag is
        // not set.
        markRestored(this);
    }

    static void markRestored(Context context) {
        // commit writes synchronously, so the flag is on disk before onRestore returns.
        context.getSharedPreferences(STATE_PREFS, Context.MODE_PRIVATE).edit().putBoolean(RESTORED_KEY, true).commit();
    }

    /**
     * false until a restore has run, including on a fresh install where the state file does not
     * exist.
     */
    public static boolean isDataRestored(Context context) {
        return context.getSharedPreferences(STATE_PREFS, Context.MODE_PRIVATE).getBoolean(RESTORED_KEY, false);
    }

    public static void resetRestoredState(Context context) {
        context.getSharedPreferences(STATE_PREFS, Context.MODE_PRIVATE).edit().putBoolean(RESTORED_KEY, false).commit();
    }
}
