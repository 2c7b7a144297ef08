/*
 * Runs downloads one at a time on a single background daemon thread, fed by a bounded fair queue.
 * enqueue numbers each request, records it in pendingRequests so it can be cancelled, and wakes
 * the worker. runLoop takes requests in arrival order and hands each to the Downloader under that
 * object's lock. The Downloader reports back through DownloadDelivery, which posts every callback
 * to the main looper, so listeners run on the main thread and finished or failed requests leave
 * pendingRequests there. The constructor starts the thread at once, so the queue accepts work as
 * soon as it is built.
 */
package com.jalrolix.mocha.network.file;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import c.g.b.menu.Logger;

public class DownloadQueue {

    private static final String logTag = "e";
    private Downloader downloader;
    private Thread downloadThread;
    private final BlockingQueue<DownloadRequest> queue;
    /**
     * Requests that are queued or running and can still be cancelled. It is guarded by its own
     * monitor because enqueue, cancelByEntity and the main-thread delivery callbacks all reach it
     * from different threads. DownloadRequest keeps identity equality, so each request object is
     * one entry.
     */
    private final Set<DownloadRequest> pendingRequests = new HashSet<>();
    /**
     * Source of request ids; the first id handed out is 1.
     */
    private AtomicInteger requestCounter = new AtomicInteger();
    private boolean stopped;
    private ApplicationController app;
    private DownloadDelivery delivery;

    public DownloadQueue(ApplicationController application) {
        app = application;
        // Capacity is 1000, so once it is full, put in enqueue blocks until the worker drains an
        // entry. Fairness true lets blocked producers proceed in the order they arrived.
        queue = new ArrayBlockingQueue<>(1000, true);
        init();
    }


    private int nextId() {
        return requestCounter.incrementAndGet();
    }

    /**
     * Blocks while the queue is empty and returns the next request. It returns null only once
     * stopped is set; an interrupt just sends it back to poll again.
     */
    private DownloadRequest take() {
        DownloadRequest request = null;
        while (!stopped) {
            request = queue.poll();
            if (request == null) {
                try {
                    synchronized (queue) {
                        // The emptiness check is repeated while holding the queue monitor. enqueue
                        // puts and notifies under that same monitor, so a request added between
                        // the failed poll and this point is seen here and no wakeup is lost.
                        if (queue.isEmpty()) {
                            queue.wait();
                        }
                    }
                } catch (InterruptedException e) {

                }
            } else {
                break;
            }
        }

        return request;
    }

    /**
     * Starts the worker only if it is not already running; a call while it is alive just logs and
     * returns.
     */
    public void startThread() {
        if (downloadThread.isAlive()) {
            Logger.i(logTag, "Return by writeThread existed");
            return;
        }
        downloadThread.start();
    }

    protected void init() {
        stopped = false;
        delivery = new DownloadDelivery(new Handler(Looper.getMainLooper()));
        downloader = new Downloader(app, delivery);
        // The worker passes itself to runLoop so the loop can tell whether it is still the thread
        // recorded in downloadThread.
        downloadThread = new Thread() {
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                runLoop(this);
            }
        };
        downloadThread.setName("Download queue");
        // As a daemon, this thread does not keep the process alive on its own.
        downloadThread.setDaemon(true);
        startThread();
    }

    /**
     * Marks the first pending request whose data is this ChatMessage (matched by id) as cancelled
     * and drops it from pendingRequests. The Downloader then reports error 1008 instead of
     * finishing it: before it starts, or at its next read. entity must not be null.
     */
    public void cancelByEntity(ChatMessage entity) {
        synchronized (pendingRequests) {
            for (DownloadRequest request : pendingRequests) {
                if (request.getData() instanceof ChatMessage
                        && ((ChatMessage) request.getData()).getId() == entity.getId()) {
                    request.cancel();
                    pendingRequests.remove(request);
                    // The break right after remove is required: advancing the for-each iterator
                    // over the HashSet after a removal would throw
                    // ConcurrentModificationException.
                    break;
                }
            }
        }
    }

    /**
     * Null requests, and any request that arrives after stopped is set, are dropped without a
     * callback. Any exception, including an interrupt while blocked in put, is logged rather than
     * thrown to the caller.
     */
    public void enqueue(DownloadRequest request) {
        if (request == null) {
            return;
        }

        try {
            if (stopped) {
                return;
            }
            request.setId(nextId());
            // The request joins pendingRequests before the queue, so cancelByEntity can find it
            // even before the worker picks it up.
            synchronized (pendingRequests) {
                pendingRequests.add(request);
            }
            synchronized (queue) {
                queue.put(request);
                // Wakes the worker parked in take.
                queue.notifyAll();
            }
        } catch (Exception e) {
            Logger.e(logTag, "Exception", e);
        }
    }

    private void runLoop(Thread thread) {
        try {
            DownloadRequest request;
            while (true) {
                // The loop ends when stopped is set or when downloadThread no longer refers to the
                // thread running this loop.
                if (stopped || downloadThread == null || downloadThread != thread) {
                    break;
                }

                request = take();
                if (request != null) {
                    synchronized (downloader) {
                        downloader.download(request);
                    }
                }
            }
            Logger.i(logTag, "download thread is died");
            // Requests still waiting are discarded without any listener callback once the loop
            // ends.
            queue.clear();
        } catch (Exception e) {
            // The catch lies outside the while loop, so an exception thrown from download ends
            // this worker thread after it is logged.
            Logger.e(logTag, "Exception", e);
        }

    }

    /**
     * Turns Downloader events into listener calls on the thread of the Handler it is given, here
     * the main looper.
     */
    class DownloadDelivery {
        private final Executor executor;

        public DownloadDelivery(final Handler handler) {
            // Make an Executor that just wraps the handler.
            executor = new Executor() {
                @Override
                public void execute(Runnable command) {
                    handler.post(command);
                }
            };
        }

        public void notifyComplete(final DownloadRequest request) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Removal happens on the main thread before the listener runs, so a
                    // cancelByEntity made from inside the listener no longer finds this request.
                    synchronized (pendingRequests) {
                        pendingRequests.remove(request);
                    }
                    if (request.getListener() != null) {
                        request.getListener().onSuccess(request);
                    }

                }
            });

        }

        public void notifyError(final DownloadRequest request, final int errorCode, final String message) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (pendingRequests) {
                        pendingRequests.remove(request);
                    }
                    if (request.getListener() != null) {
                        request.getListener().onError(request, errorCode, message);
                    }

                }
            });

        }

        /**
         * Progress leaves the request in pendingRequests, so it stays cancellable until success or
         * error is delivered.
         */
        public void notifyProgress(final DownloadRequest request, final long downloadedBytes, final long
                totalBytes, final int progress) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (request.getListener() != null) {
                        request.getListener().onProgress(request, downloadedBytes, totalBytes, progress);
                    }

                }
            });

        }
    }
}
