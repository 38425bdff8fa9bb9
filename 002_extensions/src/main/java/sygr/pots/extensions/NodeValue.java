package sygr.pots.extensions;

import java.io.Serializable;

/**
* NodeValue - One attribute node and its value
* 
* Element of the node value list that PluginUtilInterface.nodeValueList
* returns: the dot path of the node and its value.
*
*/
public class NodeValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private String node = "";
    private String value = "";

    // Getters and setters

    public String getNode() {
        if (node == null) return ""; else return node;
    }
    public void setNode(String s) {
        if (s == null) node = ""; else node = s;
    }

    public String getValue() {
        if (value == null) return ""; else return value;
    }
    public void setValue(String s) {
        if (s == null) value = ""; else value = s;
    }
}
