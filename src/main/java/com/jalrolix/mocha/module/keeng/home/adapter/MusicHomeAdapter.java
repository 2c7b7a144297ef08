/*
 * Drives the music home screen's outer list, where each MusicHomeModel in homeItems is one
 * section. getItemViewType turns the section's type into a view type, onCreateViewHolder inflates
 * a layout for that view type, and onBindViewHolder sends the same view type to one bind method.
 * Most bind methods put the section title on the "more" button and wire it to onCategoryClick with
 * a fixed category id. They then set up the nested RecyclerView once per holder and attach a new
 * child adapter tagged with that same id. One divider decoration is shared by the nested linear
 * lists.
 */
package com.jalrolix.mocha.module.keeng.home.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.BannerAdLoader;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.keeng.base.BaseRecyclerAdapter;
import com.jalrolix.mocha.module.keeng.model.AllModel;
import com.jalrolix.mocha.module.keeng.model.MusicHomeModel;
import com.jalrolix.mocha.module.keeng.model.PlayListModel;
import com.jalrolix.mocha.module.keeng.model.RankModel;
import com.jalrolix.mocha.module.keeng.model.Topic;
import com.jalrolix.mocha.module.keeng.utils.ImageBusiness;
import com.jalrolix.mocha.module.keeng.utils.MediaListUtils;
import com.jalrolix.mocha.module.keeng.widget.CustomGridLayoutManager;
import com.jalrolix.mocha.module.keeng.widget.CustomLinearLayoutManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import com.jalrolix.mocha.module.keeng.widget.GridSpacingDecoration;
import com.jalrolix.mocha.module.newdetails.view.BaseViewHolder;
import com.jalrolix.mocha.module.keeng.holder.FlashHotHolder;
import com.jalrolix.mocha.module.keeng.listener.ItemClickListener;

import java.util.List;

public class MusicHomeAdapter extends BaseRecyclerAdapter<BaseViewHolder> {
    /**
     * Held by reference as passed in, so counts and lookups read the caller's list directly and
     * any change to it needs a notify call from the owner to appear.
     */
    private List<MusicHomeModel> homeItems;
    private ItemClickListener itemClickListener;
    /**
     * Built once in the constructor with the divider_horizonal drawable, then the same instance is
     * added to every nested list that takes a divider.
     */
    private DividerItemDecoration dividerDecoration;
    /**
     * Stays null until setAdsHelper is called, and only the playlist section reads it.
     */
    private BannerAdLoader adsHelper;

    public MusicHomeAdapter(Context context, List<MusicHomeModel> homeItems, ItemClickListener clickListener) {
        super(context);
        this.itemClickListener = clickListener;
        this.homeItems = homeItems;
        dividerDecoration = new DividerItemDecoration(this.context, DividerItemDecoration.HORIZONTAL);
        dividerDecoration.setDrawable(this.context.getResources().getDrawable(R.drawable.divider_horizonal));
    }

    /**
     * Must be set before the playlist section is bound for an ad to appear there; sections already
     * bound are not rebound by this call.
     */
    public void setAdsHelper(BannerAdLoader adsHelper) {
        this.adsHelper = adsHelper;
    }

    /**
     * Returns null when the list is null or the position is at or past its end, so the bind
     * methods get null for those cases rather than an exception.
     */
    public MusicHomeModel getItem(int position) {
        if (homeItems != null && homeItems.size() > position) return homeItems.get(position);
        else return null;
    }

    @Override
    public int getItemCount() {
        return homeItems == null ? 0 : homeItems.size();
    }

