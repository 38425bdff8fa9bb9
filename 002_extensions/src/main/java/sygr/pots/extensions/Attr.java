package sygr.pots.extensions;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
* Attr - Node of an attribute tree.
* 
* An instance of this class holds one node: its value and its named
* sub-nodes. The tree travels as JSON (value, nodes) and is addressed
* by dot paths such as "a.b.c".
*
*/
public class Attr implements Serializable {

    private static final long serialVersionUID = 1L;

    // Value of this node
    private String value = "";

    // Sub-nodes by name
    private HashMap<String, Attr> nodes = new HashMap<>();

    // Default constructor
    public Attr() {
    }

    // Getters and setters

    public String getValue() {
        if (value == null) return ""; else return value;
    }
    public void setValue(String s) {
        if (s == null) value = ""; else value = s;
    }

    public HashMap<String, Attr> getNodes() {
        // The stored map itself is returned, so nodes put into it belong to this Attr.
        if (nodes == null) nodes = new HashMap<>();
        return nodes;
    }
    public void setNodes(HashMap<String, Attr> s) {
        if (s == null) nodes = new HashMap<>(); else nodes = s;
    }

    /**
    * Content printout - the value and all sub-nodes, with the names in sorted order,
    * so that two trees with the same content print the same.
    * 
    * @return Print data
    */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        appendTo(sb);
        return sb.toString();
    }

    private void appendTo(StringBuilder sb) {
        sb.append("{\"value\":");
        appendQuoted(sb, getValue());
        sb.append(",\"nodes\":{");
        boolean first = true;
        for (Map.Entry<String, Attr> e : new TreeMap<String, Attr>(withoutNullKey(getNodes())).entrySet()) {
            if (!first) sb.append(',');
            first = false;
            appendQuoted(sb, e.getKey());
            sb.append(':');
            if (e.getValue() == null) sb.append("null"); else e.getValue().appendTo(sb);
        }
        if (getNodes().containsKey(null)) {
            if (!first) sb.append(',');
            sb.append("null:");
            Attr n = getNodes().get(null);
            if (n == null) sb.append("null"); else n.appendTo(sb);
        }
        sb.append("}}");
    }

    private static HashMap<String, Attr> withoutNullKey(HashMap<String, Attr> m) {
        if (!m.containsKey(null)) return m;
        HashMap<String, Attr> r = new HashMap<>(m);
        r.remove(null);
        return r;
    }

    private static void appendQuoted(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) sb.append(String.format("\\u%04x", (int) c)); else sb.append(c);
            }
        }
        sb.append('"');
    }
}
