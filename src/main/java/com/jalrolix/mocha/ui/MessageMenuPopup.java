/*
 * Shows the message menu built from the caller's items and item listener. After show, it looks up
 * the dialog's list view and, when the chat allows it, adds a love icon at the top of that list.
 * Tapping the icon reports the message to the feed listener and closes the menu.
 */
package com.jalrolix.mocha.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.ListItem;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.natcom.superapp.R;

import java.util.ArrayList;

import app.listener.FeedItemListener;
import app.listener.OnViewObjectListener;

/**
 * The long-press menu of a chat message: its actions, and above them (in one-to-one and group
 * chats) the "love" reaction, which the feed listener sends.
 */
public final class MessageMenuPopup {
    private MessageMenuPopup() {
    }

    /** Shows the menu and returns it, so the screen can close it. */
    public static ContextMenuDialog show(BaseSlidingFragmentActivity activity, ThreadModel thread,
                                         final ChatMessage message, ArrayList<ListItem> items,
                                         OnViewObjectListener listener, final FeedItemListener feedListener) {
        final ContextMenuDialog dialog = new ContextMenuDialog(activity, null, items, listener);
        dialog.show();
        ListView list = dialog.findViewById(R.id.context_menu_listview);
        // Only thread types 0 and 1 allow the reaction, and only while the message's send state is
        // not 2; a null thread never allows it.
        boolean canReact = thread != null && (thread.getThreadType() == 0 || thread.getThreadType() == 1)
                && message.getSendState() != 2;
        // If the list view, the feed listener or this permission is missing, the menu shows
        // without the reaction.
        if (list != null && feedListener != null && canReact) {
            ImageView love = new ImageView(activity);
            love.setImageResource(R.drawable.ic_reaction_love);
            // 8 dp converted to pixels and rounded.
            int padding = Math.round(8 * activity.getResources().getDisplayMetrics().density);
            love.setPadding(padding, padding, padding, padding);
            love.setContentDescription(activity.getString(R.string.reaction_love));
            love.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The feed listener gets the message and the tapped icon, then the menu
                    // closes.
                    feedListener.onLoveReactionClick(message, v);
                    dialog.dismiss();
                }
            });
            // Added as a header that is not selectable, so the list does not treat it as an item
            // tap; its own click listener handles it.
            list.addHeaderView(love, null, false);
        }
        return dialog;
    }
}
