/*
 * Binds one chat message to an inflated image-message view, called in the order constructor,
 * inflateView, then bind. inflateView must run first because bind writes to the views it finds. A
 * holder built as a sent holder shows only a generic attachment icon and label. Otherwise bind
 * shows the received image, an overlay for loading or blocked content, and optional text. The
 * image is sized from the message's aspect ratio before it is loaded. Only the thread constructor
 * stores a ThreadModel, so the blurred stranger overlay can only appear for holders built that
 * way.
 */
package com.jalrolix.mocha.holder.message;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.listener.SmartTextClickListener;
import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.helper.DimensionUtils;
import com.jalrolix.mocha.helper.image.ImageHelper;
import com.jalrolix.mocha.ui.EmoTextViewListChat;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;
import com.jalrolix.mocha.ui.roundview.RoundRelativeLayout;

public class ImageReceivedHolder extends MessageHolder {
    private static final String TAG = ImageReceivedHolder.class.getSimpleName();
    private ApplicationController app;
    private SmartTextClickListener listener;
    private RoundedImageView image;
    private RoundRelativeLayout loadingLayout;
    private TextView loadingLabel;
    private ProgressLoading progress;
    private ThreadModel threadModel;
    private ChatMessage message;
    private EmoTextViewListChat textView;

    private TextView fileName;
    private ImageView attachmentIcon;

    /**
     * Sets the sent or received mode and takes the application object from getApplicationContext.
     * threadModel stays null with this constructor.
     */
    public ImageReceivedHolder(Context activity, SmartTextClickListener listener, boolean isSentHolder) {
        isSent = isSentHolder;
        this.listener = listener;
        setContext(activity);
        app = (ApplicationController) activity.getApplicationContext();
    }

    /**
     * Always inflates a new view; convertView and position are ignored. The holder is stored as
     * the view's tag, so the owner can get it back from the view later.
     */
    public void inflateView(ViewGroup parent, View convertView, int position, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.holder_image_received, parent, false);
        initBaseView(view);
        image = (RoundedImageView) view.findViewById(R.id.message_detail_file_item_content);
        loadingLayout = (RoundRelativeLayout) view.findViewById(R.id.message_detail_file_loading);
        progress = (ProgressLoading) view.findViewById(R.id.message_detail_file_loading_progress);
        loadingLabel = (TextView) view.findViewById(R.id.message_detail_file_loading_label);

