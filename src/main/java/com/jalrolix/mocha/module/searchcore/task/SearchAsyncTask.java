package com.jalrolix.mocha.module.searchcore.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.module.search.SearchUtils;
import com.jalrolix.mocha.module.search.listener.SearchResultListener;
import com.jalrolix.mocha.module.search.model.ContactProvisional;
import com.jalrolix.mocha.module.search.model.ContactSearchResult;
import com.jalrolix.mocha.module.search.model.SearchLabel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Searches the chats and the phone book for the keyword off the main thread (SearchUtils.search).
 * The listener hears onSearchCleared when the search starts and onResultsReady(keyword, rows)
 * at the end: each match wrapped in a ContactProvisional, chats and contacts ranked by
 * SearchUtils' tiers; a keyword that is a number first gets a SearchLabel row to chat with it.
 */
public class SearchAsyncTask extends AsyncTask<String, Void, ArrayList<Object>> {
    /**
     * The most rows a limited search gives.
     */
    private static final int LIMIT = 20;

    private final WeakReference<ApplicationController> appRef;
    private SearchResultListener listener;
    private Comparator<Object> nameComparator;
    private Comparator<Object> timeComparator;
    private Comparator<String> keyComparator;
    private Comparator<String> secondKeyComparator;
    private boolean limitResult;
    private boolean sortResult;
    private String keyword = "";

    public SearchAsyncTask(ApplicationController app) {
        this.appRef = new WeakReference<>(app);
    }

    public void setListener(SearchResultListener listener) {
        this.listener = listener;
    }

    /**
     * Orders the matches of the same tier by name (a ContactProvisional's display name).
     */
    public void setNameComparator(Comparator<Object> nameComparator) {
        this.nameComparator = nameComparator;
    }

    /**
     * Orders the best tiers by the chat's latest time (a ContactProvisional's thread).
     */
    public void setTimeComparator(Comparator<Object> timeComparator) {
        this.timeComparator = timeComparator;
    }

    /**
     * Orders the words of the keyword before they are matched.
     */
    public void setKeyComparator(Comparator<String> keyComparator) {
        this.keyComparator = keyComparator;
    }

    /**
     * Orders the words of a name before they are matched against the keyword.
     */
    public void setSecondKeyComparator(Comparator<String> secondKeyComparator) {
        this.secondKeyComparator = secondKeyComparator;
    }

    public void setLimitResult(boolean limitResult) {
        this.limitResult = limitResult;
    }

    /**
     * Without sorting, the tiers keep the order of the chats and contacts.
     */
    public void setSortResult(boolean sortResult) {
        this.sortResult = sortResult;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) listener.onSearchCleared();
    }

    @Override
    protected ArrayList<Object> doInBackground(String... params) {
        keyword = params.length > 0 && params[0] != null ? params[0] : "";
        ArrayList<Object> rows = new ArrayList<>();
        ApplicationController app = appRef.get();
        if (app == null) return rows;
        CopyOnWriteArrayList<Object> entries = new CopyOnWriteArrayList<>();
        for (ThreadModel thread : app.getMessageBusiness().getThreads()) {
            entries.add(thread);
        }
        ArrayList<Contact> contacts = app.getPhoneBook().getListContacts();
        if (contacts != null) entries.addAll(contacts);
        ContactSearchResult result = SearchUtils.search(app, keyword, entries,
                sortResult ? keyComparator : null, sortResult ? secondKeyComparator : null,
                sortResult ? wrapped(timeComparator) : null, sortResult ? wrapped(nameComparator) : null);
        String number = SearchUtils.normalizePhoneNumber(keyword);
        if (!TextUtils.isEmpty(number) && TextUtils.isDigitsOnly(number.startsWith("+") ? number.substring(1) : number)) {
            SearchLabel label = new SearchLabel();
            label.setKey(keyword);
            label.setLabel(number);
            rows.add(label);
        }
        if (result != null && result.getResult() != null) {
            for (Object found : result.getResult()) {
                if (isCancelled()) break;
                rows.add(wrap(found));
            }
        }
        if (limitResult && rows.size() > LIMIT) {
            return new ArrayList<>(rows.subList(0, LIMIT));
        }
        return rows;
    }

    @Override
    protected void onPostExecute(ArrayList<Object> rows) {
        if (listener != null && !isCancelled()) {
            listener.onResultsReady(keyword, rows);
        }
    }

    private static ContactProvisional wrap(Object entry) {
        ContactProvisional row = new ContactProvisional();
        row.setContact(entry);
        return row;
    }

    /**
     * The screen's comparators rank rows (ContactProvisional); the search ranks the chats and
     * contacts themselves, so each is compared as its row.
     */
    private static Comparator<Object> wrapped(final Comparator<Object> rowComparator) {
        if (rowComparator == null) return null;
        return (a, b) -> rowComparator.compare(wrap(a), wrap(b));
    }
}
