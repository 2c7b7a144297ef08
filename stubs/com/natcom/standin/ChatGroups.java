// Part of the stand-in for the app's own chat (XMPP) server: its groups, the service behind the
// group IQ (namespace reeng:group, the app's org.jivesoftware.smack.x.k). Each group has a name,
// its members and its admins (role "owner"); the creator is its first admin. The actions:
// - create: a group of the creator and the known numbers listed;
// - invite: adds the known numbers listed (per member code 200, 409 when already in, 404 unknown);
// - kick and makeAdmin (role owner: made admin, member: no longer admin): admins only (402);
// - rename: a new name, not empty (423);
// - leave: the member leaves (the last one out ends the group).
// A request from a number that is not in the group gets 416, one for a group that does not exist
// 404. Each change is told to the members (the ones who left or were kicked too) in a groupchat
// notice from the group's address, whose subtype is the action, naming the sender, the group's
// name and the members concerned (MessageBusiness.handleGroupNotification reads it); an added
// member gets "join" with the whole group. The group list (GET_LIST_GROUP, served by ApiServer)
// gives a member's groups.
package com.natcom.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

final class ChatGroups {
    private final AccountStore accounts;
    private final AtomicLong ids;
    private final Map<String, Group> groups = new HashMap<>();

    private static final class Group {
        String name;
        final Set<String> members = new LinkedHashSet<>();
        final Set<String> admins = new LinkedHashSet<>();
    }

    /** The reply to a group request: its query, or an error code; and the notices to send. */
    static final class Answer {
        XmlNode query;
        int error;
        final List<Notice> notices = new ArrayList<>();
    }

    /** A notice for one member (a message without its "to"). */
    static final class Notice {
        final String to;
        final XmlNode message;

        Notice(String to, XmlNode message) {
            this.to = to;
            this.message = message;
        }
    }

    ChatGroups(AccountStore accounts, AtomicLong ids) {
        this.accounts = accounts;
        this.ids = ids;
    }

    /** The members of a group (empty when there is no such group). */
    synchronized List<String> members(String group) {
        Group found = groups.get(group);
        return found == null ? new ArrayList<>() : new ArrayList<>(found.members);
    }

