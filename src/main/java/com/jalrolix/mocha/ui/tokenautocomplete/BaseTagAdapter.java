/*
 * Holds the contacts that can be tagged and a filtered subset, which is all the drop-down
 * displays. The filter from getFilter builds that subset off the UI thread from the typed text. It
 * leaves out contacts already tokens in the attached TagsCompletionView. publishResults then swaps
 * the subset in, tells the listener its size and refreshes the list. getCount, getItem and getView
 * read only the subset, so nothing shows until a filter pass has published.
 */
package com.jalrolix.mocha.ui.tokenautocomplete;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The drop-down of a tag input: the friends whose name or number contains the typed text (a
 * leading "@" is ignored). The listener hears how many friends the drop-down shows.
 */
public class BaseTagAdapter extends BaseAdapter implements Filterable {
    private final LayoutInflater inflater;
    private final TagsCompletionView input;
    /**
     * Every contact that may be offered. It is never null, because the constructor and
     * setPhoneNumbers both swap null for an empty list.
     */
    private ArrayList<Contact> contacts;
    /**
     * The contacts the last filter pass kept. It is empty until a pass publishes, and every
     * displayed row comes from it.
     */
    private ArrayList<Contact> shown = new ArrayList<>();
    private OnChangeItemListener onChangeItemListener;

    public interface OnChangeItemListener {
        void onChangeItem(int totalItem);
    }

    public BaseTagAdapter(ApplicationController app, ArrayList<Contact> contacts, TagsCompletionView input) {
        this.inflater = LayoutInflater.from(app);
        this.input = input;
        this.contacts = contacts == null ? new ArrayList<>() : contacts;
    }

    public void setOnChangeItemListener(OnChangeItemListener listener) {
        this.onChangeItemListener = listener;
    }

    /** The friends that can be tagged (a group's members). */
    public void setPhoneNumbers(ArrayList<Contact> contacts) {
        // The new list counts from the next filter pass on; rows already shown stay until then.
        this.contacts = contacts == null ? new ArrayList<>() : contacts;
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public Contact getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position in the filtered list, so ids do not stay the same across
        // filter passes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given, else inflates the suggestion layout.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.item_tag_suggestion, parent, false);
        Contact contact = getItem(position);
        ((TextView) view.findViewById(R.id.tvTagName)).setText(contact.getName());
        ((TextView) view.findViewById(R.id.tvTagNumber)).setText(contact.getJidNumber());
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Example: the constraint " @Ann " trims to "@Ann", loses the @ to become "Ann",
                // and is lowercased to "ann". Only one leading @ is removed.
                String key = constraint == null ? "" : constraint.toString().trim();
                if (key.startsWith("@")) key = key.substring(1);
                key = key.toLowerCase(Locale.ROOT);
                ArrayList<Contact> result = new ArrayList<>();
                // A contact that equals an existing token is left out of the suggestions. With no
                // input attached, nothing is left out.
                ArrayList<Contact> tagged = input == null ? new ArrayList<>() : input.getUserInfo();
                // The loop walks a copy of the list, since filtering runs off the UI thread while
                // the list stays shared with the caller.
                for (Contact contact : new ArrayList<>(contacts)) {
                    if (tagged.contains(contact)) continue;
                    String name = contact.getName() == null ? "" : contact.getName().toLowerCase(Locale.ROOT);
                    String number = contact.getJidNumber() == null ? "" : contact.getJidNumber();
                    // The name is matched without regard to case, the number as typed. An empty
                    // key keeps every untagged contact. Example: the key "09" matches the number
                    // "0912345".
                    if (TextUtils.isEmpty(key) || name.contains(key) || number.contains(key)) {
                        result.add(contact);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = result;
                results.count = result.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A null result becomes an empty list, so getCount and getItem never see null.
                shown = results.values == null ? new ArrayList<>() : (ArrayList<Contact>) results.values;
                // The listener hears the new count before the list is refreshed.
                if (onChangeItemListener != null) onChangeItemListener.onChangeItem(shown.size());
                // With no matches the data is marked invalid rather than changed.
                if (shown.isEmpty()) {
                    notifyDataSetInvalidated();
                } else {
                    notifyDataSetChanged();
                }
            }
        };
    }
}
