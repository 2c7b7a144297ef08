/*
 * Keeps an in-memory list of blocked numbers that BlockNumberDao mirrors. init obtains the DAO,
 * refresh reloads the list from it, and addItem, addItems and removeItem change the list and the
 * store together. init must run before refresh or any add or remove, because those calls use the
 * DAO field it sets. contains also matches numbers through the forms ContactNameResolver returns
 * for each stored entry.
 */
package app.call;

import app.database.dao.BlockNumberDao;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.ContactNameResolver;

import java.util.ArrayList;

public class BlockedNumberList {
    private ArrayList<String> items = new ArrayList<>();
    /**
     * Null until init runs.
     */
    private BlockNumberDao dataStore;
    private ApplicationController application;

    public BlockedNumberList(ApplicationController application) {
        this.application = application;
    }

    public ArrayList<String> getItems() {
        return items;
    }

    public void init() {
        dataStore = BlockNumberDao.getInstance(application);
    }

    public void refresh() {
        ArrayList<String> list = dataStore.getAllNumbers();
        // A null result from the DAO becomes an empty list, so items stays non-null after a
        // refresh.
        if (list == null) {
            setItems(new ArrayList<String>());
        } else {
            setItems(list);
        }
    }

    public boolean isInitialized() {
        return items != null;
    }


    public void setItems(ArrayList<String> list) {
        this.items = list;
    }

    /**
     * Matches when number equals a stored entry or either resolved form of that entry. The
     * resolver is called for each entry until a match is found, so the cost grows with the length
     * of the list.
     */
    public boolean contains(String number) {
        if (items == null || items.isEmpty()) {
            return false;
        }
        for (String raw : items) {
            if (raw.equals(number)) {
                return true;
            }
            String alias = ContactNameResolver.getInstance(application).resolveNumber(raw);
            if (alias != null && alias.equals(number)) {
                return true;
            }
            String alternate = ContactNameResolver.getInstance(application).resolveAlternate(raw);
            if (alternate != null && alternate.equals(number)) {
                return true;
            }
        }
        return false;
    }

    public void addItems(ArrayList<String> list, boolean replace) {
        if (items == null) {
            items = new ArrayList<>();
        }
        // With replace, the store and the list are both emptied before the new numbers go into
        // each of them.
        if (replace) {
            dataStore.deleteAllNumbers();
            if (!items.isEmpty()) {
                items.clear();
            }
        }
        items.addAll(list);
        dataStore.insertListNumber(list);
    }

    /**
     * Removes the number from both the list and the store, and also removes its two resolved forms
     * when the resolver returns them.
     */
    public void removeItem(String number) {
        String alias = ContactNameResolver.getInstance(application).resolveNumber(number);
        String alternate = ContactNameResolver.getInstance(application).resolveAlternate(number);
        if (alias != null) {
            items.remove(alias);
            dataStore.deleteNumber(alias);
        }

        if (alternate != null) {
            items.remove(alternate);
            dataStore.deleteNumber(alternate);
        }
        items.remove(number);
        dataStore.deleteNumber(number);
    }

    public void addItem(String number) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(number);
        dataStore.insertNumber(number);
    }
}
