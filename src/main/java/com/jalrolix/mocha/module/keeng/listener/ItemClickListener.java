package com.jalrolix.mocha.module.keeng.listener;

import android.view.View;

import com.jalrolix.mocha.module.keeng.model.AllModel;
import com.jalrolix.mocha.module.keeng.model.PlayListModel;
import com.jalrolix.mocha.module.keeng.model.RankModel;
import com.jalrolix.mocha.module.keeng.model.Topic;

/**
 * Taps on the music home page. The section's "view all" gives the category id of the screen to
 * open (TabKeengActivity type).
 */
public interface ItemClickListener {

    void onAllModelClick(AllModel allModel);

    void onAllModelOpen(AllModel allModel);

    /** A top-hit list. */
    void onTopicItemClick(Topic topic);

    /** A singer. */
    void onTopicHome(Topic topic);

    /** A topic (category). */
    void onTopicOpen(Topic topic);

    void onCategoryClick(View view, String categoryId);

    void onPlaylistClick(PlayListModel playlist);

    void onRankSongClick(RankModel rank, int position);

    void onRankClick(RankModel rank);
}
