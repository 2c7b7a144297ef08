package com.jalrolix.mocha.module.backup.restore;

import com.jalrolix.mocha.module.backup.DbImporterHelper;

/**
 * Whether a backup is being restored. While it is, the importer is enabled, which keeps the app
 * from connecting to the chat server until the restore is over.
 */
public class RestoreState {

    public static void setRestoring(boolean restoring) {
        DbImporterHelper.setEnabled(restoring);
    }

    public static boolean isRestoring() {
        return DbImporterHelper.isEnabled();
    }
}
