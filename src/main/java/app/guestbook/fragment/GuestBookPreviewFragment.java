/*
 * Presents the book that GuestBookManager holds as current: a pager of its pages that advances
 * every five seconds, a looping background song with a mute toggle, a vote count, and save or
 * share of the visible page image. onCreateView binds views, hides the toolbar, then initData
 * restores vote state, starts the song and calls loadVoteState, which builds the pager and fetches
 * votes when the count is unknown; without a current book it toasts and backs out after one
 * second. A Timer thread moves the pager through runOnUiThread, and onResume and onPause start and
 * stop it. Save and share each run one AsyncTask at a time that loads the page bitmap off the main
 * thread; onDetach cancels them, and onDestroyView cancels vote requests and releases the player.
 */
package app.guestbook.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.GuestBookPreviewActivity;
import com.jalrolix.mocha.adapter.guestbook.GuestBookPreviewAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.guestbook.GuestBook;
import com.jalrolix.mocha.database.model.guestbook.GuestBookPage;
import com.jalrolix.mocha.helper.AndroidVersionHelper;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.action.GuestBookManager;
import com.jalrolix.mocha.helper.image.ImageHelper;
import com.jalrolix.mocha.helper.image.ImageLoader;
import com.jalrolix.mocha.ui.ReengViewPager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class GuestBookPreviewFragment extends Fragment implements View.OnClickListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String TAG = GuestBookPreviewFragment.class.getSimpleName();
    private GuestBookPreviewActivity activity;
    private ApplicationController application;
    private Resources resources;
    private GuestBookManager guestBookHelper;

    private GuestBook guestBook;
    private String bookId;

    private ImageView muteButton;
    private ReengViewPager viewPager;
    private GuestBookPreviewAdapter pagerAdapter;
    private View backButton;
    private View saveButton;
    private View voteButton;
    private View shareButton;
    private TextView voteText;
    private ImageView voteIcon;

    /**
     * Pages of the current book; a pager position indexes this list, which save and share rely on.
     */
    private ArrayList<GuestBookPage> templates;
    /**
     * Written by the Timer thread in AutoPageTask and by the UI thread; holds the page that
     * auto-paging moves from.
     */
    private int currentPage;
    private int pageCount;
    private AutoPageTask autoPageTask;
    private Timer autoPageTimer;
    /**
     * Built with the looper of the thread that creates the fragment; used only for the delayed
     * back press.
     */
    private Handler handler = new Handler();
    /**
     * Set when the user starts dragging and cleared when a page is then selected, so only user
     * swipes reset the timer.
     */
    private boolean userScrolling = false;
    /**
     * True while this fragment has muted the music stream; releasePlayer unmutes before freeing
     * the player.
     */
    private boolean muted = false;
    private SaveImageTask saveTask;
    private ShareImageTask shareTask;
    private AudioManager audioManager;
    private MediaPlayer mediaPlayer;

    /**
     * -1 means not yet known; voted equal to 1 means the user has already voted, and any other
     * value means not.
     */
    private int voted = -1;
    private int totalVotes = -1;
    /**
     * Stores the fetched count and the user's vote, then re-enables and repaints the vote button.
     * On error only a toast is shown, so the button stays disabled.
     */
    private GuestBookManager.VoteDetailCallback voteCallback = new GuestBookManager.VoteDetailCallback() {
        @Override
        public void onSuccess(int totalVote, int votedValue) {
            voted = votedValue;
            totalVotes = totalVote;
            updateVoteUi();
        }

        @Override
        public void onError(int code) {
            activity.showToastRes(R.string.request_send_error);
        }
    };

    /**
     * Both vote values start at -1, so initData treats them as unknown and loadVoteState requests
     * them.
     */
    public static GuestBookPreviewFragment newInstance() {
        GuestBookPreviewFragment fragment = new GuestBookPreviewFragment();
        Bundle args = new Bundle();
        args.putInt("vote_detail_voted", -1);
        args.putInt("vote_detail_total_vote", -1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (GuestBookPreviewActivity) activity;
        application = (ApplicationController) activity.getApplicationContext();
        audioManager = (AudioManager) application.getSystemService(Context.AUDIO_SERVICE);
        resources = this.activity.getResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_guest_book_preview, container, false);

        // Views must be bound first: initData touches the mute button, pager and vote views
        // through playSong and loadVoteState.
        bindViews(rootView, container, inflater);
        activity.getToolbar().setVisibility(View.GONE);
        initData(savedInstanceState);
        bindListeners();

        return rootView;
    }

    /**
     * Restarts the five-second cycle from the visible page; while the pager has fewer than two
     * pages it does nothing.
     */
    @Override
    public void onResume() {
        startAutoPaging();
        super.onResume();
    }

    @Override
    public void onPause() {
        stopAutoPaging();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the book id is saved, not the vote values, so after a restore initData reads -1 for
        // both and fetches them again.
        outState.putString("book_id", bookId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Cancels any save or share task still loading a bitmap before the fragment leaves its
     * activity.
     */
    @Override
    public void onDetach() {
        if (saveTask != null) {
            saveTask.cancel(true);
            saveTask = null;
        }
        if (shareTask != null) {
            shareTask.cancel(true);
            shareTask = null;
        }
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // Cancels pending vote requests by tag and frees the player and audio focus together with
        // the view.
        guestBookHelper.cancelRequest("getVoteDetail");
        guestBookHelper.cancelRequest("vote");
        releasePlayer();

        super.onDestroyView();
    }

    private void bindViews(View rootView, ViewGroup container, LayoutInflater inflater) {
        muteButton = (ImageView) rootView.findViewById(R.id.guest_book_preview_image_mute);
        viewPager = (ReengViewPager) rootView.findViewById(R.id.guest_book_preview_image_viewpager);

        View backgroundView = rootView.findViewById(R.id.guest_book_preview_image_footer);
        backButton = backgroundView.findViewById(R.id.guest_book_footer_preview_back);
        saveButton = backgroundView.findViewById(R.id.guest_book_footer_preview_save);
        voteButton = backgroundView.findViewById(R.id.guest_book_footer_preview_vote);
        shareButton = backgroundView.findViewById(R.id.guest_book_footer_preview_share);
        voteText = (TextView) backgroundView.findViewById(R.id.guest_book_footer_preview_vote_text);
        voteIcon = (ImageView) backgroundView.findViewById(R.id.guest_book_footer_preview_vote_icon);
    }


    private void initData(Bundle savedInstanceState) {
        // Saved state wins over arguments. A restored bookId is replaced by the current book's id
        // whenever a current book exists.
        if (savedInstanceState != null) {
            bookId = savedInstanceState.getString("book_id");
            voted = savedInstanceState.getInt("vote_detail_voted", -1);
            totalVotes = savedInstanceState.getInt("vote_detail_total_vote", -1);
        } else if (getArguments() != null) {
            voted = getArguments().getInt("vote_detail_voted", -1);
            totalVotes = getArguments().getInt("vote_detail_total_vote", -1);
        }

        guestBookHelper = GuestBookManager.getInstance(application);
        guestBook = guestBookHelper.getCurrentBook();
        if (guestBook != null) {
            bookId = guestBook.getId();
            playSong();
            loadVoteState();
        } else {
            activity.showToastRes(R.string.request_send_error);
            // Waits 1000 ms so the error toast is visible before leaving the screen.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.onBackPressed();
                }
            }, 1000);
        }

    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        voteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Timer-driven setCurrentItem calls don't set userScrolling, so they pass through;
                // after a swipe, currentPage takes the chosen page and the five-second wait starts
                // over.
                if (userScrolling) {
                    Logger.d(TAG, "onPageSelected");
                    userScrolling = false;
                    currentPage = position;
                    startAutoPaging();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    userScrolling = true;
                }
            }
        });
    }

    /**
     * Offscreen limit 2 keeps two pages on each side of the visible one alive; paging starts from
     * page 0.
     */
    private void setupPager() {
        templates = guestBook.getPages();
        pageCount = templates.size();
        pagerAdapter = new GuestBookPreviewAdapter(application, templates);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setOffscreenPageLimit(2);
        startAutoPaging();
    }

    private void startAutoPaging() {
        // Stopping first leaves one timer at a time. stopAutoPaging nulls autoPageTask, so a fresh
        // task is created on each call; a cancelled TimerTask cannot be scheduled again.
        stopAutoPaging();
        // A book with zero or one page never auto-advances.
        if (pageCount < 2) return;
        if (autoPageTask == null) {
            autoPageTask = new AutoPageTask();
        }
        autoPageTimer = new Timer();
        // Syncs with the pager, so a restart after a swipe or resume continues from the visible
        // page; the first move comes after 5000 ms, then every 5000 ms.
        currentPage = viewPager.getCurrentItem();
        autoPageTimer.schedule(autoPageTask, 5000L, 5000L);
    }

    private void stopAutoPaging() {
        if (autoPageTask != null) {
            autoPageTask.cancel();
            autoPageTask = null;
        }
        if (autoPageTimer != null) {
            autoPageTimer.cancel();
            autoPageTimer = null;
        }
    }

    /**
     * Advances one page and wraps to the first. Example with pageCount 3: currentPage 0 becomes 1,
     * then 2, then 3, which resets to 0. It runs on the Timer thread, so the pager is normally
     * moved through runOnUiThread.
     */
    private class AutoPageTask extends TimerTask {
        @Override
        public void run() {
            Logger.d(TAG, "ChangePageTimerTask");
            // At or beyond pageCount there is no increment; reaching exactly pageCount wraps to 0.
            if (currentPage < pageCount) {
                currentPage++;
            }
            if (currentPage == pageCount) {
                currentPage = 0;
            }
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                viewPager.setCurrentItem(currentPage, true);
            } else {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        viewPager.setCurrentItem(currentPage, true);
                    }
                });
            }
        }
    }

    /**
     * Besides votes, this is where the pager is built and the mute icon set, so both happen only
     * when a current book exists.
     */
    private void loadVoteState() {
        setupPager();
        updateMuteIcon();

        // Unknown count: the vote button is disabled and shown grey with "0" until voteCallback
        // answers.
        if (totalVotes < 0) {
            voteButton.setEnabled(false);
            voteIcon.setColorFilter(ContextCompat.getColor(application, R.color.onmedia_bg_button));
            voteText.setText("0");
            guestBookHelper.requestVoteDetail(bookId, voteCallback);
        } else {
            updateVoteUi();
        }
    }

    private void updateMuteIcon() {
        if (muted) {
            muteButton.setImageResource(R.drawable.ic_music_mute);
        } else {
            muteButton.setImageResource(R.drawable.ic_music_unmute);
        }
    }

    /**
     * Enables the button and shows the count, or "0" while it is still -1; the icon gets the vote
     * colour only when voted is 1.
     */
    private void updateVoteUi() {
        voteButton.setEnabled(true);
        if (totalVotes >= 0) {
            voteText.setText(String.valueOf(totalVotes));
        } else {
            voteText.setText("0");
        }

        if (voted == 1) {
            voteIcon.setColorFilter(ContextCompat.getColor(application, R.color.guest_book_vote));
        } else {
            voteIcon.setColorFilter(ContextCompat.getColor(application, R.color.onmedia_bg_button));
        }
    }

    /**
     * The vote button is disabled while the count is unknown, so the success branch increments a
     * fetched count, e.g. 12 becomes 13, and marks the user as voted locally without a new fetch.
     */
    private void onVoteClicked() {
        if (voted == 1) {
            activity.showToastRes(R.string.guest_book_you_voted);
        } else {
            activity.showLoadingWithRes(null, R.string.waiting);
            guestBookHelper.voteBook(bookId, new GuestBookManager.ActionCallback() {
                @Override
                public void onError(int errorCode) {
                    activity.dismissLoadingDialog();
                    activity.showToastRes(R.string.request_send_error);
                }

                @Override
                public void onSuccess() {
                    activity.dismissLoadingDialog();
                    voted = 1;
                    totalVotes++;
                    updateVoteUi();
                }
            });
        }
    }

    /**
     * Save and share act on the page currently shown; its pager position indexes templates.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guest_book_footer_preview_back:
                activity.onBackPressed();
                break;
            case R.id.guest_book_footer_preview_save:
                Logger.d(TAG, "click save preview: " + viewPager.getCurrentItem());
                startSaveImage(templates.get(viewPager.getCurrentItem()));
                break;
            case R.id.guest_book_footer_preview_vote:
                onVoteClicked();
                break;
            case R.id.guest_book_footer_preview_share:
                startShareImage(templates.get(viewPager.getCurrentItem()));
                break;
            case R.id.guest_book_preview_image_mute:
                if (muted) {
                    unmuteMusic();
                } else {
                    muteMusic();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Builds the file URL from the page's image path, loads the bitmap on a background thread,
     * writes it as memory_ plus the current milliseconds with a .jpg suffix, then recycles it. An
     * empty path or failed load returns false, which shows an error toast.
     */
    private class SaveImageTask extends AsyncTask<Void, Void, Boolean> {
        private GuestBookPage item;

        public SaveImageTask(GuestBookPage item) {
            this.item = item;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean ok = false;
            if (!TextUtils.isEmpty(item.getImagePath())) {
                String img = DomainConfig.getInstance(application).buildFileUrl(item.getImagePath());
                Bitmap b = ImageLoader.getInstance(application).loadBitmap(img);
                if (b != null) {
                    String filename = "memory_" + System.currentTimeMillis() + ".jpg";
                    ImageHelper.saveStickerBitmap(activity, filename, b, application);
                    b.recycle();
                    ok = true;
                }
            }
            return ok;
        }

        /**
         * Runs on the UI thread before the background work; onPostExecute dismisses the same
         * dialog.
         */
        @Override
        protected void onPreExecute() {
            activity.showLoadingWithRes(null, R.string.waiting);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            super.onPostExecute(ok);
            activity.dismissLoadingDialog();
            if (!ok) {
                activity.showToastRes(R.string.request_send_error);
            }
        }
    }

    /**
     * Cancels a previous save before starting a new one, so one save task is tracked at a time.
     */
    private void startSaveImage(GuestBookPage item) {
        if (saveTask != null) {
            saveTask.cancel(true);
            saveTask = null;
        }
        saveTask = new SaveImageTask(item);
        saveTask.execute();
    }

    /**
     * Same loading path as SaveImageTask, but the bitmap goes to the activity's Facebook share
     * method from the background thread and is recycled right after that call returns.
     */
    private class ShareImageTask extends AsyncTask<Void, Void, Boolean> {
        private GuestBookPage item;

        public ShareImageTask(GuestBookPage item) {
            this.item = item;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean ok = false;
            if (!TextUtils.isEmpty(item.getImagePath())) {
                String img = DomainConfig.getInstance(application).buildFileUrl(item.getImagePath());
                Bitmap b = ImageLoader.getInstance(application).loadBitmap(img);
                if (b != null) {
                    activity.shareToFacebook(b, resources.getString(R.string.guest_book_share_facebook_title));
                    b.recycle();
                    ok = true;
                }
            }
            return ok;
        }

        @Override
        protected void onPreExecute() {
            activity.showLoadingWithRes(null, R.string.waiting);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            super.onPostExecute(ok);
            activity.dismissLoadingDialog();
            if (!ok) {
                activity.showToastRes(R.string.request_send_error);
            }
        }
    }

    /**
     * One share task is tracked at a time; a newer request cancels the older.
     */
    private void startShareImage(GuestBookPage item) {
        if (shareTask != null) {
            shareTask.cancel(true);
            shareTask = null;
        }
        shareTask = new ShareImageTask(item);
        shareTask.execute();
    }

    /**
     * The mute button stays hidden until onPrepared. With no song or an empty URL no player is
     * created; otherwise a looping player on the music stream prepares asynchronously and starts
     * in onPrepared. Setup exceptions are only logged, leaving the mute button hidden.
     */
    private void playSong() {
        muteButton.setVisibility(View.GONE);
        if (guestBook.getSong() == null || TextUtils.isEmpty(guestBook.getSong().getUrl())) {
            Logger.d(TAG, "song not found");
            return;
        }
        String url = guestBook.getSong().getUrl();
        // A player still playing is stopped before its reference is replaced.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setLooping(true);
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            Logger.e(TAG, "IllegalArgumentException", e);
        } catch (IllegalStateException e) {
            Logger.e(TAG, "IllegalStateException", e);
        } catch (IOException e) {
            Logger.e(TAG, "IOException", e);
        }
    }

    /**
     * Unmutes first so the music stream is not left muted after this screen; then stops and
     * releases the player, hides the mute button and gives up audio focus.
     */
    private void releasePlayer() {
        if (muted) unmuteMusic();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        muteButton.setVisibility(View.GONE);
        abandonAudioFocus();
    }

    /**
     * Focus is requested right before playback starts; the mute button appears only once there is
     * sound to mute.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        Logger.d(TAG, "onPrepared");
        requestAudioFocus();
        mp.start();
        muteButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Logger.d(TAG, "onCompletion");
    }

    /**
     * Returning false means MediaPlayer will also call onCompletion, which here only logs.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.e(TAG, "media player error " + what + " -i1 " + extra);
        muteButton.setVisibility(View.GONE);
        return false;
    }

    /**
     * Mutes the whole music stream through AudioManager, not only this player; API 23 and later
     * use ADJUST_MUTE, earlier versions setStreamMute.
     */
    public void muteMusic() {
        muted = true;
        if (AndroidVersionHelper.isMarshmallowOrLater()) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
        } else {
            // For previous android versions. Namely deprecated
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        }
        updateMuteIcon();
    }

    /**
     * Reverses muteMusic with the matching call for the running API level.
     */
    public void unmuteMusic() {
        muted = false;
        if (AndroidVersionHelper.isMarshmallowOrLater()) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
        } else {
            // For previous android versions. Namely deprecated
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        }
        updateMuteIcon();
    }

    /**
     * Requests lasting focus for the music stream; audioFocusListener handles later changes.
     */
    private void requestAudioFocus() {
        audioManager.requestAudioFocus(audioFocusListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Marks the application's music player as paused by focus before giving focus up.
     */
    private void abandonAudioFocus() {
        application.getMusicPlayer().setPausedByFocus(true);
        audioManager.abandonAudioFocus(audioFocusListener);
    }

    /**
     * Transient loss pauses the song, regained focus resumes it, and permanent loss stops it;
     * other changes, such as loss with ducking, are ignored.
     */
    AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            Logger.d(TAG, "OnAudioFocusChangeListener: " + focusChange);
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            }
        }
    };
}
