/*
 * Renders an outgoing file attachment bubble: an icon chosen by extension, the file name, a
 * formatted size and an upload progress overlay. inflateView builds the views and a progress
 * animator aimed at the first donut. bind registers the root view with ViewIdRegistry under the
 * message id, picks the icon and decides the overlay from the file id, status and the message's
 * playing and animation flags. The animation-started flag lives on the ChatMessage, not the
 * holder, so it survives view recycling.
 */
package com.jalrolix.mocha.holder.message;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import app.listener.SmartTextClickListener;
import c.g.b.menu.Logger;

import com.bumptech.glide.Glide;
import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.helper.DimensionUtils;
import com.jalrolix.mocha.helper.FileUtils;
import com.jalrolix.mocha.helper.messaging.ViewIdRegistry;
import com.jalrolix.mocha.ui.DonutProgress;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;
import com.jalrolix.mocha.ui.textview.MiddleMultilineTextView;

public class FileSendHolder extends MessageHolder {
    private static final String TAG = FileSendHolder.class.getSimpleName();
    private RoundedImageView fileIconView;
    private View loadingView;
    private MiddleMultilineTextView fileNameView;
    private DonutProgress firstProgress;
    private DonutProgress secondProgress;
    private TextView fileSizeView;
    private AnimatorSet progressAnimator;
    private ChatMessage message;

    /**
     * The context must be the ApplicationController instance, or the cast throws
     * ClassCastException.
     */
    public FileSendHolder(Context context, SmartTextClickListener listener) {
        setContext(context);
        ApplicationController application = (ApplicationController) context;
    }

    /**
     * A switch on a String throws NullPointerException when the value is null, so getExtension
     * must return a non-null value. Matching is case-sensitive, so "PDF" falls to the default
     * icon. The pairs doc/docx, mp3/wav, ppt/pptx and xls/xlsx each share one icon.
     */
    private void updateFileIcon() {
        switch (FileUtils.getExtension(message.getFilePath())) {
            case "doc":
                Glide.with(mContext).load(Integer.valueOf(R.drawable.ic_file_doc)).into(fileIconView);
                break;
            case "docx":
                Glide.with(mContext).load(Integer.valueOf(R.drawable.ic_file_doc)).into(fileIconView);
                break;
            case "mp3":
                Glide.with(mContext).load(Integer.valueOf(R.drawable.ic_file_mp3)).into(fileIconView);
                break;
            case "wav":
                Glide.with(mContext).load(Integer.valueOf(R.drawable.ic_file_mp3)).into(fileIconView);
                break;
            case "pdf":
                Glide.with(mContext).load(Integer.valueOf(R.drawable.ic_file_pdf)).into(fileIconView);
                break;
            case "ppt":
                Glide.with(mContext).load(Integer.valueOf(R.drawable.ic_file_ppt)).into(fileIconView);
                break;
            case "pptx":
                Glide.with(mContext).load(Integer.valueOf(R.drawable.ic_file_ppt)).into(fileIconView);
                break;
            case "psd":
                Glide.with(mContext).load(Integer.valueOf(R.drawable.ic_file_psd)).into(fileIconView);
                break;
            case "rar":
                Glide.with(mContext).load(Integer.valueOf(R.drawable.ic_file_rar)).into(fileIconView);
                break;
            case "txt":
                Glide.with(mContext).load(Integer.valueOf(R.drawable.ic_file_txt)).into(fileIconView);
                break;
            case "xls":
                Glide.with(mContext).load(Integer.valueOf(R.drawable.ic_file_xls)).into(fileIconView);
                break;
            case "xlsx":
                Glide.with(mContext).load(Integer.valueOf(R.drawable.ic_file_xls)).into(fileIconView);
                break;
            case "zip":
                Glide.with(mContext).load(Integer.valueOf(R.drawable.ic_file_zip)).into(fileIconView);
                break;
            // Any extension not listed, including an empty one, gets the generic file icon.
            default:
                Glide.with(mContext).load(Integer.valueOf(R.drawable.ic_file_other)).into(fileIconView);
                break;
        }

    }

    public void inflateView(ViewGroup parent, final View convertView, int position, LayoutInflater inflater) {
        View mConvertView = inflater.inflate(R.layout.holder_file_send, parent, false);
        initBaseView(mConvertView);
        fileIconView = mConvertView.findViewById(R.id.message_detail_file_item_content);
        loadingView = mConvertView.findViewById(R.id.message_detail_file_loading);

        fileNameView = mConvertView.findViewById(R.id.message_file_name);
        fileSizeView = mConvertView.findViewById(R.id.message_file_size);

        firstProgress = mConvertView.findViewById(R.id.progress_bar_first);
        secondProgress = mConvertView.findViewById(R.id.progress_bar_second);

        // Each holder loads its own AnimatorSet, so starting it animates only this row's first
        // donut; the decelerating interpolator slows the fill as it nears its end.
        progressAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.animator.progress_anim_first);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.setTarget(firstProgress);

        mConvertView.setTag(this);
        setConvertView(mConvertView);
    }

    @Override
    public void bind(Object object) {
        message = (ChatMessage) object;
        setBaseElements(object);
        // Text sizes are raw pixels from DimensionUtils steps, reapplied on every bind.
        fileNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getTextSize(mContext, 5));
        fileSizeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getTextSize(mContext, 3));

        Logger.info(TAG,TAG + "-" + message.getId() + " " + message.getStatus());
        // Only positive ids are registered, so a message with id 0 or below is never mapped to a
        // view. The registry's main handler is created lazily on the first bind that finds it
        // missing.
        if (message.getId() > 0) {
            ViewIdRegistry.register(message.getId(), getConvertView());
            if (ViewIdRegistry.getMainHandler() == null) {
                ViewIdRegistry.initMainHandler();
            }
        }
        updateFileIcon();
        // The overlay shows only when the message has no file id yet and its status is 6 or 7. In
        // either branch, a message that is playing leaves loadingView untouched, so the recycled
        // view keeps its previous visibility.
        if (TextUtils.isEmpty(message.getFileId()) && (message.getStatus() == 6 || message.getStatus() == 7)) {
            if (!message.isPlaying()) {
                loadingView.setVisibility(View.VISIBLE);
                // On the first bind for this message the animator runs once and the flag is set.
                // Later binds, for example after scrolling, jump straight to progress 30 instead
                // of replaying the animation.
                if (!message.isAnimationStarted()) {
                    message.setAnimationStarted(true);
                    progressAnimator.start();
                } else {
                    firstProgress.setProgress(30);
                }
                firstProgress.setVisibility(View.VISIBLE);
                // Only the first donut is shown during this phase; the second is hidden on every
                // such bind.
                secondProgress.setVisibility(View.GONE);
            }
        } else {
            Logger.debug(TAG, "isPlaying: " + message.isPlaying());
            if (!message.isPlaying())
                loadingView.setVisibility(View.GONE);
        }
        fileNameView.setText(message.getFileName());
        // Android's Formatter turns the byte count into a locale-aware string with a unit suffix.
        fileSizeView.setText(android.text.format.Formatter.formatFileSize(mContext, message.getSize()));
    }
}
