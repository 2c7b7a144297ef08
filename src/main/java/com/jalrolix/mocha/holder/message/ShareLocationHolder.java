/*
 * Renders a shared-location message as a line of text from getContent beside a map thumbnail drawn
 * by ImageLoader.displayMapThumbnail.
 */
package com.jalrolix.mocha.holder.message;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.helper.DimensionUtils;
import com.jalrolix.mocha.helper.image.ImageLoader;
import com.jalrolix.mocha.ui.imageview.SelectableRoundedImageView;
import app.listener.FeedItemListener;

public class ShareLocationHolder extends MessageHolder {
    private ChatMessage message;
    private TextView contentView;
    private SelectableRoundedImageView thumbnailView;

    /**
     * Stores isGroup in the inherited isSent field; the two-argument constructor does not set it.
     */
    public ShareLocationHolder(ApplicationController app, FeedItemListener feedContent, boolean isGroup) {
        this.isSent = isGroup;
        setContext(app);
    }

    public ShareLocationHolder(ApplicationController app, FeedItemListener feedContent) {
        setContext(app);
    }

    @Override
    public void bind(Object object) {
        message = (ChatMessage) object;
        setBaseElements(object);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getTextSize(mContext, 4));
        contentView.setText(message.getContent());
        // Only the target view is passed in, so the thumbnail request is the same for every
        // message; nothing from the message reaches it.
        ImageLoader.getInstance(mContext).displayMapThumbnail(thumbnailView);
    }


    /**
     * Inflates a new layout on each call and tags the root view with this holder.
     */
    public void inflateView(ViewGroup parent, View convertView, int position, LayoutInflater layoutInflater) {
        View rootView = layoutInflater.inflate(R.layout.holder_share_location_received, parent, false);
        initBaseView(rootView);
        contentView = (TextView) rootView.findViewById(R.id.message_text_content);
        thumbnailView = (SelectableRoundedImageView) rootView.findViewById(R.id.message_share_location_thumbnail);
        rootView.setTag(this);
        setConvertView(rootView);
    }
}
