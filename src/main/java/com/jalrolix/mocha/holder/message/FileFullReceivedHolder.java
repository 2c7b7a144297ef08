/*
 * Shows a received image message at full width. For a sent message it shows a text label with an
 * attachment icon instead of the image. Each constructor computes maxWidth once: the screen's
 * short side minus the margin_more_content_10 dimension. inflateView caches the views, and bind
 * picks the layout by the isSent flag, sizing the image to a square of maxWidth before the loader
 * draws into it.
 */
package com.jalrolix.mocha.holder.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.helper.image.ImageLoader;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;

import c.g.b.menu.Logger;

public class FileFullReceivedHolder extends MessageHolder {
    private static final String TAG = FileFullReceivedHolder.class.getSimpleName();
    private RoundedImageView image;
    private View loadingView;
    private TextView fileNameText;
    private ImageView attachmentIcon;

    private ChatMessage message;
    private ViewGroup.LayoutParams layoutParams;
    /**
     * Pixel size used for both width and height; e.g. a 1080 px short side minus a 20 px margin
     * gives a 1060 by 1060 image.
     */
    private int maxWidth;

    private ApplicationController controller;

    /**
     * Only this constructor assigns isSent; the one-argument constructor leaves the base field as
     * it is.
     */
    public FileFullReceivedHolder(Context context, boolean isSentMessage){
        this.isSent = isSentMessage;
        // getApplicationContext() must return the ApplicationController, or this cast throws
        // ClassCastException.
        controller = (ApplicationController) context.getApplicationContext();
        maxWidth = controller.getScreenShortSide() -
                context.getResources().getDimensionPixelOffset(R.dimen.margin_more_content_10);
        setContext(context);
    }

    public FileFullReceivedHolder(Context context) {
        controller = (ApplicationController) context.getApplicationContext();
        maxWidth = controller.getScreenShortSide() -
                context.getResources().getDimensionPixelOffset(R.dimen.margin_more_content_10);
        setContext(context);
    }

    @Override
    public void bind(Object element) {
        message = (ChatMessage) element;
        Logger.debug(TAG, "" + message.toString());
        setBaseElements(element);
        // The loading view is hidden on every bind; this holder has no download state to show.
        loadingView.setVisibility(View.GONE);
        if (isSent) {
            attachmentIcon.setVisibility(View.VISIBLE);
            fileNameText.setVisibility(View.VISIBLE);
            image.setVisibility(View.GONE);
            fileNameText.setText(mContext.getString(R.string.image_message));
            attachmentIcon.setImageResource(R.drawable.ic_sendimage);
        } else {
            attachmentIcon.setVisibility(View.GONE);
            fileNameText.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
            // The LayoutParams object is changed in place, so the image becomes a maxWidth square.
            // The loader then draws getContentValue() into it.
            layoutParams = image.getLayoutParams();
            Logger.debug(TAG, "width: " + maxWidth);
            layoutParams.width = maxWidth;
            layoutParams.height = maxWidth;
            ImageLoader.getInstance(getContext()).displayScreenWidth(image, message.getContentValue());
        }
    }

    public void inflateView(ViewGroup parent, View cell, int type, LayoutInflater layoutInflater) {
        View convertView = layoutInflater.inflate(R.layout.holder_file_full_received, parent, false);
        initBaseView(convertView);
        image = (RoundedImageView) convertView.findViewById(R.id.message_detail_file_item_content);
        loadingView = convertView.findViewById(R.id.message_detail_file_loading);
        fileNameText = (TextView) convertView.findViewById(R.id.message_detail_file_item_file_name);
        attachmentIcon = (ImageView) convertView.findViewById(R.id.message_detail_file_item_attachment);

        convertView.setTag(this);
        setConvertView(convertView);
    }
}
