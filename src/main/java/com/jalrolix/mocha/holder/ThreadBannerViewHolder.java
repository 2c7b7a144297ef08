/*
 * Shows a BannerMocha either as a single image or styled like a chat thread, with avatar, title
 * and description. bind casts the item, keeps it in a field, and calls showBanner or showThread
 * depending on isImage. Both methods set the visibility of the avatar layout, the label and the
 * image, so a recycled row switches cleanly between the two looks.
 */
package com.jalrolix.mocha.holder;

import android.view.View;
import android.widget.TextView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.BannerMocha;
import com.jalrolix.mocha.helper.image.ImageLoader;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.imageview.AspectImageView;
import com.jalrolix.mocha.ui.imageview.CircleImageView;

public class ThreadBannerViewHolder extends BaseHolder {
    private ApplicationController appController;

    private BannerMocha banner;
    private View avatarLayout;
    private View bannerLabel;
    private CircleImageView avatar;
    private TextView nameText;
    private EllipsisTextView lastContent;

    private AspectImageView bannerImage;


    public ThreadBannerViewHolder(View itemView, ApplicationController app) {
        super(itemView);
        appController = app;
        avatarLayout = itemView.findViewById(R.id.layout_thread_avatar);
        bannerLabel = itemView.findViewById(R.id.thread_banner_label);
        // These explicit casts match the declared field types; a layout using other view classes
        // for these ids would throw ClassCastException.
        avatar = (CircleImageView) itemView.findViewById(R.id.thread_avatar);
        nameText = (TextView) itemView.findViewById(R.id.thread_name);
        lastContent = (EllipsisTextView) itemView.findViewById(R.id.thread_last_content);
        bannerImage = itemView.findViewById(R.id.thread_banner_image);
    }

    /**
     * The thread look hides the banner image and fills the avatar, title and description from the
     * banner.
     */
    private void showThread() {
        avatarLayout.setVisibility(View.VISIBLE);
        bannerLabel.setVisibility(View.VISIBLE);
        bannerImage.setVisibility(View.GONE);
        nameText.setText(banner.getTitle());
        String lastChange = banner.getDesc();
        // The description is passed twice, with its hashCode between the two; a null description
        // throws NullPointerException at hashCode.
        lastContent.setEmoticon(appController, lastChange, lastChange.hashCode(), lastChange);
        appController.getAvatarLoader().setThreadAvatarUrl(
                avatar,
                banner.getIcon());
    }

    /**
     * The image look hides the avatar layout and label, and hands the image URL to the shared
     * ImageLoader with banner_inbox_default as the fallback drawable.
     */
    private void showBanner() {
        avatarLayout.setVisibility(View.GONE);
        bannerLabel.setVisibility(View.GONE);
        bannerImage.setVisibility(View.VISIBLE);
        ImageLoader.getInstance(appController).displayDrawableFallback(
                banner.getImage(), bannerImage, R.drawable.banner_inbox_default);
    }

    @Override
    public void bind(Object object) {
        // The item must be a BannerMocha; any other type makes this cast throw ClassCastException.
        banner = (BannerMocha) object;
        if (banner.isImage()) {
            showBanner();
        } else {
            showThread();
        }
    }
}
