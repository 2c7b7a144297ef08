/*
 * Binds a video suggestion row from a MediaModel, showing its name as the description and its
 * image through Glide, and routes a tap to the listener's onVideoClick.
 */
package com.jalrolix.mocha.holder.chat.typing;

import android.view.View;

import com.bumptech.glide.Glide;
import android.widget.ImageView;
import android.widget.TextView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.adapter.message.TypingItemAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.holder.BaseHolder;

public class TypingVideoHolder extends BaseHolder {

    private ApplicationController application;
    private MediaModel media;
    private TypingItemAdapter.ItemListener listener;
    private ImageView thumbImage;
    private TextView descText;

    public TypingVideoHolder(ApplicationController context, View itemView, TypingItemAdapter.ItemListener listener) {
        super(itemView);
        this.application = context;
        this.listener = listener;
        thumbImage = (ImageView) itemView.findViewById(R.id.holder_typing_video_thumb);
        descText = (TextView) itemView.findViewById(R.id.holder_typing_video_desc);
    }

    @Override
    public void bind(Object item) {
        // The model is kept in a field that the click handler reads at tap time, so after a rebind
        // a tap reports the newest model.
        media = (MediaModel) item;
        descText.setText(media.getName());
        //set image
        Glide.with(application).load(media.getImage()).into(thumbImage);

        // A new click listener is set on each bind and replaces the one from the previous item.
        getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onVideoClick(media);
            }
        });
    }
}
