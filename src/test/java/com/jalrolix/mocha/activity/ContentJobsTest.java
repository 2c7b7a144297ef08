/*
 * Robolectric tests that drive content features from a signed-in start: links that open the web
 * view, deep links to the video tab and to surveys, the share sheet sending to chats, and the
 * replies of a comment. Friends are played by XMPP clients from ThreadDetailFragmentTest.connect;
 * each of them first messages the user so a chat thread exists, and their listeners collect what
 * reaches them in thread-safe lists, since Smack calls them on its own threads. waitFor moves the
 * looper's clock forward as it polls, so delayed posts run during a wait. next takes the intent
 * that a screen started and builds the activity it names.
 */
package com.jalrolix.mocha.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo;
import com.jalrolix.mocha.database.model.onmedia.FeedAction;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.database.model.onmedia.RestAllFeedsModel;
import com.jalrolix.mocha.helper.DeepLinkHandler;
import com.jalrolix.mocha.restful.WSOnMedia;
import com.jalrolix.mocha.ui.ContextMenuDialog;
import com.jalrolix.mocha.fragment.message.ThreadDetailFragmentTest;
import com.natcom.start.StartApp;
import com.natcom.superapp.R;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StanzaBuilder;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.onmedia.hot.CommentFragment2;
import app.tabvideo.bridge.ShareHelper;
import c.g.b.menu.ListUtils;