        fileName = (TextView) view.findViewById(R.id.message_detail_file_item_file_name);
        attachmentIcon = (ImageView) view.findViewById(R.id.message_detail_file_item_attachment);
        textView = (EmoTextViewListChat) view.findViewById(R.id.message_text_content);
        view.setTag(this);
        setConvertView(view);
    }

    /**
     * Instantiates a new image received holder for a thread.
     *
     * @param activity    the activity
     * @param listener    the listener
     * @param threadModel the thread
     */
    public ImageReceivedHolder(Context activity, SmartTextClickListener listener,
                               ThreadModel threadModel) {
        this.threadModel = threadModel;
        this.listener = listener;
        setContext(activity);
        // Casts the passed context itself rather than its application context, so the caller must
        // pass the ApplicationController instance or the cast throws ClassCastException.
        app = (ApplicationController) activity;
    }

    @Override
    public void bind(Object object) {
        // The long-press listener reads this field when it fires, so it always acts on the most
        // recently bound message.
        message = (ChatMessage) object;
        // Returns false, so the long press is not consumed after the message's menu opens.
        final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (getListener() != null) {
                    getListener().onMessageLongClick(message);
                }
                return false;
            }
        };
        setBaseElements(object);
        // COMPLEX_UNIT_PX applies the sizes as raw pixels, level 5 for the body text and label and
        // level 4 for the file name. They are reapplied on every bind.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getTextSize(mContext, 5));
        loadingLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getTextSize(mContext, 5));
        fileName.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getTextSize(mContext, 4));
        // In sent mode no image is loaded. The image, overlay and text are hidden, and the
        // attachment icon with the image_message string stands in for them.
        if (isSent) { // send ;
            {
                image.setVisibility(View.GONE);
                attachmentIcon.setVisibility(View.VISIBLE);
                fileName.setVisibility(View.VISIBLE);
                fileName.setText(mContext.getString(R.string.image_message));
                attachmentIcon.setImageResource(R.drawable.ic_sendimage);
                loadingLayout.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);

            }

        } else { // receive ;
            image.setVisibility(View.VISIBLE);
            fileName.setVisibility(View.GONE);
            attachmentIcon.setVisibility(View.GONE);

            /*set loading layout*/
            if (threadModel != null && getDirection() == 0 &&
                    threadModel.isStranger() && !threadModel.isNotificationsEnabled()) { // is stranger and mute
                loadingLayout.setVisibility(View.VISIBLE);
                loadingLayout.setBackgroundColorAndPress(ContextCompat.getColor(mContext, R.color.bg_color_blur_holder), 0);
                ImageHelper.setViewAlpha(image, 0.8f);
                loadingLabel.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
            } else {
                loadingLabel.setVisibility(View.GONE);
                // Alpha is reset to 1.0 because a previous bind of this view may have left it at
                // 0.8.
                ImageHelper.setViewAlpha(image, 1.0f);
                // Only statuses 6 and 5 show the loading overlay with progress; every other status
                // hides both.
                if (message.getStatus() == 6 || message.getStatus() == 5) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.VISIBLE);
                    loadingLayout.setBackgroundColorAndPress(ContextCompat.getColor(mContext, R.color.bg_color_loading_holder), 0);
                } else {
                    loadingLayout.setVisibility(View.GONE);
                    progress.setVisibility(View.GONE);
                }
            }

            /*set content*/
            if (TextUtils.isEmpty(message.getContent())) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.VISIBLE);
                textView.setEmoticon(message.getContent(), message.getId(), listener, longClickListener, message);
            }
            Logger.debug(TAG, "ratio: " + message.getRatio() + " id: " + message.getId());
            // With no ratio the image is a square of two thirds of the short screen side. For
            // example, a short side of 1080 gives 720 by 720.
            if (TextUtils.isEmpty(message.getRatio())) {
                image.getLayoutParams().width = app.getScreenShortSide() * 2 / 3;
                image.getLayoutParams().height = image.getLayoutParams().width;
            } else {
                // A ratio string that is not a number makes parseFloat throw
                // NumberFormatException, which is not caught here.
                float ratio = Float.parseFloat(message.getRatio());
                // For ratios of 1 and above, the width is two thirds of the short side and the
                // ratio is capped at 2. For example, with a short side of 1080 and a ratio of 1.5,
                // the image is 720 by 480; a ratio of 3 is capped to 2, giving 720 by 360.
                if (ratio >= 1) {
                    if (ratio >= 2) {
                        ratio = 2.0f;
                    }
                    image.getLayoutParams().width = app.getScreenShortSide() * 2 / 3;
                    image.getLayoutParams().height = Math.round(image.getLayoutParams().width / ratio);
                } else {
                    // For ratios below 1, the height is half the long side and the ratio is
                    // floored at 0.5. For example, with a long side of 1920 and a ratio of 0.75,
                    // the image is 960 high and 720 wide; a ratio of 0.3 becomes 0.5, giving a
                    // width of 480.
                    if (ratio <= 0.5f) {
                        ratio = 0.5f;
                    }
                    image.getLayoutParams().height = app.getScreenLongSide() / 2;
                    image.getLayoutParams().width = Math.round(image.getLayoutParams().height * ratio);
                }
            }
            // The layout params were changed in place, which does not trigger a new layout by
            // itself, so both views request one.
            image.requestLayout();
            loadingLayout.requestLayout();
            // The computed width and height go to the image load, so the loaded bitmap matches the
            // sized view.
            displayMessageImage(message, image, image.getLayoutParams().width, image.getLayoutParams().height);
        }
    }
}
