/*
 * startBackup starts a BackupTask on the thread pool and keeps it in the static field task; the
 * static eventSource carries its events to the listener. The background step holds FILE_LOCK and
 * always works with the same three file names in the app's files directory. It clears them, writes
 * the text, zips it, checks free space, encrypts, uploads, and clears them again on every exit.
 * onPostExecute turns the result into either progress 100 plus finished, or an error code.
 */
package com.jalrolix.mocha.module.backup.service;

import android.os.AsyncTask;
import android.text.TextUtils;

import app.call.AccountManager2;
import app.call.MessageBusiness;
import c.g.b.menu.Logger;

import com.google.gson.Gson;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.helper.AppConstants;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.module.backup.BackupRecord;
import com.jalrolix.mocha.module.backup.CryptoUtils;
import com.jalrolix.mocha.module.backup.PacketMessage;

import org.json.JSONObject;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Backs up the text messages: every thread is written as a "1"-prefixed BackupRecord line followed
 * by its messages as PacketMessage lines, the text is zipped, encrypted and uploaded. This is the
 * format DbImporter restores. Type 0 is a backup the user starts, type 1 one the server asks for.
 * Error codes: 0 no messages, -1 a local failure, -3 the server refused or was unreachable, -4 not
 * enough space.
 */
public class BackupManager {
    private static final String TAG = BackupManager.class.getSimpleName();
    /**
     * Messages fetched per query. A page shorter than this ends the loop for that thread.
     */
    private static final int PAGE_SIZE = 1000;
    /**
     * Static, so a listener passed to a later startBackup call still gets the events of a run
     * already under way.
     */
    private static final BackupEventSource eventSource = new BackupEventSource();
    /**
     * Makes runs take turns with the fixed file names. A run started after a cancel waits until
     * the old background step has left the lock.
     */
    private static final Object FILE_LOCK = new Object();
    /**
     * The current run, or null. It is guarded by the class lock, which onPostExecute also takes
     * before clearing it.
     */
    private static BackupTask task;

    public static synchronized boolean isRunning() {
        // running is true from onPreExecute until onPostExecute or onCancelled.
        return task != null && task.running;
    }

    /**
     * A second start while a run is going only takes over its events.
     */
    public static synchronized void startBackup(BackupEventSource.BackupListener listener, int type) {
        // The listener is set before the running check, so the second caller takes over the
        // events.
        eventSource.setListener(listener);
        if (isRunning()) {
            return;
        }
        task = new BackupTask(type);
        // The thread pool executor lets the run go ahead alongside other AsyncTasks instead of
        // queueing on the serial default.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static synchronized void cancelBackup() {
        if (task != null) {
            // cancel(true) interrupts the worker. The isCancelled checks in runBackup and
            // writeText stop it, and onCancelled then runs in place of onPostExecute, so no
            // finished or error event is sent.
            task.cancel(true);
            task = null;
        }
        // Deletes the files right away, without taking FILE_LOCK; the task's finally block deletes
        // them as well.
        clearFiles();
    }

    /**
     * Forgets the last run and its listener.
     */
    public static synchronized void reset() {
        cancelBackup();
        // With the listener gone, events already posted find nothing and are dropped.
        eventSource.setListener(null);
    }

    private static File file(String name) {
        return new File(ApplicationController.getInstance().getFilesDir(), name);
    }

    private static void clearFiles() {
        file("backup_message.txt").delete();
        file("backup_message.zip").delete();
        file("backup_message").delete();
    }

