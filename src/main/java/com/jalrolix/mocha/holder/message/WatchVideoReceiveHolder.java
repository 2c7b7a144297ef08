/*
 * Shows a received watch-video message with a thumbnail, an info line and a title, both texts at
 * size level 5. The thumbnail URL comes from a MediaModel that Gson parses from the message's
 * media JSON on every bind. The title is the message's extra content passed through
 * TextHelper.formatText. A tap on the thumbnail sends the message and the view to
 * onVideoContentClick.
 */
package com.jalrolix.mocha.holder.message;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.helper.DimensionUtils;
import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.helper.image.ImageLoader;
import com.natcom.superapp.R;

/**
 * A received "watch this video together" message: the thumbnail from the media JSON, an info line
 * and the title. A tap opens the video.
 */
public class WatchVideoReceiveHolder extends MessageHolder {
    private ApplicationController app;
    private ImageView thumbView;
    private TextView titleView;
    private TextView infoView;
    private ChatMessage message;

    public WatchVideoReceiveHolder(ApplicationController app) {
        setContext(app);
        this.app = app;
    }

    @Override
    public void inflateView(ViewGroup parent, View convertView, int position, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.holder_watch_video_received, parent, false);
        initBaseView(view);
        thumbView = (ImageView) view.findViewById(R.id.img_thumb_watch_video);
        titleView = (TextView) view.findViewById(R.id.tvw_title_watch_video);
        infoView = (TextView) view.findViewById(R.id.tvw_info_video);
        view.setTag(this);
        setConvertView(view);
    }

    @Override
    public void bind(Object object) {
        message = (ChatMessage) object;
        setBaseElements(object);
        // Sizes are raw pixels from DimensionUtils level 5, set on each bind like the other
        // message holders do.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getTextSize(mContext, 5));
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getTextSize(mContext, 5));
        // A new Gson instance is created on each bind. For null JSON Gson returns null, which the
        // check below skips.
        MediaModel mediaModel = new Gson().fromJson(message.getMediaJson(), MediaModel.class);
        // With no media model the thumbnail is not loaded, but the click listener is still
        // attached.
        if (mediaModel != null) {
            ImageLoader.getInstance(app).displayVideo(mediaModel.getImage(), thumbView);
        }
        // The info line shows getInfo, and the title shows the formatted extra content, not
        // getContent.
        infoView.setText(message.getInfo());
        titleView.setText(TextHelper.formatText(message.getExtraContent()));
        thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener() != null) {
                    getListener().onVideoContentClick(message, v);
                }
            }
        });
    }
}
