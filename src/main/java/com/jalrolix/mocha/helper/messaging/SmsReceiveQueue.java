/*
 * Passes received SMS items from enqueue callers to a single daemon worker thread, which filters
 * them and forwards sender and body to SmsReceiver.dispatchMatch. The LinkedList is both the FIFO
 * buffer and the monitor: enqueue appends and notifies, and take waits on it while it is empty. A
 * ReceivedSms is dropped if the account is not activated. Otherwise the worker waits in 200 ms
 * sleeps until application data is ready, and the SMS is dispatched only if its sender parses and
 * validates as a phone number for the account's region. The constructor starts the worker.
 */
package com.jalrolix.mocha.helper.messaging;

import android.text.TextUtils;

import app.call.AccountManager2;

import c.g.b.menu.Logger;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.broadcast.SmsReceiver;
import com.jalrolix.mocha.helper.PhoneNumberHelper;

import java.util.LinkedList;

/**
 * Queue of received SMS objects, consumed by a daemon worker thread.
 */
public class SmsReceiveQueue {
    private final String TAG = SmsReceiveQueue.class.getSimpleName();
    private Thread workerThread;
    private ApplicationController applicationController;
    /**
     * Written only by the worker thread: true on entry to run and false after consumeQueue
     * returns; start reads it.
     */
    private boolean running = false;
    private final LinkedList<Object> queue = new LinkedList<>();// use list as queue

    public SmsReceiveQueue(ApplicationController applicationController) {
        this.applicationController = applicationController;
        start();
    }

    /**
     * Takes the first item, waiting while the queue is empty.
     */
    private Object take() {
        synchronized (queue) {
            // An if, not a loop, guards the wait: one wakeup leads to one removal attempt, and a
            // queue still empty after waking yields null, which processSms ignores.
            if (queue.isEmpty()) {
                onQueueEmpty();
                try {
                    queue.wait();
                } catch (InterruptedException e) {
                    Logger.error(TAG, "Exception", e);
                    // After an interrupt the buffer is cleared, so the check below returns null
                    // instead of removing an item.
                    reset();// onDestroy queue
                }
            }
            // After an interrupt the queue was emptied: nothing to take.
            return queue.isEmpty() ? null : queue.removeFirst();
        }
    }

    private void consumeQueue() {
        Object object;
        while (running) {
            object = take();
            processSms(object);
        }
    }

    private void onQueueEmpty() {
        Logger.debug(TAG, "notifyTaskEmpty: ");
    }

    /**
     * onDestroy worker thread, clear queue
     */
    public void reset() {
        // Does not stop a running worker; it only drops the thread reference so that the next
        // start builds a new Thread, and it empties the buffer.
        workerThread = null;
        queue.clear();
    }

    private void processSms(Object object) {
        Logger.debug(TAG, "processSmsReceived ---->>>>>>>>>>>>>>");
        if (object == null)
            return;
        if (object instanceof ReceivedSms) {
            ReceivedSms smsObject = (ReceivedSms) object;
            AccountManager2 accountManager = applicationController.getAccountManager();
            // Items that arrive before the account is activated are discarded, not kept for later.
            if (!accountManager.isActivated())
                return;// account chua active => khong xu ly sms

            // Blocks the worker in 200 ms steps; an interrupt is logged and the wait continues.
            while (!applicationController.isDataReady()) {// chua init xong => sleep
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    Logger.error(TAG, "Exception", e);
                }
            }

            String msisdn = smsObject.getSender();
            if (TextUtils.isEmpty(msisdn))
                return;
            // A sender without an international prefix is resolved against the account's region
            // code.
            Phonenumber.PhoneNumber phoneNumberProtocol =
                    PhoneNumberHelper.getInstance().parsePhoneNumber(
                            applicationController.getPhoneUtil(), msisdn,
                            accountManager.getRegionCode());
            if (phoneNumberProtocol != null) {
                // Normalized to E.164 and then to the helper's local form; senders that do not
                // parse or do not validate are dropped silently.
                msisdn = applicationController.getPhoneUtil().format(phoneNumberProtocol,
                        PhoneNumberUtil.PhoneNumberFormat.E164);
                msisdn = PhoneNumberHelper.getInstance().toLocalNumber(msisdn);
                if (PhoneNumberHelper.getInstance().isValidPhoneNumber(
                        applicationController.getPhoneUtil(), phoneNumberProtocol)) {
                    SmsReceiver.dispatchMatch(msisdn, smsObject.getBody());
                }
            }
        }
    }

    /**
     * start worker thread
     */
    public void start() {
        // The Thread object is built once and reused by later calls until reset clears the field.
        if (workerThread == null) {
            workerThread = new Thread() {
                @Override
                public void run() {
                    running = true;
                    consumeQueue();
                    running = false;
                }
            };
            workerThread.setName("thread processSmsReceivedQueue");
            // As a daemon, the worker does not keep the process alive.
            workerThread.setDaemon(true);
        }
        // running turns true only inside the worker, so this check reflects a thread that has
        // already begun running.
        if (!running) {
            workerThread.start();
        }
    }

    /**
     * @param object received SMS item; null is ignored
     */
    public void enqueue(Object object) {
        if (object == null)
            return;
        synchronized (queue) {
            // Appending at the tail and removing from the head keeps items in arrival order;
            // notify wakes the waiting worker.
            queue.addLast(object);//dua vao cuoi queue
            queue.notify();
        }
    }
}
