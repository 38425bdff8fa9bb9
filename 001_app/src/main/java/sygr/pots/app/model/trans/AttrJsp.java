package sygr.pots.app.model.trans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

/**
* AttrJsp - One node of the attribute editor tree
*
* An instance of this class holds one node of an Attr tree as the attribute
* editor shows it: name, value, id (the dot path from the root), whether its
* children are shown, and its children. Siblings sort by name.
*
*/
public class AttrJsp implements Serializable, Comparable<AttrJsp> {

    // Node name
    private String name = "";
    // Node value
    private String value = "";
    // Dot path from the root, e.g. a.b, empty for the root
    private String id = "";
    // The children are shown
    private boolean showsubs = false;
    // Children; never null
    private ArrayList<AttrJsp> nodes = new ArrayList<>();

    // Getters and setters

    public String getName() {
        if (name == null) return ""; else return name;
    }
    public void setName(String s) {
        if (s == null) name = ""; else name = s;
    }

    public String getValue() {
        if (value == null) return ""; else return value;
    }
    public void setValue(String s) {
        if (s == null) value = ""; else value = s;
    }

    public String getId() {
        if (id == null) return ""; else return id;
    }
    public void setId(String s) {
        if (s == null) id = ""; else id = s;
    }

    public boolean getShowsubs() {
        return showsubs;
    }
    public void setShowsubs(boolean b) {
        showsubs = b;
    }

    public ArrayList<AttrJsp> getNodes() {
        if (nodes == null) nodes = new ArrayList<>();
        return nodes;
    }
    public void setNodes(ArrayList<AttrJsp> l) {
        if (l == null) nodes = new ArrayList<>(); else nodes = l;
    }

    /**
     * Orders nodes by name, then by id and value, so that Collections.sort lists siblings
     * alphabetically.
     */
    @Override
    public int compareTo(AttrJsp o) {
        int c = getName().compareTo(o.getName());
        if (c != 0) return c;
        c = getId().compareTo(o.getId());
        if (c != 0) return c;
        return getValue().compareTo(o.getValue());
    }

    /**
     * Value equality over name, value, id, showsubs and the children (compared the same way),
     * as used by indexOf and remove on a list of siblings.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof AttrJsp)) return false;
        AttrJsp that = (AttrJsp) o;
        return getName().equals(that.getName())
            && getValue().equals(that.getValue())
            && getId().equals(that.getId())
            && getShowsubs() == that.getShowsubs()
            && getNodes().equals(that.getNodes());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getName(), getValue(), getId(), getShowsubs(), getNodes());
    }
}
