/*
 * Shows a sent video as a thumbnail with its size, duration and either a play icon or a progress
 * view. inflateView caches the views and hides the ProgressWheel once. bind loads the thumbnail
 * from the video URI, or from the image URL when there is none. It then fills in size and duration
 * and switches between play icon and progress by media state.
 */
package com.jalrolix.mocha.holder.message;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.helper.DimensionUtils;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.helper.image.ImageLoader;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.ProgressWheel;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;

import c.g.b.menu.Logger;

public class ShareVideoSendHolder extends MessageHolder {
    private final static String TAG = ShareVideoSendHolder.class.getSimpleName();
    private RoundedImageView thumbnail;
    private View loadingView;
    private TextView fileNameText, sizeText, durationText;
    private ImageView attachmentIcon, playIcon;
    private ProgressWheel hiddenProgress;
    private ChatMessage message;
    private ProgressLoading progress;

    public ShareVideoSendHolder(Context context) {
        setContext(context);
    }

    @Override
    public void bind(Object element) {
        message = (ChatMessage) element;
        setBaseElements(element);
        fileNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.convertDpToPx(mContext, 4));
        sizeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.convertDpToPx(mContext, 4));
        durationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.convertDpToPx(mContext, 4));

        Logger.debug(TAG, TAG + "-" + message.getMessageId() + " " + message.getMediaState());

        // Without a video URI the thumbnail falls back to getImageUrl() through
        // displayImageMaybeLocal, with true as its last argument.
        if (message.getVideoUri() == null) {
            ImageLoader.getInstance(getContext()).displayImageMaybeLocal(message.getImageUrl(), thumbnail, true);
        } else {
            Logger.info(TAG, "video uri" + message.getVideoUri());
            ImageLoader.getInstance(getContext()).displayVideo(message.getVideoUri(), thumbnail);
        }

        // For this type the thumbnail is always shown, and the generic attachment icon and file
        // name are always hidden.
        thumbnail.setVisibility(View.VISIBLE);
        attachmentIcon.setVisibility(View.GONE);
        fileNameText.setVisibility(View.GONE);

        // Bytes to megabytes in binary units: 5242880 / 1024 / 1024 = 5.0, then formatted by
        // file_size_in_mb.
        sizeText.setText(String.format(getContext().getString(R.string.file_size_in_mb),
                (double) message.getFileSize() / 1024d / 1024d));
        // getDuration() is scaled by 1000L before formatDuration, so the multiply happens in long;
        // e.g. 90 becomes 90000.
        durationText.setText(TimeHelper.formatDuration(message.getDuration() * 1000L));

        Logger.debug(TAG, message.getMessageId() + " " + message.getMediaState());
        // media states 7 and 6 show the transfer progress instead of the play icon
        if (message.getMediaState() == 7
                || message.getMediaState() == 6) {
            loadingView.setVisibility(View.VISIBLE);
            playIcon.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);

        } else {
            // Every other state shows the play icon and hides both loading views.
            loadingView.setVisibility(View.GONE);
            playIcon.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
        }
    }

    public void inflateView(ViewGroup parent, View cell, int type, LayoutInflater layoutInflater) {
        View convertView = layoutInflater.inflate(R.layout.holder_share_video_send, parent, false);
        initBaseView(convertView);
        thumbnail = (RoundedImageView) convertView.findViewById(R.id.message_detail_file_item_content);
        loadingView = convertView.findViewById(R.id.message_detail_file_loading);
        fileNameText = (TextView) convertView.findViewById(R.id.message_detail_file_item_file_name);
        attachmentIcon = (ImageView) convertView.findViewById(R.id.message_detail_file_item_attachment);
        playIcon = (ImageView) convertView.findViewById(R.id.img_play_video);
        // This ProgressWheel is hidden once at inflate time; bind only toggles the ProgressLoading
        // looked up below it.
        hiddenProgress = (ProgressWheel) convertView.findViewById(R.id.progress_loading);
        hiddenProgress.setVisibility(View.GONE);
        progress = (ProgressLoading) convertView.findViewById(R.id.progress);

        sizeText = (TextView) convertView.findViewById(R.id.txt_media_size);
        durationText = (TextView) convertView.findViewById(R.id.txt_media_duration);

        convertView.setTag(this);
        setConvertView(convertView);
    }
}
