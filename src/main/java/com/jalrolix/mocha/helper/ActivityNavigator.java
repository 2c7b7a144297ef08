package com.jalrolix.mocha.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.AVNOActivity;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.CallHistoryActivity;
import com.jalrolix.mocha.activity.CallHistoryDetailActivity;
import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.activity.ChooseContactActivity;
import com.jalrolix.mocha.activity.ContactDetailActivity;
import com.jalrolix.mocha.activity.ContactListActivity;
import com.jalrolix.mocha.activity.Gift83Activity;
import com.jalrolix.mocha.activity.ListDataPackagesActivity;
import com.jalrolix.mocha.activity.ListGamesActivity;
import com.jalrolix.mocha.activity.LoginActivity;
import com.jalrolix.mocha.activity.OnMediaActivityNew;
import com.jalrolix.mocha.activity.OnMediaListLikeShareActivity;
import com.jalrolix.mocha.activity.ProfileActivity;
import com.jalrolix.mocha.activity.QRCodeActivity;
import com.jalrolix.mocha.activity.SearchSongActivity;
import com.jalrolix.mocha.activity.SettingActivity;
import com.jalrolix.mocha.activity.ShakeGameActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ContactInfo2;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.MessageListWrapper;
import com.jalrolix.mocha.database.model.StrangerInfo;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.CallHistory;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.module.movie.activity.CategoryActivity;
import com.jalrolix.mocha.module.saving.activity.SavingActivity;
import com.jalrolix.mocha.module.security.activity.SecurityActivity;
import com.jalrolix.mocha.module.security.model.LogModel;
import com.jalrolix.mocha.module.security.model.NewsModel;
import com.jalrolix.mocha.module.security.model.VulnerabilityModel;
import com.jalrolix.mocha.module.selfcare.TabSelfCareActivity;
import com.jalrolix.mocha.module.videohome.model.VideoCategory;

import app.call.StrangerMusicManager.DialogCallback;
import app.movie.model.Category2;
import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;

import java.util.ArrayList;

/**
 * Static helpers that build intents and open the app's screens.
 */
public class ActivityNavigator {
    /**
     * This is the log tag for every Logger call in this class.
     */
    private static final String TAG = ActivityNavigator.class.getSimpleName();

    /**
     * Open contact list
     *
     * @param activity Current activity context
     * @param dataFrag Data fragment type (-1 for none)
     */
    public static void openContactList(BaseSlidingFragmentActivity activity, final int dataFrag) {
        Intent intent = new Intent(activity, ContactListActivity.class);
        // -1 means no fragment was requested, and the extra is then left out entirely.
        if (dataFrag != -1) {
            intent.putExtra("data_frag", dataFrag);
        }
        activity.startIntent(intent, true);
    }

    /**
     * Open choose contact activity with an empty member list
     *
     * @param activity Current activity context
     * @param actionType Action type
     */
    public static void openChooseContact(BaseSlidingFragmentActivity activity, final int actionType) {
        Intent intent = new Intent(activity, ChooseContactActivity.class);
        Bundle bundle = new Bundle();
        // An empty list is put in explicitly, so the receiver always finds "list_member" present.
        ArrayList<String> listMember = new ArrayList<>();
        bundle.putStringArrayList("list_member", listMember);
        bundle.putInt("action_type", actionType);
        intent.putExtras(bundle);
        activity.startIntent(intent, true);
    }

    /**
     * Open QR code scanner with source tracking
     *
     * @param activity Current activity context
     * @param source Source identifier for tracking
     */
    public static void openQRCodeWithSource(BaseSlidingFragmentActivity activity, int source) {
        // The scanner starts only when a front camera is reported. Otherwise a toast is shown and
        // nothing opens.
        if (DeviceUtils.hasFrontCamera(activity)) {
            Intent intent = new Intent(activity, QRCodeActivity.class);
            intent.putExtra("KEY_FROM_SOURCE", source);
            activity.startActivity(intent);
        } else {
            activity.showToastRes(R.string.qr_err_camera_not_found);
        }
    }

    /**
     * Open settings
     *
     * @param activity Current activity context
     * @param fragment Fragment to show
     */
    public static void openSettings(BaseSlidingFragmentActivity activity, int fragment) {
        Intent intent = new Intent(activity, SettingActivity.class);
        intent.putExtra("fragment", fragment);
        activity.startIntent(intent, true);
    }

