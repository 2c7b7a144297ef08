// Stand-in for the app's renamed Smack fork (not served): hands its stanzas to a real Smack
// connection (org.igniterealtime.smack), which does the connecting, login and stream, and reads the
// stanzas that connection receives back into the fork's classes.
package org.jivesoftware.smack.x;

import android.util.Xml;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Nonza;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

public final class SmackBridge {
    private SmackBridge() {
    }

    /** Sends the stanza as it writes itself (s.i()). */
    public static void send(XMPPConnection connection, final s stanza)
            throws SmackException.NotConnectedException, InterruptedException {
        connection.sendNonza(new Nonza() {
            @Override
            public String getNamespace() {
                return "jabber:client";
            }

            @Override
            public String getElementName() {
                return stanza.element();
            }

            @Override
            public CharSequence toXML(XmlEnvironment environment) {
                return stanza.i();
            }
        });
    }

    /** Reads a stanza that Smack received into the fork's class for it. */
    public static s read(Stanza stanza) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new StringReader(stanza.toXML().toString()));
        return StanzaReader.read(parser);
    }
}
