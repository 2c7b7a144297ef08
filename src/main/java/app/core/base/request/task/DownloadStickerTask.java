/*
 * Runs in the background and fills the given StickerItem in place rather than building a new one.
 * The image is fetched first and the voice only after it succeeds. A failed voice still returns
 * the item, with only the image path and flag set. fetch streams each file into a ".part" copy and
 * renames it onto the target when the body is complete.
 */
package app.core.base.request.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.StickerItem;
import com.jalrolix.mocha.helper.AppConstants.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import c.g.b.menu.Logger;

/**
 * Fetches one sticker of the store into its collection's folder (.Sticker/&lt;collection&gt;/&lt;id&gt;.png
 * and .mp3, the layout StickerManager reads): its image (getImageUrl()) and its voice (getUrl(), when
 * it has one). The item then holds the local paths and the downloaded flags; the result is null when
 * the image could not be fetched.
 */
public class DownloadStickerTask extends AsyncTask<Void, Void, StickerItem> {
    private static final String TAG = DownloadStickerTask.class.getSimpleName();
    private final ApplicationController app;
    private final StickerItem item;

    public DownloadStickerTask(ApplicationController app, StickerItem item) {
        this.app = app;
        this.item = item;
    }

    @Override
    protected StickerItem doInBackground(Void... voids) {
        // With no item or no image url, nothing is created on disk.
        if (item == null || TextUtils.isEmpty(item.getImageUrl())) {
            return null;
        }
        String folder = StoragePaths.ROOT_PATH + "/.Sticker/" + item.getCollectionId() + "/";
        File image = new File(folder, item.getItemId() + ".png");
        // An image failure returns before any field is set, so the item keeps its earlier paths
        // and flags.
        if (!fetch(item.getImageUrl(), image)) {
            return null;
        }
        item.setImagePath(image.getAbsolutePath());
        item.setImageDownloaded(true);
        if (!TextUtils.isEmpty(item.getUrl())) {
            File voice = new File(folder, item.getItemId() + ".mp3");
            // A voice failure is not fatal; its path and flag are simply left as they were.
            if (fetch(item.getUrl(), voice)) {
                item.setVoicePath(voice.getAbsolutePath());
                item.setVoiceDownloaded(true);
            }
        }
        return item;
    }

    private boolean fetch(String url, File target) {
        // A non-empty file already in place counts as fetched with no request, so running again
        // downloads nothing; a zero-length file is fetched again.
        if (target.exists() && target.length() > 0) {
            return true;
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        File partial = new File(target.getAbsolutePath() + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any status but 200 (e.g. 404) fails before the part file is opened.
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
            // Only a fully copied body gets the final name, so the check above never treats a
            // cut-off download as done.
            return partial.renameTo(target);
        } catch (Exception e) {
            Logger.error(TAG, "download sticker " + url, e);
            // Drops whatever bytes a failed copy left behind.
            partial.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
