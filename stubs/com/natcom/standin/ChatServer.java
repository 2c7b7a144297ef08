// Stand-in for the app's own chat (XMPP) server, which can't be had: a small XMPP server on this
// machine's loopback address. It does the work the app's chat jobs ask of it:
// - the stream (RFC 6120) without TLS, SASL PLAIN, resource binding and the (optional) session;
// - login with the account's number and token, or with the number and a one-time code that
//   ApiServer issued (a login by code makes the account and pushes its new token to the client in
//   a "profile" event message, the packet MessageBusiness.onProfileUpdated reads, written as the
//   app's packets are: attributes repeated in a child that real Smack keeps);
// - presence: broadcast to the users subscribed to it (subscriptions are approved by the server,
//   as for phone contacts), directed presence, probes, and the roster built from them;
// - routing of messages and IQs between connected users (full or bare address), with offline
//   storage of chat messages for known users, delivered at their next available presence;
// - a receipt (XEP-0184, from the server's address) for a message that asks for one, once the
//   server has delivered or stored it; the receipts of the users' clients are routed as usual;
// - groups: the group IQ (reeng:group) creates a group and changes it (ChatGroups: invite, kick,
//   rename, leave, make admin; its members are told of each change), and a groupchat message to
//   the group's id goes to its online members from the group's address with a <sender> child;
// - ping and service discovery; stanza errors (with legacy codes) for what it does not serve:
//   rooms and other servers' addresses, unknown users, and IQ namespaces it has no service for.
package com.natcom.standin;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class ChatServer {
    static final String NS_CLIENT = "jabber:client";
    static final String NS_STREAM = "http://etherx.jabber.org/streams";
    static final String NS_SASL = "urn:ietf:params:xml:ns:xmpp-sasl";
    static final String NS_BIND = "urn:ietf:params:xml:ns:xmpp-bind";
    static final String NS_SESSION = "urn:ietf:params:xml:ns:xmpp-session";
    static final String NS_STANZAS = "urn:ietf:params:xml:ns:xmpp-stanzas";
    static final String NS_ROSTER = "jabber:iq:roster";
    static final String NS_PING = "urn:xmpp:ping";
    static final String NS_DISCO_INFO = "http://jabber.org/protocol/disco#info";
    static final String NS_RECEIPTS = "urn:xmpp:receipts";
    /** Where the app's packets repeat their own attributes (org.jivesoftware.smack.x.s.ATTRIBUTES_NAMESPACE). */
    static final String ATTRIBUTES_NS = "reeng:attributes";
    /** The app's group IQ (org.jivesoftware.smack.x.k.NAMESPACE). */
    static final String NS_GROUP = "reeng:group";

    private final AccountStore accounts;
    private final String domain;
    private final Set<String> domains = new HashSet<>();
    private final AtomicLong ids = new AtomicLong();
    private final Map<String, Map<String, Session>> online = new HashMap<>();
    private final Map<String, List<XmlNode>> offline = new HashMap<>();
    /** For each user, the users who receive its presence. */
    private final Map<String, Set<String>> subscribers = new HashMap<>();
    /** The groups, made and changed by the group IQ. */
    private final ChatGroups groups;
    private final XMLInputFactory xmlFactory = XMLInputFactory.newInstance();
    private ServerSocket serverSocket;
    private ExecutorService pool;

    public ChatServer(AccountStore accounts, String domain) {
        this.accounts = accounts;
        this.domain = domain;
        this.groups = new ChatGroups(accounts, ids);
        domains.add(domain);
        xmlFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        xmlFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        xmlFactory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, true);
    }

    ChatGroups groups() {
        return groups;
    }

    /** Listens on the loopback address (port 0: a free one) and returns the port. */
    public synchronized int start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        pool = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in-xmpp");
            thread.setDaemon(true);
            return thread;
        });
        pool.execute(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    pool.execute(new Session(socket));
                } catch (IOException e) {
                    return;
                }
            }
        });
        return serverSocket.getLocalPort();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public String getDomain() {
        return domain;
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
            // already closed
        }
        List<Session> sessions = new ArrayList<>();
        synchronized (this) {
            for (Map<String, Session> resources : online.values()) sessions.addAll(resources.values());
        }
        for (Session session : sessions) session.close();
        pool.shutdownNow();
    }

    /** An address split into its parts (local and resource may be null). */
    static final class Jid {
        final String local;
        final String domain;
        final String resource;

        Jid(String local, String domain, String resource) {
            this.local = local;
            this.domain = domain;
            this.resource = resource;
        }

        static Jid parse(String text) {
            String rest = text.trim();
            String resource = null;
            int slash = rest.indexOf('/');
            if (slash >= 0) {
                resource = rest.substring(slash + 1);
                rest = rest.substring(0, slash);
            }
            int at = rest.indexOf('@');
            String local = at >= 0 ? rest.substring(0, at) : null;
            return new Jid(local == null || local.isEmpty() ? null : local, rest.substring(at + 1).toLowerCase(),
                    resource == null || resource.isEmpty() ? null : resource);
        }
    }

    private final class Session implements Runnable {
        final Socket socket;
        Writer out;
        String streamDomain = domain;
        String local;
        String resource;
        boolean byCode;
        boolean bound;
        volatile boolean available;
        volatile XmlNode presence;
        volatile boolean closed;

        Session(Socket socket) {
            this.socket = socket;
        }

        String bareJid() {
            return local + "@" + streamDomain;
        }

        String fullJid() {
            return bareJid() + "/" + resource;
        }

        @Override
        public void run() {
            try {
                out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
                Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
                // One turn per stream: the client opens a new one after SASL success.
                while (!closed && openStream(xmlFactory.createXMLStreamReader(in))) {
                    // next stream
                }
            } catch (XMLStreamException e) {
                streamError("not-well-formed");
            } catch (IOException e) {
                // the client went away
            } finally {
                close();
            }
        }

        /** Serves one stream; true when the client must open a new one (after authentication). */
        private boolean openStream(XMLStreamReader reader) throws XMLStreamException, IOException {
            while (reader.hasNext() && reader.next() != XMLStreamConstants.START_ELEMENT) {
                // prolog
            }
            if (!reader.isStartElement()) return false;
            String to = reader.getAttributeValue(null, "to");
            if (to != null && !to.isEmpty()) {
                streamDomain = to.toLowerCase();
                synchronized (ChatServer.this) {
                    domains.add(streamDomain);
                }
            }
            send("<?xml version='1.0'?><stream:stream xmlns='" + NS_CLIENT + "' xmlns:stream='" + NS_STREAM
                    + "' id='s" + ids.incrementAndGet() + "' from='" + XmlNode.escape(streamDomain)
                    + "' version='1.0' xml:lang='en'>");
            if (!"stream".equals(reader.getLocalName()) || !NS_STREAM.equals(reader.getNamespaceURI())) {
                streamError("invalid-namespace");
                return false;
            }
            if (local == null) {
                send("<stream:features><mechanisms xmlns='" + NS_SASL + "'><mechanism>PLAIN</mechanism></mechanisms></stream:features>");
            } else {
                send("<stream:features><bind xmlns='" + NS_BIND + "'/><session xmlns='" + NS_SESSION
                        + "'><optional/></session></stream:features>");
            }
            while (reader.hasNext()) {
                int event = reader.next();
                if (event == XMLStreamConstants.END_ELEMENT) {
                    send("</stream:stream>");
                    return false;
                }
                if (event != XMLStreamConstants.START_ELEMENT) continue;
                XmlNode node = XmlNode.read(reader);
                if (local == null) {
                    if ("auth".equals(node.name) && NS_SASL.equals(node.namespace)) {
                        if (authenticate(node)) return true;
                    } else {
                        streamError("not-authorized");
                        return false;
                    }
                } else if (!NS_CLIENT.equals(node.namespace)
                        || !("message".equals(node.name) || "presence".equals(node.name) || "iq".equals(node.name))) {
                    streamError("unsupported-stanza-type");
                    return false;
                } else if (!bound) {
                    if (!"iq".equals(node.name) || !bind(node)) {
                        streamError("not-authorized");
                        return false;
                    }
                } else {
                    stanza(node);
                }
            }
            return false;
        }

        /** SASL PLAIN: the number and its token, or the number and a one-time code. */
        private boolean authenticate(XmlNode auth) {
            if (!"PLAIN".equals(auth.attr("mechanism"))) {
                send("<failure xmlns='" + NS_SASL + "'><invalid-mechanism/></failure>");
                return false;
            }
            String[] parts;
            try {
                String payload = auth.text().trim();
                byte[] decoded = "=".equals(payload) ? new byte[0] : Base64.getDecoder().decode(payload);
                parts = new String(decoded, StandardCharsets.UTF_8).split("\u0000", -1);
            } catch (IllegalArgumentException e) {
                parts = new String[0];
            }
            if (parts.length != 3) {
                send("<failure xmlns='" + NS_SASL + "'><incorrect-encoding/></failure>");
                return false;
            }
            if (!parts[0].isEmpty() && !AccountStore.normalize(parts[0]).equals(AccountStore.normalize(parts[1]))) {
                send("<failure xmlns='" + NS_SASL + "'><invalid-authzid/></failure>");
                return false;
            }
            AccountStore.Account account = accounts.loginByToken(parts[1], parts[2]);
            boolean code = false;
            if (account == null) {
                account = accounts.loginByCode(parts[1], parts[2]);
                code = account != null;
            }
            if (account == null) {
                send("<failure xmlns='" + NS_SASL + "'><not-authorized/></failure>");
                return false;
            }
            local = account.msisdn;
            byCode = code;
            send("<success xmlns='" + NS_SASL + "'/>");
            return true;
        }

        private boolean bind(XmlNode iq) {
            XmlNode bind = iq.child("bind", NS_BIND);
            if (bind == null || !"set".equals(iq.attr("type"))) return false;
            String wanted = bind.childText("resource");
            resource = wanted == null || wanted.isEmpty() ? "r" + ids.incrementAndGet() : wanted;
            Session replaced;
            synchronized (ChatServer.this) {
                Map<String, Session> resources = online.computeIfAbsent(local, k -> new LinkedHashMap<>());
                replaced = resources.put(resource, this);
                bound = true;
            }
            if (replaced != null) {
                replaced.streamError("conflict");
                replaced.close();
            }
            send("<iq type='result' id='" + XmlNode.escape(iq.attr("id")) + "'><bind xmlns='" + NS_BIND
                    + "'><jid>" + XmlNode.escape(fullJid()) + "</jid></bind></iq>");
            if (byCode) {
                AccountStore.Account account = accounts.get(local);
                send("<message from='" + XmlNode.escape(streamDomain) + "' to='" + XmlNode.escape(fullJid())
                        + "' id='p" + ids.incrementAndGet() + "' event='profile'><x xmlns='" + ATTRIBUTES_NS
                        + "' event='profile'/><msisdn>" + account.msisdn
                        + "</msisdn><token>" + account.token + "</token><override>0</override></message>");
            }
            return true;
        }

        private void stanza(XmlNode node) {
            node.attributes.put("from", fullJid());
            String to = node.attr("to");
            Jid target = to == null || to.trim().isEmpty() ? null : Jid.parse(to);
            if (target != null && !isServed(target.domain)) {
                error(node, "remote-server-not-found", "cancel", 404);
                return;
            }
            if ("message".equals(node.name)) {
                message(node, target);
            } else if ("presence".equals(node.name)) {
                presence(node, target);
            } else {
                iq(node, target);
            }
        }

        private void message(XmlNode message, Jid target) {
            String type = message.attr("type");
            if (target == null || target.local == null) {
                error(message, "service-unavailable", "cancel", 503);
                return;
            }
            if ("groupchat".equals(type)) {
                // a group's message goes to each member from the group's address, naming its sender
                message = message.withAttribute("from", target.local + "@" + streamDomain);
                XmlNode sender = new XmlNode("sender", NS_CLIENT);
                sender.content.add(local);
                message.content.add(sender);
            }
            List<Session> sessions = "groupchat".equals(type) ? groupSessions(target.local) : targets(target, true);
            boolean accepted = !sessions.isEmpty();
            for (Session session : sessions) session.deliver(message);
            if (!accepted) {
                if ("error".equals(type) || "headline".equals(type)) return;
                if (!"groupchat".equals(type) && accounts.exists(target.local)) {
                    synchronized (ChatServer.this) {
                        offline.computeIfAbsent(target.local, k -> new ArrayList<>()).add(message);
                    }
                    accepted = true;
                } else {
                    error(message, "service-unavailable", "cancel", 503);
                }
            }
            String id = message.attr("id");
            if (accepted && id != null && message.child("request", NS_RECEIPTS) != null) {
                send("<message from='" + XmlNode.escape(streamDomain) + "' to='" + XmlNode.escape(fullJid())
                        + "' id='r" + ids.incrementAndGet() + "'><received xmlns='" + NS_RECEIPTS + "' id='"
                        + XmlNode.escape(id) + "'/></message>");
            }
        }

        private void presence(XmlNode presence, Jid target) {
            String type = presence.attr("type");
            if (target == null) {
                if (type == null || "unavailable".equals(type)) broadcast(presence, type == null);
                return;
            }
            if (target.local == null) return;
            String contact = AccountStore.normalize(target.local);
            switch (type == null ? "" : type) {
                case "subscribe":
                    if (!accounts.exists(contact)) {
                        send("<presence type='unsubscribed' from='" + XmlNode.escape(contact + "@" + streamDomain) + "'/>");
                        return;
                    }
                    synchronized (ChatServer.this) {
                        subscribers.computeIfAbsent(contact, k -> new HashSet<>()).add(local);
                    }
                    send("<presence type='subscribed' from='" + XmlNode.escape(contact + "@" + streamDomain) + "'/>");
                    sendPresencesOf(contact);
                    return;
                case "unsubscribe":
                    synchronized (ChatServer.this) {
                        Set<String> set = subscribers.get(contact);
                        if (set != null) set.remove(local);
                    }
                    send("<presence type='unsubscribed' from='" + XmlNode.escape(contact + "@" + streamDomain) + "'/>");
                    send("<presence type='unavailable' from='" + XmlNode.escape(contact + "@" + streamDomain) + "'/>");
                    return;
                case "probe":
                    if (isSubscribed(contact)) sendPresencesOf(contact);
                    return;
                case "subscribed":
                case "unsubscribed":
                    // the server approves subscriptions itself
                    return;
                default:
                    for (Session session : targets(target, false)) session.deliver(presence);
            }
        }

        private void iq(XmlNode iq, Jid target) {
            String type = iq.attr("type");
            boolean request = "get".equals(type) || "set".equals(type);
            boolean toServer = target == null || target.local == null
                    || (target.resource == null && AccountStore.normalize(target.local).equals(local));
            if (toServer) {
                if (request) serverIq(iq);
                return;
            }
            List<Session> sessions = target.resource == null ? new ArrayList<>() : targets(target, false);
            if (!sessions.isEmpty()) {
                sessions.get(0).deliver(iq);
            } else if (request) {
                error(iq, "service-unavailable", "cancel", 503);
            }
        }

        private void serverIq(XmlNode iq) {
            XmlNode query = iq.firstChild();
            String namespace = query == null ? "" : query.namespace;
            String id = XmlNode.escape(iq.attr("id"));
            String head = "<iq type='result' id='" + id + "' to='" + XmlNode.escape(fullJid()) + "' from='"
                    + XmlNode.escape(streamDomain) + "'";
            if (NS_SESSION.equals(namespace) || NS_PING.equals(namespace)) {
                send(head + "/>");
            } else if (NS_ROSTER.equals(namespace) && "get".equals(iq.attr("type"))) {
                send(head + "><query xmlns='" + NS_ROSTER + "'>" + rosterItems() + "</query></iq>");
            } else if (NS_ROSTER.equals(namespace)) {
                XmlNode item = query.child("item", null);
                if (item != null && "remove".equals(item.attr("subscription")) && item.attr("jid") != null) {
                    String contact = AccountStore.normalize(Jid.parse(item.attr("jid")).local);
                    synchronized (ChatServer.this) {
                        Set<String> set = subscribers.get(contact);
                        if (set != null) set.remove(local);
                        set = subscribers.get(local);
                        if (set != null) set.remove(contact);
                    }
                }
                send(head + "/>");
            } else if (NS_DISCO_INFO.equals(namespace) && "get".equals(iq.attr("type"))) {
                send(head + "><query xmlns='" + NS_DISCO_INFO + "'><identity category='server' type='im' name='stand-in'/>"
                        + "<feature var='" + NS_DISCO_INFO + "'/><feature var='" + NS_PING + "'/><feature var='"
                        + NS_RECEIPTS + "'/><feature var='" + NS_ROSTER + "'/></query></iq>");
            } else if (NS_GROUP.equals(namespace)) {
                groupRequest(iq, query, head);
            } else {
                error(iq, "service-unavailable", "cancel", 503);
            }
        }

        /** Answers a group request and tells the members (the offline ones at their next presence). */
        private void groupRequest(XmlNode iq, XmlNode query, String head) {
            ChatGroups.Answer answer = groups.handle(local, query, streamDomain);
            if (answer.query == null) {
                error(iq, answer.error == 503 ? "service-unavailable" : "not-allowed", "cancel", answer.error);
                return;
            }
            send(head + ">" + answer.query.toXml(NS_CLIENT) + "</iq>");
            for (ChatGroups.Notice notice : answer.notices) {
                List<Session> sessions = sessionsOf(notice.to, true);
                for (Session session : sessions) session.deliver(notice.message);
                if (sessions.isEmpty()) {
                    synchronized (ChatServer.this) {
                        offline.computeIfAbsent(notice.to, k -> new ArrayList<>()).add(notice.message);
                    }
                }
            }
        }

        private String rosterItems() {
            StringBuilder items = new StringBuilder();
            synchronized (ChatServer.this) {
                Set<String> contacts = new HashSet<>();
                for (Map.Entry<String, Set<String>> entry : subscribers.entrySet()) {
                    if (entry.getValue().contains(local)) contacts.add(entry.getKey());
                }
                Set<String> followers = subscribers.getOrDefault(local, new HashSet<>());
                contacts.addAll(followers);
                for (String contact : contacts) {
                    boolean to = subscribers.getOrDefault(contact, new HashSet<>()).contains(local);
                    boolean from = followers.contains(contact);
                    items.append("<item jid='").append(XmlNode.escape(contact + "@" + streamDomain))
                            .append("' subscription='").append(to && from ? "both" : to ? "to" : "from").append("'/>");
                }
            }
            return items.toString();
        }

        private boolean isSubscribed(String contact) {
            synchronized (ChatServer.this) {
                Set<String> set = subscribers.get(contact);
                return set != null && set.contains(local);
            }
        }

        /** Sends this session the current presence of each available session of the contact. */
        private void sendPresencesOf(String contact) {
            for (Session session : sessionsOf(contact, true)) {
                XmlNode copy = session.presence;
                if (copy != null) deliver(copy);
            }
        }

        /** Available or unavailable presence to the subscribers and the user's other sessions. */
        private void broadcast(XmlNode presence, boolean nowAvailable) {
            boolean first = nowAvailable && !available;
            available = nowAvailable;
            this.presence = nowAvailable ? presence : null;
            List<Session> receivers = new ArrayList<>();
            synchronized (ChatServer.this) {
                for (String subscriber : subscribers.getOrDefault(local, new HashSet<>())) {
                    receivers.addAll(sessionsOf(subscriber, true));
                }
                for (Session session : sessionsOf(local, true)) {
                    if (session != this) receivers.add(session);
                }
            }
            for (Session receiver : receivers) receiver.deliver(presence);
            if (!first) return;
            List<String> contacts = new ArrayList<>();
            List<XmlNode> stored;
            synchronized (ChatServer.this) {
                for (Map.Entry<String, Set<String>> entry : subscribers.entrySet()) {
                    if (entry.getValue().contains(local)) contacts.add(entry.getKey());
                }
                stored = offline.remove(local);
            }
            for (String contact : contacts) sendPresencesOf(contact);
            if (stored != null) {
                for (XmlNode message : stored) deliver(message);
            }
        }

        /** Sends a stanza to this session, addressed to it. */
        void deliver(XmlNode stanza) {
            send(stanza.withAttribute("to", fullJid()).toXml(NS_CLIENT));
        }

        private void error(XmlNode stanza, String condition, String type, int code) {
            if ("error".equals(stanza.attr("type"))) return;
            String to = stanza.attr("to");
            StringBuilder xml = new StringBuilder("<").append(stanza.name).append(" type='error'");
            if (stanza.attr("id") != null) xml.append(" id='").append(XmlNode.escape(stanza.attr("id"))).append('\'');
            xml.append(" from='").append(XmlNode.escape(to == null ? streamDomain : to)).append('\'');
            xml.append(" to='").append(XmlNode.escape(fullJid())).append("'><error type='").append(type)
                    .append("' code='").append(code).append("'><").append(condition).append(" xmlns='")
                    .append(NS_STANZAS).append("'/></error></").append(stanza.name).append('>');
            send(xml.toString());
        }

        synchronized void send(String xml) {
            if (closed) return;
            try {
                out.write(xml);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void streamError(String condition) {
            send("<stream:error><" + condition + " xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error></stream:stream>");
        }

        void close() {
            if (closed) return;
            closed = true;
            boolean wasAvailable = available;
            synchronized (ChatServer.this) {
                Map<String, Session> resources = local == null ? null : online.get(local);
                if (resources != null && resources.get(resource) == this) {
                    resources.remove(resource);
                    if (resources.isEmpty()) online.remove(local);
                }
            }
            if (wasAvailable) {
                XmlNode gone = new XmlNode("presence", NS_CLIENT);
                gone.attributes.put("from", fullJid());
                gone.attributes.put("type", "unavailable");
                broadcast(gone, false);
            }
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private synchronized boolean isServed(String name) {
        return domains.contains(name);
    }

    /** The sessions a stanza to this address goes to: the full address's, else the user's available ones. */
    /** The online sessions of a group's members (the sender's own too: the app drops its echo). */
    private synchronized List<Session> groupSessions(String group) {
        List<Session> sessions = new ArrayList<>();
        for (String member : groups.members(group)) sessions.addAll(sessionsOf(member, true));
        return sessions;
    }

    private List<Session> targets(Jid jid, boolean fallBackToBare) {
        synchronized (this) {
            Map<String, Session> resources = online.get(AccountStore.normalize(jid.local));
            if (jid.resource != null && resources != null && resources.containsKey(jid.resource)) {
                List<Session> one = new ArrayList<>();
                one.add(resources.get(jid.resource));
                return one;
            }
            if (jid.resource != null && !fallBackToBare) return new ArrayList<>();
            return sessionsOf(AccountStore.normalize(jid.local), true);
        }
    }

    private synchronized List<Session> sessionsOf(String local, boolean availableOnly) {
        List<Session> sessions = new ArrayList<>();
        Map<String, Session> resources = online.get(local);
        if (resources == null) return sessions;
        for (Session session : resources.values()) {
            if (!availableOnly || session.available) sessions.add(session);
        }
        return sessions;
    }
}
