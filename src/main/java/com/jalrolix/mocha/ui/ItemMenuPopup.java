package com.jalrolix.mocha.ui;

import android.view.View;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.ListItem;
import com.natcom.superapp.R;

import java.util.ArrayList;

import app.listener.FeedItemListener;
import app.listener.OnViewObjectListener;
import app.model.message.MessageConstants;

/**
 * The menu of a message that carries a number (a shared contact, a number that changed prefix):
 * save it in the phone book, or update the chats to its new number.
 */
public final class ItemMenuPopup {
    private static final int ACTION_SAVE_CONTACT = 1;
    private static final int ACTION_SYNC_CHAT = 2;

    private ItemMenuPopup() {
    }

    /** Shows the menu for {@code message} (opened from {@code anchor}) and returns it. */
    public static ContextMenuDialog show(BaseSlidingFragmentActivity activity, View anchor,
                                         final ChatMessage message, final FeedItemListener listener) {
        ArrayList<ListItem> items = new ArrayList<>();
        items.add(new ListItem(activity.getString(R.string.item_menu_save_contact), -1, message, ACTION_SAVE_CONTACT));
        items.add(new ListItem(activity.getString(R.string.change_prefix_update), -1, message, ACTION_SYNC_CHAT));
        ContextMenuDialog dialog = new ContextMenuDialog(activity, null, items, new OnViewObjectListener() {
            @Override
            public void onViewItemAction(View view, Object entry, int action) {
                if (listener == null) return;
                listener.onItemTypeSelected(message, action == ACTION_SAVE_CONTACT
                        ? MessageConstants.ChatSyncAction.saveContact : MessageConstants.ChatSyncAction.syncChat);
            }
        });
        dialog.show();
        return dialog;
    }
}
