// Stand-in for the app's renamed Smack fork (not served): an event message (delivered, seen, react,
// profile update). a_2 is the event type.
package org.jivesoftware.smack.x;

public class y extends z {
    public enum a_2 {
        delivered, seen, react, profile
    }

    /** The event type. */
    public a_2 n1() {
        String value = attribute("event");
        if (value == null) {
            return null;
        }
        try {
            return a_2.valueOf(value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The status the event reports (-1 when absent). */
    public int q1() {
        return intField("status", -1);
    }

    /** The thread the event was read in, when the reader named one. */
    public String c1() {
        return field("thread");
    }

    /** The new number of a profile update. */
    public String t() {
        return field("msisdn");
    }

    /** The token of a profile update. */
    public String f0() {
        return field("token");
    }

    /** Whether the profile update overrides this device's session. */
    public boolean t1() {
        return "1".equals(field("override")) || "true".equals(field("override"));
    }
}
