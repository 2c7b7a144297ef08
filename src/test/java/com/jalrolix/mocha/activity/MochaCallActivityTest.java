/*
 * Drives a voice call from HomeActivity through the app's call manager: startCallByNumber asks for
 * MochaCallActivity, which the test builds itself from the recorded intent, since a started intent
 * is only recorded and not launched. The first test checks that the call manager then holds an
 * active call; the second logs the callee in over XMPP to the local chat server and waits for the
 * call's offer message. Both seed the same config, grant audio and camera permissions and set
 * is_request_for_call before starting, and both end the call afterwards.
 */
package com.jalrolix.mocha.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.jalrolix.mocha.app.ApplicationController;
import com.natcom.start.StartApp;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import home.ui.HomeFragmentTest;

/** A call to a number from the home screen opens the call screen, which starts the call. */
@RunWith(RobolectricTestRunner.class)
public class MochaCallActivityTest {
    private static final String NUMBER = "50934000704";

    @Test
    public void callByNumberOpensCallScreenAndStartsCall() throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        HomeFragmentTest.seedConfig(app, "{\"tab.hot\":\"0\"}", "[]");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        StartApp.signIn(NUMBER);
        HomeActivity home = (HomeActivity) StartApp.open(HomeActivity.class.getName(), "");
        // Permissions were asked on an earlier call; this one starts at once.
        app.getPref().edit().putBoolean("is_request_for_call", true).commit();
        app.getCallManager().startCallByNumber(home, "50934000705", false, true);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MochaCallActivity.class.getName(), next.getComponent().getClassName());
        // setup runs the create, start and resume steps, and the idle after it lets posted work
        // run before the call state is read.
        MochaCallActivity call = Robolectric.buildActivity(MochaCallActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.getCallManager().hasActiveCall());
        assertFalse(call.isFinishing());
        // Ends the call so the call manager holds no active call after the test.
        app.getCallManager().endCall(false);
    }

    /** The call's offer goes over the chat server to the callee's client. */
    @Test
    public void callOfferReachesTheCallee() throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        HomeFragmentTest.seedConfig(app, "{\"tab.hot\":\"0\"}", "[]");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        StartApp.signIn(NUMBER);
        String callee = "50934000706";
        // The callee connects as a plain client to the local chat server's port with security
        // disabled, logging in with the token the account service issues for a new account of that
        // number.
        XMPPTCPConnection friend = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain("localhost").setHostAddress(InetAddress.getLoopbackAddress())
                .setPort(StartApp.servers.chat.getPort())
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setUsernameAndPassword(callee, StartApp.servers.accounts.createAccount(callee).token)
                .setResource("app").build());
        friend.connect().login();
        try {
            BlockingQueue<Stanza> received = new ArrayBlockingQueue<>(20);
            // Only Message stanzas are queued; add on this 20-slot queue throws if it is ever
            // full.
            friend.addAsyncStanzaListener(received::add, s -> s instanceof Message);
            HomeActivity home = (HomeActivity) StartApp.open(HomeActivity.class.getName(), "");
            app.getPref().edit().putBoolean("is_request_for_call", true).commit();
            app.getCallManager().startCallByNumber(home, callee, false, true);
            Robolectric.buildActivity(MochaCallActivity.class, shadowOf(home).getNextStartedActivity()).setup();
            Stanza got = null;
            // Up to 100 rounds each advance the main looper by 50 ms and wait 50 ms for a message,
            // about 10 seconds in all.
            for (int i = 0; i < 100 && got == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                got = received.poll(50, TimeUnit.MILLISECONDS);
            }
            assertNotNull(got);
            // Single quotes become double quotes so the checks below match however the XML
            // attributes are quoted.
            String xml = got.toXML().toString().replace('\'', '"');
            assertTrue(xml, xml.contains("subtype=\"call\"") && xml.contains("<calltype>sdp</calltype>")
                    && xml.contains("\"type\":0"));
            assertTrue(xml, got.getFrom().toString().startsWith(NUMBER + "@"));
            app.getCallManager().endCall(false);
        } finally {
            friend.disconnect();
        }
    }
}
