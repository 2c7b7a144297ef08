/*
 * Shows a sent location share as its text and a map thumbnail. inflateView caches both views. bind
 * sets the text from getContent() at a pixel size converted from 4 dp, then asks the image loader
 * to draw the map thumbnail.
 */
package com.jalrolix.mocha.holder.message;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.listener.FeedItemListener;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.helper.DimensionUtils;
import com.jalrolix.mocha.helper.image.ImageLoader;
import com.jalrolix.mocha.ui.imageview.SelectableRoundedImageView;

public class ShareLocationSendHolder extends MessageHolder {

    private TextView contentText;
    private SelectableRoundedImageView thumbnail;
    private ChatMessage message;

    /**
     * Only the context is kept; the listener argument is not stored by this constructor.
     */
    public ShareLocationSendHolder(ApplicationController controller, FeedItemListener listener) {
        setContext(controller);
    }

    @Override
    public void bind(Object element) {
        message = (ChatMessage) element;
        setBaseElements(element);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.convertDpToPx(mContext, 4));
        contentText.setText(message.getContent());
        // Only the view is passed and nothing from the message, so the thumbnail is drawn the same
        // way for every bound location.
        ImageLoader.getInstance(mContext).displayMapThumbnail(thumbnail);
    }

    public void inflateView(ViewGroup parent, View cell, int type, LayoutInflater layoutInflater) {
        View convertView = layoutInflater.inflate(R.layout.holder_share_location_send, parent, false);
        initBaseView(convertView);
        contentText = (TextView) convertView.findViewById(R.id.message_text_content);
        thumbnail = (SelectableRoundedImageView) convertView.findViewById(R.id.message_share_location_thumbnail);


        convertView.setTag(this);
        setConvertView(convertView);
    }

}
