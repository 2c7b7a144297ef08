/*
 * Turns each feed callback from the hosted hot tab into navigation. Most callbacks open the feed
 * content's link through ListUtils or an OnMedia screen through ActivityNavigator or an explicit
 * intent. onFeedUpdated instead plays the content as a movie when it converts to one. The only
 * state involved is the feed manager on ApplicationController: two callbacks record the feed as
 * its current feed before navigating, and two ask it whether copying is allowed.
 */
package com.jalrolix.mocha.activity;

import android.content.Intent;

import app.listener.FeedModelListener;
import app.movie.model.Movie;
import c.g.b.menu.ListUtils;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.helper.ActivityNavigator;

/**
 * A screen that hosts the hot tab (OnMediaHotFragment), which hands the feeds it opens to its
 * host: HomeActivity and ModuleActivity (TYPE 14). The callbacks open them as ContactDetailActivity
 * does.
 */
public abstract class FeedHostActivity extends BaseSlidingFragmentActivity implements FeedModelListener {

    /**
     * Casts the Application to ApplicationController, which supplies the feed manager used below;
     * each call looks it up again.
     */
    private ApplicationController app() {
        return (ApplicationController) getApplication();
    }

    @Override
    public void onFeedLoaded(FeedModelOnMedia feed) {
        // Dereferences the feed and its content without checks, so callers must pass a feed whose
        // content is set; onFeedRefreshed has the same requirement.
        ListUtils.openLink(app(), this, feed.getFeedContent().getLink());
    }

    @Override
    public void onFeedUpdated(FeedModelOnMedia feed) {
        // A feed that converts to a Movie plays in place; otherwise its link opens.
        if (feed == null || feed.getFeedContent() == null) return;
        Movie movie = FeedContent.convert2Movie(feed.getFeedContent());
        if (movie != null) {
            playMovie(movie);
        } else {
            ListUtils.openLink(app(), this, feed.getFeedContent().getLink());
        }
    }

    @Override
    public void onFeedRemoved(FeedModelOnMedia feed) {
        // Records the feed as the feed manager's current one before the link screen opens, the
        // same step onFeedDeleted takes before its intent.
        app().getFeedManager().setCurrentFeed(feed);
        ActivityNavigator.openFeedLink(this, feed, false);
    }

    @Override
    public void onFeedIdRemoved(String feedId) {
        // Needs only the id, so no feed object or feed manager state is involved.
        ActivityNavigator.openOnMediaLikeShare(this, feedId, false);
    }

    @Override
    public void onFeedRefreshed(FeedModelOnMedia feed) {
        ListUtils.openLink(app(), this, feed.getFeedContent().getLink());
    }

    @Override
    public void onFeedPublished(FeedModelOnMedia feed) {
        // The copy flag comes from canCopy(feed); the numeric arguments are passed through
        // unchanged.
        ActivityNavigator.openOnMediaWithFeed(this, feed.getFeedContent().getUrl(), 8,
                app().getFeedManager().canCopy(feed), feed, 4);
    }

    @Override
    public void onFeedDeleted(FeedModelOnMedia feed) {
        app().getFeedManager().setCurrentFeed(feed);
        // Builds the OnMedia intent by hand, with the URL in "data" and show_menu_copy taken from
        // the same canCopy check onFeedPublished uses.
        Intent intent = new Intent(this, OnMediaActivityNew.class);
        intent.putExtra("type_fragment", 9);
        intent.putExtra("feed_type", 2);
        intent.putExtra("data", feed.getFeedContent().getUrl());
        intent.putExtra("feed_from", 2);
        intent.putExtra("show_menu_copy", app().getFeedManager().canCopy(feed));
        startIntent(intent, true);
    }
}
