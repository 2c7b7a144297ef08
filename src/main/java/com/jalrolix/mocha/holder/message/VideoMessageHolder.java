/*
 * Shows a video message in one of two modes, chosen by isSent, which the second constructor sets.
 * In sent mode the thumbnail and play icon are hidden and a "video" text label is shown. Otherwise
 * the thumbnail is loaded from the message's image URL. Both modes show the file size in MB and a
 * formatted duration. The thumbnail and play icon share one click listener that sends the message
 * and the tapped view to onVideoContentClick.
 */
package com.jalrolix.mocha.holder.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.helper.image.ImageLoader;
import com.natcom.superapp.R;

/**
 * A received video: its thumbnail, size and length. A tap plays it.
 */
public class VideoMessageHolder extends MessageHolder {
    private ImageView thumbnail;
    private ImageView playIcon;
    private TextView sizeText, durationText, labelText;
    private ChatMessage message;

    public VideoMessageHolder(Context context) {
        setContext(context);
    }

    /** The form used outside the thread: a "video" label instead of the thumbnail. */
    public VideoMessageHolder(Context context, boolean isSent) {
        this(context);
        this.isSent = isSent;
    }

    @Override
    public void inflateView(ViewGroup parent, View convertView, int position, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.holder_share_video_received, parent, false);
        initBaseView(view);
        thumbnail = (ImageView) view.findViewById(R.id.message_detail_file_item_content);
        playIcon = (ImageView) view.findViewById(R.id.img_play_video);
        sizeText = (TextView) view.findViewById(R.id.txt_media_size);
        durationText = (TextView) view.findViewById(R.id.txt_media_duration);
        labelText = (TextView) view.findViewById(R.id.message_detail_file_item_file_name);
        view.setTag(this);
        setConvertView(view);
    }

    @Override
    public void bind(Object object) {
        message = (ChatMessage) object;
        setBaseElements(object);
        // Each branch sets all three views' visibility, so exactly one mode is on screen.
        if (isSent) {
            thumbnail.setVisibility(View.GONE);
            playIcon.setVisibility(View.GONE);
            labelText.setVisibility(View.VISIBLE);
            labelText.setText(mContext.getString(R.string.video_message));
        } else {
            labelText.setVisibility(View.GONE);
            thumbnail.setVisibility(View.VISIBLE);
            playIcon.setVisibility(View.VISIBLE);
            ImageLoader.getInstance(mContext).displayVideo(message.getImageUrl(), thumbnail);
        }
        // The size is divided in double arithmetic, so 1572864 bytes becomes 1.5 and the string
        // resource then formats it.
        sizeText.setText(String.format(mContext.getString(R.string.file_size_in_mb),
                (double) message.getFileSize() / 1024d / 1024d));
        // The duration is treated as seconds and converted to milliseconds, so 75 becomes 75000.
        // The long constant makes the product long, which keeps large values from overflowing an
        // int.
        durationText.setText(TimeHelper.formatDuration(message.getDuration() * 1000L));
        // One listener serves both the thumbnail and the play icon. Neither can be tapped in sent
        // mode, because both are GONE there.
        View.OnClickListener play = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener() != null) {
                    getListener().onVideoContentClick(message, v);
                }
            }
        };
        thumbnail.setOnClickListener(play);
        playIcon.setOnClickListener(play);
    }
}
