/*
 * Builds and shows bottom-sheet option menus for videos, movies, music, news, content items,
 * images and the message screen. Each method follows the same steps: fill a list of ListItem rows
 * (title, icon, payload, type code), inflate a layout with a recycler_view, attach a MenuAdapter,
 * put the view in a ShareBottomDialog and show it. A tap on any row reports the row's type code,
 * with the item the menu was opened for, to the caller's listener, and then dismisses the dialog.
 * The caller decides what each code means. The playback-speed menu also sends each row's payload,
 * sets the sheet's size and returns the dialog.
 */
package c.g.b.menu;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.movie.model.Movie;
import app.listener.ObjectActionListener2;
import app.listener.OnViewObjectListener;
import app.model.message.SaveLaterOption;
import app.tabvideo.bridge.ScreenUtils;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.adapter.BaseRecyclerAdapter;
import com.jalrolix.mocha.adapter.menu.MenuAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ListItem;
import com.jalrolix.mocha.model.tab_video.Video;
import com.jalrolix.mocha.module.content.feed.model.ContentItem;
import com.jalrolix.mocha.module.keeng.model.AllModel;
import com.jalrolix.mocha.module.news.model.NewsItem;
import com.jalrolix.mocha.ui.dialog.ShareBottomDialog;
import com.jalrolix.mocha.ui.ItemClickListener;
import com.jalrolix.mocha.ui.tabvideo.activity.uploadVideo.UploadVideoActivity;

import java.util.ArrayList;

public class MoreOptionsDialogs {
    /**
     * Offers four rows (share, save, add to later, cancel). The chosen row's type goes back to the
     * listener together with the given video.
     */
    public static void showVideoOptions(BaseSlidingFragmentActivity activity, Video video, ObjectActionListener2 objectActionListener) {
        ArrayList<ListItem> items = new ArrayList<>();
        // ListItem arguments are title, icon, payload and type code. Only the type code reaches
        // the listener here, so it is the value callers switch on. The share row uses 192 in every
        // menu in this class.
        items.add(new ListItem(activity.getString(R.string.share), R.drawable.ic_share_option, null, 192));
        items.add(new ListItem(activity.getString(R.string.save), R.drawable.ic_add_option, null, 670));
        items.add(new ListItem(activity.getString(R.string.add_later), R.drawable.ic_movie_later_option, null, 656));
        // The cancel row is not handled specially: its code 654 still goes to the listener before
        // the dialog closes. So listeners must accept 654 and may ignore it.
        items.add(new ListItem(activity.getString(R.string.btn_cancel_option), R.drawable.ic_close_option, null, 654));
        final ShareBottomDialog dialog = new ShareBottomDialog(activity);
        // Inflated with no parent. The layout must contain a view with id recycler_view, or
        // rvContent below is null.
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_more_tab_video, null, false);

