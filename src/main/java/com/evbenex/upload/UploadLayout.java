/*
 * Shows an image's upload state as a progress circle or an error text over it. The constructor
 * inflates the layout, and setUrl stores the key. On attach the view looks the key up in
 * UploadRegistry and picks what to show from the url and the task's state. Only an in-progress
 * task gets this view as a listener, and detach removes it.
 */
package com.evbenex.upload;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbenex.upload.view.CircleProgress;

public class UploadLayout extends RelativeLayout implements UploadListener {

    private CircleProgress progressView;
    private TextView errorView;
    /**
     * Holds whatever the registry returned on attach, null included; detach uses it to unregister
     * from that same task.
     */
    private UploadTask task;
    private String url;

    public UploadLayout(Context context) {
        this(context, null);
    }

    public UploadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UploadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        RelativeLayout.inflate(context, LayoutIds.layout_image_upload, this);

        progressView = findViewById(ViewIds.progress_upload);
        ImageView imageView = findViewById(ViewIds.iv_image);
        errorView = findViewById(ViewIds.tv_error);
    }

    /**
     * The image's url: a remote one or the key of its UploadTask. Set it before the view is
     * attached, which is when the state is read.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Remote images need no upload state
        if (url != null && url.startsWith("http")) {
            errorView.setVisibility(GONE);
            progressView.setVisibility(GONE);
        } else {
            // HashMap accepts a null key, so a null url simply finds no task.
            task = UploadRegistry.getInstance().getTask(url);

            if (task == null) {

                if (url == null || url.isEmpty()) {
                    errorView.setVisibility(VISIBLE);
                    progressView.setVisibility(GONE);
                } else {
                    errorView.setVisibility(GONE);
                    progressView.setVisibility(GONE);
                }
            } else if (task.getState() == UploadTask.UploadState.SUCCESS) {
                errorView.setVisibility(GONE);
                progressView.setVisibility(GONE);
            } else if (task.getState() == UploadTask.UploadState.FAILURE) {
                errorView.setVisibility(VISIBLE);
                progressView.setVisibility(GONE);
            } else {
                task.addListener(this);

                progressView.setVisibility(VISIBLE);
                progressView.setProgress(task.getProgress());
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Returns early for remote urls or when the lookup found no task.
        if (task == null) {
            return;
        }

        task.removeListener(this);
        task = null;
    }
}
