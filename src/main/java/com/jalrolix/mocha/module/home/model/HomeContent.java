/*
 * Represents one section of the home feed as Gson maps it. The section has a type string and up to
 * three item lists: flash hot, play hot and channel hot. applyAllFlags walks each list and stamps
 * every Content with the section's type, its title, which list it came from, and a displayType
 * code picked from the pair of section type and list. Lists for unrecognised section types are
 * emptied. Until that call runs, the items carry no parent data and keep displayType 0.
 */
package com.jalrolix.mocha.module.home.model;

import c.g.b.menu.ListUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

//HomeContent.java
public class HomeContent implements Serializable {
    @SerializedName("type")
    private String type;

    @SerializedName("title")
    private String title;

    @SerializedName("id")
    private String homeId;

    @SerializedName("description")
    private String description;

    @SerializedName("link")
    private String link;

    @SerializedName("flash_hot")
    private ArrayList<Content> flashHot;

    @SerializedName("play_hot")
    private ArrayList<Content> playHot;

    @SerializedName("channel_hot")
    private ArrayList<Content> channelHot;

    /**
     * Mutates items in place. Null entries are dropped, and the other entries get their parent and
     * flag fields plus a displayType. The hot-type booleans tell the method which list it is
     * processing.
     */
    private void applyToItems(ArrayList<Content> items, boolean isFlashHot, boolean isPlayHot,
                              boolean isChannelHot) {
        // Only these six section types keep their items. For any other type, such as "radio", the
        // else branch clears a non-null list.
        if (isVideo() || isNews() || isFilm() || isMusic() || isComic() || isTiin()) {
            if (ListUtils.isNotEmpty(items)) {
                // Channel-hot items survive only in video sections. In a music section, for
                // example, the channel-hot list is emptied before the loop runs.
                if (isChannelHot) {
                    if (!isVideo())
                        items.clear();
                }
                // The loop runs backwards, so removing a null at index i does not shift the
                // entries that still have to be visited.
                for (int i = items.size() - 1; i >= 0; i--) {
                    Content item = items.get(i);
                    if (item == null) {
                        items.remove(i);
                    } else {
                        items.get(i).setTitle(homeId);
                        items.get(i).setParentType(type);
                        items.get(i).setParentName(title);
                        items.get(i).setFlashHot(isFlashHot);
                        items.get(i).setPlayHot(isPlayHot);
                        items.get(i).setChannelHot(isChannelHot);

                        // Assign displayType based on category and hot type
                        if (isVideo()) {
                            if (isFlashHot) {
                                items.get(i).setDisplayType(4);
                            } else if (isPlayHot) {
                                items.get(i).setDisplayType(5);
                            } else if (isChannelHot) {
                                items.get(i).setDisplayType(6);
                            }
                        } else if (isMusic()) {
                            if (isFlashHot) {
                                items.get(i).setDisplayType(9);
                            } else if (isPlayHot) {
                                items.get(i).setDisplayType(10);
                            }
                        } else if (isFilm()) {
                            if (isFlashHot) {
                                items.get(i).setDisplayType(7);
                            } else if (isPlayHot) {
                                items.get(i).setDisplayType(8);
                            }
                        } else if (isNews()) {
                            if (isFlashHot) {
                                items.get(i).setDisplayType(11);
                            } else if (isPlayHot) {
                                items.get(i).setDisplayType(12);
                            }
                        } else if (isTiin()) {
                            if (isFlashHot) {
                                items.get(i).setDisplayType(13);
                            } else if (isPlayHot) {
                                items.get(i).setDisplayType(14);
                            }
                        } else if (isComic()) {
                            if (isFlashHot) {
                                items.get(i).setDisplayType(15);
                            } else if (isPlayHot) {
                                items.get(i).setDisplayType(16);
                            }
                        }
                    }
                }
            }
        } else if (items != null) {
            items.clear();
        }
    }

    public String getHomeId() {
        return homeId;
    }

    /**
     * Creates and stores an empty list when the JSON had no flash_hot, so the result is never
     * null.
     */
    public ArrayList<Content> getFlashHot() {
        if (flashHot == null) {
            flashHot = new ArrayList<>();
        }
        return flashHot;
    }

    public ArrayList<Content> getPlayHot() {
        if (playHot == null) {
            playHot = new ArrayList<>();
        }
        return playHot;
    }

    public String getTitle() {
        return title;
    }

    public boolean isComic() {
        return "comic".equals(type);
    }

    /**
     * Reads the fields directly rather than through the getters, so the check does not create any
     * empty lists.
     */
    public boolean isEmpty() {
        return ListUtils.isEmpty(flashHot) && ListUtils.isEmpty(playHot) && ListUtils.isEmpty(channelHot);
    }

    public boolean isFilm() {
        return "film".equals(type);
    }

    public boolean isMusic() {
        return "music".equals(type);
    }

    public boolean isNews() {
        return "news".equals(type);
    }

    public boolean isTiin() {
        return "tiin".equals(type);
    }

    public boolean isVideo() {
        return "video".equals(type);
    }

    @Override
    public String toString() {
        return "HomeContent{" +
                "type='" + type + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", listFlashHot=" + flashHot +
                ", listPlayHot=" + playHot +
                ", listChannelHot=" + channelHot +
                '}';
    }

    /**
     * Each list is processed independently with exactly one flag set. Running it again on the same
     * data gives the same result, apart from nulls that were already removed.
     */
    public void applyAllFlags() {
        applyToItems(flashHot, true, false, false);
        applyToItems(playHot, false, true, false);
        applyToItems(channelHot, false, false, true);
    }


    public String getLink() {
        return link;
    }
}
