// Stand-in for the app's renamed Smack fork (not served): hands its stanzas to a real Smack
// connection (org.igniterealtime.smack), which does the connecting, login and stream, and reads the
// stanzas that connection receives back into the fork's classes.
package org.jivesoftware.smack.x;

import android.util.Xml;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Nonza;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.UnparsedIQ;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.StringUtils;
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
        parser.setInput(new StringReader(xmlOf(stanza)));
        return StanzaReader.read(parser);
    }

    /** Smack writes an IQ it has no provider for with its child escaped: that one is rebuilt from the raw child. */
    private static String xmlOf(Stanza stanza) {
        if (!(stanza instanceof UnparsedIQ)) {
            return stanza.toXML().toString();
        }
        UnparsedIQ iq = (UnparsedIQ) stanza;
        StringBuilder xml = new StringBuilder("<iq type='").append(iq.getType()).append('\'');
        if (iq.getStanzaId() != null) xml.append(" id='").append(StringUtils.escapeForXmlAttributeApos(iq.getStanzaId())).append('\'');
        if (iq.getFrom() != null) xml.append(" from='").append(StringUtils.escapeForXmlAttributeApos(iq.getFrom().toString())).append('\'');
        if (iq.getTo() != null) xml.append(" to='").append(StringUtils.escapeForXmlAttributeApos(iq.getTo().toString())).append('\'');
        return xml.append('>').append(iq.getContent()).append("</iq>").toString();
    }
}