        RecyclerView rvContent = view.findViewById(R.id.recycler_view);
        MenuAdapter adapter = new MenuAdapter(items);
        // A new listener is made on each call, so it captures this call's video, listener and
        // dialog.
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int pos, Object item) {
                // Only ListItem rows are reported; any other item object just closes the dialog.
                if (item instanceof ListItem) {
                    ListItem menuItem = (ListItem) item;
                    // With a null listener a tap only closes the menu, so passing null gives a
                    // menu with no effect.
                    if (objectActionListener != null) {
                        objectActionListener.onObjectAction(video, menuItem.getType());
                    }
                }
                // Runs after the callback for every row, including cancel, so the listener is
                // called while the dialog is still showing.
                dialog.dismiss();
            }

            // Long presses do nothing and the dialog stays open.
            @Override
            public void onItemLongClick(View view, int pos, Object item) {
                //do nothing
            }
        });
        // The adapter is installed on the list before the view becomes the dialog's content.
        BaseRecyclerAdapter.setupRecyclerView(activity, rvContent, null, adapter, true);
        // The content must be set before show() below, or the sheet opens without the menu.
        dialog.setContentView(view);
        // Nothing happens on show in this menu. Only the playback-speed menu adjusts the sheet
        // when it opens.
        dialog.setOnShowListener(dialog1 -> {

        });
        dialog.show();
    }

    /**
     * Share and cancel only, in the movie layout. A tap reports the movie with the row's type.
     */
    public static void showMovieOptions(BaseSlidingFragmentActivity activity, Movie movie, ObjectActionListener2 objectActionListener) {
        ArrayList<ListItem> items = new ArrayList<>();
        items.add(new ListItem(activity.getString(R.string.share), R.drawable.ic_share_option, null, 192));
        items.add(new ListItem(activity.getString(R.string.btn_cancel_option), R.drawable.ic_close_option, null, 654));
        final ShareBottomDialog dialog = new ShareBottomDialog(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_more_tab_movie, null, false);

        RecyclerView rvContent = view.findViewById(R.id.recycler_view);
        MenuAdapter adapter = new MenuAdapter(items);
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int pos, Object item) {
                if (item instanceof ListItem) {
                    ListItem menuItem = (ListItem) item;
                    if (objectActionListener != null) {
                        objectActionListener.onObjectAction(movie, menuItem.getType());
                    }
                }
                dialog.dismiss();
            }

            @Override
            public void onItemLongClick(View view, int pos, Object item) {
                //do nothing
            }
        });
        BaseRecyclerAdapter.setupRecyclerView(activity, rvContent, null, adapter, true);
        dialog.setContentView(view);
        dialog.setOnShowListener(dialog1 -> {

        });
        dialog.show();
    }

    /**
     * Takes any object, so the same menu serves whatever list it was opened from. The removal row
     * uses code 659.
     */
    public static void showLikedOptions(BaseSlidingFragmentActivity activity, Object object, ObjectActionListener2 objectActionListener) {
        ArrayList<ListItem> items = new ArrayList<>();
        items.add(new ListItem(activity.getString(R.string.share), R.drawable.ic_share_option, null, 192));
        items.add(new ListItem(activity.getString(R.string.remove_liked), R.drawable.ic_del_option, null, 659));
        items.add(new ListItem(activity.getString(R.string.btn_cancel_option), R.drawable.ic_close_option, null, 654));
        final ShareBottomDialog dialog = new ShareBottomDialog(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_more_tab_movie, null, false);

        RecyclerView rvContent = view.findViewById(R.id.recycler_view);
        MenuAdapter adapter = new MenuAdapter(items);
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int pos, Object item) {
                if (item instanceof ListItem) {
                    ListItem menuItem = (ListItem) item;
                    if (objectActionListener != null) {
                        objectActionListener.onObjectAction(object, menuItem.getType());
                    }
                }
                dialog.dismiss();
            }

            @Override
            public void onItemLongClick(View view, int pos, Object item) {
                //do nothing
            }
        });
        BaseRecyclerAdapter.setupRecyclerView(activity, rvContent, null, adapter, true);
        dialog.setContentView(view);
        dialog.setOnShowListener(dialog1 -> {

        });
        dialog.show();
    }

    /**
     * Removal row code 658 is also what showSavedOptions sends for removing from the watch-later
     * list. A listener shared by both menus cannot tell these two apart by code alone.
     */
    public static void showWatchedOptions(BaseSlidingFragmentActivity activity, Object object, ObjectActionListener2 objectActionListener) {
        ArrayList<ListItem> items = new ArrayList<>();
        items.add(new ListItem(activity.getString(R.string.share), R.drawable.ic_share_option, null, 192));
        items.add(new ListItem(activity.getString(R.string.remove_watched), R.drawable.ic_del_option, null, 658));
        items.add(new ListItem(activity.getString(R.string.btn_cancel_option), R.drawable.ic_close_option, null, 654));
        final ShareBottomDialog dialog = new ShareBottomDialog(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_more_tab_movie, null, false);

        RecyclerView rvContent = view.findViewById(R.id.recycler_view);
        MenuAdapter adapter = new MenuAdapter(items);
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int pos, Object item) {
                if (item instanceof ListItem) {
                    ListItem menuItem = (ListItem) item;
                    if (objectActionListener != null) {
                        objectActionListener.onObjectAction(object, menuItem.getType());
                    }
                }
                dialog.dismiss();
            }

            @Override
            public void onItemLongClick(View view, int pos, Object item) {
                //do nothing
            }
        });
        BaseRecyclerAdapter.setupRecyclerView(activity, rvContent, null, adapter, true);
        dialog.setContentView(view);
        dialog.setOnShowListener(dialog1 -> {

        });
        dialog.show();
    }

    /**
     * Same shape as the liked and watched menus. Here the removal row sends 657.
     */
    public static void showLaterOptions(BaseSlidingFragmentActivity activity, Object object, ObjectActionListener2 objectActionListener) {
        ArrayList<ListItem> items = new ArrayList<>();
        items.add(new ListItem(activity.getString(R.string.share), R.drawable.ic_share_option, null, 192));
        items.add(new ListItem(activity.getString(R.string.remove_later), R.drawable.ic_del_option, null, 657));
        items.add(new ListItem(activity.getString(R.string.btn_cancel_option), R.drawable.ic_close_option, null, 654));
        final ShareBottomDialog dialog = new ShareBottomDialog(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_more_tab_movie, null, false);

        RecyclerView rvContent = view.findViewById(R.id.recycler_view);
        MenuAdapter adapter = new MenuAdapter(items);
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int pos, Object item) {
                if (item instanceof ListItem) {
                    ListItem menuItem = (ListItem) item;
                    if (objectActionListener != null) {
                        objectActionListener.onObjectAction(object, menuItem.getType());
                    }
                }
                dialog.dismiss();
            }

            @Override
            public void onItemLongClick(View view, int pos, Object item) {
                //do nothing
            }
        });
        BaseRecyclerAdapter.setupRecyclerView(activity, rvContent, null, adapter, true);
        dialog.setContentView(view);
        dialog.setOnShowListener(dialog1 -> {

        });
        dialog.show();
    }

    /**
     * saveState must not be null: equals is called on it directly. The removal row comes first
     * here, before share.
     */
    public static void showSavedOptions(BaseSlidingFragmentActivity activity, Video video, String saveState, ObjectActionListener2 objectActionListener) {

        ArrayList<ListItem> items = new ArrayList<>();
        // Label and code are both picked from one test. If saveState equals
        // SaveLaterOption.SAVED.VALUE, the label is "remove from saved list" and the code is 672.
        // Any other string gives the watch-later label and code 658.
        items.add(new ListItem(activity.getString(saveState.equals(SaveLaterOption.SAVED.VALUE) ? R.string.video_remove_from_saved_list : R.string.video_remove_from_watch_later_list), R.drawable.ic_del_option, null, saveState.equals(SaveLaterOption.SAVED.VALUE) ? 672 : 658));
        items.add(new ListItem(activity.getString(R.string.share), R.drawable.ic_share_option, null, 192));
        items.add(new ListItem(activity.getString(R.string.btn_cancel_option), R.drawable.ic_close_option, null, 654));
        final ShareBottomDialog dialog = new ShareBottomDialog(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_more_tab_video, null, false);

        RecyclerView rvContent = view.findViewById(R.id.recycler_view);
        MenuAdapter adapter = new MenuAdapter(items);
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int pos, Object item) {
                if (item instanceof ListItem) {
                    ListItem menuItem = (ListItem) item;
                    if (objectActionListener != null) {
                        objectActionListener.onObjectAction(video, menuItem.getType());
                    }
                }
                dialog.dismiss();
            }

            @Override
            public void onItemLongClick(View view, int pos, Object item) {
                //do nothing
            }
        });
        BaseRecyclerAdapter.setupRecyclerView(activity, rvContent, null, adapter, true);
        dialog.setContentView(view);
        dialog.setOnShowListener(dialog1 -> {

        });
        dialog.show();
    }

    /**
     * Rows for taking a new picture (113) and uploading one (112), plus cancel. No object is tied
     * to this menu.
     */
    public static void showImageOptions(BaseSlidingFragmentActivity activity, OnViewObjectListener listener) {
        ArrayList<ListItem> items = new ArrayList<>();
        items.add(new ListItem(activity.getString(R.string.channel_new_image), R.drawable.ic_menu_camera, null, 113));
        items.add(new ListItem(activity.getString(R.string.channel_upload_image), R.drawable.ic_setting_image, null, 112));
        items.add(new ListItem(activity.getString(R.string.btn_cancel_option), R.drawable.ic_close_option, null, 654));
        final ShareBottomDialog dialog = new ShareBottomDialog(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_more_tab_video, null, false);

        RecyclerView rvContent = view.findViewById(R.id.recycler_view);
        MenuAdapter adapter = new MenuAdapter(items);
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int pos, Object item) {
                if (item instanceof ListItem) {
                    ListItem menuItem = (ListItem) item;
                    if (listener != null) {
                        // Uses a different listener type: both object arguments are null and only
                        // the code identifies the row.
                        listener.onViewItemAction(null, null, menuItem.getType());
                    }
                }
                dialog.dismiss();
            }

            @Override
            public void onItemLongClick(View view, int pos, Object item) {
                //do nothing
            }
        });
        BaseRecyclerAdapter.setupRecyclerView(activity, rvContent, null, adapter, true);
        dialog.setContentView(view);
        dialog.setOnShowListener(dialog1 -> {

        });
        dialog.show();
    }

    /**
     * Uses its own music layout. Rows are share, add to favorites (655) and cancel, and the song
     * is reported with the code.
     */
    public static void showMusicOptions(BaseSlidingFragmentActivity activity, AllModel song, ObjectActionListener2 objectActionListener) {
        ArrayList<ListItem> items = new ArrayList<>();
        items.add(new ListItem(activity.getString(R.string.share), R.drawable.ic_share_option, null, 192));
        items.add(new ListItem(activity.getString(R.string.add_favorite), R.drawable.ic_movie_liked_option, null, 655));
        items.add(new ListItem(activity.getString(R.string.btn_cancel_option), R.drawable.ic_close_option, null, 654));
        final ShareBottomDialog dialog = new ShareBottomDialog(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_more_tab_music, null, false);

        RecyclerView rvContent = view.findViewById(R.id.recycler_view);
        MenuAdapter adapter = new MenuAdapter(items);
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int pos, Object item) {
                if (item instanceof ListItem) {
                    ListItem menuItem = (ListItem) item;
                    if (objectActionListener != null) {
                        objectActionListener.onObjectAction(song, menuItem.getType());
                    }
                }
                dialog.dismiss();
            }

            @Override
            public void onItemLongClick(View view, int pos, Object item) {
                //do nothing
            }
        });
        BaseRecyclerAdapter.setupRecyclerView(activity, rvContent, null, adapter, true);
        dialog.setContentView(view);
        dialog.setOnShowListener(dialog1 -> {

        });
        dialog.show();
    }

    /**
     * Share and cancel are always present. The favorite and later rows are added between them only
     * when the account manager says this is the first launch.
     */
    public static void showMovieFavoriteOptions(BaseSlidingFragmentActivity activity, Movie movie, ObjectActionListener2 objectActionListener) {
        ArrayList<ListItem> items = new ArrayList<>();
        items.add(new ListItem(activity.getString(R.string.share), R.drawable.ic_share_option, null, 192));
        // If isFirstLaunch() is false the menu holds two rows, share (192) and cancel (654). If it
        // is true it holds four, in the order share, favorite (655), later (656), cancel.
        if (ApplicationController.getInstance().getAccountManager().isFirstLaunch()) {
            items.add(new ListItem(activity.getString(R.string.add_favorite), R.drawable.ic_movie_liked_option, null, 655));
            items.add(new ListItem(activity.getString(R.string.add_later), R.drawable.ic_movie_later_option, null, 656));
        }
        items.add(new ListItem(activity.getString(R.string.btn_cancel_option), R.drawable.ic_close_option, null, 654));
        final ShareBottomDialog dialog = new ShareBottomDialog(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_more_tab_movie, null, false);

        RecyclerView rvContent = view.findViewById(R.id.recycler_view);
        MenuAdapter adapter = new MenuAdapter(items);
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int pos, Object item) {
                if (item instanceof ListItem) {
                    ListItem menuItem = (ListItem) item;
                    if (objectActionListener != null) {
                        objectActionListener.onObjectAction(movie, menuItem.getType());
                    }
                }
                dialog.dismiss();
            }

            @Override
            public void onItemLongClick(View view, int pos, Object item) {
                //do nothing
            }
        });
        BaseRecyclerAdapter.setupRecyclerView(activity, rvContent, null, adapter, true);
        dialog.setContentView(view);
        dialog.setOnShowListener(dialog1 -> {

        });
        dialog.show();
    }

    /**
     * Two rows, share and cancel. The news item goes back with the chosen row's code.
     */
    public static void showNewsOptions(BaseSlidingFragmentActivity activity, NewsItem news, ObjectActionListener2 objectActionListener) {
        ArrayList<ListItem> items = new ArrayList<>();
        items.add(new ListItem(activity.getString(R.string.share), R.drawable.ic_share_option, null, 192));
        items.add(new ListItem(activity.getString(R.string.btn_cancel_option), R.drawable.ic_close_option, null, 654));
        final ShareBottomDialog dialog = new ShareBottomDialog(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_more_tab_movie, null, false);

        RecyclerView rvContent = view.findViewById(R.id.recycler_view);
        MenuAdapter adapter = new MenuAdapter(items);
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int pos, Object item) {
                if (item instanceof ListItem) {
                    ListItem menuItem = (ListItem) item;
                    if (objectActionListener != null) {
                        objectActionListener.onObjectAction(news, menuItem.getType());
                    }
                }
                dialog.dismiss();
            }

            @Override
            public void onItemLongClick(View view, int pos, Object item) {
                //do nothing
            }
        });
        BaseRecyclerAdapter.setupRecyclerView(activity, rvContent, null, adapter, true);
        dialog.setContentView(view);
        dialog.setOnShowListener(dialog1 -> {

        });
        dialog.show();
    }
    /**
     * Same as showMoreOptions; the content item is passed through as the reported object.
     */
    public static void showContentOptions(BaseSlidingFragmentActivity activity, ContentItem content, ObjectActionListener2 objectActionListener) {
        showMoreOptions(activity, content, objectActionListener);
    }

    /**
     * Share and cancel for any item (a content, a channel): the chosen row's type goes back with
     * the item.
     */
    public static void showMoreOptions(BaseSlidingFragmentActivity activity, Object content, ObjectActionListener2 objectActionListener) {
        // Builds the same two rows as showNewsOptions, so any item type gets a share-or-cancel
        // menu.
        ArrayList<ListItem> items = new ArrayList<>();
        items.add(new ListItem(activity.getString(R.string.share), R.drawable.ic_share_option, null, 192));
        items.add(new ListItem(activity.getString(R.string.btn_cancel_option), R.drawable.ic_close_option, null, 654));
        final ShareBottomDialog dialog = new ShareBottomDialog(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_more_tab_movie, null, false);

        RecyclerView rvContent = view.findViewById(R.id.recycler_view);
        MenuAdapter adapter = new MenuAdapter(items);
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int pos, Object item) {
                if (item instanceof ListItem) {
                    ListItem menuItem = (ListItem) item;
                    if (objectActionListener != null) {
                        objectActionListener.onObjectAction(content, menuItem.getType());
                    }
                }
                dialog.dismiss();
            }

            @Override
            public void onItemLongClick(View view, int pos, Object item) {
                //do nothing
            }
        });
        BaseRecyclerAdapter.setupRecyclerView(activity, rvContent, null, adapter, true);
        dialog.setContentView(view);
        dialog.setOnShowListener(dialog1 -> {

        });
        dialog.show();
    }

    /**
     * Always shows the add-to-favorites row (655), unlike showMovieFavoriteOptions, which shows it
     * only on first launch.
     */
    public static void showFavoriteOptions(BaseSlidingFragmentActivity activity, Object object, ObjectActionListener2 objectActionListener) {
        ArrayList<ListItem> items = new ArrayList<>();
        items.add(new ListItem(activity.getString(R.string.share), R.drawable.ic_share_option, null, 192));

        items.add(new ListItem(activity.getString(R.string.add_favorite), R.drawable.ic_movie_liked_option, null, 655));

        items.add(new ListItem(activity.getString(R.string.btn_cancel_option), R.drawable.ic_close_option, null, 654));
        final ShareBottomDialog dialog = new ShareBottomDialog(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_more_tab_movie, null, false);

        RecyclerView rvContent = view.findViewById(R.id.recycler_view);
        MenuAdapter adapter = new MenuAdapter(items);
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int pos, Object item) {
                if (item instanceof ListItem) {
                    ListItem menuItem = (ListItem) item;
                    if (objectActionListener != null) {
                        objectActionListener.onObjectAction(object, menuItem.getType());
                    }
                }
                dialog.dismiss();
            }

            @Override
            public void onItemLongClick(View view, int pos, Object item) {
                //do nothing
            }
        });
        BaseRecyclerAdapter.setupRecyclerView(activity, rvContent, null, adapter, true);
        dialog.setContentView(view);
        dialog.setOnShowListener(dialog1 -> {

        });
        dialog.show();
    }

    /**
     * Shows no dialog. It goes straight to the upload screen with the device source type.
     */
    public static void showUploadVideo(BaseSlidingFragmentActivity activity) {
        UploadVideoActivity.start(activity, UploadVideoActivity.TYPE_DEVICE);
    }

    /**
     * Six rows for the message list: mark all read (619), call history (673), new group (119), new
     * call (228), new message (674) and cancel.
     */
    public static void showNewMessageOptions(BaseSlidingFragmentActivity activity, OnViewObjectListener listener) {
        ArrayList<ListItem> items = new ArrayList<>();
        items.add(new ListItem(activity.getString(R.string.menu_mark_read_all), R.drawable.ic_mark_all_read, null, 619));
        items.add(new ListItem(activity.getString(R.string.menu_call_history), R.drawable.ic_clock, null, 673));
        items.add(new ListItem(activity.getString(R.string.create_new_group), R.drawable.ic_group, null, 119));
        items.add(new ListItem(activity.getString(R.string.title_new_call), R.drawable.ic_new_call, null, 228));
        items.add(new ListItem(activity.getString(R.string.new_message), R.drawable.ic_send, null, 674));
        items.add(new ListItem(activity.getString(R.string.btn_cancel_option), R.drawable.ic_close_option, null, 654));
        final ShareBottomDialog dialog = new ShareBottomDialog(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_more_tab_video, null, false);

        RecyclerView rvContent = view.findViewById(R.id.recycler_view);
        MenuAdapter adapter = new MenuAdapter(items);
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int pos, Object item) {
                if (item instanceof ListItem) {
                    ListItem menuItem = (ListItem) item;
                    if (listener != null) {
                        // As in the image menu, only the code says which row was chosen; both
                        // object arguments are null.
                        listener.onViewItemAction(null, null, menuItem.getType());
                    }
                }
                dialog.dismiss();
            }

            @Override
            public void onItemLongClick(View view, int pos, Object item) {
                //do nothing
            }
        });
        BaseRecyclerAdapter.setupRecyclerView(activity, rvContent, null, adapter, true);
        dialog.setContentView(view);
        dialog.setOnShowListener(dialog1 -> {

        });
        dialog.show();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public static ShareBottomDialog showPlaybackSpeedOptions(BaseSlidingFragmentActivity activity, float curSpeed, ObjectActionListener2 objectActionListener) {
        // Returns null without building anything if there is no activity or it is closing. Callers
        // must check for null before using the result.
        if (activity == null || activity.isFinishing()) return null;
        ArrayList<ListItem> items = new ArrayList<>();
        // Exact float comparison marks the current speed. With curSpeed 1.5f only the 1.5x row
        // gets the selected icon. A value not in the list, such as 1.3f, leaves every row
        // unselected.
        items.add(new ListItem("0.25x", curSpeed == 0.25f ? R.drawable.ic_circle_selected : R.drawable.ic_circle_unselected, 0.25f, 121));
        items.add(new ListItem("0.5x", curSpeed == 0.5f ? R.drawable.ic_circle_selected : R.drawable.ic_circle_unselected, 0.5f, 121));
        items.add(new ListItem("0.75x", curSpeed == 0.75f ? R.drawable.ic_circle_selected : R.drawable.ic_circle_unselected, 0.75f, 121));
        // The normal-speed row takes its title from resources, while the other speeds use fixed
        // strings. Its payload is 1f.
        items.add(new ListItem(activity.getString(R.string.normal), curSpeed == 1.0f ? R.drawable.ic_circle_selected : R.drawable.ic_circle_unselected, 1f, 121));
        items.add(new ListItem("1.25x", curSpeed == 1.25f ? R.drawable.ic_circle_selected : R.drawable.ic_circle_unselected, 1.25f, 121));
        items.add(new ListItem("1.5x", curSpeed == 1.5f ? R.drawable.ic_circle_selected : R.drawable.ic_circle_unselected, 1.5f, 121));
        // Every speed row shares type 121, so the listener learns the chosen speed from the
        // payload, not from the code.
        items.add(new ListItem("2.0x", curSpeed == 2f ? R.drawable.ic_circle_selected : R.drawable.ic_circle_unselected, 2f, 121));
        // Cancel has a null payload, so the listener receives (null, 654) for it.
        items.add(new ListItem(activity.getString(R.string.btn_cancel_option), R.drawable.ic_close_option, null, 654));
        final ShareBottomDialog dialog = new ShareBottomDialog(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_playback_speedd_video, null, false);
        // Only in landscape is the sheet narrowed. In portrait the layout's own width is kept.
        if (ScreenUtils.isLandscape(activity)) {
            try {
                int screenWidth = ScreenUtils.getScreenWidth(activity);
                // On a 2340 by 1080 landscape screen the width becomes 1080.
                int screenHeight = ScreenUtils.getScreenHeight(activity);
                // limit the width to the shorter screen side
                view.getLayoutParams().width = Math.min(screenWidth, screenHeight);

                view.requestLayout();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        RecyclerView rvContent = view.findViewById(R.id.recycler_view);
        MenuAdapter adapter = new MenuAdapter(items);
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int pos, Object item) {
                if (item instanceof ListItem) {
                    ListItem menuItem = (ListItem) item;
                    if (objectActionListener != null) {
                        // Unlike the other menus, the first argument is the row's payload, for
                        // example 0.75f for the 0.75x row, not a content object.
                        objectActionListener.onObjectAction(menuItem.getPayload(), menuItem.getType());
                    }
                }
                dialog.dismiss();
            }

            @Override
            public void onItemLongClick(View view, int pos, Object item) {
                //do nothing
            }
        });
        BaseRecyclerAdapter.setupRecyclerView(activity, rvContent, null, adapter, true);
        dialog.setContentView(view);
        dialog.setOnShowListener(dialog1 -> {
            // The behavior is only reachable once the dialog is showing, which is why this setup
            // is in the show listener. If none is found the sheet keeps its defaults.
            BottomSheetBehavior mBehavior = dialog.findSheetBehavior();
            if (mBehavior != null) {
                int layoutHeight = ScreenUtils.getScreenHeight(activity);
                // The peek height is the full screen height, so the sheet opens showing its whole
                // content.
                mBehavior.setPeekHeight(layoutHeight);
                BottomSheetBehavior.BottomSheetCallback mBottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(@NonNull View bottomSheet, int newState) {
                        // Dragging the sheet fully down hides it, and this closes the dialog so it
                        // does not linger behind the hidden sheet.
                        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                    }
                };
                // Set on each show, so the hide-to-dismiss rule applies every time this dialog
                // opens.
                mBehavior.setBottomSheetCallback(mBottomSheetCallback);
            }
        });
        dialog.show();
        // Returned so the caller can keep a handle and close the menu later.
        return dialog;
    }

}
