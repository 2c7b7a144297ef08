/*
 * Full-screen music player that mirrors the shared MusicPlayer held by the application. It
 * registers as a player listener and turns player callbacks into seek bar, time label, title and
 * play-button updates, and it sends button taps and page swipes back to the player. A ViewPager
 * holds one HomePlayerFragment per playlist entry, so the pager index and the player's current
 * index are kept in step in both directions. The current song is cached in the song field,
 * refreshed from the player and given like, share and count data by a detail request. Leaving the
 * screen either closes the music, hands playback to a floating view, or first asks for overlay
 * permission.
 */
package com.jalrolix.mocha.module.keeng;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import app.tabvideo.bridge.ShareHelper;
import api.request.BaseApi;
import api.request.DataListener;
import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;
import app.player.MusicPlayer;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.database.model.onmedia.RestAllFeedsModel;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.helper.DeepLinkHandler;
import com.jalrolix.mocha.module.keeng.base.BaseActivity;
import com.jalrolix.mocha.module.keeng.adapter.ViewPagerDetailAdapter;
import com.jalrolix.mocha.module.keeng.eventbus.MediaEvent;
import com.jalrolix.mocha.module.keeng.eventbus.EventBusHelper;
import com.jalrolix.mocha.module.keeng.eventbus.LikeChangedEvent;
import com.jalrolix.mocha.module.keeng.player.HomePlayerFragment;
import com.jalrolix.mocha.module.keeng.player.LyricDialogFragment;
import com.jalrolix.mocha.module.keeng.player.PlaylistDialogFragment;
import com.jalrolix.mocha.module.keeng.utils.TimeUtils;
import com.jalrolix.mocha.module.keeng.widget.floatingView.MusicFloatingView;
import com.jalrolix.mocha.module.newdetails.utils.ToastUtils;
import com.jalrolix.mocha.restful.WSOnMedia;
import com.jalrolix.mocha.ui.dialog.ConfirmDialog;
import com.jalrolix.mocha.ui.dialog.ResultCallback;
import com.jalrolix.mocha.ui.dialog.ResultCallback2;
import com.jalrolix.mocha.ui.dialog.ShareBottomDialog;
import com.jalrolix.mocha.ui.easyvideoplayer.PlayerUtils;
import com.jalrolix.mocha.ui.tabvideo.service.VideoService;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * Implements the player, click, page-change and lyric-dialog listener interfaces, so every
 * callback lands on this one object; the same instance is added to and removed from the static
 * MusicPlayer listener list.
 */
