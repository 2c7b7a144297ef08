/*
 * Builds the rows of a related-video screen. playVideo stores the played video's query fields and
 * appends its row. loadPage sends those fields, with offset and lastId, to the repository, and the
 * callback passes each batch to appendVideos, which adds rows and shows the list. setVideos
 * instead replaces the whole list with a given set of videos. Each row wraps a DetailItem holding
 * the video and its preformatted texts; performAction and onChannelRemoved edit matching rows in
 * place and redraw only when a row changed.
 */
package com.jalrolix.mocha.ui.tabvideo.playVideo.videoDetail;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import app.image.loader.ImageLoader;
import app.image.loader.ImageTarget;
import api.request.DataListener;
import app.video.callback.VideoCallback;
import app.tabvideo.di.BaseVideoPresenter;
import c.g.b.menu.ListUtils;
import c.g.b.menu.RecentIdCache;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.model.tab_video.Channel;
import com.jalrolix.mocha.model.tab_video.Video;
import com.jalrolix.mocha.ui.tabvideo.TabVideoAdapter.Copyable;
import com.jalrolix.mocha.ui.tabvideo.TabVideoAdapter.ItemObject;
import com.jalrolix.mocha.ui.tabvideo.playVideo.videoDetail.VideoDetailAdapter.DetailItem;

import java.util.ArrayList;

public class VideoDetailPresenter extends BaseVideoPresenter<VideoDetailView> implements VideoDetailPresenterContract {

    /**
     * Rows shown by the view; after a fresh first batch the played video's row sits at the top,
     * followed by the related rows.
     */
    private ArrayList<ItemObject> items;
    /**
     * Row of the played video; refreshVideo updates its info, and appendVideos puts it back at the
     * top when results restart from offset zero.
     */
    private ItemObject currentItem;
    /**
     * Created on first use; read it through getSeenCache rather than directly.
     */
    private RecentIdCache seenCache;

    /**
     * Sum of the page values passed to loadNextPage; zero means the next batch restarts the list.
     * For example, calls with 10 and then 10 give 20.
     */
    private int offset = 0;
    /**
     * Taken from the last video of each batch and sent with the next request; onNoData clears it
     * together with offset.
     */
    private String lastId = "";
    private String title = "";
    private String queryRecommendation = "";
    private String sourceType = "";
    private String link = "";
    private String videoId = "";
    /**
     * True when the last batch was non-empty; setVideos sets it to false.
     */
    private boolean hasMore = false;
    /**
     * Set by the callback when a request fails, and read by onNoData to decide whether to retry.
     */
    private boolean loadFailed = false;
    private String categoryId = "";
    /**
     * Delivers repository results; an empty result changes nothing, so the rows and hasMore stay
     * as they were.
     */
    private VideoCallback callback = new VideoCallback() {
        @Override
        public void onVideos(ArrayList<Video> videos) {
            appendVideos(videos);
        }

        @Override
        public void onEmpty() {
        }

        @Override
        public void onError(String err) {
            loadFailed = true;
        }
    };

    public VideoDetailPresenter(VideoDetailView view, ApplicationController application) {
        super(view, application);
        this.items = new ArrayList();
    }