    static BackupRecord toRecord(ThreadModel thread) {
        BackupRecord record = new BackupRecord();
        record.setThreadMode(thread.getThreadMode());
        record.setThreadName(thread.getName());
        // Example: thread type 3 gives rawTypeCode 103 and typeCode 3.
        record.setRawTypeCode(thread.getThreadType() + 100);
        record.setTypeCode(thread.getThreadType());
        record.setOwnerNumber(thread.getOwnerNumber());
        if (thread.getPhoneNumbers() != null) {
            // Lists become comma-joined text. For example, [a, b] becomes "a,b"; a null list
            // leaves the field null.
            record.setPhoneNumbers(TextUtils.join(",", thread.getPhoneNumbers()));
        }
        record.setDraftMessage(thread.getDraftMessage());
        record.setUnreadMessages(thread.getUnreadMessages());
        record.setSource(thread.getSource());
        record.setAvatar(thread.getAvatar());
        record.setTimeOfLast(thread.getTimeOfLast());
        if (thread.getPendingNumbers() != null) {
            record.setPendingNumbers(TextUtils.join(",", thread.getPendingNumbers()));
        }
        record.setPinned(thread.isPinned());
        record.setStrangerFlag(thread.isStranger() ? 1 : 0);
        return record;
    }

    private static class BackupTask extends AsyncTask<Void, Integer, Integer> {
        private final int type;
        /**
         * Volatile because isRunning reads it on other threads, while it is written on the main
         * thread.
         */
        private volatile boolean running;

        BackupTask(int type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the thread that called executeOnExecutor, before any background work starts.
            running = true;
            eventSource.started();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            synchronized (FILE_LOCK) {
                return runBackup();
            }
        }

        private Integer runBackup() {
            try {
                // Removes leftovers from an earlier run before writing starts.
                clearFiles();
                File textFile = file("backup_message.txt");
                int lines = writeText(textFile);
                // Only message lines are counted, so threads without messages still give 0, the
                // "no messages" code.
                if (lines == 0) {
                    return 0;
                }
                // After a cancel this value reaches onCancelled, not onPostExecute, so no error
                // event is sent for it.
                if (isCancelled()) {
                    return -1;
                }
                File zipFile = file("backup_message.zip");
                zip(textFile, zipFile);
                // Needs free space of twice the zip size, for example 10 MB for a 5 MB zip,
                // because the encrypted file is written next to the zip.
                if (zipFile.getParentFile().getUsableSpace() < zipFile.length() * 2) {
                    return -4;
                }
                byte[] encrypted;
                try (InputStream in = new FileInputStream(zipFile)) {
                    // The whole zip is read into memory and encrypted in one piece.
                    encrypted = CryptoUtils.Provider.get().encrypt(CryptoUtils.readBytes(in));
                }
                File encFile = file("backup_message");
                try (FileOutputStream out = new FileOutputStream(encFile)) {
                    out.write(encrypted);
                }
                // Writing the text reports up to 80, so 90 marks the end of encryption.
                publishProgress(90);
                if (isCancelled()) {
                    return -1;
                }
                // A true result means success (1); false means the server refused the file (-3).
                return upload(encFile) ? 1 : -3;
            } catch (Exception e) {
                Logger.error(TAG, "backup Exception", e);
                return -1;
            } finally {
                // Runs on every exit, including the early returns, so no backup file is left
                // behind.
                clearFiles();
            }
        }

