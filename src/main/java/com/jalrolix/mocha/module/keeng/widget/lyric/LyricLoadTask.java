/*
 * Fetches the text at the first URL off the main thread; any failure yields an empty string. On
 * the main thread, the result is first given to the fragment's LrcView. Only when loadLrc accepts
 * it, finding a timed line, is the LrcView shown and the plain lyric view hidden; otherwise the
 * text goes to showLyric.
 */
package com.jalrolix.mocha.module.keeng.widget.lyric;

import android.os.AsyncTask;
import android.view.View;

import com.jalrolix.mocha.module.keeng.player.LyricDialogFragment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a song's lyric file (execute(url)). Timed lyrics go to the fragment's LrcView; plain
 * text, or nothing when the download fails, goes to its lyric text.
 */
public class LyricLoadTask extends AsyncTask<String, Void, String> {
    /**
     * A weak reference so the running download does not keep a closed fragment alive.
     */
    private final WeakReference<LyricDialogFragment> fragmentRef;

    public LyricLoadTask(LyricDialogFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    protected String doInBackground(String... urls) {
        // Without a URL the result is empty, which ends up in showLyric.
        if (urls == null || urls.length == 0 || urls[0] == null) return "";
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            StringBuilder text = new StringBuilder();
            // Lines are read as UTF-8 and joined again with '\n', the separator loadLrc splits on.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    text.append(line).append('\n');
                }
            }
            return text.toString();
        } catch (Exception e) {
            // Any network or read error gives "" rather than failing the task.
            return "";
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String lyric) {
        LyricDialogFragment fragment = fragmentRef.get();
        // Results for a fragment that was collected or is no longer added are dropped.
        if (fragment == null || !fragment.isAdded()) return;
        LrcView lrcView = fragment.getLrcView();
        // A null view or text without timed lines falls to showLyric with the raw text.
        if (lrcView != null && lrcView.loadLrc(lyric)) {
            lrcView.setVisibility(View.VISIBLE);
            if (fragment.getLyricView() != null) fragment.getLyricView().setVisibility(View.GONE);
        } else {
            fragment.showLyric(lyric);
        }
    }
}
