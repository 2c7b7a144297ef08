/*
 * Streams a file into an OkHttp request body in 2048-byte chunks and reports how far it has got.
 * writeTo keeps updating the shared progress field while it copies. A main-looper Handler, created
 * in the constructor, reads that field every 800 ms and passes it with index and total to
 * callbacks that implement ProgressCallback. Polling starts as soon as the object is built, even
 * before writeTo runs, and stops once progress reaches 100 or cancel() is called.
 */
package app.network.upload;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.game.http.HttpCallback;
import app.game.http.ProgressCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

public class ProgressFileRequestBody extends RequestBody {
    private File file;
    private HttpCallback callback;
    private Handler handler;
    /**
     * Whole percentage from 0 to 100, written by writeTo on the upload thread and read by the
     * polling handler.
     */
    private int progress;
    private int index;
    private int total;

    public ProgressFileRequestBody(File file, HttpCallback callback, int index, int total) {
        this.file = file;
        this.callback = callback;
        this.index = index;
        this.progress = 0;
        this.total = total;
        String tag = String.valueOf(System.currentTimeMillis());
        if (this.callback != null) {
            // Reports the upload progress every 800 ms until it reaches 100%
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if(msg.what == 100) {
                        if (ProgressFileRequestBody.this.callback instanceof ProgressCallback) {
                            ((ProgressCallback) ProgressFileRequestBody.this.callback).onProgress(index, total, progress);
                        }
                        // Reaching 100 ends the loop, so the final 100% report is sent once, and
                        // then the handler drops itself.
                        if (progress >= 100) {
                            handler.removeMessages(100);
                            handler = null;
                        } else {
                            handler.sendEmptyMessageDelayed(100, 800);
                        }
                    }
                }
            };
            handler.sendEmptyMessage(100);
        }
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("image/*");
    }

    @Override
    public long contentLength() throws IOException {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long fileLength = contentLength();
        byte[] buffer = new byte[2048];
        FileInputStream in = new FileInputStream(file);
        long uploaded = 0;
        int read;
        try {
            while ((read = in.read(buffer)) != -1) {
                uploaded += read;
                sink.write(buffer, 0, read);
                // Multiplying before dividing keeps whole percentages: 2048 of 10000 bytes gives
                // 204800 / 10000 = 20.
                progress = (int) (100 * uploaded / fileLength);
            }
        } finally {
            in.close();
        }
    }

    /**
     * Removes pending progress ticks and drops the callback, so the handler makes no further
     * onProgress calls.
     */
    public void cancel() {
        if (handler != null) {
            handler.removeMessages(100);
            handler = null;
        }
        callback = null;
    }
}
