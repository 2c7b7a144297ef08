/*
 * Renders a voicemail bubble. inflateView builds a two-layer progress view from two drawables
 * scaled to the progress-bar size. bind sets the play or pause icon and the duration text, and
 * registers the row view under the message id in ViewIdRegistry.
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

public class VoicemailHolder extends MessageHolder {
    private ChatMessage message;
    private ImageView playButton;
    private TextView lengthView;
    private RevealView progressView;

    public VoicemailHolder(Context context) {
        setContext(context);
    }

    public void inflateView(ViewGroup parent, View convertView, int position, LayoutInflater layoutInflater) {
        View rootView;
        rootView = layoutInflater.inflate(R.layout.holder_voicemail_send, parent, false);
        initBaseView(rootView);

        playButton = (ImageView) rootView.findViewById(R.id.voicemail_detail_button_play);
        lengthView = (TextView) rootView.findViewById(R.id.voicemail_detail_length);
        progressView = (RevealView) rootView.findViewById(R.id.image_progress);

        // Both bitmaps are sized to the voice_progress_bar dimensions. The first is scaled here
        // with filtering off; the second is handed to setSecondBitmap together with the target
        // size.
        Resources res = getContext().getResources();
        int progressWidth = res.getDimensionPixelOffset(R.dimen.voice_progress_bar_width);
        int progressHeight = res.getDimensionPixelOffset(R.dimen.voice_progress_bar_height);
        Bitmap progress = BitmapFactory.decodeResource(res, R.drawable.ic_voicemail_progress_mocha);
        progress = Bitmap.createScaledBitmap(progress, progressWidth, progressHeight, false);
        progressView.setImageBitmap(progress);
        progressView.setSecondBitmap(
                BitmapFactory.decodeResource(res, R.drawable.ic_voicemail_progress_gray),
                progressWidth, progressHeight);
        rootView.setTag(this);
        setConvertView(rootView);
    }

    @Override
    public void bind(Object object) {
        message = (ChatMessage) object;
        setBaseElements(object);
        lengthView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getTextSize(mContext, 4));
        // Registered again on every bind, so the message id maps to whichever row view is showing
        // it now.
        ViewIdRegistry.register(message.getId(), getConvertView());
        // The progress is reset to 0 only when the message is not playing; a playing message keeps
        // the percentage the view already shows.
        if (message.isPlaying()) {
            playButton.setImageResource(R.drawable.ic_voicemail_pause);
        } else {
            playButton.setImageResource(R.drawable.ic_voicemail_play);
            progressView.setPercentage(0);
        }
        // getDuration is passed unchanged, with the false flag; InviteMusicHolder instead divides
        // its duration by 1000 and passes true.
        lengthView.setText(StopWatch.formatDuration(false, message.getDuration()));
    }
}
