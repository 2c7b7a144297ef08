/*
 * Connects MovieDetailFragment's view fields and its click handler to the views of a layout, and
 * undoes both. The constructor first fills the fields from the source view. It then looks up each
 * of the nine click views again, keeps it in a private field, and gives it a debouncing listener
 * that calls target.onViewClicked with the tapped view. unbind nulls every field on the target,
 * removes every listener and drops the stored views. Because unbind drops the target reference, it
 * can run only once.
 */
package com.jalrolix.mocha.ui.tabvideo.playVideo.movieDetail;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;
import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha.ui.view.LinkTextView;
import com.jalrolix.mocha.ui.view.tab_video.SubscribeChannelLayout;
import com.vtm.adslib.template.TemplateView;

/**
 * ButterKnife binding for MovieDetailFragment. The @Nullable fields are looked up without the
 * required check; the views of @OnClick (its ids, in order: reChannelInfo, llControllerHear,
 * llControllerComment, llControllerShare, llControllerSave, ivSave, tvDescription, btn_banner,
 * tv_btn_banner_conform) are required and send their clicks to onViewClicked.
 */
public class MovieDetailFragment_ViewBinding implements Unbinder {
    /**
     * Holds the fragment from construction until unbind; after that it is null, which marks the
     * binding as cleared.
     */
    private MovieDetailFragment target;
    /**
     * The view_ fields keep the click views so that unbind can still remove their listeners after
     * it has nulled the target's fields.
     */
    private View view_reChannelInfo;
    private View view_llControllerHear;
    private View view_llControllerComment;
    private View view_llControllerShare;
    private View view_llControllerSave;
    private View view_ivSave;
    private View view_tvDescription;
    private View view_btn_banner;
    private View view_tv_btn_banner_conform;

