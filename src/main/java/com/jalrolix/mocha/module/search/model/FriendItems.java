/*
 * A search result section holding one NewsItem friends list. The list is set only through the
 * constructor, because there is no setter.
 */
package com.jalrolix.mocha.module.search.model;

import c.g.b.menu.ListUtils;

import com.jalrolix.mocha.module.news.model.NewsItem;

import java.util.ArrayList;

public class FriendItems extends SearchResultBase {

    private ArrayList<NewsItem> friends;


    public FriendItems() {
    }

    @Override
    public int getCount() {
        // Returns 1 for any non-empty list, whatever its length, and 0 otherwise.
        return ListUtils.isNotEmpty(friends) ? 1 : 0;
    }

    public ArrayList<NewsItem> getFriends() {
        return friends;
    }

    public FriendItems(ArrayList<NewsItem> friends) {
        this.friends = friends;
    }
}
