package app.platform.logging;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import c.g.b.menu.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The app's own log: the last lines the app wants to keep (errors of the servers, connection
 * events), saved to a file that the debug-log upload sends. The server turns debug logging on and
 * off (MessageBusiness.handleConfigPacket).
 */
public class AppLogger {
    private static final int MAX_LINES = 2000;
    private static final String PREF_DEBUG = "pref_app_logger_debug";
    private static AppLogger instance;

    /** Told the path of the saved log file, and the mark of the lines it holds (see clear(long)). */
    public interface SaveCallback {
        void onSaveSuccess(String path, long mark);
    }

    private final Context context;
    private final ArrayDeque<String> lines = new ArrayDeque<>();
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    /** How many lines have been logged since the app started. */
    private long logged;

    private AppLogger(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppLogger getInstance(Context context) {
        if (instance == null) {
            instance = new AppLogger(context);
        }
        return instance;
    }

    /** The instance made with the context Logger.init got; null before the app has started. */
    public static AppLogger getInstance() {
        Context context = Logger.getContext();
        return context == null ? instance : getInstance(context);
    }

    public synchronized void log(String line) {
        if (lines.size() >= MAX_LINES) lines.pollFirst();
        lines.addLast(format.format(new Date()) + " " + line);
        logged++;
    }

    /** Clears the lines logged up to mark (a saved file's); lines logged after it stay. */
    public synchronized void clear(long mark) {
        for (long n = lines.size() - (logged - mark); n > 0; n--) {
            lines.pollFirst();
        }
    }

    public synchronized ArrayList<String> getLines() {
        return new ArrayList<>(lines);
    }

    private SharedPreferences pref() {
        return context.getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
    }

    public boolean isDebugEnabled() {
        return pref().getBoolean(PREF_DEBUG, false);
    }

    public void setDebugEnabled(boolean enabled) {
        pref().edit().putBoolean(PREF_DEBUG, enabled).apply();
    }

    /** Writes the kept lines to a file of the cache folder off the main thread; "" on failure. */
    public void saveLogs(final SaveCallback callback) {
        final ArrayList<String> copy;
        final long mark;
        synchronized (this) {
            copy = getLines();
            mark = logged;
        }
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                File file = new File(context.getCacheDir(), "app_log_" + System.currentTimeMillis() + ".txt");
                try (FileWriter writer = new FileWriter(file)) {
                    for (String line : copy) {
                        writer.write(line);
                        writer.write('\n');
                    }
                    return file.getAbsolutePath();
                } catch (IOException e) {
                    return "";
                }
            }

            @Override
            protected void onPostExecute(String path) {
                if (callback != null) callback.onSaveSuccess(path, mark);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
