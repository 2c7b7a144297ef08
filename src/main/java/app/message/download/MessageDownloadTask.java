/*
 * Downloads a message's file in the background and records the result on the message.
 * doInBackground fetches the URL into a local file and sets the message's path. onPostExecute then
 * runs on the main thread: it sets the file status from the outcome, saves the message and tells
 * the message business that it changed. Both steps touch the same message, so its path is already
 * set when the status is saved.
 */
package app.message.download;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import c.g.b.menu.Logger;

/**
 * Fetches the file of a gift message (its gif) into the sticker manager's .Gif folder. The message
 * then points at the local copy (file status 1); a failed fetch leaves status 2, so the next bind
 * of its row tries again.
 */
public class MessageDownloadTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = MessageDownloadTask.class.getSimpleName();
    private final ApplicationController app;
    private final ChatMessage message;

    public MessageDownloadTask(ApplicationController app, ChatMessage message) {
        this.app = app;
        this.message = message;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        String url = message.getFileUrl();
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // The local name comes from the sticker manager's gif path for this URL, so the same URL
        // maps to the same file and a later task finds it already there.
        File target = new File(app.getStickerManager().getGifPath(url, null));
        // A file that exists but is empty is fetched again rather than used.
        if (target.exists() && target.length() > 0) {
            message.setFilePath(target.getAbsolutePath());
            return true;
        }
        File parent = target.getParentFile();
        // Fails only when the folder is missing and cannot be made; an existing folder lets the
        // download go on.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        // Writing to a .part file and renaming it afterwards means an interrupted download does
        // not leave a file that the check above would accept.
        File partial = new File(target.getAbsolutePath() + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any status other than 200, e.g. 404 or 304, is a failure and nothing is written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            if (!partial.renameTo(target)) {
                return false;
            }
            message.setFilePath(target.getAbsolutePath());
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "download gift", e);
            // Removes the half-written .part so the next attempt starts without it.
            partial.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // 1 marks the download done and 2 failed; the status and any new path are stored together
        // in one save.
        message.setFileStatus(success ? 1 : 2);
        app.getMessageBusiness().saveMessage(message);
        app.getMessageBusiness().notifyMessageChanged(message);
    }
}
