/*
 * Shows one guest book page as a grid tile, with its title under a preview image fetched by URL.
 * The constructor sizes the label and the image once from the application's getScreenShortSide()
 * value. bind() then fills in each GuestBookPage and drives the progress spinner from the image
 * loader's callbacks.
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
import com.jalrolix.mocha.database.model.guestbook.GuestBookPage;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.image.ImageLoader;
import com.jalrolix.mocha.holder.BaseHolder;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.image.ImageLoadTask;

public class BackgroundHolder extends BaseHolder {

    private Context context;

    private ApplicationController app;
    private int screenWidth;

    private GuestBookPage item;
    private ImageView image;
    private TextView nameText;
    private ProgressLoading progressLoading;

    public BackgroundHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        app = (ApplicationController) context.getApplicationContext();
        this.context.getResources();

        image = (ImageView) itemView.findViewById(R.id.background_item);
        nameText = (TextView) itemView.findViewById(R.id.background_item_name);
        progressLoading = (ProgressLoading)itemView.findViewById(R.id.progress_loading_img);
        screenWidth = app.getScreenShortSide();

        // The label is given the same width as the image, one third of the screen value, so the
        // title lines up under its picture.
        nameText.getLayoutParams().width = screenWidth / 3;
        ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
        layoutParams.width = screenWidth / 3;
        // The height follows the width by a fixed factor, and the cast truncates: with a screen
        // value of 1080 the width is 360 and the height is (int) 604.872, so 604.
        layoutParams.height = (int) (1.6802f * (float) layoutParams.width);
    }

    @Override
    public void bind(Object object) {
        // The adapter must pass a GuestBookPage here; any other type throws ClassCastException.
        item = (GuestBookPage) object;

        nameText.setText(item.getTitle());

        DomainConfig domainConfig = DomainConfig.getInstance(context);
        String url = domainConfig.buildFileUrl(item.getImagePath());
        // The spinner appears when loading starts and is hidden on either success or failure, so a
        // finished request never leaves it showing.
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
