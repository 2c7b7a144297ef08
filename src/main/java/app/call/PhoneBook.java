package app.call;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import app.database.dao.ContactDao;
import app.database.dao.NonContactDao;
import app.database.dao.StrangerDataSource;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.database.model.BlockedUser;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ContactInfo;
import com.jalrolix.mocha.database.model.ContactInfo2;
import com.jalrolix.mocha.database.model.ExpirableMedia;
import com.jalrolix.mocha.database.model.SharedModel;
import com.jalrolix.mocha.helper.ListenerManager;
import com.jalrolix.mocha.helper.PhoneNumberHelper;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.helper.action.ContactManager;
import com.jalrolix.mocha.helper.request.RequestCallbacks;

import org.jivesoftware.smack.x.p;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import c.g.b.menu.Logger;

/**
 * The phone book: the numbers of the device's contacts, each a Contact with what the server told
 * about it (app user, status, avatar), and the "non contacts" (numbers I chatted with that are
 * not in the phone book, kept in non_contact_table). Loaded at start, sent to the server to learn
 * which numbers use the app, and looked up by number everywhere.
 */
public class PhoneBook {
    private static final String TAG = "PhoneBook";
    private static final String PREF_SYNCED = "pref_contact_synced_with_server";
    private static final String PREF_LOCAL_CONFIG = "pref_contact_local_config";
    private static final String PREF_LAST_CONTACT = "pref_contact_last_id";

    private final ApplicationController app;
    private final SharedPreferences pref;
    private final ArrayList<Contact> contacts = new ArrayList<>();
    private final Map<String, Contact> byNumber = new HashMap<>();
    private final Map<String, ExpirableMedia> nonContacts = new HashMap<>();
    private volatile boolean contactsLoaded = false;
    private volatile boolean syncing = false;
    private boolean syncedWithServer;
    private boolean localConfig;

    public PhoneBook(ApplicationController app) {
        this.app = app;
        this.pref = app.getPref();
        reloadConfig();
    }

    // ---- loading -------------------------------------------------------------------------------

    /** Reads the contacts of the device (when allowed) and marks the favourites of the contact table. */
    public void loadContacts() {
        ArrayList<Contact> loaded = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(app, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            ContentResolver resolver = app.getContentResolver();
            String[] projection = {ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone._ID};
            try (Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                    null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC")) {
                while (cursor != null && cursor.moveToNext()) {
                    String raw = cursor.getString(2);
                    String number = normalize(raw);
                    if (TextUtils.isEmpty(number)) continue;
                    Contact contact = new Contact();
                    contact.setContactId(cursor.getString(0));
                    contact.setName(cursor.getString(1));
                    contact.setRawNumber(raw);
                    contact.setNumberId(cursor.getString(3));
                    contact.setJidNumber(number);
                    contact.setNumberE164(PhoneNumberHelper.getInstance().toE164(number));
                    loaded.add(contact);
                }
            } catch (RuntimeException e) {
                Logger.e(TAG, "loadContacts", e);
            }
        }
        synchronized (this) {
            // What the server told about a number survives the reload.
            for (Contact contact : loaded) {
                Contact old = byNumber.get(contact.getJidNumber());
                if (old != null) {
                    contact.setState(old.getState());
                    contact.setStatus(old.getStatus());
                    contact.setLastChangeAvatar(old.getLastChangeAvatar());
                    contact.setLastOnline(old.getLastOnline());
                    contact.setOperator(old.getOperator());
                }
            }
            contacts.clear();
            byNumber.clear();
            for (Contact contact : loaded) {
                if (!byNumber.containsKey(contact.getJidNumber())) {
                    contacts.add(contact);
                    byNumber.put(contact.getJidNumber(), contact);
                }
            }
            contactsLoaded = true;
        }
        ListenerManager.getInstance().notifyContactsChanged();
    }

    public void loadContactsFromDb() {
        loadContacts();
    }

    public void loadFromDatabase() {
        loadContacts();
    }

    public void initContact() {
        if (!contactsLoaded) loadContacts();
    }

    public void initContactList() {
        initContact();
    }

    public void prepareContacts() {
        initContact();
    }

    public void reload() {
        resetContacts();
        loadContacts();
    }

    public synchronized void resetContacts() {
        contacts.clear();
        byNumber.clear();
        nonContacts.clear();
        contactsLoaded = false;
    }

