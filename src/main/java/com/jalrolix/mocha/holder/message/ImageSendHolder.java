/*
 * Renders an outgoing image bubble with an optional caption and an upload overlay. inflateView
 * builds the views and a progress animator aimed at the first donut. bind registers the root view
 * under the message id and decides the overlay from the playing flag, the image URL and the
 * status. It then shows the caption, sizes the image from the message's ratio string and asks
 * MessageHolder to load the image at that size. The animation-started flag is kept on the
 * ChatMessage, so each message runs the animation only once across rebinds.
 */
package com.jalrolix.mocha.holder.message;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import app.listener.SmartTextClickListener;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.helper.DimensionUtils;
import com.jalrolix.mocha.helper.messaging.ViewIdRegistry;
import com.jalrolix.mocha.ui.DonutProgress;
import com.jalrolix.mocha.ui.EmoTextViewListChat;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;
import c.g.b.menu.Logger;

public class ImageSendHolder extends MessageHolder {
    private static final String TAG = ImageSendHolder.class.getSimpleName();
    private ApplicationController controller;
    private EmoTextViewListChat contentView;
    private View loadingView;
    private DonutProgress firstProgress;
    private DonutProgress secondProgress;
    private RoundedImageView imageView;
    private AnimatorSet progressAnimator;
    private ChatMessage message;
    private SmartTextClickListener listener;

    /**
     * The listener is kept for clicks inside the caption; the context must be the
     * ApplicationController, or the cast fails.
     */
    public ImageSendHolder(Context context, SmartTextClickListener listener) {
        this.listener = listener;
        setContext(context);
        controller = (ApplicationController) context;
    }

    public void inflateView(ViewGroup parent, final View convertView, int position, LayoutInflater inflater) {
        View mConvertView = inflater.inflate(R.layout.holder_image_send, parent, false);
        initBaseView(mConvertView);

        imageView = mConvertView.findViewById(R.id.message_detail_file_item_content);
        loadingView = mConvertView.findViewById(R.id.message_detail_file_loading);
        contentView = mConvertView.findViewById(R.id.message_text_content);

        /*progress bar animation*/
        firstProgress = mConvertView.findViewById(R.id.progress_bar_first);
        secondProgress = mConvertView.findViewById(R.id.progress_bar_second);
        progressAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.animator.progress_anim_first);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.setTarget(firstProgress);

        mConvertView.setTag(this);
        setConvertView(mConvertView);
    }

    @Override
    public void bind(Object obj) {
        message = (ChatMessage) obj;
        // Forwards a long press on the caption to the holder's listener. Returning false leaves
        // the event unconsumed, so other long-click handling still runs.
        View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (getListener() != null)
                    getListener().onMessageLongClick(message);
                return false;
            }
        };
        setBaseElements(obj);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getTextSize(mContext, 5));
        Logger.info(TAG,TAG + "-" + message.getId() + " " + message.getStatus());
        if (message.getId() > 0) {
            ViewIdRegistry.register(message.getId(), getConvertView());
            if (ViewIdRegistry.getMainHandler() == null) {
                ViewIdRegistry.initMainHandler();
            }
        }
        imageView.setVisibility(View.VISIBLE);
        // The playing check comes first: while it holds, the overlay is left exactly as the
        // recycled view had it.
        if (message.isPlaying()) {
            Logger.debug(TAG, "is playing animation, do nothing");
        } else if (TextUtils.isEmpty(message.getImageUrl()) && (message.getStatus() == 6 || message.getStatus() == 7)) {
            loadingView.setVisibility(View.VISIBLE);
            if (!message.isAnimationStarted()) {
                message.setAnimationStarted(true);
                progressAnimator.start();
            } else {
                firstProgress.setProgress(30);
            }
            firstProgress.setVisibility(View.VISIBLE);
            secondProgress.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.GONE);
        }

        // A null or empty body hides the caption; otherwise it is rendered with emoticons and both
        // listeners.
        if (TextUtils.isEmpty(message.getContent())) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            contentView.setEmoticon(message.getContent(), message.getId(), listener, onLongClickListener, message);
        }

        float ratio;
        Logger.debug(TAG, "ratio: " + message.getRatio() + " id: " + message.getId());
        // The ratio is read as width over height. With no ratio the image is a square two thirds
        // of the short screen side, for example 720x720 on a 1080 short side. A non-numeric ratio
        // makes parseFloat throw NumberFormatException.
        if (TextUtils.isEmpty(message.getRatio())) {
            imageView.getLayoutParams().width = controller.getScreenShortSide() * 2 / 3;
            imageView.getLayoutParams().height = imageView.getLayoutParams().width;
        } else {
            ratio = Float.parseFloat(message.getRatio());

            // Wide images are capped at ratio 2. On a 1080 short side, ratio 3 becomes 2, giving
            // 720 wide by 360 high.
            if (ratio >= 1) {
                if (ratio >= 2) ratio = 2; // limit very wide images
                imageView.getLayoutParams().width = controller.getScreenShortSide() * 2 / 3;
                imageView.getLayoutParams().height = Math.round(imageView.getLayoutParams().width / ratio);
            } else {
                // Tall images are floored at ratio 0.5 and take half the long side as height. On a
                // 1920 long side, ratio 0.25 becomes 0.5, giving 960 high by 480 wide.
                if (ratio <= 0.5) ratio = (float) 0.5; // limit very tall images
                imageView.getLayoutParams().height = (controller.getScreenLongSide()) / 2;
                imageView.getLayoutParams().width = Math.round((imageView.getLayoutParams().height * ratio));
            }
        }
        // The layout params were changed in place, so a layout pass must be requested for the new
        // size to apply.
        imageView.requestLayout();
        // The computed size is passed on so the image is loaded to fit the box just set.
        displayMessageImage(message, imageView, imageView.getLayoutParams().width, imageView.getLayoutParams().height);
    }
}
