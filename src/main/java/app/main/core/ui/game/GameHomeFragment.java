/*
 * Reuses the shake-game detail screen and only adds the all-games button, which the parent hides;
 * a tap asks the hosting ListGamesActivity to switch to the game list.
 */
package app.main.core.ui.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.main.core.ui.game.detail.GameDetailFragment;

import com.jalrolix.mocha.activity.ListGamesActivity;
import com.natcom.superapp.R;

/** The games' home: the featured game to play at once, and the way to the list of all games. */
public class GameHomeFragment extends GameDetailFragment {

    public static GameHomeFragment newInstance() {
        return new GameHomeFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The parent inflates the layout and wires the play button; this step only reveals
        // game_all, which the parent set to GONE.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        View allGames = view.findViewById(R.id.game_all);
        allGames.setVisibility(View.VISIBLE);
        allGames.setOnClickListener(v -> {
            // Outside ListGamesActivity, or once detached (getActivity null), the tap does
            // nothing.
            if (getActivity() instanceof ListGamesActivity) {
                ((ListGamesActivity) getActivity()).showGameListFragment();
            }
        });
        return view;
    }
}
