/*
 * Shows a received file message as a type icon, file name, size and a download control whose state
 * follows getMediaState(). inflateView caches the views. bind casts the element and sets text
 * sizes, then picks the icon from the file extension through setFileIcon. After that it toggles
 * the download button and progress and fills in the name and size. Tapping download reports the
 * message to the listener with a true flag; no other click is set here.
 */
package com.jalrolix.mocha.holder.message;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import app.listener.SmartTextClickListener;

import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.helper.DimensionUtils;
import com.jalrolix.mocha.helper.FileUtils;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;
import com.jalrolix.mocha.ui.roundview.RoundRelativeLayout;
import com.jalrolix.mocha.ui.textview.MiddleMultilineTextView;

public class FileReceivedHolder extends MessageHolder {
    private final static String TAG = FileReceivedHolder.class.getSimpleName();
    private ImageButton downloadButton;
    private RoundedImageView thumbnail;
    private RoundRelativeLayout loadingContainer;
    private ProgressLoading progress;
    private MiddleMultilineTextView fileNameText;
    private TextView fileSizeText;
    private ChatMessage message;

    /**
     * The context itself must be an ApplicationController, or the cast throws ClassCastException;
     * the listener and thread arguments are not kept.
     */
    public FileReceivedHolder(Context context, SmartTextClickListener listener, ThreadModel threadMessage) {
        setContext(context);
        ApplicationController controller = (ApplicationController) context;
    }

    /**
     * Stores isSent; the listener argument is not kept by this constructor.
     */
    public FileReceivedHolder(Context context, SmartTextClickListener listener, boolean isSent) {
        this.isSent = isSent;
        setContext(context);
    }

    @Override
    public void bind(Object element) {
        message = (ChatMessage) element;
        setBaseElements(element);
        // Pixel sizes converted from dp, 5 for the name and 3 for the size, reapplied on each
        // bind.
        fileNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.convertDpToPx(mContext, 5));
        fileSizeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.convertDpToPx(mContext, 3));
        Logger.debug(TAG, "setElemnts: " + message.getMediaState());

        // The icon depends only on the display name, so it is set before and apart from the
        // media-state branch.
        setFileIcon();
        // 6: file is being downloaded, 5: file not downloaded yet
        if (message.getMediaState() == 6) {
            downloadButton.setVisibility(View.GONE);
            loadingContainer.setVisibility(View.VISIBLE);
            progress.setVisibility(View.VISIBLE);
            // The loading background colour is set only in the downloading branch, with 0 passed
            // as the second argument.
            loadingContainer.setBackgroundColorAndPress(ContextCompat.getColor(mContext,R.color.bg_color_loading_holder), 0);
        } else if (message.getMediaState() == 5) {
            loadingContainer.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
        } else {
            loadingContainer.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);
        }
        fileNameText.setText(message.getDisplayName());
        // formatFileSize turns the byte count into a short human-readable size with a unit for the
        // current locale.
        fileSizeText.setText(android.text.format.Formatter.formatFileSize(mContext, message.getFileSize()));
        // Tapping download calls onFileClick with true. The handler reads the message field, so
        // it targets the last bound message.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListener().onFileClick(message,true);
            }
        });
    }

    public void inflateView(ViewGroup parent, View cell, int type, LayoutInflater layoutInflater) {
        View convertView = layoutInflater.inflate(R.layout.holder_file_received, parent, false);
        initBaseView(convertView);
        thumbnail = (RoundedImageView) convertView.findViewById(R.id.message_detail_file_item_content);
        loadingContainer = (RoundRelativeLayout) convertView.findViewById(R.id.message_detail_file_loading);
        progress = (ProgressLoading) convertView.findViewById(R.id.message_detail_file_loading_progress);
        fileNameText = (MiddleMultilineTextView) convertView.findViewById(R.id.message_file_name);
        fileSizeText = (TextView) convertView.findViewById(R.id.message_file_size);
        downloadButton = (ImageButton) convertView.findViewById(R.id.message_file_download);

        convertView.setTag(this);
        setConvertView(convertView);
    }

    /**
     * Picks a drawable by the extension of getDisplayName(). ppt/pptx, wav/mp3, xls/xlsx and
     * doc/docx share one icon per pair, while pdf, psd, rar, txt and zip each have their own.
     * Anything else gets ic_file_other. A String switch matches exactly and case-sensitively, so
     * "PDF" falls to the default, and it throws NullPointerException if getExtension returns null.
     */
    private void setFileIcon(){
        switch (FileUtils.getExtension(message.getDisplayName())){
            case "ppt":
                Glide.with(mContext).load(R.drawable.ic_file_ppt).into(thumbnail);
                break;
            case "pptx":
                Glide.with(mContext).load(R.drawable.ic_file_ppt).into(thumbnail);
                break;
            case "wav":
                Glide.with(mContext).load(R.drawable.ic_file_mp3).into(thumbnail);
                break;
            case "mp3":
                Glide.with(mContext).load(R.drawable.ic_file_mp3).into(thumbnail);
                break;
            case "pdf":
                Glide.with(mContext).load(R.drawable.ic_file_pdf).into(thumbnail);
                break;
            case "psd":
                Glide.with(mContext).load(R.drawable.ic_file_psd).into(thumbnail);
                break;
            case "rar":
                Glide.with(mContext).load(R.drawable.ic_file_rar).into(thumbnail);
                break;
            case "txt":
                Glide.with(mContext).load(R.drawable.ic_file_txt).into(thumbnail);
                break;
            case "xls":
                Glide.with(mContext).load(R.drawable.ic_file_xls).into(thumbnail);
                break;
            case "xlsx":
                Glide.with(mContext).load(R.drawable.ic_file_xls).into(thumbnail);
                break;
            case "zip":
                Glide.with(mContext).load(R.drawable.ic_file_zip).into(thumbnail);
                break;
            case "doc":
                Glide.with(mContext).load(R.drawable.ic_file_doc).into(thumbnail);
                break;
            case "docx":
                Glide.with(mContext).load(R.drawable.ic_file_doc).into(thumbnail);
                break;
            default:
                Glide.with(mContext).load(R.drawable.ic_file_other).into(thumbnail);
                break;
        }
    }

}
