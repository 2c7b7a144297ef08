/*
 * Opens the games section: onCreate sets the detail layout and tool bar, logs view events, and on
 * first creation picks the first fragment from the id_game extra. An id of -1, or no extras at
 * all, shows GameHomeFragment; 0 shows GameDetailFragment; 1 shows GameListFragment; any other id
 * adds nothing. showGameListFragment adds the list fragment on demand.
 */
package com.jalrolix.mocha.activity;

import android.os.Bundle;

import app.main.core.ui.game.GameHomeFragment;
import app.main.core.ui.game.GameListFragment;
import app.main.core.ui.game.detail.GameDetailFragment;
import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;

public class ListGamesActivity extends BaseSlidingFragmentActivity {
    private static final String TAG = ListGamesActivity.class.getSimpleName();

    private void showHomeFragment() {
        GameHomeFragment fragment = GameHomeFragment.newInstance();
        addFragment(fragment, R.id.fragment_container, false, false);
    }

    private void initToolBar() {
        setToolBar(findViewById(R.id.tool_bar));
    }

    private void showGameFragment(int idGame, boolean addAnimation) {
        if (idGame == 0) {
            GameDetailFragment gameDetailFragment = GameDetailFragment.newInstance();
            addFragment(gameDetailFragment, R.id.fragment_container, addAnimation, false);
        } else if (idGame == 1) {
            GameListFragment gamesFragment = GameListFragment.newInstance();
            addFragment(gamesFragment, R.id.fragment_container, addAnimation, false);
        }
    }

    public void showGameListFragment() {
        GameListFragment gamesFragment = GameListFragment.newInstance();
        // Public, so it can be invoked after startup; it passes true for both addFragment flags
        // where the startup calls pass false.
        addFragment(gamesFragment, R.id.fragment_container, true, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        setStatusBarTheme(true);
        ApplicationController.getInstance().logViewContent(TAG);
        initToolBar();

        // Logs a second view event, named by the c_trochoi string resource.
        ApplicationController.getInstance().logViewContent(getString(R.string.c_trochoi));
        // A recreated activity keeps the fragment restored by the fragment manager.
        if (savedInstanceState != null) {
            return;
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt returns 0 when id_game is absent, so extras lacking that key open
            // GameDetailFragment.
            int idGame = extras.getInt("id_game");
            Logger.d(TAG, "idGame = " + idGame);
            if (idGame == -1) {
                showHomeFragment();
            } else {
                showGameFragment(idGame, false);
            }
        } else {
            showHomeFragment();
        }
    }
}
