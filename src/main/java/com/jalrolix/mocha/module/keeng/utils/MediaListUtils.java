package com.jalrolix.mocha.module.keeng.utils;

import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.model.tab_video.Video;
import com.jalrolix.mocha.module.keeng.model.AllModel;
import com.jalrolix.mocha.module.keeng.model.PlayListModel;
import com.jalrolix.mocha.module.keeng.model.PlayingList;
import com.jalrolix.mocha.module.keeng.model.SearchModel;
import com.jalrolix.mocha.module.keeng.model.Topic;
import com.jalrolix.mocha.module.content.model.ContentBlock;
import com.jalrolix.mocha.module.news.model.NewsItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Conversions between the Keeng items and what the players and screens take, and list helpers.
 */
public final class MediaListUtils {

    private MediaListUtils() {
    }

    /**
     * Marks every item with where it is played from.
     */
    public static void setSource(List<AllModel> list, int source) {
        if (list == null) return;
        for (AllModel item : list) {
            if (item != null) item.setSource(source);
        }
    }

    public static void setSourceAndType(List<AllModel> list, int source, int type) {
        if (list == null) return;
        for (AllModel item : list) {
            if (item != null) {
                item.setSource(source);
                item.setType(type);
            }
        }
    }

    /**
     * Cuts the list down to at most max items.
     */
    public static void limit(List<AllModel> list, int max) {
        if (list == null) return;
        while (list.size() > max) {
            list.remove(list.size() - 1);
        }
    }

    /**
     * The items from position to the end, so playing starts at the chosen song.
     */
    public static ArrayList<AllModel> getListFromPosition(int position, List<AllModel> list) {
        ArrayList<AllModel> result = new ArrayList<>();
        if (list == null) return result;
        for (int i = Math.max(position, 0); i < list.size(); i++) {
            result.add(list.get(i));
        }
        return result;
    }

    /**
     * A one-song playing list.
     */
    public static PlayingList createPlayingList(AllModel item) {
        ArrayList<AllModel> songs = new ArrayList<>();
        songs.add(item);
        PlayingList playingList = new PlayingList(songs, item.getType(), item.getSource());
        playingList.setName(item.getName());
        return playingList;
    }

    public static MediaModel toMediaModel(AllModel item) {
        if (item == null) return null;
        MediaModel media = new MediaModel(String.valueOf(item.getId()));
        media.setIdentify(item.getIdentify());
        media.setName(item.getName());
        media.setSinger(item.getSinger());
        media.setImage(item.getImage());
        media.setImage310(item.getImage310());
        media.setMedia_url(item.getMediaUrl());
        media.setUrl(item.getUrl());
        media.setLyric(item.getLyric());
        media.setLyricUrl(item.getLyricUrl());
        media.setListenNo(item.getListenNo());
        media.setListened(String.valueOf(item.getListened()));
        media.setType(item.getType());
        media.setFromSource(item.getSource());
        media.setMonopoly(item.isDocQuyen());
        return media;
    }

    /**
     * A song of the player's list as a Keeng item, for its options sheet.
     */
    public static AllModel toAllModel(MediaModel media) {
        AllModel item = new AllModel();
        item.setId(media.getIdInt());
        item.setIdentify(media.getIdentify());
        item.setName(media.getName());
        item.setSinger(media.getSinger());
        item.setImage(media.getImage());
        item.setMediaUrl(media.getMedia_url());
        item.setUrl(media.getUrl());
        item.setListenNo(media.getListenNo());
        item.setType(media.getType());
        return item;
    }

    public static Video toVideo(AllModel item) {
        if (item == null) return null;
        Video video = new Video();
        video.setId(String.valueOf(item.getId()));
        video.setTitle(item.getName());
        video.setDescription(item.getSinger());
        video.setImagePath(item.getImage());
        video.setLink(item.getUrl());
        video.setOriginalPath(item.getMediaUrl());
        return video;
    }

    /**
     * A news article as a video: its first body block that carries a media link is the stream.
     */
    public static Video toVideo(NewsItem item) {
        if (item == null) return null;
        Video video = new Video();
        video.setId(String.valueOf(item.getId()));
        video.setTitle(item.getTitle());
        video.setDescription(item.getDescription());
        video.setImagePath(item.getImage());
        video.setLink(item.getUrl());
        if (item.getBody() != null) {
            for (ContentBlock block : item.getBody()) {
                if (block != null && block.getLink() != null && !block.getLink().isEmpty()) {
                    video.setOriginalPath(block.getLink());
                    if (block.getImagePath() != null && !block.getImagePath().isEmpty()) {
                        video.setImagePath(block.getImagePath());
                    }
                    break;
                }
            }
        }
        return video;
    }

    /**
     * A playlist item of a list, as the playlist that its screen opens.
     */
    public static PlayListModel convertToPlaylist(AllModel item) {
        PlayListModel playlist = new PlayListModel();
        playlist.setId(item.getId());
        playlist.setIdentify(item.getIdentify());
        playlist.setName(item.getName());
        playlist.setSinger(item.getSinger());
        playlist.setCoverUrl(item.getImage());
        playlist.setUrl(item.getUrl());
        playlist.setType(item.getType());
        return playlist;
    }

    /**
     * A search suggestion for an album, as the album its screen opens.
     */
    public static AllModel convertToAlbumModel(SearchModel model) {
        AllModel album = new AllModel();
        album.setId(model.getId());
        album.setIdentify(model.getSearchInfo());
        album.setName(model.getFullName());
        album.setType(model.getType());
        return album;
    }

    /**
     * A search suggestion for a singer or topic, as the topic its screen opens.
     */
    public static Topic convertToTopicModel(SearchModel model) {
        Topic topic = new Topic();
        topic.setId(model.getId());
        topic.setSingerId(model.getId());
        topic.setName(model.getFullName());
        return topic;
    }
}
