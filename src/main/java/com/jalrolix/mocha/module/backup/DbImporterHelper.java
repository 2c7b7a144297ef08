/*
 * Static entry points for the backup import. The start, cancel and running checks all go through
 * the single DbImporter instance, alongside a stored enabled flag and a helper that sends a
 * request with the given HTTP callback.
 */
package com.jalrolix.mocha.module.backup;

import app.core.base.api.request.RequestSender;
import app.game.http.HttpCallback;

public class DbImporterHelper {
    private static boolean enabled ;

    public static void setEnabled(boolean b){
        enabled = b ;
    }
    public  static boolean isEnabled(){
        return enabled ;
    }
    public static boolean isImportRunning(){
        return DbImporter.getInstance().isRunning();
    }

    public static void startImport(DbImporter.ImportListener listener, String fileUrl) {
        DbImporter.getInstance().startImport(listener,fileUrl);
    }

    public static void cancelImport() {
        DbImporter.getInstance().cancelImport();
    }

    public static void trackEvent(HttpCallback httpCallback) {
        new RequestSender().send(httpCallback);
    }


}
