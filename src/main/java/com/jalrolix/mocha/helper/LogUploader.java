/*
 * Records KQI log lines into the LogKqiDao store and ships them to the server as a file. Each
 * insert call formats a RecordRow with a time-stamped queue name and a pipe-separated prefix
 * describing the account, client, network, signal and device, stores it and returns its string
 * form. checkAndUploadLog requires connectivity and a valid account. uploadLog then writes every
 * stored row to a file on the thread pool, and once that finishes, uploadFile posts the file with
 * a signed request. Only a response code of 200 deletes the uploaded rows and the file and records
 * the time in PREF_LAST_TIME_UPLOAD_LOG.
 */
package com.jalrolix.mocha.helper;

import com.jalrolix.mocha.helper.action.SecurityHelper;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import app.call.AccountManager2;
import app.database.dao.LogKqiDao;
import app.game.http.HttpCallback;
import app.game.http.HttpRequest;
import c.g.b.menu.Logger;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.RecordRow;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.network.file.UploadRequest;

import java.util.ArrayList;

import org.json.JSONObject;

public class LogUploader {
    private static final String TAG = LogUploader.class.getSimpleName();

    private static LogUploader instance;
    private ApplicationController application;

    private LogKqiDao logStore;

    /**
     * Same preferences file as LocationHelper; this class only writes PREF_LAST_TIME_UPLOAD_LOG.
     */
    private SharedPreferences preferences;

    public LogUploader(ApplicationController application) {
        this.application = application;
        preferences = application.getSharedPreferences("com.jalrolix.reeng.app",
                Context.MODE_PRIVATE);

        logStore = LogKqiDao.getInstance(application);
    }

    /**
     * Lazily creates the shared instance; the application argument is used only on the first call.
     */
    public static synchronized LogUploader getInstance(ApplicationController application) {
        if (instance == null) {
            instance = new LogUploader(application);
        }
        return instance;
    }

    /**
     * The file is written off the main thread, and the upload starts from onPostExecute; filePath
     * is null when the store had no rows. lastLogId is the newest row id when the file was written.
     */
    public void uploadLog() {
        Logger.info(TAG, "startUploadLog");

        writeLogFile(new SaveFileCallback() {
            @Override
            public void onFileSaved(String filePath, long lastLogId) {
                Logger.info(TAG, "onSaveFileSuccess: " + filePath);
                uploadFile(filePath, lastLogId);
            }
        });
    }

    public void checkAndUploadLog() {
        // Returns silently when offline, or when the account is invalid or has no user info;
        // nothing is retried from here.
        if (!NetworkUtils.isConnected(application)) {
            return;
        }

        UserInfo2 user = application.getAccountManager().getUserInfo();
        if (!application.getAccountManager().isValid()
                || user == null) {
            return;
        }

        // Reads all rows only to test for emptiness; the upload task reads them again when writing
        // the file.
        ArrayList<RecordRow> logs = LogKqiDao.getInstance(application).getAllLogs();
        if (logs != null && !logs.isEmpty()) {
            uploadLog();
        } else {
            Logger.info(TAG, "no log yesterday");
            // An empty store still stamps the upload time, so having nothing to send counts as a
            // completed upload.
            preferences.edit().putLong("PREF_LAST_TIME_UPLOAD_LOG", System.currentTimeMillis()).apply();
        }
    }

    public String insertLog(String msgQueue, String infos, String currentTime, String sessionId) {
        return insertLogForced(msgQueue, infos, currentTime, sessionId, false);
    }

    public String insertLogForced(String msgQueue, String infos, String currentTime, String sessionId, boolean forced) {
        try {
            // currentTime is a millisecond count as text; a value Long.parseLong rejects, or any
            // other exception, is swallowed and null is returned. Without logging enabled on the
            // account, only forced calls store a row.
            if (application.getAccountManager().isLogEnabled() || forced) {
                long currentT = Long.parseLong(currentTime);
                // The first field joins the formatted time and the queue name with '|'; the extra
                // field starts empty and formatLogContent fills it with the device prefix.
                RecordRow recordRow = new RecordRow(
                        TimeHelper.formatTime(currentT) + "|" + msgQueue,
                        infos,
                        "",
                        sessionId);
                return formatLogContent(recordRow);
            }
        } catch (Exception e) {
        }
        return null;
    }

    public String insertLogWithExtra(String msgQueue,
                                     String infos,
                                     String currentTime,
                                     String sessionId,
                                     String extra) {
        return insertLogWithExtraForced(msgQueue, infos, currentTime, sessionId, extra, false);
    }

