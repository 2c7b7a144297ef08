/*
 * Binds one share target row: the display name, and a button label chosen by stateLabel from the
 * target's share state. The non-contact row uses the same stateLabel. Taps go to the
 * ContactClickListener given at construction, with the contact and the adapter position it was
 * bound at.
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
 * A thread or contact to share with: its name and a button whose label follows the row's share
 * state (send, undo, sent, failed). A tap on the row reports it to the listener.
 */
public class ChooseContactShareContentHolder extends BaseRecyclerAdapter.BaseViewHolder {
    private final Context context;
    private final ContactClickListener listener;
    private final TextView nameView;
    private final TextView stateView;

    public ChooseContactShareContentHolder(View itemView, Context context, ContactClickListener listener) {
        super(itemView);
        this.context = context;
        this.listener = listener;
        nameView = itemView.findViewById(R.id.tv_name);
        stateView = itemView.findViewById(R.id.button_send);
    }

    @Override
    public void bindData(Object item, int position) {
        // Items that are not ContactProvisional are ignored, so the row keeps whatever it showed
        // at its last bind.
        if (!(item instanceof ContactProvisional)) return;
        final ContactProvisional contact = (ContactProvisional) item;
        nameView.setText(contact.getDisplayName());
        stateView.setText(context.getString(stateLabel(contact.getState())));
        // The listener is set again on every bind, so a reused row reports the contact it now
        // shows. With a null listener, taps do nothing.
        itemView.setOnClickListener(v -> {
            if (listener != null) listener.onContactClick(contact, position);
        });
    }

    /**
     * Maps a share state code to a label. 2 gives undo, 4 gives failed, 5 gives sent, and every
     * other value, such as 0 or 3, gives send.
     */
    static int stateLabel(int state) {
        switch (state) {
            case 2:
                return R.string.share_state_undo;
            case 4:
                return R.string.share_state_failed;
            case 5:
                return R.string.share_state_sent;
            default:
                return R.string.share_state_send;
        }
    }
}
