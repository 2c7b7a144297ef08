/*
 * Checks that a video feed adapter builds a channel box, a title row and a video card from feed
 * items, and that clicks on each reach a listener with the right callback and object. A recording
 * listener keeps every callback's name and item in two parallel lists. A helper creates and binds
 * one view holder the way a RecyclerView would, but without any layout. The test binds each row,
 * clicks its views, and finally checks the order of the recorded calls and which objects were
 * handed over.
 */
package com.jalrolix.mocha.module.videohome.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.model.tab_video.Channel;
import com.jalrolix.mocha.model.tab_video.Video;
import com.jalrolix.mocha.module.videohome.listener.VideoItemActionListener;
import com.jalrolix.mocha.module.videohome.model.VideoFeedItem;
import com.natcom.superapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoPagerAdapterTest {

    /**
     * Records callbacks in the order they arrive, so calls.get(i) names the callback that passed
     * items.get(i); position arguments are dropped.
     */
    private static class Recorder implements VideoItemActionListener {
        final List<String> calls = new ArrayList<>();
        final List<Object> items = new ArrayList<>();

        /**
         * Appends to both lists together so their indexes stay paired.
         */
        private void add(String call, Object item) {
            calls.add(call);
            items.add(item);
        }

        @Override public void onFeedItemClick(Object item, int position) { add("feed", item); }
        @Override public void onHeaderClick(VideoFeedItem item, int position) { add("header", item); }
        @Override public void onVideoOptions(Object item, int position) { add("options", item); }
        @Override public void onChannelOptions(Object item, int position) { add("channelOptions", item); }
        @Override public void onChannelSubscribe(Object item, int position) { add("subscribe", item); }
        @Override public void onVideoChannelClick(Object item, int position) { add("videoChannel", item); }
        @Override public void onSaveClick(Object item, int position) { add("save", item); }
    }

    /**
     * Creates a holder of the view type the adapter reports for position, then binds the item into
     * it. The holder is never attached to a window, so only state set during creation and binding
     * can be observed.
     */
    private static RecyclerView.ViewHolder bind(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter,
            FrameLayout parent, int position) {
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void rowsOfAFeedPageReportTheirOwnItemsToTheListener() {
        // A set-up Robolectric activity gives the themed context that row layouts need to inflate.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);

        Channel channel = new Channel();
        channel.setName("Channel A");
        VideoFeedItem channelBox = new VideoFeedItem();
        // Type values choose the row layout; the test pairs 2 with the channel box checked at
        // position 0, 5 with the title row and 6 with the video card.
        channelBox.setType(2);
        channelBox.setTitle("Channels");
        channelBox.setViewAll(false);
        // The channel goes into the box's own list, which the box's inner RecyclerView shows.
        channelBox.getList().add(channel);

        VideoFeedItem header = new VideoFeedItem();
        header.setType(5);
        header.setTitle("New videos");

        Video video = new Video();
        video.setTitle("Clip");
        // The saved flag is what the card's save icon reflects as its selected state below.
        video.setSave(true);
        VideoFeedItem videoRow = new VideoFeedItem();
        videoRow.setType(6);
        videoRow.setData(video);

        VideoPagerAdapter adapter = new VideoPagerAdapter(activity);
        Recorder recorder = new Recorder();
        adapter.setListener(recorder);
        // List order fixes the positions 0, 1 and 2 used by the bind calls below.
        adapter.setItems(Arrays.asList(channelBox, header, videoRow));

        // A channel box without "view all" hides the link; its inner list shows the channel.
        View box = bind(adapter, parent, 0).itemView;
        assertEquals(View.GONE, box.findViewById(R.id.tv_view_all).getVisibility());
        RecyclerView inner = box.findViewById(R.id.recycler_view);
        RecyclerView.Adapter<RecyclerView.ViewHolder> innerAdapter =
                (RecyclerView.Adapter<RecyclerView.ViewHolder>) inner.getAdapter();
        // The inner adapter is bound with the same helper; parent only supplies a context.
        View channelView = bind(innerAdapter, parent, 0).itemView;
        // Per the expected call list at the end, a click on the channel row is reported as
        // subscribe and a click on its more icon as channel options; the first carries the Channel
        // object itself.
        channelView.performClick();
        channelView.findViewById(R.id.iv_more).performClick();

        // A title row always offers "view all" and gives back its own row.
        View headerView = bind(adapter, parent, 1).itemView;
        assertEquals(View.VISIBLE, headerView.findViewById(R.id.tv_view_all).getVisibility());
        headerView.findViewById(R.id.tv_view_all).performClick();

        // A video card shows the saved state and gives back the row, not the Video inside it.
        View card = bind(adapter, parent, 2).itemView;
        // Selected is true because the Video was created with setSave(true).
        assertEquals(true, card.findViewById(R.id.ivSave).isSelected());
        card.performClick();
        card.findViewById(R.id.ivSave).performClick();

        // Five calls in click order; binding the box and the card reports nothing by itself. Only
        // indexes 0, 2 and 3 are checked for identity: the Channel, the title row item and the
        // video row item, not the Video inside it.
        assertEquals(Arrays.asList("subscribe", "channelOptions", "header", "feed", "save"), recorder.calls);
        assertSame(channel, recorder.items.get(0));
        assertSame(header, recorder.items.get(2));
        assertSame(videoRow, recorder.items.get(3));
    }
}
