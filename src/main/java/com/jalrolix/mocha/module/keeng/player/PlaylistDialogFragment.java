/*
 * Lists the player's current queue in a full-height bottom sheet inside KeengPlayerActivity.
 * setPlaylistData stores the player's list, current index and title in fields. onCreateView builds
 * the list and header from them, and later calls refresh the adapter, the scroll position and the
 * count. A row tap goes to the activity's playItem, while the more button opens a second sheet of
 * song options built by KeengCategoryBuilder. Picks in that sheet are routed through
 * handleCategoryClick back to the activity. Actions that need the activity are skipped when the
 * host is not a KeengPlayerActivity.
 */
package com.jalrolix.mocha.module.keeng.player;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.player.MusicPlayer;

import app.tabvideo.bridge.ScreenUtils;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.natcom.superapp.R;
import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.module.keeng.KeengPlayerActivity;
import com.jalrolix.mocha.module.keeng.base.KeengActionListener;
import com.jalrolix.mocha.module.keeng.base.KeengBaseViewHolder;
import com.jalrolix.mocha.module.keeng.media.MediaListAdapter;
import com.jalrolix.mocha.module.keeng.model.AllModel;
import com.jalrolix.mocha.module.keeng.model.CategoryModel;
import com.jalrolix.mocha.module.keeng.utils.ImageBusiness;
import com.jalrolix.mocha.module.keeng.utils.KeengUtilities;
import com.jalrolix.mocha.module.keeng.widget.CustomLinearLayoutManager;
import com.jalrolix.mocha.module.keeng.widget.MediaOptionsDialog;
import com.jalrolix.mocha.module.keeng.widget.sheet.KeengBottomSheetDialog;
import com.jalrolix.mocha.module.keeng.widget.sheet.KeengCategoryBuilder;
import com.jalrolix.mocha.module.keeng.widget.sheet.KeengSongAdapter;

import java.util.ArrayList;
import java.util.List;

public class PlaylistDialogFragment extends BottomSheetDialogFragment implements KeengActionListener {

    public static final String TAG = PlaylistDialogFragment.class.getSimpleName();

    private KeengPlayerActivity activity;
    private RecyclerView recyclerView;
    private TextView tvCount;

    private LinearLayoutManager layoutManager;

    /**
     * Starts empty so the count and the adapter work before setPlaylistData supplies the player's
     * list.
     */
    private ArrayList<MediaModel> songs = new ArrayList<>();
    private int currentIndex = 0;
    private MediaListAdapter adapter;
    private KeengBottomSheetDialog optionsDialog;
    private TextView tvTabName;
    private ImageView ivBack;
    private String playlistTitle;

    public static PlaylistDialogFragment newInstance() {
        return new PlaylistDialogFragment();
    }

