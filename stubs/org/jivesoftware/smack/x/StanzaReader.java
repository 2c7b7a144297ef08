// Stand-in for the app's renamed Smack fork (not served): reads a stanza that s.i() wrote (or the
// chat server sent) back into its class: a message by its subtype/event, an IQ by its query's
// namespace, a presence as v. Used by z.d_2 and by whoever receives stanzas from the connection.
package org.jivesoftware.smack.x;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StanzaReader {
    private StanzaReader() {
    }

    /** Reads the next stanza from the parser (which may stand before or on its start tag). */
    public static s read(XmlPullParser parser) throws XmlPullParserException, IOException {
        while (parser.getEventType() != XmlPullParser.START_TAG) {
            if (parser.next() == XmlPullParser.END_DOCUMENT) {
                return null;
            }
        }
        String element = parser.getName();
        Map<String, String> attributes = attributes(parser);
        s stanza;
        if ("iq".equals(element)) {
            stanza = readIq(parser, attributes);
        } else {
            // The children come first: the attributes carried in the s.ATTRIBUTES_NAMESPACE child
            // (which a real Smack parser keeps where it drops the stanza's own) choose the class.
            z children = new z();
            readChildren(parser, children);
            Map<String, String> all = new LinkedHashMap<>(children.attributes);
            all.putAll(attributes);
            if ("presence".equals(element)) {
                v presence = new v();
                presence.setType(attributes.get("type"));
                stanza = presence;
            } else {
                stanza = newMessage(all);
            }
            stanza.fields.putAll(children.fields);
            stanza.lists.putAll(children.lists);
            copyAttributes(stanza, all);
        }
        if (stanza instanceof z) {
            ((z) stanza).readType(attributes.get("type"));
        }
        return stanza;
    }

    private static z newMessage(Map<String, String> attributes) {
        String subtype = attributes.get("subtype");
        if ("error".equals(attributes.get("type"))) {
            return new f_2();
        }
        if (attributes.containsKey("event")) {
            return new y();
        }
        if (subtype != null && subtype.startsWith("music_")) {
            return new a0();
        }
        if ("call".equals(subtype)) {
            return new x();
        }
        return new z();
    }

    private static g_2 readIq(XmlPullParser parser, Map<String, String> attributes)
            throws XmlPullParserException, IOException {
        int depth = parser.getDepth();
        g_2 iq = null;
        h0 error = null;
        Map<String, String> queryAttributes = new LinkedHashMap<>();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.END_DOCUMENT || (event == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
                break;
            }
            if (event != XmlPullParser.START_TAG || parser.getDepth() != depth + 1) {
                continue;
            }
            if ("error".equals(parser.getName())) {
                error = readError(parser);
            } else if (iq == null) {
                String namespace = parser.getNamespace();
                if (namespace == null || namespace.isEmpty()) {
                    namespace = parser.getAttributeValue(null, "xmlns");
                }
                queryAttributes = attributes(parser);
                queryAttributes.remove("xmlns");
                iq = newIq(namespace, queryAttributes.get("name"), attributes.get("type"));
                readChildren(parser, iq);
            }
        }
        if (iq == null) {
            iq = "error".equals(attributes.get("type")) ? new g0() : new g_2();
        }
        copyAttributes(iq, attributes);
        for (Map.Entry<String, String> attribute : queryAttributes.entrySet()) {
            iq.attribute(attribute.getKey(), attribute.getValue());
        }
        iq.a(g_2.a_2.fromXml(attributes.get("type")));
        iq.setError(error);
        if (iq instanceof k) {
            ((k) iq).readAction();
        }
        return iq;
    }

    private static g_2 newIq(String namespace, String name, String type) {
        if (k.NAMESPACE.equals(namespace)) {
            return new k();
        }
        if (m.NAMESPACE.equals(namespace)) {
            return new m();
        }
        if (l.NAMESPACE.equals(namespace)) {
            return new l(name);
        }
        return "error".equals(type) ? new g0() : new g_2();
    }

    private static h0 readError(XmlPullParser parser) throws XmlPullParserException, IOException {
        int code = 0;
        try {
            code = Integer.parseInt(parser.getAttributeValue(null, "code"));
        } catch (NumberFormatException ignored) {
            // no code
        }
        StringBuilder text = new StringBuilder();
        int depth = parser.getDepth();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.END_DOCUMENT || (event == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
                break;
            }
            if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        return new h0(code, text.toString().trim());
    }

    private static void copyAttributes(s stanza, Map<String, String> attributes) {
        for (Map.Entry<String, String> attribute : attributes.entrySet()) {
            String name = attribute.getKey();
            if ("id".equals(name)) {
                stanza.c(attribute.getValue());
            } else if ("from".equals(name)) {
                stanza.setFrom(attribute.getValue());
            } else if ("to".equals(name)) {
                stanza.d(attribute.getValue());
            } else if (!"type".equals(name) && !"xmlns".equals(name)) {
                stanza.attribute(name, attribute.getValue());
            }
        }
    }

    /** Children of the current element: text ones become fields, empty ones with attributes list items. */
    private static void readChildren(XmlPullParser parser, s stanza) throws XmlPullParserException, IOException {
        int depth = parser.getDepth();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.END_DOCUMENT || (event == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
                return;
            }
            if (event != XmlPullParser.START_TAG || parser.getDepth() != depth + 1) {
                continue;
            }
            String name = parser.getName();
            Map<String, String> attributes = attributes(parser);
            String namespace = parser.getNamespace();
            if (s.ATTRIBUTES_NAMESPACE.equals(namespace) || s.ATTRIBUTES_NAMESPACE.equals(attributes.get("xmlns"))) {
                attributes.remove("xmlns");
                stanza.attributes.putAll(attributes);
                skip(parser);
                continue;
            }
            attributes.remove("xmlns");
            StringBuilder text = new StringBuilder();
            boolean nested = false;
            int childDepth = parser.getDepth();
            while (true) {
                int inner = parser.next();
                if (inner == XmlPullParser.END_DOCUMENT || (inner == XmlPullParser.END_TAG && parser.getDepth() == childDepth)) {
                    break;
                }
                if (inner == XmlPullParser.TEXT) {
                    text.append(parser.getText());
                } else if (inner == XmlPullParser.START_TAG) {
                    nested = true;
                }
            }
            if ("error".equals(name) && stanza instanceof g_2) {
                continue;
            }
            if (!attributes.isEmpty() || (text.length() == 0 && !nested)) {
                stanza.list(name).add(attributes);
            } else {
                stanza.field(name, text.toString());
            }
        }
    }

    /** Moves past the end of the element whose start tag the parser stands on. */
    private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        int depth = parser.getDepth();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.END_DOCUMENT || (event == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
                return;
            }
        }
    }

    private static Map<String, String> attributes(XmlPullParser parser) {
        Map<String, String> attributes = new LinkedHashMap<>();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        return attributes;
    }
}
