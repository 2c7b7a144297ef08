/*
 * Displays a CoverItem as an image-only tile in the same tile layout as the background holders.
 * The constructor sets the image size from the application's getScreenShortSide() value, and
 * bind() hides the name label and loads the cover picture through the shared ImageLoader. A
 * spinner covers the image while the request runs.
 */
package com.jalrolix.mocha.holder.guestbook;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.GlideException;
import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.guestbook.CoverItem;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.image.ImageLoader;
import com.jalrolix.mocha.holder.BaseHolder;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.image.ImageLoadTask;

public class CoverHolder extends BaseHolder {

    private Context context;

    private ApplicationController app;
    private int screenWidth;

    private CoverItem cover;
    private ImageView image;
    private TextView nameText;
    private ProgressLoading progressLoading;

    public CoverHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        app = (ApplicationController) context.getApplicationContext();
        this.context.getResources();

        image = (ImageView) itemView.findViewById(R.id.background_item);
        nameText = (TextView) itemView.findViewById(R.id.background_item_name);
        progressLoading = (ProgressLoading)itemView.findViewById(R.id.progress_loading_img);
        screenWidth = app.getScreenShortSide();

        // Only the image is resized here; the name label is not given a width because bind()
        // always hides it.
        ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
        layoutParams.width = screenWidth / 3;
        // For a screen value of 1080 this gives 360 by 604 px, because the float product 604.872
        // is truncated by the cast.
        layoutParams.height = (int) (1.6802f * (float) layoutParams.width);
    }

    @Override
    public void bind(Object object) {
        cover = (CoverItem) object;

        // The label is hidden on every bind, because the shared layout carries a name view that
        // covers have no text for.
        nameText.setVisibility(View.GONE);

        DomainConfig domainConfig = DomainConfig.getInstance(context);
        String url = domainConfig.buildFileUrl(cover.getImagePath());
        // The spinner is turned on at load start and off on success or error.
        ImageLoader.getInstance(context).displayWithListener(image, url, new ImageLoadTask.LoadListener() {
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
}
