/*
 * Shows the shake game's title, hint and play button in a fragment; subclasses call this
 * onCreateView and then change its texts or buttons.
 */
package app.main.core.ui.game.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.natcom.superapp.R;

/** Game 0, the shake game: how it is played, and its play button. */
public class GameDetailFragment extends Fragment {

    public static GameDetailFragment newInstance() {
        return new GameDetailFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached to container here; the fragment manager adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_core_games, container, false);
        ((TextView) view.findViewById(R.id.game_title)).setText(R.string.core_game_shake_title);
        ((TextView) view.findViewById(R.id.game_desc)).setText(R.string.shake_hint);
        // Hidden by default; GameHomeFragment makes it visible again after calling this method.
        view.findViewById(R.id.game_all).setVisibility(View.GONE);
        view.findViewById(R.id.game_play).setOnClickListener(v -> {
            // The shake game is opened through a BaseSlidingFragmentActivity; in any other host,
            // or when detached, the tap is ignored.
            if (getActivity() instanceof BaseSlidingFragmentActivity) {
                ActivityNavigator.openShakeGame((BaseSlidingFragmentActivity) getActivity());
            }
        });
        return view;
    }
}
