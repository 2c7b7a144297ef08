/*
 * Binds a DocumentItem to a RecyclerView row. The text shows only the last segment of the item's
 * path, and the click handler, set anew on each bind, reports the item bound last.
 */
package com.jalrolix.mocha.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.mocha.database.model.DocumentItem;
import com.natcom.superapp.R;

import java.io.File;

/**
 * A document in the picker list: its file name. A tap hands the document to the listener.
 */
public class DocumentItemHolder extends BaseHolder {
    private final TextView nameView;
    private final DocumentItemListener listener;

    public interface DocumentItemListener {
        void onDocumentSelected(DocumentItem item);
    }

    public DocumentItemHolder(View itemView, Context context, DocumentItemListener listener) {
        super(itemView);
        this.listener = listener;
        nameView = (TextView) itemView.findViewById(R.id.item_text);
    }

    @Override
    public void bind(Object object) {
        final DocumentItem item = (DocumentItem) object;
        // A null path shows an empty name; "/a/b/report.pdf" shows "report.pdf".
        nameView.setText(item.getPath() == null ? "" : new File(item.getPath()).getName());
        // This replaces any click listener set earlier on the row, including one from the base
        // class's bindItemClick.
        getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDocumentSelected(item);
                }
            }
        });
    }
}
