/*
 * Presents a song's lyrics in an expanded bottom sheet with a song header, a like toggle, a play
 * button and a read-only progress bar. The song comes from the "KEY_SONG" argument, while the
 * LyricListener and MusicPlayer are handed in by the factory methods and held only in fields.
 * bindSong fills the header, picks a lyric source and syncs the playback views. Afterwards the
 * host drives the sheet through setSong, updateLikeState, updateProgress, setPlaybackInfo and
 * updatePlaybackState. Like, play and close taps are only forwarded to the listener, which decides
 * what changes.
 */
package com.jalrolix.mocha.module.keeng.player;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.player.MusicPlayer;

import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;

import app.tabvideo.bridge.ScreenUtils;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.natcom.superapp.R;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.module.keeng.KeengRequestManager;
import com.jalrolix.mocha.module.keeng.api.KeengApi;
import com.jalrolix.mocha.module.keeng.utils.ImageBusiness;
import com.jalrolix.mocha.module.keeng.utils.KeengLogger;
import com.jalrolix.mocha.module.keeng.widget.lyric.LrcView;
import com.jalrolix.mocha.module.keeng.widget.lyric.LyricLoadTask;
import com.jalrolix.mocha.ui.ContentBottomSheetDialog;

public class LyricDialogFragment extends BottomSheetDialogFragment {

    public static final String TAG = LyricDialogFragment.class.getSimpleName();
    private ImageView ivAvatar;
    private TextView tvSinger;
    private TextView tvSongName;
    private TextView tvLyric;
    private ImageView ivLike;
    private View scrollView;
    private LrcView lrcView;
    private SeekBar seekBar;
    private ImageView btnPlay;
    private RelativeLayout rlLoading;

    private MusicPlayer musicPlayer;
    private MediaModel song;
    private LyricListener listener;

