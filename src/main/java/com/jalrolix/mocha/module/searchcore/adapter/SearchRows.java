/*
 * Fills one plain search-result row and routes its tap. bind picks the title, second line and
 * picture from the item's runtime class and sets a click listener that calls select. select hands
 * the item to the listener method whose item class and listener interface both match. Because
 * every bind resets the text and visibility, a recycled row never keeps the previous item's
 * content. An item of no listed class shows a blank title, and tapping it does nothing.
 */
package com.jalrolix.mocha.module.searchcore.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.model.tab_video.Channel;
import com.jalrolix.mocha.model.tab_video.Video;
import com.jalrolix.mocha.module.keeng.model.SearchModel;
import com.jalrolix.mocha.module.news.model.NewsItem;
import com.jalrolix.mocha.module.search.HomeImageLoader;
import com.jalrolix.mocha.module.search.listener.ContactListener;
import com.jalrolix.mocha.module.search.listener.KeengSearchListener;
import com.jalrolix.mocha.module.search.listener.ProvisionalListener;
import com.jalrolix.mocha.module.search.listener.SearchListener;
import com.jalrolix.mocha.module.search.listener.SearchTypeListener;
import com.jalrolix.mocha.module.search.listener.ThreadSearchListener;
import com.jalrolix.mocha.module.search.listener.VideoSearchListener;
import com.jalrolix.mocha.module.search.model.ContactProvisional;
import com.jalrolix.mocha.module.search.model.SearchLabel;
import com.jalrolix.mocha.module.tiin.network.model.TiinModel;
import com.natcom.superapp.R;

import app.movie.model.Movie;

/**
 * One search result in a row (holder_search_result): its title, a second line and a picture, and
 * the pick of the row told to the screen's listener of that kind of result. A Tiin article
 * (TiinModel) opens in the Tiin reader, any other article in the news reader.
 */
final class SearchRows {

    /**
     * Only static helpers are used, so no instance is ever created.
     */
    private SearchRows() {
    }

    static void bind(View row, final Object item, final SearchListener listener) {
        TextView title = row.findViewById(R.id.tv_title);
        TextView description = row.findViewById(R.id.tv_description);
        ImageView cover = row.findViewById(R.id.iv_cover);
        // These defaults are what an item of no listed class shows: an empty title, with the
        // second line and cover hidden further down.
        String titleText = "";
        String descriptionText = "";
        String image = null;
        if (item instanceof ContactProvisional) {
            ContactProvisional contact = (ContactProvisional) item;
            titleText = contact.getDisplayName();
            // getContact holds either kind of match: a contact shows its number, a chat shows the
            // chat tab label, and anything else keeps the empty second line.
            if (contact.getContact() instanceof Contact) {
                descriptionText = ((Contact) contact.getContact()).getNumber();
            } else if (contact.getContact() instanceof ThreadModel) {
                descriptionText = row.getContext().getString(R.string.search_tab_chat);
            }
        } else if (item instanceof SearchLabel) {
            // The label is formatted into the string resource, giving a row that offers to chat
            // with that number.
            titleText = row.getContext().getString(R.string.search_chat_with_number, ((SearchLabel) item).getLabel());
        } else if (item instanceof Video) {
            titleText = ((Video) item).getTitle();
            descriptionText = ((Video) item).getDescription();
            image = ((Video) item).getImagePath();
        } else if (item instanceof Channel) {
            titleText = ((Channel) item).getName();
            descriptionText = ((Channel) item).getDescription();
            image = ((Channel) item).getUrlImage();
        } else if (item instanceof Movie) {
            Movie movie = (Movie) item;
            titleText = movie.getName();
            descriptionText = movie.getDescription();
            // Any non-null poster path wins, even an empty one. For example, a poster of "" is
            // chosen over a valid image path, and the cover is then hidden at the emptiness check
            // below.
            image = movie.getPosterPath() != null ? movie.getPosterPath() : movie.getImagePath();
        } else if (item instanceof SearchModel) {
            titleText = ((SearchModel) item).getFullName();
            descriptionText = ((SearchModel) item).getSearchInfo();
        } else if (item instanceof NewsItem) {
            titleText = ((NewsItem) item).getTitle();
            descriptionText = ((NewsItem) item).getDescription();
            image = ((NewsItem) item).getImage();
        }
        title.setText(titleText);
        description.setText(descriptionText);
        // A null or empty second line is hidden entirely, so the title is not followed by a blank
        // gap.
        description.setVisibility(descriptionText == null || descriptionText.isEmpty() ? View.GONE : View.VISIBLE);
        if (image == null || image.isEmpty()) {
            cover.setVisibility(View.GONE);
        } else {
            cover.setVisibility(View.VISIBLE);
            HomeImageLoader.loadRoundedImage(image, cover, 8);
        }
        // Each bind replaces the row's click listener, so on a recycled row a tap always reports
        // the item bound last.
        row.setOnClickListener(v -> select(item, listener));
    }

    static void select(Object item, SearchListener listener) {
        // Tests run in this order and the first pair that fits wins, so the TiinModel test is
        // checked before the NewsItem test. If the listener lacks the interface for an item's
        // class, the tap is ignored.
        if (item instanceof ContactProvisional && listener instanceof ProvisionalListener) {
            ((ProvisionalListener) listener).onItemSelected(item);
        } else if (item instanceof SearchLabel && listener instanceof ProvisionalListener) {
            ((ProvisionalListener) listener).onLabelSelected((SearchLabel) item);
        } else if (item instanceof Video && listener instanceof VideoSearchListener) {
            ((VideoSearchListener) listener).onVideoSelected((Video) item);
        } else if (item instanceof Channel && listener instanceof VideoSearchListener) {
            ((VideoSearchListener) listener).onChannelSelected((Channel) item);
        } else if (item instanceof Movie && listener instanceof ContactListener) {
            ((ContactListener) listener).onContactSelected((Movie) item);
        } else if (item instanceof SearchModel && listener instanceof KeengSearchListener) {
            ((KeengSearchListener) listener).onModelSelected((SearchModel) item);
        } else if (item instanceof TiinModel && listener instanceof SearchTypeListener) {
            ((SearchTypeListener) listener).onTypeSelected((NewsItem) item);
        } else if (item instanceof NewsItem && listener instanceof ThreadSearchListener) {
            ((ThreadSearchListener) listener).onThreadSelected((NewsItem) item);
        }
    }
}
