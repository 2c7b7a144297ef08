// Stand-in for the app's renamed Smack fork (not served): a presence carrying room and game data.
// b_2 is its subtype.
package org.jivesoftware.smack.x;

public class v extends s {
    public enum b_2 {
        music_info, confide_accepted
    }

    /** The presence's availability, as Smack names it. */
    public enum Type {
        available, unavailable
    }

    private String type;

    public v() {
        super("presence");
    }

    void setType(String type) {
        this.type = type;
    }

    @Override
    String typeName() {
        return type;
    }

    /** available unless the presence says unavailable. */
    public Type getType() {
        return "unavailable".equals(type) ? Type.unavailable : Type.available;
    }

    /** The feeds JSON a presence carries. */
    public String K() {
        return field("feeds");
    }

    /** The subtype, or null. */
    public b_2 subtype() {
        String value = attribute("subtype");
        if (value == null) {
            return null;
        }
        try {
            return b_2.valueOf(value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The room's member count. */
    public int L() {
        return intField("members", 0);
    }

    /** The presence's content (room information as the server wrote it). */
    public String Q() {
        return field("content");
    }

    /** The music information of the room. */
    public String m() {
        return field("info");
    }

    /** The game id. */
    public String M() {
        return field("gameid");
    }

    /** The game's play count. */
    public long U() {
        return longField("play", 0L);
    }

    /** The game's view count. */
    public long l0() {
        return longField("view", 0L);
    }
}
