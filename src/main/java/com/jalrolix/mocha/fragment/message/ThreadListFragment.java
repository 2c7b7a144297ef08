/*
 * Shows the user's chat threads in a RecyclerView, with server banners, an official-page strip and
 * a section title placed ahead of the threads in one mixed item list. Threads come from the
 * message manager through getSortedThreads, which drops hidden threads and puts pinned ones first.
 * notifyAdapterChanged then rebuilds the items, and loadThreadMessages inserts the page strip when
 * it answers. Message, contact, config and data-state callbacks can arrive on other threads, so
 * most of their view work is posted through handler, which onResume creates. Select mode starts on
 * a long press, uses each thread's archived flag as its check mark, and trades EventBus events
 * with TabMobileFragment for select-all, pin, hide and delete. onCreate and onDestroy pair the
 * EventBus and long-lived registrations, and onResume and onPause pair the data listeners, which
 * onResume adds only once the app reports its data ready.
 */
package com.jalrolix.mocha.fragment.message;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.call.AccountManager2;
import app.call.AppSettings;
import app.call.ServerConfig;
import app.call.PhoneBook;
import app.call.ErrorMessages;
import app.call.MessageBusiness;
import app.call.PageCallbacks;
import app.api.response.ApiResponse;
import app.listener.ContactChangeListener;
import app.listener.DataStateListener;
import app.listener.MessageEventListener;
import app.listener.LoadDataListener;
import app.listener.OnViewObjectListener;
import app.listener.LoadAllDoneListener;
import app.listener.ProfileChangeListener;
import app.listener.StringBoolListener;
import c.g.b.menu.Logger;
import api.request.CallReportApi;
import api.request.EventLogger;
import app.game.http.HttpRequest;
import app.tabvideo.bridge.AppPrefs;
import home.ui.BaseFragment2;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.HomeActivity;
import com.jalrolix.mocha.activity.SettingActivity;
import com.jalrolix.mocha.adapter.message.ThreadListAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.BannerMocha;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.PageList;
import com.jalrolix.mocha.database.model.PrefixModel;
import com.jalrolix.mocha.database.model.OfficialPage;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.fragment.home.tabmobile.TabMobileFragment;
import com.jalrolix.mocha.fragment.setting.SettingNotificationFragment;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.helper.DeepLinkHandler;
import com.jalrolix.mocha.helper.DialogHelper;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.KeyboardHelper;
import com.jalrolix.mocha.helper.ListenerManager;
import com.jalrolix.mocha.helper.LogUploader;
import com.jalrolix.mocha.helper.PrefixHelper;
import com.jalrolix.mocha.helper.StorageStrategy;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.helper.action.ActionHelper;
import com.jalrolix.mocha.helper.action.InviteFriendHelper;
import com.jalrolix.mocha.helper.action.OfficialPageHelper;
import com.jalrolix.mocha.helper.messaging.GroupAction;
import com.jalrolix.mocha.helper.messaging.MessageListTask;
import com.jalrolix.mocha.helper.workmanager.SettingNotiWorkScheduler;
import com.jalrolix.mocha.module.keeng.utils.AppPreferences;
import com.jalrolix.mocha.module.security.helper.SecurityApi;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.dialog.ConfirmDialog;
import com.jalrolix.mocha.ui.dialog.ConfirmDialog2;
import com.jalrolix.mocha.ui.dialog.DismissListener;
import com.jalrolix.mocha.ui.dialog.ResultCallback2;
import com.jalrolix.mocha.ui.ItemClickListener;
import com.jalrolix.mocha.ui.recyclerview.headerfooter.HeaderFooterAdapter;
import com.jalrolix.mocha.ui.view.selection.SelectionHelper;
import com.jalrolix.mocha.ui.view.selection.SelectionTouchListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.x.z;

/**
 * Implements many callback interfaces. Several of them (failure, sync, roster, cover, Facebook,
 * string toggle) have empty bodies, and the others mostly redraw or re-sort the list.
 */