public class KeengPlayerActivity extends BaseActivity implements MusicPlayer.PlayerListener,
        View.OnClickListener, ViewPager.OnPageChangeListener,
        LyricDialogFragment.LyricListener {

    private final String TAG = KeengPlayerActivity.class.getSimpleName();

    /**
     * Shared player taken from the application in onCreate; the playlist, current index, play
     * state and modes read on this screen all come from this one object.
     */
    private MusicPlayer musicPlayer;
    private ApplicationController app;
    private ImageView ivPrev, ivPlay, ivNext, ivRepeat, ivShuffle;
    private TextView tvProcess, tvDuration, tvSongName, tvSongSinger, tvTitle;
    private SeekBar seekBar;
    private View btnPlayLoading, layoutPlayLoading;
    private ViewPager viewPager;
    private ViewPagerDetailAdapter adapter;
    private LyricDialogFragment lyricDialog;
    /**
     * Song last read from the player; null until updatePlayerUi or refreshCurrentSong finds a
     * current song. The detail request and toggleLike write like flags and counters onto this
     * object.
     */
    private MediaModel song = null;
    /**
     * Rebuilt each time the options sheet opens; set to null only when it is dismissed while
     * showing.
     */
    private ShareBottomDialog optionsDialog;
    /**
     * Kept so that song removal and song updates can refresh the playlist while the dialog is
     * visible.
     */
    private PlaylistDialogFragment playlistDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keeng_player);
        app = (ApplicationController) this.getApplicationContext();
        musicPlayer = app.getMusicPlayer();
        // Marks the player as shown on screen; onDestroy sets this back to false.
        musicPlayer.setShowing(true);

        // The full player replaces the floating mini player, and video playback is stopped before
        // the music screen is built.
        MusicFloatingView.dismiss(this);
        VideoService.stopVideo(this);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        ImageView btnBack = (ImageView) findViewById(R.id.btnBack);
        ivPrev = (ImageView) findViewById(R.id.btnPrev);
        ivPlay = (ImageView) findViewById(R.id.btnPlay);
        layoutPlayLoading = findViewById(R.id.layout_play_loading);
        btnPlayLoading = findViewById(R.id.btnPlayLoading);
        ivNext = (ImageView) findViewById(R.id.btnNext);
        ivRepeat = (ImageView) findViewById(R.id.btnPlayRepeatMode);
        ivShuffle = (ImageView) findViewById(R.id.btnPlayShuffleMode);
        ImageView btnOption = (ImageView) findViewById(R.id.btnMoreOption);
        tvProcess = (TextView) findViewById(R.id.tvProcess);
        tvDuration = (TextView) findViewById(R.id.tvDuration);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        tvSongName = (TextView) findViewById(R.id.tvSongName);
        tvSongSinger = (TextView) findViewById(R.id.tvSongSinger);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setOnClickListener(this);
        TextView tvLyric = (TextView) findViewById(R.id.tvLyric);

        btnBack.setOnClickListener(this);
        ivPrev.setOnClickListener(this);
        ivPlay.setOnClickListener(this);
        ivNext.setOnClickListener(this);
        ivRepeat.setOnClickListener(this);
        ivShuffle.setOnClickListener(this);
        btnOption.setOnClickListener(this);
        tvLyric.setOnClickListener(this);
        // The pager is built before updatePlayerUi so the song pages exist when the current state
        // is drawn, and the listener is added after the views are bound, so callbacks that touch
        // them find them ready.
        setupViewPager();
        updatePlayerUi();
        MusicPlayer.addListener(this);
        if (musicPlayer != null) {
            int repeat = musicPlayer.getRepeatMode();
            // Only levels 0 and 1 are applied to the repeat icon; any other value leaves the
            // drawable at its default level. The click handler flips between the same two levels.
            if (repeat == 0 || repeat == 1) {
                ivRepeat.setImageLevel(repeat);
            }
            int shuffe = musicPlayer.getShuffleMode();
            // Same rule for shuffle: only 0 or 1 reaches the icon level.
            if (shuffe == 1 || shuffe == 0) {
                ivShuffle.setImageLevel(shuffe);
            }
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // While the bar moves, only the time labels change; the real seek happens on
                // release in onStopTrackingTouch. Because fromUser is not checked, this also runs
                // when onProgress sets the bar, so both labels are rewritten from the bar position
                // mapped against the current duration.
                try {
                    if (musicPlayer != null && musicPlayer.isPrepared()) {
                        MediaPlayer mediaPlayer = musicPlayer.getMediaPlayer();
                        if (mediaPlayer != null) {
                            int duration = mediaPlayer.getDuration();
                            int position = TimeUtils.progressToPosition(seekBar.getProgress(), duration);

                            tvDuration.setText(TimeUtils.formatDuration(duration));
                            tvProcess.setText(TimeUtils.formatDuration(position));
                        }
                    }
                } catch (Exception e) {
                    // Failures are logged only; the labels keep their previous text.
                    Logger.error(TAG, e.getMessage());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only when the player is prepared and both duration and mapped position are
                // non-negative; MediaPlayer.getDuration returns -1 when no duration is available.
                if (musicPlayer != null && musicPlayer.isPrepared()) {
                    MediaPlayer mediaPlayer = musicPlayer.getMediaPlayer();
                    if (mediaPlayer != null) {
                        int duration = mediaPlayer.getDuration();
                        int position = TimeUtils.progressToPosition(seekBar.getProgress(), duration);
                        if (duration >= 0 && position >= 0) {
                            mediaPlayer.seekTo(position);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removes the listener so the player keeps no callback into the destroyed screen;
        // setShowing(false) pairs with the true set in onCreate.
        MusicPlayer.removeListener(this);
        if (musicPlayer != null) {
            musicPlayer.setShowing(false);
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(LikeChangedEvent event) {
        if (event != null) {
            if (song != null) {
                if (event.isLike()) {
                    song.setLike(true);
                } else song.setLike(false);
            }
            EventBusHelper.post(event);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            float default_scale = 1;
            float non_default_scale = 0.65f;
            ((HomePlayerFragment) adapter.getItem(viewPager.getCurrentItem()))
                    .setCoverScale(default_scale);
            if (viewPager.getCurrentItem() > 0) {
                ((HomePlayerFragment) adapter.getItem(viewPager.getCurrentItem() - 1))
                        .setCoverScale(non_default_scale);
            }
            if (viewPager.getCurrentItem() + 1 < adapter.getCount()) {
                ((HomePlayerFragment) adapter.getItem(viewPager.getCurrentItem() + 1))
                        .setCoverScale(non_default_scale);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // shrink the current cover and grow the next one while swiping
        final float COVERT_TO_VALUE_SCALE = positionOffset * 0.35f;
        // positionOffset runs from 0 to 1 across a swipe, so the current cover shrinks from 1.0 to
        // 0.65 while the next grows from 0.65 to 1.0. At offset 0.4 the shift is 0.14, giving
        // scales of 0.86 and 0.79.
        float default_scale = 1.0f - COVERT_TO_VALUE_SCALE;
        float non_default_scale = COVERT_TO_VALUE_SCALE + 0.65f;
        // position is the page on the left of the swipe, so position + 1 is checked against the
        // count before the right-hand page is scaled.
        HomePlayerFragment currentFragment = (HomePlayerFragment) adapter.getItem(position);
        currentFragment.setCoverScale(default_scale);
        if (position + 1 < adapter.getCount()) {
            HomePlayerFragment nextFragment = (HomePlayerFragment) adapter.getItem(position + 1);
            nextFragment.setCoverScale(non_default_scale);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(MediaEvent event) {
        if (event != null) {
            if (song != null && !TextUtils.isEmpty(song.getUrl())) {
                loadFeedDetail(song.getUrl());
            }
            EventBusHelper.post(event);
        }
    }

    @Override
    public void onPageSelected(int position) {
        selectPage(position);
    }

    public void selectPage(int localId) {
        // Swiping to a page starts that song unless it is already the one playing. Both conditions
        // are needed for the early return, so a paused current song still goes through playSong.
        if (musicPlayer.isPlaying() && localId == musicPlayer.getCurrentIndex()) {
            return;
        }
        musicPlayer.playSong(false, localId);
    }

    /**
     * Removes a playlist entry and its page while keeping the player's current index on the same
     * song. There are three cases, depending on whether the removed entry is the current one,
     * before it or after it.
     */
    public void removeSong(int localId) {
        try {
            // Removing the current song shifts the next entry into the same index, so playSong at
            // localId starts it. Example: a list of 3 with current 1; removing 1 moves the old
            // index 2 to 1, and that song plays. An emptied playlist closes the player and the
            // screen.
            if (localId == musicPlayer.getCurrentIndex()) {
                adapter.removeFragment(localId);
                musicPlayer.getPlaylist().remove(localId);
                if (musicPlayer.getPlaylist().size() > 0) {
                    musicPlayer.playSong(false, localId);
                    if (playlistDialog != null && playlistDialog.isVisible()) {
                        playlistDialog.setPlaylistData(musicPlayer);
                    }
                } else {
                    stopAndExit();
                }
            } else if (localId < musicPlayer.getCurrentIndex()) {
                // Removing an earlier entry shifts the current song down by one. The index is read
                // before removal and decremented, floored at 0, and the pager moves to match.
                // Example: current 4, remove 2, current becomes 3.
                int currentIndex = Math.max(musicPlayer.getCurrentIndex() - 1, 0);
                musicPlayer.getPlaylist().remove(localId);
                musicPlayer.setCurrentIndex(currentIndex);
                adapter.removeFragment(localId);
                viewPager.setCurrentItem(currentIndex);
                if (playlistDialog != null && playlistDialog.isVisible()) {
                    playlistDialog.setPlaylistData(musicPlayer);
                }
            } else {
                // A later entry does not move the current song, so only the list and the pages
                // shrink.
                adapter.removeFragment(localId);
                musicPlayer.getPlaylist().remove(localId);
                if (playlistDialog != null && playlistDialog.isVisible()) {
                    playlistDialog.setPlaylistData(musicPlayer);
                }
            }
        } catch (Exception e) {
            // Failures are logged only; steps already done before the failure stay done.
            Logger.error(TAG, e.getMessage());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Bus registration follows the visible lifetime, from onStart to onStop, so sticky like
        // and media events are delivered each time the screen comes back to the foreground.
        EventBusHelper.getEventBus().register(this);
    }

    @Override
    protected void onStop() {
        EventBusHelper.getEventBus().unregister(this);
        super.onStop();
    }

    private void dismissLyricDialog() {
        // The field is not cleared here; showLyricDialog replaces it on the next open.
        if (lyricDialog != null) {
            lyricDialog.dismiss();
        }
    }

    private void dismissOptionsDialog() {
        // The field is cleared only when the sheet was showing, so a hidden sheet keeps its
        // reference until showOptionsDialog replaces it.
        if (optionsDialog != null && optionsDialog.isShowing()) {
            optionsDialog.dismiss();
            optionsDialog = null;
        }
    }

    private boolean hasOverlayPermission() {
        // Drawing overlays needs a runtime grant from API 23 (M); below that this returns false,
        // and exit handles older versions in its own branch.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this);
    }

    /**
     * Full redraw from the player: reloads the song, starts a detail fetch, fills buffer, progress
     * and duration only when prepared, applies the play state, schedules the text labels, and
     * refreshes whichever dialogs are visible. A null current song leaves the screen untouched.
     */
    private void updatePlayerUi() {
        song = musicPlayer.getCurrentSong();
        if (song != null) {
            loadFeedDetail(song.getUrl());
            if (musicPlayer != null) {
                if (musicPlayer.isPrepared()) {
                    seekBar.setSecondaryProgress(musicPlayer.getBufferPercent());
                    updateProgress(musicPlayer.getProgressPercent(), musicPlayer.getPosition());
                    tvDuration.setText(musicPlayer.getDurationText());
                }
                int state = musicPlayer.getPlayState();
                updatePlayState(state);
            }
            updateSongInfoDelayed();
            if (lyricDialog != null && lyricDialog.isVisible()) {
                lyricDialog.setSong(song);
            }
            if (playlistDialog != null && playlistDialog.isVisible()) {
                playlistDialog.setPlaylistData(musicPlayer);
            }
        }
    }

    /**
     * Fetches the feed detail for a song URL and copies like and share flags, plus like, share and
     * comment counts, from the first result onto the cached song. No view is redrawn here; the new
     * values are read when the options sheet or lyric dialog next uses the song.
     */
    private void loadFeedDetail(String url) {
        BaseApi service = new BaseApi(app);
        service.getDetailUrl(url, false, new DataListener<RestAllFeedsModel>() {
            @Override
            public void onData(String tag, RestAllFeedsModel response) {
                if (song != null) {
                    // An error, an empty list, a null feed or missing feed content leaves the
                    // song's fields as they were.
                    if (response != null && ListUtils.isNotEmpty(response.getData())) {
                        FeedModelOnMedia mFeed = response.getData().get(0);
                        if (mFeed != null) {
                            song.setLike(mFeed.isLike());
                            song.setShare(mFeed.isShare());
                            FeedContent feedContent = mFeed.getFeedContent();
                            if (feedContent != null) {
                                song.setTotalLike(feedContent.getCountLike());
                                song.setTotalShare(feedContent.getCountShare());
                                song.setTotalComment(feedContent.getCountComment());
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(String s) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void onClosed() {
        // The player reports it has closed, so the screen stops listening and finishes.
        MusicPlayer.removeListener(this);
        finish();
    }

    @Override
    public void onSongLoaded(MediaModel feedModelKeeng) {
        // If the player's index has moved away from the visible page, moving the pager fires
        // onPageSelected, which passes that index to selectPage; if they already match, the UI is
        // redrawn directly.
        if (viewPager.getCurrentItem() != musicPlayer.getCurrentIndex()) {
            viewPager.setCurrentItem(musicPlayer.getCurrentIndex());
        } else {
            updatePlayerUi();
        }
    }

    private void updateSongInfoDelayed() {
        // The labels are set 200 ms later by a Handler on the calling thread's looper. The
        // Runnable reads song and title when it runs, so it shows whatever is current at that
        // moment.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tvSongSinger.setText(song.getSinger());
                tvSongName.setText(song.getName());
                tvTitle.setText(musicPlayer.getTitle());
            }
        }, 200);
    }

    @Override
    public void onSongChanged(MediaModel mediaModel) {

    }

    @Override
    public void onLoadFailed(String message) {

    }

    @Override
    public void onRepeatChanged(int event) {

    }

    @Override
    public void onDataLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public void onPreparing(MediaModel feedModelKeeng) {
        // Player callbacks are wrapped in runOnUiThread before touching views, so they may come
        // from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updatePlayState(musicPlayer.getPlayState());
            }
        });
    }

    @Override
    public void onPlaying() {

        // Clears played and buffered progress so the bar starts empty for the new playback.
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
    }

    @Override
    public void onSongPlaying(MediaModel feedModelKeeng) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reloads the cached song and its duration label before the play state is applied.
                refreshCurrentSong();
                updatePlayState(musicPlayer.getPlayState());
            }
        });
    }

    @Override
    public void onProgress(int progressPercent, int millis) {
        // progressPercent is set directly as seek bar progress and millis drives the elapsed
        // label; a visible lyric dialog gets the same two values.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateProgress(progressPercent, millis);
                if (lyricDialog != null && lyricDialog.isVisible()) {
                    lyricDialog.updateProgress(progressPercent, millis);
                }
            }
        });
    }

    @Override
    public void onBufferingChanged(final int position) {

        // The argument is passed to updatePlayState as a state code and applied only while the
        // player reports it is not ready.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (musicPlayer != null && !musicPlayer.isReady()) {
                    updatePlayState(position);
                }
            }
        });
    }

    @Override
    public void onBufferProgress(int position) {
        // Secondary progress shows the buffered amount behind the played progress.
        seekBar.setSecondaryProgress(position);
    }

    @Override
    public void onLikeClick() {
        // Lyric dialog callbacks reuse the same like, close and play actions as the main screen.
        toggleLike();
    }

    @Override
    public void onCloseClick() {
        dismissLyricDialog();
    }

    @Override
    public void onPlayClick() {
        togglePlay();
    }

    private void refreshCurrentSong() {
        // Lighter than updatePlayerUi: it updates only the cached song and the duration label,
        // with no detail fetch and no dialog refresh.
        song = musicPlayer.getCurrentSong();
        if (song != null) {
            tvDuration.setText(musicPlayer.getDurationText());
        }
    }

    public void updatePlayState(int state) {
        // player states: 5 playing, 6 paused, 9 ready, 8 loading; others show loading and reset progress
        switch (state) {
            // States 0 to 3 and unknown values share one path: the spinner shows and progress
            // resets to zero.
            case 0:
            case 1:
            case 2:
            case 3:
                setLoading(true);
                updateProgress(0, 0);
                break;
            // Loading keeps the current progress, unlike states 0 to 3.
            case 8:
                setLoading(true);
                break;
            // Playing shows the stop drawable and paused shows the play drawable; ready only hides
            // the spinner and leaves the icon as it was.
            case 5:
                setLoading(false);
                ivPlay.setImageResource(R.drawable.ic_music_stop);
                break;
            case 6:
                setLoading(false);
                ivPlay.setImageResource(R.drawable.ic_music_play);
                break;
            case 9:
                setLoading(false);
                break;
            default:
                setLoading(true);
                updateProgress(0, 0);
                break;
        }
        // The lyric dialog takes its playback info from the player after every state change while
        // it is visible.
        if (lyricDialog != null && lyricDialog.isVisible()) {
            lyricDialog.setPlaybackInfo(musicPlayer);
        }
    }

    public void updateProgress(int progressPercent, int millis) {
        // The percent drives the bar and millis only the text, so callers pass matching values
        // from the same moment.
        seekBar.setProgress(progressPercent);
        String progressStr = PlayerUtils.formatTime(millis, false);
        tvProcess.setText(progressStr);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            // For these three request codes, a returned thread id opens the chat screen and the
            // player then exits with inApp false. A missing extra gives -1.
            switch (requestCode) {
                case 21:
                case 31:
                case 39:
                    int threadId = data.getIntExtra("thread_id", -1);
                    ActivityNavigator.openChatDetail(this, threadId, 1);
                    exit(false);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through exit, so playback can move to the floating view or trigger the
        // permission prompt instead of only closing.
        exit(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvLyric: {
                showLyricDialog();
                break;
            }
            case R.id.tvTitle: {
                showPlaylistDialog();
                break;
            }
            case R.id.btnPlayRepeatMode: {
                // The icon's drawable level holds the mode: level 0 switches to 1 and level 1 to
                // 0, and the player is updated to match. Any other level does nothing.
                int level = ivRepeat.getDrawable().getLevel();
                if (level == 0) {
                    ivRepeat.setImageLevel(1);
                    musicPlayer.setRepeatMode(1);
                    ToastUtils.showToast(this, getString(R.string.repeat_one));
                } else if (level == 1) {
                    ivRepeat.setImageLevel(0);
                    musicPlayer.setRepeatMode(0);
                    ToastUtils.showToast(this, getString(R.string.repeat_all));
                }
                break;
            }
            case R.id.btnPlayShuffleMode: {
                // Shuffle uses the same two-level toggle as repeat.
                int level = ivShuffle.getDrawable().getLevel();
                if (level == 0) {
                    ivShuffle.setImageLevel(1);
                    musicPlayer.setShuffleMode(1);
                    ToastUtils.showToast(this, getString(R.string.repeat_shuffe));
                } else if (level == 1) {
                    ivShuffle.setImageLevel(0);
                    musicPlayer.setShuffleMode(0);
                    ToastUtils.showToast(this, getString(R.string.repeat_shuffe_off));
                }
                break;
            }
            case R.id.btnPrev: {
                musicPlayer.playPreviousMusic();
                break;
            }
            case R.id.btnPlay: {
                togglePlay();
                break;
            }
            case R.id.btnNext: {
                musicPlayer.playNextMusic();
                break;
            }
            case R.id.btnMoreOption: {
                showOptionsDialog();
                break;
            }
            case R.id.btnBack: {
                exit(false);
                break;
            }
            case R.id.llOptionShare: {
                // Anonymous accounts are sent to login instead of sharing; the sheet closes either
                // way.
                if (app.getAccountManager().isAnonymous()) {
                    openLoginScreen();
                } else {
                    ShareHelper.showShareDialog(this, song);
                }
                dismissOptionsDialog();
                break;
            }
            case R.id.llOptionComment: {
                // Opens comments for the song converted to a feed model; without a song, only the
                // sheet closes.
                if (song != null) {
                    ActivityNavigator.openOnMediaWithFeed(this, song.getUrl(), 9, true,
                            FeedModelOnMedia.convertMediaToFeedModelOnMedia(song), 7);
                }
                dismissOptionsDialog();
                break;
            }
            case R.id.llCloseOptionDialog: {
                dismissOptionsDialog();
                break;
            }
            case R.id.llOptionLike: {
                toggleLike();
                dismissOptionsDialog();
                break;
            }
            case R.id.llOptionListen: {
                // Anonymous users are routed through a deep link; others open the contact picker
                // to share the song.
                if (app.getAccountManager().isAnonymous()) {
                    DeepLinkHandler.getInstance().handleDeepLink(this, "exampleapp://intro?ref=61");
                } else {
                    ActivityNavigator.openChooseContactForShare(this, 28, null, song, null, false, true, -1, true);
                }
                dismissOptionsDialog();
                break;
            }
        }
    }

    private void toggleLike() {
        // Anonymous accounts go to login. Otherwise the action is logged to the server, then the
        // local flag is flipped and a toast shown straight away; both server callbacks only log,
        // so the local state does not wait on the reply.
        if (app.getAccountManager().isAnonymous()) {
            openLoginScreen();
        } else {
            if (song != null) {
                FeedModelOnMedia feedModelOnMedia = FeedModelOnMedia.convertMediaToFeedModelOnMedia(song);
                // logApp like music
                WSOnMedia rest = new WSOnMedia(app);
                // The action is chosen before the flip: a liked song sends UNLIKE and an unliked
                // one sends LIKE.
                rest.logAppV6(feedModelOnMedia.getFeedContent().getUrl(), "", feedModelOnMedia.getFeedContent(),
                        song.isLike() ? FeedModelOnMedia.ActionLogApp.UNLIKE : FeedModelOnMedia.ActionLogApp.LIKE,
                        "", feedModelOnMedia.getBase64RowId(),
                        "", FeedModelOnMedia.ActionFrom.mochavideo,
                        response -> Logger.debug(TAG, "onResponse: " + response),
                        error -> Logger.error(TAG, "onErrorResponse: "));
                if (song.isLike()) {
                    song.setLike(false);
                    showToastRes(R.string.music_un_like);
                } else {
                    song.setLike(true);
                    showToastRes(R.string.music_like);
                }
                if (lyricDialog != null && lyricDialog.isVisible()) {
                    lyricDialog.updateLikeState(song);
                }
            }
        }
    }

    private void togglePlay() {
        // Toggles playback, then clears the pause-on-change flag on every tap.
        musicPlayer.toggleMusic();
        musicPlayer.setPauseOnChange(false);
    }

    private void setupViewPager() {
        // One page per playlist entry, each fragment receiving its song under KEY_SONG, so page
        // index equals playlist index.
        adapter = new ViewPagerDetailAdapter(getSupportFragmentManager());
        List<MediaModel> playlist = musicPlayer.getPlaylist();
        for (MediaModel detailModel : playlist) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("KEY_SONG", detailModel);
            HomePlayerFragment songFragment = HomePlayerFragment.newInstance(bundle);
            adapter.addFragment(songFragment, getString(R.string.song));
        }
        // padding cho item
        int widthPixels = app.getScreenShortSide();
        // Side padding centres a 250 dp item, and with clipToPadding off the neighbours stay
        // visible at the edges. Example: a 1080 px short side with 250 dp at 3x density (750 px)
        // gives 165 px on each side.
        int itemWidthDp = 250;
        int paddingHereventItemColision = (widthPixels - ListUtils.dpToPx(itemWidthDp)) / 2;
        viewPager.setPadding(paddingHereventItemColision, 0, paddingHereventItemColision, 0);
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(adapter);
        // Keeps three pages built on each side, so the neighbours that the scroll callbacks scale
        // are already created.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setClipToPadding(false);
        // Set after the adapter is attached so the pager opens on the player's current song.
        viewPager.setCurrentItem(musicPlayer.getCurrentIndex());
        adapter.notifyDataSetChanged();
    }

    private void startFloatingView() {
        // Starts MusicFloatingView as a service; exit uses it when playback should go on outside
        // this screen.
        startService(new Intent(this, MusicFloatingView.class));
    }

    private void showLyricDialog() {
        // Any earlier dialog is dismissed first so only one is open. With a player, the dialog
        // gets playback info; otherwise it gets only the song.
        dismissLyricDialog();
        if (song == null) {
            return;
        }
        if (musicPlayer != null) {
            lyricDialog = LyricDialogFragment.newInstanceWithPlayback(song, musicPlayer, this);
        } else {
            lyricDialog = LyricDialogFragment.newInstance(song, this);
        }
        lyricDialog.show(getSupportFragmentManager(), LyricDialogFragment.TAG);
    }

    private void showOptionsDialog() {
        // Builds the sheet fresh from the cached song each time: the like icon's selected state
        // comes from isLike, and the comment label shows a count only when it is above zero. Every
        // option row routes back to onClick.
        dismissOptionsDialog();
        if (song == null) {
            return;
        }
        optionsDialog = new ShareBottomDialog(this);
        View btnSheet = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_player_option, null, false);
        btnSheet.findViewById(R.id.llOptionLike).setOnClickListener(this);
        btnSheet.findViewById(R.id.ivOptionLike).setSelected(song.isLike());
        btnSheet.findViewById(R.id.llOptionComment).setOnClickListener(this);
        ((TextView) btnSheet.findViewById(R.id.tvOptionComment)).setText(R.string.music_option_comment);
        if (song.getTotalComment() > 0) {
            ((TextView) btnSheet.findViewById(R.id.tvOptionComment))
                    .setText(getString(R.string.music_option_comment_count, song.getTotalComment()));
        }
        btnSheet.findViewById(R.id.llOptionShare).setOnClickListener(this);
        btnSheet.findViewById(R.id.llOptionListen).setOnClickListener(this);
        btnSheet.findViewById(R.id.llCloseOptionDialog).setOnClickListener(this);
        optionsDialog.setContentView(btnSheet);
        if (!optionsDialog.isShowing()) optionsDialog.show();
    }

    private void setLoading(boolean active) {
        // While loading, prev and next are disabled and the play icon is replaced by a spinner.
        if (active) {
            ivNext.setEnabled(false);
            ivPrev.setEnabled(false);
            ivPlay.setVisibility(View.INVISIBLE);
            layoutPlayLoading.setVisibility(View.VISIBLE);
            //rotate
            if (btnPlayLoading.getAnimation() == null) {
                btnPlayLoading.clearAnimation();
                RotateAnimation rotateLoading = new RotateAnimation(0.0f, 360.0f
                        , Animation.RELATIVE_TO_SELF, 0.5f
                        , Animation.RELATIVE_TO_SELF, 0.5f);
                rotateLoading.setDuration(1 * 1000);
                rotateLoading.setInterpolator(new LinearInterpolator());
                rotateLoading.setRepeatCount(Animation.INFINITE);
                rotateLoading.setRepeatMode(Animation.INFINITE);
                btnPlayLoading.startAnimation(rotateLoading);
            }
        } else {
            layoutPlayLoading.setVisibility(View.INVISIBLE);
            btnPlayLoading.clearAnimation();
            ivPlay.setVisibility(View.VISIBLE);
            ivNext.setEnabled(true);
            ivPrev.setEnabled(true);
        }
    }

    private void showPlaylistDialog() {
        // A new dialog is created on every open and replaces the field that removeSong and
        // updatePlayerUi use to refresh it.
        playlistDialog = PlaylistDialogFragment.newInstance();
        playlistDialog.setPlaylistData(musicPlayer);
        playlistDialog.show(getSupportFragmentManager(), PlaylistDialogFragment.TAG);
    }

    /**
     * The listener is removed first, and added back when the permission dialog keeps the screen
     * open. A prepared player that is not playing is closed outright. Otherwise playback continues
     * in the floating view when overlays are allowed. Below API 23 the screen simply closes.
     */
    private void exit(boolean inApp) {
        MusicPlayer.removeListener(this);
        // Branch order matters: a prepared song that is not playing is closed before the overlay
        // checks, so the floating view starts only when the player is playing or not yet prepared.
        if (!musicPlayer.isPlaying() && musicPlayer.isPrepared()) {
            stopAndExit();
        } else if (hasOverlayPermission()) {
            startFloatingView();
            finish();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            finish();
        } else {
            MusicPlayer.addListener(this);
            final ConfirmDialog confirmDialog = new ConfirmDialog(this, true);
            confirmDialog
                    .setTitle(getString(R.string.permission_allow_floating_view));
            confirmDialog.setMessage(getString(R.string.permission_allow_floating_view_content));
            confirmDialog.setHtmlEnabled(true);
            confirmDialog.setNegativeText(getString(R.string.cancel));
            confirmDialog.setPositiveText(getString(R.string.ok));
            confirmDialog.setPositiveListener(new ResultCallback2<Object>() {
                @Override
                public void onResult(Object result) {
                    // Opens the system overlay settings page for this package so the user can
                    // grant the permission.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 2084);
                }
            });
            confirmDialog.setNegativeListener(new ResultCallback<Object>() {
                @Override
                public void onResult(Object result) {
                    // Cancel closes the screen without the floating view; the listener re-added
                    // above stays registered until onDestroy removes it.
                    finish();
                }
            });
            confirmDialog.show();
        }
    }

    private void stopAndExit() {
        // Closes the shared player's music, then stops listening and finishes. Used when the last
        // song is removed and when leaving while a prepared song is not playing.
        app.getMusicPlayer().closeMusic();
        MusicPlayer.removeListener(this);
        finish();
    }
}