    /**
     * Open list games
     *
     * @param activity Current activity context
     */
    public static void openListGames(BaseSlidingFragmentActivity activity) {
        Intent intent = new Intent(activity, ListGamesActivity.class);
        intent.putExtra("id_game", -1);
        activity.startActivity(intent);
    }

    /**
     * Open profile
     *
     * @param activity Current activity context
     */
    public static void openProfile(BaseSlidingFragmentActivity activity) {
        activity.startActivity(new Intent(activity, ProfileActivity.class));
    }

    /**
     * Open QR code scanner
     *
     * @param activity Current activity context
     */
    public static void openQRCode(BaseSlidingFragmentActivity activity) {
        // This uses the same camera check as openQRCodeWithSource, but passes no source extra.
        if (DeviceUtils.hasFrontCamera(activity)) {
            activity.startActivity(new Intent(activity, QRCodeActivity.class));
        } else {
            activity.showToastRes(R.string.qr_err_camera_not_found);
        }
    }

    /**
     * Open shake game
     *
     * @param activity Current activity context
     */
    public static void openShakeGame(BaseSlidingFragmentActivity activity) {
        activity.startActivity(new Intent(activity, ShakeGameActivity.class));
    }

    /**
     * Open SavingActivity (Type 19)
     *
     * @param activity Current activity context
     */
    public static void openSavingType19(BaseSlidingFragmentActivity activity) {
        Intent intent = new Intent(activity, SavingActivity.class);
        // The TYPE extra selects the screen inside SavingActivity, so each value here must match
        // what that activity handles.
        intent.putExtra("TYPE", 19);
        activity.startActivity(intent);
    }

    /**
     * Open SavingActivity (Type 20)
     *
     * @param activity Current activity context
     */
    public static void openSavingType20(BaseSlidingFragmentActivity activity) {
        Intent intent = new Intent(activity, SavingActivity.class);
        intent.putExtra("TYPE", 20);
        activity.startActivity(intent);
    }

    /**
     * Open SecurityActivity (Type 229)
     *
     * @param activity Current activity context
     */
    public static void openSecurityType229(BaseSlidingFragmentActivity activity) {
        Intent intent = new Intent(activity, SecurityActivity.class);
        // As with SavingActivity, TYPE selects the screen shown by SecurityActivity.
        intent.putExtra("TYPE", 229);
        activity.startActivity(intent);
    }

    /**
     * Open SecurityActivity (Type 231)
     *
     * @param activity Current activity context
     */
    public static void openSecurityType231(BaseSlidingFragmentActivity activity) {
        Intent intent = new Intent(activity, SecurityActivity.class);
        intent.putExtra("TYPE", 231);
        activity.startActivity(intent);
    }

    /**
     * Open SecurityActivity (Type 230)
     *
     * @param activity Current activity context
     */
    public static void openSecurityType230(BaseSlidingFragmentActivity activity) {
        Intent intent = new Intent(activity, SecurityActivity.class);
        intent.putExtra("TYPE", 230);
        activity.startActivity(intent);
    }

