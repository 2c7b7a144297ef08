// Stand-in for the app's renamed Smack fork (not served): an IQ. a_2 is its type: b get, c set,
// d result, e error; a(type) sets it, o() reads it, a() is the error of an error reply.
package org.jivesoftware.smack.x;

public class g_2 extends s {
    public enum a_2 {
        b("get"), c("set"), d("result"), e("error");

        final String xml;

        a_2(String xml) {
            this.xml = xml;
        }

        static a_2 fromXml(String value) {
            for (a_2 type : values()) {
                if (type.xml.equals(value)) {
                    return type;
                }
            }
            return null;
        }
    }

    private a_2 type = a_2.b;
    private h0 error;
    private final String child;
    private final String namespace;

    public g_2() {
        this("query", "reeng:iq");
    }

    g_2(String child, String namespace) {
        super("iq");
        this.child = child;
        this.namespace = namespace;
    }

    public void a(a_2 type) {
        this.type = type;
    }

    public a_2 o() {
        return type;
    }

    public h0 a() {
        return error;
    }

    void setError(h0 error) {
        this.error = error;
    }

    @Override
    String typeName() {
        return type == null ? null : type.xml;
    }

    @Override
    String childElement() {
        return child;
    }

    @Override
    String childNamespace() {
        return namespace;
    }
}
