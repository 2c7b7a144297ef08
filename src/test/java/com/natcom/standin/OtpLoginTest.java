package com.natcom.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.InetAddress;

/** A login code issued over HTTP, a wrong one refused and the right one accepted by the chat server. */
public class OtpLoginTest {
    private StandInServers servers;

    @Before
    public void setUp() throws Exception {
        servers = StandInServers.start();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    private XMPPTCPConnection connection(String user, String password) throws Exception {
        return new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(StandInServers.CHAT_DOMAIN)
                .setHostAddress(InetAddress.getLoopbackAddress())
                .setPort(servers.chat.getPort())
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setUsernameAndPassword(user, password)
                .setResource("app")
                .build());
    }

    @Test
    public void codeIssuedThenAcceptedAndWrongCodeRefused() throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(servers.api.baseUrl() + "/GEN_OTP_INTERNATIONAL").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write("username=84900000009&countryCode=VN&platform=Android".getBytes(StandardCharsets.UTF_8));
        }
        String reply;
        try (InputStream in = http.getInputStream()) {
            reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(reply, reply.contains("\"code\":200"));
        assertTrue(reply, reply.contains("\"domain_msg\":\"" + servers.chatAddress() + "\""));
        String code = servers.accounts.lastSms("84900000009");
        assertNotNull(code);

        String wrong = code.equals("000000") ? "111111" : "000000";
        XMPPTCPConnection refused = connection("84900000009", wrong);
        try {
            refused.connect().login();
            fail("a wrong code was accepted");
        } catch (SASLErrorException expected) {
            assertEquals("not-authorized", expected.getSASLFailure().getSASLErrorString());
        } finally {
            refused.disconnect();
        }

        XMPPTCPConnection accepted = connection("84900000009", code);
        BlockingQueue<Message> pushed = new ArrayBlockingQueue<>(5);
        accepted.connect();
        accepted.addAsyncStanzaListener(stanza -> pushed.add((Message) stanza), stanza -> stanza instanceof Message);
        accepted.login();
        Message profile = pushed.poll(5, TimeUnit.SECONDS);
        accepted.disconnect();
        assertNotNull(profile);
        Matcher token = Pattern.compile("<token>(\\w+)</token>").matcher(profile.toXML().toString());
        assertTrue(profile.toXML().toString(), token.find());
        assertEquals(servers.accounts.get("84900000009").token, token.group(1));

        XMPPTCPConnection byToken = connection("84900000009", token.group(1));
        byToken.connect().login();
        assertTrue(byToken.isAuthenticated());
        byToken.disconnect();
    }
}
