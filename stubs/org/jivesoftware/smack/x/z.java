// Stand-in for the app's renamed Smack fork (not served): a chat message. c_2 is its type, b_2 the
// app's subtype (b_2.a(text) reads one), a_2 the kind of file it carries.
package org.jivesoftware.smack.x;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class z extends s {
    public enum c_2 {
        chat, groupchat, offical, roomchat
    }

    public enum b_2 {
        text, image, leave, music_invite, music_ping, music_pong, music_action, music_request_change,
        music_stranger_reinvite, music_stranger_accept, invite, join, rename, create, makeAdmin, kick,
        groupPrivate, groupAvatar;

        /** The subtype named by the text, or null. */
        public static b_2 a(String value) {
            if (value == null) {
                return null;
            }
            for (b_2 subtype : values()) {
                if (subtype.name().equalsIgnoreCase(value.trim())) {
                    return subtype;
                }
            }
            return null;
        }
    }

    public enum a_2 {
        image, voicemail, sharevideov2
    }

    private c_2 type;
    private b_2 subtype;

    public z() {
        super("message");
    }

    void readType(String value) {
        type = null;
        if (value != null) {
            try {
                type = c_2.valueOf(value);
            } catch (IllegalArgumentException ignored) {
                // an unknown type stays unset
            }
        }
        subtype = b_2.a(attribute("subtype"));
    }

    @Override
    String typeName() {
        return type == null ? null : type.name();
    }

    public void a(c_2 type) {
        this.type = type;
    }

    /** The message type. */
    public c_2 d1() {
        return type;
    }

    public void a(b_2 subtype) {
        this.subtype = subtype;
        attribute("subtype", subtype == null ? null : subtype.name());
    }

    /** The app's subtype. */
    public b_2 Q0() {
        return subtype;
    }

    /** Marks a message that the app built or read back itself (attribute "nostore"). */
    public void b(boolean noStore) {
        attribute("nostore", noStore ? "1" : null);
    }

    /** The member who sent a group message. */
    public String H0() {
        return field("sender");
    }

    /** The group's name, or null. */
    public String O() {
        return field("groupname");
    }

    /** The group's avatar url, or null. */
    public String M() {
        return field("avatar");
    }

    /** Where the group came from. */
    public int N() {
        return intField("source", 0);
    }

    /** The member items of a group notice (empty when it carries none). */
    public ArrayList<p> m0() {
        ArrayList<p> members = new ArrayList<>();
        for (Map<String, String> attributes : list("member")) {
            members.add(p.fromAttributes(attributes));
        }
        return members;
    }

    /** The names of the settings a config notice asks to reload (CONFIG, STICKER, ...). */
    public ArrayList<String> Y() {
        return values("config");
    }

    /** The ids of the stanzas this one answers. */
    public ArrayList<String> o1() {
        return values("ref");
    }

    ArrayList<String> values(String name) {
        ArrayList<String> values = new ArrayList<>();
        for (Map<String, String> item : list(name)) {
            values.add(item.get("id"));
        }
        return values;
    }
}
