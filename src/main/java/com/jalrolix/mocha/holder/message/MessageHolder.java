package com.jalrolix.mocha.holder.message;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import app.listener.FeedItemListener;
import app.model.message.MessageConstants.MessageDirection;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.onmedia.TagMocha;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.image.ImageLoader;
import com.jalrolix.mocha.holder.BaseViewHolder;
import com.natcom.superapp.R;
import java.io.File;
import java.util.Date;


/**
 * Base of the chat rows. A row builds its view in inflateView (calling initBaseView for the parts
 * every row shares, then setConvertView), and binds a message in bind (calling setBaseElements
 * for the shared parts: day label, sender name and avatar, time, send state, caption and the
 * selection mark). The list adapter sets the flags below before each bind.
 */
public abstract class MessageHolder extends BaseViewHolder {
    protected Context mContext;
    /**
     * Set by the adapters that show messages outside their thread: rows then show a short label
     * with an icon in place of the media.
     */
    protected boolean isSent;
    protected TextView captionView;
    protected TagMocha.OnClickTag tagClickListener;
    /** the thread of the bound message, or null when it is not loaded */
    protected ThreadModel thread;
    private FeedItemListener listener;
    private ChatMessage message;
    private int position;
    private int threadType;
    private boolean highlighted;
    private boolean closeInTime;
    private boolean showName = true;
    private boolean showTimeLabel;
    private boolean last;
    private boolean lastIncoming;

    private TextView timeLabelView;
    private TextView senderNameView;
    private ImageView avatarView;
    private TextView avatarTextView;
    private TextView timeView;
    private TextView statusView;