    /** The groups the number is in, as the group list (GET_LIST_GROUP) gives them. */
    synchronized JsonArray listOf(String member) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Group> entry : groups.entrySet()) {
            if (!entry.getValue().members.contains(member)) continue;
            JsonObject group = new JsonObject();
            group.addProperty("id", entry.getKey());
            group.addProperty("name", entry.getValue().name);
            group.addProperty("avatar", "");
            JsonArray users = new JsonArray();
            for (String number : entry.getValue().members) {
                JsonObject user = new JsonObject();
                user.addProperty("msisdn", number);
                users.add(user);
            }
            group.add("lst_user", users);
            list.add(group);
        }
        return list;
    }

    /** Serves the group IQ's query of {@code actor}, on the chat domain {@code domain}. */
    synchronized Answer handle(String actor, XmlNode query, String domain) {
        Answer answer = new Answer();
        String action = query.attr("action") == null ? "" : query.attr("action");
        String id = action.equals("create") ? "g" + ids.incrementAndGet() : query.attr("group");
        Group group = action.equals("create") ? new Group() : groups.get(id);
        if (group == null) {
            answer.error = 404;
            return answer;
        }
        if (!action.equals("create") && !group.members.contains(actor)) {
            answer.error = 416;
            return answer;
        }
        XmlNode reply = new XmlNode("query", ChatServer.NS_GROUP);
        reply.attributes.put("action", action);
        reply.attributes.put("group", id);
        Set<String> told = new LinkedHashSet<>(group.members);
        List<String> listed = numbers(query);
        switch (action) {
            case "create": {
                group.name = query.childText("name");
                group.members.add(actor);
                group.admins.add(actor);
                for (String number : listed) {
                    if (accounts.exists(number)) group.members.add(number);
                }
                groups.put(id, group);
                addName(reply, group.name);
                for (String member : group.members) addMember(reply, member, group.admins.contains(member), 200);
                for (String member : group.members) {
                    if (!member.equals(actor)) answer.notices.add(notice(member, id, domain, "create", actor, group, allMembers(group)));
                }
                answer.query = reply;
                return answer;
            }
            case "invite": {
                List<String> joined = new ArrayList<>();
                for (String number : listed) {
                    int code = group.members.contains(number) ? 409 : accounts.exists(number) ? 200 : 404;
                    if (code == 200) {
                        group.members.add(number);
                        joined.add(number);
                    }
                    addMember(reply, number, group.admins.contains(number), code);
                }
                if (!joined.isEmpty()) {
                    List<XmlNode> items = new ArrayList<>();
                    for (String number : joined) items.add(member(number, false, 0));
                    told.remove(actor);
                    for (String member : told) answer.notices.add(notice(member, id, domain, "invite", actor, group, items));
                    for (String number : joined) answer.notices.add(notice(number, id, domain, "join", actor, group, allMembers(group)));
                }
                break;
            }
            case "kick": {
                if (!group.admins.contains(actor)) {
                    answer.error = 402;
                    return answer;
                }
                if (listed.isEmpty() || !group.members.contains(listed.get(0))) {
                    answer.error = 404;
                    return answer;
                }
                String kicked = listed.get(0);
                group.members.remove(kicked);
                group.admins.remove(kicked);
                addMember(reply, kicked, false, 200);
                told.remove(actor);
                List<XmlNode> items = new ArrayList<>();
                items.add(member(kicked, false, 0));
                for (String member : told) answer.notices.add(notice(member, id, domain, "kick", actor, group, items));
                break;
            }
            case "makeAdmin": {
                if (!group.admins.contains(actor)) {
                    answer.error = 402;
                    return answer;
                }
                List<XmlNode> items = new ArrayList<>();
                for (Object item : query.content) {
                    if (!(item instanceof XmlNode) || !"member".equals(((XmlNode) item).name)) continue;
                    String number = AccountStore.normalize(((XmlNode) item).attr("jid"));
                    if (!group.members.contains(number)) continue;
                    boolean admin = "owner".equals(((XmlNode) item).attr("role"));
                    if (admin) group.admins.add(number);
                    else group.admins.remove(number);
                    addMember(reply, number, admin, 200);
                    items.add(member(number, admin, 0));
                }
                if (items.isEmpty()) {
                    answer.error = 404;
                    return answer;
                }
                told.remove(actor);
                for (String member : told) answer.notices.add(notice(member, id, domain, "makeAdmin", actor, group, items));
                break;
            }
            case "rename": {
                String name = query.childText("name");
                if (name == null || name.isEmpty()) {
                    answer.error = 423;
                    return answer;
                }
                group.name = name;
                addName(reply, name);
                told.remove(actor);
                for (String member : told) answer.notices.add(notice(member, id, domain, "rename", actor, group, new ArrayList<>()));
                break;
            }
            case "leave": {
                group.members.remove(actor);
                group.admins.remove(actor);
                if (group.members.isEmpty()) groups.remove(id);
                told.remove(actor);
                for (String member : told) answer.notices.add(notice(member, id, domain, "leave", actor, group, new ArrayList<>()));
                break;
            }
            default:
                answer.error = 503;
                return answer;
        }
        answer.query = reply;
        return answer;
    }

    /** The numbers of the request's member items. */
    private static List<String> numbers(XmlNode query) {
        List<String> numbers = new ArrayList<>();
        for (Object item : query.content) {
            if (item instanceof XmlNode && "member".equals(((XmlNode) item).name) && ((XmlNode) item).attr("jid") != null) {
                numbers.add(AccountStore.normalize(((XmlNode) item).attr("jid")));
            }
        }
        return numbers;
    }

    private static List<XmlNode> allMembers(Group group) {
        List<XmlNode> items = new ArrayList<>();
        for (String member : group.members) items.add(member(member, group.admins.contains(member), 0));
        return items;
    }

    private static XmlNode member(String number, boolean admin, int code) {
        XmlNode item = new XmlNode("member", ChatServer.NS_CLIENT);
        item.attributes.put("jid", number);
        item.attributes.put("role", admin ? "owner" : "member");
        if (code != 0) item.attributes.put("code", String.valueOf(code));
        return item;
    }

    private static void addMember(XmlNode query, String number, boolean admin, int code) {
        XmlNode item = member(number, admin, code);
        XmlNode inGroup = new XmlNode("member", ChatServer.NS_GROUP);
        inGroup.attributes.putAll(item.attributes);
        query.content.add(inGroup);
    }

    private static void addName(XmlNode query, String name) {
        if (name == null) return;
        XmlNode child = new XmlNode("name", ChatServer.NS_GROUP);
        child.content.add(name);
        query.content.add(child);
    }

    /** A groupchat notice from the group's address: subtype, sender, the group's name, the members concerned. */
    private Notice notice(String to, String group, String domain, String subtype, String sender, Group info,
                           List<XmlNode> members) {
        XmlNode message = new XmlNode("message", ChatServer.NS_CLIENT);
        message.attributes.put("from", group + "@" + domain);
        message.attributes.put("id", "n" + ids.incrementAndGet());
        message.attributes.put("type", "groupchat");
        XmlNode attributes = new XmlNode("x", ChatServer.ATTRIBUTES_NS);
        attributes.attributes.put("subtype", subtype);
        message.content.add(attributes);
        message.content.add(text("sender", sender));
        if (info.name != null) message.content.add(text("groupname", info.name));
        message.content.add(text("time", String.valueOf(System.currentTimeMillis())));
        message.content.addAll(members);
        return new Notice(to, message);
    }

    private static XmlNode text(String name, String value) {
        XmlNode node = new XmlNode(name, ChatServer.NS_CLIENT);
        node.content.add(value);
        return node;
    }
}
