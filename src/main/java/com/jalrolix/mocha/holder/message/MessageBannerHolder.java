/*
 * Draws a banner row. inflateView caches the image view. bind loads the message's image url into
 * it through ImageLoader and makes a tap hand the message's link to the listener's deep-link
 * handler.
 */
package com.jalrolix.mocha.holder.message;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.listener.FeedItemListener;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.helper.image.ImageLoader;
import com.natcom.superapp.R;

/**
 * A banner image sent into the thread; a tap opens its link.
 */
public class MessageBannerHolder extends MessageHolder {
    private ImageView bannerView;
    private ChatMessage message;

    public MessageBannerHolder(ApplicationController app, FeedItemListener listener) {
        setContext(app);
        setListener(listener);
    }

    @Override
    public void inflateView(ViewGroup parent, View convertView, int position, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.holder_message_banner, parent, false);
        initBaseView(view);
        bannerView = (ImageView) view.findViewById(R.id.img_banner);
        view.setTag(this);
        setConvertView(view);
    }

    @Override
    public void bind(Object object) {
        message = (ChatMessage) object;
        setBaseElements(object);
        ImageLoader.getInstance(mContext).displayImage(bannerView, message.getImageUrl());
        // Replaced on each bind, so the tap reads the link of the message currently bound to this
        // recycled view.
        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is ignored when there is no listener or the link is empty. The link is
                // read at tap time, not at bind time.
                if (getListener() != null && !TextUtils.isEmpty(message.getLink())) {
                    getListener().onDeepLinkClick(message, message.getLink());
                }
            }
        });
    }
}
