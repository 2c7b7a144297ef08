package app.network.xmpp;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smack.x.SmackBridge;
import org.jivesoftware.smack.x.a0;
import org.jivesoftware.smack.x.f_2;
import org.jivesoftware.smack.x.g_2;
import org.jivesoftware.smack.x.l;
import org.jivesoftware.smack.x.s;
import org.jivesoftware.smack.x.v;
import org.jivesoftware.smack.x.x;
import org.jivesoftware.smack.x.y;
import org.jivesoftware.smack.x.z;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.api.response.ApiResponse;
import app.call.MessageBusiness;
import app.call.RetryManager;
import app.core.base.listener.XmppConnectionListener;
import app.listener.TabListener;
import app.model.message.MessageConstants;
import c.g.b.menu.Logger;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.StrangerInfo;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.EventMessage;
import com.jalrolix.mocha.helper.AppConstants;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.firebase.FirebaseRegIdHelper;

/**
 * The chat connection: one XMPP connection (real Smack) to the message domain that DomainConfig
 * reads ("host:port"), logged in with the account's number and token, or with a login code. It
 * writes the app's packets (the fork's stanzas, through SmackBridge) and hands the ones it
 * receives to the chat core: messages to MessageBusiness's processor by chat type, events
 * (delivered, seen, reaction, profile) and the server's receipts to MessageBusiness, presences to
 * the feed, music and contact managers.
 */
public class XmppManager {
    private static final String TAG = "XmppManager";
    public static final String RESOURCE = "app";
    private static final String NS_RECEIPTS = "urn:xmpp:receipts";
    private static final int DEFAULT_PORT = 5222;
    private static final long REPLY_TIMEOUT = 20000;
    /** How long a login by code waits for the server's profile message (the new token). */
    private static final long PROFILE_TIMEOUT = 10000;

    /** Why the token is sent again. */
    public enum ConnectReason {
        NORMAL(0), AFTER_UPDATE(1), AFTER_LOGIN(2);
        public final int VALUE;

        ConnectReason(int value) {
            VALUE = value;
        }
    }

    /** How device information is sent. */
    public enum SendType {
        NORMAL(0), FORCE(1);
        public final int VALUE;

        SendType(int value) {
            VALUE = value;
        }
    }

    private static final CopyOnWriteArrayList<XmppConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    /** The same connection events for the listeners written as TabListener: selected = connected, unselected = connecting, reselected = disconnected. */
    private static final CopyOnWriteArrayList<TabListener> stateListeners = new CopyOnWriteArrayList<>();

    private final ApplicationController app;
    private volatile XMPPTCPConnection connection;
    private volatile boolean connecting = false;
    private volatile boolean callDeclined = false;
    private volatile long lastPacketTime = 0;
    private volatile CountDownLatch profileLatch;
    private String xmppDomain;
    /** The last packet received from each conversation (number or group id). */
    private final Map<String, String> lastPackets = new ConcurrentHashMap<>();

    public XmppManager(ApplicationController app) {
        this.app = app;
    }

    // ---------------------------------------------------------------- listeners

    public static void addListener(XmppConnectionListener listener) {
        if (listener != null && !connectionListeners.contains(listener)) connectionListeners.add(listener);
    }

    public static void addListener(TabListener listener) {
        if (listener != null && !stateListeners.contains(listener)) stateListeners.add(listener);
    }

    public static void removeListener(XmppConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public static void removeListener(TabListener listener) {
        stateListeners.remove(listener);
    }

    private static void notifyConnecting() {
        for (XmppConnectionListener l : connectionListeners) l.onXmppConnecting();
        for (TabListener l : stateListeners) l.onTabUnselected();
    }

    private static void notifyConnected() {
        for (XmppConnectionListener l : connectionListeners) l.onXmppConnected();
        for (TabListener l : stateListeners) l.onTabSelected();
    }

    private static void notifyDisconnected() {
        for (XmppConnectionListener l : connectionListeners) l.onXmppDisconnected();
        for (TabListener l : stateListeners) l.onTabReselected();
    }

    /** Sets Smack's reply timeout before a connection is made. */
    public static void prepareConnection() {
        SmackConfiguration.setDefaultReplyTimeout((int) REPLY_TIMEOUT);
    }

    // ---------------------------------------------------------------- connection

    public boolean isConnected() {
        XMPPTCPConnection c = connection;
        return c != null && c.isConnected();
    }

    public boolean isAuthenticated() {
        XMPPTCPConnection c = connection;
        return c != null && c.isAuthenticated();
    }

    public boolean isConnecting() {
        return connecting;
    }

    /** After an upgrade, with no session: drops the old connection so the next connect builds a new one. */
    public void initialize(boolean force) {
        if (force || !isAuthenticated()) {
            destroyConnection();
        }
        lastPackets.clear();
    }

    /** Connects and logs in with the account's number and token (SASL PLAIN). */
    public synchronized void connectByToken(Context context, String phoneNumber, String region, String token,
                                            String tokenValue) {
        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(token)) {
            Logger.info(TAG, "connectByToken: no account (" + region + ")");
            return;
        }
        if (isAuthenticated()) return;
        try {
            login(phoneNumber, token);
        } catch (Exception e) {
            Logger.error(TAG, "connectByToken", e);
        }
    }

