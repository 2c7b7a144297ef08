/*
 * Renders one GuestBook as a named tile: its name as text and its image loaded from a URL built by
 * DomainConfig. The constructor fixes the tile size once from the application's
 * getScreenShortSide() value, and each bind() replaces the text and starts a new image load.
 * Progress is shown through the ProgressLoading view, which the load callbacks toggle.
 */
package com.jalrolix.mocha.holder.guestbook;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import c.g.b.menu.Logger;

import com.bumptech.glide.load.engine.GlideException;
import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.guestbook.GuestBook;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.image.ImageLoader;
import com.jalrolix.mocha.holder.BaseHolder;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.image.ImageLoadTask;

public class BackgroundNameHolder extends BaseHolder {
    private static final String TAG = "BackgroundNameHolder";

    private Context context;

    private ApplicationController app;
    private int screenWidth;

    private GuestBook background;
    private ImageView image;
    private TextView nameText;
    private ProgressLoading progressLoading;

    public BackgroundNameHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        app = (ApplicationController) context.getApplicationContext();
        this.context.getResources();

        image = (ImageView) itemView.findViewById(R.id.background_item);
        nameText = (TextView) itemView.findViewById(R.id.background_item_name);
        progressLoading = (ProgressLoading)itemView.findViewById(R.id.progress_loading_img);
        screenWidth = app.getScreenShortSide();

        // The name label and the image share one width, a third of the screen value, for example
        // 360 px when that value is 1080.
        nameText.getLayoutParams().width = screenWidth / 3;
        ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
        layoutParams.width = screenWidth / 3;
        // The height is the width times a fixed factor, truncated to int, so a 360 px width gives
        // 604 px.
        layoutParams.height = (int) (1.6802f * (float) layoutParams.width);
    }

    @Override
    public void bind(Object object) {
        // This holder accepts only GuestBook objects; passing anything else fails at this cast.
        background = (GuestBook) object;

        // The name is logged before it is shown, which helps trace what each recycled tile was
        // bound to.
        Logger.log(TAG, "setElement: " + background.getName());
        nameText.setText(background.getName());

        DomainConfig domainConfig = DomainConfig.getInstance(context);
        String url = domainConfig.buildFileUrl(background.getImagePath());
        // The callbacks only switch the spinner: visible at start, gone after the image is ready
        // or the load fails.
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
