/*
 * Dispatches on the runtime type of a list item. openContact and openChat test it against the
 * contact, thread, official page, stranger and user model classes and hand the matching fields to
 * ActivityNavigator. shareContact and deleteContact act only on Contact items and ignore anything
 * else. The chat path turns a person into a phone number and gets the thread through the message
 * business. Deletion goes through a confirm dialog, and only its positive button touches the phone
 * book.
 */
package com.jalrolix.mocha.helper.contact;

import android.text.TextUtils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ContactInfo2;
import com.jalrolix.mocha.database.model.OfficialPage;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.UserInfo;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.ui.dialog.ConfirmDialog;

import app.tabvideo.bridge.ShareHelper;

/**
 * What a row of the contact lists does: open the person (contact, stranger, user), group thread
 * or official page it shows, open the chat with it, share a contact's name and number, and
 * delete a contact from the phone (after the user confirms).
 */
public class ContactActionHelper {
    private static ContactActionHelper instance;
    private final ApplicationController app;

    private ContactActionHelper(ApplicationController app) {
        this.app = app;
    }

    /**
     * Created once; the app passed first is the one every later call uses.
     */
    public static synchronized ContactActionHelper getInstance(ApplicationController app) {
        if (instance == null) {
            instance = new ContactActionHelper(app);
        }
        return instance;
    }

    /** The details of what the row shows. */
    public void openContact(BaseSlidingFragmentActivity activity, Object item) {
        // An item of none of these types opens nothing.
        if (item instanceof Contact) {
            ActivityNavigator.openContactDetail(activity, (Contact) item);
        } else if (item instanceof ThreadModel) {
            ActivityNavigator.openThread(activity, (ThreadModel) item);
        } else if (item instanceof OfficialPage) {
            OfficialPage page = (OfficialPage) item;
            ActivityNavigator.openOfficialDetail(activity, page.getServerId(), page.getName(), page.getAvatarUrl());
        } else if (item instanceof ContactInfo2) {
            ContactInfo2 stranger = (ContactInfo2) item;
            // The stranger is passed along with its own number, name and avatar; the null and -1
            // are passed as they stand.
            ActivityNavigator.openStrangerDetail(activity, stranger, stranger.getPhoneNumber(), stranger.getName(),
                    stranger.getAvatar(), null, -1);
        } else if (item instanceof UserInfo) {
            UserInfo user = (UserInfo) item;
            ActivityNavigator.openContactByNumber(app, activity, user.getMsisdn(), user.getName(), user.getAvatar(), null, -1);
        }
    }

    /** The chat with the row's person (not oneself) or thread. */
    public void openChat(BaseSlidingFragmentActivity activity, Object item) {
        String number = null;
        // A thread opens directly; the person types only need to supply a number.
        if (item instanceof ThreadModel) {
            ActivityNavigator.openThread(activity, (ThreadModel) item);
            return;
        } else if (item instanceof Contact) {
            number = ((Contact) item).getJidNumber();
        } else if (item instanceof ContactInfo2) {
            number = ((ContactInfo2) item).getPhoneNumber();
        } else if (item instanceof UserInfo) {
            number = ((UserInfo) item).getMsisdn();
        }
        // A missing number, or an item of another type, leaves number empty, and nothing opens.
        if (TextUtils.isEmpty(number)) return;
        // The user's own number shows a toast instead of opening a chat with oneself.
        if (number.equals(app.getAccountManager().getJidNumber())) {
            activity.showToastRes(R.string.msg_not_send_me);
            return;
        }
        // The thread for the number comes from the message business and is then opened.
        ActivityNavigator.openThread(activity, app.getMessageBusiness().getOrCreateThread(number));
    }

    /** Sends a contact's name and number through the apps that share text. */
    public void shareContact(BaseSlidingFragmentActivity activity, Object item) {
        if (!(item instanceof Contact)) return;
        Contact contact = (Contact) item;
        // The string resource takes the name first and the number second.
        String text = String.format(activity.getString(R.string.msg_share_contact), contact.getName(), contact.getNumber());
        ShareHelper.shareText(activity, text, activity.getString(R.string.title_share_contact));
    }

    /** Deletes the phone contact once the user confirms. */
    public void deleteContact(BaseSlidingFragmentActivity activity, Object item) {
        if (!(item instanceof Contact)) return;
        final Contact contact = (Contact) item;
        // Contacts with no contact id are skipped, because the phone book delete call needs that
        // id.
        if (TextUtils.isEmpty(contact.getContactId())) return;
        ConfirmDialog dialog = new ConfirmDialog(activity, true);
        dialog.setTitle(activity.getString(R.string.title_delete_contact));
        dialog.setMessage(contact.getName());
        dialog.setNegativeText(activity.getString(R.string.cancel));
        dialog.setPositiveText(activity.getString(R.string.ok));
        dialog.setPositiveListener(o -> {
            // This runs only on the positive button; a false result from the phone book shows the
            // generic error toast, and success shows nothing.
            if (!app.getPhoneBook().deleteContact(contact.getContactId())) {
                activity.showToastRes(R.string.e601_error_but_undefined);
            }
        });
        dialog.show();
    }
}
