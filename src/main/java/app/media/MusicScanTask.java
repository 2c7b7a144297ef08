/*
 * Collects non-empty .mp3 files on a background thread into a list of SongModel entries, and
 * reports a running count and the final list to a ScanListener on the UI thread. doInBackground
 * first signals the start with progress 0. scanMusic then takes candidate paths from a media store
 * query or, when that yields nothing, walks the external storage root. Each candidate goes through
 * scanFile, which skips paths already seen, reads title and artist tags and publishes the new
 * count. playList, scannedPaths and scannedCount are filled during one run and shared by every
 * scanning method.
 */
package app.media;

import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import c.g.b.menu.Logger;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.SongModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MusicScanTask extends AsyncTask<Void, Integer, ArrayList<SongModel>> {
    private static final String TAG = MusicScanTask.class.getSimpleName();
    private final String rootPath;
    private final String musicPath;
    private ArrayList<SongModel> playList;
    /**
     * Holds the canonical paths of files already turned into songs; the boolean from add() is what
     * rejects a file reached both from the media store and by the folder walk.
     */
    private final Set<String> scannedPaths = new HashSet<>();
    private ScanListener listener;
    /**
     * Only names ending with this suffix are scanned, compared case-sensitively; scanFile strips
     * exactly 4 characters from the name, which matches this suffix's length.
     */
    private String EXTENSION = ".mp3";
    private ApplicationController mApplication;
    /**
     * Starts at 0 and grows by one per added song, so the first song publishes 1 and never
     * collides with the start signal.
     */
    private int scannedCount = 0;

    public MusicScanTask(ScanListener listener, ApplicationController app) {
        rootPath = Environment.getExternalStorageDirectory().getPath() + "/";
        // This fixed folder is walked in addition to the media store results.
        musicPath = rootPath + "/Zing MP3/";
        playList = new ArrayList<>();
        this.listener = listener;
        this.mApplication = app;
    }

    @Override
    protected ArrayList<SongModel> doInBackground(Void... voids) {
        // Progress 0 makes onProgressUpdate call onScanStart before any file is examined.
        publishProgress(0);
        return scanMusic();
    }

    public ArrayList<SongModel> scanMusic() {
        Logger.info(TAG, "getPlayList: " + rootPath);
        long start = System.currentTimeMillis();
        // If the media store yields paths, those are scanned plus the fixed music folder.
        // Otherwise the whole external storage root is walked. A file found both ways is added
        // once.
        List<String> testPath = queryAudioPaths();
        // Both null (no application or a failed query) and an empty list fall back to the full
        // root walk.
        if(testPath != null && testPath.size() > 0){
            for (String audioPath : testPath) {
                File file = new File(audioPath);
                if(file.isHidden()) continue;
                scanFile(file);
            }
            if(musicPath != null){
                File dir = new File(musicPath);
                // listFiles returns null for a missing or unreadable folder, which is then skipped
                // without error.
                File[] files = dir.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        if (file.isDirectory() && !file.isHidden()) {
                            scanDirectory(file);
                        } else {
                            scanFile(file);
                        }
                    }
                }
            }
        }else {
            if(rootPath != null){
                File dir = new File(rootPath);
                File[] files = dir.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        if (file.isDirectory() && !file.isHidden()) {
                            scanDirectory(file);
                        } else {
                            scanFile(file);
                        }
                    }
                }
            }
        }
        Logger.info(TAG, "getPlayList take: " + (System.currentTimeMillis() - start));
        return playList;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Only the initial 0, or any non-positive value, triggers onScanStart; every value,
        // including 0, is still forwarded as progress.
        if(values[0] <= 0){
            listener.onScanStart();
        }
        listener.onScanProgress(values[0]);
    }

    @Override
    protected void onPostExecute(ArrayList<SongModel> result) {
        super.onPostExecute(result);
        // playList is the same list that scanMusic returned, so this passes the same content as
        // result.
        listener.onScanComplete(playList);
    }

    private void scanFile(File file) {
        // Zero-length files are rejected before any metadata is read.
        if (file.getName().endsWith(EXTENSION) && file.length() > 0) {
            try {
                // Comparing canonical paths makes two spellings of one file count once; a repeat
                // returns before a retriever is created.
                if (!scannedPaths.add(file.getCanonicalPath())) return;
                // Drops the 4-character suffix to get a fallback title, e.g. "song.mp3" becomes
                // "song".
                String name = file.getName().substring(0, file.getName().length() - 4);
                MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
                String artist;
                String songName;
                try {
                    metaRetriver.setDataSource(file.getCanonicalPath());

                    artist = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                    songName = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                } finally {
                    // Releasing here runs even if setDataSource throws; that exception then
                    // reaches the outer catch, and the file is skipped while its path stays in
                    // scannedPaths.
                    metaRetriver.release();
                }
                if(TextUtils.isEmpty(songName)) songName = name;
                if(TextUtils.isEmpty(artist)) artist = "";
                SongModel songModel = new SongModel(songName, "", file.getCanonicalPath(), artist, file.length());
                playList.add(songModel);
                scannedCount++;
                publishProgress(scannedCount);
            } catch (Exception e) {
                Logger.error(TAG, "Exception", e);
            }
        }
    }

    public List<String> queryAudioPaths()  {
        if(mApplication == null) return null;
        Cursor cursor=null;
        List<String> audioPaths = new ArrayList<>();
        try {
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {MediaStore.Audio.Media.DATA};
            String where = MediaStore.Audio.Media.IS_MUSIC + "=1 AND " +  MediaStore.Audio.Media.DATA + " LIKE ? ";
            String[] selectArgs = {"%.mp3"};
            // Rows are sorted by path, so media store files are scanned and reported in path
            // order.
            String sortOrder = MediaStore.Audio.Media.DATA + " COLLATE LOCALIZED ASC";
            cursor = mApplication.getContentResolver().query(
                    uri,
                    projection,
                    where,
                    selectArgs,
                    sortOrder);
            if(cursor!=null && !cursor.isClosed()) {
                String audioPath;
                while (cursor.moveToNext()) {
                    audioPath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    if(!TextUtils.isEmpty(audioPath)){
                        audioPaths.add(audioPath);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "getAudioListFromDevice happen an exception: ", e);
            // Returning null here, as when no application is set, sends scanMusic to the full
            // storage walk.
            return null;
        } finally {
            if(cursor!=null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return audioPaths;
    }

    /**
     * Descends depth-first into non-hidden subdirectories; any other entry goes to scanFile, which
     * keeps only .mp3 names.
     */
    private void scanDirectory(File object) {
        if (object != null) {
            File[] list = object.listFiles();
            if (list != null && list.length > 0) {
                for (File file : list) {
                    if (file.isDirectory() && !file.isHidden()) {
                        scanDirectory(file);
                    } else {
                        scanFile(file);
                    }
                }
            }
        }
    }

    /**
     * These callbacks run on the UI thread, from onProgressUpdate and onPostExecute.
     */
    public interface ScanListener {
        void onScanStart();
        void onScanComplete(ArrayList<SongModel> playList);
        void onScanProgress(int amount);
    }

}
