// Stand-in for the app's renamed Smack fork (not served): a group member item (number, role, and
// the server's per-member answer code). a_2 is the role.
package org.jivesoftware.smack.x;

import java.util.LinkedHashMap;
import java.util.Map;

public class p {
    public enum a_2 {
        owner, member
    }

    private String number;
    private a_2 role;
    private int code;

    /** The member's number. */
    public String b() {
        return number;
    }

    public void b(String number) {
        this.number = number;
    }

    public void a(a_2 role) {
        this.role = role;
    }

    /** The server's answer code for this member (for example 409: already in the group). */
    public int a() {
        return code;
    }

    /** True for an owner (an admin of the group). */
    public boolean e() {
        return role == a_2.owner;
    }

    Map<String, String> toAttributes() {
        Map<String, String> attributes = new LinkedHashMap<>();
        if (number != null) {
            attributes.put("jid", number);
        }
        if (role != null) {
            attributes.put("role", role.name());
        }
        if (code != 0) {
            attributes.put("code", String.valueOf(code));
        }
        return attributes;
    }

    static p fromAttributes(Map<String, String> attributes) {
        p item = new p();
        item.number = attributes.get("jid");
        String role = attributes.get("role");
        if (role != null) {
            try {
                item.role = a_2.valueOf(role);
            } catch (IllegalArgumentException ignored) {
                // an unknown role stays unset
            }
        }
        try {
            item.code = Integer.parseInt(attributes.get("code"));
        } catch (NumberFormatException ignored) {
            // no code
        }
        return item;
    }
}
