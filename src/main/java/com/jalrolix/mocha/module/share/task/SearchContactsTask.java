/*
 * Filters the share rows for a key on a background thread. doInBackground keeps only the rows that
 * carry a contact object and maps each object to its row by reference. It then passes the objects
 * and the four comparators to SearchUtils.search and turns each found object back into its row.
 * The results are the very row objects given to setContacts, so state set on them, such as share
 * state, carries over. The listener receives the key together with the results, so the caller can
 * tell which key they answer.
 */
package com.jalrolix.mocha.module.share.task;

import android.os.AsyncTask;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.module.search.SearchUtils;
import com.jalrolix.mocha.module.search.model.ContactProvisional;
import com.jalrolix.mocha.module.search.model.ContactSearchResult;
import com.jalrolix.mocha.module.share.listener.ContactSearchListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Searches the loaded share targets off the main thread with SearchUtils.search and reports the
 * matching rows (the same row objects, so their share state is kept) with the key searched.
 */
public class SearchContactsTask extends AsyncTask<String, Void, ArrayList<ContactProvisional>> {
    private final WeakReference<ApplicationController> appRef;
    private Comparator titleComparator;
    private Comparator idComparator;
    private Comparator reverseStringComparator;
    private Comparator secondReverseStringComparator;
    private ContactSearchListener listener;
    /**
     * A shallow copy made in setContacts: the rows are shared with the caller, but the list is
     * not. If setContacts is never called, this stays null and the search returns an empty list.
     */
    private ArrayList<ContactProvisional> contacts;
    private String key;

    public SearchContactsTask(ApplicationController app) {
        this.appRef = new WeakReference<>(app);
    }

    public void setTitleComparator(Comparator titleComparator) {
        this.titleComparator = titleComparator;
    }

    public void setIdComparator(Comparator idComparator) {
        this.idComparator = idComparator;
    }

    public void setReverseStringComparator(Comparator reverseStringComparator) {
        this.reverseStringComparator = reverseStringComparator;
    }

    public void setSecondReverseStringComparator(Comparator secondReverseStringComparator) {
        this.secondReverseStringComparator = secondReverseStringComparator;
    }

    public void setListener(ContactSearchListener listener) {
        this.listener = listener;
    }

    public void setContacts(ArrayList<ContactProvisional> contacts) {
        this.contacts = contacts == null ? new ArrayList<>() : new ArrayList<>(contacts);
    }

    @Override
    protected ArrayList<ContactProvisional> doInBackground(String... params) {
        // Saved in a field because onPostExecute reports it alongside the results.
        key = params.length > 0 ? params[0] : "";
        ArrayList<ContactProvisional> result = new ArrayList<>();
        ApplicationController app = appRef.get();
        if (app == null || contacts == null || contacts.isEmpty()) return result;
        // IdentityHashMap compares keys by reference, so two distinct but equal contacts keep
        // separate rows. If two rows hold the same object, the later row wins.
        IdentityHashMap<Object, ContactProvisional> rows = new IdentityHashMap<>();
        CopyOnWriteArrayList<Object> entries = new CopyOnWriteArrayList<>();
        for (ContactProvisional row : contacts) {
            if (row != null && row.getContact() != null) {
                rows.put(row.getContact(), row);
                entries.add(row.getContact());
            }
        }
        ContactSearchResult searchResult = SearchUtils.search(app, key, entries, secondReverseStringComparator,
                reverseStringComparator, idComparator, titleComparator);
        if (searchResult != null && searchResult.getResult() != null) {
            for (Object found : searchResult.getResult()) {
                // Found objects with no matching row are dropped. Results keep the order in which
                // SearchUtils returned them.
                ContactProvisional row = rows.get(found);
                if (row != null) result.add(row);
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(ArrayList<ContactProvisional> result) {
        // A cancelled task reports nothing.
        if (listener != null && !isCancelled()) {
            listener.onSearchResult(key, result);
        }
    }
}
