package com.jalrolix.mocha.module.home.utils;

import api.request.EventLogger;
import app.movie.model.Movie;

import com.jalrolix.mocha.model.tab_video.Channel;
import com.jalrolix.mocha.model.tab_video.Video;
import com.jalrolix.mocha.module.home.model.Content;
import com.jalrolix.mocha.module.keeng.model.AllModel;
import com.jalrolix.mocha.module.news.model.NewsItem;
import com.jalrolix.mocha.module.tiin.network.model.TiinModel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Turns an item of a home section (Content) into the model of the service it belongs to, so the
 * home tab can open it or show its options with that service's screens, and into the data of its
 * click log.
 */
public class HomeContentMapper {

    /** The logged data of a click on a home item: its category, id, name, type and link. */
    public static Map<String, Object> toEventData(Content content, EventLogger.Category category) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("category", category == null ? "" : category.name());
        data.put("id", content.getContentId());
        data.put("name", content.getName());
        data.put("item_type", content.getItemType());
        data.put("url", content.getUrl());
        return data;
    }

    public static Movie toMovie(Content content) {
        Movie movie = new Movie();
        movie.setId(content.getContentId());
        movie.setName(content.getName());
        movie.setDescription(content.getDescription());
        movie.setImagePath(content.getDisplayImage());
        movie.setPosterPath(content.getDisplayImage());
        movie.setLinkWap(content.getUrl());
        movie.setDuration(content.getDuration());
        movie.setCurrentFilm(content.getChapterNumber());
        movie.setTotal(String.valueOf(content.getTotalChapter()));
        movie.setIsNarrative(content.isNarrative() ? "1" : "0");
        return movie;
    }

    /** A video; its channel is set only when the item names one. */
    public static Video toVideo(Content content) {
        Video video = new Video();
        video.setId(content.getContentId());
        video.setTitle(content.getName());
        video.setDescription(content.getDescription());
        video.setImagePath(content.getDisplayImage());
        video.setLink(content.getUrl());
        video.setDuration(content.getDuration());
        video.setChapter(content.getChapter());
        video.setTotalView(content.getTotalView());
        video.setPublishTime(content.getPublishedTime());
        video.setLive(content.isLive());
        if (content.getChannelId() != 0) {
            Channel channel = new Channel();
            channel.setId(String.valueOf(content.getChannelId()));
            channel.setName(content.getChannelTitle());
            channel.setUrlImage(content.getChannelAvatar());
            video.setChannel(channel);
        }
        return video;
    }

    /** An item of a section's channel list: the item is the channel itself. */
    public static Channel toChannel(Content content) {
        Channel channel = new Channel();
        channel.setId(content.getContentId());
        channel.setName(content.getName());
        channel.setDescription(content.getDescription());
        channel.setUrlImage(content.getDisplayImage());
        return channel;
    }

    public static NewsItem toNewsItem(Content content) {
        NewsItem item = new NewsItem();
        item.setId(content.getContentIdInt());
        item.setPid(content.getPid());
        item.setCid(content.getCid());
        item.setType(content.getItemTypeInt());
        item.setTitle(content.getName());
        item.setDescription(content.getDescription());
        item.setImage(content.getDisplayImage());
        item.setUrl(content.getUrl());
        item.setBody(content.getBody());
        item.setTimeStamp(content.getTimeStamp());
        return item;
    }

    public static TiinModel toTiinItem(Content content) {
        TiinModel item = new TiinModel();
        item.setId(content.getContentIdInt());
        item.setPid(content.getPid());
        item.setCid(content.getCid());
        item.setType(content.getItemTypeInt());
        item.setTitle(content.getName());
        item.setDescription(content.getDescription());
        item.setImage(content.getDisplayImage());
        item.setUrl(content.getUrl());
        item.setBody(content.getBody());
        item.setTimeStamp(content.getTimeStamp());
        return item;
    }

    /** A Keeng item; its item type is the Keeng type (1 song, 2 video, 3 album, 20 playlist). */
    public static AllModel toAllModel(Content content) {
        AllModel model = new AllModel();
        model.setId(content.getContentIdLong());
        model.setName(content.getName());
        model.setSinger(content.getSingerTitle());
        model.setImage(content.getDisplayImage());
        model.setUrl(content.getUrl());
        model.setType(content.getItemTypeInt());
        return model;
    }
}
