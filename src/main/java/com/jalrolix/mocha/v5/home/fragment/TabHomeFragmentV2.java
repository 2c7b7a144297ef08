/*
 * Builds the home tab as one vertical list of sections: quick contacts, a banner strip, featured
 * menu items, a sub-account card, content sections from HomeDataLoader, and text items from remote
 * config. The shared items list is what the HomeAdapter renders. The remembered section fields let
 * each rebuild put the fixed rows back at the front in a set order and give later inserts their
 * positions. Data comes through dataCallback, first from the copy saved in AppPrefs and then from
 * the network through loadData, and isLoading keeps two loads from overlapping. Listeners
 * registered in onActivityCreated are removed in onDestroyView, and EventBus is registered in
 * onStart and unregistered in onStop. Adapter clicks arrive through many callbacks that map a
 * Content to a domain model, log the click, open a screen or an options sheet, and show an
 * interstitial.
 */
package com.jalrolix.mocha.v5.home.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import app.call.ServerConfig;
import app.call.FeedManager;
import app.api.response.ApiResponse;
import app.database.dao.VideoStore;
import app.listener.ChangeListener;
import app.listener.MessageEventListener;
import app.listener.ObjectActionListener;
import app.listener.ObjectActionListener2;
import app.listener.LoadDataListener;
import app.listener.ProfileChangeListener;
import app.listener.ThrottledClickListener;
import app.common.core.home.menu.MenuItem;
import app.movie.model.Movie;
import app.movie.api.MovieApi;
import api.request.EventLogger;
import api.request.DataListener;
import app.tabvideo.bridge.AppPrefs;
import app.tabvideo.bridge.ShareHelper;
import app.tabvideo.listener.TabVideoEventDispatcher;
import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;
import c.g.b.menu.MoreOptionsDialogs;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.HomeActivity;
import com.jalrolix.mocha.activity.OnMediaActivityNew;
import com.jalrolix.mocha.adapter.BaseRecyclerAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.UpdateConfig;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.helper.DeepLinkHandler;
import com.jalrolix.mocha.helper.ListenerManager;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.helper.ads.AdsManager;
import com.jalrolix.mocha.model.tab_video.Channel;
import com.jalrolix.mocha.model.tab_video.Video;
import com.jalrolix.mocha.module.home.adapter.HomeAdapter;
import com.jalrolix.mocha.module.home.event.TabHomeEvent;
import com.jalrolix.mocha.module.home.listener.HomeEventListener;
import com.jalrolix.mocha.module.home.loader.HomeDataLoader;
import com.jalrolix.mocha.module.home.model.Content;
import com.jalrolix.mocha.module.home.model.HomeContent;
import com.jalrolix.mocha.module.home.model.ItemHomeModel;
import com.jalrolix.mocha.module.home.model.ItemWrapper;
import com.jalrolix.mocha.module.home.model.TabHomeModel;
import com.jalrolix.mocha.module.home.model.TextHomeModel;
import com.jalrolix.mocha.module.home.utils.HomeContentMapper;
import com.jalrolix.mocha.module.home.utils.TabHomeUtils;
import com.jalrolix.mocha.module.keeng.model.AllModel;
import com.jalrolix.mocha.module.keeng.widget.CustomLinearLayoutManager;
import com.jalrolix.mocha.module.newdetails.utils.NetworkErrorHandler;
import com.jalrolix.mocha.module.news.model.NewsItem;
import com.jalrolix.mocha.module.selfcare.TabSelfCareActivity;
import com.jalrolix.mocha.module.selfcare.listener.BannerListener;
import com.jalrolix.mocha.module.selfcare.model.SCBanner;
import com.jalrolix.mocha.module.selfcare.network.restpaser.RestSCSubAccountInfo;
import com.jalrolix.mocha.module.selfcare.network.restpaser.SubAccountInfo;
import com.jalrolix.mocha.module.selfcare.request.SelfCareApi;
import com.jalrolix.mocha.module.tiin.network.model.TiinModel;
import com.jalrolix.mocha.restful.WSOnMedia;
import com.jalrolix.mocha.module.keeng.widget.LoadingView;
import com.jalrolix.mocha.ui.dialog.ForceUpdateDialog;
import com.jalrolix.mocha.ui.tabvideo.listener.InternetChangeListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives connectivity, pull-to-refresh, adapter click, config, profile, message and banner
 * callbacks through the interfaces it implements. Several of these callbacks have empty bodies and
 * do nothing here.
 */
public class TabHomeFragmentV2 extends BaseHomeFragment implements InternetChangeListener, SwipeRefreshLayout.OnRefreshListener, HomeEventListener, LoadDataListener, FeedManager.PositionListener, ProfileChangeListener, MessageEventListener, ServerConfig.ConfigListener, ChangeListener, ObjectActionListener, ObjectActionListener2, BannerListener {

