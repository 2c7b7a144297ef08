// Stand-in for the app's renamed Smack fork (not served): the base stanza (Smack's Stanza), under
// the names the code uses. It keeps the id, addresses, type, extra attributes and named child
// values, writes them as XML (i()) and is filled back by z.d_2 when a stanza is read.
package org.jivesoftware.smack.x;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class s {
    /**
     * Namespace of the child that repeats a message's or presence's own attributes (subtype,
     * event, ...): real Smack keeps such a child but drops unknown attributes of the stanza.
     */
    public static final String ATTRIBUTES_NAMESPACE = "reeng:attributes";

    private final String element;
    private String id;
    private String from;
    private String to;
    final Map<String, String> attributes = new LinkedHashMap<>();
    final Map<String, String> fields = new LinkedHashMap<>();
    final Map<String, List<Map<String, String>>> lists = new LinkedHashMap<>();

    s(String element) {
        this.element = element;
    }

    String element() {
        return element;
    }

    /** The stanza id. */
    public String e() {
        return id;
    }

    /** Sets the stanza id. */
    public void c(String id) {
        this.id = id;
    }

    /** The sender's address. */
    public String d() {
        return from;
    }

    void setFrom(String from) {
        this.from = from;
    }

    String getTo() {
        return to;
    }

    /** Sets the receiver's address. */
    public void d(String to) {
        this.to = to;
    }

    /** A named attribute of the stanza (subtype, event, ...), or null. */
    public String attribute(String name) {
        return attributes.get(name);
    }

    /** Sets a named attribute; null removes it. */
    public void attribute(String name, String value) {
        if (value == null) {
            attributes.remove(name);
        } else {
            attributes.put(name, value);
        }
    }

    /** The text of a named child (body, fileurl, duration, ...), or null. */
    public String field(String name) {
        return fields.get(name);
    }

    /** Sets the text of a named child; null removes it. */
    public void field(String name, String value) {
        if (value == null) {
            fields.remove(name);
        } else {
            fields.put(name, value);
        }
    }

    int intField(String name, int fallback) {
        try {
            return Integer.parseInt(fields.get(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    long longField(String name, long fallback) {
        try {
            return Long.parseLong(fields.get(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The repeated children of one name (each one's attributes), live: add to it to write more. */
    public List<Map<String, String>> list(String name) {
        List<Map<String, String>> items = lists.get(name);
        if (items == null) {
            items = new ArrayList<>();
            lists.put(name, items);
        }
        return items;
    }

    /** Attribute holding the stanza's type, written after id/from/to. */
    abstract String typeName();

    /** Child that holds the fields; null writes them straight under the stanza. */
    String childElement() {
        return null;
    }

    String childNamespace() {
        return null;
    }

    /** The stanza as XML. */
    public String i() {
        StringBuilder xml = new StringBuilder();
        xml.append('<').append(element);
        appendAttribute(xml, "id", id);
        appendAttribute(xml, "from", from);
        appendAttribute(xml, "to", to);
        appendAttribute(xml, "type", typeName());
        String child = childElement();
        if (child == null) {
            appendAttributes(xml);
        }
        xml.append('>');
        if (child != null) {
            // an IQ's attributes go on its query, which real Smack keeps
            xml.append('<').append(child);
            appendAttribute(xml, "xmlns", childNamespace());
            appendAttributes(xml);
            xml.append('>');
        } else if (!attributes.isEmpty()) {
            xml.append("<x");
            appendAttribute(xml, "xmlns", ATTRIBUTES_NAMESPACE);
            appendAttributes(xml);
            xml.append("/>");
        }
        for (Map.Entry<String, String> field : fields.entrySet()) {
            xml.append('<').append(field.getKey()).append('>');
            xml.append(escape(field.getValue()));
            xml.append("</").append(field.getKey()).append('>');
        }
        for (Map.Entry<String, List<Map<String, String>>> list : lists.entrySet()) {
            for (Map<String, String> item : list.getValue()) {
                xml.append('<').append(list.getKey());
                for (Map.Entry<String, String> attribute : item.entrySet()) {
                    appendAttribute(xml, attribute.getKey(), attribute.getValue());
                }
                xml.append("/>");
            }
        }
        if (child != null) {
            xml.append("</").append(child).append('>');
        }
        xml.append("</").append(element).append('>');
        return xml.toString();
    }

    @Override
    public String toString() {
        return i();
    }

    private void appendAttributes(StringBuilder xml) {
        for (Map.Entry<String, String> attribute : attributes.entrySet()) {
            appendAttribute(xml, attribute.getKey(), attribute.getValue());
        }
    }

    private static void appendAttribute(StringBuilder xml, String name, String value) {
        if (value != null) {
            xml.append(' ').append(name).append("=\"").append(escape(value)).append('"');
        }
    }

    static String escape(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<':
                    out.append("&lt;");
                    break;
                case '>':
                    out.append("&gt;");
                    break;
                case '&':
                    out.append("&amp;");
                    break;
                case '"':
                    out.append("&quot;");
                    break;
                case '\'':
                    out.append("&apos;");
                    break;
                default:
                    out.append(c);
            }
        }
        return out.toString();
    }
}