/** Jobs of the content from a signed-in start: the web view, sharing to a chat, replies to a comment. */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {

    /**
     * Unlike a plain idle, idleFor moves the main looper's clock forward 25 ms each round, so
     * posts delayed within that time run too; it makes up to 400 rounds, about ten seconds, and
     * returns without failing when time runs out.
     */
    private static void waitFor(BooleanSupplier state) throws Exception {
        for (int i = 0; i < 400 && !state.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
    }

    /** The screen an activity started, built and shown. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    /** A natcom:// link and a web link open the web view; back, forward and close work in it. */
    @Test
    public void linksOpenWebViewWithBackForwardAndClose() throws Exception {
        StartApp.signIn("50934002007");
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        HomeActivity home = (HomeActivity) StartApp.open(HomeActivity.class.getName(), "");
        // Both URLs point at the local API server, so the web view loads addresses the test
        // controls.
        String first = StartApp.servers.api.baseUrl() + "/art/square-3949ab.png";
        String second = StartApp.servers.api.baseUrl() + "/art/wide-e53935.png";
        Thread.sleep(1000);   // a link tapped within a second of the last one (another test's) is dropped
        // The web URL is encoded as the ref query value so that its own slashes and colon survive
        // inside the link.
        DeepLinkHandler.getInstance().handleDeepLink(home, "natcom://link?ref=" + Uri.encode(first));
        WebViewNewActivity fromLink = next(home, WebViewNewActivity.class);
        // The shadow records the last URL passed to load, which has to be the unwrapped ref.
        assertEquals(first, shadowOf((WebView) fromLink.findViewById(R.id.web_view)).getLastLoadedUrl());

        // Opening a plain URL from the menu helper also starts the web view screen from the home
        // activity.
        ListUtils.openUrl(app, home, second);
        WebViewNewActivity web = next(home, WebViewNewActivity.class);
        WebView page = web.findViewById(R.id.web_view);
        assertEquals(second, page.getUrl());
        // The shadow web view loads nothing, so its history is pushed by hand; back and forward
        // then move through these two entries.
        shadowOf(page).pushEntryToHistory(second);   // the page loaded
        page.loadUrl(first);   // a link followed on the page
        shadowOf(page).pushEntryToHistory(first);
        // The clock is moved a second ahead before each toolbar tap, giving every tap its own
        // second of time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        web.findViewById(R.id.button_back).performClick();
        // Back returns from the followed link to the page first opened.
        assertEquals(second, page.getUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        web.findViewById(R.id.button_forward).performClick();
        assertEquals(first, page.getUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Close ends the screen; the looper is idled so the finish it posts has run.
        web.findViewById(R.id.button_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.isFinishing());
    }

    /** A link to the video tab that names no sub-tab opens the video tab at its first one. */
    @Test
    public void videoTabLinkWithoutSubTabOpensFirst() throws Exception {
        StartApp.signIn("50934002011");
        HomeActivity home = (HomeActivity) StartApp.open(HomeActivity.class.getName(), "");
        Thread.sleep(1000);   // a link tapped within a second of the last one (another test's) is dropped
        // The link names the video tab and no sub-tab.
        DeepLinkHandler.getInstance().handleDeepLink(home, "natcom://subtabvideo");
        // peekNextStartedActivity looks without consuming, so the intent is still there to be
        // taken on the next line.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent video = shadowOf(home).getNextStartedActivity();
        assertNotNull(video);
        // The default of -1 tells a missing extra apart from position 0, the first sub-tab.
        assertEquals(0, video.getIntExtra("POSITION", -1));
    }

    /** A survey link opens its page with the user's details for the app's own site only. */
    @Test
    public void surveyLinkGivesUserDetailsToOwnSiteOnly() throws Exception {
        StartApp.signIn("50934005301");
        HomeActivity home = (HomeActivity) StartApp.open(HomeActivity.class.getName(), "");
        // A host other than the API server's is the case where no user details may be added.
        String other = "http://survey.other.example/form";
        DeepLinkHandler.getInstance().handleSchemaLink(home, Uri.parse("natcom://survey?ref=" + Uri.encode(other)), null, null);
        // For the other site the page is opened with the URL unchanged.
        assertEquals(other, shadowOf(home).getNextStartedActivity().getStringExtra("data"));
        String own = StartApp.servers.api.baseUrl() + "/survey";
        DeepLinkHandler.getInstance().handleSchemaLink(home, Uri.parse("natcom://survey?ref=" + Uri.encode(own)), null, null);
        // For the app's own site the opened URL carries the signed-in number.
        assertTrue(shadowOf(home).getNextStartedActivity().getStringExtra("data").contains("50934005301"));
    }

    /** A link shared from the share sheet to one of two chats reaches that friend only. */
    @Test
    public void linkSharedToOneChatReachesThatFriend() throws Exception {
        String me = "50934002008", friend = "50934002018", other = "50934002028";
        StartApp.signIn(me);
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        XMPPTCPConnection friendChat = ThreadDetailFragmentTest.connect(friend);
        XMPPTCPConnection otherChat = ThreadDetailFragmentTest.connect(other);
        List<String> friendGot = new CopyOnWriteArrayList<>();
        List<String> otherGot = new CopyOnWriteArrayList<>();
        // Only Message stanzas reach the listener; String.valueOf records a missing body as the
        // text "null" instead of throwing.
        friendChat.addAsyncStanzaListener(stanza -> friendGot.add(String.valueOf(((Message) stanza).getBody())),
                stanza -> stanza instanceof Message);
        otherChat.addAsyncStanzaListener(stanza -> otherGot.add(String.valueOf(((Message) stanza).getBody())),
                stanza -> stanza instanceof Message);
        try {
            // Both friends write first, so both appear in the share sheet's list of chats.
            for (XMPPTCPConnection chat : new XMPPTCPConnection[]{friendChat, otherChat}) {
                chat.sendStanza(StanzaBuilder.buildMessage().to(JidCreate.entityBareFrom(me + "@localhost"))
                        .ofType(Message.Type.chat).setBody("hi").build());
            }
            waitFor(() -> app.getMessageBusiness().findThreadByNumber(friend) != null
                    && app.getMessageBusiness().findThreadByNumber(other) != null);
            HomeActivity home = (HomeActivity) StartApp.open(HomeActivity.class.getName(), "");
            String link = "http://news.example/story-1";
            // Opens the share sheet for the link; it becomes the latest dialog.
            ShareHelper.showShareDialog(home, link);
            Dialog sheet = ShadowDialog.getLatestDialog();
            RecyclerView rows = sheet.findViewById(R.id.recycler_view);
            String name = app.getMessageBusiness().getDisplayName(friend);
            AtomicReference<View> row = new AtomicReference<>();
            // The rows fill asynchronously, so each round measures, lays out, and looks for the
            // row whose name is the friend's display name; if more than one matches, the last one
            // is kept.
            waitFor(() -> {
                rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                rows.layout(0, 0, 1080, 1920);
                for (int i = 0; i < rows.getChildCount(); i++) {
                    TextView title = rows.getChildAt(i).findViewById(R.id.tv_name);
                    if (title != null && name.equals(title.getText().toString())) row.set(rows.getChildAt(i));
                }
                return row.get() != null;
            });
            // Tapping the row only selects the chat; the Close tap after it is what sends.
            row.get().performClick();
            // Closing the sheet sends what was picked and not undone.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            sheet.findViewById(R.id.button_close).performClick();
            waitFor(() -> friendGot.contains(link));
            assertTrue(friendGot.toString(), friendGot.contains(link));
            // The other friend must get nothing, since only the friend's row was picked.
            assertTrue(otherGot.toString(), otherGot.isEmpty());
        } finally {
            friendChat.disconnect();
            otherChat.disconnect();
        }
    }

    /** A feed's link sent to a friend (the feed menu's "send to a friend") reaches that friend. */
    @Test
    public void feedLinkSentToFriendReachesThatFriend() throws Exception {
        String me = "50934002010", friend = "50934002020";
        StartApp.signIn(me);
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        XMPPTCPConnection friendChat = ThreadDetailFragmentTest.connect(friend);
        List<String> friendGot = new CopyOnWriteArrayList<>();
        friendChat.addAsyncStanzaListener(stanza -> friendGot.add(String.valueOf(((Message) stanza).getBody())),
                stanza -> stanza instanceof Message);
        try {
            friendChat.sendStanza(StanzaBuilder.buildMessage().to(JidCreate.entityBareFrom(me + "@localhost"))
                    .ofType(Message.Type.chat).setBody("hi").build());
            waitFor(() -> app.getMessageBusiness().findThreadByNumber(friend) != null);
            HomeActivity home = (HomeActivity) StartApp.open(HomeActivity.class.getName(), "");
            String link = "http://news.example/story-2";
            // Shares the link as a post; the same chat sheet is then used to send it to a friend.
            ShareHelper.shareTextAsPost(home, link);
            Dialog sheet = ShadowDialog.getLatestDialog();
            RecyclerView rows = sheet.findViewById(R.id.recycler_view);
            String name = app.getMessageBusiness().getDisplayName(friend);
            AtomicReference<View> row = new AtomicReference<>();
            waitFor(() -> {
                rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                rows.layout(0, 0, 1080, 1920);
                for (int i = 0; i < rows.getChildCount(); i++) {
                    TextView title = rows.getChildAt(i).findViewById(R.id.tv_name);
                    if (title != null && name.equals(title.getText().toString())) row.set(rows.getChildAt(i));
                }
                return row.get() != null;
            });
            row.get().performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            sheet.findViewById(R.id.button_close).performClick();
            // The body only has to contain the link, because the sent feed message may carry more
            // text around it.
            waitFor(() -> friendGot.stream().anyMatch(body -> body.contains(link)));
            assertTrue(friendGot.toString(), friendGot.stream().anyMatch(body -> body.contains(link)));
        } finally {
            friendChat.disconnect();
        }
    }

    /** The names the share sheet's list shows, laid out as on a phone. */
    private static List<String> rowNames(RecyclerView rows) {
        // Measures and lays out the list at 1080 by 1920, then collects the name of each row that
        // was laid out, so only rows that fit on that screen are counted.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.tv_name);
            if (title != null) names.add(title.getText().toString());
        }
        return names;
    }

    /** The end of a friend's number typed in the share sheet's search, then a space, narrows the list to him. */
    @Test
    public void shareSearchWithTrailingSpaceNarrowsList() throws Exception {
        String me = "50934002012", friend = "50934002022", other = "50934002032";
        StartApp.signIn(me);
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        XMPPTCPConnection friendChat = ThreadDetailFragmentTest.connect(friend);
        XMPPTCPConnection otherChat = ThreadDetailFragmentTest.connect(other);
        try {
            for (XMPPTCPConnection chat : new XMPPTCPConnection[]{friendChat, otherChat}) {
                chat.sendStanza(StanzaBuilder.buildMessage().to(JidCreate.entityBareFrom(me + "@localhost"))
                        .ofType(Message.Type.chat).setBody("hi").build());
            }
            waitFor(() -> app.getMessageBusiness().findThreadByNumber(friend) != null
                    && app.getMessageBusiness().findThreadByNumber(other) != null);
            HomeActivity home = (HomeActivity) StartApp.open(HomeActivity.class.getName(), "");
            ShareHelper.showShareDialog(home, "http://news.example/story-3");
            Dialog sheet = ShadowDialog.getLatestDialog();
            RecyclerView rows = sheet.findViewById(R.id.recycler_view);
            String name = app.getMessageBusiness().getDisplayName(friend);
            String otherName = app.getMessageBusiness().getDisplayName(other);
            // Waits until the other friend's row appears, so the later check shows the search
            // removed it rather than that it had not loaded yet.
            waitFor(() -> rowNames(rows).contains(otherName));
            EditText search = sheet.findViewById(R.id.search_view);
            // Types the last four characters of the friend's display name into the search box.
            search.setText(name.substring(name.length() - 4));
            // A trailing space is added; with it the list must still narrow to the friend.
            search.append(" ");
            waitFor(() -> !rowNames(rows).contains(otherName));
            assertTrue(rowNames(rows).toString(), rowNames(rows).contains(name) && !rowNames(rows).contains(otherName));
        } finally {
            friendChat.disconnect();
            otherChat.disconnect();
        }
    }

    /**
     * Fetches the comments of the URL from the server and returns the first one, or null when
     * there are none; a fetch error is turned into an empty list, so the wait ends with null
     * instead of timing out.
     */
    private static FeedAction firstComment(WSOnMedia service, String url) throws Exception {
        AtomicReference<ArrayList<FeedAction>> comments = new AtomicReference<>();
        service.getListComment(url, "", new app.listener.FeedModelListener.FeedFetchCallback() {
            @Override
            public void onFetchSuccess(ArrayList<FeedAction> actions, ArrayList<UserInfo> likes, FeedAction added, long time) {
                comments.set(actions);
            }

            @Override
            public void onFetchError(int code, String message) {
                comments.set(new ArrayList<>());
            }
        }, "test", false);
        // This wait is nested when firstComment is called from inside another waitFor, so each
        // outer round can itself wait up to ten seconds.
        waitFor(() -> comments.get() != null);
        return comments.get().isEmpty() ? null : comments.get().get(0);
    }

    /**
     * The replies of a comment: liking the comment reaches the server, its author's name opens the
     * profile and a long press opens the comment menu.
     */
    @Test
    public void commentRepliesLikeOpenProfileAndMenu() throws Exception {
        StartApp.signIn("50934002009");
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        WSOnMedia service = new WSOnMedia(app);
        // Opens the status writer with type_fragment 10 and posts a status, so a feed exists to
        // comment on.
        Activity write = StartApp.open(OnMediaActivityNew.class.getName(), "type_fragment=10");
        ((EditText) write.findViewById(R.id.edt_write_status)).setText("Reply to me");
        write.findViewById(R.id.tvPost).performClick();
        waitFor(write::isFinishing);
        AtomicReference<RestAllFeedsModel> feeds = new AtomicReference<>();
        // Errors are ignored, so a failed fetch leaves the reference null until the wait runs out.
        service.getFeedOnMedia("", 0, feeds::set, error -> { });
        waitFor(() -> feeds.get() != null);
        // The first feed returned is taken to be the status just posted.
        FeedModelOnMedia feed = feeds.get().getData().get(0);
        String url = feed.getFeedContent().getUrl();
        // The comment screen is opened with type_fragment 9 and the feed, its URL and its row id,
        // the extras it reads.
        Intent comments = new Intent(app, OnMediaActivityNew.class).putExtra("type_fragment", 9)
                .putExtra("data", url).putExtra("feeds_data", feed).putExtra("show_preview", true)
                .putExtra("row_id", feed.getBase64RowId());
        OnMediaActivityNew screen = Robolectric.buildActivity(OnMediaActivityNew.class, comments).setup().visible().get();
        ((EditText) screen.findViewById(R.id.person_chat_detail_input_text)).setText("First!");
        screen.findViewById(R.id.person_chat_detail_send_reeng_text).performClick();
        // The wait ends once the server lists a comment for the feed URL; a checked exception from
        // the fetch is rethrown unchecked, since the condition cannot throw one.
        waitFor(() -> {
            try {
                return firstComment(service, url) != null;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // The screen is built again so that it loads the comment that is now on the server.
        screen = Robolectric.buildActivity(OnMediaActivityNew.class, comments).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView list = screen.findViewById(R.id.list_comment_onmedia);
        AtomicReference<View> reply = new AtomicReference<>();
        // Looks for a reply button that is actually shown, laying the list out again each round
        // until one appears.
        waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            for (int i = 0; i < list.getChildCount(); i++) {
                View button = list.getChildAt(i).findViewById(R.id.tvw_reply);
                if (button != null && button.isShown()) reply.set(button);
            }
            return reply.get() != null;
        });
        reply.get().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CommentFragment2 replies = null;
        // Tapping reply adds a CommentFragment2 to the activity's fragment manager; the last one
        // found is used.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CommentFragment2) replies = (CommentFragment2) fragment;
        }
        assertNotNull(replies);
        RecyclerView rows = replies.getView().findViewById(R.id.list_comment_onmedia);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        // Position 0 of the reply list is the comment being replied to.
        View comment = rows.findViewHolderForAdapterPosition(0).itemView;

        comment.findViewById(R.id.img_like_cmt).performClick();
        waitFor(() -> {
            try {
                // A NullPointerException when no comment is found is also an Exception, so it is
                // wrapped and ends the wait by throwing.
                return firstComment(service, url).getIsLike() == 1;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // One like, from this user, is expected on the server.
        assertEquals(1, firstComment(service, url).getNumberLike());

        // Tapping the author's name has to start the profile screen.
        comment.findViewById(R.id.tvw_comment_name).performClick();
        Intent profile = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());

        // A long press on the comment text opens the comment menu as a ContextMenuDialog.
        comment.findViewById(R.id.tvw_comment_content).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ContextMenuDialog);
    }
}
