// Stand-in for the data of the app's own video service (the video tab and its channels), which
// can't be had: the categories it serves, the videos users upload (with views, likes, hides and
// reports), the channels users create and follow, and the logged events. Objects are written
// with the field names of model.tab_video.Video / Channel / Category, as the app's Gson reads them.
package com.natcom.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class VideoCatalog {
    /** The categories the service offers (a "following" one lists followed channels, as the tab reads it). */
    private static final String[][] CATEGORIES = {
            {"hot", "Hot", "video"}, {"following", "Following", "following"}, {"music", "Music", "video"},
            {"news", "News", "video"}, {"entertainment", "Entertainment", "video"}};

    static final class VideoItem {
        String id, title, description, categoryId, link, owner, channelId;
        long views, created;
        boolean isPrivate;
        final Set<String> likes = new HashSet<>();
        final Set<String> hiddenBy = new HashSet<>();
    }

    static final class ChannelItem {
        String id, owner, name, description, urlImage, urlImageCover;
        long lastPublish;
        final Set<String> followers = new HashSet<>();
    }

    private final Map<String, VideoItem> videos = new LinkedHashMap<>();
    private final Map<String, ChannelItem> channels = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final List<String> reports = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private long nextId = 1;

    public synchronized JsonArray categories() {
        JsonArray array = new JsonArray();
        for (String[] category : CATEGORIES) {
            JsonObject object = new JsonObject();
            object.addProperty("id", category[0]);
            object.addProperty("name", category[1]);
            object.addProperty("contentType", category[2]);
            array.add(object);
        }
        return array;
    }

    public synchronized boolean hasCategory(String id) {
        for (String[] category : CATEGORIES) {
            if (category[0].equals(id)) return true;
        }
        return false;
    }

    public synchronized JsonObject category(String id) {
        for (JsonObject category : iterable(categories())) {
            if (category.get("id").getAsString().equals(id)) return category;
        }
        return null;
    }

    private static List<JsonObject> iterable(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        array.forEach(element -> list.add(element.getAsJsonObject()));
        return list;
    }

    /** Adds an uploaded video (its file kept here and served by ApiServer under /files/). */
    public synchronized VideoItem upload(String owner, String title, String description, String categoryId,
                                         byte[] file, String fileBaseUrl) {
        VideoItem video = new VideoItem();
        video.id = String.valueOf(nextId++);
        video.title = title;
        video.description = description;
        video.categoryId = categoryId;
        video.owner = owner;
        video.created = System.currentTimeMillis();
        files.put(video.id, file);
        video.link = fileBaseUrl + "/files/" + video.id;
        ChannelItem channel = channelOf(owner);
        if (channel != null) {
            video.channelId = channel.id;
            channel.lastPublish = video.created;
        }
        videos.put(video.id, video);
        return video;
    }

    public synchronized byte[] file(String id) {
        return files.get(id);
    }

    public synchronized VideoItem video(String id) {
        return id == null ? null : videos.get(id);
    }

    /** The videos a user may see that match, newest first (or most viewed), from offset, at most limit. */
    public synchronized List<VideoItem> find(String viewer, Predicate<VideoItem> filter, boolean byViews, int offset, int limit) {
        List<VideoItem> found = new ArrayList<>();
        for (VideoItem video : videos.values()) {
            if (video.hiddenBy.contains(viewer)) continue;
            if (video.isPrivate && !video.owner.equals(viewer)) continue;
            if (filter.test(video)) found.add(video);
        }
        found.sort(byViews ? Comparator.comparingLong((VideoItem v) -> -v.views)
                : Comparator.comparingLong((VideoItem v) -> -v.created));
        int from = Math.max(0, Math.min(offset, found.size()));
        int to = limit <= 0 ? found.size() : Math.min(found.size(), from + limit);
        return new ArrayList<>(found.subList(from, to));
    }

    public synchronized List<VideoItem> search(String viewer, String query, int offset, int limit) {
        String q = query == null ? "" : query.toLowerCase(Locale.ROOT).trim();
        return find(viewer, v -> !q.isEmpty() && (contains(v.title, q) || contains(v.description, q)), false, offset, limit);
    }

    private static boolean contains(String text, String query) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(query);
    }

    public synchronized void view(VideoItem video) {
        video.views++;
    }

    public synchronized void like(VideoItem video, String user, boolean liked) {
        if (liked) video.likes.add(user);
        else video.likes.remove(user);
    }

    public synchronized void hide(VideoItem video, String user) {
        video.hiddenBy.add(user);
    }

    public synchronized void report(VideoItem video, String user, String reason, String content) {
        reports.add(video.id + "|" + user + "|" + reason + "|" + content);
    }

    public synchronized void log(String event) {
        events.add(event);
    }

    public synchronized ChannelItem channel(String id) {
        return id == null ? null : channels.get(id);
    }

    public synchronized ChannelItem channelOf(String owner) {
        for (ChannelItem channel : channels.values()) {
            if (channel.owner.equals(owner)) return channel;
        }
        return null;
    }

    /** Creates the user's channel, or updates it; null when the name is missing on creation. */
    public synchronized ChannelItem saveChannel(String owner, String name, String description, String urlImage, String urlImageCover) {
        ChannelItem channel = channelOf(owner);
        if (channel == null) {
            if (name == null || name.trim().isEmpty()) return null;
            channel = new ChannelItem();
            channel.id = "c" + nextId++;
            channel.owner = owner;
            channels.put(channel.id, channel);
        }
        if (name != null && !name.trim().isEmpty()) channel.name = name.trim();
        if (description != null) channel.description = description;
        if (urlImage != null) channel.urlImage = urlImage;
        if (urlImageCover != null) channel.urlImageCover = urlImageCover;
        return channel;
    }

    public synchronized void follow(ChannelItem channel, String user, boolean follow) {
        if (follow) channel.followers.add(user);
        else channel.followers.remove(user);
    }

    public synchronized List<ChannelItem> channels(Predicate<ChannelItem> filter, boolean hot, int offset, int limit) {
        List<ChannelItem> found = new ArrayList<>();
        for (ChannelItem channel : channels.values()) {
            if (filter.test(channel)) found.add(channel);
        }
        if (hot) found.sort(Comparator.comparingInt((ChannelItem c) -> -c.followers.size()));
        int from = Math.max(0, Math.min(offset, found.size()));
        int to = limit <= 0 ? found.size() : Math.min(found.size(), from + limit);
        return new ArrayList<>(found.subList(from, to));
    }

    public synchronized int videoCount(ChannelItem channel) {
        int count = 0;
        for (VideoItem video : videos.values()) {
            if (channel.id.equals(video.channelId)) count++;
        }
        return count;
    }

    public synchronized long viewCount(ChannelItem channel) {
        long count = 0;
        for (VideoItem video : videos.values()) {
            if (channel.id.equals(video.channelId)) count += video.views;
        }
        return count;
    }

    public synchronized JsonObject toJson(VideoItem video, String viewer) {
        JsonObject object = new JsonObject();
        object.addProperty("id", video.id);
        object.addProperty("title", video.title);
        object.addProperty("description", video.description);
        object.addProperty("link", video.link);
        object.addProperty("originalPath", video.link);
        object.addProperty("categoryId", video.categoryId);
        object.addProperty("lastId", video.id);
        object.addProperty("isPrivate", video.isPrivate ? 1 : 0);
        object.addProperty("totalView", video.views);
        object.addProperty("totalLike", video.likes.size());
        object.addProperty("publishTime", video.created);
        object.addProperty("timeCreate", video.created);
        object.addProperty("like", video.likes.contains(viewer));
        ChannelItem channel = channel(video.channelId);
        if (channel != null) object.add("channel", toJson(channel, viewer));
        return object;
    }

    public synchronized JsonObject toJson(ChannelItem channel, String viewer) {
        JsonObject object = new JsonObject();
        object.addProperty("id", channel.id);
        object.addProperty("name", channel.name);
        object.addProperty("description", channel.description);
        object.addProperty("urlImage", channel.urlImage);
        object.addProperty("urlImageCover", channel.urlImageCover);
        object.addProperty("numFollow", channel.followers.size());
        object.addProperty("numVideo", videoCount(channel));
        object.addProperty("lastPublishVideo", channel.lastPublish);
        object.addProperty("follow", channel.followers.contains(viewer));
        return object;
    }
}