    protected void setContext(Context context) {
        this.mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public FeedItemListener getListener() {
        return listener;
    }

    public void setListener(FeedItemListener listener) {
        this.listener = listener;
    }

    public void setTagClickListener(TagMocha.OnClickTag tagClickListener) {
        this.tagClickListener = tagClickListener;
    }

    /**
     * Builds the row's view, stores this holder as its tag and hands it to setConvertView.
     */
    public abstract void inflateView(ViewGroup parent, View convertView, int position, LayoutInflater inflater);

    /**
     * Finds the parts that every row layout may have; a layout without one of them leaves it null.
     */
    protected void initBaseView(View view) {
        timeLabelView = (TextView) view.findViewById(R.id.message_time_label);
        senderNameView = (TextView) view.findViewById(R.id.message_sender_name);
        avatarView = (ImageView) view.findViewById(R.id.message_sender_avatar);
        avatarTextView = (TextView) view.findViewById(R.id.message_sender_avatar_text);
        timeView = (TextView) view.findViewById(R.id.message_time);
        statusView = (TextView) view.findViewById(R.id.message_status);
        captionView = (TextView) view.findViewById(R.id.message_caption);
    }

    /**
     * Binds the shared parts of the row for this message, using the flags the adapter set.
     */
    protected void setBaseElements(Object object) {
        message = (ChatMessage) object;
        ApplicationController app = (ApplicationController) mContext.getApplicationContext();
        thread = app.getMessageBusiness().findThreadById(message.getThreadId());
        boolean received = message.getDirection() == MessageDirection.received;
        if (timeLabelView != null) {
            if (showTimeLabel) {
                timeLabelView.setVisibility(View.VISIBLE);
                timeLabelView.setText(DateUtils.formatDateTime(mContext, message.getTime(),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY));
            } else {
                timeLabelView.setVisibility(View.GONE);
            }
        }
        // Only group rows name their sender, on the first row of each sender's run.
        boolean group = threadType == 1;
        if (senderNameView != null) {
            if (group && received && showName && !TextUtils.isEmpty(message.getSenderName())) {
                senderNameView.setVisibility(View.VISIBLE);
                senderNameView.setText(message.getSenderName());
            } else {
                senderNameView.setVisibility(View.GONE);
            }
        }
        if (avatarView != null) {
            if (group && received) {
                // The avatar stands beside the last row of a run; the other rows keep its room.
                if (last) {
                    avatarView.setVisibility(View.VISIBLE);
                    if (avatarTextView != null) {
                        avatarTextView.setVisibility(View.VISIBLE);
                    }
                    app.getAvatarLoader().setUnknownNumberAvatarGroup(avatarView, avatarTextView,
                            message.getSender(), message.getSenderName(),
                            mContext.getResources().getDimensionPixelSize(R.dimen.avatar_small_size));
                } else {
                    avatarView.setVisibility(View.INVISIBLE);
                    if (avatarTextView != null) {
                        avatarTextView.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                avatarView.setVisibility(View.GONE);
                if (avatarTextView != null) {
                    avatarTextView.setVisibility(View.GONE);
                }
            }
        }
        // The time shows on the last row of a run, on a row far in time from the one above, on
        // the newest row from the other side, and on every row while the info is shown.
        if (timeView != null) {
            if (highlighted || last || !closeInTime || (received && lastIncoming)) {
                timeView.setVisibility(View.VISIBLE);
                timeView.setText(DateFormat.getTimeFormat(mContext).format(new Date(message.getTime())));
            } else {
                timeView.setVisibility(View.GONE);
            }
        }
        if (statusView != null) {
            if (!received && (highlighted || last)) {
                statusView.setVisibility(View.VISIBLE);
                statusView.setText(getStatusText(message.getStatus()));
            } else {
                statusView.setVisibility(View.GONE);
            }
        }
        if (captionView != null) {
            captionView.setVisibility(View.GONE);
        }
        if (getConvertView() != null) {
            getConvertView().setActivated(message.isSelected());
        }
    }

    private int getStatusText(int status) {
        switch (status) {
            case 6:
            case 7:
                // 6 a first send, 7 a resend
                return R.string.message_status_sending;
            case 2:
                return R.string.message_status_failed;
            case 3:
                return R.string.message_status_sent;
            case 4:
                return R.string.message_status_delivered;
            case 5:
                return R.string.message_status_seen;
            default:
                return R.string.message_status_sent;
        }
    }

    public boolean hasCaption() {
        return captionView != null;
    }

    /**
     * The bound message names a local file or content uri that can be shown in the row.
     */
    public boolean isDownloadable() {
        if (message == null || TextUtils.isEmpty(message.getContent())) {
            return false;
        }
        String content = message.getContent();
        return content.startsWith("content://") || new File(content).exists();
    }

    /**
     * 0 for a sent message, 1 for a received one.
     */
    public int getDirection() {
        return message == null ? 0 : message.getDirection().ordinal();
    }

    protected void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void setThreadType(int threadType) {
        this.threadType = threadType;
    }

    public int getThreadType() {
        return threadType;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setCloseInTime(boolean closeInTime) {
        this.closeInTime = closeInTime;
    }

    public void setShowName(boolean showName) {
        this.showName = showName;
    }

    public boolean isShowName() {
        return showName;
    }

    public void setShowTimeLabel(boolean showTimeLabel) {
        this.showTimeLabel = showTimeLabel;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    public void setLastIncoming(boolean lastIncoming) {
        this.lastIncoming = lastIncoming;
    }

    /**
     * Shows the image of an image message at the given box size: its local file when it is on
     * the device, else its link on the file domain (nothing when it has neither).
     */
    protected void displayMessageImage(ChatMessage message, ImageView imageView, int width, int height) {
        String source = null;
        if (!TextUtils.isEmpty(message.getFilePath()) && new File(message.getFilePath()).exists()) {
            source = message.getFilePath();
        } else if (!TextUtils.isEmpty(message.getDirectLink())) {
            source = DomainConfig.getInstance(mContext).getFileV1Domain() + message.getDirectLink();
        }
        if (source == null) {
            imageView.setImageDrawable(null);
            return;
        }
        ImageLoader.getInstance(mContext).displaySizedImage(imageView, source, Math.max(1, width), Math.max(1, height));
    }

    /**
     * The name shown for the sender of a message: the phone-book name of the number, else the
     * name the message carries, else the fallback (the number when the fallback is empty).
     */
    protected String getSenderDisplayName(String number, String senderName, String fallback) {
        String name = ApplicationController.getInstance().getMessageBusiness().getContactName(number);
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        if (!TextUtils.isEmpty(senderName)) {
            return senderName;
        }
        return TextUtils.isEmpty(fallback) ? number : fallback;
    }
}
