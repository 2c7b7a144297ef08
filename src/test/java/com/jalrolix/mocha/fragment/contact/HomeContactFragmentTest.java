/*
 * Drives the contacts flow end to end under Robolectric. A test content provider serves one
 * phone-book row, and the app's reload thread reads it and syncs it against the server accounts.
 * The home screen is then paged to the contacts list and the row is tapped. contactList and row
 * find views by walking the hierarchy. waitFor polls because the reload runs on its own thread and
 * posts work back, so each poll also drains the main looper. The checks run in a fixed order:
 * phone book entry, list row, hidden invite, detail screen.
 */
package com.jalrolix.mocha.fragment.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jalrolix.mocha.activity.ContactDetailActivity;
import com.jalrolix.mocha.activity.HomeActivity;
import com.jalrolix.mocha.adapter.contact.ContactAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.natcom.start.StartApp;
import com.natcom.superapp.R;

import home.ui.HomeFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The phone book is read and synced with the server, listed on the home contacts page (a number
 * that has an account as a user of the app), and a tap opens the contact's detail.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeContactFragmentTest {
    /**
     * The signed-in user's number, which differs from the contact's number that gets an account
     * before the reload.
     */
    private static final String NUMBER = "50934000702";

    /**
     * Polls at most 100 times, 50 ms apart (about 5 s), draining the main looper after each sleep
     * so posted callbacks run. It returns silently on timeout, so the caller's next assertion is
     * what reports a failure.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The contacts page's list (the one with the contacts' adapter). */
    private static RecyclerView contactList(View view) {
        // Depth-first search in which the first RecyclerView whose adapter is a ContactAdapter
        // wins, so lists on other pages of the pager are skipped; null when no such list exists.
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof ContactAdapter) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = contactList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Only attached children are searched, so the row must be laid out on screen, which is why the
     * list is scrolled first; it throws rather than returning null so a missing row fails at once.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (StartApp.visibleTexts(list.getChildAt(i)).contains(name)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void phoneBookListedAndDetailOpens() throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        // ROWS is static and outlives a test, so it is emptied before the single row (contact id
        // 11, name, formatted number, row id 101) is added.
        PhoneBookProvider.ROWS.clear();
        PhoneBookProvider.ROWS.add(new String[]{"11", "Anne Pierre", "+509 3400 0799", "101"});
        // Registers the provider under the contacts authority so the app's phone-book queries
        // reach it.
        Robolectric.setupContentProvider(PhoneBookProvider.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        HomeFragmentTest.seedConfig(app, "{\"tab.hot\":\"0\"}", "[]");
        // Lookups use the digits "50934000799" while the provider row holds "+509 3400 0799", so
        // the wait below only ends once the reload has stored the number in that digit form.
        StartApp.servers.accounts.createAccount("50934000799");
        StartApp.signIn(NUMBER);
        app.startReloadContactThread();
        // Blocks until the reload has put the contact into the phone book.
        waitFor(() -> app.getPhoneBook().findContactByNumber("50934000799") != null);
        Contact contact = app.getPhoneBook().findContactByNumber("50934000799");
        assertNotNull(contact);

        HomeActivity home = (HomeActivity) StartApp.open(HomeActivity.class.getName(), "");
        ViewPager bar = home.findViewById(R.id.home_fragment_view_pager);
        // Selects the second home tab, then idles so its fragment attaches before the inner pager
        // is looked up.
        bar.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pages = home.findViewById(R.id.view_pager);
        // Inner pager's second page, then another idle so the contacts list is created and bound.
        pages.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // the phone's contacts come after the official pages' section: scrolled to the end
        RecyclerView list = contactList(pages);
        waitFor(() -> {
            // The scroll is repeated on every poll because the adapter keeps growing as data
            // arrives, so the last position moves.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return StartApp.visibleTexts(list).contains("Anne Pierre");
        });
        assertTrue(StartApp.visibleTexts(list).contains("Anne Pierre"));
        // the sync found her account: her row offers no invitation
        waitFor(() -> row(list, "Anne Pierre").findViewById(R.id.holder_contact_invite).getVisibility() != View.VISIBLE);
        // Both the stored contact's isReeng() and the row's GONE state are checked once the invite
        // has stopped being visible.
        assertTrue(app.getPhoneBook().findContactByNumber("50934000799").isReeng());
        assertEquals(View.GONE, row(list, "Anne Pierre").findViewById(R.id.holder_contact_invite).getVisibility());

        // A tap on the row opens the contact's detail.
        row(list, "Anne Pierre").performClick();
        // Under Robolectric the click only records the intent, so the detail activity is built
        // from it by hand and the main looper is idled before its texts are read.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ContactDetailActivity.class.getName(), next.getComponent().getClassName());
        ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StartApp.visibleTexts(detail.getWindow().getDecorView()).contains("Anne Pierre"));
    }
}