    /** Loading is over even without contacts (no permission): the lists may be shown. */
    public void finishLoad() {
        contactsLoaded = true;
        ListenerManager.getInstance().notifyContactsChanged();
    }

    public boolean isContactsLoaded() {
        return contactsLoaded;
    }

    public boolean isContactReady() {
        return contactsLoaded;
    }

    public boolean isContactDataReady() {
        return contactsLoaded;
    }

    public boolean isContactListReady() {
        return contactsLoaded;
    }

    public boolean isReady() {
        return contactsLoaded;
    }

    public synchronized boolean hasContacts() {
        return !contacts.isEmpty();
    }

    public void notifyContactsChanged() {
        ListenerManager.getInstance().notifyContactsChanged();
    }

    // ---- the server's view of the phone book ---------------------------------------------------

    /** Reads whether the phone book was sent to the server, and whether it was restored locally. */
    public void reloadConfig() {
        syncedWithServer = pref.getBoolean(PREF_SYNCED, false);
        localConfig = pref.getBoolean(PREF_LOCAL_CONFIG, false);
    }

    public boolean isSyncedWithServer() {
        return syncedWithServer;
    }

    /**
     * A change of the device's contacts needs a reload and a sync once the phone book was read
     * (before, the first load reads the change).
     */
    public boolean needsSync() {
        return contactsLoaded;
    }

    public boolean hasLocalConfig() {
        return localConfig;
    }

    public void setLocalConfig(boolean localConfig) {
        this.localConfig = localConfig;
        pref.edit().putBoolean(PREF_LOCAL_CONFIG, localConfig).apply();
    }

    /** Before the first sync nothing is known of the numbers: none counts as an app user. */
    public synchronized void applyDefaultConfig() {
        for (Contact contact : contacts) {
            contact.setState(0);
        }
    }

    /** Sends the phone book again (after a change of language, account or config). */
    public void refreshConfig() {
        syncContacts();
    }

    public boolean isSyncing() {
        return syncing;
    }

    /**
     * Sends the numbers to the server (SET_CONTACT); the reply says which use the app, their
     * status and avatar.
     */
    public void syncContacts() {
        if (syncing || !app.getAccountManager().isValidAccount()) return;
        syncing = true;
        ContactManager.getInstance(app).setAllPhoneNumbers(new ContactManager.SetContactsCallback() {
            @Override
            public void onSuccess(ArrayList<Contact> list) {
                syncing = false;
                updateSyncedContacts(list);
                syncedWithServer = true;
                pref.edit().putBoolean(PREF_SYNCED, true).apply();
            }

            @Override
            public void onError(int errorCode) {
                syncing = false;
                Logger.w(TAG, "syncContacts error " + errorCode);
            }
        });
    }

    public void syncFromServer() {
        syncContacts();
    }

    /** A change of the device's contacts: reload them and tell the server. */
    public void updateContactList() {
        loadContacts();
        syncContacts();
    }

    /** Takes what the server said of each number into the phone book. */
    public void updateSyncedContacts(ArrayList<Contact> serverContacts) {
        if (serverContacts == null) return;
        synchronized (this) {
            for (Contact server : serverContacts) {
                Contact contact = byNumber.get(server.getJidNumber());
                if (contact == null) continue;
                contact.setState(server.getState());
                contact.setStatus(server.getStatus());
                contact.setLastChangeAvatar(server.getLastChangeAvatar());
                contact.setLastOnline(server.getLastOnline());
                contact.setOperator(server.getOperator());
                contact.setGender(server.getGender());
            }
        }
        ListenerManager.getInstance().notifyContactsChanged();
    }

    /**
     * The server's word on a number's state (e.g. it now uses the app): kept on its contact, or on
     * its non contact record when it isn't in the phone book. The jid may carry "@domain".
     */
    public void updateContactState(String jid, int state) {
        if (TextUtils.isEmpty(jid) || state < 0) return;
        String number = jid.split("@")[0].trim();
        Contact contact = findContact(number);
        if (contact != null) {
            contact.setState(state);
            ListenerManager.getInstance().notifyContactsChanged();
            return;
        }
        ExpirableMedia media = findMedia(number);
        if (media != null) {
            media.setMediaType(state);
            updateMedia(media);
        }
    }

    // ---- lookups -------------------------------------------------------------------------------

