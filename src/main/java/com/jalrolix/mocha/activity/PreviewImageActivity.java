/*
 * Hosts one of two preview fragments, chosen from the intent in onCreate, and gives them hooks.
 * isPreviewOnly exposes the private flag, setFullScreen hides or shows the status bar and toolbar
 * together, and editImage passes a local file to an external editor.
 */
package com.jalrolix.mocha.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.fragment.message.ImagePreviewFragment;
import com.jalrolix.mocha.fragment.message.SingleImagePreviewFragment;
import com.jalrolix.mocha.helper.FileUtils;

import java.io.File;

/**
 * Full screen view of the images of a chat ("thread_message_id", starting at "current_image",
 * "link_image" for one not yet downloaded), or of one image when no thread is given ("title").
 * "private" threads are preview only: no download and no share.
 */
public class PreviewImageActivity extends BaseSlidingFragmentActivity {

    /**
     * Read once from "private" in every onCreate, so it holds even after recreation.
     */
    private boolean previewOnly;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        setToolBar(findViewById(R.id.tool_bar));
        Intent intent = getIntent();
        previewOnly = intent.getBooleanExtra("private", false);
        // Fragments are added only on first creation; after recreation the system restores them.
        if (savedInstanceState == null) {
            int threadId = intent.getIntExtra("thread_message_id", -1);
            String currentImage = intent.getStringExtra("current_image");
            String linkImage = intent.getStringExtra("link_image");
            // A missing thread id reads as -1 and picks the single-image fragment.
            if (threadId >= 0) {
                replaceFragment(ImagePreviewFragment.newInstanceWithLink(threadId, currentImage, linkImage),
                        R.id.fragment_container, false, false);
            } else {
                replaceFragment(SingleImagePreviewFragment.newInstance(intent.getStringExtra("title"), currentImage, linkImage),
                        R.id.fragment_container, false, false);
            }
        }
    }

    public boolean isPreviewOnly() {
        return previewOnly;
    }

    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            hideStatusBar();
            // The toolbar may be absent, so it is null-checked before being shown or hidden.
            if (getToolbar() != null) getToolbar().setVisibility(android.view.View.GONE);
        } else {
            showStatusBar();
            if (getToolbar() != null) getToolbar().setVisibility(android.view.View.VISIBLE);
        }
    }

    /**
     * Opens the image in a photo editor of the device.
     */
    public void editImage(String filePath, int threadMessageId) {
        // Only an existing local file can be handed to an editor.
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            showToastRes(R.string.file_not_found_exception);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setDataAndType(FileUtils.getUriForFile(this, new File(filePath)), "image/*");
        // The editor gets a content uri rather than a raw path, and these flags let it read and
        // write through that uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.edit_image)));
        } catch (android.content.ActivityNotFoundException e) {
            showToastRes(R.string.e601_error_but_undefined);
        }
    }
}
