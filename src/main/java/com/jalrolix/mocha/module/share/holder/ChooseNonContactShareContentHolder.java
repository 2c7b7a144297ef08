/*
 * Binds one row for a typed number that is not in the contacts. It shows the number text and the
 * same state label as the contact row, taken from ChooseContactShareContentHolder.stateLabel. A
 * tap reports the contact and its bound position to the listener.
 */
package com.jalrolix.mocha.module.share.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.mocha.adapter.BaseRecyclerAdapter;
import com.jalrolix.mocha.module.search.model.ContactProvisional;
import com.jalrolix.mocha.module.share.listener.ContactClickListener;
import com.natcom.superapp.R;

/**
 * A typed number that is not in the contacts, to share with: the number and the share state
 * button, like the contact row.
 */
public class ChooseNonContactShareContentHolder extends BaseRecyclerAdapter.BaseViewHolder {
    private final Context context;
    private final ContactClickListener listener;
    private final TextView numberView;
    private final TextView stateView;

    public ChooseNonContactShareContentHolder(View itemView, Context context, ContactClickListener listener) {
        super(itemView);
        this.context = context;
        this.listener = listener;
        numberView = itemView.findViewById(R.id.tv_number);
        stateView = itemView.findViewById(R.id.button_send);
    }

    @Override
    public void bindData(Object item, int position) {
        if (!(item instanceof ContactProvisional)) return;
        final ContactProvisional contact = (ContactProvisional) item;
        // String.valueOf turns the contact object into text through its toString; a null contact
        // shows as "null".
        numberView.setText(String.valueOf(contact.getContact()));
        stateView.setText(context.getString(ChooseContactShareContentHolder.stateLabel(contact.getState())));
        // Set on each bind so a recycled row reports the item it now shows, or does nothing when
        // the listener is null.
        itemView.setOnClickListener(v -> {
            if (listener != null) listener.onContactClick(contact, position);
        });
    }
}