    @Override
    public void onNoData() {
        super.onNoData();

        // Retries from the start only after a failure, when at most one row is shown and the
        // device is online. Offset and lastId are cleared first so the request starts fresh, and
        // it is sent with page value 2.
        if (loadFailed && items != null && items.size() <= 1 && NetworkUtils.isConnected(application)) {
            lastId = "";
            offset = 0;
            loadPage(2);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        callback = null;
    }

    @Override
    public void playVideo(Video video) {
        // The related-video query reuses these fields of the played video, so they must be set
        // before loadPage is called.
        videoId = video.getId();
        title = video.getTitle();
        queryRecommendation = video.getQueryRecommendation();
        sourceType = video.getSourceType();
        link = video.getLink();
        categoryId = video.getCategoryId();

        currentItem = new ItemObject();
        currentItem.setId(video.getId());
        // The played video passes index -1 to errorDrawable, while videos from a batch pass their
        // position in it.
        currentItem.setInfo(createDetailItem(video, -1));
        items.add(currentItem);
        // The row is appended, so on a non-empty list it lands after the rows already there.
        view.showItems(items, hasMore);
    }

    @Override
    public void unlikeVideo(Video video) {
        eventBus.onVideoRemoved(video);
        dataRepository.likeVideo(video);
    }

    @Override
    public void likeVideo(Video video) {
        eventBus.onVideoRemoved(video);
        dataRepository.likeVideo(video);
    }

    @Override
    public void refreshVideo(Video video) {
        dataRepository.loadVideoDetail(video, new DataListener<Video>() {
            @Override
            public void onData(String url, Video video) {
                // The refreshed details replace the current row's info. The row is written back at
                // index 0 only when the first row has the same id, and the list is shown in either
                // case.
                currentItem.setInfo(createDetailItem(video, -1));
                if (ListUtils.isNotEmpty(items) && items.get(0).getId().equals(video.getId())) {
                    items.set(0, currentItem);
                }
                view.showItems(items, hasMore);
            }

            @Override
            public void onError(String err) {

            }

            @Override
            public void onComplete() {
            }
        });
    }

    public RecentIdCache getSeenCache() {
        if (seenCache == null) {
            seenCache = new RecentIdCache("cache_ids_video_seen");
        }
        return seenCache;
    }

    @Override
    public void loadNextPage(int page) {
        // Moves the offset forward before requesting. For example, offset 0 with page 10 gives
        // offset 10, so the batch is appended instead of replacing the list.
        offset += page;
        loadPage(page);
    }

    private void appendVideos(ArrayList<Video> videos) {
        // At offset zero the batch starts the list again: the rows are cut back to the played
        // video's row before new rows go in.
        if (currentItem != null && offset == 0) {
            items.clear();
            items.add(currentItem);
        }

        getSeenCache().prioritizeSeen(videos);
        for (int i = 0; i < videos.size(); i++) {
            Video video = videos.get(i);
            // Private videos are skipped when an account manager exists and the user is not logged
            // in. The played video is skipped so it does not appear twice.
            if (video.getIsPrivate() == 1 && application.getAccountManager() != null && !application.getAccountManager().isLoggedIn()) {
                continue;
            }
            if (videoId.equals(video.getId())) {
                continue;
            }
            items.add(createItem(video, i));
        }

        if (!videos.isEmpty()) {
            // lastId comes from the last video of the batch, even when that video was skipped
            // above.
            lastId = videos.get(videos.size() - 1).getLastId();
        }
        // An empty batch ends paging; a non-empty one allows another page even if every video in
        // it was skipped.
        hasMore = !videos.isEmpty();
        view.showItems(items, hasMore);
    }

    @Override
    public void loadPage(int page) {
        // Sends the query fields stored by playVideo with the current offset and lastId; the page
        // value is passed separately from offset.
        dataRepository.getRelatedVideos(disposables, title, sourceType, link, categoryId, offset, page, lastId, queryRecommendation, callback);
    }

    @Override
    public void showVideoMenu(BaseSlidingFragmentActivity activity, Video video) {
        settings.showVideoInfo(activity, video);
    }

    @Override
    public void toggleFollow(Channel channel) {
        eventBus.onChannelSelected(channel);
        analytics.setFollowed(channel.getId(), channel.isFollow());
    }

    @Override
    protected void performAction(Video updatedVideo, VideoAction action) {
        super.performAction(updatedVideo, action);
        // Becomes true once any row with the updated video's id holds a DetailItem, so the view
        // redraws only when a row changed.
        boolean needUpdated = false;
        for (int i = 0; i < items.size(); i++) {
            ItemObject item = items.get(i);
            // Every row with a matching id is updated, so duplicate rows of one video all get the
            // new values.
            if (item.getId().equals(updatedVideo.getId())) {
                Copyable detail = item.getInfo();
                if (detail instanceof DetailItem) {
                    if (!needUpdated) {
                        needUpdated = true;
                    }
                    ((DetailItem) detail).setChanged(true);
                    // Each action updates the video's field and also the formatted text the row
                    // shows. For example, a LIKE with 1500 likes stores 1500 and the text
                    // formatCount makes from it, while SAVE changes only the flag.
                    if (action == VideoAction.LIKE) {
                        ((DetailItem) detail).getVideo().setLike(updatedVideo.isLike());
                        ((DetailItem) detail).getVideo().setTotalLike(updatedVideo.getTotalLike());
                        ((DetailItem) detail).setLikeText(ListUtils.formatCount(updatedVideo.getTotalLike()));
                    } else if (action == VideoAction.SHARE) {
                        ((DetailItem) detail).getVideo().setShare(updatedVideo.isShare());
                        ((DetailItem) detail).getVideo().setTotalShare(updatedVideo.getTotalShare());
                        ((DetailItem) detail).setShareText(ListUtils.formatCount(updatedVideo.getTotalShare()));
                    } else if (action == VideoAction.COMMENT) {
                        ((DetailItem) detail).getVideo().setTotalComment(updatedVideo.getTotalComment());
                        ((DetailItem) detail).setCommentText(ListUtils.formatCount(updatedVideo.getTotalComment()));
                    } else if (action == VideoAction.SAVE) {
                        ((DetailItem) detail).getVideo().setSave(updatedVideo.isSave());
                    }
                }
                items.set(i, item);
            }
        }

        if (needUpdated) {
            view.showItems(items, hasMore);
        }
    }

    @Override
    public void onChannelRemoved(Channel channel) {
        super.onChannelRemoved(channel);
        boolean isUpdated = false;
        for (int i = 0; i < items.size(); i++) {
            ItemObject item = items.get(i);
            Copyable copyable = item.getInfo();
            if (copyable instanceof DetailItem) {
                Channel currentChannel = ((DetailItem) copyable).getVideo().getChannel();
                // createDetailItem gives a video a channel when it has none, so here only an empty
                // channel id needs a guard.
                if (!TextUtils.isEmpty(currentChannel.getId())) {
                    if (currentChannel.getId().equals(channel.getId())) {
                        if (!isUpdated) {
                            isUpdated = true;
                        }

                        // Copies the follower count and follow state, then rebuilds the follow
                        // text with the new count so the row redraws with it.
                        currentChannel.setNumFollow(channel.getNumFollow());
                        currentChannel.setFollow(channel.isFollow());

                        ((DetailItem) copyable).setFollowText(String.format(application.getString(R.string.people_subscription), ListUtils.formatCount(currentChannel.getNumFollow())));
                        ((DetailItem) copyable).setChanged(true);
                        items.set(i, item);
                    }
                }
            }
        }
        if (isUpdated) {
            view.showItems(items, hasMore);
        }
    }

    private DetailItem createDetailItem(Video video, int i) {
        // Supplies an empty channel so the follow text and avatar below can read one.
        if (video.getChannel() == null) {
            video.setChannel(new Channel());
        }
        // A missing aspect ratio is replaced by a fixed default.
        if (Double.isNaN(video.getAspectRatio())) {
            video.setAspectRatio(1.7777777777777777);
        }

        // One drawable id serves as the image target's fallback, the row's error drawable and both
        // avatar placeholders.
        int assetDrawableId = errorDrawable(i);
        ImageTarget imageTarget = ImageLoader.createTarget(video.getImagePath(), video.getImage_path_small(), assetDrawableId);
        // The save flag is taken from the repository and overrides whatever the video carried.
        video.setSave(dataRepository.isVideoSaved(video));
        DetailItem item = new DetailItem();
        item.setVideo(video);
        item.setShareText(ListUtils.formatCount(video.getTotalShare()));
        item.setLikeText(ListUtils.formatCount(video.getTotalLike()));
        item.setCommentText(ListUtils.formatCount(video.getTotalComment()));
        long totalView = video.getTotalView();
        // Counts of 0 or 1 use the singular text. For example, 1 uses the R.string.view form and 2
        // uses the R.string.video_views form.
        item.setViewText(String.format(totalView <= 1 ? application.getString(R.string.view) : application.getString(R.string.video_views), ListUtils.formatViewCount(totalView)));
        item.setFollowText(String.format(application.getString(R.string.people_subscription), ListUtils.formatCount(video.getChannel().getNumFollow())));
        item.setDescription(buildDescription(video.getDescription(), application.getString(R.string.readMore)));
        item.setErrorDrawable(assetDrawableId);
        item.setThumbnail(imageTarget);
        item.setChannelAvatar(preferences.loadTarget(video.getChannel().getUrlImage(), assetDrawableId, assetDrawableId));
        return item;
    }

    private ItemObject createItem(Video video, int i) {
        ItemObject item = new ItemObject();
        item.setId(video.getId());
        item.setInfo(createDetailItem(video, i));
        return item;
    }

    private SpannableStringBuilder buildDescription(String description, String readmore) {
        SpannableStringBuilder builder;
        if (!TextUtils.isEmpty(description)) {
            // A description over 100 characters is cut to its first 100, followed by an ellipsis,
            // two spaces and the read-more text, and only that read-more text gets the colour
            // span. For example, 150 characters and a 9-character read-more give length 114, with
            // the span covering 105 to 114.
            if (100 < description.length()) {
                builder = new SpannableStringBuilder(description, 0, 100)
                        .append("...  ").append(readmore);

                int color = Color.parseColor("#FFFFFF");
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
                builder.setSpan(foregroundColorSpan, builder.length() - readmore.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            } else {
                builder = new SpannableStringBuilder().append(description);
            }
        } else {
            // A null or empty description gives an empty builder.
            builder = new SpannableStringBuilder();
        }
        return builder;
    }

    @Override
    public void setVideos(ArrayList<Video> removedVideos) {
        // Replaces every row and turns off paging; currentItem is not added back here.
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }

        hasMore = false;

        if (ListUtils.isNotEmpty(removedVideos)) {
            // the first video is left out of the seen-id update and put back afterwards
            Video removedVideo = removedVideos.remove(0);
            getSeenCache().prioritizeSeen(removedVideos);

            // Re-inserting at index 0 keeps the first video at the top, whatever prioritizeSeen
            // did with the others.
            removedVideos.add(0, removedVideo);
            for (int i = 0; i < removedVideos.size(); i++) {
                Video video = removedVideos.get(i);
                // Null entries, and private videos while logged out, are skipped, but the index
                // passed to createItem still follows the position in the full list.
                if (video == null || (video.getIsPrivate() == 1 && application.getAccountManager() != null && !application.getAccountManager().isLoggedIn())) {
                    continue;
                }

                items.add(createItem(video, i));
            }
            // lastId comes from the last list entry, so the next page continues after it.
            lastId = removedVideos.get(removedVideos.size() - 1).getLastId();
        }
        view.showItems(items, hasMore);
    }

    @Override
    public void addSeenId(String id) {
        // Records a watched id in the cache, which is created on demand.
        getSeenCache().markSeen(id);
    }
}
