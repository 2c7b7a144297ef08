/*
 * Drives the header of a film detail screen. bindVideo stores the video, shows or hides the
 * description and the info list according to the video's collapse flag, and then calls
 * updateVideoInfo. updateVideoInfo sets the like and save icons and starts formatting four
 * counters on a thread pool. Each formatted value comes back through updateCounter, which writes
 * it only if the target view and the video id still match the bound video. Clicks on the
 * description, like, comment and share controls arrive through ButterKnife listeners; comment and
 * share are also reported to an optional FilmDetailActionListener.
 */
package com.jalrolix.mocha.module.movie.holder;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import c.g.b.menu.ListUtils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.DeepLinkHandler;
import com.jalrolix.mocha.model.tab_video.Video;
import com.jalrolix.mocha.module.keeng.utils.TimeUtils;
import com.jalrolix.mocha.ui.view.LinkTextView;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FilmDetailHolder implements CounterUpdateListener, LinkTextView.OnReadMoreListener, LinkTextView.OnLinkListener {

    @BindView(R.id.tvTitle)
    @Nullable
    TextView tvTitle;
    @BindView(R.id.tvNumberSeen)
    @Nullable
    TextView tvNumberSeen;
    @BindView(R.id.tvPublish)
    @Nullable
    TextView tvPublish;
    @BindView(R.id.tv_imdb)
    @Nullable
    TextView tvIMDb;
    @BindView(R.id.tvDescription)
    @Nullable
    LinkTextView tvDescription;
    @BindView(R.id.frVideo)
    @Nullable
    FrameLayout frVideo;
    @BindView(R.id.frController)
    @Nullable
    FrameLayout frController;
    @BindView(R.id.ivHear)
    @Nullable
    AppCompatImageView ivHear;
    @BindView(R.id.tvNumberHear)
    @Nullable
    TextView tvNumberHear;
    @BindView(R.id.tvNumberComment)
    @Nullable
    TextView tvNumberComment;
    @BindView(R.id.tvNumberShare)
    @Nullable
    TextView tvNumberShare;
    @BindView(R.id.ivSave)
    @Nullable
    AppCompatImageView ivSave;
    @BindView(R.id.rec_film_info)
    @Nullable
    RecyclerView recyclerFilmInfo;

    /**
     * The currently bound video. It stays null until bindVideo accepts one, and the click handlers
     * and updateCounter read it to drop stale results.
     */
    private Video video;
    private FilmDetailActionListener listener;
    private BaseSlidingFragmentActivity activity;

    /**
     * Binding must come first, because the listener calls on tvDescription below depend on
     * ButterKnife having filled that field.
     */
    public FilmDetailHolder(BaseSlidingFragmentActivity activity, View itemView) {
        ButterKnife.bind(this, itemView);
        tvDescription.setOnReadMoreListener(this);
        tvDescription.setOnLinkListener(this);
        this.activity = activity;
    }

    // Formats the count off the main thread and hands the text back on the handler's thread.
    private static void loadCountAsync(TextView view, final String id, final long count, final Executor executor, @NonNull CounterUpdateListener callback) {
        // The no-argument Handler uses the calling thread's Looper, so the formatted text is
        // posted back to the thread that called updateVideoInfo.
        final Handler handler = new Handler();
        // Weak references let the view and the callback be collected while the task waits in the
        // queue; the null checks before and after formatting then drop the result.
        final WeakReference<TextView> viewRef = new WeakReference<TextView>(view);
        final WeakReference<CounterUpdateListener> callbackRef = new WeakReference<>(callback);
        executor.execute(new Runnable() {
            public void run() {
                TextView view = viewRef.get();
                CounterUpdateListener callback = callbackRef.get();
                if (view == null || callback == null) {
                    return;
                }
                final String s = ListUtils.formatNumber(count);

                handler.post(new Runnable() {
                    public void run() {
                        TextView view = viewRef.get();
                        CounterUpdateListener callback = callbackRef.get();
                        if (view == null || callback == null) {
                            return;
                        }
                        callback.updateCounter(view, id, s);
                    }
                });
            }
        });
    }

    @Override
    public void onReadMore() {
        if (tvDescription == null || video == null) {
            return;
        }
        // The expanded state is stored on the video, so a later bindVideo with the same video
        // keeps the full description and the info list visible.
        video.setCollapse(false);
        tvDescription.setContent(video.getDescription(), video.isCollapse());
        if (recyclerFilmInfo != null) {
            recyclerFilmInfo.setVisibility(View.VISIBLE);
        }
    }

    @NonNull
    public ViewGroup getVideoContainer() {
        return frVideo;
    }

    public void hideSaveIcon() {
        ivSave.setVisibility(View.GONE);
    }

    @OnClick(R.id.tvDescription)
    public void onDescriptionClicked() {
        onReadMore();
    }

    @OnClick(R.id.llControllerComment)
    public void onLlControllerCommentClicked() {
        if (video == null) {
            return;
        }
        ApplicationController.getInstance().getAppComponent().settings().openVideo(activity, video);
        if (listener != null) {
            listener.onCommentClicked(video);
        }
    }

    @OnClick(R.id.llControllerHear)
    public void onLlControllerHearClicked() {
        // Anonymous users get the login dialog, and the like state is left as it was.
        if (ApplicationController.getInstance().getAccountManager().isAnonymousLogin()) {
            activity.showLoginDialog(null);
        }else {
            if (video == null) {
                return;
            }
            // The like is toggled locally first. For example, a liked video with 10 likes becomes
            // unliked with 9. The changed video is then passed to likeVideo, and updateVideoInfo
            // redraws the heart and the count.
            video.setLike(!video.isLike());
            video.setTotalLike(video.isLike() ? video.getTotalLike() + 1 : video.getTotalLike() - 1);
            ApplicationController.getInstance().getAppComponent().client().likeVideo(video);
            updateVideoInfo(video);
        }
    }

    @OnClick(R.id.llControllerShare)
    public void onLlControllerShareClicked() {
        if (listener != null && video != null) {
            listener.onShareClicked(video);
        }
    }

    public void updateVideoInfo(@NonNull final Video video) {
        if (video == null) {
            return;
        }
        if (ivHear != null) {
            ivHear.setImageResource(video.isLike() ? R.drawable.ic_v5_heart_active : R.drawable.ic_v5_heart_normal);
        }
        if (ivSave != null) {
            ivSave.setImageResource(video.isSave() ? R.drawable.ic_del_option : R.drawable.ic_add_option);
        }
        // A new pool of five threads serves the four counter tasks. The shutdown call at the end
        // only stops new submissions, so the tasks already queued still run.
        ExecutorService exec = Executors.newFixedThreadPool(5);
        loadCountAsync(tvNumberHear, video.getId(), video.getTotalLike(), exec, this);
        loadCountAsync(tvNumberComment, video.getId(), video.getTotalComment(), exec, this);
        loadCountAsync(tvNumberSeen, video.getId(), video.getTotalView(), exec, this);
        loadCountAsync(tvPublish, video.getId(), video.getPublishTime(), exec, this);
        if (tvIMDb == null) {
            // the layout has no IMDb view
        } else if (TextUtils.isEmpty(video.getImdb())) {
            tvIMDb.setVisibility(View.GONE);
        } else {
            tvIMDb.setVisibility(View.VISIBLE);
            tvIMDb.setText(video.getImdb());
        }
        exec.shutdown();
    }

    public void setListener(@Nullable FilmDetailActionListener listener) {
        this.listener = listener;
    }

    public interface FilmDetailActionListener {
        void onShareClicked(@NonNull Video video);

        void onCommentClicked(@NonNull Video video);
    }

    @Override
    public void updateCounter(TextView view, String id, String text) {
        // Results that arrive before a video is bound, or that carry an empty id, are dropped.
        // Each branch also compares the id with the bound video's id, so a count formatted for an
        // earlier video cannot overwrite the current one.
        if (video == null || ListUtils.isEmpty(id)) {
            return;
        }
        if (tvNumberHear == view && ListUtils.isEqual(id, video.getId())) {
            tvNumberHear.setText(text);
        } else if (tvNumberComment == view && ListUtils.isEqual(id, video.getId())) {
            tvNumberComment.setText(text);
        } else if (tvNumberShare == view && ListUtils.isEqual(id, video.getId())) {
            // the share counter is left unchanged
        } else if (tvNumberSeen == view && ListUtils.isEqual(id, video.getId())) {
            // Zero or negative views hide the counter. Otherwise the formatted text goes into a
            // string picked by count: a total of 1 uses R.string.view, and a total of 2 uses
            // R.string.video_views.
            if (video.getTotalView() <= 0) {
                tvNumberSeen.setVisibility(View.GONE);
            } else {
                tvNumberSeen.setVisibility(View.VISIBLE);
                tvNumberSeen.setText(String.format(video.getTotalView() <= 1 ? ApplicationController.getInstance().getString(R.string.view) : ApplicationController.getInstance().getString(R.string.video_views), text));
            }
        }else if (tvPublish == view && ListUtils.isEqual(id, video.getId())) {
            // The formatted number is not used here. The publish time is rendered with TimeUtils
            // against the activity's resources, and a time of zero or less hides the view.
            if (video.getPublishTime() > 0) {
                if (tvPublish != null) {
                    tvPublish.setVisibility(View.VISIBLE);
                    tvPublish.setText(TimeUtils.formatTime(activity.getResources(), video.getPublishTime()));
                }
            } else {
                if (tvPublish != null) {
                    tvPublish.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onTextAction(String link, int type) {
        // type 4 opens an in-app deep link, type 3 an ordinary link
        if (type == 4) {
            DeepLinkHandler.getInstance().handleDeepLink(activity, link);
        } else if (type == 3) {
            ListUtils.openLink(activity, link);
        }
    }

    public FrameLayout getController() {
        return frController;
    }

    public void bindVideo(@Nullable Video video) {
        // Nothing is bound without a video id or a description view; in that case the previous
        // video stays bound.
        if (video == null || ListUtils.isEmpty(video.getId()) || tvDescription == null) {
            return;
        }
        this.video = video;
        // With no description the info list is shown; otherwise it is shown only when the
        // description is expanded, matching onReadMore.
        if (TextUtils.isEmpty(video.getDescription())) {
            tvDescription.setVisibility(View.GONE);
            if (recyclerFilmInfo != null) {
                recyclerFilmInfo.setVisibility(View.VISIBLE);
            }
        } else {
            tvDescription.setVisibility(View.VISIBLE);
            tvDescription.setColorReadMore(R.color.v5_text_2);
            tvDescription.setContent(video.getDescription(), video.isCollapse());
            if (recyclerFilmInfo != null) {
                recyclerFilmInfo.setVisibility(video.isCollapse() ? View.GONE : View.VISIBLE);
            }
        }
        tvTitle.setText(video.getTitle());
        updateVideoInfo(video);
    }
}
