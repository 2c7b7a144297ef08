/*
 * Fills one call-history row from a CallHistory entry. bind first works out who the number belongs
 * to: a phone book contact, then scheduler contact info, then the bare number with its expirable
 * media. That step sets the avatar, the name and whether video calling is offered. It then draws
 * the call type, status icon, repeat count and time, and sizes the name to fit beside the count
 * and the video button. The second step reads the videoEnabled and videoWidth values the first
 * step sets, so they must run in that order. Clicks on the call button, video button and whole row
 * go to the listener with the bound entry.
 */
package com.jalrolix.mocha.holder.w;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.call.AvatarLoader;
import app.call.PhoneBook;
import c.g.b.menu.ListUtils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.adapter.CallHistoryAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ContactInfo2;
import com.jalrolix.mocha.database.model.ExpirableMedia;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.CallHistory;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.holder.BaseHolder;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;

/**
 * Binds one call-history row. Call setMaxWidth before bind: bindDetails reads maxWidth,
 * which starts at 0.
 */
public class CallHistoryHolder extends BaseHolder implements View.OnClickListener {
    private Context context;
    private RoundedImageView avatar;
    private TextView avatarText;
    private TextView nameText;
    private TextView typeText;
    private TextView countText;
    private TextView timeText;
    private ImageView statusIcon;
    private ImageView videoIcon;
    private ImageView callIcon;

    private CallHistory callItem;
    private CallHistoryAdapter.CallHistoryListener listener;

    /**
     * Full width the name may use before the count and video adjustments in bindDetails. It is set
     * only by setMaxWidth and kept across binds.
     */
    private int maxWidth;
    /**
     * Every path through loadAvatarAndName sets this, so a recycled holder never keeps the
     * previous row's value.
     */
    private boolean videoEnabled = false;
    /**
     * Width of the video button, read from resources on each bind. bindDetails gives this width
     * back to the name when the button is hidden.
     */
    private int videoWidth = 0;

    public CallHistoryHolder(View itemView, Context context, CallHistoryAdapter.CallHistoryListener listener) {
        super(itemView);
        this.context = context;
        this.listener = listener;
        Resources res = this.context.getResources();
        avatar = itemView.findViewById(R.id.holder_call_history_avatar);
        avatarText = itemView.findViewById(R.id.holder_call_history_avatar_text);
        nameText = itemView.findViewById(R.id.holder_call_history_name);
        typeText = itemView.findViewById(R.id.holder_call_history_type);
        countText = itemView.findViewById(R.id.holder_call_history_count);
        timeText = itemView.findViewById(R.id.holder_call_history_time);
        statusIcon = itemView.findViewById(R.id.holder_call_history_status);
        videoIcon = itemView.findViewById(R.id.holder_call_history_action_video);
        callIcon = itemView.findViewById(R.id.holder_call_history_action_call);
    }

    /**
     * Resolves the number in three tiers. A phone book contact sets video from the contact's
     * support flag. Otherwise scheduler contact info is used, showing the nickname or, when it is
     * empty, the formatted jid number, with video off. Otherwise the raw number gets a stranger
     * avatar, and video is on only when its expirable media exists and is active.
     */
    private void loadAvatarAndName() {
        ApplicationController app = (ApplicationController) context.getApplicationContext();
        PhoneBook phoneBook = app.getPhoneBook();
        AvatarLoader avatarLoader = app.getAvatarLoader();
        int viewWidth =
                (int) app.getResources().getDimension(R.dimen.avatar_small_size);
        // Stored in the field because bindDetails uses it after this method returns.
        videoWidth = (int) app.getResources().getDimension(R.dimen.call_div_video);
        Contact contact = phoneBook.findContact(callItem.getPhoneNumber());
        if (contact != null) {
            avatarLoader.setThreadMemberAvatar(avatar, avatarText, contact, viewWidth);
            nameText.setText(contact.getName());
            videoEnabled = contact.isVideoCallSupported();
        } else {
            ContactInfo2 contactInfo = app.getSchedulerHelper().getContactInfo(callItem.getPhoneNumber());
            if (contactInfo != null){
                videoEnabled = false;
                if (TextUtils.isEmpty(contactInfo.getNickName())) {
                    nameText.setText(ListUtils.formatPhoneNumber(contactInfo.getJidNumber()));
                } else {
                    nameText.setText(contactInfo.getNickName());
                }
                avatarLoader.setAvatarForContactInfo(avatar, avatarText, contactInfo,
                        contactInfo.getJidNumber(), null, null, viewWidth);
            } else {
                nameText.setText(callItem.getPhoneNumber());
                ExpirableMedia expirableMedia = app.getPhoneBook().findExpirableMedia(callItem.getPhoneNumber());
                avatarLoader.setStrangerAvatar(avatar, avatarText,  expirableMedia, callItem.getPhoneNumber(), viewWidth);
                videoEnabled = expirableMedia != null && expirableMedia.isActiveState();
            }
        }
    }