    /**
     * The number as the phone book keys it: the digits of its international form, the account's
     * and the chat's (a local number takes the account's region). A number that isn't a valid
     * phone number, such as a short code, keeps its digits as written.
     */
    public String normalize(String number) {
        if (TextUtils.isEmpty(number)) return null;
        String digits = number.trim().replaceAll("[^0-9+]", "");
        if (digits.isEmpty()) return null;
        Phonenumber.PhoneNumber parsed = PhoneNumberHelper.getInstance().parsePhoneNumber(app.getPhoneUtil(), digits, app.getAccountManager().getRegion());
        return !PhoneNumberHelper.getInstance().isValidPhoneNumber(app.getPhoneUtil(), parsed) ? digits : app.getPhoneUtil().format(parsed, PhoneNumberUtil.PhoneNumberFormat.E164).substring(1);
    }

    public String getFormattedNumber(String number) {
        String normalized = normalize(number);
        return normalized == null ? number : normalized;
    }

    /** The contact with the number, or null when the number isn't in the phone book. */
    public synchronized Contact findContact(String number) {
        if (TextUtils.isEmpty(number)) return null;
        Contact contact = byNumber.get(number);
        if (contact == null) {
            String normalized = normalize(number);
            if (normalized != null) contact = byNumber.get(normalized);
        }
        return contact;
    }

    public Contact getContact(String number) {
        return findContact(number);
    }

    public Contact getContactByNumber(String number) {
        return findContact(number);
    }

    public Contact getContactByMsisdn(String number) {
        return findContact(number);
    }

    public Contact getContactFromNumber(String number) {
        return findContact(number);
    }

    public Contact getContactFromPhoneNumber(String number) {
        return findContact(number);
    }

    public Contact findContactByNumber(String number) {
        return findContact(number);
    }

    public Contact findPhoneNumber(String number) {
        return findContact(number);
    }

    public Contact getPhoneNumberFromNumber(String number) {
        return findContact(number);
    }

    /** The contact of the phone book's number row id (what callers pass as "number_id"). */
    public synchronized Contact findContactById(String numberId) {
        if (TextUtils.isEmpty(numberId)) return null;
        for (Contact contact : contacts) {
            if (numberId.equals(contact.getNumberId())) return contact;
        }
        return null;
    }

    /** The contact of each number; a number not in the phone book gets a contact of its own. */
    public ArrayList<Contact> getContactsByNumbers(ArrayList<String> numbers) {
        ArrayList<Contact> result = new ArrayList<>();
        if (numbers == null) return result;
        for (String number : numbers) {
            Contact contact = findContact(number);
            if (contact == null) {
                contact = new Contact();
                contact.setJidNumber(number);
            }
            result.add(contact);
        }
        return result;
    }

    public ArrayList<Contact> getContactsFromNumbers(ArrayList<String> numbers) {
        return getContactsByNumbers(numbers);
    }

    /** The contacts of the numbers that are in the phone book. */
    public ArrayList<Contact> getPhoneNumbers(ArrayList<String> numbers) {
        ArrayList<Contact> result = new ArrayList<>();
        if (numbers == null) return result;
        for (String number : numbers) {
            Contact contact = findContact(number);
            if (contact != null) result.add(contact);
        }
        return result;
    }

    public synchronized ArrayList<Contact> getAllContacts() {
        return new ArrayList<>(contacts);
    }

    public ArrayList<Contact> getContacts() {
        return getAllContacts();
    }

    public ArrayList<Contact> getListContacts() {
        return getAllContacts();
    }

    public ArrayList<Contact> getContactList() {
        return getAllContacts();
    }

    public ArrayList<Contact> getListPhoneNumber() {
        return getAllContacts();
    }

    /** Every number of the phone book, one Contact each (what the choose-number list shows). */
    public synchronized ArrayList<Contact> getAllNumbers() {
        return new ArrayList<>(contacts);
    }

    public ArrayList<Contact> getNumberList() {
        return getAllNumbers();
    }

    /** The numbers of the phone book that use the app. */
    public synchronized ArrayList<Contact> getAppUserNumbers() {
        ArrayList<Contact> users = new ArrayList<>();
        for (Contact contact : contacts) {
            if (contact.isReeng()) users.add(contact);
        }
        return users;
    }

