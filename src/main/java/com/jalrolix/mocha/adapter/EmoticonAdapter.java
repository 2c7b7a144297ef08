/*
 * Fills a grid of emoticons using the inherited GridAdapter cells, one cell per file name from
 * EmoticonRepository, and reports a tap with the emoticon's name, code and position.
 */
package com.jalrolix.mocha.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolix.mocha.helper.emoticon.EmoticonCache;
import com.jalrolix.mocha.helper.emoticon.EmoticonRepository;

public class EmoticonAdapter extends GridAdapter {

    public EmoticonAdapter(Context context, GridListener mListener) {
        super(EmoticonRepository.getFileNames());
        this.context = context;
        listener = mListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = createView(position, convertView, parent);

        // Each bitmap is looked up in the shared cache by its file name plus a .png suffix.
        imageView.setImageBitmap(EmoticonCache.getInstance(context).getBitmap(names[position] + ".png"));
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code comes from a parallel array at the same index as the name, so both
                // arrays must list emoticons in the same order.
                String code = EmoticonRepository.getCodes()[position];
                listener.onEmoticonSelected(names[position], code, position);
            }
        });

        return view;
    }
}