    @UiThread
    public MovieDetailFragment_ViewBinding(final MovieDetailFragment target, View source) {
        this.target = target;

        // This variable is reused for each click view in turn and holds the latest one looked up.
        View view;
        // An optional lookup gives null when the id is not found, so any of these fields may be
        // null and the fragment has to check before use. A view that is found but has the wrong
        // type makes the lookup throw, and the error names the field.
        target.llSubscription = Utils.findOptionalViewAsType(source, R.id.ll_subscription, "field 'llSubscription'", FrameLayout.class);
        target.layout_ads = Utils.findOptionalViewAsType(source, R.id.layout_ads, "field 'layout_ads'", TemplateView.class);
        target.tvTitle = Utils.findOptionalViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        target.tvDescription = Utils.findOptionalViewAsType(source, R.id.tvDescription, "field 'tvDescription'", LinkTextView.class);
        target.tvNumberShare = Utils.findOptionalViewAsType(source, R.id.tvNumberShare, "field 'tvNumberShare'", TextView.class);
        target.ivShare = Utils.findOptionalViewAsType(source, R.id.ivShare, "field 'ivShare'", ImageView.class);
        target.rootChannelInfo = Utils.findOptionalViewAsType(source, R.id.root_channel_info, "field 'rootChannelInfo'", RelativeLayout.class);
        target.ivChannel = Utils.findOptionalViewAsType(source, R.id.ivChannel, "field 'ivChannel'", RoundedImageView.class);
        target.tvChannelName = Utils.findOptionalViewAsType(source, R.id.tvChannelName, "field 'tvChannelName'", TextView.class);
        target.tvNumberVideos = Utils.findOptionalViewAsType(source, R.id.tvNumberVideos, "field 'tvNumberVideos'", TextView.class);
        target.tvNumberSubscriptionsChannel = Utils.findOptionalViewAsType(source, R.id.tvNumberSubscriptionsChannel, "field 'tvNumberSubscriptionsChannel'", TextView.class);
        target.tvSubscriptionsChannel = Utils.findOptionalViewAsType(source, R.id.tvSubscriptionsChannel, "field 'tvSubscriptionsChannel'", TextView.class);
        // Here the field name and the id differ: the view with id btn_subscribe_channel fills
        // subscribeChannelLayout.
        target.subscribeChannelLayout = Utils.findOptionalViewAsType(source, R.id.btn_subscribe_channel, "field 'subscribeChannelLayout'", SubscribeChannelLayout.class);
        // reChannelInfo is looked up optionally here and again as required further down. The same
        // holds for the comment, hear, share and save controllers, ivSave, tvDescription,
        // btnBanner and tvBtnBannerConform. A layout without one of these ids passes these lines
        // but fails at the required lookup below.
        target.reChannelInfo = Utils.findOptionalViewAsType(source, R.id.reChannelInfo, "field 'reChannelInfo'", RelativeLayout.class);
        target.llControllerComment = Utils.findOptionalViewAsType(source, R.id.llControllerComment, "field 'llControllerComment'", LinearLayout.class);
        target.llControllerHear = Utils.findOptionalViewAsType(source, R.id.llControllerHear, "field 'llControllerHear'", LinearLayout.class);
        target.llControllerShare = Utils.findOptionalViewAsType(source, R.id.llControllerShare, "field 'llControllerShare'", LinearLayout.class);
        target.ivComment = Utils.findOptionalViewAsType(source, R.id.ivComment, "field 'ivComment'", ImageView.class);
        target.tvNumberComment = Utils.findOptionalViewAsType(source, R.id.tvNumberComment, "field 'tvNumberComment'", TextView.class);
        target.ivHear = Utils.findOptionalViewAsType(source, R.id.ivHear, "field 'ivHear'", ImageView.class);
        target.tvNumberHear = Utils.findOptionalViewAsType(source, R.id.tvNumberHear, "field 'tvNumberHear'", TextView.class);
        target.ivSave = Utils.findOptionalViewAsType(source, R.id.ivSave, "field 'ivSave'", ImageView.class);
        target.tvSaveStatus = Utils.findOptionalViewAsType(source, R.id.tvSaveStatus, "field 'tvSaveStatus'", TextView.class);
        target.frController = Utils.findOptionalViewAsType(source, R.id.frController, "field 'frController'", FrameLayout.class);
        target.frVideo = Utils.findOptionalViewAsType(source, R.id.frVideo, "field 'frVideo'", FrameLayout.class);
        target.ivVideo = Utils.findOptionalViewAsType(source, R.id.ivVideo, "field 'ivVideo'", ImageView.class);
        target.ivClose = Utils.findOptionalViewAsType(source, R.id.iv_close, "field 'ivClose'", ImageView.class);
        // layoutEpisode is typed as a plain View, so a view of any class with this id is accepted.
        target.layoutEpisode = Utils.findOptionalViewAsType(source, R.id.layout_episode, "field 'layoutEpisode'", View.class);
        target.tvPublish = Utils.findOptionalViewAsType(source, R.id.tvPublish, "field 'tvPublish'", TextView.class);
        target.tvNumberSeen = Utils.findOptionalViewAsType(source, R.id.tvNumberSeen, "field 'tvNumberSeen'", TextView.class);
        target.tvListEpisodes = Utils.findOptionalViewAsType(source, R.id.tv_list_episodes, "field 'tvListEpisodes'", TextView.class);
        target.recyclerView = Utils.findOptionalViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.btnBanner = Utils.findOptionalViewAsType(source, R.id.btn_banner, "field 'btnBanner'", RoundTextView.class);
        target.rootFrameBanner = Utils.findOptionalViewAsType(source, R.id.root_frame_banner, "field 'rootFrameBanner'", RelativeLayout.class);
        target.frameBanner = Utils.findOptionalViewAsType(source, R.id.frame_banner, "field 'frameBanner'", LinearLayout.class);
        target.ivBackground = Utils.findOptionalViewAsType(source, R.id.iv_background, "field 'ivBackground'", ImageView.class);
        target.ivIconBanner = Utils.findOptionalViewAsType(source, R.id.iv_icon_banner, "field 'ivIconBanner'", ImageView.class);
        target.tvContentBanner = Utils.findOptionalViewAsType(source, R.id.tv_content_banner, "field 'tvContentBanner'", TextView.class);
        // dark is also a plain View, so any view class fits.
        target.dark = Utils.findOptionalViewAsType(source, R.id.dark, "field 'dark'", View.class);
        target.space = Utils.findOptionalViewAsType(source, R.id.space, "field 'space'", Space.class);
        target.frameBannerConform = Utils.findOptionalViewAsType(source, R.id.frame_banner_conform, "field 'frameBannerConform'", LinearLayout.class);
        target.tvBtnBannerConform = Utils.findOptionalViewAsType(source, R.id.tv_btn_banner_conform, "field 'tvBtnBannerConform'", RoundTextView.class);
        target.tvContentBannerConform = Utils.findOptionalViewAsType(source, R.id.tv_content_banner_conform, "field 'tvContentBannerConform'", TextView.class);
        target.ivIconBannerConform = Utils.findOptionalViewAsType(source, R.id.iv_icon_banner_conform, "field 'ivIconBannerConform'", ImageView.class);
        // rootView is the one field that is required. A layout without layout_root makes the
        // constructor throw, and the message names field 'rootView'.
        target.rootView = Utils.findRequiredView(source, R.id.layout_root, "field 'rootView'");
        // A required lookup throws when its id is absent, and the message names onViewClicked as
        // the method that needs the view. Once any lookup has thrown, the constructor does not
        // finish.
        view = Utils.findRequiredView(source, R.id.reChannelInfo, "method 'onViewClicked'");
        view_reChannelInfo = view;
        // DebouncingOnClickListener ignores a click that comes too soon after the previous one, so
        // a quick double tap reaches onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The tapped view is passed along so that the single handler can tell which of the
                // nine views was tapped.
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.llControllerHear, "method 'onViewClicked'");
        view_llControllerHear = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.llControllerComment, "method 'onViewClicked'");
        view_llControllerComment = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.llControllerShare, "method 'onViewClicked'");
        view_llControllerShare = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // The save controller and ivSave below each get their own listener and both lead to the
        // same handler.
        view = Utils.findRequiredView(source, R.id.llControllerSave, "method 'onViewClicked'");
        view_llControllerSave = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivSave, "method 'onViewClicked'");
        view_ivSave = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // A view holds only one click listener, so this one replaces any listener tvDescription
        // had before binding. A listener set later by the fragment would in turn replace this one.
        view = Utils.findRequiredView(source, R.id.tvDescription, "method 'onViewClicked'");
        view_tvDescription = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // btn_banner is the same view that was stored in btnBanner above, when that lookup found
        // it.
        view = Utils.findRequiredView(source, R.id.btn_banner, "method 'onViewClicked'");
        view_btn_banner = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // tv_btn_banner_conform likewise backs tvBtnBannerConform. This is the last click view, so
        // after this every view_ field is set.
        view = Utils.findRequiredView(source, R.id.tv_btn_banner_conform, "method 'onViewClicked'");
        view_tv_btn_banner_conform = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Reads the field into a local so the field can be cleared while the fields of the
        // fragment are still reachable.
        MovieDetailFragment target = this.target;
        // unbind is allowed only once. A second call throws because target is already null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Dropping this reference means the binding no longer keeps the fragment alive if the
        // binding object is kept.
        this.target = null;

        // After this, any fragment code that runs sees null in every bound field, so it must not
        // touch these views once unbind has run.
        target.llSubscription = null;
        target.layout_ads = null;
        target.tvTitle = null;
        target.tvDescription = null;
        target.tvNumberShare = null;
        target.ivShare = null;
        target.rootChannelInfo = null;
        target.ivChannel = null;
        target.tvChannelName = null;
        target.tvNumberVideos = null;
        target.tvNumberSubscriptionsChannel = null;
        target.tvSubscriptionsChannel = null;
        target.subscribeChannelLayout = null;
        target.reChannelInfo = null;
        target.llControllerComment = null;
        target.llControllerHear = null;
        target.llControllerShare = null;
        target.ivComment = null;
        target.tvNumberComment = null;
        target.ivHear = null;
        target.tvNumberHear = null;
        target.ivSave = null;
        target.tvSaveStatus = null;
        target.frController = null;
        target.frVideo = null;
        target.ivVideo = null;
        target.ivClose = null;
        target.layoutEpisode = null;
        target.tvPublish = null;
        target.tvNumberSeen = null;
        target.tvListEpisodes = null;
        target.recyclerView = null;
        target.btnBanner = null;
        target.rootFrameBanner = null;
        target.frameBanner = null;
        target.ivBackground = null;
        target.ivIconBanner = null;
        target.tvContentBanner = null;
        target.dark = null;
        target.space = null;
        target.frameBannerConform = null;
        target.tvBtnBannerConform = null;
        target.tvContentBannerConform = null;
        target.ivIconBannerConform = null;
        // rootView, the required field, is cleared in the same way as the optional ones.
        target.rootView = null;

        // The listeners are removed through the stored views, because the target's fields are
        // already null. Each view_ field is non-null here, since the constructor either sets all
        // nine or throws.
        view_reChannelInfo.setOnClickListener(null);
        view_reChannelInfo = null;
        view_llControllerHear.setOnClickListener(null);
        view_llControllerHear = null;
        view_llControllerComment.setOnClickListener(null);
        view_llControllerComment = null;
        view_llControllerShare.setOnClickListener(null);
        view_llControllerShare = null;
        view_llControllerSave.setOnClickListener(null);
        view_llControllerSave = null;
        view_ivSave.setOnClickListener(null);
        view_ivSave = null;
        view_tvDescription.setOnClickListener(null);
        view_tvDescription = null;
        view_btn_banner.setOnClickListener(null);
        view_btn_banner = null;
        view_tv_btn_banner_conform.setOnClickListener(null);
        // The binding holds no views after this, and a second call fails at the null check.
        view_tv_btn_banner_conform = null;
    }
}
