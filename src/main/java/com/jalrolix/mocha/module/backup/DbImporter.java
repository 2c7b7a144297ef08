/*
 * Downloads an encrypted backup over HTTP, then decrypts, unzips and replays it into the message
 * store, reporting each phase to an ImportListener. One lazily created instance holds at most one
 * download task and one restore task. The download's success callback is what creates and starts
 * the restore, so the two always run in that order. All intermediate files use fixed names in the
 * app's files directory, and clearBackupFiles removes them before a new import and on cancel.
 */
package com.jalrolix.mocha.module.backup;

import android.os.AsyncTask;
import android.text.TextUtils;

import c.g.b.menu.Logger;
import app.platform.logging.AppLogger;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.module.backup.BackupRecord;
import com.jalrolix.mocha.module.backup.CryptoUtils;
import com.jalrolix.mocha.module.backup.PacketMessage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class DbImporter {
    private static DbImporter instance;
    public static final String TAG = "DbImporter";

    /**
     * Internal hook from the download task back to the importer. It lets a finished download start
     * the restore, and lets a failed one drop the task reference.
     */
    interface DownloadCallback {
        void onSuccess();

        void onFail();
    }

    /**
     * Callbacks for the caller, invoked from AsyncTask's main-thread hooks. Each task drops its
     * listener after its final call.
     */
    public interface ImportListener {
        void onDownloadStart();

        void onDownloadError(String message);

        void onDownloadProgress(int progress);

        void onDownloadComplete();

        void onRestoreStart();

        void onRestoreError(String message);

        void onRestoreProgress(int progress);

        /**
         * totalLineRead counts message lines only, not thread lines. totalThreadCreated counts
         * threads that had at least one message batch inserted with a non-negative id.
         */
        void onImportDone(int totalLineRead, int totalThreadCreated);
    }

    /**
     * These stay non-null until replaced or cleared, but isRunning reads each task's own flag, so
     * a finished task left here does not block a new import.
     */
    private RestoreBackupTask restoreTask = null;
    private DownloadBackupTask downloadTask = null;

    private DbImporter() {
        Logger.debug(TAG, "singleton creator!!");
    }

    /**
     * Counts lines to use as the progress base. Any read error yields 0, and the guard in the
     * restore loop keeps a count of 0 from ever reaching the division.
     */
    private static int countLines(File file) {
        int lines = 0;
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            while (br.readLine() != null) lines++;
            br.close();
        } catch (Exception e) {
            return 0;
        }
        return lines;
    }

    /**
     * Deletes the three fixed-name intermediates: the downloaded encrypted file, the decrypted zip
     * and the extracted text. Missing files are skipped and errors are only logged.
     */
    public static void clearBackupFiles() {
        try {
            File backupTxt = new File(ApplicationController.getInstance().getFilesDir(), "backup_message.txt");
            File backupZip = new File(ApplicationController.getInstance().getFilesDir(), "backup_message.zip");
            File backupEnc = new File(ApplicationController.getInstance().getFilesDir(), "backup_message");
            if (backupTxt.exists()) backupTxt.delete();
            if (backupZip.exists()) backupZip.delete();
            if (backupEnc.exists()) backupEnc.delete();
        } catch (Exception e) {
            Logger.error(TAG, "clearDataBeforeExportDB: Exception", e);
        }
    }

    //---------------------------SINGLETON CREATOR--------------
    protected static DbImporter getInstance() {
        // The second null test inside the class lock stops two threads that both passed the first
        // test from creating two instances.
        if (instance == null)
            synchronized (DbImporter.class) {
                if (instance == null) {
                    instance = new DbImporter();
                }
            }
        return instance;
    }

    //--------------------- DONE SINGLETON CREATOR --------------

    public boolean isRunning() {
        // True while either task has entered doInBackground and has not yet finished or been
        // cancelled.
        if (restoreTask != null && restoreTask.isRunning()) return true;
        if (downloadTask != null && downloadTask.isRunning()) return true;
        return false;
    }

    /**
     * Does nothing while an import is running. Stale files are cleared first, so the restore only
     * sees output from this download. The restore task is created inside onSuccess, so it starts
     * only after the file is fully written.
     */
    public void startImport(final ImportListener listener, String fileUrl) {
        if (isRunning()) return;
        clearBackupFiles();
        downloadTask = new DownloadBackupTask(listener, new DownloadCallback() {
            @Override
            public void onSuccess() {
                restoreTask = new RestoreBackupTask(listener);
                restoreTask.execute();
                // Once the restore owns the run, the download reference is released and isRunning
                // depends on the restore task alone.
                downloadTask = null;

            }

            @Override
            public void onFail() {
                downloadTask = null;
            }
        });

        downloadTask.execute(fileUrl);

    }

    /**
     * Cancels whichever phase is active, allowing interruption, then deletes the intermediates.
     * Exceptions are caught, so cancelling never throws one to the caller.
     */
    public void cancelImport() {
        try {
            if (downloadTask != null && downloadTask.isRunning()) {
                downloadTask.cancel(true);
                downloadTask = null;
            }
            if (restoreTask != null && restoreTask.isRunning()) {
                restoreTask.cancel(true);
                restoreTask = null;
            }
            clearBackupFiles();
        } catch (Exception e) {
        }

    }


    /**
     * Runs the restore pipeline off the main thread. processedLines and savedCount are written
     * there and read in onPostExecute for the final report.
     */
    private static class RestoreBackupTask extends AsyncTask<Void, Integer, Boolean> {

        /**
         * Set true when background work starts and false in the final or cancel hooks. isRunning
         * exposes it to the importer.
         */
        private boolean running = false;
        int processedLines = 0;
        int savedCount = 0;

        ImportListener listener;

        public RestoreBackupTask(ImportListener listener) {
            this.listener = listener;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            running = true;
            try {
                // Each early return logs its reason and yields false, which onPostExecute reports
                // through onRestoreError.
                if (!backupFileExists("backup_message")) {
                    if (AppLogger.getInstance() != null) {
                        AppLogger.getInstance().log("DBImporter: Khong co backup file sau khi download");
                    }
                    return false;
                }
                File filesDir = ApplicationController.getInstance().getFilesDir();
                File backupEnc = new File(filesDir, "backup_message");
                if (!backupEnc.exists()) {
                    if (AppLogger.getInstance() != null) {
                        AppLogger.getInstance().log("DBImporter: Khong co file ma hoa");
                    }
                    return false;
                }
                //Giai ma
                FileInputStream encInputStream = new FileInputStream(backupEnc);
                // The whole encrypted file is read into memory and decrypted in one call. The
                // plaintext is written out as the zip the extractor expects.
                byte[] bytes = CryptoUtils.readBytes(encInputStream);
                bytes = CryptoUtils.Provider.get().decrypt(bytes);
                File backupZip = new File(filesDir, "backup_message.zip");
                FileOutputStream zipout = new FileOutputStream(backupZip);
                zipout.write(bytes);
                encInputStream.close();
                zipout.close();
                if (!backupZip.exists()) {
                    if (AppLogger.getInstance() != null) {
                        AppLogger.getInstance().log("DBImporter: Khong co file sau khi giai ma");
                    }
                    return false;
                }
                // The extractor swallows its own errors, so success is judged only by whether the
                // expected text file appears next.
                BackupUtils.unzipToInternalStorage(backupZip);

                File backupTxtFile = new File(filesDir, "backup_message.txt");

                if (!backupTxtFile.exists()) {
                    if (AppLogger.getInstance() != null) {
                        AppLogger.getInstance().log("DBImporter: Khong co file sau khi giai nen");
                    }
                    return false;
                }

                // Existing messages are cleared only here, after every earlier step has produced
                // its file. A failed download, decrypt or unzip therefore leaves current data in
                // place.
                ApplicationController.getInstance().getMessageBusiness().clearAll();


                //so dong va bat dau tinh %
                int totalLines = countLines(backupTxtFile);

                FileInputStream in = new FileInputStream(backupTxtFile);
                InputStreamReader inStream = new InputStreamReader(in);
                BufferedReader br = new BufferedReader(inStream);

                int currentProcess = 0;
                // Reading stops at the first empty line or at end of file, since TextUtils.isEmpty
                // treats null and "" alike. It also stops on cancellation.
                String s = br.readLine();
                Gson gson = new Gson();
                while (!TextUtils.isEmpty(s) && !isCancelled()) {
                    // Lines starting with 1 are thread records: the marker is stripped once and
                    // the rest is parsed as JSON. Message lines follow until the next such line.
                    if (s.startsWith("1")) {//thread
                        BackupRecord backupRecord = gson.fromJson(s.replaceFirst("1", ""), BackupRecord.class);
                        ThreadModel thread = new ThreadModel();
                        thread = BackupUtils.copyFromBackup(thread, backupRecord);
                        ApplicationController globalInstance = ApplicationController.getInstance();
                        //copy stranger
                        if (thread.getThreadType() == 0
                                && backupRecord.getStrangerFlag() == 1) {
                            // Type 0 threads flagged as strangers also get a thread created
                            // through the scheduler helper.
                            globalInstance.getSchedulerHelper().getOrCreateThread(thread.getDisplayName(),
                                    thread.getName(), null, "music_stranger", true);
                            Logger.debug(TAG, "create stranger " + thread.getDisplayName() + " name: " + thread.getName());
                        } else if (thread.getThreadType() == 1) {
                            // Threads of type 1 are saved with mode -1.
                            thread.setThreadMode(-1);
                        }
                        // The thread is saved before its messages are read, and its getId() value
                        // is what each insert batch is filed under.
                        ApplicationController.getInstance().getMessageBusiness().saveThread(thread);
                        s = br.readLine();

                        // Stays -1 unless a batch is inserted. Only then is the thread's position
                        // updated and the thread counted as saved.
                        long threadInsertID = -1;
                        ArrayList<PacketMessage> packetArrayList = new ArrayList<>();
                        // message lines follow the thread line until the next thread line or the end
                        while (!TextUtils.isEmpty(s) && !s.startsWith("1") && !isCancelled()) {
                            // A line that parses to null is not added but is still counted in
                            // processedLines.
                            PacketMessage aPacket = gson.fromJson(s, PacketMessage.class);
                            if (aPacket != null) {
                                packetArrayList.add(aPacket);
                            }
                            // Messages are flushed in batches of 1000. A thread with 2500 messages
                            // is written as 1000, then 1000, then the 500 left over after the
                            // loop.
                            if (packetArrayList.size() >= 1000) {
                                threadInsertID = ApplicationController.getInstance().getMessageBusiness().insertItems(packetArrayList, thread.getId());
                                packetArrayList.clear();
                            }
                            processedLines++;
                            // Progress is saved threads plus processed messages over the total
                            // line count, published only when the percentage rises. With 200
                            // lines, 1 saved thread and 49 messages it is (1 + 49 + 1) * 100 / 200
                            // = 25. When totalLines is 0, this test is false.
                            if (savedCount + processedLines <= totalLines) {
                                int progress = (int) ((savedCount + processedLines + 1) * 100f / totalLines);
                                if (progress > currentProcess) {
                                    publishProgress(progress);
                                    currentProcess = progress;
                                }
                            }
                            s = br.readLine();
                        }

                        // The remaining messages are inserted unless the task was cancelled, in
                        // which case the partial batch is dropped.
                        if (packetArrayList.size() > 0 && !isCancelled()) {
                            threadInsertID = ApplicationController.getInstance().getMessageBusiness().insertItems(packetArrayList, thread.getId());
                            packetArrayList.clear();
                        }

                        if (threadInsertID > -1) {
                            // The id returned by the last insert is stored as the thread's
                            // position and written back with updateThread.
                            thread.setPosition((int) threadInsertID);
                            ApplicationController.getInstance().getMessageBusiness().updateThread(thread);
                            savedCount++;
                        }
                    } else {
                        // A message line before any thread line has no thread to go to.
                        s = br.readLine();
                    }
                }
                br.close();
                inStream.close();
                in.close();

                // The intermediates are deleted only on this success path. After a failure they
                // stay until the next import or a cancel clears them.
                backupTxtFile.delete();
                backupZip.delete();
                backupEnc.delete();
            } catch (Exception e) {
                Logger.error(TAG, "Has exception while restoring", e);
                if (AppLogger.getInstance() != null) {
                    AppLogger.getInstance().log("DBImporter: Import loi: " + e.toString());
                }
                return false;
            }
            return true;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            running = false;
            // Reports the message-line count and the saved-thread count, then drops the listener
            // so it gets only this one final call.
            if (result) {
                if (listener != null) {
                    listener.onImportDone(processedLines, savedCount);
                    listener = null;
                }
            } else {
                if (listener != null) {
                    listener.onRestoreError("Restore fail!!!");
                    listener = null;
                }
            }
        }

        @Override
        protected void onPreExecute() {
            if (listener != null) {
                listener.onRestoreStart();
            }
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            running = false;
            super.onCancelled();
            if (listener != null) {
                listener.onRestoreError("Restore was cancelled!");
                listener = null;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (listener != null && values != null && values.length > 0) {
                int progress = values[0];
                listener.onRestoreProgress(progress);
            }
        }

        boolean isRunning() {
            return running;
        }

        @Override
        protected void onCancelled(Boolean aBoolean) {
            running = false;
            // AsyncTask's default onCancelled(Result) calls onCancelled(). That override reports
            // the cancel and nulls the listener, so the check below finds it null and the error is
            // reported once.
            super.onCancelled(aBoolean);
            if (listener != null) {
                listener.onRestoreError("Restore was cancelled!");
                listener = null;
            }
        }

        /**
         * Looks up a file by name in the files directory. Any exception counts as the file being
         * absent.
         */
        boolean backupFileExists(String filename) {
            try {
                File filesDir = ApplicationController.getInstance().getFilesDir();
                File backupFile = new File(filesDir, filename);
                return backupFile.exists();
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * Streams the backup URL into the fixed file backup_message, reporting percentage progress. It
     * hands the result to both the listener and the importer callback.
     */
    private static class DownloadBackupTask extends AsyncTask<String, Integer, Boolean> {

        ImportListener listener;
        private boolean running;
        DownloadCallback callback ;
        public DownloadBackupTask(ImportListener listener ,DownloadCallback callback) {
            this.listener = listener;
            this.callback = callback ;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            running = true;
            InputStream input = null;
            FileOutputStream output = null;
            HttpURLConnection connection = null;
            try {
                // Only the first argument is used as the URL. The connection is wrapped for
                // Firebase Performance monitoring before it connects.
                URL url = new URL(strings[0]);
                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                connection.connect();
                // Any status other than 200 ends the download as a failure.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Logger.error(TAG, "downloadBackupFile: Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage());
                    connection.disconnect();
                    if (AppLogger.getInstance() != null) {
                        AppLogger.getInstance().log("DBImporter: Loi ket noi :" + connection.getResponseCode());
                    }
                    return false;
                }
                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();
                // download the file
                input = connection.getInputStream();

                File filesDir = ApplicationController.getInstance().getFilesDir();
                File backupFile = new File(filesDir, "backup_message");
                if (backupFile.exists()) {
                    backupFile.delete();
                }
                backupFile.createNewFile();
                output = new FileOutputStream(backupFile);
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // allow canceling
                    if (isCancelled()) {
                        input.close();
                        // On cancel AsyncTask calls onCancelled rather than onPostExecute, so this
                        // null result is never unboxed there.
                        return null;
                    }
                    // total is a long, so total * 100 does not overflow for large files. 500,000
                    // of 2,000,000 bytes publishes 25. No progress is published when the length is
                    // -1.
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                Logger.error(TAG, "downloadBackupFile: " + e.toString());
                if (AppLogger.getInstance() != null) {
                    AppLogger.getInstance().log("DBImporter: " +
                            "dowloadBackupFile :" + e.toString());
                }
                return false;
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                    if (connection != null)
                        connection.disconnect();
                } catch (Exception ignored) {
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // On success the listener hears of the finished download before the callback starts
            // the restore. On failure the importer drops its task reference before the listener
            // hears. Both references are cleared afterwards so neither is called again.
            if (aBoolean) {
                if (listener != null) {
                    listener.onDownloadComplete();
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            } else {
                if (callback != null) {
                    callback.onFail();
                }
                if (listener != null) {
                    listener.onDownloadError("Download false");
                }
            }
            callback = null ;
            listener = null;
            running = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null) {
                listener.onDownloadStart();
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled download calls neither the listener nor the callback, so no restore
            // starts.
            super.onCancelled();
            running = false;
            callback = null ;
            listener = null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (listener != null && values != null && values.length > 0) {
                int progress = values[0];
                listener.onDownloadProgress(progress);
            }
        }

        boolean isRunning() {
            return running;
        }

        @Override
        protected void onCancelled(Boolean aBoolean) {
            // The super call chains to onCancelled(), which has already cleared these fields.
            super.onCancelled(aBoolean);
            running = false;
            callback = null ;
            listener = null;
        }
    }


}
