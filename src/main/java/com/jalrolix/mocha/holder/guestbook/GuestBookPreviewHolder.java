/*
 * Shows a full preview of one guest book page image. Unlike the grid holders, it builds its own
 * view: createView() inflates the layout and finds the image and spinner, and bind() then stores
 * the page and loads its picture. createView() must therefore run before bind(), or the view
 * fields are still null.
 */
package com.jalrolix.mocha.holder.guestbook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import c.g.b.menu.Logger;

import com.android.editor.sticker.utils.PreviewImageView;
import com.bumptech.glide.load.engine.GlideException;
import com.natcom.superapp.R;
import com.jalrolix.mocha.database.model.guestbook.GuestBookPage;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.image.ImageLoader;
import com.jalrolix.mocha.holder.BaseViewHolder;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.image.ImageLoadTask;

public class GuestBookPreviewHolder extends BaseViewHolder {
    private static final String TAG = "GuestBookPreviewHolder";

    private Context context;
    private GuestBookPage page;
    private PreviewImageView previewImage;
    private ProgressLoading progressLoading;

    public GuestBookPreviewHolder(Context context) {
        this.context = context;
    }

    /**
     * Reads the current page, so it may run only after bind() has stored one; the URL comes from
     * DomainConfig and the spinner follows the load callbacks.
     */
    private void loadPreviewImage() {
        Logger.log(TAG, "drawHolderDetail");
        DomainConfig domainConfig = DomainConfig.getInstance(context);
        String url = domainConfig.buildFileUrl(page.getImagePath());
        ImageLoader.getInstance(context).displayWithListener(previewImage, url, new ImageLoadTask.LoadListener() {
            @Override
            public void onLoadStarted() {
                progressLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResourceReady() {
                progressLoading.setVisibility(View.GONE);
            }

            @Override
            public void onLoadFailed(GlideException er) {
                progressLoading.setVisibility(View.GONE);
            }
        });
    }

    public void createView(ViewGroup viewGroup, View convertView, int position, LayoutInflater inflater) {
        // The view is inflated with attachToRoot false, so the parent's layout params apply but
        // adding the view stays with the caller.
        View itemView = inflater.inflate(R.layout.holder_guest_book_preview, viewGroup, false);
        previewImage = (PreviewImageView) itemView.findViewById(R.id.holder_guest_book_preview_image);
        progressLoading = (ProgressLoading)itemView.findViewById(R.id.progress_loading_img);
        // Tagging the view with this holder lets whoever holds the view fetch the holder back with
        // getTag().
        itemView.setTag(this);
        setConvertView(itemView);
    }

    @Override
    public void bind(Object object) {
        // The page is stored before loading because loadPreviewImage() reads its image path from
        // this field.
        this.page = (GuestBookPage) object;

        loadPreviewImage();
    }
}