        /**
         * Returns the number of message lines written; progress runs up to 80 while writing.
         */
        private int writeText(File textFile) throws Exception {
            MessageBusiness messageBusiness = ApplicationController.getInstance().getMessageBusiness();
            // Copying the thread list fixes its size for the loop and the progress arithmetic.
            List<ThreadModel> threads = new ArrayList<>(messageBusiness.getThreads());
            Gson gson = new Gson();
            int messageLines = 0;
            try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(textFile), StandardCharsets.UTF_8))) {
                // Cancellation is checked between threads and, inside a thread, between pages.
                for (int i = 0; i < threads.size() && !isCancelled(); i++) {
                    ThreadModel thread = threads.get(i);
                    // The "1" prefix marks a thread line; message lines are Gson objects and so
                    // start with "{".
                    writer.write("1" + gson.toJson(toRecord(thread)));
                    writer.newLine();
                    int offset = 0;
                    List<PacketMessage> page;
                    // Example: 2500 messages are read as 1000, 1000 and 500, and the short page
                    // ends the loop. Exactly 1000 messages costs one more query, which returns an
                    // empty page.
                    do {
                        page = messageBusiness.getThreadMessagesPage(thread, offset, PAGE_SIZE);
                        for (PacketMessage message : page) {
                            writer.write(gson.toJson(message));
                            writer.newLine();
                            messageLines++;
                        }
                        offset += PAGE_SIZE;
                    } while (page.size() >= PAGE_SIZE && !isCancelled());
                    // Integer arithmetic: with 3 threads progress goes 26, 53, 80.
                    publishProgress((i + 1) * 80 / threads.size());
                }
            }
            return messageLines;
        }

        private void zip(File textFile, File zipFile) throws Exception {
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile));
                 InputStream in = new FileInputStream(textFile)) {
                // One entry, named after the text file, backup_message.txt.
                zip.putNextEntry(new ZipEntry(textFile.getName()));
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    zip.write(buffer, 0, count);
                }
                zip.closeEntry();
            }
        }

        /**
         * Posts the file as multipart form data ("uploadfile", with the msisdn and the backup
         * type); the server answers errorCode 200 when it keeps it.
         */
        private boolean upload(File encFile) throws Exception {
            ApplicationController app = ApplicationController.getInstance();
            AccountManager2 account = app.getAccountManager();
            // The timestamp makes the boundary differ from one upload to the next.
            String boundary = "----backup" + System.currentTimeMillis();
            URL url = new URL(DomainConfig.getInstance(app).getFileUrl(AppConstants.BookUrlKeys.BACKUP_UPLOAD));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                // The account's API key goes in the mocha-api header.
                connection.setRequestProperty("mocha-api", account.getApiKey());
                try (DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                     InputStream in = new FileInputStream(encFile)) {
                    // The parts go in the order msisdn, type, file. A null value is sent as an
                    // empty field.
                    writeField(out, boundary, "msisdn", account.getMsisdn());
                    writeField(out, boundary, "type", String.valueOf(type));
                    out.writeBytes("--" + boundary + "\r\n");
                    out.writeBytes("Content-Disposition: form-data; name=\"uploadfile\"; filename=\""
                            + encFile.getName() + "\"\r\n");
                    out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
                    byte[] buffer = new byte[4096];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                    // The closing boundary ends with "--", which ends the multipart body.
                    out.writeBytes("\r\n--" + boundary + "--\r\n");
                }
                // Any HTTP status other than 200 means failure, which runBackup reports as -3.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    body.write(CryptoUtils.readBytes(in));
                }
                JSONObject json = new JSONObject(body.toString("UTF-8"));
                // A body without errorCode reads as 0 and fails. A body that is not JSON throws
                // JSONException, which runBackup turns into -1.
                return json.optInt("errorCode", 0) == 200;
            } finally {
                // Disconnects on every path, including when an exception is thrown.
                connection.disconnect();
            }
        }

        private static void writeField(DataOutputStream out, String boundary, String name, String value) throws Exception {
            out.writeBytes("--" + boundary + "\r\n");
            out.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n");
            out.write((value == null ? "" : value).getBytes(StandardCharsets.UTF_8));
            out.writeBytes("\r\n");
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            eventSource.progress(values[0]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            running = false;
            synchronized (BackupManager.class) {
                // Clears task only if it still points to this run, so a run started after a cancel
                // is not lost.
                if (task == this) {
                    task = null;
                }
            }
            // A 1 is followed by progress 100 and then finished. Anything else (0, -1, -3 or -4)
            // goes out as an error code.
            if (result == 1) {
                eventSource.progress(100);
                eventSource.finished();
            } else {
                eventSource.errorCode(result);
            }
        }

        @Override
        protected void onCancelled(Integer result) {
            // Only the flag is reset here; cancelBackup has already cleared task, and no event is
            // sent.
            running = false;
        }
    }
}
