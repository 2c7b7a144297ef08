/*
 * Shows a received voicemail row with a play or pause button, a duration and a progress view built
 * from two bitmaps. inflateView builds the views and the scaled progress bitmaps once and must run
 * first; bind then updates them for each message.
 */
package com.jalrolix.mocha.holder.message;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.helper.DimensionUtils;
import com.jalrolix.mocha.helper.StopWatch;
import com.jalrolix.mocha.ui.imageview.RevealView;

import com.jalrolix.mocha.helper.messaging.ViewIdRegistry;

public class VoicemailReceivedHolder extends MessageHolder {
    private ImageView playButton;
    private TextView lengthText;
    private RevealView progressView;
    private ChatMessage message;

    public VoicemailReceivedHolder(Context context, boolean isSender) {
        this.isSent = isSender;
        setContext(context);
    }

    public void inflateView(ViewGroup parent, View convertView, int position, LayoutInflater layoutInflater) {
        View itemView = layoutInflater.inflate(R.layout.holder_voicemail_received, parent, false);
        initBaseView(itemView);
        playButton = (ImageView) itemView.findViewById(R.id.voicemail_detail_button_play);
        lengthText = (TextView) itemView.findViewById(R.id.voicemail_detail_length);
        progressView = (RevealView) itemView.findViewById(R.id.image_progress);
        Resources resources = getContext().getResources();
        // Both bitmaps are sized to the voice progress bar dimensions. The mocha bitmap is scaled
        // here, and the gray one is given the sizes through setSecondBitmap.
        int width = resources.getDimensionPixelOffset(R.dimen.voice_progress_bar_width);
        int height = resources.getDimensionPixelOffset(R.dimen.voice_progress_bar_height);
        Bitmap fg = BitmapFactory.decodeResource(resources, R.drawable.ic_voicemail_progress_mocha);
        fg = Bitmap.createScaledBitmap(fg, width, height, false);
        progressView.setImageBitmap(fg);
        Bitmap gray = BitmapFactory.decodeResource(resources, R.drawable.ic_voicemail_progress_gray);
        progressView.setSecondBitmap(gray, width, height);
        itemView.setTag(this);
        setConvertView(itemView);
    }


    @Override
    public void bind(Object item) {
        message = (ChatMessage) item;
        setBaseElements(item);
        lengthText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getTextSize(mContext, 4));
        // The current convert view is registered under the message id through ViewIdRegistry on
        // every bind.
        ViewIdRegistry.register(message.getId(), getConvertView());
        // A playing message shows pause and keeps its current progress. Otherwise play is shown
        // and the progress is reset to 0, so a recycled row never shows another message's
        // progress.
        if (message.isPlaying()) {
            playButton.setImageResource(R.drawable.ic_voicemail_pause);
        } else {
            playButton.setImageResource(R.drawable.ic_voicemail_play);
            progressView.setPercentage(0);
        }
        lengthText.setText(StopWatch.formatDuration(false, message.getDuration()));
    }

    /**
     * Leaves isSent at its default value.
     */
    public VoicemailReceivedHolder(Context context) {
        setContext(context);
    }
}
