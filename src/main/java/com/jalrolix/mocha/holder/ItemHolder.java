/*
 * Each inflateView call builds a new holder_list_item row, tags it with this holder so an adapter
 * can find the holder again, and stores it as the convert view; bind then writes a ListItem's
 * text. inflateView must run before bind, which uses the text view it found.
 */
package com.jalrolix.mocha.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrolix.mocha.database.model.ListItem;
import com.natcom.superapp.R;

/**
 * One row of a plain menu list: the item's text.
 */
public class ItemHolder extends BaseViewHolder {
    private final Context context;
    private TextView textView;

    public ItemHolder(Context context) {
        this.context = context;
    }

    public void inflateView(ViewGroup parent, View convertView, int position, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.holder_list_item, parent, false);
        textView = (TextView) view.findViewById(R.id.item_text);
        view.setTag(this);
        setConvertView(view);
    }

    @Override
    public void bind(Object object) {
        ListItem item = (ListItem) object;
        textView.setText(item.getText());
    }
}