    // Maps a section type to a view type; unknown sections fall back to 13, which inflates the empty holder
    @Override
    public int getItemViewType(int position) {
        // The mapping is not one to one in order: section 6 gives view type 7 (playlist), 7 gives
        // 6 (album), 9 gives 10 (chart) and 10 gives 9 (topic). Section types 2 and 5 and a null
        // item all give 13.
        MusicHomeModel homeItem = getItem(position);
        if (homeItem != null) {
            switch (homeItem.getType()) {
                case -1:
                    return 4;
                case 1:
                    return 1;
                case 2:
                case 5:
                    return 13;
                case 3:
                    return 3;
                case 6:
                    return 7;
                case 7:
                    return 6;
                case 8:
                    return 8;
                case 9:
                    return 10;
                case 10:
                    return 9;
                case 11:
                    return 11;
                case 12:
                    return 12;
                default:
                    break;
            }
        }
        return 13;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // The view type is worked out again from the item rather than read from the holder; view
        // types with no case here, such as 4 (banner layout) and 13 (empty layout), stay as
        // inflated.
        int type = getItemViewType(position);
        switch (type) {
            case 1:
                bindFlashHotSection(holder, getItem(position));
                break;
            case 3:
                bindVideoSection(holder, getItem(position));
                break;
            case 6:
                bindAlbumSection(holder, getItem(position));
                break;
            case 7:
                bindPlaylistSection(holder, getItem(position));
                break;
            case 11:
                bindSongSection(holder, getItem(position));
                break;
            case 10:
                bindChartSection(holder, getItem(position));
                break;
            case 9:
                bindTopicSection(holder, getItem(position));
                break;
            case 5:
                bindYoutubeSection(holder, getItem(position));
                break;
            case 8:
                bindTopHitsSection(holder, getItem(position));
                break;
            case 12:
                bindSingerSection(holder, getItem(position));
                break;
        }
    }

