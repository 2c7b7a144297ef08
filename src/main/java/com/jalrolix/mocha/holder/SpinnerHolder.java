package com.jalrolix.mocha.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.natcom.superapp.R;

/**
 * A spinner row: the item's text, in the drop-down (bind) and in the closed spinner
 * (bindSelected).
 */
public class SpinnerHolder extends BaseViewHolder {
    private final Context context;
    private TextView textView;

    public SpinnerHolder(Context context) {
        this.context = context;
    }

    public void inflateView(ViewGroup parent, View convertView, int position, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.holder_spinner_item, parent, false);
        textView = (TextView) view.findViewById(R.id.item_text);
        view.setTag(this);
        setConvertView(view);
    }

    @Override
    public void bind(Object object) {
        textView.setText(object == null ? "" : object.toString());
    }

    /** The closed spinner shows the chosen item in the bold style. */
    public void bindSelected(Object object) {
        bind(object);
        textView.setTypeface(textView.getTypeface(), android.graphics.Typeface.BOLD);
    }
}
