// Stand-in for the app's renamed Smack fork (not served): a listen-together music message (invite,
// change of song, answer, ping/pong status). a_2 is its action, b_2 the ping answer.
package org.jivesoftware.smack.x;

public class a0 extends z {
    public enum a_2 {
        invite, change
    }

    public enum b_2 {
        available, busy
    }

    public void a(a_2 action) {
        attribute("action", action == null ? null : action.name());
    }

    /** Sets the room owner's number. */
    public void a1(String poster) {
        field("poster", poster);
    }

    /** Sets the song id. */
    public void c1(String songId) {
        field("songid", songId);
    }

    /** Sets the song name. */
    public void d1(String songName) {
        field("songname", songName);
    }

    /** The song name. */
    public String x1() {
        return field("songname");
    }

    /** Sets the singer. */
    public void b1(String singer) {
        field("singer", singer);
    }

    /** Sets the song page url. */
    public void f1(String url) {
        field("url", url);
    }

    /** Sets the media (stream) url. */
    public void V0(String mediaUrl) {
        field("mediaurl", mediaUrl);
    }

    /** Sets the cover image url. */
    public void e1(String image) {
        field("image", image);
    }

    /** Sets the ring-back-tone code. */
    public void T0(String crbtCode) {
        field("crbtcode", crbtCode);
    }

    /** Sets the ring-back-tone price. */
    public void U0(String crbtPrice) {
        field("crbtprice", crbtPrice);
    }

    /** The id of the request this message answers. */
    public String q1() {
        return field("answer");
    }

    /** The sender's clock when it sent this, in ms. */
    public long X0() {
        return longField("time", 0L);
    }
}
