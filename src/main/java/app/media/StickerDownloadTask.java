/*
 * Downloads a sticker collection's zip archive over HTTP on a background thread, unpacks it into
 * the collection's folder and records the outcome on the collection. onPreExecute tells the
 * listener the download began. doInBackground streams the response body to the zip path while
 * publishing percentages. onPostExecute either marks the collection downloaded and saves it
 * through the sticker manager, or marks it not downloaded and new. The collection's downloading
 * flag is set in the background and cleared only after the listener has received the result.
 */
package app.media;

import android.os.AsyncTask;
import android.text.TextUtils;

import c.g.b.menu.Logger;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.StickerCollection;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.helper.sticker.StickerFiles;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class StickerDownloadTask extends AsyncTask<Void, Integer, Boolean>{
    private static final String TAG = StickerDownloadTask.class.getSimpleName();
    private StickerDownloadListener listener;
    private StickerCollection collection;
    private ApplicationController app;
    /**
     * When true, a successful download leaves the collection's last sticky time unchanged.
     */
    private boolean skipSticky = false;
    private boolean cancelled = false;
    public StickerDownloadTask(ApplicationController app, StickerCollection collection, boolean skipSticky,
                               StickerDownloadListener listener) {
        this.listener = listener;
        this.app = app;
        this.collection = collection;
        this.skipSticky = skipSticky;
    }

    @Override
    protected Boolean doInBackground(Void... saf) {
        if (collection == null) {
            return false;
        }
        // The flag is set before the URL and path checks, so an early false return leaves it set
        // until onPostExecute clears it.
        collection.setIsDownloading(true);
        boolean result = false;
        String url = StickerFiles.getCollectionDownloadUrl(collection, app);
        String filePath = StickerFiles.getCollectionZipPath(collection);
        if(TextUtils.isEmpty(url) || TextUtils.isEmpty(filePath)){
            return false;
        }
        Logger.info(TAG, "url: " + url + " filePath: " + filePath);
        HttpURLConnection httpConn = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            // connects to server
            URL urlDownload = new URL(url);
            // Wraps the connection with Firebase Performance instrumentation so the request is
            // measured, and allows 30 seconds to connect.
            httpConn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(urlDownload.openConnection());
            httpConn.setConnectTimeout(30000);
            httpConn.connect();
            // getContentLength gives -1 when the server sends no length header.
            int sizeOfFile = httpConn.getContentLength();
            inputStream = httpConn.getInputStream();
            // opens input stream from the HTTP connection
            InputStream binaryreader = new BufferedInputStream(inputStream,
                    32768);
            outputStream = new FileOutputStream(filePath);
            byte[] buffer = new byte[32768];
            int sizeDownloaded = 0;
            int tmp = 0;
            int lastPercent = 0;
            // -1 tells the listener the total size is unknown; otherwise 0 marks the start of a
            // measurable download.
            if(sizeOfFile <= 0){
                publishProgress(-1);
            }else{
                publishProgress(0);
            }
            // The loop ends at end of stream or once cancelled is true; bytes already written stay
            // in the file.
            while ( (tmp = binaryreader.read(buffer)) != -1 && !cancelled) {
                sizeDownloaded += tmp;
                outputStream.write(buffer, 0, tmp);
                // Integer division truncates, e.g. 150000 of 1000000 bytes gives 15.
                int percent = sizeDownloaded * 100 / sizeOfFile;
                // report progress only in steps of at least 3 percent
                if(percent >= lastPercent + 3){
                    // The reported value, not the threshold, is remembered, so after 3 the next
                    // report needs 6 or more and a 5 is held back.
                    lastPercent = percent;
                    publishProgress(percent);
                }
            }
            if(sizeOfFile > 0){
                // Guarantees a final 100 even when the last chunk did not cross another 3-point
                // step.
                publishProgress(100);
            }
            outputStream.flush();
            outputStream.close();
            binaryreader.close();
            // Any received byte count leads to unzipping; result becomes true only if unzipFile
            // returns without throwing.
            if (sizeDownloaded > 0) {
                Logger.debug(TAG, "sizeOfFile: " + sizeOfFile
                        + " sizeDownloaded: " + sizeDownloaded);
                StickerFiles.unzipFile(app, collection.getServerId(),
                        filePath, StickerFiles.getCollectionDir(collection)
                                .getPath());
                result = true;
            }
        }catch (MalformedURLException e) {
            Logger.error(TAG, "MalformedURLException", e);
        } catch (IOException e) {
            Logger.error(TAG, "IOException", e);
        } catch (Exception except) {
            Logger.error(TAG, "Exception", except);
        } finally {
            try {
                // The input stream is closed again here because an exception can skip the close of
                // its buffered wrapper above.
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception ex) {
                Logger.error(TAG, "Exception", ex);
            }
            if (httpConn != null) {
                Logger.debug(TAG, " httpConn disconnected");
                httpConn.disconnect();
            }
        }
        return result;
    }

    @Override
    protected void onPreExecute() {
        listener.onDownloadStart(collection);
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... percentages) {
        Logger.info(TAG, "onProgressUpdate: " + percentages[0]);
        int progress = percentages[0];
        listener.onDownloadProgress(progress);
        super.onProgressUpdate(progress);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            collection.setDownloaded(true);
            // The sticky time is skipped when the caller asked for it or isSticky() is 1. It is
            // stored with the collection below, which also re-sorts the sticky tabs.
            if (!skipSticky && collection.isSticky() != 1) {
                collection.setLastSticky(TimeHelper.getCurrentTime());
            }
            collection.setCollectionState(0);
            // The local update value is set one past the server's value for this collection.
            collection.setLastLocalUpdate(collection.getLastServerUpdate() + 1L);
            collection.setIsNew(false);
            app.getStickerManager().saveCollection(collection);
        } else {
            collection.setDownloaded(false);
            collection.setIsNew(true);
        }
        // The listener still sees the downloading flag as true; it is cleared only after this call
        // returns.
        listener.onDownloadResult(result, collection);
        collection.setIsDownloading(false);
        super.onPostExecute(result);
    }

    public interface StickerDownloadListener {
        void onDownloadStart(StickerCollection collectionDownloaded);
        void onDownloadResult(Boolean result, StickerCollection collectionDownloaded);
        void onDownloadProgress(int progress);
    }
}
