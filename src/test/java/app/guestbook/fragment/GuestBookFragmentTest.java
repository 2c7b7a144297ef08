/*
 * Drives the guest book screens end to end against the servers StartApp provides. It signs in,
 * creates a book from a template and reads it back from the server, then edits the cover page in
 * the editor and waits for the saved sticker. Last, it votes from the preview. waitFor polls by
 * sleeping and advancing the main looper, and rowWith forces the list through layout so its rows
 * exist to be clicked.
 */
package app.guestbook.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalrolix.mocha.activity.GuestBookActivity;
import com.jalrolix.mocha.activity.GuestBookEditorActivity;
import com.jalrolix.mocha.activity.GuestBookPreviewActivity;
import com.natcom.start.StartApp;
import com.natcom.superapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The guest book from a signed-in start: a book made from a template is kept by the server, a page
 * edited in the editor is saved there, and a vote on the book is counted.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestBookFragmentTest {
    /**
     * The test signs in as this account and looks up the books the server stores for it.
     */
    private static final String NUMBER = "50934300001";

    private static void waitFor(BooleanSupplier state) throws Exception {
        // Runs up to 400 rounds, each a 25 ms sleep plus 25 ms of looper time, about 10 s in all.
        // On timeout it returns quietly, and the assertion after it reports the failure.
        for (int i = 0; i < 400 && !state.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
    }

    /** The first row of the screen's list that holds a view with the id, once the list has laid it out. */
    private static View rowWith(Activity screen, int id) throws Exception {
        // A one-slot array lets the lambda hand back the row it found.
        View[] found = new View[1];
        waitFor(() -> {
            RecyclerView list = screen.findViewById(R.id.recycler_view);
            // The list has no rows until it is measured and laid out. Each round lays it out at a
            // fixed 1080 by 1920 so that rows are bound for whatever data has arrived.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            for (int i = 0; i < list.getChildCount() && found[0] == null; i++) {
                if (list.getChildAt(i).findViewById(id) != null) found[0] = list.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Matches on the pageNumber field rather than on array position; returns null when no page has
     * that number.
     */
    private static JsonObject page(JsonObject book, int number) {
        for (JsonElement page : book.getAsJsonArray("pages")) {
            if (page.getAsJsonObject().get("pageNumber").getAsInt() == number) return page.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void bookFromTemplatePageSavedAndVoteCounted() throws Exception {
        StartApp.signIn(NUMBER);
        GuestBookActivity books = (GuestBookActivity) StartApp.open(GuestBookActivity.class.getName(), "");
        // The empty-support text shows once the list has loaded with no books for this account.
        waitFor(() -> StartApp.visibleTexts(books.getWindow().getDecorView())
                .contains(books.getString(R.string.guest_book_support_empty)));
        books.findViewById(R.id.guest_book_support_create).performClick();
        // Runs the posted work so the template list is showing before a row is picked.
        shadowOf(Looper.getMainLooper()).idle();
        rowWith(books, R.id.background_item).performClick();   // a template
        // Waits until the server holds one book before reading it back.
        waitFor(() -> StartApp.servers.api.guestBooks.booksOf(NUMBER).size() == 1);
        List<String> saved = StartApp.servers.api.guestBooks.booksOf(NUMBER);
        assertEquals(1, saved.size());
        String bookId = saved.get(0);
        // The template gives the new book three pages.
        assertEquals(3, StartApp.servers.api.guestBooks.book(bookId).getAsJsonArray("pages").size());

        shadowOf(Looper.getMainLooper()).idle();
        // The first row with an edit button is taken as the cover, which is page number 0 below.
        rowWith(books, R.id.page_edit_image).performClick();   // the cover page
        // The click only records the intent; the editor is built from that intent so it opens that
        // page.
        Intent editing = shadowOf(books).getNextStartedActivity();
        GuestBookEditorActivity editor = Robolectric.buildActivity(GuestBookEditorActivity.class, editing).setup().visible().get();
        editor.findViewById(R.id.editor_control_add_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog text = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        findEdit(text.getWindow().getDecorView()).setText("Happy days");
        text.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Advances the main looper by a second so that delayed work from adding the text runs
        // before saving.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        editor.findViewById(R.id.ab_save_btn).performClick();
        // Polls the server until the cover page holds the one text sticker.
        waitFor(() -> {
            JsonArray stickers = page(StartApp.servers.api.guestBooks.book(bookId), 0).getAsJsonArray("stickers");
            return stickers != null && stickers.size() == 1;
        });
        JsonObject cover = page(StartApp.servers.api.guestBooks.book(bookId), 0);
        assertEquals("Happy days", cover.getAsJsonArray("stickers").get(0).getAsJsonObject().get("text").getAsString());
        // The path is also the assertion message, so a failure shows the actual value.
        assertTrue(cover.get("imagePath").getAsString(), cover.get("imagePath").getAsString().startsWith("standin/book-file/"));
        // Undoing the saved text is a change that can be saved.
        waitFor(() -> !editor.findViewById(R.id.ab_save_btn).isEnabled());
        editor.findViewById(R.id.editor_control_undo).performClick();
        assertTrue(editor.findViewById(R.id.ab_save_btn).isEnabled());

        // Built without an intent.
        Activity preview = Robolectric.buildActivity(GuestBookPreviewActivity.class).setup().visible().get();
        TextView votes = preview.findViewById(R.id.guest_book_footer_preview_vote_text);
        // Waits until the vote button is enabled before clicking it.
        waitFor(() -> preview.findViewById(R.id.guest_book_footer_preview_vote).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        preview.findViewById(R.id.guest_book_footer_preview_vote).performClick();
        // Polls until the count text reads 1.
        waitFor(() -> "1".equals(votes.getText().toString()));
        assertEquals("1", votes.getText().toString());
    }

    /**
     * Searches depth first and returns the first EditText in child order, or null when the tree
     * has none.
     */
    private static EditText findEdit(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEdit(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
