/*
 * Binds the rows of the video detail list to a holder layout and sends taps to a DetailListener.
 * Each row's info is a DetailItem whose texts and images are prepared before binding. The holder
 * only copies them onto its views and keeps the item, so its click handlers know which video was
 * tapped. A view type of -1 gets a load-more holder instead, and rows whose info is not a
 * DetailItem are left unbound.
 */
package com.jalrolix.mocha.ui.tabvideo.playVideo.videoDetail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.image.loader.ImageTarget;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.model.tab_video.Video;
import com.jalrolix.mocha.ui.tabvideo.TabVideoAdapter;
import com.jalrolix.mocha.ui.tabvideo.holder.ChannelLoadMoreHolder;

/**
 * The videos of the video detail screen: the playing one first, then the related ones, each with
 * its thumbnail, channel, counts and description. A tap plays the video; the like, share and
 * comment buttons report to the listener.
 */
public class VideoDetailAdapter extends TabVideoAdapter {

    /**
     * Extends the base ItemListener. Every holder callback first checks that the adapter's
     * listener is a DetailListener and does nothing otherwise.
     */
    public interface DetailListener extends ItemListener {
        void onVideoClick(Video video);

        void onLikeClick(Video video);

        void onShareClick(Video video);

        void onCommentClick(Video video);

        void onChannelClick(Video video);
    }

