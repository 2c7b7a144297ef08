/*
 * One search history entry, built by setTarget from a keyword String, a Contact, a Channel or a
 * ThreadModel. setTarget picks the type code, fills keySearch and keeps the entity for display.
 * getDisplayName, isEntity and isKeyword all branch on that type, so an entry that never went
 * through setTarget has type 0, shows as "" and is neither a keyword nor an entity.
 */
package com.jalrolix.mocha.module.search.model;

import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.model.tab_video.Channel;

public class SearchHistory {
    // 1: keyword, 2: contact, 3: channel, 4: chat thread
    private int type;
    private String keySearch;
    private Contact contact;
    private Channel channel;
    private ThreadModel threadChat;

    /**
     * Any other target leaves every field unchanged. A later call with a different kind of target
     * overwrites type and keySearch, but the entity field stored by the earlier call stays in
     * place.
     */
    public void setTarget(Object target) {
        if (target instanceof Contact) {
            type = 2;
            Contact contactTarget = (Contact) target;
            // For contacts and channels, keySearch holds the id, not the name shown by
            // getDisplayName.
            keySearch = contactTarget.getId();
            contact = contactTarget;
        } else if (target instanceof Channel) {
            type = 3;
            Channel channelTarget = (Channel) target;
            keySearch = channelTarget.getId();
            channel = channelTarget;
        } else if (target instanceof String) {
            type = 1;
            keySearch = (String) target;
        } else if (target instanceof ThreadModel) {
            type = 4;
            ThreadModel thread = (ThreadModel) target;
            // keySearch takes the thread's getDisplayName, while this entry's getDisplayName uses
            // the thread's getName, so the two can differ.
            keySearch = thread.getDisplayName();
            threadChat = thread;
        }
    }

    public Contact getContact() {
        return contact;
    }

    public String getKeySearch() {
        return keySearch;
    }

    public String getDisplayName() {
        if (type == 1) {
            return keySearch;
        }
        if (type == 2 && contact != null) {
            return contact.getName();
        }
        if (type == 3 && channel != null) {
            return channel.getName();
        }
        if (type == 4 && threadChat != null) {
            return threadChat.getName();
        }
        return "";
    }

    public ThreadModel getThreadChat() {
        return threadChat;
    }

    public int getType() {
        return type;
    }

    /**
     * Types 2, 3 and 4 count as entities; type 1 is the only keyword type.
     */
    public boolean isEntity() {
        return type == 2 || type == 3 || type == 4;
    }

    public boolean isKeyword() {
        return type == 1;
    }

    @Override
    public String toString() {
        return "SearchHistory{" +
                "type=" + type +
                ", keySearch='" + keySearch + '\'' +
                ", contact=" + contact +
                ", channel=" + channel +
                ", threadChat=" + threadChat +
                '}';
    }

    public Channel getChannel() {
        return channel;
    }
}
