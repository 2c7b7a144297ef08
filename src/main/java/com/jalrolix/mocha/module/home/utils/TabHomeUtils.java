/*
 * Routes taps on home-screen menu items to screens, tabs, dialogs and deep links, builds the menu
 * lists the home screen shows, picks quick-contact threads, and computes item widths for
 * horizontal lists. onMenuItemClick switches on the item's integer type. Many branches go through
 * openTab, which checks whether the tab is supported and openable before choosing between
 * DeepLinkHandler.openTab and openModuleTab. getTabMenuItems and getMoreMenuItems build MenuItem
 * objects whose type codes are the ones onMenuItemClick dispatches on. The width helpers all
 * derive sizes from the screen's short side and one shared 10dp margin.
 */
package com.jalrolix.mocha.module.home.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;

import app.call.AccountManager2;
import app.call.MessageBusiness;
import api.request.EventLogger;
import app.tabvideo.bridge.AppPrefs;
import app.common.core.home.menu.MenuItem;
import app.core.base.model.home.AppItem;
import c.g.b.menu.AppEventHelper;
import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.FeedbackActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.MenuEntry;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.helper.DeepLinkHandler;
import com.jalrolix.mocha.helper.DialogHelper;
import com.jalrolix.mocha.helper.LuckyWheelManager;
import com.jalrolix.mocha.helper.PermissionUtils;
import com.jalrolix.mocha.helper.SpointManager;
import com.jalrolix.mocha.helper.StorageStrategy;
import com.jalrolix.mocha.helper.action.ActionHelper;
import com.jalrolix.mocha.helper.home.HomeTab;
import com.jalrolix.mocha.module.ModuleActivity;
import com.jalrolix.mocha.module.datachallenge.utils.DataChallengeNavigator;
import com.jalrolix.mocha.module.home.event.TabHomeEvent;
import com.jalrolix.mocha.module.home.model.ItemWrapper;
import com.jalrolix.mocha.module.keeng.model.AllModel;
import com.jalrolix.mocha.module.keeng.utils.MediaListUtils;
import com.jalrolix.mocha.module.myviettel.activity.NonViettelActivity;
import com.jalrolix.mocha.module.sc_umoney.main_umoney.TabUmoneyActivity;
import com.jalrolix.mocha.ui.dialog.ConfirmDialog;
import com.jalrolix.mocha.ui.dialog.ConfirmDialog2;
import com.jalrolix.mocha.ui.dialog.ResultCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds only static members. Its methods read app-wide state, such as the account manager and
 * server config, through the ApplicationController singleton instead of taking it as a parameter.
 */
public class TabHomeUtils {

    /**
     * Converted from dp to pixels once, when the class is first initialized. Every width helper
     * below subtracts it once per item gap.
     */
    private static final int margin = ListUtils.dpToPx(10.0F);

    /**
     * Button labels come from string resources, while the title and message come from the server's
     * register config. The callback compares the request code against 219, the same value passed a
     * few arguments later, before it opens the register URL through openHomeUrl.
     */
    private static void showRegisterDialog(BaseSlidingFragmentActivity activity) {
        ApplicationController app = ApplicationController.getInstance();
        Resources res = app.getResources();
        String strView = res.getString(R.string.register);
        String strCancel = res.getString(R.string.cancel);
        String promoDialogTitle = app.getServerConfig().getRegisterConfig().getDialogTitle();
        String promoDialogMessage = app.getServerConfig().getRegisterConfig().getDialogMessage();
        DialogHelper.getInstance().showConfirmDialog(activity, promoDialogTitle, promoDialogMessage,
                strView, strCancel, (view, content, requestCode) -> {
                    if (requestCode == 219) {
                        openHomeUrl(activity, app.getServerConfig().getRegisterConfig().getRegisterUrl());
                    }
                },
                null,
                219,
                false);
    }

    /**
     * Does nothing when the given value is null or empty. Otherwise it sends the server's home URL
     * and the value to ActionHelper.sendFakemo with the source tag "home_menu". showRegisterDialog
     * passes the register URL in as this value.
     */
    private static void openHomeUrl(BaseSlidingFragmentActivity activity, String feature) {
        ApplicationController app = ApplicationController.getInstance();
        if (!TextUtils.isEmpty(feature)) {
            String homeUrl = app.getServerConfig().getRegisterConfig().getHomeUrl();
            ActionHelper.sendFakemo(app, activity, homeUrl, feature, "home_menu");
        }
    }