    /**
     * Same as insertLogForced, except that the caller's extra is appended after the device prefix.
     */
    public String insertLogWithExtraForced(String msgQueue,
                                           String infos,
                                           String currentTime,
                                           String sessionId,
                                           String extra,
                                           boolean forced) {
        try {
            if (application.getAccountManager().isLogEnabled() || forced) {
                long currentT = Long.parseLong(currentTime);
                RecordRow recordRow = new RecordRow(
                        TimeHelper.formatTime(currentT) + "|" + msgQueue,
                        infos,
                        extra,
                        sessionId);
                return formatLogContent(recordRow);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Builds msisdn|ANDROID|version|network type|connection info|signal|device into the row's
     * extra field, stores the row and returns its string form; on any exception it writes to the
     * app log and returns null.
     */
    public String formatLogContent(RecordRow recordRow) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(application.getAccountManager().getMsisdn());
            sb.append("|");
            sb.append("ANDROID");
            sb.append("|");
            sb.append(AppConstants.CLIENT_VERSION);
            sb.append("|");
            sb.append(NetworkUtils.getNetworkType(application));
            sb.append("|");
            sb.append(NetworkUtils.getConnectionInfo(true));
            // A signal lookup that throws is written as -1, so the field count stays the same.
            try {
                sb.append("|");
                sb.append(SignalStrengthHelper.getInstance(application).getSignalStrength());
            } catch (Exception e) {
                // dont care
                sb.append(-1);
            }
            String deviceName = Build.MANUFACTURER + "-" + Build.BRAND + "-" + Build.MODEL;
            sb.append("|");
            sb.append(deviceName);
            // With extra "x" the field ends "...|device|x", and with no extra it ends
            // "...|device|", so both cases carry the same number of separators.
            if (!TextUtils.isEmpty(recordRow.getExtra())) {
                recordRow.setExtra(sb + "|" + recordRow.getExtra());
            } else {
                sb.append("|");
                recordRow.setExtra(sb.toString());
            }

            // Stored only after the prefix is attached, so each stored row carries the context
            // from the moment it was logged.
            LogKqiDao.getInstance(application).insertLog(recordRow);

            return recordRow.toString();

        } catch (Exception e) {
            application.writeAppLog("insertLogContent exception: " + e.toString());
        }
        return null;
    }

    public void clearLogs(long lastLogId) {
        // Deletes rows with ids up to lastLogId and leaves anything inserted after the file was
        // written.
        LogKqiDao.getInstance(application).deleteLogsUpTo(lastLogId);
    }

    /**
     * Posts the file as the multipart field uploadfile, with msisdn, timestamp and a security
     * value that SecurityHelper.sign computes from msisdn + token + timestamp, passing the token
     * as the last argument. The response is handled asynchronously, and the method returns null in
     * every path.
     */
    public UploadRequest uploadFile(final String filePath, final long lastLogId) {
        AccountManager2 accountManager = application.getAccountManager();
        if (accountManager == null) {
            accountManager = application.getAccountManager();
        }
        // get account info
        final String url = DomainConfig.getInstance(application).getFileUrl(AppConstants.BookUrlKeys.SEND_LOG_KPI);
        final long timeStamp = TimeHelper.getCurrentTime();
        final String password = accountManager.getToken();
        final String isdn = accountManager.getMsisdn();
        String security = SecurityHelper.sign(application, isdn + password + timeStamp,
                accountManager.getToken());

        try {
            HttpRequest.RequestBuilder builder = HttpRequest.upload(url);

            builder.addFile("uploadfile", filePath);
            builder.addParam("msisdn", accountManager.getMsisdn());
            builder.addParam("timestamp", String.valueOf(timeStamp));
            builder.addParam("security", security);
            builder.setCallback(new HttpCallback() {
                @Override
                public void onSuccess(String response) throws Exception {
                    Logger.info(TAG, "onUploadComplete: " + response);

                    // A body that is not valid JSON is swallowed, which leaves the rows and the
                    // file in place.
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // -1 stands for a response without a code field, which is treated like any
                        // other non-200 response.
                        int status = -1;
                        if (jsonObject.has("code")) {
                            status = jsonObject.getInt("code");
                        }
                        // Only code 200 clears the rows written to the file (ids up to
                        // lastLogId) and deletes the file; any other response keeps both for the
                        // next attempt. Rows stored since the file was written stay.
                        if (status == 200) {
                            preferences.edit().putLong("PREF_LAST_TIME_UPLOAD_LOG", System.currentTimeMillis()).apply();
                            // clear db
                            clearLogs(lastLogId);
                            FileUtils.deleteFile(application, filePath);
                        }
                    } catch (Exception e) {
                    }
                }
            });

            // An exception while building the request is logged and leaves the rows and the file
            // untouched.
            builder.build();
        } catch (Exception e) {
            Logger.error(TAG, "Exception", e);
        }
        return null;
    }


    public void writeLogFile(SaveFileCallback callback) {
        // Runs on the shared thread pool instead of AsyncTask's default serial executor, so it
        // does not queue behind other tasks.
        new LogContentTask(callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public interface SaveFileCallback {
        void onFileSaved(String filePath, long lastLogId);
    }

    class LogContentTask extends AsyncTask<Void, Void, String> {
        SaveFileCallback callback;
        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask makes the background write
         * visible on the main thread.
         */
        long lastLogId;

        public LogContentTask(SaveFileCallback callback) {
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Read before the rows, so every row up to it is in the file; a row stored in
            // between is written too, and kept for the next upload.
            lastLogId = logStore.getLastLogId();
            ArrayList<RecordRow> logs = logStore.getAllLogs();
            if (logs == null || logs.isEmpty()) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (RecordRow recordRow : logs) {
                // One row per line, in the order getAllLogs returns them.
                sb.append(recordRow.toString());
                sb.append("\n");
            }

            String filePath = FileUtils.saveFile(application, "logkqi", sb.toString());
            Logger.info(TAG, "log content: " + sb.toString());
            return filePath;
        }

        @Override
        protected void onPostExecute(String filePath) {
            super.onPostExecute(filePath);

            // Runs on the main thread, so uploadFile and its request setup start there.
            callback.onFileSaved(filePath, lastLogId);
        }
    }
}
