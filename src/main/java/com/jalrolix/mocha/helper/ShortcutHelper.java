/*
 * Manages Android launcher shortcuts that open HomeActivity, either on a fixed home tab or on an
 * AppItem's web app. Pinning goes through pinShortcut or pinItemShortcut: each checks launcher
 * support, looks for an already pinned shortcut with the same id via findPinnedShortcut, and then
 * requests a new pin, shows an "already exists" toast, or re-enables a disabled one. Tab shortcuts
 * get their intent, label and icon from createShortcutInfo, keyed by the id constants; item
 * shortcuts are built by buildShortcutInfo only after Glide has loaded the icon bitmap.
 * getShortcutId turns a HomeTab.TabType into one of those ids, and most public methods return
 * early below API 25 and drop any exception.
 */
package com.jalrolix.mocha.helper;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.pm.ShortcutManagerCompat;

import app.core.base.model.home.AppItem;
import c.g.b.menu.Logger;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.HomeActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.home.HomeTab;
import com.jalrolix.mocha.v5.utils.ToastHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Holds no state of its own; every shortcut lives in the system ShortcutManager, keyed by the id
 * strings below or by an AppItem id.
 */
public class ShortcutHelper {
    public static final String VIDEO_SHORTCUT_ID = "video_shortcut_id";
    public static final String NEWS_SHORTCUT_ID = "news_shortcut_id";
    public static final String MUSIC_SHORTCUT_ID = "music_shortcut_id";
    public static final String MOVIES_SHORTCUT_ID = "movies_shortcut_id";
    public static final String DATING_SHORTCUT_ID = "dating_shortcut_id";
    public static final String ONMEDIA_SHORTCUT_ID = "onmedia_shortcut_id";
    /**
     * Private, so callers reach this id only through getShortcutId(tab_tiins); createShortcutInfo
     * still builds a shortcut for it.
     */
    private static final String TIIN_SHORTCUT_ID = "tiin_shortcut_id";

    // Shortcut ids of the home tabs
    private static final List<String> listHomeTabShortcut = Arrays.asList(
            VIDEO_SHORTCUT_ID,
            NEWS_SHORTCUT_ID,
            MUSIC_SHORTCUT_ID,
            MOVIES_SHORTCUT_ID,
            DATING_SHORTCUT_ID,
            ONMEDIA_SHORTCUT_ID);

    /**
     * Ends in one of three outcomes. No pinned shortcut with this id leads to a system pin
     * request. A pinned and enabled one leads to a toast. A pinned but disabled one, for example
     * after disableShortcut, is enabled again instead of being pinned a second time.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void pinShortcut(String shortcutId, Context context) {
        try {
            // getSystemService can return null, so the manager is null-checked before the pin
            // request.
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
                ShortcutInfo pinnedShortcutInfo = findPinnedShortcut(shortcutId, context);
                if (pinnedShortcutInfo == null) {
                    ShortcutInfo pinShortcutInfo = createShortcutInfo(shortcutId, context);
                    if (shortcutManager != null) {
                        // The system sends the result intent through the PendingIntent's
                        // IntentSender once the user confirms the pin. With request code 0 and
                        // FLAG_UPDATE_CURRENT, each request reuses one matching PendingIntent and
                        // refreshes its extras.
                        Intent pinnedShortcutCallbackIntent = shortcutManager.createShortcutResultIntent(pinShortcutInfo);
                        PendingIntent successCallback = PendingIntent.getBroadcast(context, 0,
                                pinnedShortcutCallbackIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        shortcutManager.requestPinShortcut(pinShortcutInfo,
                                successCallback.getIntentSender());
                    }
                } else if (pinnedShortcutInfo.isEnabled()) {
                    ToastHelper.showToast(context, context.getString(R.string.add_short_cut_exists));
                } else {
                    // Enabling only lifts the disabled state of the existing pin; no new pin
                    // dialog is shown.
                    enableShortcut(shortcutId, context);
                }
            } else {
                ToastHelper.showToast(context, "Not support pin shortcut");

            }
        } catch (Exception ignore) {

        }
    }

    /**
     * Returns true only when the API level is 25 or higher, the launcher supports pinning, and a
     * pinned shortcut with this id is enabled. A shortcut disabled through disableShortcut
     * therefore counts as not pinned.
     */
    public static boolean isShortcutPinned(String shortcutId, Context context) {
        boolean isPinned = false;
        // This early return also keeps findPinnedShortcut, which needs API 25, from running on
        // older devices.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return isPinned;
        }

