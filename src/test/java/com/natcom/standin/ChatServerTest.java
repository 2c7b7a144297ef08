package com.natcom.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.jxmpp.jid.impl.JidCreate;

/** The chat server stand-in with real Smack clients: login by token, a message routed between two users. */
public class ChatServerTest {
    private ChatServer server;
    private AccountStore accounts;
    private int port;

    @Before
    public void setUp() throws Exception {
        accounts = new AccountStore();
        server = new ChatServer(accounts, "localhost");
        port = server.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static XMPPTCPConnection connect(int port, String user, String password) throws Exception {
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain("localhost")
                .setHostAddress(InetAddress.getLoopbackAddress())
                .setPort(port)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setUsernameAndPassword(user, password)
                .setResource("app")
                .build());
        connection.setReplyTimeout(5000);
        connection.connect().login();
        return connection;
    }

    @Test
    public void loginByTokenAndMessageRoutedBetweenTwoUsers() throws Exception {
        String tokenA = accounts.createAccount("84900000001").token;
        String tokenB = accounts.createAccount("84900000002").token;
        XMPPTCPConnection a = connect(port, "84900000001", tokenA);
        XMPPTCPConnection b = connect(port, "84900000002", tokenB);
        try {
            assertTrue(a.isAuthenticated());
            assertEquals("84900000001@localhost/app", a.getUser().toString());
            BlockingQueue<Stanza> received = new ArrayBlockingQueue<>(10);
            b.addAsyncStanzaListener(received::add, stanza -> stanza instanceof Message);

            Message message = a.getStanzaFactory().buildMessageStanza()
                    .to(JidCreate.entityBareFrom("84900000002@localhost"))
                    .ofType(Message.Type.chat).setBody("hello").build();
            a.sendStanza(message);

            Message got = (Message) received.poll(5, TimeUnit.SECONDS);
            assertNotNull(got);
            assertEquals("hello", got.getBody());
            assertEquals("84900000001@localhost/app", got.getFrom().toString());
        } finally {
            a.disconnect();
            b.disconnect();
        }
    }
}