    public synchronized ArrayList<Contact> getFavoriteContacts() {
        ArrayList<Contact> favorites = new ArrayList<>();
        ArrayList<ContactInfo> stored = ContactDao.getInstance(app).getAllContact();
        if (stored == null) return favorites;
        for (ContactInfo info : stored) {
            if (info.getFavorite() == 1) {
                Contact contact = findContactByNumber(info.getJid());
                if (contact != null) favorites.add(contact);
            }
        }
        return favorites;
    }

    public ArrayList<Contact> getFavorites() {
        return getFavoriteContacts();
    }

    public ArrayList<Contact> getListFavorites() {
        return getFavoriteContacts();
    }

    /** The fast-scroll sections of the whole phone book (getAllNumbers()). */
    public ArrayList<SharedModel> getSectionData() {
        return getSharedModels(getAllNumbers());
    }

    /**
     * The fast-scroll sections of the list, in its order: a section starts at each row whose name
     * begins with another letter than the row before ("#" for a name that doesn't begin with one).
     */
    public ArrayList<SharedModel> getSharedModels(ArrayList<Contact> list) {
        ArrayList<SharedModel> sections = new ArrayList<>();
        if (list == null) return sections;
        String last = null;
        for (int i = 0; i < list.size(); i++) {
            String name = list.get(i).getName() == null ? "" : list.get(i).getName().trim();
            String title = !name.isEmpty() && Character.isLetter(name.charAt(0))
                    ? name.substring(0, 1).toUpperCase() : "#";
            if (!title.equals(last)) {
                sections.add(new SharedModel(title, i));
                last = title;
            }
        }
        return sections;
    }

    /** The names of the numbers, joined with ", " (the number for one not in the phone book). */
    public String getMemberNames(ArrayList<String> numbers) {
        StringBuilder sb = new StringBuilder();
        if (numbers == null) return "";
        for (String number : numbers) {
            Contact contact = findContact(number);
            String name = contact != null && !TextUtils.isEmpty(contact.getName()) ? contact.getName() : number;
            if (sb.length() > 0) sb.append(", ");
            sb.append(name);
        }
        return sb.toString();
    }

    public String getFriendNames(ArrayList<String> numbers) {
        return getMemberNames(numbers);
    }

    /** How to reach the number: 1 chat (an app user), 0 SMS. */
    public int getChatMode(String number) {
        Contact contact = findContact(number);
        return contact != null && contact.isReeng() ? 1 : 0;
    }

    // ---- changes -------------------------------------------------------------------------------

    /** Opens the device's "new contact" screen with the number (and name). */
    public void addContact(BaseSlidingFragmentActivity activity, String number, String name) {
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
        if (!TextUtils.isEmpty(name)) intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        activity.startActivity(intent);
    }

    /** Puts the contact into the phone book (replacing the one with its number). */
    public void addContact(Contact contact, boolean notify) {
        if (contact == null || TextUtils.isEmpty(contact.getJidNumber())) return;
        synchronized (this) {
            Contact old = byNumber.put(contact.getJidNumber(), contact);
            if (old != null) contacts.remove(old);
            contacts.add(contact);
        }
        if (notify) ListenerManager.getInstance().notifyContactsChanged();
    }

    public void insertContact(Contact contact, boolean notify) {
        addContact(contact, notify);
    }

    public void saveContact(Contact contact) {
        addContact(contact, false);
    }

    public void saveContact(Contact contact, boolean notify, boolean sync) {
        addContact(contact, notify);
        if (sync) syncContacts();
    }

    public void updateContact(Contact contact, boolean notify, boolean sync) {
        saveContact(contact, notify, sync);
    }

    /** A number chatted with that is not in the phone book: kept as a non contact. */
    public void addPhoneNumber(String number) {
        if (findContact(number) != null || findMedia(number) != null) return;
        ExpirableMedia media = new ExpirableMedia();
        media.setServerKey(number);
        updateMedia(media);
    }

    /** Removes the number from the phone book in memory. */
    public void removeContactNumber(String number) {
        synchronized (this) {
            Contact contact = findContact(number);
            if (contact == null) return;
            byNumber.remove(contact.getJidNumber());
            contacts.remove(contact);
        }
        ListenerManager.getInstance().notifyContactsChanged();
    }

