package sygr.pots.app.model.trans;

import java.io.Serializable;

/**
* FileContentSelector - One object of an uploaded file, for selection
*
* An instance of this class holds the display text and up to four key values of
* one uploaded master data object, whether it exists already, and whether the
* user selected it for saving.
*
*/
public class FileContentSelector implements Serializable {

    // Display text; starts with "(!) " when the object exists
    private String text = "";
    // Key values of the object, as many as its kind has
    private String key0 = "";
    private String key1 = "";
    private String key2 = "";
    private String key3 = "";
    // The object exists already
    private boolean exists = false;
    // Selected for saving
    private boolean selected = false;

    // Getters and setters

    public String getText() {
        if (text == null) return ""; else return text;
    }
    public void setText(String s) {
        if (s == null) text = ""; else text = s;
    }

    public String getKey0() {
        if (key0 == null) return ""; else return key0;
    }
    public void setKey0(String s) {
        if (s == null) key0 = ""; else key0 = s;
    }

    public String getKey1() {
        if (key1 == null) return ""; else return key1;
    }
    public void setKey1(String s) {
        if (s == null) key1 = ""; else key1 = s;
    }

    public String getKey2() {
        if (key2 == null) return ""; else return key2;
    }
    public void setKey2(String s) {
        if (s == null) key2 = ""; else key2 = s;
    }

    public String getKey3() {
        if (key3 == null) return ""; else return key3;
    }
    public void setKey3(String s) {
        if (s == null) key3 = ""; else key3 = s;
    }

    public boolean getExists() {
        return exists;
    }
    public void setExists(boolean b) {
        exists = b;
    }

    public boolean getSelected() {
        return selected;
    }
    public void setSelected(boolean b) {
        selected = b;
    }
}
