/*
 * Fetches the channel list from dataRepository in pages of 20, keeps the accumulated list and the
 * offset of the next page, and pushes the whole list to the view after each reply. loadChannels
 * and loadMoreChannels both request at the current offset; refreshChannels zeroes it first, so the
 * reply replaces the list instead of adding to it. ChannelLoadCallback handles the reply: it marks
 * channels with new videos, flags the user's own channel, advances the offset and decides
 * hasMoreData. An error sets needRetry, and onNoData reloads once the network is back if nothing
 * was loaded.
 */
package com.jalrolix.mocha.ui.tabvideo.subscribeChannel.channelManagement;

import api.request.CompletionListener;
import api.request.DataListener;

import app.database.dao.ChannelDao;
import app.tabvideo.di.BaseVideoPresenter;

import c.g.b.menu.ListUtils;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.model.tab_video.Channel;

import java.util.ArrayList;
import java.util.Collections;

public class ChannelManagementPresenterImpl extends BaseVideoPresenter<ChannelListView> implements ChannelManagementPresenter {

    private ArrayList<Channel> channels;
    private Channel myChannel;
    /**
     * Moves forward by 20 only when a reply brings new data, so a failed or empty page is
     * requested again at the same offset.
     */
    private int offset = 0;
    private boolean needRetry = false;
    private boolean hasMoreData = false;

    private ChannelLoadCallback loadCallback;

    public ChannelManagementPresenterImpl(ChannelListView view, ApplicationController application) {
        super(view, application);
        loadCallback = new ChannelLoadCallback();
        // Read once, at construction; channels whose id equals this one are flagged as the user's
        // own.
        myChannel = settings.getCurrentChannel();
    }

    @Override
    public void onNoData() {
        super.onNoData();
        // Example: the first load fails offline, so needRetry is true and the list is empty. A
        // later onNoData while connected loads again from the current offset.
        if (NetworkUtils.isConnected(application) &&
                ListUtils.isEmpty(channels) &&
                needRetry) {
            // trong trường hợp load dữ liệu lỗi rồi mới có mạng
            // nếu k có dữ liệu thì load lại từ đầu
            loadChannels();
        }
    }

    @Override
    public void refreshChannels() {
        offset = 0;
        loadChannels();
    }

    @Override
    public void onChannelRemoved(Channel channel) {
        super.onChannelRemoved(channel);

        // Updates follow state and follower count in place for each entry with the same id, then
        // sends the whole list again, which also clears the fragment's loading flag.
        if (ListUtils.isNotEmpty(channels)) {
            for (Channel item : channels) {
                if (item.getId().equals(channel.getId())) {
                    item.setFollow(channel.isFollow());
                    item.setNumFollow(channel.getNumFollow());
                }
            }

            if (view != null) {
                view.showChannels(channels, hasMoreData);
            }
        }

    }

    @Override
    public void loadMoreChannels() {
        loadChannels();
    }

    @Override
    public void loadChannels() {
        // The page size of 20 matches the offset step in onChannelsLoaded and the fragment's
        // threshold for fetching another page at once.
        dataRepository.loadChannels(offset, 20, loadCallback);
    }


    @Override
    public void onChannelClick(BaseSlidingFragmentActivity activity, Channel channel) {
        settings.openChannel(activity, channel);
    }

    @Override
    public void onChannelFollowClick(BaseSlidingFragmentActivity activity, Channel channel) {
        // Records the channel's follow state as it is at the tap, then broadcasts the channel on
        // the event bus.
        analytics.setFollowed(channel.getId(), channel.isFollow());
        eventBus.onChannelSelected(channel);
    }

    public class ChannelLoadCallback implements DataListener<ArrayList<Channel>> {

        @Override
        public void onData(String tag, ArrayList<Channel> list) {
            onChannelsLoaded(tag, list);
        }


        /* presenter sẽ chỉ quyết định có gọi load tiếp hay không
         * view sẽ quyết định có hiển thị loading hay không
         * */

        public void onChannelsLoaded(String tag, ArrayList<Channel> list) {
            needRetry = false;
            // Reset on every reply and set again only when the page adds channels, so an empty
            // page stops paging.
            hasMoreData = false;

            if (channels == null) {
                channels = new ArrayList<>();
            }

            // offset = 0 xoá và add new
            if (offset == 0) {
                channels.clear();
            }

            // disjoint compares with Channel.equals. If any received channel is already in the
            // list, the whole page is dropped, the offset stays put, and hasMoreData stays false.
            boolean hasNewData = ListUtils.isNotEmpty(list)
                    && Collections.disjoint(channels, list);

            if (hasNewData) {
                for (Channel channel : list) {
                    /*xác định channel có mới ko bằng cách so sánh publish và lưu trong db*/
                    long timeNew = ChannelDao.getInstance().getTimeNew(channel.getId());
                    // Example: a last publish time of 1500 against a stored time of 1000 marks the
                    // channel as having a new video; equal times do not.
                    channel.setHaveNewVideo(channel.getLastPublishVideo() > timeNew);
                    if (myChannel != null && !ListUtils.isEmptyText(myChannel.getId()) && myChannel.getId().equals(channel.getId())){
                        channel.setMyChannel(true);
                    }
                }
                channels.addAll(list);
                offset = offset + 20;
                hasMoreData = true;
            }

            // Called even when nothing new arrived, so the fragment still clears loading and drops
            // the load-more row.
            if (view != null) {
                view.showChannels(channels, hasMoreData);
            }
        }

        @Override
        public void onComplete() {

        }

        @Override
        public void onError(String error) {
            // Leaves the list, the offset and the view as they are; onNoData reads this flag to
            // decide whether to reload.
            needRetry = true;
        }
    }


}