    /** Deletes the device contact with the id; true when it was deleted. */
    public boolean deleteContact(String contactId) {
        if (TextUtils.isEmpty(contactId)) return false;
        try {
            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
            int rows = app.getContentResolver().delete(uri, null, null);
            if (rows <= 0) return false;
        } catch (RuntimeException e) {
            Logger.e(TAG, "deleteContact", e);
            return false;
        }
        synchronized (this) {
            List<Contact> gone = new ArrayList<>();
            for (Contact contact : contacts) {
                if (contactId.equals(contact.getContactId())) gone.add(contact);
            }
            for (Contact contact : gone) {
                contacts.remove(contact);
                byNumber.remove(contact.getJidNumber());
            }
        }
        ContactDao.getInstance(app).deleteContact(contactId);
        ListenerManager.getInstance().notifyContactsChanged();
        return true;
    }

    /** Keeps the contact last added, to be shown first (ContactSyncManager). */
    public void saveLastContact(ContactInfo contact, String id) {
        pref.edit().putString(PREF_LAST_CONTACT, id).apply();
        if (contact != null) ContactDao.getInstance(app).insertContact(contact);
    }

    public ContactInfo getLastContact() {
        String id = pref.getString(PREF_LAST_CONTACT, null);
        return id == null ? null : ContactDao.getInstance(app).getContactFromId(id);
    }

    // ---- non contacts and strangers --------------------------------------------------------------

    /** A number I chatted with that isn't in the phone book, as stored; null when unknown. */
    public ExpirableMedia findMedia(String number) {
        if (TextUtils.isEmpty(number)) return null;
        synchronized (this) {
            ExpirableMedia cached = nonContacts.get(number);
            if (cached != null) return cached;
        }
        ExpirableMedia stored = NonContactDao.getInstance(app).getNonContactByNumber(number);
        if (stored != null) {
            synchronized (this) {
                nonContacts.put(number, stored);
            }
        }
        return stored;
    }

    public ExpirableMedia getMedia(String number) {
        return findMedia(number);
    }

    public ExpirableMedia findExpirableMedia(String number) {
        return findMedia(number);
    }

    public ExpirableMedia getExpirableMedia(String number) {
        return findMedia(number);
    }

    public ExpirableMedia getMediaByNumber(String number) {
        return findMedia(number);
    }

    public ExpirableMedia getNonContact(String number) {
        return findMedia(number);
    }

    /** Stores what the server told about a non contact. */
    public void updateMedia(ExpirableMedia media) {
        if (media == null || TextUtils.isEmpty(media.getServerKey())) return;
        NonContactDao dao = NonContactDao.getInstance(app);
        if (dao.getNonContactByNumber(media.getServerKey()) == null) {
            dao.insertNonContact(media);
        } else {
            dao.updateNonContact(media);
        }
        synchronized (this) {
            nonContacts.put(media.getServerKey(), media);
        }
    }

    /** A contact for a non contact (its number, status and avatar). */
    public Contact toContact(ExpirableMedia media) {
        Contact contact = new Contact();
        if (media == null) return contact;
        contact.setJidNumber(media.getServerKey());
        contact.setState(media.getMediaType());
        contact.setStatus(media.getTitle());
        contact.setLastChangeAvatar(media.getThumbKey());
        contact.setGender(media.getPosition());
        return contact;
    }

    public Contact contactFromMedia(ExpirableMedia media) {
        return toContact(media);
    }

    /** The stranger with the number, from the strangers met in the app. */
    public ContactInfo2 findStrangerByNumber(String number) {
        if (TextUtils.isEmpty(number)) return null;
        List<ContactInfo2> strangers = StrangerDataSource.getInstance(app).getAllStrangers();
        if (strangers == null) return null;
        for (ContactInfo2 stranger : strangers) {
            if (number.equals(stranger.getPhoneNumber())) return stranger;
        }
        return null;
    }

    public ContactInfo2 getStrangerInfo(String number) {
        return findStrangerByNumber(number);
    }

    // ---- presence, group members, block list -----------------------------------------------------

    /**
     * The friend's presence line: "Online" while online (last online 0), "Last seen ..." after, ""
     * when the server never said.
     */
    public String getLastSeenText(Contact contact, Context context) {
        if (contact == null || context == null) return "";
        long lastOnline = contact.getLastOnline();
        if (lastOnline == 0) {
            return context.getString(com.natcom.superapp.R.string.online);
        }
        if (lastOnline < 0) return "";
        return context.getString(com.natcom.superapp.R.string.last_seen,
                TimeHelper.formatRelativeTime(TimeHelper.getCurrentTime(), lastOnline, context.getResources()));
    }

