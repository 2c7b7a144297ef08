package com.jalrolix.mocha.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ExpirableMedia;
import com.jalrolix.mocha.database.model.PrefixModel;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.ui.dialog.ChangePrefixNumberDialog;
import com.jalrolix.mocha.ui.dialog.ResultCallback2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Numbers whose operator prefix changed (an old prefix renumbered to a new one): gives the same
 * subscriber's number under the other prefix, and moves the chat screen's contacts and threads
 * to the new numbers. The prefix pairs arrive through ListenerManager.notifyPrefixUpdate.
 */
public class ContactNameResolver implements PrefixHelper.PrefixUpdateListener {
    private static ContactNameResolver instance;

    private final ApplicationController app;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Old prefix to new prefix. */
    private final HashMap<String, String> prefixes = new HashMap<>();
    private final Set<Integer> loadingThreads = new HashSet<>();

    private ContactNameResolver(ApplicationController app) {
        this.app = app;
        ListenerManager.getInstance().addPrefixUpdateListener(this);
    }

    public static synchronized ContactNameResolver getInstance(ApplicationController app) {
        if (instance == null) {
            instance = new ContactNameResolver(app);
        }
        return instance;
    }

    @Override
    public synchronized void onPrefixUpdated(HashSet<PrefixModel> prefixModels) {
        prefixes.clear();
        if (prefixModels == null) return;
        for (PrefixModel model : prefixModels) {
            if (!TextUtils.isEmpty(model.getOldPrefix()) && !TextUtils.isEmpty(model.getNewPrefix())) {
                prefixes.put(model.getOldPrefix(), model.getNewPrefix());
            }
        }
    }

    /** The number under its new prefix when it has an old one; else null. */
    public synchronized String resolveNumber(String number) {
        return swapPrefix(number, prefixes);
    }

    /** The number under its old prefix when it has a new one; else null. */
    public synchronized String resolveAlternate(String number) {
        HashMap<String, String> reverse = new HashMap<>();
        for (Map.Entry<String, String> entry : prefixes.entrySet()) {
            reverse.put(entry.getValue(), entry.getKey());
        }
        return swapPrefix(number, reverse);
    }

    /** The longest prefix of the table that starts the number decides; null when none does. */
    private static String swapPrefix(String number, HashMap<String, String> table) {
        if (TextUtils.isEmpty(number)) return null;
        String match = null;
        for (String prefix : table.keySet()) {
            if (number.startsWith(prefix) && (match == null || prefix.length() > match.length())) {
                match = prefix;
            }
        }
        return match == null ? null : table.get(match) + number.substring(match.length());
    }

    /** True while the names of the thread load. */
    public synchronized boolean isLoading(int threadId) {
        return loadingThreads.contains(threadId);
    }

    /**
     * Files the contacts that the chat screen moved to their new numbers (keyed by the number the
     * thread knew) in the phone book, then reports each one's name under that key, with the
     * numbers of non-contacts, on the main thread.
     */
    public void loadNames(HashMap<String, Contact> changedContacts, HashMap<String, String> numberNames,
                          Activity activity, LoadListener listener, int threadId) {
        synchronized (this) {
            if (!loadingThreads.add(threadId)) return;
        }
        new Thread(() -> {
            HashMap<String, String> contactNames = new HashMap<>();
            for (Map.Entry<String, Contact> entry : changedContacts.entrySet()) {
                Contact contact = entry.getValue();
                app.getPhoneBook().updateContact(contact, false, false);
                contactNames.put(entry.getKey(), contact.getName());
            }
            synchronized (this) {
                loadingThreads.remove(threadId);
            }
            mainHandler.post(() -> {
                if (listener != null && activity != null && !activity.isFinishing()) {
                    listener.onLoadContactNamesComplete(true, contactNames, numberNames);
                }
            });
        }).start();
    }

    /** Shows the number's change; the confirm button hands the media on. */
    public void resolveContact(ExpirableMedia media, Activity activity, ResultCallback2<Object> callback, int threadId) {
        ArrayList<Object> numbers = new ArrayList<>();
        numbers.add(media);
        showChangeDialog(activity, numbers, item -> {
            if (callback != null) callback.onResult(media);
        });
    }

    /** Shows the contact's change of number; once confirmed the phone book files it. */
    public void promptContactUpdate(Contact contact, String phoneNumber, Activity activity,
                                    LoadListener listener, int threadId) {
        ArrayList<Object> numbers = new ArrayList<>();
        numbers.add(contact);
        showChangeDialog(activity, numbers,
                item -> saveContactUpdate(contact, phoneNumber, activity, listener, threadId));
    }

    /** Files the contact under its number in the phone book and reports its name. */
    public void saveContactUpdate(Contact contact, String phoneNumber, Activity activity,
                                  LoadListener listener, int threadId) {
        app.getPhoneBook().updateContact(contact, true, false);
        HashMap<String, String> contactNames = new HashMap<>();
        contactNames.put(phoneNumber, contact.getName());
        if (listener != null) {
            listener.onLoadContactNamesComplete(true, contactNames, new HashMap<>());
        }
    }

    /**
     * Moves the thread's numbers to the new ones of the map (old number to new number), except the
     * numbers of mapProtected.
     */
    public void updateContactPrefix(HashMap<String, String> map, HashMap<String, String> mapProtected,
                                    ThreadModel thread) {
        if (map == null || thread == null || thread.getPhoneNumbers() == null) return;
        ArrayList<String> numbers = new ArrayList<>();
        for (String number : thread.getPhoneNumbers()) {
            String changed = map.get(number);
            boolean kept = mapProtected != null && mapProtected.containsKey(number);
            numbers.add(changed != null && !kept ? changed : number);
        }
        thread.setPhoneNumbers(numbers);
    }

    private void showChangeDialog(Activity activity, ArrayList<Object> numbers, ResultCallback2<Object> onConfirm) {
        if (!(activity instanceof BaseSlidingFragmentActivity) || activity.isFinishing()) return;
        new ChangePrefixNumberDialog((BaseSlidingFragmentActivity) activity, true, numbers)
                .setLabel(activity.getString(R.string.change_prefix_confirm))
                .setPositiveListener(onConfirm)
                .show();
    }

    /** The chat screen: the names of its changed numbers are known. */
    public interface LoadListener {
        void onLoadContactNamesComplete(boolean success, HashMap<String, String> contactNames,
                                        HashMap<String, String> numberNames);
    }

    /** MessageBusiness moved a thread's messages to the new numbers. */
    public interface OnPrefixChangedListener {
        void onPrefixChanged(int threadId);
    }

    /**
     * What the chat screen found for its number: 0 a non-contact's number changed (media), 1 a
     * contact's number changed, 2 the contact is stored under the old number, 3 the thread moved.
     */
    public static class ResolveResult {
        private final int type;
        private String oldNumber;
        private String phoneNumber;
        private Contact contact;
        private ExpirableMedia media;

        public ResolveResult(int type) {
            this.type = type;
        }

        public ResolveResult(int type, String oldNumber, String phoneNumber, Contact contact) {
            this.type = type;
            this.oldNumber = oldNumber;
            this.phoneNumber = phoneNumber;
            this.contact = contact;
        }

        public int getType() {
            return type;
        }

        public String getOldNumber() {
            return oldNumber;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public Contact getContact() {
            return contact;
        }

        public ExpirableMedia getMedia() {
            return media;
        }

        public void setMedia(ExpirableMedia media) {
            this.media = media;
        }
    }
}
