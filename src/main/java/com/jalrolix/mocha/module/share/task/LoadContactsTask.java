/*
 * Builds the flat list the share screen shows, on a background thread. It holds a title row
 * followed by one row per chat thread, then a title row followed by one row per phone book
 * contact. A section with no entries gets no title row. Both sources are copied before sorting, so
 * the app's own lists keep their order. The listener hears showLoading first, then either
 * onContactsLoaded with the list or, after a cancel, onDismissed.
 */
package com.jalrolix.mocha.module.share.task;

import android.os.AsyncTask;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.module.search.model.ContactProvisional;
import com.jalrolix.mocha.module.share.listener.ContactLoadListener;
import com.natcom.superapp.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Loads the share targets off the main thread: the chat threads, newest first (idComparator), then
 * the phone book contacts by name (titleComparator), each section under a title row.
 */
public class LoadContactsTask extends AsyncTask<Void, Void, ArrayList<ContactProvisional>> {
    /**
     * Held weakly so the task does not keep the application object alive. If it is gone by the
     * time doInBackground runs, the result is an empty list.
     */
    private final WeakReference<ApplicationController> appRef;
    private Comparator titleComparator;
    private Comparator idComparator;
    private ContactLoadListener listener;

    public LoadContactsTask(ApplicationController app) {
        this.appRef = new WeakReference<>(app);
    }

    public void setTitleComparator(Comparator titleComparator) {
        this.titleComparator = titleComparator;
    }

    public void setIdComparator(Comparator idComparator) {
        this.idComparator = idComparator;
    }

    public void setListener(ContactLoadListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) listener.showLoading();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected ArrayList<ContactProvisional> doInBackground(Void... voids) {
        ArrayList<ContactProvisional> result = new ArrayList<>();
        ApplicationController app = appRef.get();
        if (app == null) return result;
        ArrayList<ThreadModel> threads = new ArrayList<>(app.getMessageBusiness().getThreads());
        // A null comparator leaves the threads in the order getThreads gave them. The comparators
        // are raw types, which is why unchecked warnings are suppressed.
        if (idComparator != null) Collections.sort(threads, idComparator);
        ArrayList<Contact> contacts = new ArrayList<>(app.getPhoneBook().getListContacts());
        if (titleComparator != null) Collections.sort(contacts, titleComparator);
        if (!threads.isEmpty()) {
            result.add(titleRow(app.getString(R.string.share_recent_chats)));
            for (ThreadModel thread : threads) {
                // Each entry row holds the thread object itself as its contact. SearchContactsTask
                // later maps found objects back to these rows by reference.
                ContactProvisional item = new ContactProvisional();
                item.setContact(thread);
                item.setTitle(thread.getName());
                result.add(item);
            }
        }
        if (!contacts.isEmpty()) {
            result.add(titleRow(app.getString(R.string.share_contacts)));
            for (Contact contact : contacts) {
                ContactProvisional item = new ContactProvisional();
                item.setContact(contact);
                item.setTitle(contact.getName());
                result.add(item);
            }
        }
        return result;
    }

    /**
     * A title row has a title but no contact object, which is why SearchContactsTask leaves it out
     * of the search.
     */
    private static ContactProvisional titleRow(String title) {
        ContactProvisional row = new ContactProvisional();
        row.setTitle(title);
        return row;
    }

    @Override
    protected void onPostExecute(ArrayList<ContactProvisional> result) {
        if (listener != null && !isCancelled()) {
            listener.onContactsLoaded(result);
        }
    }

    /**
     * When the task is cancelled, AsyncTask calls this instead of onPostExecute, so the listener
     * gets onDismissed and never receives the list.
     */
    @Override
    protected void onCancelled(ArrayList<ContactProvisional> result) {
        if (listener != null) listener.onDismissed();
    }
}