    /** Asks the server again for the friend's state (app user, status, last online, avatar). */
    public void updateFriendState(String number) {
        if (TextUtils.isEmpty(number)) return;
        ContactManager.getInstance(app).getContactInfoFromNumber(number, new ContactManager.ContactCallback() {
            @Override
            public void onSuccess(Contact server) {
                if (server == null) return;
                ArrayList<Contact> list = new ArrayList<>();
                list.add(server);
                updateSyncedContacts(list);
            }

            @Override
            public void onError(int errorCode) {
                Logger.w(TAG, "updateFriendState error " + errorCode);
            }
        });
    }

    /**
     * Asks the server what it knows of the contacts (app user, status, avatar, last online) and
     * takes it into the phone book; the listener (may be null) hears when the answer is in.
     */
    public void loadContactsInfo(ArrayList<Contact> list, final RequestCallbacks.OnResponseListener listener) {
        ArrayList<String> numbers = new ArrayList<>();
        if (list != null) {
            for (Contact contact : list) {
                if (contact != null && !TextUtils.isEmpty(contact.getJidNumber())) numbers.add(contact.getJidNumber());
            }
        }
        if (numbers.isEmpty()) {
            if (listener != null) listener.onResponse();
            return;
        }
        ContactManager.getInstance(app).getContactsInfo(numbers, new ContactManager.GetContactsCallback() {
            @Override
            public void onSuccess(ArrayList<Contact> server) {
                updateSyncedContacts(server);
                if (listener != null) listener.onResponse();
            }

            @Override
            public void onError(int errorCode) {
                Logger.w(TAG, "loadContactsInfo error " + errorCode);
            }
        });
    }

    /**
     * Group members that are neither in the phone book nor known as non contacts are asked of the
     * server, and kept as non contacts, so their names and avatars can be shown.
     */
    public void loadGroupContacts(ArrayList<p> members) {
        if (members == null || members.isEmpty()) return;
        String myNumber = app.getAccountManager().getJidNumber();
        ArrayList<String> unknown = new ArrayList<>();
        for (p member : members) {
            String number = member == null ? null : member.b();
            if (TextUtils.isEmpty(number) || number.equals(myNumber) || unknown.contains(number)) continue;
            if (findContact(number) == null && findMedia(number) == null) {
                unknown.add(number);
            }
        }
        if (unknown.isEmpty()) return;
        ContactManager.getInstance(app).getContactsInfo(unknown, new ContactManager.GetContactsCallback() {
            @Override
            public void onSuccess(ArrayList<Contact> list) {
                if (list == null) return;
                for (Contact contact : list) {
                    if (contact == null || TextUtils.isEmpty(contact.getJidNumber())) continue;
                    ExpirableMedia media = new ExpirableMedia();
                    media.setServerKey(contact.getJidNumber());
                    media.setMediaType(contact.getState());
                    media.setTitle(contact.getStatus());
                    media.setThumbKey(contact.getLastChangeAvatar());
                    media.setPosition(contact.getGender());
                    media.setSubtitle(contact.getName());
                    updateMedia(media);
                }
                ListenerManager.getInstance().notifyContactsChanged();
            }

            @Override
            public void onError(int errorCode) {
                Logger.w(TAG, "loadGroupContacts error " + errorCode);
            }
        });
    }

    /**
     * Blocks (or unblocks) the number on the server; once the server agrees, the local block list
     * follows.
     */
    public void setBlacklisted(final String number, final boolean blocked) {
        if (TextUtils.isEmpty(number)) return;
        ArrayList<BlockedUser> users = new ArrayList<>();
        users.add(new BlockedUser(number, blocked ? 1 : 0));
        ContactManager.getInstance(app).setBlockList(users, new ContactManager.RawResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    if (new JSONObject(response).optInt("code") != 200) return;
                } catch (Exception e) {
                    Logger.e(TAG, "setBlacklisted", e);
                    return;
                }
                if (blocked) {
                    app.getBlockedNumberList().addItem(number);
                } else {
                    app.getBlockedNumberList().removeItem(number);
                }
                ListenerManager.getInstance().notifyContactsChanged();
            }

            @Override
            public void onError(int errorCode) {
                Logger.w(TAG, "setBlacklisted error " + errorCode);
            }
        });
    }
}