    /*
     * Function onclick menu
     * */
    public static void onMenuItemClick(BaseSlidingFragmentActivity activity, MenuItem item) {
        // A null activity or item is ignored silently, so callers need no null checks of their
        // own.
        if (activity == null || item == null) {
            return;
        }
        ApplicationController app = ApplicationController.getInstance();
        // The cases are not in numeric order, and each one ends with break, except case 8, which
        // returns early for guests. Unknown type codes fall into default and do nothing.
        switch (item.getType()) {
            case 0: {
                // Type 0 treats the item's value as a deep link. getMoreMenuItems builds each
                // server menu entry this way.
                DeepLinkHandler.getInstance().handleDeepLink(activity, item.getValue());
            }
            break;
            case 4: {
                // Guests are sent to the intro deep link instead of the feature. Each guarded case
                // passes its own ref value.
                if (app.getAccountManager().isGuest()) {
                    DeepLinkHandler.getInstance().handleDeepLink(activity, "superapp://intro?ref=95");
                } else {
                    ActivityNavigator.openChooseContact(activity, 25);
                }
            }
            break;
            case 3: {
                // When permission is missing, the scanner is not opened in this call. Only the
                // platform permission request is fired, with request code 4, and its result is
                // delivered back to the activity.
                if (PermissionUtils.isPermissionGranted(activity, Manifest.permission.CAMERA)) {
                    ActivityNavigator.openQRCode(activity);
                } else {
                    PermissionUtils.requestSinglePermission(activity, Manifest.permission.CAMERA, 4);
                }
            }
            break;

            case 24: {
                // Clears the "create" preference before logging and opening the tab. openTabTiins
                // does the same logging and opens the same tab but does not touch this preference.
                AppPrefs.getInstance().put("create", false);
                activity.logSelect(R.string.click_tab_tiin, R.string.action_tab_tiin, "");
                openTab(activity, HomeTab.TabType.tab_tiins);
            }
            break;

            case 15: {
                openTabMusic(activity);
            }
            break;
            case 16: {
                openTabMovie(activity);
            }
            break;
            case 5: {
                if (app.getAccountManager().isGuest()) {
                    DeepLinkHandler.getInstance().handleDeepLink(activity, "superapp://intro?ref=93");
                } else {
                    LuckyWheelManager.getInstance(app).openGameList(activity);
                }
                // Logged after navigation for guests and members alike.
                AppEventHelper.logEvent(ApplicationController.getInstance(), "lucky_wheel_view", null);
            }
            break;
            case 1:
                // Cases 1 and 30 open the same screen, passing mode 0 or 1.
                if (app.getAccountManager().isGuest()) {
                    DeepLinkHandler.getInstance().handleDeepLink(activity, "superapp://intro?ref=94");
                } else {
                    ActivityNavigator.openAvnoTypeOut(activity, 0);
                }
                break;
            case 30:
                if (app.getAccountManager().isGuest()) {
                    DeepLinkHandler.getInstance().handleDeepLink(activity, "superapp://intro?ref=97");
                } else {
                    ActivityNavigator.openAvnoTypeOut(activity, 1);
                }
                break;

            case 8: {
                if (app.getAccountManager().isGuest()) {
                    DeepLinkHandler.getInstance().handleDeepLink(activity, "superapp://intro?ref=96");
                    // Returning here has the same effect as break, because nothing follows the
                    // switch.
                    return;
                }
                // The settings screen opens only when both the coarse and the fine location
                // permissions are granted.
                if (PermissionUtils.isPermissionGranted(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                        && PermissionUtils.isPermissionGranted(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    ActivityNavigator.openSettings(activity, 14);
                } else {
                    // Each missing permission is requested separately with the same request code
                    // 2, so two requests can be fired back to back. The settings screen is not
                    // opened in this call.
                    if (PermissionUtils.isPermissionDenied(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        PermissionUtils.requestSinglePermission(activity, Manifest.permission.ACCESS_FINE_LOCATION, 2);
                    }
                    if (PermissionUtils.isPermissionDenied(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        PermissionUtils.requestSinglePermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION, 2);
                    }
                }
            }
            break;

            case 9: {
                if (ApplicationController.getInstance().getAccountManager().isGuest()) {
                    // Unlike most guarded cases, guests here go through requireLoginDefault
                    // instead of an intro deep link.
                    activity.requireLoginDefault();
                } else {
                    FeedbackActivity.start(activity);
                }
            }
            break;

            case 25: {
                openTab(activity, HomeTab.TabType.tab_my_viettel);
            }
            break;
            case 11: {
                ActivityNavigator.openSettings(activity, 20);
            }
            break;
            case 26: {
                openTab(activity, HomeTab.TabType.tab_selfcare);
            }
            break;
            case 10: {
                showRegisterDialog(activity);
            }
            break;
            case 23: {
                // Recomputes the title exactly as getMoreMenuItems does. If the server value was
                // "A" when the menu was built and is now empty, the expected title becomes the
                // resource string and no longer matches the item. A TabHomeEvent with
                // updateFeature set is then posted so listeners can refresh. The data packages
                // screen opens either way.
                final String lastValue = app.getServerConfig().getConfigValue("function.data.packages.title");
                String pos = ((lastValue == null || lastValue.isEmpty()) ? app.getResources().getString(R.string.title_list_data_packages) : lastValue);
                if (!pos.equals(item.getTitle())) {
                    EventBus eventBus = EventBus.getDefault();
                    TabHomeEvent event = new TabHomeEvent();
                    event.setUpdateFeature(true);
                    eventBus.post(event);
                }
                ActivityNavigator.openDataPackages(activity);
            }
            break;
            case 27: {
                showDataChallenge(activity);
            }
            break;
            case 31: {
                openTab(activity, HomeTab.TabType.tab_kore_kliyan);
            }
            break;
            case 7: {
                ActivityNavigator.openListGames(activity);
            }
            break;
            case 6: {
                if (app.getAccountManager().isGuest()) {
                    DeepLinkHandler.getInstance().handleDeepLink(activity, "superapp://intro?ref=92");
                } else {
                    SpointManager.getInstance(app).openSpoint(activity);
                }
            }
            break;
            case 19: {
                ActivityNavigator.openSavingType19(activity);
            }
            break;
            case 17: {
                openTabNews(activity);
            }
            break;
            case 14: {
                openTab(activity, HomeTab.TabType.tab_hot);
            }
            break;
            case 13: {
                openTab(activity, HomeTab.TabType.tab_stranger);
            }
            break;
            case 12: {
                openTabVideo(activity);
            }
            break;
            case 18: {
                openTab(activity, HomeTab.TabType.tab_security);
            }
            break;
            case 29: {
                ActivityNavigator.openUpoint(activity);
            }
            break;
            case 28: {
                showUmoneyDialog(activity);
            }
            break;
            case 22:
                // Calls equals on the item's value, so the value must be non-null here. Only value
                // "1" with title "Comic", or value "2" with title "Horasas" (titles compared
                // ignoring case), log a view-content event. Every type 22 item still reaches
                // ModuleActivity.start. For wap tabs built in getTabMenuItems, that value is the
                // tab URL.
                if(item.getValue().equals("1") && item.getTitle().equalsIgnoreCase("Comic")) {
                    app.logViewContent(activity.getString(R.string.c_comic));
                } else if(item.getValue().equals("2") && item.getTitle().equalsIgnoreCase("Horasas")) {
                    app.logViewContent(activity.getString(R.string.c_xemboi));
                }
                ModuleActivity.start(activity, item.getValue());
                break;
            default:
                break;
        }
    }

    public static void openTabMovie(BaseSlidingFragmentActivity activity) {
        // Like the other single-line openTab* wrappers, this passes a null URL and relies on
        // openTab for the support check and the choice of opener.
        openTab(activity, HomeTab.TabType.tab_movie);
    }

    public static void openWap(BaseSlidingFragmentActivity activity, String url) {
        // The only public entry point that passes a URL into openTab.
        openTab(activity, HomeTab.TabType.tab_wap, url);
    }

    public static void openTabMusic(BaseSlidingFragmentActivity activity) {
        openTab(activity, HomeTab.TabType.tab_music);
    }

    public static void openTabTiins(BaseSlidingFragmentActivity activity){
        // Logs the selection before opening the tab, so the log entry is written even when openTab
        // later shows the unsupported toast.
        activity.logSelect(R.string.click_tab_tiin, R.string.action_tab_tiin, "");
        openTab(activity, HomeTab.TabType.tab_tiins);

    }

    public static void openTabNews(BaseSlidingFragmentActivity activity) {
        // Same order as openTabTiins: log first, then open.
        activity.logSelect(R.string.click_tab_new, R.string.action_tab_new, "");
        openTab(activity, HomeTab.TabType.tab_news);
    }

    public static void openTabSelfcare(BaseSlidingFragmentActivity activity) {
        openTab(activity, HomeTab.TabType.tab_selfcare);
    }

    public static void openTabKoreKliyan(BaseSlidingFragmentActivity activity) {
        openTab(activity, HomeTab.TabType.tab_kore_kliyan);
    }

    public static void openTabVideo(BaseSlidingFragmentActivity activity) {
        openTab(activity, HomeTab.TabType.tab_video);
    }

    /**
     * Three outcomes. A guest gets a dialog whose single "Ok" button, wired as the negative
     * button, triggers requireLoginDefault. A logged-in account that fails the account manager's
     * number check gets an information dialog. Any other account goes straight to
     * TabUmoneyActivity.
     */
    public static void showUmoneyDialog(BaseSlidingFragmentActivity activity) {
        if (ApplicationController.getInstance().getAccountManager().isGuest()) {
            ConfirmDialog confirmDialog = new ConfirmDialog(activity, true);
            confirmDialog.setMessage(activity.getResources().getString(R.string.u_Please_login_to_using_Umoney));
            confirmDialog.setNegativeText("Ok");
            confirmDialog.setNegativeListener(new ResultCallback() {
                @Override
                public void onResult(Object o) {
                    activity.requireLoginDefault();
                }
            });
            confirmDialog.show();
        } else if (!ApplicationController.getInstance().getAccountManager().isViettelNumber()) {
            ConfirmDialog confirmDialog = new ConfirmDialog(activity, true);
            confirmDialog.setMessage(activity.getResources().getString(R.string.u_Umoney_feature_do_not_support));
            confirmDialog.setNegativeText("Ok");
            confirmDialog.setNegativeListener(new ResultCallback() {
                @Override
                public void onResult(Object o) {

                }
            });
            confirmDialog.show();
        } else {
            Intent intent = new Intent(activity, TabUmoneyActivity.class);
            activity.startActivity(intent);
        }
    }

    private static void openTab(BaseSlidingFragmentActivity activity, HomeTab.TabType tab) {
        // Passes a null URL. The URL matters only for tabs reached through openWap.
        openTab(activity, tab, null);
    }

    private static void openTab(BaseSlidingFragmentActivity activity, HomeTab.TabType tab, String url) {
        // Null activity or tab is ignored. After that, one of three outcomes applies. An
        // unsupported tab shows the not-supported toast. An openable tab goes to
        // DeepLinkHandler.openTab. Any other tab is handed to openModuleTab.
        if (activity == null || tab == null) {
            return;
        }
        ApplicationController app = ApplicationController.getInstance();
        if (!HomeTab.isTabSupported(tab, app)) {
            activity.showToastRes(R.string.e666_not_support_function);
        } else if (HomeTab.getInstance(app).isOpenable(tab, url)) {
            DeepLinkHandler.getInstance().openTab(activity, tab, url);
        } else {
            DeepLinkHandler.getInstance().openModuleTab(activity, tab, url);
        }
    }

    public static int getTwoItemWidth() {
        // Subtracts two margins and divides by 1.6, and the cast truncates. With a 1080 px short
        // side and a 30 px margin (10dp at density 3), (1080 - 60) / 1.6 = 637.5, which gives 637.
        // The next three helpers use the same formula, since 1.60 equals 1.6, so all four return
        // the same value.
        return (int) ((ApplicationController.getInstance().getScreenShortSide() - margin * 2) / 1.6);
    }

    public static int getTwoItemWidthPadded() {
        return (int) ((ApplicationController.getInstance().getScreenShortSide() - margin * 2) / 1.60);
    }

    public static int getTwoItemWidthSpaced() {
        return (int) ((ApplicationController.getInstance().getScreenShortSide() - margin * 2) / 1.60);
    }

    public static int getTwoItemWidthCompact() {
        return (int) ((ApplicationController.getInstance().getScreenShortSide() - margin * 2) / 1.6);
    }

    public static int getOneAndAHalfItemWidth() {
        // Subtracts only one margin. With 1080 px and 30 px, (1080 - 30) / 1.725 ≈ 608.7, which
        // gives 608.
        return (int) ((ApplicationController.getInstance().getScreenShortSide() - margin) / 1.725);
    }

    public static void openKeengModel(BaseSlidingFragmentActivity activity, AllModel allModel) {
        if (activity == null || allModel == null) {
            return;
        }
        // Type 1 plays the model with the flag false, 2 plays a video, 3 plays an album, and 20
        // converts the model to a playlist and opens the playlist tab. Any other type is opened as
        // a URL through ListUtils.openUrl.
        switch (allModel.getType()) {
            case 1:
                activity.playModel(allModel, false);
                break;
            case 2:
                activity.playVideo(allModel);
                break;
            case 3:
                activity.playAlbum(allModel);
                break;
            case 20:
                activity.openPlaylistTab(MediaListUtils.convertToPlaylist(allModel));
                break;
            default:
                ListUtils.openUrl(ApplicationController.getInstance(), activity, allModel.getUrl());
                break;
        }
    }

    public static void showDataChallenge(BaseSlidingFragmentActivity activity) {
        if (activity == null) {
            return;
        }
        ApplicationController app = ApplicationController.getInstance();
        AccountManager2 accountManager = app.getAccountManager();
        // Guests are sent to login. Logged-in accounts also need the Vietnam-number check and the
        // server's data-challenge flag, otherwise the not-supported toast is shown.
        if (accountManager.isGuest()) {
            activity.requireLoginDefault();
        } else {
            if (accountManager.isVietnamNumber() && app.getServerConfig().isDataChallengeEnabled()) {
                // Read before the dialog is created so that the OK callback can use the same rule
                // value.
                String pos = app.getServerConfig().getConfigValue("myviettel.data.challenge.rule");
                // Defaults to false when the preference was never written. The explanation dialog
                // therefore shows on each tap until it has been confirmed once.
                boolean isShown = AppPrefs.getInstance().get("PREF_SHOW_DIALOG_DATA_CHALLENGE", Boolean.class, false);
                if (isShown) {
                    // The number check picks the target: DataChallengeNavigator for matching
                    // accounts, or NonViettelActivity, which receives the title and the rule
                    // config value as the TITLE and POSITION extras.
                    if (accountManager.isViettelNumber()) {
                        DataChallengeNavigator.open(activity);
                    } else {
                        Intent i = new Intent(activity, NonViettelActivity.class);
                        i.putExtra("TITLE", activity.getString(R.string.data_challenge_title));
                        i.putExtra("POSITION", pos);
                        activity.startActivity(i);
                    }

                } else {
                    ConfirmDialog2 confirmDialog2 = new ConfirmDialog2(activity, true);
                    confirmDialog2.setHtmlMessage(true);
                    confirmDialog2.setTitleText(activity.getString(R.string.data_challenge_title));
                    confirmDialog2.setMessage(activity.getString(R.string.dialog_data_challenge_msg));
                    confirmDialog2.setPositiveLabel(activity.getString(R.string.dialog_data_challenge_label));
                    confirmDialog2.setOkListener(new ResultCallback() {
                        @Override
                        public void onResult(Object o) {
                            // The preference is written only in the OK listener, so leaving the
                            // dialog any other way keeps it false and the dialog shows again next
                            // time. After writing it, the callback takes the same navigation as
                            // the already-shown path.
                            AppPrefs.getInstance().put("PREF_SHOW_DIALOG_DATA_CHALLENGE", true);

                            if (accountManager.isViettelNumber()) {
                                DataChallengeNavigator.open(activity);
                            } else {
                                Intent i = new Intent(activity, NonViettelActivity.class);
                                i.putExtra("TITLE", activity.getString(R.string.data_challenge_title));
                                i.putExtra("POSITION", pos);
                                activity.startActivity(i);
                            }
                        }
                    });
                    confirmDialog2.show();
                }

            } else {
                activity.showToastRes(R.string.e666_not_support_function);
            }
        }
    }

    /**
     * Synchronized on the class, like getMoreMenuItems. Returns a new list each call, which is
     * empty when HomeTab has no items.
     */
    public static synchronized ArrayList<MenuItem> getTabMenuItems(Context context) {
        ArrayList<MenuItem> listMenuItem = new ArrayList<>();
        CopyOnWriteArrayList<AppItem> items = HomeTab.getInstance(ApplicationController.getInstance()).getItems();
        if (ListUtils.isNotEmpty(items)) {
            // Iterating a CopyOnWriteArrayList walks a snapshot, so changes HomeTab makes during
            // the loop do not throw.
            for (AppItem item : items) {
                MenuItem menuItem;
                // Wap tabs become type 22 items that use the default icon and carry the tab URL as
                // their value. onMenuItemClick later passes that value to ModuleActivity.start.
                // All other tabs are converted by HomeTab.getMenuItem, and null results are
                // skipped.
                if (item.getTabType() == HomeTab.TabType.tab_wap) {
                    menuItem = new MenuItem(22, item.getName(), R.drawable.ic_home_more_default, item.getUrl());
                    menuItem.setExtra(item.getExtra());
                    menuItem.setFuncType(EventLogger.FuncType.FUNC_WAP.VALUE);
                } else {
                    menuItem = HomeTab.getMenuItem(context, item);
                }
                if (menuItem != null) {
                    listMenuItem.add(menuItem);
                }
            }
        }
        return listMenuItem;
    }

    /**
     * Builds the list in a fixed order. Server entries come first, then built-in features, each
     * gated by a server flag, an account check, or both. The find-friend item is the only built-in
     * entry added unconditionally. acc and app.getAccountManager() refer to the same account
     * manager.
     */
    public static synchronized ArrayList<MenuItem> getMoreMenuItems(BaseSlidingFragmentActivity activity) {
        ArrayList<MenuItem> listMenuItem = new ArrayList<>();
        ApplicationController app = ApplicationController.getInstance();
        AccountManager2 acc = app.getAccountManager();
        Resources res = activity.getResources();
        ArrayList<MenuEntry> serverMenuEntries = app.getServerConfig().getMoreMenuEntries();
        // Null entries are skipped. Each remaining entry becomes a type 0 deep-link item, whose
        // value onMenuItemClick hands to DeepLinkHandler.
        if (serverMenuEntries != null && !serverMenuEntries.isEmpty()) {
            for (MenuEntry entry : serverMenuEntries) {
                if (entry != null) {
                    MenuItem menuItem = new MenuItem(0, entry.getTitle(), R.drawable.ic_home_more_default, entry.getValue());
                    menuItem.setExtra(entry.getExtra());
                    menuItem.setFuncType(EventLogger.FuncType.FUNC_DEEPLINK.VALUE);
                    listMenuItem.add(menuItem);
                }
            }
        }

        if (app.getServerConfig().isPointEnabled()) {
            MenuItem mPoint = new MenuItem(6, res.getString(R.string.tab_more_point), R.drawable.ic_func_spoint, null);
            mPoint.setFuncType(EventLogger.FuncType.FUNC_SPOINT.VALUE);
            listMenuItem.add(mPoint);
        }

        if (app.getServerConfig().isSavingEnabled() && app.getAccountManager().isPrivilegeAllowed()) {
            // The stored preference text is used as the title, and the privilege string resource
            // replaces it when the preference is missing or empty.
            String value = app.getPref().getString("PREF_MONEY_SAVING", "");
            String title = value;
            if (TextUtils.isEmpty(value)) {
                title = res.getString(R.string.privilege);
            }
            MenuItem saving = new MenuItem(19, title, R.drawable.ic_more_saving, null);
            saving.setFuncType(EventLogger.FuncType.FUNC_PRIVILEGE.VALUE);
            listMenuItem.add(saving);
        }

        if (app.getServerConfig().isUpointEnabled()) {
            MenuItem upoint = new MenuItem(29, res.getString(R.string.label_upoint), R.drawable.ic_upoint_v2, null);
            upoint.setFuncType(EventLogger.FuncType.FUNC_UPOINT.VALUE);
            listMenuItem.add(upoint);
        }

        if (app.getServerConfig().isLuckyWheelEnabled()) {
            MenuItem luckyWheel = new MenuItem(5, res.getString(R.string.lucky_wheel_title), R.drawable.ic_func_lucky_wheel_v2, null);
            luckyWheel.setFuncType(EventLogger.FuncType.FUNC_LUCKY_WHEEL.VALUE);
            listMenuItem.add(luckyWheel);
        }

        if (app.getAccountManager().isCallOutAllowed()) {
            MenuItem menuCallout = new MenuItem(1, res.getString(R.string.title_mocha_callout),
                    R.drawable.ic_func_call_out_v2, null);
            menuCallout.setFuncType(EventLogger.FuncType.FUNC_CALL_OUT.VALUE);
            listMenuItem.add(menuCallout);
        }
        // Requires both the SMS-out permission and the account's invite check.
        if (app.getAccountManager().isSmsOutAllowed() && acc.isInvitePossible()) {
            MenuItem menuSmsOut = new MenuItem(30, res.getString(R.string.title_mocha_smsout),
                    R.drawable.ic_func_sms_out_v2, null);
            menuSmsOut.setFuncType(EventLogger.FuncType.FUNC_SMS_OUT.VALUE);
            listMenuItem.add(menuSmsOut);
        }

        // No func type is set on this item, unlike the other built-in items.
        if (app.getServerConfig().isUmoneyEnabled() && acc.isUmoneyEligible()) {
            MenuItem menuUmoney = new MenuItem(28, res.getString(R.string.umoney),
                    R.drawable.ic_sc_umoney_v2, null);
            listMenuItem.add(menuUmoney);
        }

        if (app.getServerConfig().isQrEnabled()) {
            MenuItem qr = new MenuItem(3, res.getString(R.string.qr_scan_title), R.drawable.ic_scan_qr, null);
            qr.setFuncType(EventLogger.FuncType.FUNC_QR_CODE.VALUE);
            listMenuItem.add(qr);
        }
        if (app.getServerConfig().isGameEnabled()) {
            MenuItem game = new MenuItem(7, res.getString(R.string.list_game), R.drawable.ic_func_game, null);
            game.setFuncType(EventLogger.FuncType.FUNC_GAME.VALUE);
            listMenuItem.add(game);
        }

        // Added for every account, guests included. Guests are redirected in case 8 of
        // onMenuItemClick.
        MenuItem findFriend = new MenuItem(8, res.getString(R.string.menu_near_you), R.drawable.ic_func_find_friend_v2, null);
        findFriend.setFuncType(EventLogger.FuncType.FUNC_FIND_FRIEND.VALUE);
        listMenuItem.add(findFriend);

        if (acc.isInvitePossible()) {
            MenuItem invite = new MenuItem(4, res.getString(R.string.invite), R.drawable.ic_func_invite_v2, null);
            invite.setFuncType(EventLogger.FuncType.FUNC_INVITE_FRIEND.VALUE);
            listMenuItem.add(invite);
        }

        if (app.getServerConfig().isMyViettelEnabled() && acc.isVietnamNumber()) {
            MenuItem menuMyViettel = new MenuItem(25, res.getString(R.string.tab_my_viettel), R.drawable.ic_my_viettel_v5, null);
            menuMyViettel.setFuncType(EventLogger.FuncType.FUNC_MY_VIETTEL.VALUE);
            listMenuItem.add(menuMyViettel);
        }
        // Hidden for guests here, and showDataChallenge also rejects guests on its own.
        if (app.getServerConfig().isDataChallengeEnabled() && acc.isVietnamNumber() && !acc.isGuest()) {
            MenuItem mDataChallenge = new MenuItem(27, res.getString(R.string.data_challenge), R.drawable.ic_more_data_challenge, null);
            mDataChallenge.setFuncType(EventLogger.FuncType.FUNC_DATA_CHALLENGE.VALUE);
            listMenuItem.add(mDataChallenge);
        }
        if (acc.isVietnamNumber() && acc.isViettelNumber()) {
            // Uses the same fallback as case 23 of onMenuItemClick, which compares this title to
            // detect a changed server value.
            String lastValue = app.getServerConfig().getConfigValue("function.data.packages.title");
            String pos = ((lastValue == null || lastValue.isEmpty()) ? app.getResources().getString(R.string.title_list_data_packages) : lastValue);
            MenuItem mDataPackage = new MenuItem(23, pos, R.drawable.ic_func_package, null);
            mDataPackage.setFuncType(EventLogger.FuncType.FUNC_DATA_PACKAGE.VALUE);
            listMenuItem.add(mDataPackage);
        }

        return listMenuItem;
    }

    /**
     * Returns at most ten wrapped threads. Guests always get an empty list because thread data is
     * never read for them.
     */
    public static ArrayList<ItemWrapper> getListQuickContacts() {
        long start = System.currentTimeMillis();
        ArrayList<ThreadModel> threadModels = new ArrayList<>();
        boolean isGuest = ApplicationController.getInstance().getAccountManager().isGuest();
        //don't run messageManager when user is guest
        if (!isGuest) {
            try {
                MessageBusiness messageBusiness = ApplicationController.getInstance().getMessageBusiness();
                if (ListUtils.isNotEmpty(messageBusiness.getThreads())) {
                    ArrayList<ThreadModel> temp = new ArrayList<>();
                    for (ThreadModel threadModel : messageBusiness.getThreads()) {
                        // Threads with sort index 1 are skipped entirely. Each other thread lands
                        // in at most one list, because continue skips the second check. Threads
                        // that pass neither check are dropped.
                        if (threadModel.getSortIndex() != 1) {
                            //threads with a last activity go to temp
                            if (threadModel.getLastActivity() != 0
                                    && (threadModel.getThreadType() == 0
                                    || threadModel.getThreadType() == 1)
                                    && threadModel.isNotificationsEnabled()) {
                                temp.add(threadModel);
                                continue;
                            }
                            //Add to threadModel
                            if (threadModel.canSendTo(messageBusiness)
                                    && (threadModel.getThreadType() == 0
                                    || threadModel.getThreadType() == 1)
                                    && threadModel.isNotificationsEnabled())
                                threadModels.add(threadModel);
                        }
                    }
                    // Contacts without activity are ordered by StorageStrategy.getThreadComparator.
                    if (!threadModels.isEmpty()) {
                        // Example: with 3 active threads and 12 others, the merged list has 15
                        // entries. Once the active ones are prepended, the cap keeps all 3 active
                        // threads followed by the first 7 others.
                        Collections.sort(threadModels, StorageStrategy.getThreadComparator());
                    }
                    if (!temp.isEmpty()) {
                        // Active threads are ordered by getPinnedComparator and placed ahead of all
                        // others.
                        Collections.sort(temp, StorageStrategy.getPinnedComparator());
                        // Only the last active thread gets setLastPinned(true); every earlier one is
                        // reset to false, so a flag left from a previous call does not carry over.
                        for (int i = 0; i < temp.size(); i++) {
                            if (i == (temp.size() - 1)) {
                                temp.get(i).setLastPinned(true);
                            } else {
                                temp.get(i).setLastPinned(false);
                            }
                        }
                        // Inserting at index 0 puts the sorted active threads ahead of the rest
                        // while keeping their order.
                        threadModels.addAll(0, temp);
                    }
                }
            } catch (Exception e) {
                // Any exception is logged and processing continues with whatever threadModels
                // already holds. Because temp is merged only at the end, active threads are lost
                // if the failure happens before that merge.
                Logger.error("TabHomeUtils", e);
            }
        }
        // Caps the result at ten. Fewer threads yield a shorter list, and none yields an empty
        // one.
        int maxSize = Math.min(threadModels.size(), 10);

        ArrayList<ItemWrapper> items = new ArrayList<>();
        for (int i = 0; i < maxSize; i++) {
            ItemWrapper itemWrapper = new ItemWrapper(threadModels.get(i));
            items.add(itemWrapper);
        }
        // Logs elapsed wall-clock time in milliseconds, measured from the start of the call.
        Logger.debug("TabHomeUtils", "[] getListQuickContacts take " + (System.currentTimeMillis() - start) + " ms");
        return items;
    }

    public static int getThreeItemWidth() {
        // Three margins, divisor 2.3. With a 1080 px short side and a 30 px margin, (1080 - 90) /
        // 2.3 ≈ 430.4, which gives 430.
        return (int) ((ApplicationController.getInstance().getScreenShortSide() - margin * 3) / 2.3);
    }

    public static int getFourItemWidth() {
        // Four margins, divisor 3.3. With the same inputs, (1080 - 120) / 3.3 ≈ 290.9, which gives
        // 290.
        return (int) ((ApplicationController.getInstance().getScreenShortSide() - margin * 4) / 3.3);
    }

    public static int getFiveItemWidth() {
        // Five margins, divisor 4.8. With the same inputs, (1080 - 150) / 4.8 = 193.75, which
        // gives 193. getFiveItemWidthAlt uses an identical formula.
        return (int) ((ApplicationController.getInstance().getScreenShortSide() - margin * 5) / 4.8);
    }

    public static int getFiveItemWidthAlt() {
        return (int) ((ApplicationController.getInstance().getScreenShortSide() - margin * 5) / 4.8);
    }

    public static int getQuarterWidth() {
        // Ignores the margin. With a 1080 px short side, 1080 / 4.5 = 240.
        return (int) (ApplicationController.getInstance().getScreenShortSide() / 4.5);
    }
}
