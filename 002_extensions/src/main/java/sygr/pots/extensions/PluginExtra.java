/*
 * Carries data handed to custom plug-ins: ten free-form string slots, a kind string and an Attr
 * tree. Every getter and setter keeps callers from seeing null. Strings fall back to an empty
 * string and the Attr falls back to a new instance, so a plug-in can read any field without a null
 * check, even on a freshly built object.
 */
package sygr.pots.extensions;

/**
* PluginExtra.java - Extra info for plugins.
* 
* This class contains extra info to help run custom plug-ins
*
*/
public class PluginExtra {

    // Extra values
    private String value0 = "";
    /**
     * The ten value slots have no fixed meaning in this class; each is read and written only
     * through its own getter and setter pair.
     */
    private String value1 = "";
    private String value2 = "";
    private String value3 = "";
    private String value4 = "";
    private String value5 = "";
    private String value6 = "";
    private String value7 = "";
    private String value8 = "";
    private String value9 = "";

    // Kind of the extra, e.g. SIMULATESYSTEMERROR
    private String extra = "";

    // Attributes of the extra
    private Attr attr = new Attr();

    // Getters and setters

    public String getExtra() {
        // All fields start non-null and no setter here stores null, so this fallback only matters
        // if the field is reached some other way.
        if (extra == null) return "";
        return extra;
    }
    public void setExtra(String s) {
        // A null argument is stored as an empty string, so a field set to null reads back the same
        // as one never set.
        if (s == null) {
            extra = "";
        }
        else {
            extra = s;
        }
    }

    public Attr getAttr() {
        // Unlike the string getters, this one writes the new Attr back into the field, so later
        // edits to the returned object stay attached to this PluginExtra.
        if (attr == null) attr = new Attr();
        return attr;
    }
    public void setAttr(Attr s) {
        if (s == null) {
            // Passing null resets to a new, empty Attr rather than clearing the field.
            attr = new Attr();
        }
        else {
            attr = s;
        }
    }

    public String getValue0() {
        if (value0 == null) return "";
        return value0;
    }
    public void setValue0(String s) {
        if (s == null) {
            value0 = "";
        }
        else {
            value0 = s;
        }
    }

    public String getValue1() {
        if (value1 == null) return "";
        return value1;
    }
    public void setValue1(String s) {
        if (s == null) {
            value1 = "";
        }
        else {
            value1 = s;
        }
    }

    public String getValue2() {
        if (value2 == null) return "";
        return value2;
    }
    public void setValue2(String s) {
        if (s == null) {
            value2 = "";
        }
        else {
            value2 = s;
        }
    }

    public String getValue3() {
        if (value3 == null) return "";
        return value3;
    }
    public void setValue3(String s) {
        if (s == null) {
            value3 = "";
        }
        else {
            value3 = s;
        }
    }

    public String getValue4() {
        if (value4 == null) return "";
        return value4;
    }
    public void setValue4(String s) {
        if (s == null) {
            value4 = "";
        }
        else {
            value4 = s;
        }
    }

    public String getValue5() {
        if (value5 == null) return "";
        return value5;
    }
    public void setValue5(String s) {
        if (s == null) {
            value5 = "";
        }
        else {
            value5 = s;
        }
    }

    public String getValue6() {
        if (value6 == null) return "";
        return value6;
    }
    public void setValue6(String s) {
        if (s == null) {
            value6 = "";
        }
        else {
            value6 = s;
        }
    }

    public String getValue7() {
        if (value7 == null) return "";
        return value7;
    }
    public void setValue7(String s) {
        if (s == null) {
            value7 = "";
        }
        else {
            value7 = s;
        }
    }

    public String getValue8() {
        if (value8 == null) return "";
        return value8;
    }
    public void setValue8(String s) {
        if (s == null) {
            value8 = "";
        }
        else {
            value8 = s;
        }
    }

    public String getValue9() {
        if (value9 == null) return "";
        return value9;
    }
    public void setValue9(String s) {
        if (s == null) {
            value9 = "";
        }
        else {
            value9 = s;
        }
    }
}
