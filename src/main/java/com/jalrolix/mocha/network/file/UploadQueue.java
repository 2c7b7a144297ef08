/*
 * Runs uploads one at a time on a single background daemon thread, fed by a bounded fair queue of
 * 1000. enqueue gives each request the next id starting from 1, records it in pendingRequests and
 * wakes the worker. runLoop takes requests in arrival order and passes each to UploadWorker under
 * that object's lock. Cancelling by id or by ChatMessage flags the request and drops it from
 * pendingRequests, and the worker turns the flag into error 1008. UploadDelivery posts every
 * worker event to the main looper, so listeners run on the main thread and success or error
 * removes the request there.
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

public class UploadQueue {
    private static final String logTag = "l";
    private UploadWorker uploader;
    private Thread thread;
    private final BlockingQueue<UploadRequest> queue;
    /**
     * Guarded by its own monitor: enqueue and the cancel methods run on callers' threads, and
     * removal runs on the main thread. UploadRequest keeps identity equality, so each request
     * object is one entry.
     */
    private final Set<UploadRequest> pendingRequests = new HashSet<>();
    private AtomicInteger requestCounter = new AtomicInteger();
    private boolean stopped;
    private ApplicationController app;
    private UploadDelivery delivery;

    public UploadQueue(ApplicationController application) {
        app = application;
        // With 1000 entries queued, put in enqueue blocks until the worker takes one. Fairness
        // true releases blocked producers in arrival order.
        queue = new ArrayBlockingQueue<>(1000, true);
        init();
    }


    private int nextId() {
        return requestCounter.incrementAndGet();
    }

    /**
     * Blocks while the queue is empty and returns the next request. It returns null only after
     * stopped is set; an interrupt just leads to another poll.
     */
    private UploadRequest take() {
        UploadRequest request = null;
        while (!stopped) {
            request = queue.poll();
            if (request == null) {
                try {
                    synchronized (queue) {
                        // The emptiness check is repeated under the queue monitor, which enqueue
                        // also holds while it puts and notifies. A request added after the failed
                        // poll is therefore seen here instead of being missed by the wait.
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
     * Starts the worker only when it is not already alive; otherwise it logs and returns.
     */
    public void startThread() {
        if (thread.isAlive()) {
            Logger.i(logTag, "Return by writeThread existed");
            return;
        }
        thread.start();
    }

    protected void init() {
        stopped = false;
        delivery = new UploadDelivery(new Handler(Looper.getMainLooper()));
        uploader = new UploadWorker(app, delivery);
        // The worker passes itself to runLoop so the loop can stop once the field thread refers to
        // a different thread.
        thread = new Thread() {
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                runLoop(this);
            }
        };
        thread.setName("Upload queue");
        thread.setDaemon(true);
        startThread();
    }

    /**
     * Flags the first pending request with this id and drops it from pendingRequests. A request
     * still queued stays in the queue, and UploadWorker reports error 1008 when it reaches it. An
     * id that is unknown or already finished changes nothing.
     */
    public void cancel(int id) {
        synchronized (pendingRequests) {
            for (UploadRequest request : pendingRequests) {
                if (request.getId() == id) {
                    request.cancel();
                    pendingRequests.remove(request);
                    // Breaking straight after the removal keeps the for-each from advancing the
                    // HashSet iterator, which would throw ConcurrentModificationException.
                    break;
                }
            }
        }
    }

    /**
     * Matches by ChatMessage id. entity.getId() is read only for requests whose data is a
     * ChatMessage, so a null entity throws only when such a request is pending.
     */
    public void cancelByEntity(ChatMessage entity) {
        synchronized (pendingRequests) {
            for (UploadRequest request : pendingRequests) {
                if (request.getData() instanceof ChatMessage
                        && ((ChatMessage) request.getData()).getId() == entity.getId()) {
                    request.cancel();
                    pendingRequests.remove(request);
                    break;
                }
            }
        }
    }

    /**
     * Null requests, and any request after stopped is set, are dropped silently. An exception,
     * including an interrupt while put is blocked, is logged and not rethrown.
     */
    public void enqueue(UploadRequest request) {
        if (request == null) {
            return;
        }

        try {
            if (stopped) {
                return;
            }
            request.setId(nextId());
            // The request joins pendingRequests before the queue, so it can be cancelled before
            // the worker takes it.
            synchronized (pendingRequests) {
                pendingRequests.add(request);
            }
            synchronized (queue) {
                queue.put(request);
                queue.notifyAll();
            }
        } catch (Exception e) {
            Logger.e(logTag, "Exception", e);
        }
    }

    private void runLoop(Thread thread) {
        try {
            UploadRequest request;
            while (true) {
                // The loop exits when stopped is set or when this.thread is no longer the thread
                // running it.
                if (stopped || this.thread == null || this.thread != thread) {
                    break;
                }

                request = take();
                if (request != null) {
                    // UploadWorker keeps per-upload state in instance fields, so this lock and the
                    // single thread keep two uploads from overlapping.
                    synchronized (uploader) {
                        uploader.upload(request);
                    }
                }
            }
            Logger.i(logTag, "upload thread is died");
            // Requests still queued are dropped here without callbacks.
            queue.clear();
        } catch (Exception e) {
            // The catch lies outside the loop, so an exception from upload ends the worker thread
            // after it is logged.
            Logger.e(logTag, "Exception", e);
        }

    }

    public class UploadDelivery {
        private final Executor executor;

        public UploadDelivery(final Handler handler) {
            // Make an Executor that just wraps the handler.
            executor = new Executor() {
                @Override
                public void execute(Runnable command) {
                    handler.post(command);
                }
            };
        }

        /**
         * onStart leaves pendingRequests untouched; the request remains cancellable.
         */
        public void onStart(final UploadRequest request) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (request.getListener() != null) {
                        request.getListener().onStart(request);
                    }
                }
            });
        }

        public void onSuccess(final UploadRequest request, final String response) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // The request is removed before the listener runs, so cancelling it from
                    // onSuccess has no effect.
                    synchronized (pendingRequests) {
                        pendingRequests.remove(request);
                    }
                    if (request.getListener() != null) {
                        request.getListener().onSuccess(request, response);
                    }
                }
            });
        }

        public void onError(final UploadRequest request, final int errorCode, final String message) {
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
         * Progress keeps the request pending, so it can still be cancelled mid-transfer.
         */
        public void onProgress(final UploadRequest request, final long uploadedBytes, final long totalBytes, final int progress, final long speed) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (request.getListener() != null) {
                        request.getListener().onProgress(request, uploadedBytes, totalBytes, progress, speed);
                    }
                }
            });
        }
    }
}
