// Stand-in for the app's renamed Smack fork (not served): its packet parser (Smack's
// PacketParserUtils). q(parser) reads a message; c(parser, subtype, external, subtypeText) reads the
// message whose start tag the parser stands on.
package org.jivesoftware.smack.z;

import org.jivesoftware.smack.x.StanzaReader;
import org.jivesoftware.smack.x.s;
import org.jivesoftware.smack.x.z;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public final class d_2 {
    private d_2() {
    }

    public static z q(XmlPullParser parser) throws XmlPullParserException, IOException {
        s stanza = StanzaReader.read(parser);
        if (!(stanza instanceof z)) {
            throw new XmlPullParserException("not a message: " + stanza);
        }
        return (z) stanza;
    }

    public static s c(XmlPullParser parser, z.b_2 subtype, String external, String subtypeText)
            throws XmlPullParserException, IOException {
        s stanza = StanzaReader.read(parser);
        if (stanza instanceof z && ((z) stanza).Q0() == null && subtype != null) {
            ((z) stanza).a(subtype);
        }
        return stanza;
    }
}
