// Stand-in for the app's renamed Smack fork (not served): the group IQ (create, invite, rename,
// kick, leave, config, private flag, admins). a_2 is its action.
package org.jivesoftware.smack.x;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class k extends g_2 {
    public enum a_2 {
        invite, rename, kick, leave, config, create, groupPrivate, makeAdmin
    }

    static final String NAMESPACE = "reeng:group";

    private a_2 action;

    public k(a_2 action, g_2.a_2 type, String group) {
        super("query", NAMESPACE);
        this.action = action;
        a(type);
        attribute("action", action == null ? null : action.name());
        attribute("group", group);
    }

    k() {
        super("query", NAMESPACE);
    }

    void readAction() {
        String value = attribute("action");
        action = null;
        if (value != null) {
            try {
                action = a_2.valueOf(value);
            } catch (IllegalArgumentException ignored) {
                // unknown action
            }
        }
    }

    /** The action. */
    public a_2 v() {
        return action;
    }

    /** Sets the group's name. */
    public void k(String name) {
        field("name", name);
    }

    /** The group's name. */
    public String t() {
        return field("name");
    }

    /** Sets the members by number. */
    public void b(ArrayList<String> numbers) {
        List<Map<String, String>> members = list("member");
        members.clear();
        for (String number : numbers) {
            p item = new p();
            item.b(number);
            members.add(item.toAttributes());
        }
    }

    /** Sets the member items. */
    public void a(ArrayList<p> items) {
        List<Map<String, String>> members = list("member");
        members.clear();
        for (p item : items) {
            members.add(item.toAttributes());
        }
    }

    /** The member items, or null when the packet carries none. */
    public ArrayList<p> w() {
        return items("member");
    }

    /** The group's contact entries, or null when the packet carries none. */
    public ArrayList<p> x() {
        return items("contact");
    }

    private ArrayList<p> items(String name) {
        if (!lists.containsKey(name)) {
            return null;
        }
        ArrayList<p> items = new ArrayList<>();
        for (Map<String, String> attributes : lists.get(name)) {
            items.add(p.fromAttributes(attributes));
        }
        return items;
    }

    /** Sets the private flag (1 private, 0 not). */
    public void c(int groupPrivate) {
        field("private", String.valueOf(groupPrivate));
    }

    /** The private flag (1 private, 0 not). */
    public int u() {
        return intField("private", 0);
    }

    /** Where the group came from. */
    public int r() {
        return intField("source", 0);
    }

    /** The group's dhvtt time value. */
    public long p() {
        return longField("dhvtt", 0L);
    }
}
