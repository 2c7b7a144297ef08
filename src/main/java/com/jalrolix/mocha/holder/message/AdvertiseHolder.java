/*
 * Draws an advertising chat message. inflateView builds the row from holder_advertise, lets the
 * MessageHolder base set up its shared views, and tags the row with this holder. bind then fills
 * the base elements, the text and an optional image from a ChatMessage. inflateView must run
 * first, since bind uses the views and the row it stores.
 */
package com.jalrolix.mocha.holder.message;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.listener.FeedItemListener;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.helper.image.ImageLoader;
import com.natcom.superapp.R;

/**
 * An advertising message: an image and a text; a tap opens its link.
 */
public class AdvertiseHolder extends MessageHolder {
    private ImageView imageView;
    private TextView contentView;
    /**
     * The message bound last; the click handler reads it when the tap happens, not when bind runs.
     */
    private ChatMessage message;

    public AdvertiseHolder(ApplicationController app, FeedItemListener listener) {
        setContext(app);
        setListener(listener);
    }

    @Override
    public void inflateView(ViewGroup parent, View convertView, int position, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.holder_advertise, parent, false);
        initBaseView(view);
        imageView = (ImageView) view.findViewById(R.id.img_advertise);
        contentView = (TextView) view.findViewById(R.id.message_text_content);
        view.setTag(this);
        setConvertView(view);
    }

    @Override
    public void bind(Object object) {
        message = (ChatMessage) object;
        setBaseElements(object);
        contentView.setText(message.getContent());
        // Visibility is set in both branches, so binding this holder again never leaves an earlier
        // image showing.
        if (TextUtils.isEmpty(message.getImageUrl())) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance(mContext).displayImage(imageView, message.getImageUrl());
        }
        getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap with no listener or an empty link does nothing.
                if (getListener() != null && !TextUtils.isEmpty(message.getLink())) {
                    getListener().onDeepLinkClick(message, message.getLink());
                }
            }
        });
    }
}