public class ThreadListFragment extends BaseFragment2 implements
        MessageEventListener, ContactChangeListener,
        LoadDataListener, StringBoolListener,
        ServerConfig.ConfigChangeListener, DataStateListener, OnViewObjectListener, View.OnClickListener,
        LoadAllDoneListener, PrefixHelper.PrefixUpdateListener, ProfileChangeListener {

    private static final String TAG = ThreadListFragment.class.getSimpleName();
    private ApplicationController app;
    private HomeActivity homeActivity;
    private ThreadListAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * The sorted list returned by getSortedThreads. Indexes into it are thread indexes, not
     * adapter positions, and the archived flag on its models is the selection mark.
     */
    private ArrayList<ThreadModel> threads;
    /**
     * Banners taken from serverConfig. notifyAdapterChanged removes expired ones from this list
     * and onBannerClick removes clicked ones, so changes here persist until the list is read again
     * from serverConfig.
     */
    private ArrayList<BannerMocha> banners;
    private MessageBusiness messageManager;
    private PhoneBook contactManager;
    private ServerConfig serverConfig;
    private AccountManager2 myAccount;
    private TextView noteEmptyText;

    private ProgressLoading loadingProgress;
    private View noMessageLayout;
    private View noThreadLayout;
    private TextView numberContactText;
    private TextView noteThereAreText;
    private TextView noteContactsText;
    private View rootView;
    /**
     * Set true once the app's data is ready, in onResume or onLoadDataComplete. Until then
     * updateEmptyViews keeps the no-message layout hidden.
     */
    private boolean dataReady = false;
    /**
     * Turns true on the first long press of a thread. It turns false again only on a
     * BackPressEvent that asks for a reset.
     */
    private boolean selectMode = false;
    /**
     * Time at the start of onResume, used to log how long onResume took.
     */
    long lastResumeTime;
    /**
     * True while the enter animation of animateListShift runs. The layout manager reads it to
     * block vertical scrolling meanwhile.
     */
    private boolean animating = false;
    private SelectionTouchListener selectionTouchListener;

    private RelativeLayout chatMoreLayout;
    private TextView chatMoreOptionText;

    private AppSettings appSettings;
    private TextView disableNotifyText;
    /**
     * Inflated in initViews and added to loadMoreAdapter as its footer. It holds chatMoreLayout
     * and chatMoreOptionText, whose visibility the two footer methods set.
     */
    private View footerView;


    /**
     * Caches the app-wide services used everywhere below. The cast means the fragment must be
     * attached to a HomeActivity, or it fails with ClassCastException. The inner tasks read
     * resources in their constructors, so they can only be built after this has run.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Logger.d(TAG, "onAttach");
        homeActivity = (HomeActivity) activity;
        app = (ApplicationController) homeActivity.getApplicationContext();
        messageManager = app.getMessageBusiness();
        contactManager = app.getPhoneBook();
        myAccount = app.getAccountManager();
        serverConfig = app.getServerConfig();
        appSettings = AppSettings.getInstance(app);
        resources = homeActivity.getResources();
    }

    /**
     * The order matters. initViews finds recyclerView and inflates footerView, which initAdapter
     * needs. setupClickListeners then calls adapter.setClickListener, so it must come after
     * initAdapter. The footer is hidden again here because the call made inside initViews ran
     * before loadMoreAdapter existed and returned early.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.d(TAG, "onCreateView");
        rootView = inflater.inflate(R.layout.fragment_thread_list_recycleview, container, false);
        // Read before any thread sorting, so getSortedThreads writes the preference only on the
        // first launch that finds a visible unpinned thread.
        hasMessageYet = app.getPref().getBoolean("PREF_HAS_MESSAGE_YET", false);
        ListenerManager.getInstance().addProfileListener(this);
        initViews(rootView, container, inflater);
        initAdapter();
        setupClickListeners();
        updateFooterVisibility(false, false);
        initBaseView(inflater, container, rootView);
        return rootView;
    }

    /**
     * Binds the views, sets up the layout manager and selection touch handling, and inflates the
     * footer. It runs from onCreateView before the adapter is created.
     */
    private void initViews(View view, ViewGroup container, LayoutInflater inflater) {
        recyclerView = view.findViewById(R.id.message_list_recycleview);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()) {
            @Override
            public boolean canScrollVertically() {
                return !animating && super.canScrollVertically(); // Khóa scroll khi đang animate
            }
        });
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // With no item animator, the many notifyDataSetChanged calls redraw rows without change
        // animations.
        recyclerView.setItemAnimator(null);
        // initSelection attaches its touch listener to recyclerView, so it must run after
        // recyclerView is found just above.
        initSelection();

        noteEmptyText = view.findViewById(R.id.message_list_note_empty);
        loadingProgress = view.findViewById(R.id.message_list_loading_progressbar);
        noMessageLayout = view.findViewById(R.id.no_message_layout);
        noThreadLayout = view.findViewById(R.id.rlNoThreadRoot);
        numberContactText = view.findViewById(R.id.number_contact);
        noteThereAreText = view.findViewById(R.id.note_there_are);
        noteContactsText = view.findViewById(R.id.note_contacts);
        KeyboardHelper.setupHideKeyboard(view, homeActivity);
        footerView = inflater.inflate(R.layout.footer_hold_more_option, container, false);
        chatMoreLayout = footerView.findViewById(R.id.chat_more_layout);
        chatMoreOptionText = footerView.findViewById(R.id.chat_more_option_text);
        EllipsisTextView chatMoreNumberContent = footerView.findViewById(R.id.chat_more_number_content);
        loadingProgress.setEnabled(true);
        // On this first pass loadMoreAdapter is still null, so the footer calls inside initFooter
        // return at once. Only the empty-text and no-message layout updates take effect, and those
        // need the text views and loadingProgress bound above.
        initFooter();
        disableNotifyText = view.findViewById(R.id.tvw_disable_notify);
    }

    @Override
    protected String getScreenName() {
        return "Chat";
    }

    /**
     * The typing indicator on a row is cleared 10 000 ms after the last typing signal, unless a
     * sent message or onPause clears it sooner.
     */
    private static int typingTimeoutMillis = 10000;
    private boolean hasMessageYet = false; // đánh dấu để biết lần đầu dùng
    private boolean visibleToUser = false;

    // typing
    private ThreadModel typingThread = null;
    private CountDownTimer typingTimer;
    /**
     * -1 means the number of app users in contacts is not known yet. updateEmptyViews keeps the
     * empty layout hidden while it is negative, and uses singular wording for 0 or 1.
     */
    private int supportCount = -1;

    /**
     * Created on the main thread in onResume, or lazily in notifyAdapterChanged and
     * onConfigBannerChanged. Callbacks from other threads post view work to it. Some of them drop
     * the work while it is still null.
     */
    private Handler handler;
    private Resources resources;

    /**
     * initListeners must run first, because it installs the adapter's item click listener and the
     * scroll listener. The three view clicks all go to onClick.
     */
    private void setupClickListeners() {
        initListeners();
        chatMoreLayout.setOnClickListener(this);
        disableNotifyText.setOnClickListener(this);
        noThreadLayout.setOnClickListener(this);
    }

    /**
     * Hides the empty note and refreshes the empty layout. It shows the footer with its option
     * text only when threads exist.
     */
    private void initFooter() {
        noteEmptyText.setVisibility(View.GONE);
        updateEmptyViews();
        if (threads != null && !threads.isEmpty()) updateFooterVisibility(true, false);
        else updateFooterVisibility(false, false);
    }

    /**
     * Each call builds a new 10 s timer and assigns it to typingTimer. onMessageIdSent cancels the
     * old timer before calling this. When the timer finishes, it clears the typing flag and posts
     * a redraw, but only if both typingThread and handler still exist.
     */
    private void startTypingTimer() {
        Logger.i(TAG, "startCountdownTimerReceiveTyping");
        typingTimer = new CountDownTimer(typingTimeoutMillis, typingTimeoutMillis) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                Logger.i(TAG, "onFinish");
                if (typingThread != null) {
                    Logger.i(TAG, "onFinish---mThreadTyping != null");
                    typingThread.setReceivingTyping(false);
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Logger.i(TAG, "onFinish---mThreadTyping != notifyDataSetChanged");
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        };
        typingTimer.start();
    }

    /**
     * Calls leaveRoom for the thread in the background. It treats response codes 200, 404, 415 and
     * 416 as done and shows nothing. Any other code shows the text ErrorMessages maps it to. For
     * example, 404 closes quietly, while 500 opens an info dialog.
     */
    private class DeleteGroupChatTask extends AsyncTask<ThreadModel, Void, ApiResponse> {
        private String title, message;
        private ThreadModel group;

        public DeleteGroupChatTask() {
            title = resources.getString(R.string.title_delete_groupchat);
            message = resources.getString(R.string.msg_waiting);
        }

        @Override
        protected ApiResponse doInBackground(ThreadModel... threadModels) {
            // Kept in a field, though onPostExecute here only reads the response.
            group = threadModels[0];
            return app.getMessageBusiness().leaveRoom(group);
        }

        @Override
        protected void onPreExecute() {
            homeActivity.showLoading(title, message);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ApiResponse response) {
            homeActivity.dismissLoadingDialog();
            int code = response.getCode();
            // Reads getCode from the response with no null check, so leaveRoom is expected to
            // return a response object.
            if (code != 200 && code != 404 && code != 415 && code != 416) {
                String errorstr = resources.getString(ErrorMessages.getErrorStringRes(code));
                homeActivity.showInfoDialog(title, errorstr);
            }
            super.onPostExecute(response);
        }
    }

    /**
     * Calls leaveThread for the group in the background. It accepts the same four codes as
     * DeleteGroupChatTask, but on success it also posts a local leave notice and reloads the
     * stranger music data.
     */
    private class LeaveGroupTask extends AsyncTask<ThreadModel, Void, ApiResponse> {
        private String title, message;
        private ThreadModel group;

        public LeaveGroupTask() {
            title = resources.getString(R.string.title_leave_groupchat);
            message = resources.getString(R.string.msg_waiting);

        }

        @Override
        protected ApiResponse doInBackground(ThreadModel... threadModels) {
            group = threadModels[0];
            // The analytics event is logged from doInBackground, before leaveThread is called.
            homeActivity.logSelectContent(R.string.ga_category_message_setting, R.string.leave_group, R.string.leave_group);
            return app.getMessageBusiness().leaveThread(group);
        }

        @Override
        protected void onPreExecute() {
            homeActivity.showLoading(title, message);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ApiResponse response) {
            homeActivity.dismissLoadingDialog();
            int code = response.getCode();
            // Same accepted set as DeleteGroupChatTask: 200, 404, 415 and 416 count as left, and
            // every other code shows the mapped error text.
            if (code == 200 || code == 404 || code == 415 || code == 416) {
                String myJid = app.getAccountManager().getJidNumber();
                String msg = resources.getString(R.string.msg_noti_leave);
                Date date = new Date();
                // send a noti
                app.getMessageBusiness().sendGroupNotification(app, group, "packetId-leave-111", group.getOwnerNumber(), myJid, msg, z.b_2.leave, date.getTime(), null, GroupAction.leave.name());
                app.getStrangerMusicManager().reloadData(false);
            } else {
                String errorstr = resources.getString(ErrorMessages.getErrorStringRes(code));
                homeActivity.showInfoDialog(title, errorstr);
            }
            super.onPostExecute(response);
        }
    }

    /**
     * Sets the flag in memory and in the preferences, so the next onCreateView starts with it true
     * and getSortedThreads stops writing it.
     */
    private void markHasMessageYet() {
        hasMessageYet = true;
        app.getPref().edit().putBoolean("PREF_HAS_MESSAGE_YET", true).apply();
    }

    /**
     * Skips the work when security is off or when the stored fetch time falls today. Otherwise it
     * loads the security config and data 30 s later on the calling thread's looper, which is the
     * main thread when called from onResume.
     */
    private void scheduleSecurityDataUpdate() {
        if (!app.getServerConfig().isSecurityEnabled())
            return;

        long lastTime = AppPreferences.getInstance(app).getLong("PREF_LAST_TIME_GET_SECURITY_DATA", 0L);
        if (TimeHelper.isToday(lastTime)) {
            Logger.d(TAG, "Security data was updated today");
            return;
        }

        Logger.d(TAG, "start get data Security after 30 second");
        int delayedInMs = 30000;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Tests the captured lastTime again rather than reading the preference anew. Both
                // loads get a null callback.
                if (app != null && !TimeHelper.isToday(lastTime)) {
                    SecurityApi.getInstance().loadSecurityConfig(null);
                    SecurityApi.getInstance().loadSecurityData(null);
                }
            }
        }, delayedInMs);
    }

    /**
     * Same pattern as scheduleSecurityDataUpdate. It needs log upload enabled on the account and a
     * stored upload time that is not today, then uploads through LogUploader after 30 s.
     */
    private void scheduleLogUpload() {
        if (!app.getAccountManager().isUploadLogEnabled())
            return;

        SharedPreferences settings = app.getPref();
        long oldTime = settings.getLong("PREF_LAST_TIME_UPLOAD_LOG", 0L);
        if (TimeHelper.isToday(oldTime)) {
            Logger.d(TAG, "File was uploaded today");
            return;
        }

        Logger.d(TAG, "start upload after 30 second");
        int delayedInMs = 30000;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (app != null) {
                    LogUploader.getInstance(app).uploadLog();
                }
            }
        }, delayedInMs);
    }

    /**
     * Picks the wording and the no-message layout visibility. For example, with threads empty,
     * loading hidden, supportCount 3 and dataReady true, the plural text shows and the layout is
     * visible. With supportCount -1 the layout stays hidden.
     */
    private void updateEmptyViews() {
        if (supportCount <= 1) {
            noteThereAreText.setText(R.string.there_is);
            noteContactsText.setText(R.string.number_in_contact);
        } else {
            noteThereAreText.setText(R.string.has);
            noteContactsText.setText(R.string.numbers_in_contact);
        }
        // Any thread hides the empty layout, and so does a visible loading spinner. Only an empty
        // list with a known contact count and ready data shows it.
        if(threads != null && !threads.isEmpty()) noMessageLayout.setVisibility(View.GONE);
        else if(loadingProgress.getVisibility() == View.VISIBLE) noMessageLayout.setVisibility(View.GONE);
        else {
            if(supportCount < 0 || !dataReady) noMessageLayout.setVisibility(View.GONE);
            else noMessageLayout.setVisibility(View.VISIBLE);
        }
        noteEmptyText.setVisibility(View.GONE);
    }

    /**
     * Records visibility for trackBannerView. On becoming visible it rechecks whether the list
     * fits on screen.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;

        if (visibleToUser) {
            updateScrollNestedState();
        }

        Logger.d(TAG, "setUserVisibleHint: " + isVisibleToUser);
    }

    /**
     * If the first and last fully visible positions span the whole wrapped adapter, footer
     * included, the content fits. In that case it posts ContentFitEvent(true) and turns off nested
     * scrolling. For example, 5 rows plus the footer give a count of 6, and visible positions 0 to
     * 5 count as a fit. An empty items list also counts as a fit.
     */
    private void updateScrollNestedState() {
        if (recyclerView != null && loadMoreAdapter != null) {
            if (items != null && !items.isEmpty()) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null) return;

                int firstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                int lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();

                if (firstCompletelyVisibleItemPosition == 0
                        && lastCompletelyVisibleItemPosition == loadMoreAdapter.getItemCount() - 1) {
                    EventBus.getDefault().post(new TabMobileFragment.ContentFitEvent(true));
                    recyclerView.setNestedScrollingEnabled(false);
                } else {
                    // có thể cuộn
                    EventBus.getDefault().post(new TabMobileFragment.ContentFitEvent(false));
                    recyclerView.setNestedScrollingEnabled(true);
                }
            } else {
                EventBus.getDefault().post(new TabMobileFragment.ContentFitEvent(true));
                recyclerView.setNestedScrollingEnabled(false);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Stores the count even when it is negative. The text and empty layout are updated on the
     * handler only when handler exists and the count is 0 or more.
     */
    @Override
    public void onContactListComplete(int totalUser) {
        supportCount = totalUser;
        if (handler != null && supportCount >= 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    numberContactText.setText("" + supportCount);
                    updateEmptyViews();
                }
            });
        }
    }

    /**
     * Visibility table. chatMoreLayout shows whenever visibleChatMore is true. The option text
     * shows only for (true, false). The footer hides only for (false, false). It does nothing
     * before loadMoreAdapter exists.
     */
    private void updateFooterVisibility(boolean isVisible, boolean visibleChatMore) {
        if (loadMoreAdapter == null) return;
        Logger.d(TAG, "hideOrVisibleFooter - isVisible: " + isVisible + " visibleChatMore: " + visibleChatMore);
        if (isVisible) {
            footerView.setVisibility(View.VISIBLE);
            if (visibleChatMore) {
                chatMoreLayout.setVisibility(View.VISIBLE);
                chatMoreOptionText.setVisibility(View.GONE);
            } else {
                chatMoreLayout.setVisibility(View.GONE);
                chatMoreOptionText.setVisibility(View.VISIBLE); // not show more thread
            }
        } else {
            if (visibleChatMore) {
                footerView.setVisibility(View.VISIBLE);
                chatMoreLayout.setVisibility(View.VISIBLE);
                chatMoreOptionText.setVisibility(View.GONE);
            } else {
                footerView.setVisibility(View.GONE);
                chatMoreLayout.setVisibility(View.GONE);
                chatMoreOptionText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Applies the same table as updateFooterVisibility. notifyAdapterChanged calls this one.
     */
    private void applyFooterVisibility(boolean isVisible, boolean visibleChatMore) {
        if (loadMoreAdapter == null) return;
        Logger.d(TAG, "hideOrVisibleFooter - isVisible: " + isVisible + " visibleChatMore: " + visibleChatMore);
        if (isVisible) {
            footerView.setVisibility(View.VISIBLE);
            if (visibleChatMore) {
                chatMoreLayout.setVisibility(View.VISIBLE);
                chatMoreOptionText.setVisibility(View.GONE);
            } else {
                chatMoreLayout.setVisibility(View.GONE);
                chatMoreOptionText.setVisibility(View.VISIBLE); // not show more thread
            }
        } else {
            if (visibleChatMore) {
                footerView.setVisibility(View.VISIBLE);
                chatMoreLayout.setVisibility(View.VISIBLE);
                chatMoreOptionText.setVisibility(View.GONE);
            } else {
                footerView.setVisibility(View.GONE);
                chatMoreLayout.setVisibility(View.GONE);
                chatMoreOptionText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Re-sorts from the manager and redraws. In select mode it recounts the flags first, so
     * selectedCount matches the new list after threads are added or removed.
     */
    private void reloadThreads() {
        threads = getSortedThreads();
        if (selectMode) countSelectedThreads();
        notifyAdapterChanged();
    }

    /**
     * Runs on each resume once data is ready. It schedules the log upload, starts the server
     * config with false, schedules the security fetch, then checks the ads data.
     */
    private void refreshData() {
        scheduleLogUpload();
        app.getServerConfig().start(false);
        scheduleSecurityDataUpdate();
        checkAdsMainTabData();
    }

    /**
     * Rebuilds items from threads and redraws. Before onCreateView, loadingProgress is null and
     * the method returns at once. Each call also starts loadThreadMessages, whose reply inserts
     * the page strip later.
     */
    private void notifyAdapterChanged() {
        Logger.d(TAG, "notifyChangeAdapter");
        if (loadingProgress == null) return;
        loadingProgress.setVisibility(View.GONE);
        updateEmptyViews();
        if (threads != null && !threads.isEmpty()) applyFooterVisibility(true, false);
        else applyFooterVisibility(false, false);
        if (threads != null) {
            // Banners go in front only when there is at least one thread. For example, 2 banners
            // (one expired) and 4 threads give [banner, t0, t1, t2, t3]. If threads is null, items
            // keeps its old content.
            items.clear();
            items.addAll(threads);
            if (!threads.isEmpty() && banners != null && !banners.isEmpty()) {
                ArrayList<BannerMocha> listExpire = new ArrayList<>();
                for (BannerMocha bannerMocha : banners) {
                    if (bannerMocha.isExpired()) listExpire.add(bannerMocha);
                }
                // The expired banners leave the banners field itself, not just this build of
                // items.
                banners.removeAll(listExpire);
                items.addAll(0, banners);
            }
        }
        // If the adapter is rebuilt here, it gets a new wrapper and footer but not the click
        // listeners from initListeners.
        if (adapter == null) initAdapter();
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        if (handler == null) handler = new Handler();
        updateScrollNestedState();
        // Runs after the redraw, so the page strip and title are inserted into the items just set.
        loadThreadMessages();
    }

    /**
     * Splits the manager's threads into pinned and the rest. For example, A (lastActivity set), B
     * (sortIndex 1), C (sendable) and D (not sendable) give [A, C], with A marked as the last
     * pinned thread. Any exception gives an empty list.
     */
    private ArrayList<ThreadModel> getSortedThreads() {
        long startTime = System.currentTimeMillis();
        try {
            ArrayList<ThreadModel> result = new ArrayList<>();
            ArrayList<ThreadModel> pin = new ArrayList<>();
            if (messageManager.getThreads() != null && !messageManager.getThreads().isEmpty()) {
                for (ThreadModel thread : messageManager.getThreads()) {
                    // hidden threads are skipped
                    if (thread.getSortIndex() == 1) continue;
                    // A non-zero lastActivity is what marks a thread as pinned here.
                    // togglePinSelectedThreads and hasUnpinnedSelection use the same test, and
                    // pinned threads skip the canSendTo check.
                    if (thread.getLastActivity() != 0L) {
                        pin.add(thread);
                    } else {
                        // Check dau tien xem thread con hien thi khong (neu no chua co tin nhan nao)
                        if (thread.canSendTo(messageManager)) {
                            result.add(thread);
                        }
                    }
                }
                // Only unpinned visible threads set the first-use flag.
                if(!result.isEmpty()) {
                    if (!hasMessageYet) {
                        markHasMessageYet();
                    }
                    Collections.sort(result, StorageStrategy.getThreadComparator());
                }

                if(!pin.isEmpty()) {
                    Collections.sort(pin, StorageStrategy.getPinnedComparator());
                    for (int i = 0; i < pin.size(); i++) {
                        // Every pinned thread is written on each run, so only the current last one
                        // keeps the true flag after the pin order changes.
                        if (i == (pin.size() - 1)) {
                            pin.get(i).setLastPinned(true);
                        } else {
                            pin.get(i).setLastPinned(false);
                        }
                    }
                    // Pinned threads go ahead of the sorted rest.
                    result.addAll(0, pin);
                }

                Logger.d(TAG, "[] getAndSortThreadMessages take " + (System
                        .currentTimeMillis() - startTime) + " ms");
            }
            return result;
        } catch (Exception e) {
            Logger.e(TAG, "Exception", e);
            return new ArrayList<>();
        }
    }

    /**
     * Creates the handler and adds the load-data and banner listeners on every resume, and onPause
     * removes them. The message and contact listeners and the list build wait for ready data.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.d(TAG, "[] onResume");
        lastResumeTime = System.currentTimeMillis();
        if (handler == null)
            handler = new Handler();

        ListenerManager.getInstance().addLoadDataListener(this);
        ListenerManager.getInstance().addBannerListener(this);

        homeActivity.setDataStateListener(this);
        // Listeners and the list are set up only once the app reports its data ready. Until then
        // the spinner shows, and onLoadDataComplete finishes the setup later.
        if (app.isDataReady()) {
            Logger.d(TAG, "[] onResume data ready");
            dataReady = true;
            messageManager.addListener(this);
            messageManager.addThreadListener(this);
            ListenerManager.getInstance().addContactListener(this);
            loadingProgress.setVisibility(View.GONE);

            // With no serverConfig the list gets an empty banner list instead of null.
            if (serverConfig != null) banners = serverConfig.getBanners();
            else banners = new ArrayList<>();
            // reloadThreads runs before supportCount is refreshed, so the empty views it updates
            // use the old count. The updateEmptyViews call just below corrects them.
            reloadThreads();
            supportCount = contactManager.getAppUserNumbers().size();
            if (supportCount >= 0) {
                numberContactText.setText(String.valueOf(supportCount));
                updateEmptyViews();
            }
            trackBannerView();
            refreshData();
        } else {
            loadingProgress.setVisibility(View.VISIBLE);
        }
        Logger.d(TAG, "[] onResume take " + (System.currentTimeMillis() - lastResumeTime) + " ms");
        lastResumeTime = System.currentTimeMillis();

        // The notice is hidden only when the system allows notifications and the app's own setting
        // is on. Otherwise the user can tap it to go to onClick.
        if (NotificationManagerCompat.from(app).areNotificationsEnabled() && appSettings.isNotificationOn()) {
            Logger.d(TAG, "enable notify");
            disableNotifyText.setVisibility(View.GONE);
        } else {
            Logger.d(TAG, "disable notify");
            disableNotifyText.setVisibility(View.VISIBLE);
        }

        // The dialog shown here is closed by onLoadAllDone.
        if (app.isLoadingData()) {
            homeActivity.showLoadingWithRes("", R.string.loadding_data);
        }
    }

    /**
     * Does nothing unless app.isFlagT() is true. In that case it switches CallReportApi tracking
     * off before checking whether the data was fetched today.
     */
    private void checkAdsMainTabData() {
        if (!app.isFlagT()) return;
        CallReportApi.getInstance().setTracking(false);

        AppPrefs instance = AppPrefs.getInstance();
        // The stored time is read as a Long and unboxed into a long.
        long oldTime = instance.get("PREF_LAST_TIME_GET_ADS_MAIN_TAB_DATA", Long.class);

        if (TimeHelper.isToday(oldTime)) {
            Logger.d(TAG, "AdsMainTab data was updated today");
            return;
        }

        Logger.d(TAG, "start get data AdsMainTab after 30 second");
    }

    /**
     * The reload is posted to the main thread. It is dropped while handler is null, before the
     * first onResume.
     */
    @Override
    public void onContactsChanged() {
        Logger.i(TAG, "onContactChange");
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    reloadThreads();
                }
            });
        }
    }

    /**
     * Closes the loading dialog that onResume opens while the app is still loading data.
     */
    @Override
    public void onLoadAllDone() {
        homeActivity.dismissLoadingDialog();
    }

    /**
     * Finishes what onResume skipped while data was not ready. handler has no null check here, but
     * this listener is added in onResume after handler is created. The contact count is read on
     * the calling thread and used inside the posted runnable.
     */
    @Override
    public void onLoadDataComplete() {
        Logger.i(TAG, "[] onDataReady begin");
        dataReady = true;
        messageManager.addListener(this);
        ListenerManager.getInstance().addContactListener(this);
        supportCount = contactManager.getAppUserNumbers().size();
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadingProgress.setVisibility(View.GONE);
                Logger.d(TAG, "onDataReady update UI contactSupport = " + supportCount);
                if (supportCount >= 0) {
                    numberContactText.setText(String.valueOf(supportCount));
                    updateEmptyViews();
                }
                // Reads the banners from serverConfig directly. Unlike onResume, it has no null
                // check on serverConfig.
                banners = serverConfig.getBanners();
                reloadThreads();
                trackBannerView();
            }
        });
    }

    /** The app's data (threads, contacts) finished loading: the list is built again. */
    @Override
    public void onDataReady() {
        postReloadThreads();
    }

    /** Sorts the threads again and redraws the list, on the main thread. */
    private void postReloadThreads() {
        // Dropped when handler is still null, before the first onResume.
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                threads = getSortedThreads();
                notifyAdapterChanged();
            }
        });
    }

    /**
     * Both arguments are ignored. The empty views are recomputed from the fragment's own fields on
     * the main thread.
     */
    @Override
    public void onDataStateChanged(boolean isEmpty, int error) {
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateEmptyViews();
            }
        });
    }

    /**
     * Runs on the calling thread. It scrolls the list back to the top.
     */
    @Override
    public void onDataEmpty() {
        if (recyclerView != null) recyclerView.smoothScrollToPosition(0);
    }

    /**
     * Contact presence changed, so every row is redrawn. The contacts argument is not used.
     */
    @Override
    public void onPresenceChanged(ArrayList<Contact> contacts) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Undoes the registrations made in onResume and removes the data-state listener from the
     * activity. It stops the typing timer and clears the indicator, so a resumed list does not
     * show stale typing.
     */
    @Override
    public void onPause() {
        super.onPause();
        Logger.d(TAG, "onPause");
        ListenerManager.getInstance().removeBannerListener(this);
        ListenerManager.getInstance().removeLoadDataListener(this);
        messageManager.removeListener(this);
        messageManager.removeChatListener(this);
        ListenerManager.getInstance().removeContactListener(this);
        homeActivity.setDataStateListener(null);
        if (typingTimer != null) {
            typingTimer.cancel();
            typingTimer = null;
        }
        if (typingThread != null)
            typingThread.setReceivingTyping(false);
    }

    /**
     * Undoes the registrations made in onCreate. It also cancels pending HTTP requests tagged
     * "LIST_MEDIA_BOX" and unregisters from EventBus after super.onDestroy.
     */
    @Override
    public void onDestroy() {
        ListenerManager.getInstance().removeLoadAllDoneListener(this);
        ListenerManager.getInstance().removePrefixUpdateListener(this);
        HttpRequest.cancelByTag("LIST_MEDIA_BOX");
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        Logger.d(TAG, "onDestroy");
    }

    @Override
    public void onDetach() {
        Logger.d(TAG, "onDetach");
        super.onDetach();
    }

    /**
     * Logs a view of the first banner, but only while the page is visible, threads and banners are
     * both non-empty, and the banner has a title. Banners are only drawn when threads exist, which
     * matches the thread check.
     */
    private void trackBannerView() {
        if (visibleToUser) {
            if (threads == null || threads.isEmpty()) return;
            if (banners == null || banners.isEmpty()) return;
            BannerMocha banner = banners.get(0);
            if(banner.getTitle()!=null) homeActivity.logSelectContent(resources.getString(R.string.ga_category_banner), banner.getTitle(), resources.getString(R.string.ga_label_banner_view));
        }
    }

    /*********************************************
     * tracking listener
     ************************************************/

    @Override
    public void onSeen(int threadId) {
        // No null check on handler. messageManager.addListener is only called in onResume and
        // onLoadDataComplete, after handler is created.
        handler.post(new Runnable() {
            @Override
            public void run() {
                reloadThreads();
            }
        });
    }

    /**
     * If the typing indicator is on this same thread, id compared to id, the indicator and its
     * timer stop, because the sent message replaces it. The reload is posted, and the notification
     * icon updates on the calling thread.
     */
    @Override
    public void onMessageSent(ChatMessage message, ThreadModel thread) {
        // notify lai danh sach
        if (typingThread != null && typingThread.getId() == thread.getId()) {
            if (typingTimer != null) {
                typingTimer.cancel();
                typingTimer = null;
            }
            typingThread.setReceivingTyping(false);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                reloadThreads();
            }
        });
        app.updateNotificationIcon();
    }

    @Override
    public void onMessageFailed(ChatMessage message, ThreadModel thread) {

    }

    /**
     * Here this callback drives the typing indicator. A null thread is looked up by number among
     * type-0 threads. A given thread is kept only if its type is 1, and it records the number. Any
     * earlier indicator is turned off first. For example, a null thread with number N finds the
     * type-0 thread whose display name equals N.
     */
    @Override
    public void onMessageIdSent(String phoneNumber, ThreadModel thread) {
        if (typingThread != null)
            typingThread.setReceivingTyping(false);
        if (thread == null) {
            thread = findThreadByNumber(phoneNumber);
        } else {
            if (thread.getThreadType() != 1) {
                thread = null;
            } else {
                thread.setTypingNumber(phoneNumber);
            }
        }
        if (thread != null) {
            typingThread = thread;
            typingThread.setReceivingTyping(true);
            // The redraw, the cancel of the old timer and the start of a fresh 10 s timer all run
            // together on the handler's thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.i(TAG, "phoneNumber: notifyDataSetChanged");
                    adapter.notifyDataSetChanged();
                    if (typingTimer != null) {
                        typingTimer.cancel();
                        typingTimer = null;
                    }
                    startTypingTimer();
                }
            });
        }
    }

    /**
     * find thread by number
     */
    private ThreadModel findThreadByNumber(String number) {
        // Returns the first type-0 thread whose display name equals the number. Null, empty input
        // or no threads give null.
        if (number == null || number.length() <= 0 || threads == null
                || threads.isEmpty())
            return null;
        for (ThreadModel threadModel : threads) {
            if (threadModel.getThreadType() == 0) {
                if (threadModel.getDisplayName().equals(number)) {
                    return threadModel;
                }
            }
        }
        return null;
    }

    @Override
    public void onSyncComplete() {

    }

    /** A thread's shared media changed: its row is drawn again. */
    @Override
    public void onMediaDetailUpdated(ChatMessage message, ThreadModel thread) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The argument, though named threads, is ignored. Banners are read again from serverConfig,
     * and only once app data is ready, because before that onResume or onLoadDataComplete will
     * read them.
     */
    @Override
    public void onConfigBannerChanged(ArrayList<BannerMocha> threads) {
        Logger.i(TAG, "onConfigBannerChanged: ");
        if (handler == null) handler = new Handler();

        if (app.isDataReady()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    banners = serverConfig.getBanners();
                    reloadThreads();
                    trackBannerView();
                }
            });
        }
    }

    /**
     * Unread counts show on the rows, and the empty-layout state is recomputed too.
     */
    @Override
    public void onUnreadCountChanged(int unreadCount) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                updateEmptyViews();
            }
        });
    }

    /**
     * A message state or server response changed, so the rows redraw. Neither argument is read.
     */
    @Override
    public void onMessageStateChanged(ChatMessage chatMessage,
                                      ApiResponse response) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * A toast with the given text shows only when the text is non-empty and messageAdded is false.
     * Otherwise nothing happens.
     */
    @Override
    public void onMessageAdded(int threadId, ChatMessage chatMessage,
                               boolean messageAdded, final String message) {
        if (message != null && message.length() > 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!messageAdded) {
                        homeActivity.showToastWithDuration(message, Toast.LENGTH_LONG);
                    }
                }
            });
        }
    }

    /**
     * The thread and action are not read. The rows redraw on the main thread.
     */
    @Override
    public void onModelAction(ThreadModel currentThread, int action) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onTyping(String threadID) {
        // no-thing
    }

    /**
     * A null or empty set does nothing. Otherwise only its size is logged, and the whole list is
     * re-sorted and redrawn.
     */
    private void onThreadsUpdated(HashSet<ThreadModel> threadsUpdated) {
        if (threadsUpdated == null || threadsUpdated.size() == 0) {
            return;
        }

        Logger.d(TAG, "onUpdateListThread: " + threadsUpdated.size());
        threads = getSortedThreads();
        notifyAdapterChanged();
    }

    /**
     * A reset clears every selection flag and selectedCount, leaves select mode in the adapter,
     * and slides the list back. Without a reset the event leaves the selection alone.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackPressEvent(TabMobileFragment.BackPressEvent event) {
        if (event.isResetSelect()) {
            selectMode = false;
            setAllSelected(false);
            if (adapter != null) {
                adapter.setSelectMode(false);
                adapter.notifyDataSetChanged();
                animateListShift(false);
            }
        }
    }

    /**
     * Select-all toggle from the header. If every thread is already selected, it goes back through
     * the activity. Otherwise it selects all and posts the count. For example, 5 threads with 2
     * selected become 5 selected, and it posts SelectedCountEvent(5, true, canPin).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabMobileHeaderEvent(TabMobileFragment.HeaderEvent headerEvent) {
        if (headerEvent == null) return;

        int positionClick = headerEvent.getPosition();
        if (positionClick == TabMobileFragment.HEADER_SELECT_ALL) { // select all / cancel
            boolean isAllSelected = threads != null && threads.size() == selectedCount;

            if (isAllSelected) {
                if (homeActivity != null)
                    homeActivity.onBackPressed();
            } else {
                setAllSelected(!isAllSelected);

                boolean hasSelectionToPin = hasUnpinnedSelection();
                EventBus.getDefault().post(new TabMobileFragment.SelectedCountEvent(selectedCount, !isAllSelected, hasSelectionToPin));

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Collects the selected threads. A non-empty stored hide-PIN means a PIN exists, which decides
     * whether requestPinForHideThreads goes straight to settings or asks first.
     */
    private void showHideThreadDialog() {
        if (threads == null || threads.isEmpty()) return;
        ArrayList<ThreadModel> listResult = new ArrayList<>();
        for (ThreadModel e : threads) {
            if (e.isArchived()) {
                listResult.add(e);
            }
        }
        if (!listResult.isEmpty()) {
            boolean hasPinConfig = !TextUtils.isEmpty(app.getPref().getString("PREF_PIN_HIDE_THREAD_CHAT", ""));
            requestPinForHideThreads(hasPinConfig, listResult);
        }
    }

    /**
     * Pins or unpins the selected threads, with at most 3 pinned in all. For example, with 2
     * threads pinned and 2 unpinned ones selected, 2 + 2 = 4 > 3 gives the limit toast. Selecting
     * 1 unpinned and 1 of the 2 pinned gives 2 + 1 = 3, which is allowed.
     */
    private void togglePinSelectedThreads() {
        if (threads == null || threads.isEmpty()) return;
        ArrayList<ThreadModel> listResult = new ArrayList<>();
        for (ThreadModel e : threads) {
            if (e.isArchived()) listResult.add(e);
        }

        // pin when nothing is selected or any selected thread is not pinned yet
        boolean isPin = true;
        if (!listResult.isEmpty()) {
            isPin = false;
            for (ThreadModel e : listResult) {
                if (e.getLastActivity() == 0L) {
                    isPin = true;
                    break;
                }
            }
        }

        if (!listResult.isEmpty()) {
            // On the unpin path, where every selected thread is pinned, more than 3 selected also
            // gives the limit toast.
            if (listResult.size() > 3 && !isPin) {
                homeActivity.showToastRes(R.string.option_pin_max_item);
            } else {
                int item = 0;
                // Counts the pinned threads outside the selection, matched by id, so they add to
                // the total after pinning.
                for (ThreadModel e : threads) {
                    if (e.getLastActivity() > 0) {
                        boolean hasCheck = false;
                        for (int i = 0; i < listResult.size(); i++) {
                            if (e.getId() == listResult.get(i).getId()) {
                                hasCheck = true;
                                break;
                            }
                        }
                        if (!hasCheck) item += 1;
                    }
                }
                if (listResult.size() + item > 3 && isPin) {
                    homeActivity.showToastRes(R.string.option_pin_max_item);
                } else {
                    new PinThreadTask(listResult, isPin).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }
    /**
     * Pins or unpins the given threads in the background. It then toasts a one-thread or counted
     * message, re-sorts the list and leaves select mode.
     */
    private class PinThreadTask extends AsyncTask<Void, Void, Void> {

        /**
         * This field shadows the fragment's threads list. Inside the task it holds only the
         * selected threads passed in.
         */
        private ArrayList<ThreadModel> threads;
        private boolean pin;

        public PinThreadTask(ArrayList<ThreadModel> threads, boolean pin) {
            this.threads = threads;
            this.pin = pin;
        }

        @Override
        protected Void doInBackground(Void... params) {
            app.getMessageBusiness().pinThreads(threads, pin);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            String message;
            if (threads.size() == 1) {
                message = pin ? resources.getString(R.string.option_pin_1_item) : resources.getString(R.string.option_unpin_1_item);
            } else {
                message = pin
                        ? String.format(resources.getString(R.string.option_pin_more_item), threads.size())
                        : String.format(resources.getString(R.string.option_unpin_more_item), threads.size());
            }
            homeActivity.showToast(message);
            // The list re-sorts with the new pin order. The back press then leaves select mode.
            onThreadsUpdated(new HashSet<>(threads));
            homeActivity.onBackPressed();
        }
    }

    /**
     * The threads waiting to be hidden while the user sets or enters a PIN in SettingActivity.
     * onHideThreadChatEvent acts on them when its event arrives.
     */
    private ArrayList<ThreadModel> pendingHideThreads;

    /**
     * Stores the selection first, so the later event can find it. The extras 22 and 21 choose
     * which settings screen opens. With no PIN configured, a dialog with one-thread or
     * several-thread wording asks before screen 21 opens.
     */
    private void requestPinForHideThreads(boolean hasPinConfig, ArrayList<ThreadModel> threads) {
        pendingHideThreads = threads;
        Intent intent = new Intent(homeActivity, SettingActivity.class);
        if (hasPinConfig) {
            intent.putExtra("fragment", 22);
            homeActivity.startIntent(intent, true);
        } else {
            ConfirmDialog confirmDialog = new ConfirmDialog(homeActivity, true);
            if (threads.size() == 1) {
                confirmDialog.setMessage(homeActivity.getString(R.string.msg_popup_hide_thread_chat));
                confirmDialog.setTitle(homeActivity.getString(R.string.hide_thread_chat));
            } else {
                confirmDialog.setMessage(homeActivity.getString(R.string.msg_popup_hide_multi_thread_chat));
                confirmDialog.setTitle(homeActivity.getString(R.string.hide_multi_thread_chat));
            }
            confirmDialog.setPositiveText(homeActivity.getString(R.string.set_pin));
            confirmDialog.setNegativeText(homeActivity.getString(R.string.cancel));
            confirmDialog.setPositiveListener(new ResultCallback2<Object>() {
                @Override
                public void onResult(Object result) {
                    Intent intent = new Intent(homeActivity, SettingActivity.class);
                    intent.putExtra("fragment", 21);
                    homeActivity.startIntent(intent, true);
                }
            });
            confirmDialog.show();
        }
    }

    /**
     * Type 2 needs pending threads and a visible fragment. Type 0 assumes pendingHideThreads is
     * not null. Both set sortIndex 1 on each pending thread, which getSortedThreads then skips,
     * and store it. Other types do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHideThreadChatEvent(HideThreadEvent event) {
        if (event == null) return;
        if(event.type == 2 && pendingHideThreads != null && !pendingHideThreads.isEmpty() && isVisible()) {
            StringBuilder str = new StringBuilder();
            for (int i = 0; i < pendingHideThreads.size(); i++) {
                pendingHideThreads.get(i).setSortIndex(1);
                app.getMessageBusiness().updateThread(pendingHideThreads.get(i));
                str.append(pendingHideThreads.get(i).getName());
                // Joins the names with ", ", so A, B and C give "A, B, C" for the success toast.
                if(i < pendingHideThreads.size() - 1) str.append(", ");
            }
            if (pendingHideThreads.size() == 1) homeActivity.showToast(String.format(homeActivity.getString(R.string.hide_thread_success), str.toString()));
            else homeActivity.showToast(String.format(homeActivity.getString(R.string.hide_multi_thread_success), str.toString()));
            // After 100 ms it posts a BackPressEvent(false, true) and rebuilds the list. Then 30
            // ms later it posts the hide-success select-mode event.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new TabMobileFragment.BackPressEvent(false, true));
                    threads = getSortedThreads();
                    notifyAdapterChanged();

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            TabMobileFragment.SelectModeEvent modeEvent = new TabMobileFragment.SelectModeEvent();
                            modeEvent.setHideThreadSuccess(true);
                            EventBus.getDefault().post(modeEvent);
                        }
                    }, 30);
                }
            }, 100);
        } else if(event.type == 0) {
            for (int i = 0; i < pendingHideThreads.size(); i++) {
                pendingHideThreads.get(i).setSortIndex(1);
                app.getMessageBusiness().updateThread(pendingHideThreads.get(i));
            }
            // After 50 ms it leaves selection, rebuilds the list and shows a success dialog.
            // Closing that dialog posts the PIN-setup success event.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new TabMobileFragment.BackPressEvent(false, true));
                    threads = getSortedThreads();
                    notifyAdapterChanged();

                    ConfirmDialog2 confirmDialog2 = new ConfirmDialog2(homeActivity, true);
                    confirmDialog2.setTitleText(homeActivity.getString(R.string.setup_successfull));
                    confirmDialog2.setMessage(homeActivity.getString(R.string.msg_setup_pin_success));
                    confirmDialog2.setPositiveLabel(homeActivity.getString(R.string.permission_understood));
                    confirmDialog2.setDismissListener(new DismissListener() {
                        @Override
                        public void onDismiss() {
                            TabMobileFragment.SelectModeEvent modeEvent = new TabMobileFragment.SelectModeEvent();
                            modeEvent.setSetupPinSuccess(true);
                            EventBus.getDefault().post(modeEvent);
                        }
                    });
                    confirmDialog2.show();
                }
            }, 50);
        }
    }

    /**
     * Carries only the type. The threadModel argument of the first constructor is not stored.
     */
    public static class HideThreadEvent {
        int type;

        public HideThreadEvent(int type, ThreadModel threadModel) {
            this.type = type;
        }

        public HideThreadEvent(int type) {
            this.type = type;
        }

    }

    /**
     * Routes footer buttons. Literal position 3 deletes through MessageListTask with notify on,
     * and with no confirmation. FOOTER_DELETE asks for confirmation only when every thread is
     * selected and there is more than one thread. For example, 1 selected out of 1 deletes at
     * once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageFooterEvent(TabMobileFragment.FooterEvent footerEvent) {
        if (footerEvent == null) return;

        int positionClick = footerEvent.getPosition();
        if (positionClick == TabMobileFragment.FOOTER_HIDE) {
            showHideThreadDialog();
        } else if (positionClick == TabMobileFragment.FOOTER_PIN) {
            togglePinSelectedThreads();
        } else if (positionClick == 3) {
            if (selectedCount == 0) return;
            boolean deleteAll = (threads != null && threads.size() == selectedCount);
            deleteThreads(deleteAll, true);
        } else if (positionClick == TabMobileFragment.FOOTER_DELETE) {
            if (selectedCount == 0) return;
            boolean deleteAll = (threads != null && threads.size() == selectedCount && threads.size() != 1);
            if (deleteAll) {
                ConfirmDialog confirmDialog = new ConfirmDialog(homeActivity, false);
                confirmDialog.setTitle(resources.getString(R.string.delete_all_msg));
                confirmDialog.setMessage(resources.getString(R.string.confirm_delete_all_msg));
                confirmDialog.setPositiveText(resources.getString(R.string.delete));
                confirmDialog.setNegativeText(resources.getString(R.string.cancel));
                confirmDialog.setPositiveListener(new ResultCallback2<Object>() {
                    @Override
                    public void onResult(Object result) {
                        deleteSelectedThreads();
                    }
                });
                confirmDialog.show();
            } else {
                deleteSelectedThreads();
            }
        }
    }

    /**
     * True when nothing is selected, or when any selected thread has lastActivity 0, meaning it is
     * unpinned. This is the same rule togglePinSelectedThreads uses for isPin. An empty list gives
     * false.
     */
    private boolean hasUnpinnedSelection() {
        if (threads == null || threads.isEmpty()) return false;
        ArrayList<ThreadModel> listResult = new ArrayList<>();
        for (ThreadModel e : threads) {
            if (e.isArchived()) listResult.add(e);
        }
        if (listResult.isEmpty()) return true;
        for (ThreadModel e : listResult) {
            if (e.getLastActivity() == 0L) return true;
        }
        return false;
    }

    /**
     * set select all - cancel all selectd thread
     */
    private void setAllSelected(boolean isSelected) {
        if (threads == null || threads.isEmpty())
            return;
        for (ThreadModel threadModel : threads) {
            threadModel.setArchived(isSelected);
        }

        if (isSelected) {
            selectedCount = threads.size();
        } else {
            selectedCount = 0;
        }
    }

    /**
     * Returns the adapter positions of the selected threads, for SelectionHelper.
     */
    public HashSet<Integer> getSelectedPositions() {
        if (threads == null || threads.isEmpty())
            return new HashSet<>();

        HashSet<Integer> set = new HashSet<>();
        // Banners, the official-page strip and its title stand ahead of the threads in the
        // adapter list, so a thread index is shifted by their count to become an adapter position.
        // With 2 banners and no strip, thread index 0 becomes position 2.
        int bannerCount = getThreadRowOffset();
        try {
            for (int i = 0; i < threads.size(); i++) {
                if (threads.get(i).isArchived())
                    set.add(i + bannerCount);
            }
        } catch (Exception e) {
            Logger.e(TAG, "getThreadSelection exception", e);
        }
        return set;
    }

    /** The adapter position of the first thread row (the banners, page strip and title come first). */
    private int getThreadRowOffset() {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) instanceof ThreadModel) return i;
            }
        }
        // With no thread in items, the offset falls back to the banner count. For example, items
        // [b0, b1, PageList, title, t0] give 4.
        return banners != null ? banners.size() : 0;
    }

    public void selectRange(int positionStart, int positionEnd, boolean isSelected) {
        if (threads == null || threads.isEmpty() || !selectMode)
            return;

        // Ranges run backwards, start below 0 or end past the last thread are ignored whole, with
        // no clamping. Because the caller subtracts the rows ahead of the threads, a drag that
        // starts on a banner gives a negative start and is dropped.
        if (positionStart > positionEnd
                || positionStart < 0
                || positionEnd >= threads.size())
            // invalid
            return;

        try {
            int bannerCount = getThreadRowOffset();
            for (int i = positionStart; i <= positionEnd; i++) {
                ThreadModel threadModel = threads.get(i);
                if (threadModel != null)
                    threadModel.setArchived(isSelected);
            }
            // Only the changed rows redraw. With an offset of 4 and threads 1 to 2, rows 5 and 6
            // are notified.
            adapter.notifyItemRangeChanged(
                    bannerCount + positionStart,
                    positionEnd - positionStart + 1
            );

            if (selectMode) {
                countSelectedThreads();
                boolean selectedAll = (threads != null && selectedCount == threads.size());

                boolean hasSelectionToPin = hasUnpinnedSelection();
                EventBus.getDefault().post(new TabMobileFragment.SelectedCountEvent(selectedCount, selectedAll, hasSelectionToPin));
            }
        } catch (Exception e) {
            Logger.e(TAG, "selectRange exception", e);
        }
    }

    /**
     * Deletes every flagged thread on the thread-pool executor.
     */
    public void deleteSelectedThreads() {
        Logger.i(TAG, "onAbDeleteClick-->");
        new DeleteThreadsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Gathers the flagged threads in the background from the fragment's shared list and hands them
     * to deleteThreads. Afterwards the back press leaves select mode and an unread change is
     * announced with -1.
     */
    private class DeleteThreadsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<ThreadModel> listThreadSelected = new ArrayList<>();
            if (threads != null) {
                for (ThreadModel thread : threads) {
                    if (thread.isArchived()) {
                        listThreadSelected.add(thread);
                    }
                }
            }
            messageManager.deleteThreads(listThreadSelected);
            return null;
        }

        @Override
        protected void onPreExecute() {
            homeActivity.showLoading(resources.getString(R.string.delete), resources.getString(R.string.waiting));
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            homeActivity.dismissLoadingDialog();
            homeActivity.onBackPressed();
            messageManager.notifyUnreadChanged(-1);
            super.onPostExecute(aVoid);
        }
    }

    /**
     * With isAll set, the manager's whole list goes to the task. That list includes threads
     * getSortedThreads leaves out, such as hidden ones. Otherwise only the flagged threads in the
     * shown list go, in a copy-on-write list.
     */
    private void deleteThreads(boolean isAll, boolean isNotify) {
        if (isAll) {
            new MessageListTask(app, homeActivity, app.getMessageBusiness().getThreads(), isNotify).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            CopyOnWriteArrayList<ThreadModel> listThreadSelected = new CopyOnWriteArrayList<>();
            if (threads != null) {
                for (ThreadModel thread : threads) {
                    if (thread.isArchived()) {
                        listThreadSelected.add(thread);
                    }
                }
            }
            new MessageListTask(app, homeActivity, listThreadSelected, isNotify).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Number of threads with the archived flag. countSelectedThreads recomputes it, and
     * setAllSelected sets it directly.
     */
    private int selectedCount = 0;

    /**
     * Counts the flagged threads in the current list. With threads null the result is 0.
     */
    private void countSelectedThreads() {
        this.selectedCount = 0;

        if (threads != null) {
            for (ThreadModel thread : threads) {
                if (thread.isArchived()) {
                    selectedCount++;
                }
            }
        }
    }

    /**
     * Handles numeric action ids coming from list views and from the confirm dialogs built below.
     * The item is cast to the type each id expects.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onViewItemAction(View view, Object item, int actionId) {
        switch (actionId) {
            case 100:
                ThreadModel threadDelete = (ThreadModel) item;
                if (threadDelete == null)
                    break;

                int threadType = threadDelete.getThreadType();
                // Type-3 threads get a confirmation whose id is 186, leading to sendThreadRequest.
                // Other types have their messages deleted at once.
                if (threadType == 3) {
                    showDeleteRoomDialog(threadDelete);
                } else {
                    messageManager.deleteThreadMessage(threadDelete);
                }
                break;
            case 107:
                String phoneNumber = (String) item;
                ActivityNavigator.openContactByNumber(app, homeActivity, phoneNumber, phoneNumber, null, null, 0);
                break;
            case 118:
                ActivityNavigator.openContactList(homeActivity, -1);
                break;
            case 121:
                ActivityNavigator.openSettings(homeActivity, -1);
                break;
            case 122:
                ActivityNavigator.openSettings(homeActivity, 6);
                break;
            case 128:
                Contact contact = (Contact) item;
                String myNumber = myAccount.getJidNumber();
                if (myNumber != null && myNumber.equals(contact.getJidNumber())) {
                    ActivityNavigator.openProfile(homeActivity);
                } else {
                    ActivityNavigator.openContactDetail(homeActivity, contact);
                }
                break;
            case 129: // delete
                // Cancels a previous group delete still running before starting a new one on the
                // serial executor.
                if (currentDeleteTask != null) {
                    currentDeleteTask.cancel(true);
                    currentDeleteTask = null;
                }
                currentDeleteTask = new DeleteGroupChatTask();
                currentDeleteTask.execute((ThreadModel) item);
                break;
            case 186:
                sendThreadRequest((ThreadModel) item);
                break;
            case 190:
                showDeleteGroupDialog((ThreadModel) item);
                break;
            case 191:
                // Runs on the thread-pool executor, unlike the delete task above.
                new LeaveGroupTask().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        (ThreadModel) item);
                break;
            case 1013:
                Contact contact1 = (Contact) item;
                // Starts a call to the contact with call type 25, passed as it stands.
                int typeCall = 25;
                ActivityNavigator.startCall(homeActivity, typeCall, contact1.getJidNumber(), null, null, false, true, -1, true);
                break;

            default:
                break;
        }
    }

    /**
     * The group delete last started from action 129. It is kept so a new request can cancel it.
     */
    private DeleteGroupChatTask currentDeleteTask;

    /**
     * Passes this fragment, the thread and id 129 to DialogHelper. Case 129 of onViewItemAction
     * handles that id.
     */
    private void showDeleteGroupDialog(final ThreadModel threadModel) {
        String label_ok = resources.getString(R.string.ok);
        String label_cancel = resources.getString(R.string.cancel);
        String title = resources.getString(R.string.title_delete_groupchat);
        String message = resources.getString(R.string.msg_delete_group);
        DialogHelper.getInstance().showConfirmDialog(homeActivity, title, message,
                label_ok, label_cancel, this, threadModel, 129);
    }

    /**
     * Same as showDeleteGroupDialog but with room wording and id 186, which case 186 of
     * onViewItemAction handles.
     */
    public void showDeleteRoomDialog(final ThreadModel threadModel) {
        String label_ok = resources.getString(R.string.ok);
        String label_cancel = resources.getString(R.string.cancel);
        String title = resources.getString(R.string.title_delete_room);
        String message = resources.getString(R.string.msg_delete_room);
        DialogHelper.getInstance().showConfirmDialog(homeActivity, title, message,
                label_ok, label_cancel, this, threadModel, 186);
    }

    /**
     * Mixed list: banners, a PageList strip, a String section title, then ThreadModel rows. The
     * adapter binds each by type. It is created in onCreate.
     */
    private ArrayList<Object> items;
    /**
     * Wraps the thread adapter and owns the footer. Its item count includes the footer, which
     * updateScrollNestedState relies on.
     */
    private HeaderFooterAdapter loadMoreAdapter;

    /**
     * Each call builds a fresh adapter and wrapper and sets them on recyclerView, then adds the
     * footer view.
     */
    private void initAdapter() {
        adapter = new ThreadListAdapter(homeActivity);
        loadMoreAdapter = new HeaderFooterAdapter(adapter);
        recyclerView.setAdapter(loadMoreAdapter);
        loadMoreAdapter.addFooterView(footerView);
    }

    /**
     * Installs the item click and long-click handlers and a scroll-direction listener. Thread
     * clicks toggle selection in select mode and open the chat otherwise.
     */
    private void initListeners() {
        adapter.setClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object item) {

                Logger.d(TAG, "-------------------------- onClick: " + position);
                if (item instanceof ThreadModel) {
                    ThreadModel mThread = (ThreadModel) item;
                    if (selectMode) {
                        // The checkbox is toggled in place without a redraw. The thread's flag
                        // then copies the checkbox state, and the count is redone from every
                        // thread.
                        ImageView checkbox = view.findViewById(R.id.holder_checkbox);
                        checkbox.setSelected(!checkbox.isSelected());
                        mThread.setArchived(checkbox.isSelected());

                        if (view != null) {
                            view.setSelected(checkbox.isSelected());
                        }

                        countSelectedThreads();
                        boolean selectedAll = (threads != null && selectedCount == threads.size());

                        boolean hasSelectionToPin = hasUnpinnedSelection();
                        EventBus.getDefault().post(new TabMobileFragment.SelectedCountEvent(selectedCount, selectedAll, hasSelectionToPin));
                    } else {
                        setFooterLoading(false);
                        // Type 3 threads open as official chats, with the page's avatar when the
                        // page is known and null otherwise.
                        if(mThread.getThreadType() == 3) {
                            String officeId = mThread.getOwnerNumber();
                            String threadName = mThread.getName();
                            OfficialPage officeIdObject = app.getGroupManager().getOfficialPage(officeId);
                            String officeIdAdd = officeIdObject != null ? officeIdObject.getAvatarUrl() : null;
                            DeepLinkHandler.getInstance().openOfficialPage(app, homeActivity, officeId, threadName, officeIdAdd);
                        } else ActivityNavigator.openThread(homeActivity, mThread);
                    }
                } else if (item instanceof Contact) {
                    Contact contact = (Contact) item;
                    // Contacts without an id are ignored. A null own number or the user's own
                    // number gives a "cannot send to self" toast.
                    if (contact.getContactId() == null)
                        return;
                    String myNumber = myAccount.getJidNumber();
                    String numberJid = contact.getJidNumber();
                    if (myNumber == null || numberJid.equals(myNumber)) {
                        homeActivity.showToastWithDuration(resources.getString(R.string.msg_not_send_me), Toast.LENGTH_LONG);
                        return;
                    }
                    // Opens or creates a thread when either check on the contact passes, and marks
                    // the footer for loading. Otherwise an invite link opens for the contact.
                    if (contact.isReeng() || (myAccount.isSmsOutEnabled() && contact.isViettel())) {
                        ThreadModel conversation = messageManager
                                .getOrCreateThread(contact.getJidNumber(), true);
                        setFooterLoading(true);
                        ActivityNavigator.openThread(homeActivity, conversation);
                    } else {
                        InviteFriendHelper.getInstance().openInviteLink(app, homeActivity, contact.getName(), contact.getJidNumber(), false);
                    }
                } else if (item instanceof BannerMocha) {
                    // Banner clicks are ignored in select mode.
                    if (selectMode) return;
                    BannerMocha banner = (BannerMocha) item;
                    onBannerClick(banner);
                } else {
                    Logger.d(TAG, "object j do:");
                }
            }

            @Override
            public void onItemLongClick(View view, int position, Object item) {
                Logger.d(TAG, "onLongClick: " + position);
                if (item instanceof ThreadModel) {
                    if (selectionTouchListener != null) {
                        selectionTouchListener.startDragSelection(position);
                    }
                    if (!selectMode) {
                        ThreadModel mThread = (ThreadModel) item;
                        int threadId = mThread.getId();

                        mThread.setArchived(true);
                        selectMode = true;
                        adapter.setSelectMode(true);

                        TabMobileFragment.SelectModeEvent modeEvent = new TabMobileFragment.SelectModeEvent(threadId);
                        modeEvent.setStartSelect(true);
                        modeEvent.setOnlyOneItem((threads != null && threads.size() == 1));
                        modeEvent.setScrollOffset(recyclerView.computeVerticalScrollOffset());

                        boolean hasSelectionToPin = hasUnpinnedSelection();
                        modeEvent.setCanPin(hasSelectionToPin);

                        EventBus.getDefault().post(modeEvent);
                        adapter.notifyDataSetChanged();

                        animateListShift(true);
                        countSelectedThreads();
                    }
                }
            }
        });

        // Compares the first visible position with the one seen last time. A larger value posts
        // ScrollDirectionEvent(false), and an equal or smaller one posts true. The listener is
        // added through app.createListScrollListener.
        RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (ThreadListFragment.this.recyclerView.getLayoutManager() != null) {
                    int firstVisibleItem = ((LinearLayoutManager) ThreadListFragment.this.recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                    if (firstVisibleItem > lastFirstVisiblePosition) {
                        Logger.d(TAG, "scroll up!");

                        EventBus.getDefault().post(new TabMobileFragment.ScrollDirectionEvent(false));
                    } else {
                        Logger.d(TAG, "scroll down!");
                        EventBus.getDefault().post(new TabMobileFragment.ScrollDirectionEvent(true));
                    }
                    lastFirstVisiblePosition = firstVisibleItem;
                }
            }
        };
        recyclerView.addOnScrollListener(app.createListScrollListener(onScrollListener));
    }

    /**
     * First visible position from the previous onScrolled call, starting at 0.
     */
    private int lastFirstVisiblePosition;

    /**
     * Drag selection. SelectionHelper works in adapter positions in toggle-and-undo mode, and
     * these callbacks convert to and from thread indexes.
     */
    private void initSelection() {
        SelectionHelper selectionHelper = new SelectionHelper(new SelectionHelper.SelectionCallback() {
            @Override
            public boolean isSelected(int index) {
                return getSelectedPositions().contains(index);
            }

            @Override
            public void updateSelection(int startPosition, int endPosition, boolean isSelected, boolean isLongPress) {
                int bannerSize = getThreadRowOffset();
                // This is the reverse of getSelectedPositions: adapter positions are turned back
                // into thread indexes by subtracting the rows ahead of the threads. With 2
                // banners, a drag over positions 3..5 selects threads 1..3.
                selectRange(startPosition - bannerSize, endPosition - bannerSize, isSelected);
            }

            @Override
            public HashSet<Integer> getSelection() {
                return getSelectedPositions();
            }
        });
        selectionHelper.setMode(SelectionHelper.MODE_TOGGLE_AND_UNDO);

        SelectionTouchListener selectionTouchListener = new SelectionTouchListener();
        selectionTouchListener.setSelectionListener(selectionHelper);
        this.selectionTouchListener = selectionTouchListener;
        if (recyclerView != null) {
            recyclerView.addOnItemTouchListener(this.selectionTouchListener);
        }
    }

    /**
     * Slides the list sideways over 400 ms, cancelling any slide in progress first. Entering jumps
     * the left margin to -m and moves it to 0, so with m = 40 it is -20 at the halfway point.
     * Leaving jumps to +m and moves back to 0. The layout params must be RelativeLayout ones.
     */
    private void animateListShift(boolean enter) {
        if (resources == null || recyclerView == null) return;

        if (recyclerView.getAnimation() != null) {
            recyclerView.getAnimation().cancel();
            recyclerView.clearAnimation();
        }

        int margin = resources.getDimensionPixelSize(R.dimen.margin_more_content_40);

        if (enter) {
            // Scrolling stays locked until the enter animation ends or is cancelled.
            animating = true;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
            params.leftMargin = -margin;
            recyclerView.setLayoutParams(params);

            Animation anim = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    super.applyTransformation(interpolatedTime, t);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
                    params.leftMargin = (int) (interpolatedTime * margin - margin);
                    recyclerView.setLayoutParams(params);
                }

                @Override
                public void cancel() {
                    super.cancel();
                    animating = false;
                }
            };
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            anim.setDuration(400);
            recyclerView.startAnimation(anim);
        } else {
            // The exit slide does not lock scrolling.
            animating = false;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
            params.leftMargin = margin;
            recyclerView.setLayoutParams(params);

            Animation anim = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    super.applyTransformation(interpolatedTime, t);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
                    params.leftMargin = (int) (margin - (margin * interpolatedTime));
                    recyclerView.setLayoutParams(params);
                }

                @Override
                public void cancel() {
                    super.cancel();
                }
            };
            anim.setDuration(400);
            recyclerView.startAnimation(anim);
        }
    }

    /**
     * The empty-list root opens the contact list with 39, passed as it stands. The notice opens
     * the app's system settings page when system notifications are off. If only the app setting is
     * off, it turns it back on.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlNoThreadRoot:
                ActivityNavigator.openContactList(homeActivity, 39);
                break;

            case R.id.tvw_disable_notify:
                if (!NotificationManagerCompat.from(app).areNotificationsEnabled()) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        Uri uri = Uri.fromParts("package", homeActivity.getPackageName(), null);
                        intent.setData(uri);
                        // If no activity can take the settings intent, the exception is logged and
                        // a generic error toast shows instead.
                        startActivity(intent);
                    } catch (Exception e) {
                        Logger.e(TAG, "Exception", e);
                        homeActivity.showToastRes(R.string.e601_error_but_undefined);
                    }

                } else {
                    if (appSettings != null && !appSettings.isNotificationOn()) {
                        // Turns the app setting on with -1 and cancels the scheduled
                        // notification-setting work. The notice is then recomputed from both
                        // checks, as in onResume.
                        appSettings.setNotificationOn(true, -1);
                        SettingNotiWorkScheduler.cancelSettingNotiWork();
                        if (disableNotifyText != null) {
                            if (NotificationManagerCompat.from(app).areNotificationsEnabled() && appSettings.isNotificationOn()) {
                                disableNotifyText.setVisibility(View.GONE);
                            } else {
                                disableNotifyText.setVisibility(View.VISIBLE);
                            }
                        }
                        Toast.makeText(getContext(), getString(R.string.enable_noti_success), Toast.LENGTH_LONG).show();
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Records visibility the same way as setUserVisibleHint. On becoming visible it logs a banner
     * view.
     */
    public void onPageStateVisible(boolean visible, int position) {
        Logger.d(TAG, "onPageStateVisible: " + visible);
        visibleToUser = visible;
        if (visibleToUser) {
            trackBannerView();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Creates items before any view exists. It registers the load-all-done and prefix listeners
     * and EventBus, and onDestroy undoes all three.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "onCreate");
        items = new ArrayList<>();

        ListenerManager.getInstance().addLoadAllDoneListener(this);
        ListenerManager.getInstance().addPrefixUpdateListener(this);
        EventBus.getDefault().register(this);
    }

    /**
     * Only an enabling event acts: it turns the app setting on and recomputes the notice.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSettingNotiEvent(SettingNotificationFragment.SettingNotiEvent event) {
        if (event.getEnabled()) {
            if (appSettings != null) {
                appSettings.setNotificationOn(true, -1);

                if (disableNotifyText != null) {
                    if (NotificationManagerCompat.from(app).areNotificationsEnabled() && appSettings.isNotificationOn()) {
                        disableNotifyText.setVisibility(View.GONE);
                    } else {
                        disableNotifyText.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Removes the profile listener added in onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ListenerManager.getInstance().removeProfileListener(this);
    }

    @Override
    public void onStop() {
        Logger.d(TAG, "onStop");
        super.onStop();
    }
    /**
     * Always shows the activity's bottom bar. With true and at least one thread, it shows the
     * footer with its option text. With false it leaves the footer as it is.
     */
    public void setFooterLoading(boolean visibleFooter) {
        homeActivity.getBottomBar().setVisibility(View.VISIBLE);
        if (visibleFooter) {
            if (threads != null && !threads.isEmpty()) {
                updateFooterVisibility(true, false);
            }
        }
    }

    /**
     * Redraws on the calling thread, without using the handler.
     */
    @Override
    public void onAvatarChange(String avatarPath) {
        adapter.notifyDataSetChanged();
    }

    /**
     * Finds the official page by the thread's owner number, and does nothing if there is none. It
     * unfollows the page with a loading dialog. On success it clears the thread's pending invites
     * and deletes its messages, and on failure it shows a generic error toast.
     */
    private void sendThreadRequest(final ThreadModel thread) {
        final OfficialPage page = app.getGroupManager().getOfficialPage(thread.getOwnerNumber());

        if (page != null) {
            PageCallbacks.ActionCallback callback = new PageCallbacks.ActionCallback() {
                @Override
                public void onFailure(int code, String errorString) {
                    homeActivity.dismissLoadingDialog();
                    homeActivity.showToastRes(R.string.e601_error_but_undefined);
                }

                @Override
                public void onSuccess() {
                    homeActivity.dismissLoadingDialog();
                    messageManager.clearPendingInvites(thread);
                    messageManager.deleteThreadMessage(thread);
                }
            };
            homeActivity.showLoading(resources.getString(R.string.loading), "");
            OfficialPageHelper.getInstance(app).unfollowPage(page.getServerId(), callback);
        }
    }

    /**
     * Loads official pages and shows them above the thread list.
     */
    private void loadThreadMessages() {
        PageCallbacks.CallBack callback = new PageCallbacks.CallBack() {
            @Override
            public void onResponse(ArrayList<OfficialPage> response) {
                // on success
                if (!response.isEmpty()) {
                    // The strip's holder binds a PageList.
                    PageList entryList = new PageList(new CopyOnWriteArrayList<>(response));

                    // Only the first old page list and the first String title are removed, so a
                    // repeat load replaces them instead of adding more.
                    if (!items.isEmpty()) {
                        for (int i = 0; i < items.size(); i++) {
                            if (items.get(i) instanceof PageList) {
                                items.remove(i);
                                break;
                            }
                        }
                        for (int i = 0; i < items.size(); i++) {
                            if (items.get(i) instanceof String) {
                                items.remove(i);
                                break;
                            }
                        }
                    }

                    // When banners are present, the page strip and the section title go right
                    // after them. Without banners they go at 0 and 1. With no threads, only the
                    // strip is added and there is no title.
                    if (!threads.isEmpty()) {
                        // For example, 2 banners and some threads give [b0, b1, PageList, title,
                        // t0, ...].
                        if(banners != null && !banners.isEmpty()) {
                            items.add(banners.size(), entryList);
                            items.add(banners.size() + 1, app.getResources().getString(R.string.sub_tab_message_thread));
                        } else {
                            items.add(0, entryList);
                            items.add(1, app.getResources().getString(R.string.sub_tab_message_thread));
                        }
                    } else {
                        items.add(0, entryList);
                    }

                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                //  on failed
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i) instanceof String) {
                        items.remove(i);
                        break;
                    }
                }
            }
        };

        OfficialPageHelper.getInstance(app).loadOfficialPages(callback);
    }

    /**
     * Banners of types 1 to 4 open a web view, a deep link, a URL or an action. Other types are
     * only dismissed. A clicked banner is logged, removed, redrawn out and saved under the config
     * key, so it stays gone.
     */
    private void onBannerClick(final BannerMocha banner) {
        int type = banner.getType();
        //chua co link_banner thi ko cho click vao;
        final String link = banner.getLink();
        final String confirm = banner.getConfirm();
        if(TextUtils.isEmpty(link)) return;
        homeActivity.logSelectContent(resources.getString(R.string.ga_category_banner), banner.getTitle(), resources.getString(R.string.ga_label_banner_click));
        //dimiss banner
        banners.remove(banner);

        notifyAdapterChanged();
        serverConfig.saveBanners(banners, "PREF_CONFIG_BANNER_CONTENT_V2");
        if (type == 1) {
            DomainConfig.getInstance(app);
            DomainConfig.openWebViewWithFlag(app, homeActivity, link);
        } else if (type == 2) {
            // Type 2 clicks are logged with the inbox button event before the deep link is
            // handled.
            if(app!=null) app.getLogApi().logClickLink(link, EventLogger.ButtonEvent.INBOX, null);
            DeepLinkHandler.getInstance().handleDeepLink(homeActivity, link);
        } else if (type == 3) {
            DomainConfig.openUrl(homeActivity, link);
        } else if (type == 4) {
            ActionHelper.sendFakemo(app, homeActivity, confirm, link, "inbox_banner");
        }
    }

    @Override
    public void onRosterChanged() {

    }

    @Override
    public void onRequestFacebookChange(String name, String birthday, int gender) {

    }

    @Override
    public void onCoverChange(String coverPath) {

    }

    /** Old-prefix numbers were changed to the new ones: the rows show the new numbers and names. */
    @Override
    public void onPrefixUpdated(HashSet<PrefixModel> prefixes) {
        postReloadThreads();
    }

    /**
     * When enabled, it reconnects by token with false. Otherwise it refreshes the XMPP manager.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangePrefixContact(ChangePrefixEvent event) {
        if (event.enabled) app.connectByToken(false);
        else app.getXmppManager().refresh();
    }

    /**
     * The enabled field is package-private and has no constructor to set it.
     */
    public static class ChangePrefixEvent {
        boolean enabled;
    }

    @Override
    public void onStringToggle(String key, boolean status) {

    }
}
