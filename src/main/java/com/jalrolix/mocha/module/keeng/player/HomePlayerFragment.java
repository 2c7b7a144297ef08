/*
 * Shows one song's cover, name, singer, listen count and an exclusive badge on the player's home
 * page. The song arrives as a serialized MediaModel under "KEY_SONG" in the arguments given to
 * newInstance. onCreate reads it, and onCreateView binds it once the views exist. setCoverScale
 * can then resize the cover from outside.
 */
package com.jalrolix.mocha.module.keeng.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import c.g.b.menu.ListUtils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.module.keeng.base.BaseKeengFragment;
import com.jalrolix.mocha.module.keeng.utils.ImageBusiness;

public class HomePlayerFragment extends BaseKeengFragment {
    private ImageView ivCover;
    private ImageView ivExclusive;
    private TextView tvName;
    private TextView tvSinger;
    private TextView tvListenNo;
    private MediaModel song;

    /**
     * args should hold the song under "KEY_SONG"; without it onCreate leaves song null and
     * bindSong shows nothing.
     */
    public static HomePlayerFragment newInstance(Bundle args) {
        HomePlayerFragment fragment = new HomePlayerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing before onCreateView has bound the cover; both axes get the same factor, so the
     * cover keeps its aspect ratio.
     */
    public void setCoverScale(float scale) {
        if (null == ivCover) return;
        ivCover.setScaleY(scale);
        ivCover.setScaleX(scale);
        ivCover.invalidate();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            song = (MediaModel) bundle.getSerializable("KEY_SONG");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // If the base class yields no view, nothing is bound, bindSong is skipped and
        // setCoverScale stays a no-op.
        if (view == null) return null;
        ivCover = view.findViewById(R.id.imvCover);
        ivExclusive = view.findViewById(R.id.imvDocQuyen);
        tvName = view.findViewById(R.id.tvName);
        tvSinger = view.findViewById(R.id.tvSinger);
        tvListenNo = view.findViewById(R.id.tvListenNo);
        bindSong();
        return view;
    }

    @Override
    public String createTag() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_player;
    }

    /**
     * Needs the views from onCreateView, because the text and badge views are used without null
     * checks. The cover is drawn at 0.65 of its size until setCoverScale changes it.
     */
    public void bindSong() {
        if (song == null) return;
        ImageBusiness.loadSongImageRounded(ivCover, song.getImage310(), ListUtils.dpToPx(100.0f));
        setCoverScale(0.65f);

        tvName.setText(song.getName());
        tvName.setSelected(true);
        tvSinger.setText(song.getSinger());
        tvListenNo.setText(tvListenNo.getContext().getString(R.string.m_listens_no, song.getListenNo()));

        // The badge shows only for monopoly songs and is GONE otherwise, so it takes no layout
        // space.
        if (song.isMonopoly()) ivExclusive.setVisibility(View.VISIBLE);
        else ivExclusive.setVisibility(View.GONE);
    }
}
