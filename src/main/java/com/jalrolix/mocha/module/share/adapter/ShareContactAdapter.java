/*
 * Adapts a list of ContactProvisional entries for a share picker, picking each row's layout from
 * the runtime type of the object the entry wraps. getItemViewType maps that type to a code,
 * onCreateViewHolder inflates a layout and holder for the code, and onBindViewHolder hands the
 * item to the matching holder. Title rows are the exception: onBindViewHolder writes the entry's
 * title straight into the row view. Call setListener before rows are created, because the listener
 * is passed to holders only when they are constructed.
 */
package com.jalrolix.mocha.module.share.adapter;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.natcom.superapp.R;
import com.jalrolix.mocha.adapter.BaseRecyclerAdapter;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.module.search.model.ContactProvisional;
import com.jalrolix.mocha.module.share.listener.ContactClickListener;
import com.jalrolix.mocha.module.share.holder.ChooseContactShareContentHolder;
import com.jalrolix.mocha.module.share.holder.ChooseNonContactShareContentHolder;

public class ShareContactAdapter extends
        BaseRecyclerAdapter<BaseRecyclerAdapter.BaseViewHolder, ContactProvisional> {

    /**
     * Handed to each contact and non-contact holder at creation. It is null in any holder created
     * before setListener runs.
     */
    private ContactClickListener listener;

    public ShareContactAdapter(Activity activity, boolean allowSelectMultiItem) {
        super(activity);
    }

    public void setListener(ContactClickListener listener) {
        this.listener = listener;
    }

    /**
     * Codes: 1 for a ThreadModel, 2 for a Contact, 4 for a String, and 3 when the wrapped object
     * is null, which marks a title row. A null item, or a wrapped object of any other type, gets
     * -1. The tests run in that order, so the first match wins.
     */
    @Override
    public int getItemViewType(int position) {
        Object object = getItem(position);
        if (object != null) {
            ContactProvisional provisional = (ContactProvisional) object;
            if (provisional.getContact() instanceof ThreadModel) {
                return 1;
            } else if (provisional.getContact() instanceof Contact) {
                return 2;
            } else if (provisional.getContact() instanceof String) {
                return 4;
            } else if (provisional.getContact() == null) {
                return 3;
            }
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // The holder's class decides how a row is bound. Title rows use a plain BaseViewHolder, so
        // they are recognised by recomputing the view type. Their itemView is then cast to
        // TextView, which requires the title layout's root view to be a TextView.
        if (holder instanceof ChooseContactShareContentHolder) {
            holder.bindData(getItem(position), position);
        } else if (holder instanceof ChooseNonContactShareContentHolder) {
            holder.bindData(getItem(position), position);
        } else if (getItemViewType(position) == 3) {
            ((TextView) holder.itemView).setText(getItem(position).getTitle());
        }
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Codes 1 and 2 share one layout and holder class. The holder tells threads from contacts
        // by the item it is given. Code -1, and any other code, gets a FallbackViewHolder.
        switch (viewType) {
            case 1:
            case 2:
                return new ChooseContactShareContentHolder(inflater
                        .inflate(R.layout.holder_choose_contact_share_content, parent, false), context, listener);
            case 3:
                return new BaseViewHolder(inflater
                        .inflate(R.layout.holder_title_contact_share_content, parent, false));
            case 4:
                return new ChooseNonContactShareContentHolder(inflater
                        .inflate(R.layout.holder_choose_non_contact_share_content, parent, false), context, listener);
            default:
                return new FallbackViewHolder(inflater,parent);
        }
    }
}
