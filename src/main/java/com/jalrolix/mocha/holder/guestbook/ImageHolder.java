/*
 * Shows one GuestBookBackground as an image-only tile for picking a background. The constructor
 * subtracts a margin from the application's getScreenShortSide() value before dividing by three,
 * so these tiles come out slightly narrower than the other grid holders. bind() loads each picture
 * through ImageLoader and toggles the spinner from its callbacks.
 */
package com.jalrolix.mocha.holder.guestbook;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.GlideException;
import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.guestbook.GuestBookBackground;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.image.ImageLoader;
import com.jalrolix.mocha.holder.BaseHolder;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.image.ImageLoadTask;

public class ImageHolder extends BaseHolder {

    private Context context;
    private Resources resources;

    private ApplicationController app;
    private int screenWidth;

    private GuestBookBackground image;
    private ImageView imageView;
    private ProgressLoading progressLoading;

    public ImageHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        app = (ApplicationController) context.getApplicationContext();
        resources = this.context.getResources();

        imageView = (ImageView) itemView.findViewById(R.id.background_item);
        progressLoading = (ProgressLoading)itemView.findViewById(R.id.progress_loading_img);

        screenWidth = app.getScreenShortSide();
        // The margin dimension is taken off before the split; if it came to 60 px on a 1080 px
        // screen value, each tile would be (1080 - 60) / 3 = 340 px wide.
        screenWidth -= resources.getDimensionPixelSize(R.dimen.margin_more_content_23);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = screenWidth / 3;
        // Continuing that example, the height is (int) (1.6802 × 340) = (int) 571.268, so 571 px.
        layoutParams.height = (int) (1.6802f * (float) layoutParams.width);
    }

    @Override
    public void bind(Object object) {
        // The adapter must supply a GuestBookBackground, or this cast throws.
        image = (GuestBookBackground) object;

        DomainConfig domainConfig = DomainConfig.getInstance(context);
        String url = domainConfig.buildFileUrl(image.getImagePath());
        // The spinner shows while loading and is hidden both when the image arrives and when the
        // load fails.
        ImageLoader.getInstance(context).displayWithListener(imageView, url, new ImageLoadTask.LoadListener() {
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
