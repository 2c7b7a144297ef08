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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
 * The contacts jobs from a signed-in start: the phone book's edit and delete, a stranger saved
 * to the phone book, and the block list.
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
        // ContactManager keeps the application of the first test of this JVM (each test has a new one)
        java.lang.reflect.Field instance = ContactManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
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
        confirm.getDialog().findViewById(R.id.btnDialogNegative).performClick();
        waitFor(() -> StartApp.servers.api.people.blockedBy(ME).isEmpty() && rows.getAdapter().getItemCount() == 0);
        assertTrue(StartApp.servers.api.people.blockedBy(ME).isEmpty());
        assertEquals(0, rows.getAdapter().getItemCount());
        assertFalse(app.getAppCache().contains("50934000741"));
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
