package com.jalrolix.mocha.module.keeng.widget.sheet;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.keeng.model.AllModel;
import com.jalrolix.mocha.module.keeng.model.CategoryModel;
import com.jalrolix.mocha.module.keeng.model.PlayListModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The options offered for a song, album, video or playlist. The type of each option is what the
 * sheet's listener acts on: 4 share, 6 add to the playing list, 40 more options, 41 song details,
 * 42 video details, 639 report the video.
 */
public final class KeengCategoryBuilder {
    public static final int TYPE_SHARE = 4;
    public static final int TYPE_ADD_TO_PLAYING = 6;
    public static final int TYPE_MORE = 40;
    public static final int TYPE_SONG_INFO = 41;
    public static final int TYPE_VIDEO_INFO = 42;
    public static final int TYPE_REPORT_VIDEO = 639;

    private KeengCategoryBuilder() {
    }

    /**
     * The options of a song. canAddToPlaying offers adding it to the playing list; inPlayer (the
     * player's own list) offers the further options instead of sharing. canRemove and canDelete
     * are for the owner's playlists, whose sheet handles only sharing.
     */
    public static List<CategoryModel> buildFullCategories(AllModel song, boolean canAddToPlaying, boolean canRemove,
                                                          boolean unused, boolean canDelete, boolean inPlayer) {
        List<CategoryModel> items = new ArrayList<>();
        if (song == null) return items;
        if (canAddToPlaying) {
            items.add(new CategoryModel(TYPE_ADD_TO_PLAYING, R.string.keeng_option_add_playing, R.drawable.ic_option_add_playing, song, null));
        }
        if (inPlayer) {
            items.add(new CategoryModel(TYPE_MORE, R.string.keeng_option_more, R.drawable.ic_option_more, song, null));
        } else {
            items.add(new CategoryModel(TYPE_SHARE, R.string.keeng_option_share, R.drawable.ic_option_share, song, null));
        }
        items.add(new CategoryModel(TYPE_SONG_INFO, R.string.keeng_option_song_info, R.drawable.ic_option_info, song, null));
        return items;
    }

    public static List<CategoryModel> buildAlbumCategories(AllModel album) {
        List<CategoryModel> items = new ArrayList<>();
        if (album == null) return items;
        items.add(new CategoryModel(TYPE_SHARE, R.string.keeng_option_share, R.drawable.ic_option_share, album, null));
        return items;
    }

    public static List<CategoryModel> buildVideoCategories(AllModel video) {
        List<CategoryModel> items = new ArrayList<>();
        if (video == null) return items;
        items.add(new CategoryModel(TYPE_SHARE, R.string.keeng_option_share, R.drawable.ic_option_share, video, null));
        items.add(new CategoryModel(TYPE_VIDEO_INFO, R.string.keeng_option_video_info, R.drawable.ic_option_info, video, null));
        items.add(new CategoryModel(TYPE_REPORT_VIDEO, R.string.report_video, R.drawable.ic_option_report, video, null));
        return items;
    }

    public static List<CategoryModel> buildPlaylistCategories(PlayListModel playlist) {
        List<CategoryModel> items = new ArrayList<>();
        if (playlist == null) return items;
        items.add(new CategoryModel(TYPE_SHARE, R.string.keeng_option_share, R.drawable.ic_option_share, null, playlist));
        return items;
    }
}