    private void bindDetails() {
        Resources res = context.getResources();
        int type = callItem.getCallType();
        typeText.setText(ListUtils.getCallTypeLabel(res, type));
        int callState = callItem.getCallState();
        int direction = callItem.getCallDirection();
        statusIcon.setImageResource(ListUtils.getCallStatusIcon(callState, direction));
        // direction 3 is drawn in red
        if (direction == 3) {
            statusIcon.setColorFilter(ContextCompat.getColor(context, R.color.red));
            timeText.setTextColor(ContextCompat.getColor(context, R.color.red));
            typeText.setTextColor(ContextCompat.getColor(context, R.color.red));
        } else {
            statusIcon.setColorFilter(ContextCompat.getColor(context, R.color.text_last_message));
            timeText.setTextColor(ContextCompat.getColor(context, R.color.text_last_message));
            typeText.setTextColor(ContextCompat.getColor(context, R.color.text_last_message));
        }
        if (videoEnabled) {
            videoIcon.setVisibility(View.VISIBLE);
        } else {
            videoIcon.setVisibility(View.GONE);
        }
        int countDiv = 0;
        int count = callItem.getCount();
        if (count > 1) {
            countText.setVisibility(View.VISIBLE);
            countText.setText(String.format("(%d)", count));
            // A MeasureSpec of 0 is UNSPECIFIED, so the text is measured at its natural width
            // before layout has run, giving a usable getMeasuredWidth.
            countText.measure(0, 0);
            countDiv = countText.getMeasuredWidth();
        } else {
            countText.setVisibility(View.GONE);
        }
        int videoDiv = 0;
        if (!videoEnabled) {
            videoDiv = videoWidth;
        }
        // A hidden video button frees its width for the name, so widthDiv can go negative.
        // Example: maxWidth 300, "(4)" measuring 40 and video hidden with videoWidth 48 gives
        // widthDiv -8 and a name limit of 308; with video shown the limit is 260.
        int widthDiv = countDiv - videoDiv;
        nameText.setMaxWidth(maxWidth - widthDiv);

        timeText.setText(TimeHelper.formatDate(context.getResources(), callItem.getCallTime()));
    }

    @Override
    public void bind(Object entry) {
        // The cast throws ClassCastException for any entry that is not a CallHistory.
        this.callItem = (CallHistory) entry;
        // Must run before bindDetails, which reads the videoEnabled and videoWidth values it sets.
        loadAvatarAndName();
        bindDetails();
        callIcon.setOnClickListener(this);
        videoIcon.setOnClickListener(this);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Nothing happens when no listener was given. Buttons are matched by id and the row by
        // identity, and each callback receives the entry from the latest bind.
        if (listener != null) {
            if (v.getId() == R.id.holder_call_history_action_call) {
                listener.onCallClick(callItem);
            } else if (v.getId() == R.id.holder_call_history_action_video) {
                listener.onVideoCallClick(callItem);
            } else if (v == itemView) {
                listener.onItemClick(callItem);
            }
        }
    }

    /**
     * Call this before bind, or the name limit is computed from the starting value of 0.
     */
    public void setMaxWidth(int max) {
        maxWidth = max;
    }
}