    /**
     * All layouts but the empty one are inflated with no parent, so their root layout_ attributes
     * are not applied; the lint warning for that is suppressed here.
     */
    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case 1:
                // View type 1 returns its own FlashHotHolder straight away; every other view type
                // ends in a plain BaseViewHolder.
                view = LayoutInflater.from(context).inflate(R.layout.holder_sliding_banner_music, null);
                return new FlashHotHolder(context, itemClickListener, view);
            case 10:
                view = LayoutInflater.from(context).inflate(R.layout.holder_music_home_chart, null);
                break;
            case 3:
            case 6:
            case 7:
            case 12:
                view = LayoutInflater.from(context).inflate(R.layout.holder_music_home_mv_hot, null);
                break;
            case 5:
                view = LayoutInflater.from(context).inflate(R.layout.holder_music_home_mv_youtube, null);
                break;
            case 4:
                view = LayoutInflater.from(context).inflate(R.layout.holder_home_banner, null);
                break;
            case 11:
                view = LayoutInflater.from(context).inflate(R.layout.holder_home_horizontal, null);
                break;
            case 8:
            case 9:
                view = LayoutInflater.from(context).inflate(R.layout.holder_home_vertical, null);
                break;
            default:
                // The empty layout is inflated against parent with attachToRoot false, so its root
                // keeps its layout params without being added yet.
                view = LayoutInflater.from(context).inflate(R.layout.holder_empty, parent, false);
                break;
        }
        return new BaseViewHolder(view);
    }

    private void bindFlashHotSection(BaseViewHolder holder, MusicHomeModel item) {
        // Only a FlashHotHolder, which onCreateViewHolder makes for view type 1, can take the
        // flash-hot data.
        if(holder instanceof FlashHotHolder) {
            ((FlashHotHolder) holder).bind(item.getFlashHot());
        }
    }

    private void bindAlbumSection(BaseViewHolder holder, MusicHomeModel item) {
        if (holder == null || item == null) return;
        // The title is written on the "more" button itself, and a tap reports category "160" to
        // the listener when one is set.
        TextView tvMore = (TextView) holder.getView(R.id.button_more);
        tvMore.setText(item.getTitle());
        tvMore.setOnClickListener(v -> {
            if (itemClickListener != null) itemClickListener.onCategoryClick(v, "160");
        });
        RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.recycler_view);
        // A recycled holder keeps its decorations and layout manager, so a count above zero marks
        // a list already set up; without this check each rebind would add the shared divider again
        // and stack its spacing. Nested scrolling is turned off so the outer list handles vertical
        // scrolling.
        if (recyclerView.getItemDecorationCount() <= 0) {
            recyclerView.addItemDecoration(dividerDecoration);
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            CustomLinearLayoutManager horizontalLayoutManagaer = new CustomLinearLayoutManager(
                    context, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(horizontalLayoutManagaer);
        }
        // A new child adapter is made on every bind. Its tag "160" matches the category id, so its
        // "view all" cell reports the same category, and setHasMore gives that cell once there are
        // at least 10 albums.
        ObjectListAdapter<AllModel> itemListAdapter = new ChildAlbumHomeAdapter(context, item.getAlbums(), itemClickListener);
        itemListAdapter.setTag(String.valueOf(160));
        itemListAdapter.setHasMore(true);
        recyclerView.setAdapter(itemListAdapter);
    }

    private void bindPlaylistSection(BaseViewHolder holder, MusicHomeModel item) {
        if (holder == null || item == null) return;
        TextView tvMore = (TextView) holder.getView(R.id.button_more);
        tvMore.setText(item.getTitle());
        tvMore.setOnClickListener(v -> {
            if (itemClickListener != null) itemClickListener.onCategoryClick(v, "172");
        });
        RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.recycler_view);
        if (recyclerView.getItemDecorationCount() <= 0) {
            recyclerView.addItemDecoration(dividerDecoration);
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            CustomLinearLayoutManager horizontalLayoutManagaer = new CustomLinearLayoutManager(
                    context, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(horizontalLayoutManagaer);
        }
        // PlayListAdapter2 also turns hasMore on in its own constructor; its "view all" cell sends
        // the tag "172" to onCategoryClick.
        ObjectListAdapter<PlayListModel> itemListAdapter = new PlayListAdapter2(context, item.getPlaylists(), itemClickListener);
        itemListAdapter.setTag(String.valueOf(172));
        itemListAdapter.setHasMore(true);
        recyclerView.setAdapter(itemListAdapter);

        // Bind the ads
        if (adsHelper != null) {
            // The ad goes into this holder's layout_ads container, so each bind of the playlist
            // section calls show on that container again.
            ViewGroup adsContainer = (ViewGroup) holder.getView(R.id.layout_ads);
            adsHelper.show(adsContainer);
        }
    }

    private void bindSongSection(BaseViewHolder holder, MusicHomeModel item) {
        if (holder == null || item == null) return;
        TextView tvMore = (TextView) holder.getView(R.id.button_more);
        tvMore.setText(item.getTitle());
        tvMore.setOnClickListener(v -> {
            if (itemClickListener != null) itemClickListener.onCategoryClick(v, "161");
        });
        RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.recycler_view);
        // Nothing in this branch adds a decoration, so this check does not stop later binds of the
        // same holder from setting a new vertical layout manager.
        if (recyclerView.getItemDecorationCount() <= 0) {
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            CustomLinearLayoutManager verticalLayoutManagaer = new CustomLinearLayoutManager(
                    context, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(verticalLayoutManagaer);
        }
        // limit is called with 12 on the same list that is then given to the adapter, and its
        // return value is not used. No setHasMore call follows, so the song list gets no "view
        // all" cell.
        MediaListUtils.limit(item.getSongs(), 12);
        ObjectListAdapter<AllModel> itemListAdapter = new MediaSongHotAdapter(context, item.getSongs(), itemClickListener);
        itemListAdapter.setTag(String.valueOf(161));
        recyclerView.setAdapter(itemListAdapter);
    }

    private void bindChartSection(BaseViewHolder holder, MusicHomeModel item) {
        if (holder == null || item == null) return;
        TextView tvMore = (TextView) holder.getView(R.id.button_more);
        tvMore.setText(item.getTitle());
        // The first chart feeds the main list and the "more" button: a tap fires onRankClick with
        // this chart and then onCategoryClick with "168".
        RankModel vnChart = item.getCharts().get(0);
        tvMore.setOnClickListener(v -> {
            if (itemClickListener != null) itemClickListener.onRankClick(vnChart);
            if (itemClickListener != null) itemClickListener.onCategoryClick(v, "168");
        });
        RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.recycler_view);
        if (recyclerView.getItemDecorationCount() <= 0) {
            recyclerView.addItemDecoration(dividerDecoration);
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            CustomLinearLayoutManager verticalLayoutManagaer = new CustomLinearLayoutManager(
                    context, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(verticalLayoutManagaer);
        }
        // Whatever limit leaves, RankSongAdapter shows at most 5 rows.
        MediaListUtils.limit(vnChart.getListSong(), 12);
        RankSongAdapter rankSongAdapter = new RankSongAdapter(context, vnChart, itemClickListener);
        recyclerView.setAdapter(rankSongAdapter);

        TextView kpopBtn = (TextView) holder.getView(R.id.button_kpop);
        TextView usBtn = (TextView) holder.getView(R.id.button_us);
        // Charts at index 1 and 2 get their own buttons only when there are at least 3 entries,
        // and a null entry hides only its own button. Example: charts [A, B, null] show the kpop
        // button with B's title and hide the us button; with just two charts both buttons are
        // hidden.
        if (item.getCharts().size() >= 3) {
            if (item.getCharts().get(1) != null) {
                kpopBtn.setVisibility(View.VISIBLE);
                kpopBtn.setText(item.getCharts().get(1).getTitle());
                kpopBtn.setOnClickListener(v -> {
                    // The chart is read from item again when the button is tapped, not captured at
                    // bind time.
                    if (itemClickListener != null) itemClickListener.onRankClick(item.getCharts().get(1));
                });
            } else {
                kpopBtn.setVisibility(View.GONE);
            }
            if (item.getCharts().get(2) != null) {
                usBtn.setVisibility(View.VISIBLE);
                usBtn.setText(item.getCharts().get(2).getTitle());
                usBtn.setOnClickListener(v -> {
                    if (itemClickListener != null) itemClickListener.onRankClick(item.getCharts().get(2));
                });
            } else {
                usBtn.setVisibility(View.GONE);
            }
        } else {
            kpopBtn.setVisibility(View.GONE);
            usBtn.setVisibility(View.GONE);
        }
    }

    private void bindTopicSection(BaseViewHolder holder, MusicHomeModel item) {
        if (holder == null || item == null) return;
        TextView tvMore = (TextView) holder.getView(R.id.button_more);
        tvMore.setText(item.getTitle());
        tvMore.setOnClickListener(v -> {
            if (itemClickListener != null) itemClickListener.onCategoryClick(v, "162");
        });
        RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.recycler_view);
        if (recyclerView.getItemDecorationCount() <= 0) {
            recyclerView.addItemDecoration(dividerDecoration);
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            CustomLinearLayoutManager horizontalLayoutManagaer = new CustomLinearLayoutManager(
                    context, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(horizontalLayoutManagaer);
        }
        // Topics go into a horizontal list tagged "162", with a "view all" cell once there are 10
        // or more.
        ObjectListAdapter<Topic> itemListAdapter = new ChildCategoryHomeAdapter(context, item.getTopics(), itemClickListener);
        itemListAdapter.setTag(String.valueOf(162));
        itemListAdapter.setHasMore(true);
        recyclerView.setAdapter(itemListAdapter);
    }

    private void bindTopHitsSection(BaseViewHolder holder, MusicHomeModel item) {
        if (holder == null || item == null) return;
        TextView tvMore = (TextView) holder.getView(R.id.button_more);
        tvMore.setText(item.getTitle());
        tvMore.setOnClickListener(v -> {
            if (itemClickListener != null) itemClickListener.onCategoryClick(v, "191");
        });
        RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.recycler_view);
        if (recyclerView.getItemDecorationCount() <= 0) {
            recyclerView.addItemDecoration(dividerDecoration);
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            CustomLinearLayoutManager horizontalLayoutManagaer = new CustomLinearLayoutManager(
                    context, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(horizontalLayoutManagaer);
        }
        // Same setup as the topic section but filled from getTopHits and tagged "191".
        ObjectListAdapter<Topic> itemListAdapter = new TopHitHomeAdapter(context, item.getTopHits(), itemClickListener);
        itemListAdapter.setTag(String.valueOf(191));
        itemListAdapter.setHasMore(true);
        recyclerView.setAdapter(itemListAdapter);
    }

    private void bindSingerSection(BaseViewHolder holder, MusicHomeModel item) {
        if (holder == null || item == null) return;
        TextView tvMore = (TextView) holder.getView(R.id.button_more);
        tvMore.setText(item.getTitle());
        tvMore.setOnClickListener(v -> {
            if (itemClickListener != null) itemClickListener.onCategoryClick(v, "173");
        });
        // Only the singer section sets tv_listen_all, filling it with the view_all string.
        TextView tvListenAll = (TextView) holder.getView(R.id.tv_listen_all);
        tvListenAll.setText(R.string.view_all);
        RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.recycler_view);
        if (recyclerView.getItemDecorationCount() <= 0) {
            recyclerView.addItemDecoration(dividerDecoration);
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            CustomLinearLayoutManager horizontalLayoutManagaer = new CustomLinearLayoutManager(
                    context, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(horizontalLayoutManagaer);
        }
        ObjectListAdapter<Topic> itemListAdapter = new SingerHomeTopicAdapter(context, item.getSingers(), itemClickListener);
        itemListAdapter.setTag(String.valueOf(173));
        itemListAdapter.setHasMore(true);
        recyclerView.setAdapter(itemListAdapter);
    }

    private void bindVideoSection(BaseViewHolder holder, MusicHomeModel item) {
        if (holder == null || item == null) return;
        TextView tvMore = (TextView) holder.getView(R.id.button_more);
        tvMore.setText(item.getTitle());
        tvMore.setOnClickListener(v -> {
            if (itemClickListener != null) itemClickListener.onCategoryClick(v, "159");
        });
        RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.recycler_view);
        if (recyclerView.getItemDecorationCount() <= 0) {
            // A two-column grid; since GridSpacingDecoration is itself a decoration, it raises the
            // count checked above and the grid setup runs once per holder.
            int spanCount = 2;
            int spacing = context.getResources().getDimensionPixelOffset(R.dimen.spacing_normal);
            boolean includeEdge = true;
            recyclerView.addItemDecoration(new GridSpacingDecoration(spanCount, spacing, includeEdge));
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            CustomGridLayoutManager horizontalLayoutManagaer = new CustomGridLayoutManager(
                    context, spanCount);
            recyclerView.setLayoutManager(horizontalLayoutManagaer);
        }
        // No setHasMore call here, so the video grid never gets a "view all" cell.
        ObjectListAdapter<AllModel> itemListAdapter = new MediaVideoHomeAdapter(context, item.getVideos(), itemClickListener);
        itemListAdapter.setTag(String.valueOf(159));
        recyclerView.setAdapter(itemListAdapter);
    }

    private void bindYoutubeSection(BaseViewHolder holder, MusicHomeModel item) {
        if (holder == null || item == null) return;
        TextView tvMore = (TextView) holder.getView(R.id.button_more);
        tvMore.setText(item.getTitle());
        tvMore.setOnClickListener(v -> {
            if (itemClickListener != null) itemClickListener.onCategoryClick(v, "205");
        });
        // The first video fills a separate header block, first_youtube, above the nested list; a
        // null first entry hides that block.
        View range = holder.getView(R.id.first_youtube);
        ImageView imgYoutube = (ImageView) holder.getView(R.id.image_first_youtube);
        TextView tvYoutube = (TextView) holder.getView(R.id.title_first_youtube);
        TextView singerYoutube= (TextView) holder.getView(R.id.singer_first_youtube);
        AllModel firstVideo = item.getYoutubes().get(0);
        if (firstVideo != null) {
            range.setVisibility(View.VISIBLE);
            // The video id is cast to int and passed with the image URL to the album image loader.
            ImageBusiness.loadAlbumByIndex(firstVideo.getImage310(), imgYoutube, (int) firstVideo.getId());
            tvYoutube.setText(firstVideo.getName());
            singerYoutube.setText(firstVideo.getSinger());
            // consumes the click without any action
            range.setOnClickListener(v -> {
            });
        } else {
            range.setVisibility(View.GONE);
        }
        RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.recycler_view);
        // The nested list is used only when there is more than one video, and it receives the
        // whole list, including the first video already shown in the header.
        if (item.getYoutubes().size() > 1) {
            if (recyclerView.getItemDecorationCount() <= 0) {
                recyclerView.addItemDecoration(dividerDecoration);
                recyclerView.setHasFixedSize(true);
                recyclerView.setNestedScrollingEnabled(false);
                CustomLinearLayoutManager horizontalLayoutManagaer = new CustomLinearLayoutManager(
                        context, LinearLayoutManager.HORIZONTAL, false);
                recyclerView.setLayoutManager(horizontalLayoutManagaer);
            }
            ObjectListAdapter<AllModel> itemListAdapter = new YoutubeHomeAdapter(context, item.getYoutubes(), itemClickListener);
            itemListAdapter.setTag(String.valueOf(205));
            recyclerView.setAdapter(itemListAdapter);
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }
}