        if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            ShortcutInfo pinnedShortcutInfo = findPinnedShortcut(shortcutId, context);
            if (pinnedShortcutInfo != null && pinnedShortcutInfo.isEnabled()) {
                isPinned = true;
            }
        }

        return isPinned;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static ShortcutInfo createShortcutInfo(String shortcutId, Context context) {
        ShortcutInfo shortcutInfo = null;
        switch (shortcutId) {
            case VIDEO_SHORTCUT_ID:
                Intent video_intent = new Intent(context, HomeActivity.class);
                video_intent.setAction(Intent.ACTION_VIEW);
                // setFlags replaces every existing flag, so FLAG_ACTIVITY_CLEAR_TASK is the only
                // flag on these intents.
                video_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                video_intent.setData(Uri.parse("natcom://home/video"));
                shortcutInfo = new ShortcutInfo.Builder(context, VIDEO_SHORTCUT_ID)
                        .setShortLabel(context.getString(R.string.tab_video))
                        .setLongLabel(context.getString(R.string.tab_video))
                        .setIcon(Icon.createWithResource(context, R.drawable.ic_fun_video_png))
                        .setIntent(video_intent).build();
                break;
            case NEWS_SHORTCUT_ID:
                Intent news_intent = new Intent(context, HomeActivity.class);
                news_intent.setAction(Intent.ACTION_VIEW);
                news_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                news_intent.setData(Uri.parse("natcom://home/news"));
                shortcutInfo = new ShortcutInfo.Builder(context, NEWS_SHORTCUT_ID)
                        .setShortLabel(context.getString(R.string.tab_news))
                        .setLongLabel(context.getString(R.string.tab_news))
                        .setIcon(Icon.createWithResource(context, R.drawable.ic_fun_netnews_png))
                        .setIntent(news_intent).build();
                break;
            case MUSIC_SHORTCUT_ID:
                Intent music_intent = new Intent(context, HomeActivity.class);
                music_intent.setAction(Intent.ACTION_VIEW);
                music_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                music_intent.setData(Uri.parse("natcom://home/music"));
                shortcutInfo = new ShortcutInfo.Builder(context, MUSIC_SHORTCUT_ID)
                        .setShortLabel(context.getString(R.string.tab_music))
                        .setLongLabel(context.getString(R.string.tab_music))
                        .setIcon(Icon.createWithResource(context, R.drawable.ic_fun_music_png))
                        .setIntent(music_intent).build();
                break;
            case MOVIES_SHORTCUT_ID:
                Intent movies_intent = new Intent(context, HomeActivity.class);
                movies_intent.setAction(Intent.ACTION_VIEW);
                movies_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                movies_intent.setData(Uri.parse("natcom://home/movie"));
                shortcutInfo = new ShortcutInfo.Builder(context, MOVIES_SHORTCUT_ID)
                        .setShortLabel(context.getString(R.string.tab_movie))
                        .setLongLabel(context.getString(R.string.tab_movie))
                        .setIcon(Icon.createWithResource(context, R.drawable.ic_fun_movie_pngl))
                        .setIntent(movies_intent).build();
                break;
            case DATING_SHORTCUT_ID:
                Intent dating_intent = new Intent(context, HomeActivity.class);
                dating_intent.setAction(Intent.ACTION_VIEW);
                dating_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                dating_intent.setData(Uri.parse("natcom://home/stranger"));
                shortcutInfo = new ShortcutInfo.Builder(context, DATING_SHORTCUT_ID)
                        .setShortLabel(context.getString(R.string.tab_stranger))
                        .setLongLabel(context.getString(R.string.tab_stranger))
                        .setIcon(Icon.createWithResource(context, R.drawable.ic_fun_hot_stranger_png))
                        .setIntent(dating_intent).build();
                break;
            case ONMEDIA_SHORTCUT_ID:
                Intent onmedia_intent = new Intent(context, HomeActivity.class);
                onmedia_intent.setAction(Intent.ACTION_VIEW);
                onmedia_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                onmedia_intent.setData(Uri.parse("natcom://home/onmedia"));
                shortcutInfo = new ShortcutInfo.Builder(context, ONMEDIA_SHORTCUT_ID)
                        .setShortLabel(context.getString(R.string.tab_onmedia))
                        .setLongLabel(context.getString(R.string.tab_onmedia))
                        .setIcon(Icon.createWithResource(context, R.drawable.ic_fun_social_png))
                        .setIntent(onmedia_intent).build();
                break;

            case TIIN_SHORTCUT_ID:
                Intent tiin_intent = new Intent(context, HomeActivity.class);
                tiin_intent.setAction(Intent.ACTION_VIEW);
                tiin_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                tiin_intent.setData(Uri.parse("natcom://home/tiin"));
                shortcutInfo = new ShortcutInfo.Builder(context, TIIN_SHORTCUT_ID)
                    .setShortLabel(context.getString(R.string.tab_tiin))
                    .setLongLabel(context.getString(R.string.tab_tiin))
                    .setIcon(Icon.createWithResource(context, R.drawable.ic_fun_tiin_png))
                    .setIntent(tiin_intent).build();
                break;
        }
        // Stays null when the id matches no case, including the empty string that getShortcutId
        // returns for unmapped tabs.
        return shortcutInfo;
    }

    /**
     * Disables the pinned shortcut and also drops the dynamic entry with the same id. The pinned
     * icon stays on the launcher in a disabled state until enableShortcut is called.
     */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    public static void disableShortcut(String shortcutId, @NonNull Context context) {
        try {
            // @TargetApi only silences lint, so this runtime check is what keeps ShortcutManager
            // calls off devices below API 25.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                return;
            }
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            if (shortcutManager != null) {
                shortcutManager.disableShortcuts(Collections.singletonList(shortcutId));
                shortcutManager.removeDynamicShortcuts(Collections.singletonList(shortcutId));
            }
        } catch (Exception ignore) {

        }


    }

    /** Removes the dynamic (launcher menu) shortcut; a pinned one stays. */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    public static void removeShortcut(String shortcutId, @NonNull Context context) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                return;
            }
            // Unlike disableShortcut, a pinned shortcut with this id keeps working after this
            // call.
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            if (shortcutManager != null) {
                shortcutManager.removeDynamicShortcuts(Collections.singletonList(shortcutId));
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Undoes disableShortcut for a pinned shortcut. It does not re-register the dynamic entry that
     * disableShortcut removed.
     */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    public static void enableShortcut(String shortcutId, @NonNull Context context) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                return;
            }
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            if (shortcutManager != null) {
                shortcutManager.enableShortcuts(Collections.singletonList(shortcutId));
            }
        } catch (Exception ignore) {
        }

    }

    /**
     * Scans the pinned shortcuts one by one and returns the first whose id equals shortcutId. It
     * returns null when none match or the manager is null. Nothing is caught here, so any
     * exception goes to the caller.
     */
    @RequiresApi(api = Build.VERSION_CODES.N_MR1)
    private static ShortcutInfo findPinnedShortcut(String shortcutId, Context context) {
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        if (shortcutManager != null) {
            for (ShortcutInfo pinnedShortcut : shortcutManager.getPinnedShortcuts()) {
                if (pinnedShortcut.getId().equals(shortcutId)) {
                    return pinnedShortcut;
                }
            }
        }
        return null;
    }

    /**
     * Registers the default dynamic shortcuts shown in the launcher's long-press menu for the app.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void addDefaultShortcuts(@NonNull Context context) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                return;
            }
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            ShortcutInfo datingShortInfo = ShortcutHelper.createShortcutInfo(DATING_SHORTCUT_ID, context);
            ShortcutInfo musicShortInfo = ShortcutHelper.createShortcutInfo(MUSIC_SHORTCUT_ID, context);
            ShortcutInfo onmediaShortInfo = ShortcutHelper.createShortcutInfo(ONMEDIA_SHORTCUT_ID, context);
            if (shortcutManager != null) {
                // addDynamicShortcuts updates shortcuts whose ids already exist, so calling this
                // again refreshes the music and dating entries instead of duplicating them.
                shortcutManager.addDynamicShortcuts(Arrays.asList(musicShortInfo, datingShortInfo));
            }
        } catch (Exception ignore) {

        }
    }

    /**
     * Adds or updates a single dynamic shortcut built by createShortcutInfo for the given id.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void addDynamicShortcut(String shortcutId, @NonNull Context context) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                return;
            }
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            ShortcutInfo shortcutInfo = ShortcutHelper.createShortcutInfo(shortcutId, context);
            if (shortcutManager != null) {
                shortcutManager.addDynamicShortcuts(Collections.singletonList(shortcutInfo));
            }
        } catch (Exception ignore) {

        }
    }

    /**
     * Follows the same three-way logic as pinShortcut, but the shortcut id is item.getId() and the
     * pin request is sent asynchronously. It fires from Glide's onResourceReady, after this method
     * and its try block have already returned.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void pinItemShortcut(AppItem item, Context context) {
        try {
            final ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
                ShortcutInfo pinnedShortcutInfo = findPinnedShortcut(item.getId(), context);
                if (pinnedShortcutInfo == null) {
                    // Glide shows the fallback drawable when the icon URL is null. This
                    // SimpleTarget ignores placeholder drawables, though, and only uses the bitmap
                    // that reaches onResourceReady.
                    Glide.with(context).asBitmap().load(item.getIconUrl()).apply(new RequestOptions()
                            .fallback(com.natcom.superapp.R.drawable.ic_home_more_default)
                            .placeholder(com.natcom.superapp.R.drawable.ic_home_more_default))
                            .into(new SimpleTarget<Bitmap>(
                                    200, 200) {
                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    super.onLoadFailed(errorDrawable);
                                    // When the load fails, the failure is only logged; no shortcut
                                    // is built and no pin request is made.
                                    Logger.log("MochaShortcutManager", "download Image onLoadFailed");
                                }

                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    // The loaded bitmap becomes the shortcut icon, so the pin
                                    // request can only be made once the image has arrived.
                                    ShortcutInfo pinShortcutInfo = buildShortcutInfo(item, context, resource);
                                    if (shortcutManager != null) {
                                        Intent pinnedShortcutCallbackIntent = shortcutManager.createShortcutResultIntent(pinShortcutInfo);
                                        PendingIntent successCallback = PendingIntent.getBroadcast(context, 0,
                                                pinnedShortcutCallbackIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                        shortcutManager.requestPinShortcut(pinShortcutInfo,
                                                successCallback.getIntentSender());
                                    }
                                }
                            });

                } else if (pinnedShortcutInfo.isEnabled()) {
                    ToastHelper.showToast(context, context.getString(R.string.add_short_cut_exists));
                } else {
                    enableShortcut(item.getId(), context);
                }
            } else {
                // Uses a plain Toast with the application instance rather than ToastHelper, which
                // pinShortcut uses for the same message.
                Toast.makeText(ApplicationController.getInstance(), "Not support pin shortcut", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ignore) {

        }
    }

    // Shortcut that opens the item's web app in HomeActivity
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static ShortcutInfo buildShortcutInfo(AppItem item, Context context, Bitmap resource) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            intent.setData(Uri.parse("natcom://webapp" + "?ref=" + URLEncoder.encode(item.getUrl(), "UTF-8") +
                    "&title=" + URLEncoder.encode(item.getTitle(), "UTF-8")));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this catch only satisfies
            // the checked exception from URLEncoder.encode.
            e.printStackTrace();
        }
        // The id must be item.getId() so that findPinnedShortcut in pinItemShortcut finds this
        // shortcut on later calls. The long label comes from getLongTitle.
        return new ShortcutInfo.Builder(context, item.getId())
                .setShortLabel(item.getTitle())
                .setLongLabel(item.getLongTitle())
                .setIcon(Icon.createWithBitmap(resource))
                .setIntent(intent).build();
    }

    /**
     * Maps a home tab to its shortcut id. tab_hot maps to the onmedia id, and any tab not listed
     * gets "", for which createShortcutInfo returns null.
     */
    public static String getShortcutId(HomeTab.TabType tab) {
        switch (tab) {
            case tab_video:
                return ShortcutHelper.VIDEO_SHORTCUT_ID;
            case tab_movie:
                return ShortcutHelper.MOVIES_SHORTCUT_ID;
            case tab_music:
                return ShortcutHelper.MUSIC_SHORTCUT_ID;
            case tab_news:
                return ShortcutHelper.NEWS_SHORTCUT_ID;
            case tab_stranger:
                return ShortcutHelper.DATING_SHORTCUT_ID;
            case tab_hot:
                return ShortcutHelper.ONMEDIA_SHORTCUT_ID;
            case tab_tiins:
                return ShortcutHelper.TIIN_SHORTCUT_ID;
            default:
                return "";
        }
    }

}