    @Nullable
    @BindView(R.id.layout_search_view)
    View viewSearch;
    @Nullable
    @BindView(R.id.iv_notify)
    AppCompatImageView ivNotify;
    @Nullable
    @BindView(R.id.iv_menu)
    AppCompatImageView btnMenu;
    @Nullable
    @BindView(R.id.tv_hint_search)
    TextView tvHintSearch;
    @BindView(R.id.iv_profile_avatar)
    AppCompatImageView ivProfileAvatar;
    @BindView(R.id.tv_contact_avatar)
    TextView tvContactAvatar;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.loading_view)
    LoadingView loadingView;
    /**
     * Rows the adapter renders. They are edited in place, with notifyDataSetChanged after each
     * edit. The list is null until initViews or a dataCallback method creates it.
     */
    private ArrayList<TabHomeModel> items;
    /**
     * Registered as a listener in onActivityCreated and removed in onDestroyView.
     */
    private TabVideoEventDispatcher featureManager;
    /**
     * Created in onActivityCreated. Every post is guarded by a null check, so posts made before
     * then are skipped.
     */
    private Handler handler;
    private HomeAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Opened in onAttach, so it is ready when onActivityCreated calls checkUpdateConfig.
     */
    private SharedPreferences preferences;
    /**
     * The force-update sheet this fragment shows. It is kept so that a config change updates the
     * open sheet instead of stacking a second one.
     */
    ForceUpdateDialog updateDialog;
    /**
     * The last data passed to dataCallback.onData. buildHomeSections reads its contents.
     */
    private HomeDataLoader.HomeData homeData;
    /**
     * Set by loadData and cleared only by dataCallback's onData or onError. While it is true,
     * loadData returns at once and onRefresh just stops the spinner.
     */
    private boolean isLoading;
    /**
     * The fixed sections are remembered so each rebuild can re-add them in the order quick
     * contacts, banner, featured, sub-account card. Counting the non-null ones gives the insert
     * index for the next section.
     */
    private TabHomeModel bannerSection;
    private TabHomeModel featuredSection;
    private TabHomeModel quickContactSection;
    /**
     * Built only while null, from the first successful sub-account response. onDestroyView clears
     * it, so a new view fetches the card again.
     */
    private ItemHomeModel subAccountSection;
    /**
     * Kept as a field so that removeCallbacks can drop a pending post before a new one is made. A
     * burst of onCreated or onChange calls then runs only one features load.
     */
    private Runnable loadFeaturesRunnable = () -> {
        Logger.log(TAG, "runnableLoadFeatures");
        loadFeaturesData();
    };

    /**
     * Reads the update config saved as JSON. A logged-in user gets the non-cancelable update
     * sheet, created or refreshed with its content. When the user is logged out, any sheet is
     * dismissed.
     */
    private void checkUpdateConfig() {
        String updateConfig = preferences.getString("updateConfigKey", "");
        // An empty or missing preference parses to null: no update is offered.
        UpdateConfig config = new Gson().fromJson(updateConfig, UpdateConfig.class);

        if (config == null) {
            return;
        }
        if (app.getServerConfig().isLoggedIn()) {
            // status stays 0 when the update type is missing or not an integer, because parseInt
            // throws and the exception is ignored.
            int status = 0;
            try {
                status = Integer.parseInt(config.getUpdateType());
            } catch (Exception ignored) {
            }

            String option = config.getUrl();
            String description = config.getDescription();
            String title = config.getTitle();

            if (updateDialog == null) {
                // A sheet rebuilt after a rotation or a restore is kept as it is.
                updateDialog = (ForceUpdateDialog) getChildFragmentManager().findFragmentByTag("ForceUpdateDialog");
                if (updateDialog != null) return;
                // setCancelable(false) keeps back presses and outside taps from closing the sheet.
                updateDialog = ForceUpdateDialog.newInstance(activity, title, description, option, status);
                updateDialog.setCancelable(false);
                updateDialog.show(getChildFragmentManager(), "ForceUpdateDialog");
            } else {
                // A sheet that is already held only gets its title, description, url and status
                // replaced.
                updateDialog.updateContent(title, description, option, status);
            }
        } else {
            if (updateDialog != null) {
                updateDialog.dismiss();
            }
        }
    }

    /**
     * The FeedManager position serves as the unread notification count here. For example, 0 shows
     * ic_noti_home and 3 shows ic_noti_home_new. The icon is hidden for anonymous accounts.
     */
    private void updateNotifyIcon() {
        if (app == null) {
            return;
        }
        if (ivNotify != null) {
            ivNotify.setVisibility(app.getAccountManager().isAnonymous() ? View.GONE : View.VISIBLE);
            if (app.getFeedManager().getPosition() == 0) {
                ivNotify.setImageResource(R.drawable.ic_noti_home);
            } else {
                ivNotify.setImageResource(R.drawable.ic_noti_home_new);
            }
        }
    }

    /**
     * Anonymous users, and users with an empty avatar, get the default image with the text avatar
     * hidden. Otherwise the avatar loader fills both views. A null current user leaves the avatar
     * views as they were. The search hint is refreshed on every path.
     */
    private void updateProfileAvatar() {
        if (app == null) {
            return;
        }
        if (app.getAccountManager().isAnonymous()) {
            if (ivProfileAvatar != null) {
                ivProfileAvatar.setVisibility(View.VISIBLE);
                ivProfileAvatar.setImageResource(R.drawable.ic_avatar_default);
            }
            if (tvContactAvatar != null) {
                tvContactAvatar.setVisibility(View.GONE);
            }
        } else {
            UserInfo2 currentUser = app.getAccountManager().getCurrentUser();
            if (currentUser != null) {
                if (TextUtils.isEmpty(currentUser.getAvatar())) {
                    if (ivProfileAvatar != null) {
                        ivProfileAvatar.setVisibility(View.VISIBLE);
                        ivProfileAvatar.setImageResource(R.drawable.ic_avatar_default);
                    }
                    if (tvContactAvatar != null) {
                        tvContactAvatar.setVisibility(View.GONE);
                    }
                } else {
                    app.getAvatarLoader().setHomeMenuAvatarWithFile(ivProfileAvatar, tvContactAvatar, null, currentUser, null);
                }
            }
        }
        if (tvHintSearch != null) {
            String hint = app.getServerConfig().getConfigValue("home.search.hint");
            // The server value is used unless it is empty or exactly "-". Either of those falls
            // back to the built-in hint string.
            if (!TextUtils.isEmpty(hint) && !hint.equals("-")) {
                tvHintSearch.setText(hint);
            } else {
                tvHintSearch.setText(R.string.home_hint_search);
            }
        }
    }

    /**
     * The badge variant of the settings icon is used only on API 19 and above, and only when the
     * server config reports a new setting.
     */
    private void updateMenuIcon() {
        if (app == null) {
            return;
        }
        if (btnMenu != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (app.getServerConfig().hasNewSetting()) {
                    btnMenu.setImageResource(R.drawable.ic_setting_home_new);
                } else {
                    btnMenu.setImageResource(R.drawable.ic_setting_home);
                }
            } else {
                btnMenu.setImageResource(R.drawable.ic_setting_home);
            }
        }
    }

    /**
     * Fetches the sub-account card for logged-in users. The content sections and remote-config
     * items are laid out by dataCallback, not by these callbacks.
     */
    private void loadSubAccountInfo() {
        new SelfCareApi(activity).getSubAccountInfo(new Response.Listener<RestSCSubAccountInfo>() {

            @Override
            public void onResponse(RestSCSubAccountInfo response) {
                // Success means error code "0" as a string together with non-null data. Any other
                // reply skips the card but still reaches the content and error choice below.
                if (response != null && "0".equals(response.getErrorCode()) && response.getData() != null) {
                    if (subAccountSection == null) {
                        SubAccountInfo subAccountInfo = response.getData();
                        subAccountSection = new ItemHomeModel();
                        subAccountSection.setName(subAccountInfo.getName());
                        subAccountSection.setImage(subAccountInfo.getDataPkgName());
                        // The card reuses ItemHomeModel fields: the package name goes to image,
                        // the main account to score, the pro account to count, and the data volume
                        // to index. Strings that cannot be parsed become 0.
                        subAccountSection.setScore(subAccountInfo.getMainAcc().doubleValue());
                        subAccountSection.setCount(TextHelper.parseInt(subAccountInfo.getProAcc(), 0));
                        subAccountSection.setIndex(TextHelper.parseInt(subAccountInfo.getDataVolume(), 0));
                        // With an empty list the card is kept only in the field. The next
                        // dataCallback.onData adds it in its fixed slot.
                        if (ListUtils.isNotEmpty(items)) {
                            // The card goes after the fixed sections that are present. For
                            // example, with quick contacts and a banner but no featured section
                            // the index is 2, and Math.min keeps it within the list size.
                            int index = (quickContactSection != null ? 1 : 0) + (bannerSection != null ? 1 : 0) + (featuredSection != null ? 1 : 0);
                            items.add(Math.min(index, items.size()), subAccountSection);
                        }
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if (response != null && response.getStatus() != 401) {
                    response.getStatus();
                }
                // With no rows left, the no-connection view is shown.
                if (ListUtils.isEmpty(items)) {
                    showContentError();
                } else {
                    showContent();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null) {
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null) {
                        int statusCode = networkResponse.statusCode;
                    }
                }
                // On a network error the content laid out by dataCallback stays, so cached content
                // can show without the card.
                if (ListUtils.isEmpty(items)) {
                    // The error path shows the progress view instead of the no-connection view.
                    showLoadingView();
                } else {
                    showContent();
                }
            }
        });
    }

    /**
     * Replaces every type 4 row with a fresh quick-contacts section at index 0, or with nothing
     * when TabHomeUtils returns no contacts. It is synchronized, and callers post it on handler,
     * like loadFeaturesData.
     */
    private synchronized void loadContactsData() {
        Logger.debug(TAG, "loadContactsData");
        if (ListUtils.isNotEmpty(items)) {
            // The loop runs from the end so a removal does not shift rows it has not checked yet.
            for (int i = items.size() - 1; i >= 0; i--) {
                if (items.get(i) != null && items.get(i).getType() == 4) {
                    items.remove(i);
                }
            }
        }
        ArrayList<ItemWrapper> listQuickContacts = TabHomeUtils.getListQuickContacts();
        if (ListUtils.isNotEmpty(listQuickContacts)) {
            quickContactSection = new TabHomeModel();
            if (activity != null) {
                quickContactSection.setTitle(activity.getString(R.string.tab_home_quick_contact));
            }
            quickContactSection.setType(4);
            quickContactSection.getList().addAll(listQuickContacts);
            if (items != null) {
                items.add(0, quickContactSection);
            }
        } else {
            // Clearing the field stops later index sums from counting a section that is no longer
            // in the list.
            quickContactSection = null;
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // An empty list leaves the current loading or error view in place.
        if (ListUtils.isNotEmpty(items)) {
            showContent();
        }
    }

    /**
     * Rebuilds the type 3 featured section from the tab menu items followed by the more-menu
     * items. Any old type 3 rows are removed first.
     */
    private synchronized void loadFeaturesData() {
        Logger.debug(TAG, "loadFeaturesData");
        if (ListUtils.isNotEmpty(items)) {
            for (int i = items.size() - 1; i >= 0; i--) {
                if (items.get(i) != null && items.get(i).getType() == 3) {
                    items.remove(i);
                }
            }
        }
        ArrayList<MenuItem> featureItems = new ArrayList<>();
        featureItems.addAll(TabHomeUtils.getTabMenuItems(activity));
        featureItems.addAll(TabHomeUtils.getMoreMenuItems(activity));
        if (ListUtils.isNotEmpty(featureItems)) {
            featuredSection = new TabHomeModel();
            if (activity != null) {
                featuredSection.setTitle(activity.getString(R.string.featured));
            }
            featuredSection.setType(3);
            featuredSection.getList().addAll(featureItems);
            // placed after the quick contacts and banner sections when they are shown
            int index = (quickContactSection != null ? 1 : 0) + (bannerSection != null ? 1 : 0);
            if (items != null) {
                // For example, with quick contacts shown and no banner the section lands at index
                // 1.
                items.add(index, featuredSection);
            }
        } else {
            featuredSection = null;
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (ListUtils.isNotEmpty(items)) {
            showContent();
        }
    }

    /**
     * Turns each HomeContent into a section whose type comes from its category: video 5, music 6,
     * film 7, news 8, comic 9, tiin 10. Each section's single-item rows and its one list row get
     * category-specific child types. A model that matches no category is still added with no type
     * set. Exceptions are caught, so rows added before a failure stay.
     */
    private void buildHomeSections() {
        try {
            // Any exception is caught below and logged. Rows added before it stay in the list.
            ArrayList<HomeContent> list = homeData.getContents();
            if (ListUtils.isNotEmpty(list)) {
                for (HomeContent model : list) {
                    if (model != null) {
                        // applyAllFlags runs first, and isEmpty and the category checks are read
                        // after it.
                        model.applyAllFlags();
                        if (!model.isEmpty()) {
                            TabHomeModel section = new TabHomeModel();
                            // each section shows at most two highlighted items followed by a horizontal list
                            if (model.isVideo()) {
                                section.setType(5);
                                // Only non-null contents count toward the limit. For example,
                                // flashHot [null, a, b, c] yields rows for a and b.
                                int count = 0;
                                if (ListUtils.isNotEmpty(model.getFlashHot())) {
                                    for (Content content : model.getFlashHot()) {
                                        if (content != null) {
                                            TabHomeModel child = new TabHomeModel();
                                            child.setType(11);
                                            child.setObject(content);
                                            section.getList().add(child);
                                            count++;
                                            if (count == 2) {
                                                break;
                                            }
                                        }
                                    }
                                }
                                // All of playHot goes into one child row, whatever its size.
                                if (ListUtils.isNotEmpty(model.getPlayHot())) {
                                    TabHomeModel child = new TabHomeModel();
                                    child.setType(12);
                                    child.getList().addAll(model.getPlayHot());
                                    section.getList().add(child);
                                }
                            } else if (model.isMusic()) {
                                section.setType(6);
                                int count = 0;
                                if (ListUtils.isNotEmpty(model.getFlashHot())) {
                                    for (Content content : model.getFlashHot()) {
                                        if (content != null) {
                                            TabHomeModel child = new TabHomeModel();
                                            child.setType(17);
                                            child.setObject(content);
                                            section.getList().add(child);
                                            count++;
                                            if (count == 2) {
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (ListUtils.isNotEmpty(model.getPlayHot())) {
                                    TabHomeModel child = new TabHomeModel();
                                    child.setType(18);
                                    child.getList().addAll(model.getPlayHot());
                                    section.getList().add(child);
                                }
                            } else if (model.isFilm()) {
                                section.setType(7);
                                int count = 0;
                                if (ListUtils.isNotEmpty(model.getFlashHot())) {
                                    for (Content content : model.getFlashHot()) {
                                        if (content != null) {
                                            TabHomeModel child = new TabHomeModel();
                                            child.setType(14);
                                            child.setObject(content);
                                            section.getList().add(child);
                                            count++;
                                            if (count == 2) {
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (ListUtils.isNotEmpty(model.getPlayHot())) {
                                    TabHomeModel child = new TabHomeModel();
                                    child.setType(15);
                                    child.getList().addAll(model.getPlayHot());
                                    section.getList().add(child);
                                }
                            } else if (model.isNews()) {
                                section.setType(8);
                                int count = 0;
                                if (ListUtils.isNotEmpty(model.getFlashHot())) {
                                    for (Content content : model.getFlashHot()) {
                                        if (content != null) {
                                            TabHomeModel child = new TabHomeModel();
                                            child.setType(20);
                                            child.setObject(content);
                                            section.getList().add(child);
                                            count++;
                                            if (count == 2) {
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (ListUtils.isNotEmpty(model.getPlayHot())) {
                                    TabHomeModel child = new TabHomeModel();
                                    child.setType(21);
                                    child.getList().addAll(model.getPlayHot());
                                    section.getList().add(child);
                                }
                            } else if (model.isComic()) {
                                section.setType(9);
                                int count = 0;
                                if (ListUtils.isNotEmpty(model.getFlashHot())) {
                                    for (Content content : model.getFlashHot()) {
                                        if (content != null) {
                                            TabHomeModel child = new TabHomeModel();
                                            child.setType(26);
                                            child.setObject(content);
                                            section.getList().add(child);
                                            count++;
                                            if (count == 2) {
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (ListUtils.isNotEmpty(model.getPlayHot())) {
                                    TabHomeModel child = new TabHomeModel();
                                    child.setType(27);
                                    child.getList().addAll(model.getPlayHot());
                                    section.getList().add(child);
                                }
                            } else if (model.isTiin()) {
                                section.setType(10);
                                int count = 0;
                                if (ListUtils.isNotEmpty(model.getFlashHot())) {
                                    for (Content content : model.getFlashHot()) {
                                        if (content != null) {
                                            TabHomeModel child = new TabHomeModel();
                                            child.setType(23);
                                            child.setObject(content);
                                            section.getList().add(child);
                                            count++;
                                            if (count == 2) {
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (ListUtils.isNotEmpty(model.getPlayHot())) {
                                    TabHomeModel child = new TabHomeModel();
                                    child.setType(24);
                                    child.getList().addAll(model.getPlayHot());
                                    section.getList().add(child);
                                }
                            }
                            // The title and link are set for every section. onHomeItemClicked
                            // opens the link for comic sections.
                            section.setTitle(model.getTitle());
                            section.setLink(model.getLink());
                            items.add(section);
                        }
                    }
                }
            }
            adapter.setItems(items);
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * Parses the remote config value "item_tab_home" as a JSON array. Each element becomes a type
     * 34 TextHomeModel, with content to rightText, img to caption, avatar to leftText, des to
     * footer, link to subCaption, and title. optString fills a missing key with an empty string.
     */
    private void loadRemoteConfigItems() {
        String contentFirebase = FirebaseRemoteConfig.getInstance().getString("item_tab_home");
        if (!TextUtils.isEmpty(contentFirebase)) {
            ArrayList<TextHomeModel> listModels = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(contentFirebase);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element is read as a string and parsed again. A JSONException stops the
                    // loop, but the models parsed before it are still appended.
                    JSONObject jsonObject = new JSONObject(jsonArray.getString(i));
                    TextHomeModel model = new TextHomeModel();
                    model.setRightText(jsonObject.optString("content"));
                    model.setCaption(jsonObject.optString("img"));
                    model.setLeftText(jsonObject.optString("avatar"));
                    model.setFooter(jsonObject.optString("des"));
                    model.setSubCaption(jsonObject.optString("link"));
                    model.setTitle(jsonObject.optString("title"));
                    model.setType(34);
                    listModels.add(model);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The parsed models are dropped when the list is empty, so they only ever follow
            // existing sections.
            if (ListUtils.isNotEmpty(items)) {
                items.addAll(listModels);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * For logged-in users, fetches the unread notification count. When the reply's code is 200,
     * its number is stored as the FeedManager position. The position is written only when it
     * differs from the stored value. Failures are only logged.
     */
    private void loadNumberNotify() {
        if (app.getAccountManager().isAnonymous()) {
            return;
        }
        Logger.debug(TAG, "loadNumberNotify");
        new WSOnMedia(app).getNumberNotify(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.debug(TAG, "loadNumberNotify: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("code") && jsonObject.optInt("code") == 200) {
                        int number = jsonObject.optInt("number");
                        if (app != null) {
                            int oldNumber = app.getFeedManager().getPosition();
                            if (number != oldNumber) {
                                app.getFeedManager().setPosition(number);
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.log(TAG, e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log(TAG, error);
            }
        });
    }

    /**
     * Stops the pull spinner, hides the list and shows the no-connection state.
     */
    private void showContentError() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        if (loadingView != null) {
            loadingView.showNoConnection();
        }
    }

    /**
     * Hides the list and shows the progress view. It does not stop the pull spinner.
     */
    private void showLoadingView() {
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        if (loadingView != null) {
            loadingView.showProgress();
        }
    }

    /**
     * Stops the pull spinner, shows the list and hides the loading view.
     */
    private void showContent() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
        if (loadingView != null) {
            loadingView.hide();
        }
    }

    /**
     * Reloads only after the app data is ready and the last saved load time lies far enough away.
     * A missing time reads as 0, so the difference is always large and a load runs. Math.abs also
     * makes a clock set backwards count. For example, 6 minutes is 360000 ms, which is more than
     * 300000 and triggers a load.
     */
    private void autoLoadData() {
        Logger.log(TAG, "autoLoadData");
        if (app == null || !app.isDataReady()) {
            return;
        }
        long time = AppPrefs.getInstance().get("PREF_LAST_TIME_DATA_TAB_HOME", Long.class, 0L);
        long v = System.currentTimeMillis() - time;
        // reload when the cached data is older than five minutes
        if (Math.abs(v) > 300000L) {
            Logger.log(TAG, "autoLoadData start");
            loadData(false);
            // Logged-in users also get their notification count and quick contacts refreshed,
            // posted to the handler.
            if (!app.getAccountManager().isAnonymous() && handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadNumberNotify();
                        loadContactsData();
                    }
                });
            }
        }
    }

    @Override
    public void onCreated() {
        Logger.debug(TAG, "onMoreConfigChange LoadFeatures");
        // Features are reloaded only once the account is ready. The runnable field keeps the post
        // from being repeated.
        if (app != null && app.getAccountManager().isReady()) {
            if (handler != null) {
                handler.removeCallbacks(loadFeaturesRunnable);
                handler.post(loadFeaturesRunnable);
            }
        }
    }

    @Override
    public void onInternetChanged() {
        Logger.debug(TAG, "onInternetChanged");
        // The spinner shows only when the list is empty. Otherwise the reload runs behind the
        // current rows.
        if (NetworkUtils.isConnected(activity) && canLoadData()) {
            loadData(ListUtils.isEmpty(items));
        }
    }

    @Override
    public void onConfigForceUpdateHomeChanged() {
        checkUpdateConfig();
    }

    /**
     * The home tabs changed: the tabs switched off are listed among the features, so the features
     * are loaded again.
     */
    @Override
    public void onConfigTabChanged() {
        if (handler != null) {
            handler.post(this::loadFeaturesData);
        }
    }

    /**
     * The sticky banner belongs to the chat list; the home tab shows none.
     */
    @Override
    public void onConfigStickyBannerChanged() {
    }

    /**
     * The app's data finished loading (ListenerManager.notifyLoadDataComplete).
     */
    @Override
    public void onLoadDataComplete() {
        // Delegates to onLoadComplete, so both completion callbacks behave the same.
        onLoadComplete();
    }

    @Override
    public void onLoadComplete() {
        Logger.debug(TAG, "onDataReady");
        if (app != null) {
            // The same listener is also added in onActivityCreated. This call registers it again
            // once the app data is ready.
            app.getMessageBusiness().addListener(this);
        }
    }

    @Override
    public void onConfigBackgroundHeaderHomeChange() {
        Logger.debug(TAG, "onConfigBackgroundHeaderHomeChange");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The header views and the update sheet are refreshed before any data loads.
        updateProfileAvatar();
        updateNotifyIcon();
        updateMenuIcon();
        checkUpdateConfig();

        // The handler has to exist before the posts below and the callbacks registered next.
        // Before this line every guarded post is skipped.
        handler = new Handler();

        featureManager = app.getTabVideoEventDispatcher();
        if (featureManager != null) {
            featureManager.addListener(this);
        }
        ListenerManager.getInstance().addConfigListener(this);
        ListenerManager.getInstance().addProfileListener(this);
        ListenerManager.getInstance().addLoadDataListener(this);
        app.getFeedManager().setPositionListener(this);
        app.getMessageBusiness().addListener(this);
        app.getAccountManager().addListener(this);

        // Cached home data is pushed through dataCallback so rows appear before the network
        // replies. This also sets isDataInitiated and clears isLoading.
        HomeDataLoader.HomeData savedData = AppPrefs.getInstance().get("PREF_DATA_TAB_HOME_NEW", HomeDataLoader.HomeData.class);
        if (savedData != null && dataCallback != null) {
            try {
                // This runs through the full rebuild, with the fixed sections, content sections
                // and remote items.
                dataCallback.onData("", savedData);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (app.getAccountManager().isReady()) {
            // This runs after the saved data has been applied, so it inserts the featured section
            // into the rebuilt list.
            loadFeaturesData();
            if (!app.getAccountManager().isAnonymous()) {
                loadNumberNotify();
            }
        }
        // The network load starts 300 ms later on a separate Handler. The full spinner shows only
        // if the saved data left the list empty.
        new Handler().postDelayed(() -> loadData(ListUtils.isEmpty(items)), 300);
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        preferences = activity.getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
    }

    @Override
    public void onChange() {
        Logger.debug(TAG, "onChange LoadFeatures");
        // Uses the same collapse-then-post pattern as onCreated.
        if (app != null && app.getAccountManager().isReady()) {
            if (handler != null) {
                handler.removeCallbacks(loadFeaturesRunnable);
                handler.post(loadFeaturesRunnable);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Detaching the adapter's listener and every listener added in onActivityCreated stops
        // callbacks from reaching a fragment without a view.
        if (adapter != null) {
            adapter.setListener(null);
        }
        if (featureManager != null) {
            featureManager.removeListener(this);
        }
        ListenerManager.getInstance().removeConfigListener(this);
        ListenerManager.getInstance().removeProfileListener(this);
        ListenerManager.getInstance().removeLoadDataListener(this);
        if (app != null) {
            app.getFeedManager().setPositionListener(null);
            app.getMessageBusiness().removeListener(this);
            app.getAccountManager().removeListener(this);
        }
        if (subAccountSection != null) {
            // Clearing the card lets the next view build it again, because loadSubAccountInfo
            // builds only while the field is null.
            subAccountSection = null;
        }
        super.onDestroyView();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(TabHomeEvent event) {
        Logger.debug(TAG, "onEvent event: " + event);
        // A feature update reloads features, posted so it runs on the handler's thread once the
        // account is ready.
        if (event.isUpdateFeature()) {
            if (app != null && app.getAccountManager().isReady()) {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadFeaturesData();
                        }
                    });
                }
            }
        }
        // The sticky event is removed after it is handled, so the next register call in onStart
        // does not deliver it again.
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TabHomeEvent event) {
        Logger.debug(TAG, "onMessageEvent event: " + event);
        // Reselecting the tab scrolls smoothly back to the first row. stopScroll ends any fling
        // first.
        if (event.isReselected()) {
            if (layoutManager != null && recyclerView != null) {
                recyclerView.stopScroll();
                layoutManager.smoothScrollToPosition(recyclerView, null, 0);
            }
        }
        // A notify update refetches the count for logged-in users.
        if (event.isUpdateNotify()) {
            if (app != null && !app.getAccountManager().isAnonymous()) {
                loadNumberNotify();
            }
        }
    }

    @Override
    public void onRefresh() {
        // While a load runs, only the spinner is stopped. loadData below then returns at once
        // because isLoading is still set.
        if (isLoading) {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
        } else {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The features and quick contacts are rebuilt through the handler, apart
                        // from the content load.
                        loadFeaturesData();
                        loadContactsData();
                    }
                });
            }
        }
        // These run on both paths. loadNumberNotify does its own anonymous check.
        loadData(false);
        loadNumberNotify();
        AdsManager.getInstance().refreshNativeAds();
    }

    @Override
    public void onResume() {
        super.onResume();

        // On resume the menu icon is refreshed. Logged-in users also get their avatar and quick
        // contacts refreshed, but only once the app data is ready.
        if (app != null && app.isDataReady()) {
            updateMenuIcon();
            if (!app.getAccountManager().isAnonymous()) {
                updateProfileAvatar();
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadContactsData();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check avoids registering twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        // Unregistering here means no TabHomeEvent is handled while the fragment is stopped.
        // Sticky ones wait for the next onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Accepts either a bare Content or a TabHomeModel that wraps one. It logs the click, opens
     * network URLs through ListUtils.openUrl and any other text as a deep link, and skips an empty
     * url. The interstitial is shown in every case, even when nothing opens.
     */
    @Override
    public void onObjectPosition(Object object, int position) {
        if (object instanceof Content) {
            app.getLogApi().logEvent(EventLogger.Action.CLICK_CONTENT,
                    EventLogger.Screen.TAB_HOME,
                    HomeContentMapper.toEventData((Content) object,
                            EventLogger.Category.COMIC), null);
            String url = ((Content) object).getUrl();
            if (ListUtils.hasText(url)) {
                if (URLUtil.isNetworkUrl(url)) {
                    ListUtils.openUrl(app, activity, url, "0", "", "", false);
                } else {
                    DeepLinkHandler.getInstance().handleDeepLink(activity, url);
                }
            }
        } else if (object instanceof TabHomeModel) {
            if (((TabHomeModel) object).getObject() instanceof Content) {
                app.getLogApi().logEvent(EventLogger.Action.CLICK_CONTENT,
                        EventLogger.Screen.TAB_HOME,
                        HomeContentMapper.toEventData((Content) ((TabHomeModel) object).getObject(),
                                EventLogger.Category.COMIC), null);
                String url = ((Content) ((TabHomeModel) object).getObject()).getUrl();
                if (ListUtils.hasText(url)) {
                    if (URLUtil.isNetworkUrl(url)) {
                        ListUtils.openUrl(app, activity, url, "0", "", "", false);
                    } else {
                        DeepLinkHandler.getInstance().handleDeepLink(activity, url);
                    }
                }
            }
        }
        AdsManager.getInstance().showHomeInterstitial();
    }

    @Override
    public void onPositionChanged(int totalNotify) {
        Logger.debug(TAG, "onUpdateNotifyFeed totalNotify: " + totalNotify);
        // The listener is registered on FeedManager, so any change to its position redraws the
        // icon.
        updateNotifyIcon();
    }

    /**
     * Opens the news options sheet for a Tiin item. This fragment is the action listener, so the
     * chosen action comes back to onObjectAction.
     */
    @Override
    public void onObjectRemoved(Object object, int position) {
        if (object instanceof Content) {
            TiinModel tiinModel = HomeContentMapper.toTiinItem((Content) object);
            MoreOptionsDialogs.showNewsOptions(activity, tiinModel, this);
        } else if (object instanceof TabHomeModel) {
            if (((TabHomeModel) object).getObject() instanceof Content) {
                TiinModel tiinModel = HomeContentMapper.toTiinItem((Content) ((TabHomeModel) object).getObject());
                MoreOptionsDialogs.showNewsOptions(activity, tiinModel, this);
            }
        }
        AdsManager.getInstance().showHomeInterstitial();
    }

    @Override
    public int getTabColor() {
        // Also used for the pull-to-refresh colors in initViews.
        return ContextCompat.getColor(activity, R.color.bg_mocha);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tab_home_v2;
    }

    @Override
    public TabLayout getTabLayout() {
        // The home tab has no tab layout of its own.
        return null;
    }

    @Override
    public void onRetry() {
        if (activity != null) {
            // The full spinner shows only when there are no rows to keep visible.
            loadData(ListUtils.isEmpty(items));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A load is tried whenever canLoadData allows it, even when the tab is being hidden.
        if (canLoadData()) {
            loadData(ListUtils.isEmpty(items));
        }
        if (isVisibleToUser) {
            // When the tab becomes visible, autoLoadData runs if the fragment is attached and the
            // app exists.
            if (!isAdded()) {
                return;
            }
            if (app != null) {
                autoLoadData();
            }
        }
    }

    @Override
    public void initViews() {
        // Rebuilds list state for a fresh view. The old list is cleared in place and the three
        // fixed sections are forgotten. subAccountSection is reset in onDestroyView instead.
        swipeRefreshLayout.setColorSchemeColors(getTabColor());
        swipeRefreshLayout.setOnRefreshListener(this);

        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        bannerSection = null;
        featuredSection = null;
        quickContactSection = null;

        // The fragment is passed as the adapter's constructor argument and also set as its
        // listener. onDestroyView sets the listener to null.
        adapter = new HomeAdapter(activity, this);
        adapter.setItems(items);
        adapter.setListener(this);

        layoutManager = new CustomLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        BaseRecyclerAdapter.setupRecyclerView(activity, recyclerView, layoutManager, adapter, true, 5);

        if (btnMenu != null) {
            btnMenu.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    if (activity == null) {
                        return;
                    }
                    ActivityNavigator.openSettings(activity, -1);
                }
            });
        }

        if (viewSearch != null) {
            viewSearch.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    if (activity == null) {
                        return;
                    }
                    ListUtils.openSearch(activity, 246);
                }
            });
        }

        if (ivNotify != null) {
            ivNotify.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    if (app == null || activity == null) {
                        return;
                    }
                    // Opening the notifications resets a non-zero count to 0 and redraws the icon
                    // before the notifications screen starts.
                    if (app.getFeedManager().getPosition() != 0) {
                        app.getFeedManager().setPosition(0);
                        app.getFeedManager().resetNotifyCount("");
                        updateNotifyIcon();
                    }
                    app.logSelectContent(R.string.ga_category_onmedia, R.string.ga_onmedia_action_notify, R.string.ga_onmedia_label_open_notify);
                    app.cancelNotification(2147483644);
                    Intent onMediaFragment = new Intent(activity, OnMediaActivityNew.class);
                    onMediaFragment.putExtra("type_fragment", 14);
                    startActivity(onMediaFragment);
                }
            });
        }

        if (ivProfileAvatar != null) {
            ivProfileAvatar.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    if (app == null || activity == null) {
                        return;
                    }
                    // Anonymous users get the login popup instead of the profile.
                    if (app.getAccountManager().isAnonymous()) {
                        activity.showLoginPopup();
                    } else {
                        ActivityNavigator.openProfile(activity);
                    }
                }
            });
        }
    }

    /**
     * Stops the pull-to-refresh spinner and clears its drawing cache and animation.
     */
    public void stopRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.destroyDrawingCache();
            swipeRefreshLayout.clearAnimation();
        }
    }

    /**
     * Swaps the pull spinner for the loading view's progress. The list's visibility is left
     * unchanged.
     */
    private void showLoading() {
        stopRefreshing();
        if (loadingView != null) {
            loadingView.showProgress();
        }
    }

    private void loadData(boolean showLoadingVisible) {
        Logger.debug(TAG, "loadData isLoading: " + isLoading + ", showLoading: " + showLoadingVisible);
        // Only one load runs at a time. The flag is cleared in dataCallback, and the sub-account
        // callbacks do not touch it.
        if (isLoading) {
            return;
        }
        isLoading = true;
        if (showLoadingVisible) {
            showLoading();
        }
        // The content load and the sub-account request run side by side. Each callback decides on
        // its own which view to show.
        new HomeDataLoader().load(dataCallback);
        // The sub-account callbacks add the card. For anonymous users no request is
        // sent here.
        if (!app.getAccountManager().isAnonymous()) {
            loadSubAccountInfo();
        }
    }

    /**
     * Receives the saved data from onActivityCreated and each network result from loadData.
     */
    private DataListener<HomeDataLoader.HomeData> dataCallback = new DataListener<HomeDataLoader.HomeData>() {

        @Override
        public void onComplete() {
            Logger.log(TAG, "Load Data: ");
        }

        @Override
        public void onError(String s) {
            // The flag is cleared and the spinner stopped first, so a failed load never blocks
            // later ones.
            isLoading = false;
            stopRefreshing();
            // A failure keeps any rows already shown. Only an empty list is rebuilt, from the
            // fixed sections without the banner.
            if (ListUtils.isEmpty(items)) {
                if (items == null) {
                    items = new ArrayList<>();
                }

                items.clear();
                bannerSection = null;

                if (quickContactSection != null) {
                    items.add(quickContactSection);
                }

                if (featuredSection != null) {
                    items.add(featuredSection);
                }
                if (subAccountSection != null) {
                    items.add(subAccountSection);
                }

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (ListUtils.isEmpty(items)) {
                    // With nothing to show, the progress view appears instead of the no-connection
                    // view.
                    showLoadingView();
                } else {
                    showContent();
                }
            }
        }

        @Override
        public void onData(String s, HomeDataLoader.HomeData _data) throws JSONException {
            // Every success clears and rebuilds the list from the start. For example, quick
            // contacts, three banners of which one is null, a featured section, the card, two
            // content models and one remote item give 7 rows: contacts, a banner of 2, featured,
            // card, two sections and a text item.
            homeData = _data;
            // Marks in the base class that data has arrived.
            isDataInitiated = true;
            isLoading = false;

            if (items == null) {
                items = new ArrayList<>();
            }

            items.clear();
            if (quickContactSection != null) {
                items.add(quickContactSection);
            }

            ArrayList<Content> bannerList = homeData.getBanners();
            if (ListUtils.isNotEmpty(bannerList)) {
                // Null banners are removed in place from the list getBanners returns, walking
                // backwards so indices stay valid.
                for (int i = bannerList.size() - 1; i >= 0; i--) {
                    if (bannerList.get(i) == null) {
                        bannerList.remove(i);
                    }
                }
            }

            if (ListUtils.isNotEmpty(bannerList)) {
                bannerSection = new TabHomeModel();
                bannerSection.setType(2);
                bannerSection.getList().addAll(bannerList);
                items.add(bannerSection);
            } else {
                bannerSection = null;
            }

            if (featuredSection != null) {
                items.add(featuredSection);
            }
            if (subAccountSection != null) {
                items.add(subAccountSection);
            }
            // Content sections follow the fixed sections, then the remote-config items.
            buildHomeSections();
            // The remote items follow the content sections, because loadRemoteConfigItems appends
            // to the end.
            loadRemoteConfigItems();

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            stopRefreshing();
            // An empty result shows the no-connection view.
            if (ListUtils.isEmpty(items)) {
                showContentError();
            } else {
                showContent();
            }
        }
    };

    /**
     * A movie click logs the event, converts the Content to a Movie and passes it to
     * settings().setCallback.
     */
    @Override
    public void onObjectBind(Object object, int position) {
        if (object instanceof Content) {
            app.getLogApi().logEvent(EventLogger.Action.CLICK_CONTENT,
                    EventLogger.Screen.TAB_HOME,
                    HomeContentMapper.toEventData((Content) object,
                            EventLogger.Category.MOVIE), null);
            Movie movie = HomeContentMapper.toMovie((Content) object);
            app.getAppComponent().settings().setCallback(activity, movie);
        } else if (object instanceof TabHomeModel) {
            if (((TabHomeModel) object).getObject() instanceof Content) {
                app.getLogApi().logEvent(EventLogger.Action.CLICK_CONTENT,
                        EventLogger.Screen.TAB_HOME,
                        HomeContentMapper.toEventData((Content) ((TabHomeModel) object).getObject(),
                                EventLogger.Category.MOVIE), null);
                Movie movie = HomeContentMapper.toMovie((Content) ((TabHomeModel) object).getObject());
                app.getAppComponent().settings().setCallback(activity, movie);
            }
        }
        AdsManager.getInstance().showHomeInterstitial();
    }

    /**
     * A banner click opens the link as a deep link when the item type is "deeplink". Otherwise it
     * goes through ListUtils.openLink, with no network-URL check.
     */
    @Override
    public void onObjectDropped(Object object, int position) {
        if (object instanceof Content) {
            app.getLogApi().logEvent(EventLogger.Action.CLICK_BANNER,
                    EventLogger.Screen.TAB_HOME,
                    HomeContentMapper.toEventData((Content) object,
                            EventLogger.Category.BANNER), null);
            String url = ((Content) object).getUrl();
            if ("deeplink".equals(((Content) object).getItemType())) {
                DeepLinkHandler.getInstance().handleDeepLink(activity, url);
            } else {
                ListUtils.openLink(app, activity, url);
            }
        } else if (object instanceof TabHomeModel) {
            if (((TabHomeModel) object).getObject() instanceof Content) {
                app.getLogApi().logEvent(EventLogger.Action.CLICK_BANNER,
                        EventLogger.Screen.TAB_HOME,
                        HomeContentMapper.toEventData((Content) ((TabHomeModel) object).getObject(),
                                EventLogger.Category.BANNER), null);
                String url = ((Content) ((TabHomeModel) object).getObject()).getUrl();
                if ("deeplink".equals(((Content) ((TabHomeModel) object).getObject()).getItemType())) {
                    DeepLinkHandler.getInstance().handleDeepLink(activity, url);
                } else {
                    ListUtils.openLink(app, activity, url);
                }
            }
        }
        AdsManager.getInstance().showHomeInterstitial();
    }

    /**
     * Shows the movie options sheet. The chosen action returns through onObjectAction.
     */
    @Override
    public void onObjectRemove(Object object, int position) {
        if (object instanceof Content) {
            Movie item = HomeContentMapper.toMovie((Content) object);
            MoreOptionsDialogs.showMovieFavoriteOptions(activity, item, this);
        } else if (object instanceof TabHomeModel) {
            if (((TabHomeModel) object).getObject() instanceof Content) {
                Movie item = HomeContentMapper.toMovie((Content) ((TabHomeModel) object).getObject());
                MoreOptionsDialogs.showMovieFavoriteOptions(activity, item, this);
            }
        }
        AdsManager.getInstance().showHomeInterstitial();
    }

    /**
     * A video click logs the event and opens the video converted from the Content.
     */
    @Override
    public void onObjectFocused(Object object, int position) {
        if (object instanceof Content) {
            app.getLogApi().logEvent(EventLogger.Action.CLICK_CONTENT,
                    EventLogger.Screen.TAB_HOME,
                    HomeContentMapper.toEventData((Content) object,
                            EventLogger.Category.VIDEO), null);
            Video video = HomeContentMapper.toVideo((Content) object);
            app.getAppComponent().settings().openVideo(activity, video);
        } else if (object instanceof TabHomeModel) {
            if (((TabHomeModel) object).getObject() instanceof Content) {
                app.getLogApi().logEvent(EventLogger.Action.CLICK_CONTENT,
                        EventLogger.Screen.TAB_HOME,
                        HomeContentMapper.toEventData((Content) ((TabHomeModel) object).getObject(),
                                EventLogger.Category.VIDEO), null);
                Video video = HomeContentMapper.toVideo((Content) ((TabHomeModel) object).getObject());
                app.getAppComponent().settings().openVideo(activity, video);
            }
        }
        AdsManager.getInstance().showHomeInterstitial();
    }

    /**
     * Shows the channel options sheet. The chosen action returns through onObjectAction.
     */
    @Override
    public void onObjectUpdated(Object object, int position) {
        if (object instanceof Content) {
            Channel channel = HomeContentMapper.toChannel((Content) object);
            MoreOptionsDialogs.showFavoriteOptions(activity, channel, this);
        } else if (object instanceof TabHomeModel) {
            if (((TabHomeModel) object).getObject() instanceof Content) {
                Channel channel = HomeContentMapper.toChannel((Content) ((TabHomeModel) object).getObject());
                MoreOptionsDialogs.showFavoriteOptions(activity, channel, this);
            }
        }
        AdsManager.getInstance().showHomeInterstitial();
    }

    @Override
    public void onProfileClicked() {
        // Does the same as tapping the header avatar.
        if (app != null && activity != null) {
            if (app.getAccountManager().isAnonymous()) {
                activity.showLoginPopup();
            } else {
                ActivityNavigator.openProfile(activity);
            }
        }
    }

    @Override
    public void onMoreContactsClicked() {
        // Switches to the contacts tab only when hosted by HomeActivity.
        if (activity instanceof HomeActivity) {
            ((HomeActivity) activity).showContactTab();
        }
    }

    /**
     * Shows the video options sheet. Save, watch-later, favorite and share come back as codes to
     * onObjectAction.
     */
    @Override
    public void onObjectJoined(Object object, int position) {
        if (object instanceof Content) {
            Video video = HomeContentMapper.toVideo((Content) object);
            MoreOptionsDialogs.showVideoOptions(activity, video, this);
        } else if (object instanceof TabHomeModel) {
            if (((TabHomeModel) object).getObject() instanceof Content) {
                Video video = HomeContentMapper.toVideo((Content) ((TabHomeModel) object).getObject());
                MoreOptionsDialogs.showVideoOptions(activity, video, this);
            }
        }
        AdsManager.getInstance().showHomeInterstitial();
    }

    /**
     * Shows the news options sheet for a NewsItem.
     */
    @Override
    public void onObjectLoaded(Object object, int position) {
        if (object instanceof Content) {
            NewsItem newsItem = HomeContentMapper.toNewsItem((Content) object);
            MoreOptionsDialogs.showNewsOptions(activity, newsItem, this);
        } else if (object instanceof TabHomeModel) {
            if (((TabHomeModel) object).getObject() instanceof Content) {
                NewsItem newsItem = HomeContentMapper.toNewsItem((Content) ((TabHomeModel) object).getObject());
                MoreOptionsDialogs.showNewsOptions(activity, newsItem, this);
            }
        }
        AdsManager.getInstance().showHomeInterstitial();
    }

    /**
     * Shows the music options sheet for an AllModel.
     */
    @Override
    public void onObjectMoved(Object object, int position) {
        if (object instanceof Content) {
            AllModel item = HomeContentMapper.toAllModel((Content) object);
            MoreOptionsDialogs.showMusicOptions(activity, item, this);
        } else if (object instanceof TabHomeModel) {
            if (((TabHomeModel) object).getObject() instanceof Content) {
                AllModel item = HomeContentMapper.toAllModel((Content) ((TabHomeModel) object).getObject());
                MoreOptionsDialogs.showMusicOptions(activity, item, this);
            }
        }
        AdsManager.getInstance().showHomeInterstitial();
    }

    @Override
    public void onAvatarChange(String path) {
        Logger.debug(TAG, "onAvatarChange avatarPath: " + path);
        // The avatar and search hint are redrawn from the current account.
        updateProfileAvatar();
    }

    @Override
    public void onSeen(int lastSeen) {
        // A seen update can reorder recent threads, so the quick contacts are rebuilt on the
        // handler.
        Logger.debug(TAG, "onRefreshMessage");
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadContactsData();
                }
            });
        }
    }

    @Override
    public void onMessageAdded(int messType, ChatMessage message, boolean needResend, String clientId) {
    }

    /**
     * A news click logs the event and opens the article detail.
     */
    @Override
    public void onObjectQueued(Object object, int position) {
        if (object instanceof Content) {
            app.getLogApi().logEvent(EventLogger.Action.CLICK_CONTENT,
                    EventLogger.Screen.TAB_HOME,
                    HomeContentMapper.toEventData((Content) object,
                            EventLogger.Category.NEWS), null);
            NewsItem newsItem = HomeContentMapper.toNewsItem((Content) object);
            NetworkErrorHandler.openDetail(activity, newsItem, false);
        } else if (object instanceof TabHomeModel) {
            if (((TabHomeModel) object).getObject() instanceof Content) {
                app.getLogApi().logEvent(EventLogger.Action.CLICK_CONTENT,
                        EventLogger.Screen.TAB_HOME,
                        HomeContentMapper.toEventData((Content) ((TabHomeModel) object).getObject(),
                                EventLogger.Category.NEWS), null);
                NewsItem newsItem = HomeContentMapper.toNewsItem((Content) ((TabHomeModel) object).getObject());
                NetworkErrorHandler.openDetail(activity, newsItem, false);
            }
        }
        AdsManager.getInstance().showHomeInterstitial();
    }

    /**
     * A channel click is logged under the video category and opens the channel.
     */
    @Override
    public void onObjectSelected(Object object, int position) {
        if (object instanceof Content) {
            app.getLogApi().logEvent(EventLogger.Action.CLICK_CONTENT,
                    EventLogger.Screen.TAB_HOME,
                    HomeContentMapper.toEventData((Content) object,
                            EventLogger.Category.VIDEO), null);
            Channel channel = HomeContentMapper.toChannel((Content) object);
            app.getAppComponent().settings().openChannel(activity, channel);
        } else if (object instanceof TabHomeModel) {
            if (((TabHomeModel) object).getObject() instanceof Content) {
                app.getLogApi().logEvent(EventLogger.Action.CLICK_CONTENT,
                        EventLogger.Screen.TAB_HOME,
                        HomeContentMapper.toEventData((Content) ((TabHomeModel) object).getObject(),
                                EventLogger.Category.VIDEO), null);
                Channel channel = HomeContentMapper.toChannel((Content) ((TabHomeModel) object).getObject());
                app.getAppComponent().settings().openChannel(activity, channel);
            }
        }
        AdsManager.getInstance().showHomeInterstitial();
    }

    /**
     * A Tiin click logs the event and opens its detail.
     */
    @Override
    public void onObjectNamed(Object object, int position) {
        if (object instanceof Content) {
            app.getLogApi().logEvent(EventLogger.Action.CLICK_CONTENT,
                    EventLogger.Screen.TAB_HOME,
                    HomeContentMapper.toEventData((Content) object,
                            EventLogger.Category.TIIN), null);
            TiinModel tiinModel = HomeContentMapper.toTiinItem((Content) object);
            NetworkErrorHandler.openDetail(activity, tiinModel, false);
        } else if (object instanceof TabHomeModel) {
            if (((TabHomeModel) object).getObject() instanceof Content) {
                app.getLogApi().logEvent(EventLogger.Action.CLICK_CONTENT,
                        EventLogger.Screen.TAB_HOME,
                        HomeContentMapper.toEventData((Content) ((TabHomeModel) object).getObject(),
                                EventLogger.Category.TIIN), null);
                TiinModel tiinModel = HomeContentMapper.toTiinItem((Content) ((TabHomeModel) object).getObject());
                NetworkErrorHandler.openDetail(activity, tiinModel, false);
            }
        }
        AdsManager.getInstance().showHomeInterstitial();
    }

    /**
     * A music click logs the event and opens the AllModel through TabHomeUtils.openKeengModel.
     */
    @Override
    public void onObjectOpened(Object object, int position) {
        if (object instanceof Content) {
            app.getLogApi().logEvent(EventLogger.Action.CLICK_CONTENT,
                    EventLogger.Screen.TAB_HOME,
                    HomeContentMapper.toEventData((Content) object,
                            EventLogger.Category.MUSIC), null);
            AllModel model = HomeContentMapper.toAllModel((Content) object);
            TabHomeUtils.openKeengModel(activity, model);
        } else if (object instanceof TabHomeModel) {
            if (((TabHomeModel) object).getObject() instanceof Content) {
                app.getLogApi().logEvent(EventLogger.Action.CLICK_CONTENT,
                        EventLogger.Screen.TAB_HOME,
                        HomeContentMapper.toEventData((Content) ((TabHomeModel) object).getObject(),
                                EventLogger.Category.MUSIC), null);
                AllModel model = HomeContentMapper.toAllModel((Content) ((TabHomeModel) object).getObject());
                TabHomeUtils.openKeengModel(activity, model);
            }
        }
        AdsManager.getInstance().showHomeInterstitial();
    }

    @Override
    public void onMessageIdSent(String packetId, ThreadModel threadId) {

    }

    /**
     * A message's media details changed; this list shows no media.
     */
    @Override
    public void onMediaDetailUpdated(ChatMessage message, ThreadModel thread) {
    }

    @Override
    public void onMessageStateChanged(ChatMessage message, ApiResponse state) {

    }

    @Override
    public void onThreadClicked(ThreadModel threadId) {
        ActivityNavigator.openThread(activity, threadId);
    }

    @Override
    public void onItemClicked(MenuItem item, int position) {
        // Handles taps on items of the featured section.
        TabHomeUtils.onMenuItemClick(activity, item);
        AdsManager.getInstance().showHomeInterstitial();
    }

    @Override
    public void onRequestFacebookChange(String name, String birthday, int gender) {

    }

    @Override
    public void onTyping(String s) {

    }

    @Override
    public void onMessageFailed(ChatMessage chatMessage, ThreadModel threadId) {

    }

    /**
     * Opens the channel of the video converted from the Content. A null channel is skipped, no
     * event is logged, and the interstitial is still shown.
     */
    @Override
    public void onObjectKicked(Object object, int position) {
        if (object instanceof Content) {
            Channel channel = HomeContentMapper.toVideo((Content) object).getChannel();
            if (channel != null) {
                app.getAppComponent().settings().openChannel(activity, channel);
            }
        } else if (object instanceof TabHomeModel) {
            if (((TabHomeModel) object).getObject() instanceof Content) {
                Channel channel = HomeContentMapper.toVideo((Content) ((TabHomeModel) object).getObject()).getChannel();
                if (channel != null) {
                    app.getAppComponent().settings().openChannel(activity, channel);
                }
            }
        }
        AdsManager.getInstance().showHomeInterstitial();
    }

    @Override
    public void onMessageSent(ChatMessage chatMessage, ThreadModel threadId) {
        Logger.debug(TAG, "notifyNewIncomingMessage");
        // A sent message changes the recent threads, so the quick contacts are rebuilt on the
        // handler.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadContactsData();
                }
            });
        }
    }

    @Override
    public void onCoverChange(String coverPath) {

    }

    @Override
    public void onUnreadCountChanged(int totalUnread) {

    }

    @Override
    public void onScrollToTop() {
        // Does the same as the reselect branch of onMessageEvent.
        if (layoutManager != null && recyclerView != null) {
            recyclerView.stopScroll();
            layoutManager.smoothScrollToPosition(recyclerView, null, 0);
        }
    }

    @Override
    public void onSyncComplete() {

    }

    @Override
    public void onSelfCareOpened() {
        // The activity starts with extra "TYPE" set to 2.
        Intent intent = new Intent(activity, TabSelfCareActivity.class);
        intent.putExtra("TYPE", 2);
        activity.startActivity(intent);
    }

    @Override
    public void onDestroyed() {

    }

    @Override
    public void onBannerSelected(SCBanner item) {

    }

    @Override
    public void onBannerRefresh() {

    }

    @Override
    public void onHomeItemClicked(TabHomeModel model, int position) {
        // Switches on the row type assigned in this fragment: 4 for quick contacts, 5 to 10 for
        // content sections, 34 for remote items. The comic type 9 opens the section's own link.
        // Other types, such as banner 2 and featured 3, open nothing but still show the
        // interstitial.
        if (activity == null || model == null) {
            return;
        }
        switch (model.getType()) {
            case 33:
                TabHomeUtils.openTabSelfcare(activity);
                break;
            case 34:
                TabHomeUtils.openTabKoreKliyan(activity);
                break;
            case 4:
                if (activity instanceof HomeActivity) {
                    ((HomeActivity) activity).showContactTab();
                }
                break;
            case 5:
                TabHomeUtils.openTabVideo(activity);
                break;
            case 6:
                TabHomeUtils.openTabMusic(activity);
                break;
            case 7:
                TabHomeUtils.openTabMovie(activity);
                break;
            case 8:
                TabHomeUtils.openTabNews(activity);
                break;
            case 9:
                TabHomeUtils.openWap(activity, model.getLink());
                break;
            case 10:
                TabHomeUtils.openTabTiins(activity);
                break;
            default:
                break;
        }
        AdsManager.getInstance().showHomeInterstitial();
    }

    @Override
    public void onSelfCareClicked() {
        // Self-care opens only when the server config supports it. Otherwise a not-supported toast
        // is shown.
        if (app.getServerConfig().isSupportedFunction()) {
            ActivityNavigator.openSelfCare(activity);
        } else {
            activity.showToastRes(R.string.e666_not_support_function);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onProfileEvent(ProfileEvent event) {
    }

    public static class ProfileEvent {
    }

    /**
     * position carries the action code returned from the MoreOptionsDialogs sheets opened above.
     * Each handled code first asks anonymous users to log in.
     */
    @Override
    public void onObjectAction(Object object, int position) {
        // Nothing runs once the activity is gone or finishing, because the actions below show
        // toasts or dialogs on it.
        if (activity == null || activity.isFinishing())
            return;

        if (object != null) {
            switch (position) {
                // Converts a Movie, Video, AllModel, NewsItem or TiinModel to a feed model and
                // logs a LIKE action for it. Other types do nothing. The success toast appears
                // only on the data callback, and errors stay silent.
                case 655:
                    if (ApplicationController.getInstance().getAccountManager().isAnonymous()) {
                        activity.requireLoginDefault();
                    } else {
                        FeedModelOnMedia feedModelOnMedia = null;
                        if (object instanceof Movie) {
                            feedModelOnMedia = FeedModelOnMedia.convertMovieToFeedModelOnMedia((Movie) object);
                        } else if (object instanceof Video) {
                            feedModelOnMedia = FeedModelOnMedia.convertVideoToFeedModelOnMedia((Video) object);
                        } else if (object instanceof AllModel) {
                            feedModelOnMedia = FeedModelOnMedia.convertMediaToFeedModelOnMedia((AllModel) object);
                        } else if (object instanceof NewsItem) {
                            feedModelOnMedia = FeedModelOnMedia.convertNewsToFeedModelOnMedia((NewsItem) object);
                        } else if (object instanceof TiinModel) {
                            feedModelOnMedia = FeedModelOnMedia.convertNewsToFeedModelOnMedia((TiinModel) object);
                        }
                        if (feedModelOnMedia != null) {
                            new WSOnMedia(app).logActionApp(feedModelOnMedia.getFeedContent().getUrl(), "", feedModelOnMedia.getFeedContent(),
                                    FeedModelOnMedia.ActionLogApp.LIKE, "", feedModelOnMedia.getBase64RowId(), "",
                                    FeedModelOnMedia.ActionFrom.mochavideo, new DataListener<String>() {
                                        @Override
                                        public void onData(String s, String s1) throws JSONException {
                                            if (activity != null) {
                                                activity.showToastRes(R.string.add_favorite_success);
                                            }
                                        }

                                        @Override
                                        public void onComplete() {

                                        }

                                        @Override
                                        public void onError(String s) {

                                        }
                                    });
                        }
                    }
                    break;
                // Saves a Video to the local store and shows the toast after that call. Non-video
                // objects are ignored.
                case 670:
                    if (ApplicationController.getInstance().getAccountManager().isAnonymous()) {
                        activity.requireLoginDefault();
                    } else {
                        if (object instanceof Video) {
                            VideoStore.getInstance((ApplicationController) activity.getApplication())
                                    .saveIfMissing((Video) object);
                            activity.showToastRes(R.string.videoSavedToLibrary);
                        }
                    }
                    break;
                // A Video is added to the local watch-later store right away. A Movie goes through
                // MovieApi, and its toast waits for the reply.
                case 656:
                    if (ApplicationController.getInstance().getAccountManager().isAnonymous()) {
                        activity.requireLoginDefault();
                    } else {
                        if (object instanceof Video) {
                            VideoStore.getInstance((ApplicationController) activity.getApplication())
                                    .addLaterIfMissing((Video) object);
                            activity.showToastRes(R.string.add_later_success);
                        }
                        if (object instanceof Movie) {
                            new MovieApi().insertWatchLater((Movie) object, new DataListener<String>() {
                                @Override
                                public void onData(String s, String s1) throws JSONException {
                                    if (activity != null)
                                        activity.showToastRes(R.string.add_later_success);
                                }

                                @Override
                                public void onComplete() {

                                }

                                @Override
                                public void onError(String s) {

                                }
                            });
                        }
                    }
                    break;
                // Opens the share dialog with the object as it is.
                case 192:
                    if (ApplicationController.getInstance().getAccountManager().isAnonymous()) {
                        activity.requireLoginDefault();
                    } else {
                        ShareHelper.showShareDialog(activity, object);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onObjectHide(Object object, int position) {

    }
}
