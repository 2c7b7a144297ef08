package com.jalrolix.mocha.fragment.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.call.ContactSyncManager;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.activity.ChooseContactActivity;
import com.jalrolix.mocha.activity.ContactDetailActivity;
import com.jalrolix.mocha.activity.HomeActivity;
import com.jalrolix.mocha.activity.SearchSongActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.fragment.message.ThreadDetailFragmentTest;
import com.jalrolix.mocha.helper.action.ContactManager;
import com.jalrolix.mocha.v5.ListImageProfileActivity;
import com.natcom.start.StartApp;
import com.natcom.superapp.R;

import home.ui.HomeFragmentTest;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * The contacts jobs from a signed-in start: the phone book's edit, delete and a contact added on
 * the phone, a stranger saved to the phone book, the block list, the groups page and the search of
 * friends by name; friends saved in the phone book in the local form are unblocked, made a group
 * with on the group screen and chatted with from their profile under their one number.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {
    private static final String ME = "50934000711";

    static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Singletons keep the application of the first test of this JVM (each test has a new one):
     * they are made anew for this test's, so that an earlier test's threads find them made too.
     */
    static void forgetSingletons() throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        java.lang.reflect.Constructor<ContactManager> made = ContactManager.class.getDeclaredConstructor(ApplicationController.class);
        made.setAccessible(true);
        java.lang.reflect.Field manager = ContactManager.class.getDeclaredField("mInstance");
        manager.setAccessible(true);
        manager.set(null, made.newInstance(app));
        java.lang.reflect.Field sync = ContactSyncManager.class.getDeclaredField("instance");
        sync.setAccessible(true);
        sync.set(null, new ContactSyncManager(app));
    }

    static boolean shows(Activity activity, String text) {
        return StartApp.visibleTexts(activity.getWindow().getDecorView()).contains(text);
    }

    static View viewWithText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the entry of the list (a dialog's or a popup's ListView) that shows the text. */
    static void tapListEntry(ListView list, String text) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (viewWithText(list.getChildAt(i), text) != null) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no entry " + text);
    }

    @Test
    public void contactEditedAndDeleted() throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        PhoneBookProvider.ROWS.clear();
        PhoneBookProvider.ROWS.add(new String[]{"21", "Anne Pierre", "+509 3400 0721", "201"});
        PhoneBookProvider.ROWS.add(new String[]{"22", "Marc Joseph", "+509 3400 0722", "202"});
        Robolectric.setupContentProvider(PhoneBookProvider.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        HomeFragmentTest.seedConfig(app, "{\"tab.hot\":\"0\"}", "[]");
        StartApp.signIn(ME);
        app.startReloadContactThread();
        waitFor(() -> app.getPhoneBook().findContactByNumber("50934000722") != null);

        Activity list = StartApp.open("com.jalrolix.mocha.activity.ContactListActivity", "");
        waitFor(() -> shows(list, "Marc Joseph"));
        RecyclerView rows = list.findViewById(R.id.fragment_contact_listview);

        // Edit opens the device's editor on the contact's own id.
        longClickRow(rows, "Anne Pierre");
        tapListEntry(ShadowDialog.getLatestDialog().findViewById(R.id.context_menu_listview), "Edit contact");
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI + "/21", edit.getDataString());

        // Delete, once confirmed, takes the contact out of the phone book and the list.
        longClickRow(rows, "Marc Joseph");
        tapListEntry(ShadowDialog.getLatestDialog().findViewById(R.id.context_menu_listview), "Del contact");
        Dialog confirm = ShadowDialog.getLatestDialog();
        viewWithText(confirm.getWindow().getDecorView(), app.getString(R.string.ok)).performClick();
        waitFor(() -> !shows(list, "Marc Joseph"));
        assertFalse(shows(list, "Marc Joseph"));
        assertTrue(shows(list, "Anne Pierre"));
        assertEquals(1, PhoneBookProvider.ROWS.size());
    }

    /** Save on a stranger's profile opens the device's new contact with its number and name. */
    @Test
    public void strangerSaved() throws Exception {
        StartApp.signIn(ME);
        Activity profile = StartApp.open("com.jalrolix.mocha.activity.ContactDetailActivity",
                "CONTACT_DETAIL_TYPE=3,STRANGER_PHONE_NUMBER=50934000731,name=Rose Louis");
        profile.findViewById(R.id.icOption).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tapListEntry(menu.getContentView().findViewById(R.id.menu_listview), "Save");
        Intent save = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, save.getAction());
        assertEquals("50934000731", save.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("Rose Louis", save.getStringExtra(ContactsContract.Intents.Insert.NAME));
    }

    /**
     * A number the account blocked (on another of its devices) is listed in the block list once
     * signed in; unblocked there, it leaves the list and the server's block list.
     */
    @Test
    public void numberBlockedThenUnblocked() throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        StartApp.startServers(app);
        StartApp.servers.api.people.block(ME, "50934000741");
        forgetSingletons();
        StartApp.signIn(ME);
        waitFor(() -> app.getBlockedNumberList().contains("50934000741"));
        assertTrue(app.getBlockedNumberList().contains("50934000741"));

        RecyclerView rows = openBlockList();
        waitFor(() -> viewWithText(rows, "50934000741") != null);
        assertNotNull(viewWithText(rows.getChildAt(0), "50934000741"));
        androidx.fragment.app.DialogFragment confirm = unblockFirstRow(rows);
        // a number out of the phone book is named by its number, as its row does
        assertEquals("Unblock user: 50934000741",
                ((TextView) confirm.getDialog().findViewById(R.id.tvDialogTitle)).getText().toString());
        confirm.getDialog().findViewById(R.id.btnDialogNegative).performClick();
        waitFor(() -> StartApp.servers.api.people.blockedBy(ME).isEmpty() && rows.getAdapter().getItemCount() == 0);
        assertTrue(StartApp.servers.api.people.blockedBy(ME).isEmpty());
        assertEquals(0, rows.getAdapter().getItemCount());
        assertFalse(app.getBlockedNumberList().contains("50934000741"));
    }

    /** A blocked friend of the phone book (saved in the local form) unblocked on the list is off the server's. */
    @Test
    public void phoneBookFriendUnblocked() throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        StartApp.startServers(app);
        StartApp.servers.api.people.block("50934000713", "50934000761");
        signInWithPhoneBook(app, "50934000713", new String[]{"61", "Lise Noel", "3400 0761", "601"});
        waitFor(() -> app.isDataReady() && app.getBlockedNumberList().contains("50934000761") && app.getPhoneBook().findContactById("601") != null);
        RecyclerView rows = openBlockList();
        waitFor(() -> viewWithText(rows, "Lise Noel") != null);
        unblockFirstRow(rows).getDialog().findViewById(R.id.btnDialogNegative).performClick();
        waitFor(() -> StartApp.servers.api.people.blockedBy("50934000713").isEmpty());
        assertTrue(StartApp.servers.api.people.blockedBy("50934000713").isEmpty());
    }

    /** The block list, from the settings' privacy page. */
    private static RecyclerView openBlockList() throws Exception {
        Activity settings = StartApp.open("com.jalrolix.mocha.activity.SettingActivity", "");
        settings.findViewById(R.id.setting_private).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(R.id.setting_block_list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return settings.findViewById(R.id.recycler_view_setting);
    }

    /** Unblock on the list's first row: the confirm dialog it opens. */
    private static androidx.fragment.app.DialogFragment unblockFirstRow(RecyclerView rows) {
        rows.getChildAt(0).findViewById(R.id.btnSavedRemove).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.DialogFragment confirm = null;
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) rows.getContext()).getSupportFragmentManager().getFragments()) {
            for (androidx.fragment.app.Fragment child : f.getChildFragmentManager().getFragments()) {
                if (child instanceof androidx.fragment.app.DialogFragment) confirm = (androidx.fragment.app.DialogFragment) child;
            }
        }
        assertNotNull(confirm);
        return confirm;
    }

    /** Signs the number in with the phone's contacts (contact id, name, number as saved, row id). */
    static void signInWithPhoneBook(ApplicationController app, String me, String[]... rows) throws Exception {
        PhoneBookProvider.ROWS.clear();
        PhoneBookProvider.ROWS.addAll(java.util.Arrays.asList(rows));
        Robolectric.setupContentProvider(PhoneBookProvider.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        forgetSingletons();
        StartApp.signIn(me);
        app.startReloadContactThread();
    }

    /** Two friends of the phone book (saved in the local form) picked on the group screen are its members. */
    @Test
    public void groupScreenGroupHasPickedFriends() throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        StartApp.startServers(app);
        StartApp.servers.accounts.createAccount("50934000751");
        StartApp.servers.accounts.createAccount("50934000752");
        signInWithPhoneBook(app, "50934000712", new String[]{"51", "Rose Louis", "3400 0751", "501"},
                new String[]{"52", "Paul Noel", "+509 3400 0752", "502"});
        waitFor(() -> app.getPhoneBook().getAppUserNumbers().size() == 2);
        BaseSlidingFragmentActivity screen = (BaseSlidingFragmentActivity) StartApp.open(
                ChooseContactActivity.class.getName(), "action_type=21");
        ((EditText) screen.findViewById(R.id.choose_members_group_name)).setText("Team Gamma");
        StartApp.clickText(screen.findViewById(R.id.choose_members_list), "Rose Louis");
        StartApp.clickText(screen.findViewById(R.id.choose_members_list), "Paul Noel");
        screen.getToolbar().findViewById(R.id.ab_agree_text).performClick();
        waitFor(screen::isFinishing);
        int id = shadowOf(screen).getResultIntent().getIntExtra("thread_id", -1);
        ThreadModel group = app.getMessageBusiness().findThreadById(id);
        assertTrue(group.getPhoneNumbers().containsAll(java.util.Arrays.asList("50934000751", "50934000752")));
    }

    /** Chat on the profile of a friend of the phone book (saved in the local form) is where her messages come. */
    @Test
    public void chatFromProfileShowsFriendsMessage() throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        StartApp.startServers(app);
        XMPPTCPConnection friend = ThreadDetailFragmentTest.connect("50934000765");
        signInWithPhoneBook(app, "50934000714", new String[]{"65", "Lise Noel", "3400 0765", "605"});
        waitFor(() -> app.getXmppManager().isAuthenticated() && app.getPhoneBook().findContactById("605") != null);
        // as a tap on her row of the contact list opens it (ActivityNavigator.openContactDetail)
        Activity profile = Robolectric.buildActivity(ContactDetailActivity.class, new Intent(app, ContactDetailActivity.class)
                .putExtra("CONTACT_DETAIL_TYPE", 1).putExtra("number_id", "605")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        profile.findViewById(R.id.btn_profile_chat).performClick();
        assertFriendsMessageShows(shadowOf(profile).getNextStartedActivity(), friend, "50934000714", "see you at noon");
    }

    /** A friend's album opened from her profile still shows her name once the screen is turned. */
    @Test
    public void friendsAlbumKeepsHerNameWhenTurned() throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        signInWithPhoneBook(app, "50934000719", new String[]{"78", "Lise Noel", "3400 0778", "708"});
        waitFor(() -> app.getPhoneBook().findContactById("708") != null);
        Activity profile = Robolectric.buildActivity(ContactDetailActivity.class, new Intent(app, ContactDetailActivity.class)
                .putExtra("CONTACT_DETAIL_TYPE", 1).putExtra("number_id", "708")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        profile.findViewById(R.id.btn_profile_album).performClick();
        ActivityController<ListImageProfileActivity> album = Robolectric.buildActivity(ListImageProfileActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup();
        album.recreate();
        assertTrue(shows(album.get(), "Lise Noel"));
    }

    /** Opens the chat the intent starts; the friend's message to the number shows there. */
    static void assertFriendsMessageShows(Intent opened, XMPPTCPConnection friend, String me, String text) throws Exception {
        Activity chat = Robolectric.buildActivity(ChatActivity.class, opened).setup().get();
        ThreadDetailFragmentTest.sendText(friend, me, text);
        waitFor(() -> shows(chat, text));
        friend.disconnect();
        assertTrue(shows(chat, text));
    }

    /** A tap on a friend of the contact list (saved in the local form) with no chat yet opens a new chat with her. */
    @Test
    public void contactTapOpensNewChat() throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        StartApp.startServers(app);
        StartApp.servers.accounts.createAccount("50934003201");
        signInWithPhoneBook(app, "50934000715", new String[]{"71", "Rose Louis", "3400 3201", "701"});
        waitFor(() -> app.getPhoneBook().getAppUserNumbers().size() == 1);
        Activity list = StartApp.open("com.jalrolix.mocha.activity.ContactListActivity", "");
        waitFor(() -> shows(list, "Rose Louis"));
        StartApp.clickText(list.findViewById(R.id.fragment_contact_listview), "Rose Louis");
        Activity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(chat, "Rose Louis"));
    }

    /** The phone's SMS app (an invitation) gets a friend's number in its international form; the dialer (the profile's Call) a short code as it is. */
    @Test
    public void numbersHandedToPhoneAreInternational() throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        signInWithPhoneBook(app, "50934000716", new String[]{"73", "Marc Joseph", "3400 3203", "703"},
                new String[]{"76", "Help Line", "611", "706"});
        waitFor(() -> app.isDataReady() && app.getPhoneBook().findContactById("706") != null);
        Activity list = StartApp.open("com.jalrolix.mocha.activity.ContactListActivity", "");
        waitFor(() -> shows(list, "Marc Joseph"));
        StartApp.clickText(list.findViewById(R.id.fragment_contact_listview), "Marc Joseph");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_button_positive).performClick();
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        assertEquals("smsto:+50934003203;", shadowOf(list).getNextStartedActivity().getDataString());

        Activity profile = Robolectric.buildActivity(ContactDetailActivity.class, new Intent(app, ContactDetailActivity.class)
                .putExtra("CONTACT_DETAIL_TYPE", 1).putExtra("number_id", "706")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        profile.findViewById(R.id.btn_profile_call).performClick();
        assertEquals("611", shadowOf(profile).getNextStartedActivity().getData().getSchemeSpecificPart());
    }

    /** The contact list's search finds a friend by her full number, and by a part of it. */
    @Test
    public void friendFoundByFullNumber() throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        signInWithPhoneBook(app, "50934000717", new String[]{"74", "Rose Louis", "3400 3204", "704"},
                new String[]{"75", "Paul Noel", "+509 3400 3202", "705"});
        Activity list = StartApp.open("com.jalrolix.mocha.activity.ContactListActivity", "");
        waitFor(() -> shows(list, "Rose Louis") && shows(list, "Paul Noel"));
        list.findViewById(R.id.ab_search_btn).performClick();
        EditText search = list.findViewById(R.id.ab_search_view);
        search.setText("34003204");
        waitFor(() -> !shows(list, "Paul Noel"));
        assertTrue(shows(list, "Rose Louis"));
        search.setText("3202");
        waitFor(() -> !shows(list, "Rose Louis"));
        assertTrue(shows(list, "Paul Noel"));
    }

    /** "Add new contact" opens the phone's editor; the contact saved there is in the list on return. */
    @Test
    public void contactAddedOnPhoneShows() throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        PhoneBookProvider.ROWS.clear();
        PhoneBookProvider.ROWS.add(new String[]{"31", "Anne Pierre", "+509 3400 0771", "301"});
        Robolectric.setupContentProvider(PhoneBookProvider.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        HomeFragmentTest.seedConfig(app, "{\"tab.hot\":\"0\"}", "[]");
        forgetSingletons();
        StartApp.signIn(ME);
        app.startReloadContactThread();
        Activity list = StartApp.open("com.jalrolix.mocha.activity.ContactListActivity", "");
        waitFor(() -> shows(list, "Anne Pierre"));

        list.findViewById(R.id.ab_more_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tapListEntry(menu.getContentView().findViewById(R.id.menu_listview), "Add new contact");
        assertEquals(Intent.ACTION_INSERT, shadowOf(list).getNextStartedActivity().getAction());
        // the phone's editor saves the contact, and the phone book tells its observers
        PhoneBookProvider.ROWS.add(new String[]{"32", "Dan Noel", "+509 3400 0772", "302"});
        app.getContentResolver().notifyChange(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null);
        waitFor(() -> shows(list, "Dan Noel"));
        assertTrue(shows(list, "Dan Noel"));
    }

    /** Groups made with members are listed on the groups page of the chats tab. */
    @Test
    public void groupsWithMembersListed() throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        HomeFragmentTest.seedConfig(app, "{\"tab.hot\":\"0\"}", "[]");
        StartApp.signIn(ME);
        StartApp.servers.accounts.createAccount("50934000791");
        StartApp.servers.accounts.createAccount("50934000792");
        // as the group screen makes them (GroupMembersFragment, off the main thread)
        java.util.concurrent.CompletableFuture<int[]> made = java.util.concurrent.CompletableFuture.supplyAsync(() -> new int[]{
                app.getMessageBusiness().createGroup("Team Alpha", new java.util.ArrayList<>(java.util.Arrays.asList("50934000791"))).getCode(),
                app.getMessageBusiness().createGroup("Team Beta", new java.util.ArrayList<>(java.util.Arrays.asList("50934000791", "50934000792"))).getCode()});
        waitFor(made::isDone);
        org.junit.Assert.assertArrayEquals(new int[]{200, 200}, made.get());

        HomeActivity home = (HomeActivity) StartApp.open(HomeActivity.class.getName(), "");
        ((ViewPager) home.findViewById(R.id.home_fragment_view_pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(2);
        // the page asks the server for the groups once
        waitFor(() -> app.getPref().getBoolean("PREF_GET_LIST_GROUP_SUCCESS", false) && shows(home, "Team Beta"));
        assertTrue(shows(home, "Team Alpha"));
        assertTrue(shows(home, "Team Beta"));
    }

    /**
     * "Search friend by name" in the stranger tab's menu lists the users the server finds by the
     * name typed; a tap opens the user's profile.
     */
    @Test
    public void friendFoundByName() throws Exception {
        // the friend names herself in her profile
        StartApp.signIn("50934000781");
        Activity edit = StartApp.open("com.jalrolix.mocha.fragment.setting.EditProfileFragment", "");
        ((EditText) edit.findViewById(R.id.edit_name)).setText("Rose Louis");
        ((TextView) edit.findViewById(R.id.tv_date)).setText("10/12/1990");
        edit.findViewById(R.id.btn_continue).performClick();
        waitFor(edit::isFinishing);
        forgetSingletons();
        StartApp.signIn(ME);

        Activity tab = StartApp.open("com.jalrolix.mocha.module.ModuleActivity", "TYPE=13");
        tab.findViewById(R.id.iv_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        StartApp.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Search friend by name");
        Intent open = shadowOf(tab).getNextStartedActivity();
        Activity search = Robolectric.buildActivity(SearchSongActivity.class, open).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("rose");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        waitFor(() -> shows(search, "Rose Louis"));
        View row = StartApp.findText(search.getWindow().getDecorView(), "Rose Louis");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        Intent profile = shadowOf(search).getNextStartedActivity();
        assertEquals(ContactDetailActivity.class.getName(), profile.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(ContactDetailActivity.class, profile).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(detail, "Rose Louis"));
    }

    private static void longClickRow(RecyclerView rows, String name) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (viewWithText(rows.getChildAt(i), name) != null) {
                rows.getChildAt(i).performLongClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }
}
