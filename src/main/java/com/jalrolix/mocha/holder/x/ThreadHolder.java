/*
 * Binds a chat thread row from a ThreadModel. bindThread first resets the optional badges and the
 * last-content colour, then sets the name and picks the avatar by thread kind. Group threads show
 * the group avatar and member names, and strangers with extra info use that info. One-to-one
 * threads use a phone book contact or an unknown-number avatar. The time of the last message in
 * the thread's list is shown relative to now, and bind then attaches a row click that reports the
 * thread as an edit.
 */
package com.jalrolix.mocha.holder.x;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.holder.BaseHolder;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.imageview.CircleImageView;
import app.listener.ItemActionListener;

public class ThreadHolder extends BaseHolder {
    private ApplicationController app;

    private CircleImageView avatar;
    private TextView lastTimeText;
    private TextView avatarText;
    private TextView nameText;
    private EllipsisTextView lastContent;
    private TextView typeText;
    private TextView unreadCount;
    private ImageView songIcon;

    private ItemActionListener listener;
    private ThreadModel thread;

    public ThreadHolder(View itemView, ApplicationController application, ItemActionListener listener) {
        super(itemView);
        this.listener = listener;
        this.app = application;
        avatar = itemView.findViewById(R.id.thread_avatar);
        lastTimeText = itemView.findViewById(R.id.thread_last_time);
        avatarText = itemView.findViewById(R.id.contact_avatar_text);
        nameText = itemView.findViewById(R.id.thread_name);
        songIcon = itemView.findViewById(R.id.thread_song_ic);
        lastContent = itemView.findViewById(R.id.thread_last_content);
        typeText = itemView.findViewById(R.id.thread_holder_type);
        unreadCount = itemView.findViewById(R.id.thread_number_unread);
    }

    private void bindClickListener() {
        getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The thread field is read at click time, so the listener receives the most
                // recently bound thread.
                if (listener != null) listener.onItemEdit(thread);
            }
        });
    }

    private void bindThread() {
        // Resources come from the current activity, so one must exist when bind runs, or
        // getResources fails.
        Activity activity = app.getCurrentActivity();
        Resources res = activity.getResources();
        // These views are hidden on every bind, so a recycled row starts from the same state
        // before the branches below.
        typeText.setVisibility(View.GONE);
        unreadCount.setVisibility(View.GONE);
        songIcon.setVisibility(View.GONE);
        lastContent.setTextColor(ContextCompat.getColor(app, R.color.mocha_message_read));
        String name = app.getMessageBusiness().resolveThreadName(thread);
        if (!TextUtils.isEmpty(name)) {
            nameText.setText(name);
        }else {
            // Cleared explicitly so a recycled row does not keep an older thread's name.
            nameText.setText("");
        }
        int viewWidth =
                (int) res.getDimension(R.dimen.avatar_small_size);

        // thread type 1 shows the group avatar and its members
        if (thread.getThreadType() == 1) {
            avatarText.setVisibility(View.GONE);
            lastContent.setVisibility(View.VISIBLE);
            app.getAvatarLoader().setThreadAvatar(avatar, thread);
            String number = app.getPhoneBook().getMemberNames(thread.getPhoneNumbers());
            // Falls back to a fixed string when the member name lookup returns nothing.
            if (!TextUtils.isEmpty(number)) {
                lastContent.setText(number);
            } else {
                lastContent.setText(res.getString(R.string.group_friend_empty));
            }
        } else {
            if (thread.isStranger() && thread.getExtraInfo() != null) {
                avatarText.setVisibility(View.GONE);
                lastContent.setVisibility(View.GONE);
                app.getAvatarLoader().setAvatarForContactInfo(avatar, avatarText, thread.getExtraInfo(),
                        thread.getExtraInfo().getJidNumber(), null, null, viewWidth);
            } else {
                avatarText.setVisibility(View.GONE);
                lastContent.setVisibility(View.GONE);
                // a one-to-one thread shows the friend's avatar, as a phone book contact or as a number
                if (thread.getThreadType() == 0) {
                    String number = thread.getDisplayName();
                    // The display name is used as the lookup number; with no match, the number
                    // itself drives the avatar.
                    Contact contact = app.getPhoneBook().findContactByNumber(number);
                    if (contact != null) {
                        app.getAvatarLoader().setThreadMemberAvatar(avatar, avatarText, contact, viewWidth);
                    } else {
                        app.getAvatarLoader().setUnknownNumberAvatar(avatar, avatarText, number, viewWidth);
                    }
                }
            }
        }
        int size = thread.getMessages().size();
        // INVISIBLE, not GONE, keeps the time's space in the layout. The time shown comes from the
        // last list element; with 3 messages, the one at index 2 is used.
        if (size <= 0) {
            lastTimeText.setVisibility(View.INVISIBLE);
        } else {
            lastTimeText.setVisibility(View.VISIBLE);
            ChatMessage message = thread.getMessages().get(size - 1);
            lastTimeText.setText(TimeHelper.formatRelativeTime(TimeHelper.getCurrentTime(), message.getTime(), res));
        }
    }

    @Override
    public void bind(Object entry) {
        // The cast throws for any entry that is not a ThreadModel. bindThread runs first, then the
        // click listener is replaced on every bind.
        thread = (ThreadModel) entry;
        bindThread();
        bindClickListener();
    }
}