    public VideoDetailAdapter(BaseSlidingFragmentActivity activity) {
        super(activity);
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // -1 is the only view type that gets the load-more holder; every other type gets a detail
        // row.
        if (viewType == -1) return new ChannelLoadMoreHolder(activity, parent);
        // attachToRoot is false, so the RecyclerView adds the row itself.
        return new DetailHolder(inflater.inflate(R.layout.holder_video_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        Copyable info = items.get(position).getInfo();
        // A load-more holder, or an item carrying other info, fails this check and is not bound by
        // this method.
        if (holder instanceof DetailHolder && info instanceof DetailItem) {
            ((DetailHolder) holder).bind((DetailItem) info);
        }
    }

    private class DetailHolder extends ItemViewHolder {
        final ImageView ivThumb;
        final ImageView ivChannel;
        final TextView tvTitle;
        final TextView tvView;
        final TextView tvDescription;
        final TextView tvLike;
        final TextView tvShare;
        final TextView tvComment;
        final TextView tvFollow;
        /**
         * Replaced on each bind and null until the first one, so the click handlers skip taps made
         * before any bind.
         */
        DetailItem item;

        DetailHolder(View view) {
            super(view);
            ivThumb = view.findViewById(R.id.iv_thumb);
            ivChannel = view.findViewById(R.id.iv_channel_avatar);
            tvTitle = view.findViewById(R.id.tv_title);
            tvView = view.findViewById(R.id.tv_view);
            tvDescription = view.findViewById(R.id.tv_description);
            tvLike = view.findViewById(R.id.tv_like);
            tvShare = view.findViewById(R.id.tv_share);
            tvComment = view.findViewById(R.id.tv_comment);
            tvFollow = view.findViewById(R.id.tv_channel_follow);
            // The listeners are set once per holder and read item only at tap time, so a recycled
            // holder reports the video it shows now.
            tvLike.setOnClickListener(v -> {
                if (item != null && listener instanceof DetailListener) ((DetailListener) listener).onLikeClick(item.getVideo());
            });
            tvShare.setOnClickListener(v -> {
                if (item != null && listener instanceof DetailListener) ((DetailListener) listener).onShareClick(item.getVideo());
            });
            tvComment.setOnClickListener(v -> {
                if (item != null && listener instanceof DetailListener) ((DetailListener) listener).onCommentClick(item.getVideo());
            });
            ivChannel.setOnClickListener(v -> {
                if (item != null && listener instanceof DetailListener) ((DetailListener) listener).onChannelClick(item.getVideo());
            });
        }

        void bind(DetailItem detail) {
            item = detail;
            Video video = detail.getVideo();
            // bind needs a DetailItem whose getVideo is non-null, because the title and like state
            // are read from it.
            tvTitle.setText(video.getTitle());
            tvView.setText(detail.getViewText());
            tvDescription.setText(detail.getDescription());
            tvLike.setText(detail.getLikeText());
            // The selected state follows the video's like flag; a liked video draws tvLike as
            // selected.
            tvLike.setSelected(video.isLike());
            tvShare.setText(detail.getShareText());
            tvComment.setText(detail.getCommentText());
            tvFollow.setText(detail.getFollowText());
            // Without a thumbnail the error drawable is shown, which also replaces any image left
            // by the row's earlier video.
            if (detail.getThumbnail() != null) detail.getThumbnail().load(ivThumb);
            else ivThumb.setImageResource(detail.getErrorDrawable());
            // When the avatar is null, ivChannel is left as it was.
            if (detail.getChannelAvatar() != null) detail.getChannelAvatar().load(ivChannel);
        }

        @Override
        public void onClick(View v) {
            // A tap on the row that reaches this handler reports the row's video through
            // onVideoClick.
            if (item != null && listener instanceof DetailListener) ((DetailListener) listener).onVideoClick(item.getVideo());
        }
    }

    /**
     * A video of the list with its texts ready to show.
     */
    public static class DetailItem implements Copyable {
        private Video video;
        private String shareText;
        private String likeText;
        private String commentText;
        private String viewText;
        private String followText;
        /**
         * A CharSequence, so styled text can be shown as it is.
         */
        private CharSequence description;
        /**
         * A drawable resource id that is shown when there is no thumbnail.
         */
        private int errorDrawable;
        /**
         * Each image target loads its image into the ImageView it is given at bind time.
         */
        private ImageTarget thumbnail;
        private ImageTarget channelAvatar;
        /**
         * Within this class, changed is read only by clone and toString.
         */
        private boolean changed;

        public Video getVideo() {
            return video;
        }

        public void setVideo(Video video) {
            this.video = video;
        }

        public String getShareText() {
            return shareText;
        }

        public void setShareText(String shareText) {
            this.shareText = shareText;
        }

        public String getLikeText() {
            return likeText;
        }

        public void setLikeText(String likeText) {
            this.likeText = likeText;
        }

        public String getCommentText() {
            return commentText;
        }

        public void setCommentText(String commentText) {
            this.commentText = commentText;
        }

        public String getViewText() {
            return viewText;
        }

        public void setViewText(String viewText) {
            this.viewText = viewText;
        }

        public String getFollowText() {
            return followText;
        }

        public void setFollowText(String followText) {
            this.followText = followText;
        }

        public CharSequence getDescription() {
            return description;
        }

        public void setDescription(CharSequence description) {
            this.description = description;
        }

        public int getErrorDrawable() {
            return errorDrawable;
        }

        public void setErrorDrawable(int errorDrawable) {
            this.errorDrawable = errorDrawable;
        }

        public ImageTarget getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(ImageTarget thumbnail) {
            this.thumbnail = thumbnail;
        }

        public ImageTarget getChannelAvatar() {
            return channelAvatar;
        }

        public void setChannelAvatar(ImageTarget channelAvatar) {
            this.channelAvatar = channelAvatar;
        }

        /**
         * Set when the item was changed in place, so the list redraws its row.
         */
        public void setChanged(boolean changed) {
            this.changed = changed;
        }

        @Override
        public DetailItem clone() {
            // This is a shallow copy: the Video, the description and the image targets are shared
            // with the original, so a change made to the Video through either copy shows in both.
            DetailItem copy = new DetailItem();
            copy.video = video;
            copy.shareText = shareText;
            copy.likeText = likeText;
            copy.commentText = commentText;
            copy.viewText = viewText;
            copy.followText = followText;
            copy.description = description;
            copy.errorDrawable = errorDrawable;
            copy.thumbnail = thumbnail;
            copy.channelAvatar = channelAvatar;
            // changed is copied too, so a copy of a changed item is still marked as changed.
            copy.changed = changed;
            return copy;
        }

        @Override
        public String toString() {
            // A null video gives an empty id. The description, view text and images are not
            // included.
            return "DetailItem{" + (video == null ? "" : video.getId()) + ", " + likeText + ", " + commentText + ", " + shareText + ", " + followText + ", " + changed + '}';
        }
    }
}
