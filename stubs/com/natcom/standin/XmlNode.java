// Part of the stand-in for the app's own chat (XMPP) server: one XML element read from a client's
// stream (name, namespace, attributes, children, text), and written back as XML when routed.
package com.natcom.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

final class XmlNode {
    final String name;
    final String namespace;
    final Map<String, String> attributes = new LinkedHashMap<>();
    final List<Object> content = new ArrayList<>();

    XmlNode(String name, String namespace) {
        this.name = name;
        this.namespace = namespace == null ? "" : namespace;
    }

    /** Reads the element whose start tag the reader stands on, up to its end tag. */
    static XmlNode read(XMLStreamReader reader) throws XMLStreamException {
        XmlNode node = new XmlNode(reader.getLocalName(), reader.getNamespaceURI());
        for (int i = 0; i < reader.getAttributeCount(); i++) {
            String prefix = reader.getAttributePrefix(i);
            String local = reader.getAttributeLocalName(i);
            node.attributes.put(prefix == null || prefix.isEmpty() ? local : prefix + ":" + local,
                    reader.getAttributeValue(i));
        }
        while (true) {
            int event = reader.next();
            if (event == XMLStreamConstants.START_ELEMENT) {
                node.content.add(read(reader));
            } else if (event == XMLStreamConstants.CHARACTERS || event == XMLStreamConstants.CDATA
                    || event == XMLStreamConstants.SPACE) {
                node.content.add(reader.getText());
            } else if (event == XMLStreamConstants.END_ELEMENT) {
                return node;
            }
        }
    }

    /** A copy with one attribute set (the children are shared: they are not changed once read). */
    XmlNode withAttribute(String name, String value) {
        XmlNode copy = new XmlNode(this.name, namespace);
        copy.attributes.putAll(attributes);
        copy.attributes.put(name, value);
        copy.content.addAll(content);
        return copy;
    }

    String attr(String name) {
        return attributes.get(name);
    }

    XmlNode child(String name, String namespace) {
        for (Object item : content) {
            if (item instanceof XmlNode) {
                XmlNode child = (XmlNode) item;
                if (child.name.equals(name) && (namespace == null || namespace.equals(child.namespace))) {
                    return child;
                }
            }
        }
        return null;
    }

    /** The first child element, or null. */
    XmlNode firstChild() {
        for (Object item : content) {
            if (item instanceof XmlNode) return (XmlNode) item;
        }
        return null;
    }

    String text() {
        StringBuilder text = new StringBuilder();
        for (Object item : content) {
            if (item instanceof String) text.append(item);
        }
        return text.toString();
    }

    String childText(String name) {
        XmlNode child = child(name, null);
        return child == null ? null : child.text().trim();
    }

    /** Writes the element; its namespace is declared where it differs from the parent's. */
    String toXml(String parentNamespace) {
        StringBuilder xml = new StringBuilder();
        write(xml, parentNamespace);
        return xml.toString();
    }

    private void write(StringBuilder xml, String parentNamespace) {
        xml.append('<').append(name);
        if (!namespace.equals(parentNamespace)) {
            xml.append(" xmlns=\"").append(escape(namespace)).append('"');
        }
        for (Map.Entry<String, String> attribute : attributes.entrySet()) {
            xml.append(' ').append(attribute.getKey()).append("=\"").append(escape(attribute.getValue())).append('"');
        }
        if (content.isEmpty()) {
            xml.append("/>");
            return;
        }
        xml.append('>');
        for (Object item : content) {
            if (item instanceof XmlNode) {
                ((XmlNode) item).write(xml, namespace);
            } else {
                xml.append(escape((String) item));
            }
        }
        xml.append("</").append(name).append('>');
    }

    static String escape(String text) {
        if (text == null) return "";
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
