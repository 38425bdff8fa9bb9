package sygr.pots.app.model.trans;

import java.io.Serializable;

import sygr.pots.app.model.form.AttrJspForm;

/**
* AttrJspControl - State of the attribute editor
*
* An instance of this class holds where the attribute editor stands in the
* AttrJsp tree, whether the tree is still empty, and what an undo returns to.
*
*/
public class AttrJspControl implements Serializable {

    // The tree has no nodes yet
    private boolean attrisinitial = false;
    // Id (dot path) of the current node; "" is the root
    private String location = "";
    // Tree before the last change, for undo
    private AttrJsp previousajsp = new AttrJsp();
    // Form before the last change, for undo
    private AttrJspForm previousajform = new AttrJspForm();
    // Location before the last change, for undo
    private String previouslocation = "";
    // An undo state is stored
    private boolean undopossible = false;

    // Getters and setters

    public boolean getAttrisinitial() {
        return attrisinitial;
    }
    public void setAttrisinitial(boolean b) {
        attrisinitial = b;
    }

    public String getLocation() {
        if (location == null) return ""; else return location;
    }
    public void setLocation(String s) {
        if (s == null) location = ""; else location = s;
    }

    public AttrJsp getPreviousajsp() {
        if (previousajsp == null) previousajsp = new AttrJsp();
        return previousajsp;
    }
    public void setPreviousajsp(AttrJsp o) {
        if (o == null) previousajsp = new AttrJsp(); else previousajsp = o;
    }

    public AttrJspForm getPreviousajform() {
        if (previousajform == null) previousajform = new AttrJspForm();
        return previousajform;
    }
    public void setPreviousajform(AttrJspForm o) {
        if (o == null) previousajform = new AttrJspForm(); else previousajform = o;
    }

    public String getPreviouslocation() {
        if (previouslocation == null) return ""; else return previouslocation;
    }
    public void setPreviouslocation(String s) {
        if (s == null) previouslocation = ""; else previouslocation = s;
    }

    public boolean getUndopossible() {
        return undopossible;
    }
    public void setUndopossible(boolean b) {
        undopossible = b;
    }
}
