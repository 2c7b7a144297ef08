/*
 * Signs one account into the app, then logs a second account into the local chat server over XMPP
 * and sends a chat message to the first. It polls the shadowed notification manager until a
 * notification appears, then checks its text and title. The friend's connection is closed in
 * finally, even when an assertion fails.
 */
package app.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.jalrolix.mocha.app.ApplicationController;
import com.natcom.start.StartApp;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.List;

/** A chat message that arrives while no chat is open raises a system notification. */
@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {
    /**
     * The app signs in as ME; FRIEND exists only on the server and talks through its own XMPP
     * client.
     */
    private static final String ME = "50934200001";
    private static final String FRIEND = "50934200002";

    @Test
    public void incomingChatMessageRaisesNotification() throws Exception {
        // The cast holds because this class sets no @Config application, so the run uses the
        // manifest's application class.
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        StartApp.startServers(app);
        StartApp.signIn(ME);
        // The new account's token serves as the XMPP password below.
        String token = StartApp.servers.accounts.createAccount(FRIEND).token;
        // A plain connection to the loopback address on the chat server's port, with security
        // disabled and the domain set to localhost to match the JIDs used below.
        XMPPTCPConnection friend = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain("localhost").setHostAddress(InetAddress.getLoopbackAddress())
                .setPort(StartApp.servers.chat.getPort())
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setUsernameAndPassword(FRIEND, token).setResource("app").build());
        friend.connect().login();
        try {
            // A chat-type message to ME's bare JID, so it is routed to the app's session.
            friend.sendStanza(friend.getStanzaFactory().buildMessageStanza()
                    .to(JidCreate.entityBareFrom(ME + "@localhost"))
                    .ofType(Message.Type.chat).setBody("are you there").build());
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            List<Notification> shown = shadowOf(manager).getAllNotifications();
            // Runs up to 100 rounds of 50 ms, idling the main looper so the app's posted
            // notification work runs; the list is fetched again each round.
            for (int i = 0; i < 100 && shown.isEmpty(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                shown = shadowOf(manager).getAllNotifications();
            }
            assertEquals(1, shown.size());
            assertEquals("are you there", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            // Only the end of the title is compared, so anything before the friend's trailing
            // digits is allowed.
            assertTrue(shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString().endsWith("34200002"));
        } finally {
            friend.disconnect();
        }
    }
}
