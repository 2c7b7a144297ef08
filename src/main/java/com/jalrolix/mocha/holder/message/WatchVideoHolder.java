/*
 * Renders a watch-video message: a thumbnail from the image URL in the message's media JSON, the
 * info text, and a title formatted from the extra content.
 */
package com.jalrolix.mocha.holder.message;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.helper.DimensionUtils;
import com.jalrolix.mocha.helper.image.ImageLoader;
import com.jalrolix.mocha.helper.TextHelper;

public class WatchVideoHolder extends MessageHolder {

    private ApplicationController app;
    private ImageView thumbView;
    private ChatMessage message;
    private TextView titleView;
    private TextView infoView;

    public WatchVideoHolder(ApplicationController context) {
        setContext(context);
        this.app = context;
    }

    @Override
    public void bind(Object object) {
        message = (ChatMessage) object;
        setBaseElements(object);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getTextSize(mContext, 5));
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getTextSize(mContext, 5));
        // Gson returns null for null or empty JSON. The thumbnail is then not loaded, and the view
        // may keep an image from an earlier binding.
        Gson gson = new Gson();
        MediaModel mediaModel = gson.fromJson(message.getMediaJson(), MediaModel.class);
        if (mediaModel != null) {
            ImageLoader.getInstance(app).displayVideo(mediaModel.getImage(), thumbView);
        }
        // Info and title are set whether or not the media JSON parsed.
        infoView.setText(message.getInfo());
        titleView.setText(TextHelper.formatText(message.getExtraContent()));
    }

    /**
     * Unlike the other holders, this one looks up its child views before initBaseView runs. It
     * also inflates a new layout on each call and tags the root view with this holder.
     */
    public void inflateView(ViewGroup parent, View convertView, int position, LayoutInflater layoutInflater) {
        View rootView = layoutInflater.inflate(R.layout.holder_watch_video_send, parent, false);
        thumbView = (ImageView) rootView.findViewById(R.id.img_thumb_watch_video);
        titleView = (TextView) rootView.findViewById(R.id.tvw_title_watch_video);
        infoView = (TextView) rootView.findViewById(R.id.tvw_info_video);
        initBaseView(rootView);
        rootView.setTag(this);
        setConvertView(rootView);
    }
}