    /**
     * Runs from onCreateView. The adapter gets whatever songs and currentIndex setPlaylistData
     * stored before the view was created, with currentIndex marked as selected.
     */
    private void setupRecycler() {
        layoutManager = new CustomLinearLayoutManager(getActivity());

        adapter = new MediaListAdapter(getContext(), "");
        adapter.setListener(this);
        adapter.setMediaList(songs);
        adapter.setSelectedPosition(currentIndex);

        recyclerView.setPadding(0, KeengUtilities.dpToPx(activity, 8.0f), 0, 0);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.transparent));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The count is hidden and cleared for an empty list. One song uses the singular string and any
     * larger number the plural one; for example, 12 songs fills music_total_songs with 12.
     */
    private void updateSongCount() {
        if (tvCount != null) {
            if (songs.size() == 0) {
                tvCount.setVisibility(View.GONE);
                tvCount.setText("");
            } else {
                tvCount.setVisibility(View.VISIBLE);
                if (songs.size() == 1)
                    tvCount.setText(getString(R.string.music_total_song, songs.size()));
                else
                    tvCount.setText(getString(R.string.music_total_songs, songs.size()));
            }
        }
    }

    private void bindHeader() {
        updateSongCount();

        if (tvTabName != null) {
            tvTabName.setText(playlistTitle);
        }

        if (ivBack != null) {
            // The back icon only closes this sheet.
            ivBack.setOnClickListener(v -> {
                dismiss();
            });
        }
    }

    /**
     * itemNo must be a valid index into songs, or get throws. Any open options sheet is closed
     * first so that only one is shown; if the builder yields no categories, the method returns
     * with none open. The local recyclerView and adapter belong to the options sheet and shadow
     * the fields of the same name. Each pick calls handleCategoryClick with the same itemNo.
     */
    public void showSongOptions(int itemNo) {
        if (optionsDialog != null) {
            optionsDialog.dismiss();
        }
        AllModel song = toAllModel(songs.get(itemNo));
        List<CategoryModel> data = KeengCategoryBuilder.buildFullCategories(song, false, false, false, false, true);
        if (data.isEmpty()) return;
        optionsDialog = new KeengBottomSheetDialog(activity);
        View view = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_song, null);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvSinger = view.findViewById(R.id.tvSinger);
        ImageView iv = view.findViewById(R.id.image);
        RecyclerView recyclerView = view.findViewById(R.id.recycler);
        tvTitle.setText(song.getName());
        tvSinger.setText(song.getSinger());
        ImageBusiness.loadAlbumWithIndex(iv, song.getImage(), song.getId(),
                ApplicationController.getInstance().getDefaultMargin());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(activity));
        RecyclerView.Adapter<KeengBaseViewHolder> adapter = new KeengSongAdapter(activity, data, TAG, category -> {
            handleCategoryClick(category, itemNo);
        });
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        optionsDialog.setContentView(view);
        optionsDialog.show();
    }

    @Override
    public void onMoreClick(View view, int itemNo) {
        showSongOptions(itemNo);
    }

    @Override
    public void onPlayClick(View view, int itemNo) {
        // Playback goes through the host activity; without a KeengPlayerActivity host the tap is
        // ignored.
        if (activity != null) {
            activity.playItem(itemNo);
        }
    }

    @Override
    public void onButtonClick(View view, int itemNo) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only a KeengPlayerActivity host is kept; any other host leaves activity null.
        if (activity instanceof KeengPlayerActivity) {
            this.activity = (KeengPlayerActivity) activity;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Each time the dialog is shown, expandBottomSheet stretches and expands the sheet.
        dialog.setOnShowListener(dialogInterface -> {
            BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
            expandBottomSheet(d);
        });
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_play_music, container, false);
        if (view == null) return null;
        recyclerView = view.findViewById(R.id.recycler_view);
        tvCount = view.findViewById(R.id.tv_count);
        tvTabName = view.findViewById(R.id.tv_tab_name);
        ivBack = view.findViewById(R.id.iv_back);
        setupRecycler();
        bindHeader();
        return view;
    }

    /**
     * Sets the sheet's height to the full screen height and expands it. Without the sheet
     * container, the dialog keeps its default size and state.
     */
    private void expandBottomSheet(BottomSheetDialog dialog) {
        FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
        if (bottomSheet == null) return;
        BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
        int windowHeight = ScreenUtils.getScreenHeight(getActivity());
        if (layoutParams != null) {
            layoutParams.height = windowHeight;
        }
        bottomSheet.setLayoutParams(layoutParams);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }


    /**
     * Works before or after the view exists. Before, setupRecycler reads the stored fields; after,
     * the adapter is refreshed, the list scrolls to the current song and the count updates. The
     * title reaches tvTabName only through bindHeader in onCreateView, so a later call leaves the
     * shown title unchanged.
     */
    public void setPlaylistData(MusicPlayer player) {
        this.songs = player.getPlaylist();
        this.currentIndex = player.getCurrentIndex();
        this.playlistTitle = player.getTitle();
        player.getTitle();

        if (adapter != null) {
            adapter.setMediaList(songs);
            adapter.setSelectedPosition(currentIndex);
            adapter.notifyDataSetChanged();
        }
        if (layoutManager != null) {
            layoutManager.scrollToPosition(currentIndex);
        }
        updateSongCount();
    }

    // HÀM CẦU NÓI SONG SANG ALL
    public static AllModel toAllModel(MediaModel media) {
        // Builds the AllModel that KeengCategoryBuilder takes. The id must parse as a long, or
        // parseLong throws. type is fixed at 1, and the listened count is parsed by TextHelper
        // with 0 as its default.
        AllModel all = new AllModel();
        all.setId(Long.parseLong(media.getId()));
        all.setMediaUrl(media.getMedia_url());
        all.setType(1);
        all.setImage(media.getImage());
        all.setSinger(media.getSinger());
        all.setName(media.getName());
        all.setUrl(media.getUrl());
        all.setListened(TextHelper.parseInt(media.getListened(), 0));
        all.setLyricUrl(media.getLyricUrl());
        all.setLyric(media.getLyric());
        return all;
    }

    /**
     * Null categories are ignored. For any other category the options sheet is closed first, and
     * then the type chooses the action. Types that aren't listed only close the sheet.
     */
    private void handleCategoryClick(CategoryModel category, int itemNo) {
        if (category == null) return;
        if (optionsDialog != null) {
            optionsDialog.dismiss();
        }
        // Category type codes of the song options list
        switch (category.getType()) {
            case KeengCategoryBuilder.TYPE_MORE:
                if (activity != null) {
                    // Hands the row index to the activity's own options handling.
                    activity.showOptions(itemNo);
                }
                break;
            case KeengCategoryBuilder.TYPE_SHARE:
                // VIP accounts are sent to the VIP page; other accounts play the category's media
                // when it has one.
                if (ApplicationController.getInstance().getAccountManager().isVip()) {
                    if (activity != null) activity.openVipPage();
                } else if (activity != null) {
                    if (category.getMedia() != null)
                        activity.playMedia(category.getMedia());
                }
                break;
            case KeengCategoryBuilder.TYPE_SONG_INFO:
                if (activity != null && null != category.getMedia()) {
                    // This local optionsDialog shadows the field, so the field that holds the
                    // options sheet is not replaced.
                    MediaOptionsDialog optionsDialog = new MediaOptionsDialog(
                            activity, category.getMedia());
                    optionsDialog.show();
                }
                break;
        }
    }


}