    /**
     * Logs in with a one-time code: the server makes the account and pushes its token in a profile
     * message, which MessageBusiness.onProfileUpdated stores. 200 once the token came, 401 for a
     * wrong code, 408 when no token came in time, -1 when the server could not be reached.
     */
    public synchronized int connectByCode(String phoneNumber, String code) {
        profileLatch = new CountDownLatch(1);
        try {
            login(phoneNumber, code);
        } catch (SASLErrorException e) {
            Logger.info(TAG, "connectByCode refused: " + e.getMessage());
            destroyConnection();
            return 401;
        } catch (Exception e) {
            Logger.error(TAG, "connectByCode", e);
            destroyConnection();
            return -1;
        }
        try {
            return profileLatch.await(PROFILE_TIMEOUT, TimeUnit.MILLISECONDS) ? 200 : 408;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return 408;
        } finally {
            profileLatch = null;
        }
    }

    private void login(String user, String password) throws Exception {
        destroyConnection();
        String domain = DomainConfig.getInstance(app).getMessageDomain();
        String host = domain;
        int port = DEFAULT_PORT;
        int colon = domain == null ? -1 : domain.lastIndexOf(':');
        if (colon > 0) {
            host = domain.substring(0, colon);
            port = Integer.parseInt(domain.substring(colon + 1).trim());
        }
        xmppDomain = host;
        connecting = true;
        notifyConnecting();
        try {
            XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                    .setXmppDomain(host)
                    .setHostAddress(InetAddress.getByName(host))
                    .setPort(port)
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.ifpossible)
                    .setUsernameAndPassword(user, password)
                    .setResource(RESOURCE)
                    .build());
            c.setReplyTimeout(REPLY_TIMEOUT);
            c.addConnectionListener(new ConnectionListener() {
                @Override
                public void authenticated(XMPPConnection connection, boolean resumed) {
                    notifyConnected();
                    FirebaseRegIdHelper.getInstance(app).sendIfNeeded();
                }

                @Override
                public void connectionClosed() {
                    notifyDisconnected();
                }

                @Override
                public void connectionClosedOnError(Exception e) {
                    Logger.error(TAG, "connectionClosedOnError", e);
                    notifyDisconnected();
                }
            });
            c.addSyncStanzaListener(this::onStanza, stanza -> !(stanza instanceof org.jivesoftware.smack.packet.IQ));
            connection = c;
            c.connect();
            c.login();
        } finally {
            connecting = false;
        }
    }

    /** Closes the connection; the listeners hear that it is closed. */
    public void destroyConnection() {
        XMPPTCPConnection c = connection;
        connection = null;
        if (c != null) {
            try {
                c.disconnect();
            } catch (Exception e) {
                Logger.error(TAG, "destroyConnection", e);
            }
        }
    }

    public void disconnect() {
        destroyConnection();
    }

    /** Logs out: sends unavailable presence and closes the stream. */
    public void logout() throws XMPPException {
        XMPPTCPConnection c = connection;
        if (c == null) return;
        try {
            c.sendStanza(c.getStanzaFactory().buildPresenceStanza().ofType(Presence.Type.unavailable).build());
        } catch (Exception e) {
            Logger.error(TAG, "logout", e);
        }
        destroyConnection();
    }

    /** Drops the connection and connects again with the stored account (for example after new domains). */
    public void reconnect() {
        destroyConnection();
        app.connectByToken(true);
    }

    /** The session was taken over or the token changed: connects again with the account as it is now. */
    public void reload() {
        reconnect();
    }

    /** Reloads the roster and presences from the server (after a number or prefix change). */
    public void refresh() {
        XMPPTCPConnection c = connection;
        if (c == null || !c.isAuthenticated()) return;
        try {
            Roster.getInstanceFor(c).reload();
            c.sendStanza(c.getStanzaFactory().buildPresenceStanza().ofType(Presence.Type.available).build());
        } catch (Exception e) {
            Logger.error(TAG, "refresh", e);
        }
    }

    public void setLastPacketTime(long time) {
        lastPacketTime = time;
    }

    public long getLastPacketTime() {
        return lastPacketTime;
    }

    /** The user declined the current call: its late call messages are dropped. */
    public void setCallDeclined(boolean declined) {
        callDeclined = declined;
    }

    public boolean isCallDeclined() {
        return callDeclined;
    }

    /** The manager of the packets that wait for the server's ack (resent until acked). */
    public RetryManager getPacketManager() {
        return RetryManager.getInstance(app, this);
    }

    /** Remembers the last packet received in a conversation. */
    public void saveConnectionInfo(String packetId, String conversation, String from, int type) {
        if (TextUtils.isEmpty(packetId) || TextUtils.isEmpty(conversation)) return;
        lastPackets.put(type + ":" + conversation, packetId);
        Logger.debug(TAG, "last packet of " + conversation + " from " + from + ": " + packetId);
    }

    public String getLastPacketId(String conversation, int type) {
        return lastPackets.get(type + ":" + conversation);
    }

    // ---------------------------------------------------------------- sending

    public String jid(String numberOrId) {
        if (numberOrId == null) return null;
        if (numberOrId.contains("@")) return numberOrId;
        String domain = xmppDomain;
        if (domain == null) {
            String messageDomain = DomainConfig.getInstance(app).getMessageDomain();
            int colon = messageDomain == null ? -1 : messageDomain.lastIndexOf(':');
            domain = colon > 0 ? messageDomain.substring(0, colon) : messageDomain;
        }
        return numberOrId + "@" + domain;
    }

    /** Sends a packet as it is; false when there is no session or sending failed. */
    public boolean sendPacket(s packet) {
        XMPPTCPConnection c = connection;
        if (c == null || !c.isAuthenticated() || packet == null) return false;
        try {
            SmackBridge.send(c, packet);
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "sendPacket", e);
            return false;
        }
    }

    public boolean sendMessage(s packet) {
        if (packet != null && TextUtils.isEmpty(packet.e())) packet.c(newPacketId());
        return sendPacket(packet);
    }

    /**
     * Sends an IQ and waits for its answer: the answer, or null when there was no session or no
     * answer in time.
     */
    public s sendIq(g_2 iq, boolean fireAndForget) {
        XMPPTCPConnection c = connection;
        if (c == null || !c.isAuthenticated() || iq == null) return null;
        if (TextUtils.isEmpty(iq.e())) iq.c(newPacketId());
        if (fireAndForget) {
            sendPacket(iq);
            return null;
        }
        StanzaCollector collector = c.createStanzaCollector(new StanzaIdFilter(iq.e()));
        try {
            SmackBridge.send(c, iq);
            Stanza answer = collector.nextResult(REPLY_TIMEOUT);
            return answer == null ? null : SmackBridge.read(answer);
        } catch (Exception e) {
            Logger.error(TAG, "sendIq", e);
            return null;
        } finally {
            collector.cancel();
        }
    }

    /** Sends an IQ and waits for its answer as an IQ (null when none came). */
    public g_2 sendIqPacket(g_2 iq) {
        s answer = sendIq(iq, false);
        return answer instanceof g_2 ? (g_2) answer : null;
    }

    private static String newPacketId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 12);
    }

    private static z.c_2 chatType(ThreadModel thread) {
        switch (thread == null ? 0 : thread.getThreadType()) {
            case 1:
                return z.c_2.groupchat;
            case 2:
                return z.c_2.offical;
            case 3:
                return z.c_2.roomchat;
            default:
                return z.c_2.chat;
        }
    }

    /**
     * Writes a chat message as a message stanza: the body, the message type as subtype, the file,
     * media and reply fields it carries, and a receipt request (the server acks it once stored).
     * Group, official and room threads go to their id, a broadcast to each member.
     */
    z buildMessage(ChatMessage message, ThreadModel thread) {
        z packet = new z();
        if (TextUtils.isEmpty(message.getPacketId())) message.setPacketId(newPacketId());
        packet.c(message.getPacketId());
        packet.a(chatType(thread));
        MessageConstants.MessageType type = message.getMessageType();
        packet.attribute("subtype", type == null ? MessageConstants.MessageType.text.name() : type.name());
        String myName = app.getAccountManager().getName();
        putField(packet, MessageFields.NAME, myName);
        putField(packet, MessageFields.BODY, message.getContent());
        putField(packet, MessageFields.FILE_ID, message.getFileId());
        // a shared contact keeps its number, a video its file name, as the content it provides
        putField(packet, MessageFields.FILE_NAME, type == MessageConstants.MessageType.shareVideo
                ? message.getContentProvide() : message.getFileName());
        if (message.getFileSize() > 0) putField(packet, MessageFields.FILE_SIZE, String.valueOf(message.getFileSize()));
        putField(packet, MessageFields.FILE_TYPE, TextUtils.isEmpty(message.getFileType()) ? fileKind(type) : message.getFileType());
        if (message.getDuration() > 0) putField(packet, MessageFields.DURATION, String.valueOf(message.getDuration()));
        putField(packet, MessageFields.RATIO, message.getImageRatio());
        putField(packet, MessageFields.MEDIA_URL, message.getMediaUrl());
        putField(packet, MessageFields.RESOURCE_URL, message.getResourceUrl());
        putField(packet, MessageFields.IMAGE_URL, message.getImageUrl());
        putField(packet, MessageFields.THUMB, message.getThumbnail());
        putField(packet, MessageFields.LINK, message.getLink());
        putField(packet, MessageFields.DESCRIPTION, message.getDescription());
        putField(packet, MessageFields.EXTRA, type == MessageConstants.MessageType.shareContact
                ? message.getContentProvide() : message.getExtraContent());
        putField(packet, MessageFields.REPLY, message.getReplyDetail());
        putField(packet, MessageFields.TAGS, message.getTagContent());
        putField(packet, MessageFields.STICKER, message.getStickerId());
        putField(packet, MessageFields.STICKER_COLLECTION, message.getStickerCollectionId());
        // a pin's action and the kind of what it pins
        if (message.getAction() > 0) putField(packet, MessageFields.ACTION, String.valueOf(message.getAction()));
        if (message.getTargetType() > 0) putField(packet, MessageFields.TARGET_TYPE, String.valueOf(message.getTargetType()));
        putField(packet, MessageFields.TIME, String.valueOf(message.getTime() > 0 ? message.getTime() : System.currentTimeMillis()));
        packet.list("request").add(receiptRequest());
        return packet;
    }

    /** The kind of file (z.a_2) a media message carries, which the receiver's download reads; null for others. */
    private static String fileKind(MessageConstants.MessageType type) {
        if (type == MessageConstants.MessageType.image) return z.a_2.image.name();
        if (type == MessageConstants.MessageType.voicemail) return z.a_2.voicemail.name();
        if (type == MessageConstants.MessageType.shareVideo) return z.a_2.sharevideov2.name();
        return null;
    }

    private static Map<String, String> receiptRequest() {
        Map<String, String> request = new HashMap<>();
        request.put("xmlns", NS_RECEIPTS);
        return request;
    }

    private static void putField(s packet, String name, String value) {
        if (!TextUtils.isEmpty(value)) packet.field(name, value);
    }

    /**
     * Sends a chat message of the thread: 200 when it went out (the server's ack follows), 408
     * when there is no session (the message waits in the packet manager and is resent on
     * reconnect), 400 for a message with nowhere to go.
     */
    public ApiResponse sendMessage(ChatMessage message, ThreadModel thread) {
        ApiResponse response = new ApiResponse();
        List<String> targets = new ArrayList<>();
        if (thread != null && thread.getThreadType() == 4) {
            if (thread.getPhoneNumbers() != null) targets.addAll(thread.getPhoneNumbers());
        } else if (thread != null && thread.getThreadType() != 0) {
            targets.add(thread.getOwnerNumber());
        } else {
            targets.add(message.getReceiver());
        }
        if (targets.isEmpty() || TextUtils.isEmpty(targets.get(0))) {
            response.setCode(400);
            return response;
        }
        boolean sent = true;
        for (String target : targets) {
            z packet = buildMessage(message, thread);
            packet.d(jid(target));
            sent &= sendPacket(packet);
        }
        setLastPacketTime(System.currentTimeMillis());
        response.setCode(sent ? 200 : 408);
        return response;
    }

    private a0 buildMusicPacket(String to, z.b_2 subtype, ThreadModel thread, MediaModel media) {
        a0 packet = new a0();
        packet.c(newPacketId());
        packet.a(chatType(thread));
        packet.a(subtype);
        packet.d(jid(to));
        if (media != null) {
            packet.c1(media.getId());
            packet.d1(media.getName());
            packet.b1(media.getSinger());
            packet.f1(media.getUrl());
            packet.V0(media.getMedia_url());
            packet.e1(media.getImage());
            packet.T0(media.getCrbtCode());
            packet.U0(media.getCrbtPrice());
        }
        packet.field(MessageFields.TIME, String.valueOf(System.currentTimeMillis()));
        return packet;
    }

    private static String target(ChatMessage message, ThreadModel thread) {
        return thread != null && thread.getThreadType() != 0 ? thread.getOwnerNumber() : message.getReceiver();
    }

    /** The listen-together invite of a chat message: the song and the message's own id. */
    public boolean sendMusicMessage(ChatMessage message, MediaModel media, ThreadModel thread) {
        a0 packet = buildMusicPacket(target(message, thread), z.b_2.music_invite, thread, media);
        packet.a(a0.a_2.invite);
        if (!TextUtils.isEmpty(message.getPacketId())) packet.c(message.getPacketId());
        putField(packet, MessageFields.BODY, message.getContent());
        return sendPacket(packet);
    }

    /** A song shared into a watch-together message (the change of the session's song). */
    public boolean sendMediaMessage(ChatMessage message, MediaModel media, ThreadModel thread) {
        a0 packet = buildMusicPacket(target(message, thread), z.b_2.music_action, thread, media);
        packet.a(a0.a_2.change);
        if (!TextUtils.isEmpty(message.getPacketId())) packet.c(message.getPacketId());
        putField(packet, MessageFields.BODY, message.getContent());
        return sendPacket(packet);
    }

    /** The song now playing in the thread's session, told to the partner. */
    public boolean onMediaAttached(ChatMessage message, MediaModel media, ThreadModel thread) {
        return sendMediaMessage(message, media, thread);
    }

    /** A stranger-room music message (reinvite, accept) to the room's poster. */
    public boolean sendStrangerMessage(ChatMessage message, StrangerInfo room, ThreadModel thread, z.b_2 subtype) {
        String to = room != null && !TextUtils.isEmpty(room.getPosterNumber()) ? room.getPosterNumber() : target(message, thread);
        a0 packet = buildMusicPacket(to, subtype, thread, room == null ? null : room.getMedia());
        if (!TextUtils.isEmpty(message.getPacketId())) packet.c(message.getPacketId());
        putField(packet, MessageFields.BODY, message.getContent());
        if (room != null) putField(packet, MessageFields.SESSION, room.getSessionId());
        return sendPacket(packet);
    }

    /** A ping to the session's owner, or the answer to one (status available or busy). */
    public boolean sendMusicStatus(String roomId, String posterNumber, a0.b_2 status, z.b_2 subtype) {
        a0 packet = buildMusicPacket(posterNumber, subtype, null, null);
        packet.field(MessageFields.SESSION, roomId);
        if (status != null) packet.field(MessageFields.STATUS, status.name());
        return sendPacket(packet);
    }

    /** Leaving the listen-together session. */
    public boolean sendLeaveMusic(String roomId, String posterNumber, ThreadModel thread) {
        String to = thread != null && thread.getThreadType() != 0 ? thread.getOwnerNumber() : posterNumber;
        a0 packet = buildMusicPacket(to, z.b_2.leave, thread, null);
        packet.field(MessageFields.SESSION, roomId);
        return sendPacket(packet);
    }

    /** Tells the sender of a song change that it arrived (refs = the ids it answers). */
    public boolean sendMusicReceived(String from, List<String> refs, String packetId, String posterNumber) {
        a0 packet = buildMusicPacket(from, z.b_2.music_action, null, null);
        packet.field(MessageFields.ANSWER, packetId);
        packet.field(MessageFields.SESSION, posterNumber);
        if (refs != null) for (String ref : refs) packet.list("ref").add(ref(ref));
        return sendPacket(packet);
    }

    private static Map<String, String> ref(String id) {
        Map<String, String> item = new HashMap<>();
        item.put("id", id);
        return item;
    }

    private y buildEvent(String to, z.c_2 type, y.a_2 event, List<String> packetIds) {
        y packet = new y();
        packet.c(newPacketId());
        packet.a(type);
        packet.d(jid(to));
        packet.attribute("event", event.name());
        for (String id : packetIds) packet.list("ref").add(ref(id));
        return packet;
    }

    /** Tells the sender that its message arrived, and that it was seen when its thread is open. */
    public void sendDeliveryReport(z packet, int status, boolean threadOpen, boolean seenEnabled) {
        if (packet == null || TextUtils.isEmpty(packet.e()) || TextUtils.isEmpty(packet.d())) return;
        String from = packet.d().split("/")[0];
        List<String> ids = new ArrayList<>();
        ids.add(packet.e());
        z.c_2 type = packet.d1() == null ? z.c_2.chat : packet.d1();
        y delivered = buildEvent(from, type, y.a_2.delivered, ids);
        delivered.field(MessageFields.STATUS, String.valueOf(status));
        delivered.field(MessageFields.SENDER, app.getAccountManager().getJidNumber());
        sendPacket(delivered);
        if (threadOpen && seenEnabled) {
            y seen = buildEvent(from, type, y.a_2.seen, ids);
            seen.field(MessageFields.SENDER, app.getAccountManager().getJidNumber());
            sendPacket(seen);
        }
    }

    /** Marks a received event handled: acks it to its sender when it asked for one. */
    public void handlePacket(y packet, int packetType, boolean seen, boolean sendSeen) {
        setLastPacketTime(System.currentTimeMillis());
        if (packet == null || packet.d() == null || packet.list("request").isEmpty()) return;
        List<String> ids = new ArrayList<>();
        ids.add(packet.e());
        y ack = buildEvent(packet.d().split("/")[0], z.c_2.chat, seen ? y.a_2.seen : y.a_2.delivered, ids);
        ack.field(MessageFields.STATUS, String.valueOf(packetType));
        if (sendSeen) ack.field(MessageFields.SENDER, app.getAccountManager().getJidNumber());
        sendPacket(ack);
    }

    /** Seen receipts for the thread's messages, in one event. */
    public void sendSeen(List<ChatMessage> messages, ThreadModel thread) {
        if (messages == null || messages.isEmpty()) return;
        List<String> ids = new ArrayList<>();
        for (ChatMessage m : messages) ids.add(m.getPacketId());
        ChatMessage first = messages.get(0);
        String to = thread != null && thread.getThreadType() != 0 ? thread.getOwnerNumber() : first.getSender();
        y seen = buildEvent(to, chatType(thread), y.a_2.seen, ids);
        seen.field(MessageFields.SENDER, app.getAccountManager().getJidNumber());
        seen.field(MessageFields.THREAD, thread == null ? null : String.valueOf(thread.getOwnerNumber()));
        if (sendPacket(seen)) {
            getPacketManager().addSeenPacket(seen);
        }
    }

    /** This account is typing in the conversation with to (a number, or a group's id for type 1). */
    public void sendTyping(String to, int threadType) {
        y typing = new y();
        typing.c(newPacketId());
        typing.a(threadType == 1 ? z.c_2.groupchat : z.c_2.chat);
        typing.d(jid(to));
        typing.attribute("event", "typing");
        typing.field(MessageFields.SENDER, app.getAccountManager().getJidNumber());
        sendPacket(typing);
    }

    /** A reaction put on (added) or taken off (deleted) a message. */
    public void sendReaction(ChatMessage message, EventMessage reaction, ThreadModel thread,
                             MessageConstants.ReactionType added, MessageConstants.ReactionType deleted) {
        List<String> ids = new ArrayList<>();
        ids.add(message.getPacketId());
        String to = thread != null && thread.getThreadType() != 0 ? thread.getOwnerNumber()
                : (message.getDirection() == MessageConstants.MessageDirection.send ? message.getReceiver() : message.getSender());
        y react = buildEvent(to, chatType(thread), y.a_2.react, ids);
        react.field(MessageFields.SENDER, reaction == null ? app.getAccountManager().getJidNumber() : reaction.getSender());
        react.field(MessageFields.REACTION, String.valueOf(added == null ? -1 : added.VALUE));
        react.field(MessageFields.REACTION_DELETED, String.valueOf(deleted == null ? -1 : deleted.VALUE));
        react.field(MessageFields.TIME, String.valueOf(System.currentTimeMillis()));
        sendPacket(react);
    }

    private void sendServerQuery(String name, Map<String, String> fields) {
        l query = new l(name);
        query.a(g_2.a_2.c);
        for (Map.Entry<String, String> field : fields.entrySet()) putField(query, field.getKey(), field.getValue());
        sendIq(query, true);
    }

    /** The unread count of a conversation, for the server's push badge. */
    public void updateUnreadCount(String number, int unreadCount) {
        Map<String, String> fields = new HashMap<>();
        fields.put("number", number);
        fields.put("unread", String.valueOf(unreadCount));
        sendServerQuery("unread", fields);
    }

    /** Sends the device's token and information again (reason: ConnectReason.VALUE). */
    public void updateToken(String tokenType, boolean force, int reason) {
        Map<String, String> fields = deviceFields();
        fields.put("tokentype", tokenType);
        fields.put("token", app.getAccountManager().getToken());
        fields.put("force", force ? "1" : "0");
        fields.put("reason", String.valueOf(reason));
        sendServerQuery("token", fields);
    }

    /** Sends the device information (type, how: SendType.VALUE). */
    public void sendDeviceInfo(String type, boolean force, int sendType) {
        Map<String, String> fields = deviceFields();
        fields.put("type", type);
        fields.put("force", force ? "1" : "0");
        fields.put("sendtype", String.valueOf(sendType));
        sendServerQuery("device", fields);
    }

    private Map<String, String> deviceFields() {
        Map<String, String> fields = new HashMap<>();
        fields.put("platform", "Android");
        fields.put("os", Build.VERSION.RELEASE);
        fields.put("device", Build.MODEL);
        fields.put("revision", String.valueOf(AppConstants.REVISION));
        fields.put("language", app.getAccountManager().getLanguageCode());
        return fields;
    }

    // ---------------------------------------------------------------- presence

    private void sendPresence(Presence.Type type, String to, Map<String, String> fields) {
        XMPPTCPConnection c = connection;
        if (c == null || !c.isAuthenticated()) return;
        try {
            org.jivesoftware.smack.packet.PresenceBuilder builder = c.getStanzaFactory().buildPresenceStanza().ofType(type);
            if (to != null) builder.to(JidCreate.from(jid(to)));
            if (fields != null && !fields.isEmpty()) {
                StandardExtensionElement.Builder x = StandardExtensionElement.builder("x", s.ATTRIBUTES_NAMESPACE);
                for (Map.Entry<String, String> field : fields.entrySet()) {
                    if (field.getValue() != null) x.addAttribute(field.getKey(), field.getValue());
                }
                builder.addExtension(x.build());
            }
            c.sendStanza(builder.build());
        } catch (Exception e) {
            Logger.error(TAG, "sendPresence", e);
        }
    }

    /** Subscribes to (or unsubscribes from) a contact's presence. */
    public void subscribeContactPresence(String number, boolean subscribe) {
        sendPresence(subscribe ? Presence.Type.subscribe : Presence.Type.unsubscribe, number, null);
    }

    public void sendPresence(String jid, boolean subscribe) {
        subscribeContactPresence(jid, subscribe);
    }

    /** Enters (available) or leaves (unavailable) a room. */
    public void sendRoomPresence(String roomId, int officialType, boolean join, int roomState) {
        Map<String, String> fields = new HashMap<>();
        if (officialType >= 0) fields.put("officialtype", String.valueOf(officialType));
        if (roomState >= 0) fields.put("state", String.valueOf(roomState));
        sendPresence(join ? Presence.Type.available : Presence.Type.unavailable, roomId, fields);
    }

    /** Asks the server for the friends' feed presences (or stops them). */
    public void sendFeedsPresence(boolean subscribe) {
        Map<String, String> fields = new HashMap<>();
        fields.put("subtype", "feeds");
        fields.put("feeds", subscribe ? "1" : "0");
        sendPresence(Presence.Type.available, null, fields);
    }

    // ---------------------------------------------------------------- receiving

    private void onStanza(Stanza stanza) {
        setLastPacketTime(System.currentTimeMillis());
        try {
            if (stanza instanceof Message) {
                ExtensionElement received = stanza.getExtensionElement("received", NS_RECEIPTS);
                if (received instanceof StandardExtensionElement) {
                    onServerReceipt(((StandardExtensionElement) received).getAttributeValue("id"));
                    return;
                }
            }
            s packet = SmackBridge.read(stanza);
            if (packet != null) dispatch(packet);
        } catch (Exception e) {
            Logger.error(TAG, "onStanza", e);
        }
    }

    /** The server stored or delivered a message: MessageBusiness marks it sent. */
    private void onServerReceipt(String packetId) {
        if (TextUtils.isEmpty(packetId)) return;
        z ack = new z();
        ack.c(packetId);
        ack.field("id", packetId);
        app.getMessageBusiness().processSentAck(app, ack);
    }

    /** Hands a received packet to the part of the app that handles it. */
    void dispatch(s packet) {
        MessageBusiness messageBusiness = app.getMessageBusiness();
        if (packet instanceof v) {
            onPresence((v) packet);
            return;
        }
        if (packet instanceof g_2) {
            return;
        }
        if (packet instanceof f_2) {
            messageBusiness.onMessageError(packet);
            return;
        }
        if (packet instanceof y) {
            y event = (y) packet;
            if (event.n1() == null) {
                // an event without a stored kind: the other side is typing
                messageBusiness.onMessageReceived(event);
            } else if (event.n1() == y.a_2.profile) {
                messageBusiness.onProfileUpdated(event);
                CountDownLatch latch = profileLatch;
                if (latch != null) latch.countDown();
            } else {
                messageBusiness.processDeliverPacket(app, event);
            }
            return;
        }
        if (packet instanceof x) {
            app.getCallManager().onCallPacket((x) packet);
            return;
        }
        if (packet instanceof a0) {
            onMusicPacket((a0) packet);
            return;
        }
        z message = (z) packet;
        String from = message.d() == null ? "" : message.d().split("@")[0];
        saveConnectionInfo(message.e(), from, from, message.d1() == null ? 0 : message.d1().ordinal());
        if (!message.Y().isEmpty()) {
            messageBusiness.handleConfigPacket(message);
        } else if (isGroupNotice(message)) {
            messageBusiness.handleGroupNotification(app, message);
        } else if (message.Q0() == z.b_2.leave) {
            ThreadModel thread = messageBusiness.findThreadByNumber(from);
            app.getStrangerMusicManager().onMusicRoomLeft(message.field(MessageFields.SESSION), thread);
        } else {
            messageBusiness.getMessageProcessor().process(app, message);
        }
    }

    /** A group's notice of a change (members, name, admins, avatar, privacy) or of a member leaving. */
    private static boolean isGroupNotice(z message) {
        z.b_2 subtype = message.Q0();
        if (subtype == null) return false;
        switch (subtype) {
            case invite:
            case join:
            case rename:
            case create:
            case makeAdmin:
            case kick:
            case groupPrivate:
            case groupAvatar:
                return true;
            case leave:
                return message.d1() == z.c_2.groupchat && message.field(MessageFields.SESSION) == null;
            default:
                return false;
        }
    }

    private void onMusicPacket(a0 packet) {
        String from = packet.d() == null ? "" : packet.d().split("@")[0];
        MessageBusiness messageBusiness = app.getMessageBusiness();
        if (packet.Q0() == z.b_2.music_ping) {
            String status = app.getStrangerMusicManager().isMusicSessionActive() ? a0.b_2.available.name() : a0.b_2.busy.name();
            app.getStrangerMusicManager().replyMusicPong(packet.field(MessageFields.SESSION), from, a0.b_2.valueOf(status));
        } else if (packet.Q0() == z.b_2.music_invite) {
            messageBusiness.getMessageProcessor().process(app, packet);
        } else {
            ThreadModel thread = packet.d1() == z.c_2.groupchat ? messageBusiness.findGroupThread(from)
                    : messageBusiness.findThreadByNumber(from);
            app.getStrangerMusicManager().handleMusicActionResponse(packet, from, thread);
        }
    }

    private void onPresence(v presence) {
        if (presence.subtype() == v.b_2.music_info || presence.subtype() == v.b_2.confide_accepted) {
            app.getStrangerMusicManager().handleRoomInfoUpdate(presence, presence.subtype());
        } else if (!TextUtils.isEmpty(presence.K())) {
            app.getFeedManager().onPresenceMessage(presence);
        } else if (presence.L() > 0) {
            app.getStrangerMusicManager().updateRoomMemberCount(presence);
        } else if (presence.d() != null) {
            String number = presence.d().split("@")[0];
            boolean online = presence.getType() == v.Type.available;
            Contact contact = app.getPhoneBook().getContactByNumber(number);
            if (contact != null) contact.setLastOnline(online ? 0 : System.currentTimeMillis());
        }
    }

    /** The names of a chat message's fields on the wire (MessageHandler reads them back). */
    public static final class MessageFields {
        public static final String BODY = "body";
        public static final String NAME = "name";
        public static final String AVATAR = "avatar";
        public static final String FILE_ID = "fileid";
        public static final String FILE_NAME = "filename";
        public static final String FILE_SIZE = "filesize";
        public static final String FILE_TYPE = "filetype";
        public static final String DURATION = "duration";
        public static final String RATIO = "ratio";
        public static final String MEDIA_URL = "mediaurl";
        public static final String RESOURCE_URL = "resourceurl";
        public static final String IMAGE_URL = "imageurl";
        public static final String THUMB = "thumb";
        public static final String LINK = "link";
        public static final String DESCRIPTION = "desc";
        public static final String EXTRA = "extra";
        public static final String REPLY = "reply";
        public static final String TAGS = "tags";
        public static final String STICKER = "stickerid";
        public static final String STICKER_COLLECTION = "collectionid";
        public static final String TIME = "time";
        public static final String ACTION = "action";
        public static final String TARGET_TYPE = "targettype";
        public static final String SESSION = "session";
        public static final String STATUS = "status";
        public static final String ANSWER = "answer";
        public static final String SENDER = "sender";
        public static final String THREAD = "thread";
        public static final String REACTION = "reaction";
        public static final String REACTION_DELETED = "deletereaction";

        private MessageFields() {
        }
    }
}