    /**
     * Open URI in browser or deep link
     *
     * @param activity Current activity context
     * @param uri URI to open
     */
    public static void openUri(BaseSlidingFragmentActivity activity, Uri uri) {
        try {
            // A null uri shows the generic error toast. Any exception from startActivity, such as
            // a missing handler, shows "not supported" instead of crashing.
            if (uri != null) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } else {
                activity.showToastRes(R.string.e601_error_but_undefined);
            }
        } catch (Exception ex) {
            Logger.error(TAG, "Exception", ex);
            activity.showToastRes(R.string.e667_device_not_support_function);
        }
    }

    /**
     * Open choose contact activity for result
     *
     * @param activity Current activity context
     * @param actionType Action type
     * @param requestCode Request code for onActivityResult (-1 for none)
     */
    public static void openChooseContactForResult(BaseSlidingFragmentActivity activity, final int actionType, final int requestCode) {
        Intent intent = new Intent(activity, ChooseContactActivity.class);
        intent.putExtra("action_type", actionType);
        // -1 means no result is wanted, and the screen is opened with a plain gotoActivity.
        if (requestCode != -1) {
            activity.startIntentForResult(intent, requestCode, true);
        } else {
            activity.startIntent(intent, true);
        }
    }

    /**
     * Open data packages activity
     *
     * @param activity Current activity context
     */
    public static void openDataPackages(BaseSlidingFragmentActivity activity) {
        // Nothing starts from a missing or finishing activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.startActivity(new Intent(activity, ListDataPackagesActivity.class));
    }

    /**
     * Open self care activity
     *
     * @param activity Current activity context
     */
    public static void openSelfCare(BaseSlidingFragmentActivity activity) {
        // Like openDataPackages, this does nothing for a missing or finishing activity. TYPE 25
        // selects the self care screen.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent(activity, TabSelfCareActivity.class);
        intent.putExtra("TYPE", 25);
        activity.startActivity(intent);
    }

    /**
     * Open the U-point home (the self care screen's TYPE 25, HomeUpointFragment)
     *
     * @param activity Current activity context
     */
    public static void openUpoint(BaseSlidingFragmentActivity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent(activity, TabSelfCareActivity.class);
        intent.putExtra("TYPE", 25);
        activity.startActivity(intent);
    }

    /**
     * Call a number from a list row (video when asked; {@code out} is a call out to the phone
     * network). The call screen reads the name and avatar from the contacts itself.
     */
    public static void startCall(BaseSlidingFragmentActivity activity, int callType, String number, String name,
                                 String avatar, boolean video, boolean out, int source, boolean confirm) {
        ApplicationController.getInstance().getCallManager().startCallByNumber(activity, number, video, !out);
    }

    /**
     * Open the store page of an app, falling back to the web store
     *
     * @param activity Current activity context
     * @param appId App package ID
     */
    public static void openMarketApp(BaseSlidingFragmentActivity activity, String appId) {
        if (activity == null || TextUtils.isEmpty(appId) || TextUtils.isDigitsOnly(appId)) {
            return;
        }
        try {
            // The market: scheme is handled by an installed store app. When none is installed,
            // startActivity throws ActivityNotFoundException and the https store page is tried
            // next, which a browser can open.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
        } catch (ActivityNotFoundException anfe) {
            Logger.error(TAG, "ActivityNotFoundException", anfe);
            // This fallback has its own try, so a failure here shows the same toast as the outer
            // catch and does not escape the method.
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appId)));
            } catch (Exception e) {
                Logger.error(TAG, "Exception", e);
                activity.showToastRes(R.string.e666_not_support_function);
            }
        } catch (Exception ex) {
            Logger.error(TAG, "Exception", ex);
            activity.showToastRes(R.string.e666_not_support_function);
        }
    }

    /**
     * Open gift activity
     *
     * @param activity Current activity context
     */
    public static void openGift(BaseSlidingFragmentActivity activity) {
        activity.startActivity(new Intent(activity, Gift83Activity.class));
    }

    /**
     * Open call history activity
     *
     * @param activity Current activity context
     */
    public static void openCallHistory(BaseSlidingFragmentActivity activity) {
        Intent intent = new Intent(activity, CallHistoryActivity.class);
        activity.startIntent(intent, true);
    }

    /**
     * Open search song activity
     *
     * @param activity Current activity context
     * @param actionCode Action code
     * @param friendNumber Friend phone number
     * @param friendName Friend name
     * @param friendAvatar Friend avatar URL
     */
    private static void openSearchSong(BaseSlidingFragmentActivity activity, int actionCode, String friendNumber, String friendName, String friendAvatar) {
        Intent intent = new Intent(activity, SearchSongActivity.class);
        intent.putExtra("actionCode", actionCode);
        intent.putExtra("friendNumber", friendNumber);
        intent.putExtra("friendName", friendName);
        intent.putExtra("friendAvatar", friendAvatar);
        activity.startActivity(intent);
    }

    /**
     * Open saving history detail
     *
     * @param activity Current activity context
     * @param title Title of history
     * @param startDate Start date
     * @param endDate End date
     */
    public static void openSavingHistoryDetail(BaseSlidingFragmentActivity activity, String title, String startDate, String endDate) {
        // This logs the title and date range on separate lines.
        Logger.debug(TAG, "navigateToTabSavingHistoryDetail title: " + title + "\nstartDate: " + startDate + "\nendDate: " + endDate);
        Intent intent = new Intent(activity, SavingActivity.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("START_DATE", startDate);
        intent.putExtra("END_DATE", endDate);
        // TYPE 21 selects the history detail screen, and the title and both dates go with it as
        // separate string extras.
        intent.putExtra("TYPE", 21);
        activity.startActivity(intent);
    }

    /**
     * Open SMS sending activity
     *
     * @param activity Current activity context
     * @param phone Phone number
     * @param body SMS body
     */
    public static void sendSms(BaseSlidingFragmentActivity activity, String phone, String body) {
        // ACTION_SENDTO with the smsto: scheme limits the handlers to messaging apps. The body
        // travels in the "sms_body" extra those apps read.
        Uri uri = Uri.parse("smsto:" + PhoneNumberHelper.getInstance().toE164(phone));
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        it.putExtra("sms_body", body);
        activity.startActivity(it);
    }

    /**
     * Open login screen and clear task stack
     *
     * @param activity Current activity context
     * @param isRelogin Whether this is a re-login scenario
     */
    public static void openLogin(BaseSlidingFragmentActivity activity, boolean isRelogin) {
        Intent intent = new Intent(activity, LoginActivity.class);
        if (isRelogin) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            // NEW_TASK together with CLEAR_TASK empties the existing task before login starts, so
            // login becomes the only screen and Back cannot return to the old ones.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        activity.startIntent(intent, false);
        // The caller is finished as well, so it is not left behind the login screen in either
        // branch.
        activity.finish();
    }

    /**
     * Open contact by phone number: a saved contact's detail, else the stranger detail
     *
     * @param app Application controller
     * @param activity Current activity context
     * @param phoneNumber Phone number
     * @param name Contact name
     * @param lcAvatar Avatar
     * @param status Status
     * @param gender Gender
     */
    public static void openContactByNumber(ApplicationController app, BaseSlidingFragmentActivity activity, String phoneNumber, String name, String lcAvatar, String status, int gender) {
        // A number found in saved contacts opens the contact detail. Any other number falls back
        // to the stranger detail.
        Contact contact = app.getPhoneBook().getContactByNumber(phoneNumber);
        // A saved contact counts only when it has a number id, because that id is what the detail
        // screen receives as "number_id". Otherwise the stranger lookup runs, and a null result
        // there is still valid.
        if (contact != null && contact.getNumberId() != null) {
            openContactDetail(activity, contact);
        } else {
            ContactInfo2 contactInfo = app.getSchedulerHelper().getContactInfo(phoneNumber);
            openStrangerDetail(activity, contactInfo, phoneNumber, name, lcAvatar, status, gender);
        }
    }

    /**
     * Open contact detail, or the own profile if the contact is the current user
     *
     * @param activity Current activity context
     * @param contact Contact object
     */
    public static void openContactDetail(final BaseSlidingFragmentActivity activity, final Contact contact) {
        if (contact != null) {
            String contactNumber = contact.getPhoneNumber();
            String myNumber = ApplicationController.getInstance().getAccountManager().getPhoneNumber();
            // Both numbers are checked non-empty before comparing, so a contact without a number
            // never resolves to the own profile. Only an exact match opens the profile instead of
            // a contact detail screen.
            if (ListUtils.isNotEmpty(contactNumber) && ListUtils.isNotEmpty(myNumber) && contactNumber.equals(myNumber)) {
                openProfile(activity);
            } else {
                Intent intent = new Intent(activity, ContactDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("CONTACT_DETAIL_TYPE", 1);
                bundle.putString("number_id", contact.getNumberId());
                intent.putExtras(bundle);
                activity.startIntent(intent, true);
            }
        } else {
            activity.showToastRes(R.string.e601_error_but_undefined);
        }
    }

    /**
     * Open stranger detail
     *
     * @param activity Current activity context
     * @param contactInfo Known stranger info, or null to use the given values
     * @param phoneNumber Phone number
     * @param name Contact name
     * @param lcAvatar Avatar
     * @param status Status
     * @param gender Gender
     */
    public static void openStrangerDetail(final BaseSlidingFragmentActivity activity, ContactInfo2 contactInfo, String phoneNumber, String name, String lcAvatar, String status, int gender) {
        Intent intent = new Intent(activity, ContactDetailActivity.class);
        Bundle bundle = new Bundle();
        // Type 3 takes name, number and avatar from the stored stranger and ignores the caller's
        // values, including status and gender. Type 4 is used when nothing is stored and carries
        // all the caller's values.
        if (contactInfo != null) {
            bundle.putInt("CONTACT_DETAIL_TYPE", 3);
            bundle.putString("name", contactInfo.getName());
            bundle.putString("STRANGER_PHONE_NUMBER", contactInfo.getPhoneNumber());
            bundle.putString("lc_avatar", contactInfo.getAvatar());
        } else {
            bundle.putInt("CONTACT_DETAIL_TYPE", 4);
            bundle.putString("name", name);
            bundle.putString("STRANGER_PHONE_NUMBER", phoneNumber);
            bundle.putString("lc_avatar", lcAvatar);
            bundle.putString("status", status);
            bundle.putInt("gender", gender);
        }
        intent.putExtras(bundle);
        activity.startIntent(intent, true);
    }

    /**
     * Open official account detail
     *
     * @param activity Current activity context
     * @param accountId Account ID string
     * @param name Account name
     * @param avatar Account avatar URL
     */
    public static void openOfficialDetail(final BaseSlidingFragmentActivity activity, String accountId, String name, String avatar) {
        Intent intent = new Intent(activity, ContactDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("CONTACT_DETAIL_TYPE", 5);
        bundle.putString("official_id", accountId);
        bundle.putString("official_name", name);
        bundle.putString("official_avatar", avatar);
        intent.putExtras(bundle);
        activity.startIntent(intent, true);
    }

    /**
     * Open choose contact for sharing
     *
     * @param activity Current activity context
     * @param actionType Action type
     * @param phoneNumber Phone number
     * @param mediaModel Media model
     * @param listMessage List of chat messages
     * @param openOnMediaSize Whether to show OnMedia sharing
     * @param resultControl Flag passed on when starting the activity
     * @param requestCode Request code (-1 for none)
     * @param openNewTask Whether to open in a new, cleared task
     */
    public static void openChooseContactForShare(BaseSlidingFragmentActivity activity, int actionType, String phoneNumber, MediaModel mediaModel, ArrayList<ChatMessage> listMessage, boolean openOnMediaSize, boolean resultControl, int requestCode, boolean openNewTask) {
        ArrayList<String> listMember = new ArrayList<>();
        Intent intent = new Intent(activity, ChooseContactActivity.class);
        intent.putExtra("action_type", actionType);
        // Each action type gets its own extras. 25 seeds the member list with the phone number
        // when it is not null, 21 and 31 send an empty list, 29 forwards the messages, and 28
        // forwards the media model. Any other type carries only action_type.
        switch (actionType) {
            case 25:
                if (phoneNumber != null) {
                    listMember.add(phoneNumber);
                }
                intent.putExtra("list_member", listMember);
                break;
            case 21:
            case 31:
                intent.putExtra("list_member", listMember);
                break;
            case 29:
                intent.putExtra("thread_type", 0);
                intent.putExtra("array_message", new MessageListWrapper(listMessage));
                intent.putExtra("data_show_share_onmedia", openOnMediaSize);
                // openNewTask is read only for type 29. For every other action type it has no
                // effect.
                if (openNewTask) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                break;
            case 28:
                intent.putExtra("data_together_music", mediaModel);
                break;
        }
        // -1 is the only value meaning "no result". Any other request code, including 0, starts
        // the activity for a result. resultControl is passed unchanged in both cases.
        if (requestCode != -1) {
            activity.startIntentForResult(intent, requestCode, resultControl);
        } else {
            activity.startIntent(intent, resultControl);
        }
    }

    /**
     * Open AVNO (Virtual number) with default settings
     *
     * @param controller Application controller
     * @param activity Current activity context
     */
    public static void openAvno(ApplicationController controller, BaseSlidingFragmentActivity activity) {
        // This gives the same result as openAvno(activity). The controller argument is not read
        // here.
        openAvno(activity);
    }

    /**
     * Open thread chat, or the own profile for a single chat with the current user
     *
     * @param activity Current activity context
     * @param thread Thread model
     */
    public static void openThread(BaseSlidingFragmentActivity activity, ThreadModel thread) {
        if (thread == null) {
            return;
        }

        // Only thread type 0 compares its solo number with the account's number. A match opens the
        // own profile instead of a chat with oneself. Other thread types always open the chat.
        if (thread.getThreadType() == 0) {
            String myNumber = thread.getDisplayName();
            String currentOwner = ApplicationController.getInstance().getAccountManager().getPhoneNumber();
            if (ListUtils.isNotEmpty(myNumber) && ListUtils.isNotEmpty(currentOwner) && myNumber.equals(currentOwner)) {
                openProfile(activity);
                return;
            }
        }
        openChatDetail(activity, thread.getId(), thread.getThreadType());
    }

    /**
     * Open chat for specific thread
     *
     * @param activity Current activity context
     * @param threadId Thread ID
     * @param isGroup Thread type
     */
    public static void openChatDetail(BaseSlidingFragmentActivity activity, int threadId, int isGroup) {
        // By default the pin is shown.
        openChatDetailWithPinOption(activity, threadId, isGroup, false);
    }

    /**
     * Open chat for specific thread with pin option
     *
     * @param activity Current activity context
     * @param threadId Thread ID
     * @param isGroup Thread type
     * @param notShowPin Whether to hide the pin
     */
    public static void openChatDetailWithPinOption(BaseSlidingFragmentActivity activity, int threadId, int isGroup, boolean notShowPin) {
        Logger.debug(TAG, "-------------------------- navigateToChatDetail");
        Intent intent = new Intent(activity, ChatActivity.class);
        Bundle bundle = new Bundle();
        // "id" and "THREAD_IS_GROUP" are the keys ChatActivity receives from every chat entry
        // point in this class, so they must stay aligned with openChatWithMessages and
        // openChatWithSource.
        bundle.putInt("id", threadId);
        bundle.putInt("THREAD_IS_GROUP", isGroup);
        bundle.putBoolean("not_show_pin", notShowPin);
        intent.putExtras(bundle);
        activity.startIntent(intent, true);
    }

    /**
     * Open chat for a thread together with a list of messages
     *
     * @param activity Current activity context
     * @param threadModle Thread model
     * @param listMessage List of chat messages
     */
    public static void openChatWithMessages(BaseSlidingFragmentActivity activity, ThreadModel threadModle, ArrayList<ChatMessage> listMessage) {
        // Nothing opens when the thread is missing or when there are no messages to pass along.
        if (threadModle == null || listMessage == null || listMessage.isEmpty()) {
            return;
        }

        Intent intent = new Intent(activity, ChatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("id", threadModle.getId());
        bundle.putInt("THREAD_IS_GROUP", threadModle.getThreadType());
        // The whole thread model is serialized alongside its id and type.
        bundle.putSerializable("thread_message", threadModle);
        // The messages are wrapped and stored under "array_message", the same key the share flow
        // uses for type 29.
        bundle.putSerializable("array_message", new MessageListWrapper(listMessage));
        intent.putExtras(bundle);
        activity.startIntent(intent, true);
    }

    /**
     * Open call history detail
     *
     * @param activity Current activity context
     * @param model Call history model
     */
    public static void openCallHistoryDetail(final BaseSlidingFragmentActivity activity, final CallHistory model) {
        Intent intent = new Intent(activity, CallHistoryDetailActivity.class);
        // FRAGMENT_HISTORY_TYPE 1 is sent together with the history id to pick the detail view.
        intent.putExtra("FRAGMENT_HISTORY_TYPE", 1);
        intent.putExtra("FRAGMENT_HISTORY_DETAIL_ID", model.getId());
        activity.startIntent(intent, true);
    }

    /**
     * Open search song for stranger
     *
     * @param activity Current activity context
     * @param stranger Stranger user info
     * @param actionCode Action code, also used as request code when positive
     * @param searchUser Whether to search users
     */
    public static void openSearchSongForStranger(BaseSlidingFragmentActivity activity, final StrangerInfo stranger, int actionCode, boolean searchUser) {
        Intent intent = new Intent(activity, SearchSongActivity.class);
        intent.putExtra("actionCode", actionCode);
        // The stranger extra is added only when one is given, and search_user only when it is
        // true. The receiver therefore sees the extra as absent rather than as null or false.
        if (stranger != null) {
            intent.putExtra("strangerObj", stranger);
        }
        if (searchUser) {
            intent.putExtra("search_user", true);
        }
        // actionCode doubles as the request code only when it is positive. With 0 or a negative
        // value the screen starts without a result, but the code is still sent as an extra.
        if (actionCode > 0) {
            activity.startActivityForResult(intent, actionCode);
        } else {
            activity.startIntent(intent, true);
        }
    }

    /**
     * Open feed link
     *
     * @param activity Current activity context
     * @param feedModel Feed model for OnMedia
     * @param openOfficialAccount Unused flag
     */
    public static void openFeedLink(BaseSlidingFragmentActivity activity, FeedModelOnMedia feedModel, boolean openOfficialAccount) {
        // The URL depends on the item type. For "total" the open link is used. Otherwise the
        // content URL is used, unless it is empty, in which case the plain url is used. For
        // example, item type "video" with an empty content URL opens getUrl().
        String url = feedModel.getFeedContent().getItemType().equals("total")
                ? feedModel.getFeedContent().getOpenLink() : TextUtils.isEmpty(feedModel.getFeedContent().getContentUrl())
                ? feedModel.getFeedContent().getUrl() : feedModel.getFeedContent().getContentUrl();

        ListUtils.openUrl(ApplicationController.getInstance(), activity, url);
    }

    /**
     * Open OnMedia activity
     *
     * @param activity Current activity context
     * @param url URL
     * @param fragmentType Fragment type to show
     * @param feedType Feed source, added when not negative
     * @param translation Whether to show the copy menu
     */
    public static void openOnMedia(BaseSlidingFragmentActivity activity, String url, int fragmentType, int feedType, boolean translation) {
        Intent i = new Intent(activity, OnMediaActivityNew.class);
        i.putExtra("type_fragment", fragmentType);
        i.putExtra("data", url);
        i.putExtra("show_menu_copy", translation);
        // feed_from is added only for feedType 0 or above, so a negative value means the receiving
        // screen gets no feed_from extra at all.
        if (feedType >= 0) {
            i.putExtra("feed_from", feedType);
        }
        activity.startIntent(i, true);
    }

    /**
     * Open OnMedia activity with feed data
     *
     * @param activity Current activity context
     * @param url URL
     * @param fragmentType Fragment type to show
     * @param translation Whether to show the copy menu
     * @param feedModel Feed model for OnMedia
     * @param feedType Feed type
     */
    public static void openOnMediaWithFeed(BaseSlidingFragmentActivity activity, String url, int fragmentType, boolean translation, FeedModelOnMedia feedModel, int feedType) {
        Intent i = new Intent(activity, OnMediaActivityNew.class);
        i.putExtra("type_fragment", fragmentType);
        i.putExtra("data", url);
        i.putExtra("show_menu_copy", translation);
        i.putExtra("feeds_data", feedModel);
        i.putExtra("feed_type", feedType);
        activity.startIntent(i, true);
    }

    /**
     * Open OnMedia like/share activity
     *
     * @param activity Current activity context
     * @param url URL
     * @param isLike Whether to show likes (true) or shares (false)
     */
    public static void openOnMediaLikeShare(BaseSlidingFragmentActivity activity, String url, boolean isLike) {
        Intent i = new Intent(activity, OnMediaListLikeShareActivity.class);
        i.putExtra("data", url);
        // type_fragment selects the list: 2 shows likes and 11 shows shares.
        if (isLike) {
            i.putExtra("type_fragment", 2);
        } else {
            i.putExtra("type_fragment", 11);
        }
        activity.startIntent(i, true);
    }

    /**
     * Ask before sending music, then open search song with the chosen action code
     *
     * @param app Application controller
     * @param activity Current activity context
     * @param phoneNumber Phone number
     * @param friendName Friend name
     * @param friendAvatar Friend avatar URL
     */
    public static void confirmOpenSearchSong(ApplicationController app, BaseSlidingFragmentActivity activity, String phoneNumber, String friendName, String friendAvatar) {
        // Both answers of the dialog open the search song screen. Only the action code differs:
        // 1036 when confirmed, 1037 when cancelled.
        app.getStrangerMusicManager().checkBeforeSendMusic(activity, 0, phoneNumber, friendName, new DialogCallback() {
            @Override
            public void onConfirmed() {
                openSearchSong(activity, 1036, phoneNumber, friendName, friendAvatar);
            }

            @Override
            public void onCancelled() {
                openSearchSong(activity, 1037, phoneNumber, friendName, friendAvatar);
            }
        });
    }

    /**
     * Open AVNO (Virtual number) with a callback value
     *
     * @param app Application controller
     * @param activity Current activity context
     * @param callback Callback value passed to the activity
     */
    public static void openAvnoWithCallback(ApplicationController app, BaseSlidingFragmentActivity activity, int callback) {
        Intent intent = new Intent(activity, AVNOActivity.class);
        intent.putExtra("call_back", callback);
        activity.startActivity(intent);
    }

    /**
     * Open AVNO (Virtual number)
     *
     * @param activity Current activity context
     */
    public static void openAvno(BaseSlidingFragmentActivity activity) {
        Intent intent = new Intent(activity, AVNOActivity.class);
        // "data" is 0 when the account already has a virtual number and 1 otherwise.
        // openAvnoTypeOut always sends 1.
        if (ApplicationController.getInstance().getAccountManager().hasVirtualNumber()) {
            intent.putExtra("data", 0);
        } else {
            intent.putExtra("data", 1);
        }
        activity.startActivity(intent);
    }

    /**
     * Open AVNO (Virtual number) with type out
     *
     * @param activity Current activity context
     * @param typeOut Type out
     */
    public static void openAvnoTypeOut(BaseSlidingFragmentActivity activity, int typeOut) {
        Intent intent = new Intent(activity, AVNOActivity.class);
        intent.putExtra("data", 1);
        intent.putExtra("type_out", typeOut);
        activity.startActivity(intent);
    }

    /**
     * Open SecurityActivity (VulnerabilityModel)
     *
     * @param activity Current activity context
     * @param model Vulnerability model
     */
    public static void openSecurityVulnerability(BaseSlidingFragmentActivity activity, VulnerabilityModel model) {
        Intent intent = new Intent(activity, SecurityActivity.class);
        intent.putExtra("TYPE", 228);
        Bundle bundle = new Bundle();
        bundle.putSerializable("DATA", model);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Open SecurityActivity (NewsModel)
     *
     * @param activity Current activity context
     * @param model News model
     */
    public static void openSecurityNews(BaseSlidingFragmentActivity activity, NewsModel model) {
        Intent intent = new Intent(activity, SecurityActivity.class);
        intent.putExtra("TYPE", 232);
        Bundle bundle = new Bundle();
        bundle.putSerializable("DATA", model);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Open SecurityActivity (LogModel)
     *
     * @param activity Current activity context
     * @param model Log model
     */
    public static void openSecurityLog(BaseSlidingFragmentActivity activity, LogModel model) {
        Intent intent = new Intent(activity, SecurityActivity.class);
        Bundle bundle = new Bundle();
        // Spam is checked first, so a log that is both spam and firewall opens as spam (TYPE 233)
        // with its source. A firewall log opens as TYPE 234 with its destination.
        if (model.isLogSpam()) {
            intent.putExtra("TYPE", 233);
            bundle.putString("DATA", model.getSrc());
        } else if (model.isLogFirewall()) {
            intent.putExtra("TYPE", 234);
            bundle.putString("DATA", model.getDest());
        }
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Open movie CategoryActivity
     *
     * @param activity Current activity context
     * @param category Category
     */
    public static void openMovieCategory(BaseSlidingFragmentActivity activity, Category2 category) {
        // A missing or finishing activity, or a null category, opens nothing.
        if (activity == null || activity.isFinishing() || category == null) {
            return;
        }
        Intent intent = new Intent(activity, CategoryActivity.class);
        intent.putExtra("DATA", category);
        activity.startActivity(intent);
    }

    /**
     * Open video CategoryActivity
     *
     * @param activity Current activity context
     * @param category Category
     */
    public static void openVideoCategory(BaseSlidingFragmentActivity activity, VideoCategory category) {
        if (activity == null || activity.isFinishing() || category == null) {
            return;
        }
        // The video category screen has the same simple name as the movie one, so it is referenced
        // by its full name.
        Intent intent = new Intent(activity, com.jalrolix.mocha.module.video.activity.CategoryActivity.class);
        intent.putExtra("DATA", category);
        activity.startActivity(intent);
    }

    /**
     * Send email
     *
     * @param activity Current activity context
     * @param emailAddress Email address for recipient
     */
    public static void sendEmail(Activity activity, String emailAddress) {
        // A null activity or a null address opens nothing.
        if (activity == null || emailAddress == null) return;
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type narrows the chooser to mail apps. EXTRA_EMAIL must be a String
        // array, even for a single address.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
        activity.startActivity(intent);
    }

    /**
     * Open chat with source tracking, or the own profile for a single chat with the current user
     *
     * @param activity Current activity context
     * @param thread Thread model
     * @param sourceScreenId Source screen identifier
     */
    public static void openChatWithSource(BaseSlidingFragmentActivity activity, ThreadModel thread, int sourceScreenId) {
        if (thread == null || activity == null || activity.isFinishing()) {
            return;
        }

        // This uses the same self-check as openThread, so a thread with the own number opens the
        // profile here too.
        if (thread.getThreadType() == 0) {
            String myNumber = thread.getDisplayName();
            String currentOwner = ApplicationController.getInstance().getAccountManager().getPhoneNumber();
            if (ListUtils.isNotEmpty(myNumber) && ListUtils.isNotEmpty(currentOwner) && myNumber.equals(currentOwner)) {
                openProfile(activity);
                return;
            }
        }

        Intent intent = new Intent(activity, ChatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("id", thread.getId());
        bundle.putInt("THREAD_IS_GROUP", thread.getThreadType());
        // The pin is always shown on this path. The source screen id is the only addition compared
        // with openChatDetail.
        bundle.putBoolean("not_show_pin", false);
        bundle.putInt("src_screen_id", sourceScreenId);
        intent.putExtras(bundle);
        activity.startIntent(intent, true);
    }
}
