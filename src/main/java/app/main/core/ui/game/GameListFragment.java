package app.main.core.ui.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.main.core.ui.game.detail.GameDetailFragment;

import com.natcom.superapp.R;

/**
 * The games the app can start by itself: the shake game (the quiz and the live games are opened
 * from their own links); tapping play starts it.
 */
public class GameListFragment extends GameDetailFragment {

    public static GameListFragment newInstance() {
        return new GameListFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ((TextView) view.findViewById(R.id.game_title)).setText(R.string.c_trochoi);
        ((TextView) view.findViewById(R.id.game_desc)).setText(R.string.core_game_shake_title);
        return view;
    }
}
