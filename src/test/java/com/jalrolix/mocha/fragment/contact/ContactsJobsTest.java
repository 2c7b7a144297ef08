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

import com.jalrolix.mocha.activity.ContactDetailActivity;
import com.jalrolix.mocha.activity.HomeActivity;
import com.jalrolix.mocha.activity.SearchSongActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.action.ContactManager;
import com.natcom.start.StartApp;
import com.natcom.superapp.R;

import home.ui.HomeFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * The contacts jobs from a signed-in start: the phone book's edit, delete and a contact added on
 * the phone, a stranger saved to the phone book, the block list, the groups page and the search of
 * friends by name.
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

    /** Singletons keep the application of the first test of this JVM (each test has a new one). */
    static void forgetSingletons() throws Exception {
        java.lang.reflect.Field manager = ContactManager.class.getDeclaredField("mInstance");
        manager.setAccessible(true);
        manager.set(null, null);
        java.lang.reflect.Field sync = ContactSyncManager.class.getDeclaredField("instance");
        sync.setAccessible(true);
        sync.set(null, null);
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
        waitFor(() -> app.getAppCache().contains("50934000741"));
        assertTrue(app.getAppCache().contains("50934000741"));

        Activity settings = StartApp.open("com.jalrolix.mocha.activity.SettingActivity", "");
        settings.findViewById(R.id.setting_private).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(R.id.setting_block_list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = settings.findViewById(R.id.recycler_view_setting);
        waitFor(() -> viewWithText(rows, "50934000741") != null);
        View row = rows.getChildAt(0);
        assertNotNull(viewWithText(row, "50934000741"));
        row.findViewById(R.id.btnSavedRemove).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.DialogFragment confirm = null;
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) settings).getSupportFragmentManager().getFragments()) {
            for (androidx.fragment.app.Fragment child : f.getChildFragmentManager().getFragments()) {
                if (child instanceof androidx.fragment.app.DialogFragment) confirm = (androidx.fragment.app.DialogFragment) child;
            }
        }
        assertNotNull(confirm);
        // a number out of the phone book is named by its number, as its row does
        assertEquals("Unblock user: 50934000741",
                ((TextView) confirm.getDialog().findViewById(R.id.tvDialogTitle)).getText().toString());
        confirm.getDialog().findViewById(R.id.btnDialogNegative).performClick();
        waitFor(() -> StartApp.servers.api.people.blockedBy(ME).isEmpty() && rows.getAdapter().getItemCount() == 0);
        assertTrue(StartApp.servers.api.people.blockedBy(ME).isEmpty());
        assertEquals(0, rows.getAdapter().getItemCount());
        assertFalse(app.getAppCache().contains("50934000741"));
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