    /**
     * The listener is kept in a field, not in the arguments. After the system recreates the
     * fragment it is null, and the like, play and close taps do nothing.
     */
    public static LyricDialogFragment newInstance(MediaModel song, LyricListener listener) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_SONG", song);
        LyricDialogFragment lyricDialogFragment = new LyricDialogFragment();
        lyricDialogFragment.listener = listener;
        lyricDialogFragment.setArguments(bundle);
        return lyricDialogFragment;
    }

    /**
     * Every view is null-checked, so setSong may call this before onCreateView; onCreateView calls
     * it again once the views are bound.
     */
    private void bindSong() {
        if (song == null) return;
        if (tvSongName != null) tvSongName.setText(song.getName());
        if (tvSinger != null) tvSinger.setText(song.getSinger());
        if (ivAvatar != null) {
            ImageBusiness.loadSongImageRounded(ivAvatar, song.getImage(), ListUtils.dpToPx(19.0f));
        }
        if (ivLike != null) ivLike.setSelected(song.isLike());

        // Lyric sources are tried in order: a lyric URL loaded by LyricLoadTask, then lyric text
        // already on the song, then a fetch by song id. If none is present, showLyric is not
        // called and whatever lyric text is already shown stays.
        if (!TextUtils.isEmpty(song.getLyricUrl())) {
            LyricLoadTask lyricLoadTask = new LyricLoadTask(this);
            lyricLoadTask.execute(song.getLyricUrl());
        } else if (!TextUtils.isEmpty(song.getLyric())) {
            showLyric(song.getLyric());
        } else if (!TextUtils.isEmpty(song.getId())) {
            // The id must parse as a long; a non-numeric id makes parseLong throw here, before any
            // request is sent.
            new KeengApi().loadLyric(Long.parseLong(song.getId()), response -> {
                String lyric = response.getData();
                // An empty response, an exception while showing the lyric, and a request error all
                // end in showLyric(""), which puts the default lyric text in place.
                if (!TextUtils.isEmpty(lyric)) {
                    try {
                        showLyric(lyric);
                        return;
                    } catch (Exception e) {
                        KeengLogger.error(TAG, e);
                    }
                }
                showLyric("");
            }, error -> {
                showLyric("");
            });
        }
        // Runs for every non-null song, whichever lyric branch was taken.
        updatePlaybackState();
    }

    public void setSong(MediaModel song) {
        this.song = song;
        bindSong();
    }

    /**
     * Unlike bindSong, this method does not null-check ivLike, so onCreateView must have run
     * first.
     */
    public void updateLikeState(MediaModel track) {
        this.song = track;
        ivLike.setSelected(song.isLike());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (null == getActivity()) return;
        // lrcView is bound in onCreateView, which runs before onActivityCreated, so it is set by
        // the time the colours are applied here.
        lrcView.setTimelineTextColor(getActivity().getResources().getColor(R.color.v5_text_description));
        lrcView.setCurrentColor(getActivity().getResources().getColor(R.color.v5_text));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            song = (MediaModel) bundle.getSerializable("KEY_SONG");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ContentBottomSheetDialog dialog = new ContentBottomSheetDialog(getActivity(), getTheme());
        // Expands the sheet each time the dialog is shown. If the sheet container is missing or
        // expanding throws, the failure is logged and the dialog keeps its default state.
        dialog.setOnShowListener(dialogInterface -> {
            try {
                FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
                if (null == bottomSheet) return;
                BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                dialog.setExpanded(true);
            } catch (Exception e) {
                Logger.error("PollDetailFragmentV2", "show: Can not expand", e);
            }
        });
        return dialog;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lyric, container, false);
        if (view == null) return null;
        tvLyric = view.findViewById(R.id.content);
        // Lets the plain lyric text scroll inside its own view.
        tvLyric.setMovementMethod(new ScrollingMovementMethod());
        tvSongName = view.findViewById(R.id.tvLyricSongName);
        tvSinger = view.findViewById(R.id.tvLyricSongSinger);
        lrcView = view.findViewById(R.id.lyric_view);
        scrollView = view.findViewById(R.id.scroll_view);
        ivLike = view.findViewById(R.id.ivLyricLike);
        ivLike.setOnClickListener(v -> {
            if (null != listener) listener.onLikeClick();
        });
        ivAvatar = view.findViewById(R.id.ivLyricAvatar);
        btnPlay = view.findViewById(R.id.btnLyricPlay);
        btnPlay.setOnClickListener(v -> {
            if (null != listener) listener.onPlayClick();
        });
        rlLoading = view.findViewById(R.id.rlLyricLoading);
        LinearLayout llCloseLyricDialog = view.findViewById(R.id.llCloseLyricDialog);
        llCloseLyricDialog.setOnClickListener(v -> {
            if (null != listener) listener.onCloseClick();
        });
        seekBar = view.findViewById(R.id.seekBarLyric);
        // Consuming every touch makes the seek bar display-only, so progress changes only through
        // updateProgress and updatePlaybackState.
        seekBar.setOnTouchListener((v, event) -> true);
        // Binding here fills the header and lyric as soon as the views exist; onCreate has already
        // read the song from the arguments.
        bindSong();
        return view;
    }

    @Override
    public void onDestroy() {
        // Resets the synced lyric view's time to zero when the fragment is destroyed.
        if (lrcView != null) lrcView.setCurrentTime(0L);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        String tag = "/KeengWSRestful/ws/common/getLyric";
        // Cancels pending KeengRequestManager requests filed under the lyric endpoint path before
        // the fragment detaches.
        KeengRequestManager.getInstance().cancelPendingRequests(tag);
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The height and expanded state are applied on the first layout pass that finds the
        // sheet, and the listener then removes itself: applying them on every pass asks for a new
        // layout and a new settle each time, so the sheet never settles. The height is the larger
        // of 470dp and half the screen height. For example, at 3x density on a 2000 px screen,
        // 1410 px wins over 1000 px.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ContentBottomSheetDialog b = (ContentBottomSheetDialog) getDialog();
                // With no dialog or sheet found yet, the listener stays registered and tries again
                // on the next layout pass.
                if (b == null) return;
                FrameLayout bottomSheet = b.findViewById(R.id.design_bottom_sheet);
                if (bottomSheet == null) return;
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
                layoutParams.height = Math.max(ListUtils.dpToPx(470.0f), ScreenUtils.getScreenHeight(getActivity()) / 2);
                bottomSheet.setLayoutParams(layoutParams);
                BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                behavior.setPeekHeight(0);
            }
        });
    }

    public LrcView getLrcView() {
        return lrcView;
    }

    public TextView getLyricView() {
        return tvLyric;
    }

    public static LyricDialogFragment newInstanceWithPlayback(MediaModel song, MusicPlayer musicPlayer, LyricListener listener) {
        LyricDialogFragment fragment = LyricDialogFragment.newInstance(song, listener);
        // musicPlayer is not in the arguments either, so it stays null after recreation until
        // setPlaybackInfo is called.
        fragment.musicPlayer = musicPlayer;
        return fragment;
    }

    /**
     * Callbacks for the like icon, the play button and the close row. The fragment changes no
     * state on these taps, so the host must answer, for example with updateLikeState or
     * updatePlaybackState.
     */
    public interface LyricListener {
        void onLikeClick();

        void onCloseClick();

        void onPlayClick();
    }

    /**
     * percent goes straight to the seek bar, so it must fit the bar's max, which is 100 unless the
     * layout sets another. currentMillis moves the synced lyric view. Each part is skipped while
     * its view is unbound.
     */
    public void updateProgress(int percent, long currentMillis) {
        if (seekBar != null) {
            seekBar.setProgress(percent);
        }
        if (lrcView != null) {
            lrcView.updateTime(currentMillis);
        }
    }

    /**
     * Replaces the player and refreshes the views at once. This is how the player comes back after
     * recreation, when the field set by the factory is null.
     */
    public void setPlaybackInfo(MusicPlayer musicPlayer) {
        this.musicPlayer = musicPlayer;
        updatePlaybackState();
    }

    /**
     * Does nothing until onCreateView has bound seekBar, rlLoading and btnPlay. bindSong calls it
     * there once the views are bound.
     */
    public void updatePlaybackState() {
        if (musicPlayer == null || seekBar == null) return;
        seekBar.setProgress(musicPlayer.getProgressPercent());
        // Player state codes: 5 and 6 switch the play button icon, 9 hides the loading view
        switch (musicPlayer.getPlayState()) {
            // Every code other than 5, 6 and 9, including unlisted ones, shows the loading view.
            // The play icon changes only on 5 and 6, so under any other code it keeps its last
            // image.
            case 0:
            case 1:
            case 2:
            case 3:
                rlLoading.setVisibility(View.VISIBLE);
                break;
            case 5:
                rlLoading.setVisibility(View.INVISIBLE);
                btnPlay.setImageResource(R.drawable.ic_music_stop);
                break;
            case 6:
                rlLoading.setVisibility(View.INVISIBLE);
                btnPlay.setImageResource(R.drawable.ic_music_play);
                break;
            case 8:
                rlLoading.setVisibility(View.VISIBLE);
                break;
            case 9:
                rlLoading.setVisibility(View.INVISIBLE);
                break;
            default:
                rlLoading.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Always shows the plain text view and hides the synced lyric view, so a lyric passed here is
     * never timed. The text is parsed as HTML; empty or null text shows the default lyric string
     * instead.
     */
    public void showLyric(String lyric) {
        if (lrcView != null) {
            lrcView.setVisibility(View.GONE);
        }
        if (tvLyric != null) {
            tvLyric.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(lyric)) {
                tvLyric.setText(Html.fromHtml(lyric));
                try {
                    // Scrolls back to the top for the new text. An exception here, such as one
                    // from a null scrollView, is only logged, and the text stays set.
                    scrollView.scrollTo(0, 0);
                } catch (Exception e) {
                    KeengLogger.error(TAG, e);
                }
            } else {
                tvLyric.setText(R.string.lyric_default);
            }
        }
    }
}
