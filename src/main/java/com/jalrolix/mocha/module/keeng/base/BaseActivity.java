package com.jalrolix.mocha.module.keeng.base;

import android.os.Bundle;

import androidx.annotation.Nullable;

import app.player.MusicPlayer;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.helper.action.ActionHelper;
import com.jalrolix.mocha.module.keeng.model.AllModel;
import com.jalrolix.mocha.module.keeng.utils.MediaListUtils;

import java.util.ArrayList;

/**
 * Base of the Keeng music screens (TabKeengActivity, KeengPlayerActivity): what their fragments
 * and sheets ask of the host besides the shared actions of BaseSlidingFragmentActivity.
 */
public class BaseActivity extends BaseSlidingFragmentActivity {
    protected ApplicationController mApp;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = (ApplicationController) getApplication();
    }

    protected MusicPlayer getMusicPlayer() {
        return ((ApplicationController) getApplication()).getMusicPlayer();
    }

    /**
     * Plays the song at position of the list being played.
     */
    public void playItem(int position) {
        MusicPlayer player = getMusicPlayer();
        if (player != null) player.playSong(false, position);
    }

    /**
     * The options of the song at position of the list being played.
     */
    public void showOptions(int position) {
        MusicPlayer player = getMusicPlayer();
        if (player == null) return;
        ArrayList<MediaModel> list = player.getPlaylist();
        if (list != null && position >= 0 && position < list.size()) {
            showCategories(MediaListUtils.toAllModel(list.get(position)));
        }
    }

    /**
     * Plays one song on its own.
     */
    public void playMedia(AllModel model) {
        playModel(model, false);
    }

    /**
     * The VIP subscription: the carrier's registration message (fake MO) after a confirmation.
     */
    public void openVipPage() {
        ApplicationController app = (ApplicationController) getApplication();
        ActionHelper.sendFakemo(app, this, null,
                app.getServerConfig().getVipSubscription().getCommand(), "keeng_vip");
    }

    public void openLoginScreen() {
        showLoginDialog(null);
    }
}
