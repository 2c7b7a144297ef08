/*
 * Reports upload progress by wrapping a request body. writeTo pushes the wrapped body through a
 * counting sink, which forwards each chunk to the real sink. Whenever the whole-percent value
 * changes, it hands the delivery the request, the bytes written, the total, the percent and the
 * average speed. The content type and length come unchanged from the wrapped body.
 */
package lib.common.app.network.upload;

import com.jalrolix.mocha.network.file.UploadQueue;
import com.jalrolix.mocha.network.file.UploadRequest;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Wraps an upload's request body and tells the upload's listener (through the queue's delivery)
 * each new percent written, with the bytes sent, the total and the speed in bytes per second.
 */
public class ProgressListener extends RequestBody {
    private final RequestBody body;
    private final UploadRequest request;
    private final UploadQueue.UploadDelivery delivery;

    public ProgressListener(RequestBody body, UploadRequest request, UploadQueue.UploadDelivery delivery) {
        this.body = body;
        this.request = request;
        this.delivery = delivery;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // A length of -1 or 0 fails the total > 0 test below, so the percent then stays at 0 for
        // every write.
        final long total = contentLength();
        final long start = System.currentTimeMillis();
        Sink counting = new ForwardingSink(sink) {
            private long written = 0;
            private int lastProgress = -1;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                // The percent is floored: 500 of 2000 bytes gives 100*500/2000 = 25.
                int progress = total > 0 ? (int) (100 * written / total) : 0;
                // Only changes are delivered, so many small chunks inside one percent produce a
                // single call.
                if (progress != lastProgress) {
                    lastProgress = progress;
                    // The elapsed time is at least 1 ms, so the speed never divides by zero. For
                    // example, 500 bytes after 250 ms reports 500*1000/250 = 2000 bytes per
                    // second.
                    long elapsed = Math.max(1, System.currentTimeMillis() - start);
                    delivery.onProgress(request, written, total, progress, written * 1000 / elapsed);
                }
            }
        };
        BufferedSink buffered = Okio.buffer(counting);
        body.writeTo(buffered);
        // The buffer keeps the last bytes until it is flushed; without this they would reach
        // neither the sink nor the count.
        buffered.flush();
    }
}
