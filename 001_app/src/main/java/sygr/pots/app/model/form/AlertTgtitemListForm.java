package sygr.pots.app.model.form;

import java.io.Serializable;

/**
* AlertTgtitemListForm - One row of the alert target item list.
* 
* An instance of this class holds one item of an alert target: the target name,
* the item name, the item type (MAIL, TARGET, ...) and its value.
*
*/
public class AlertTgtitemListForm implements Serializable {

    // Target name and item name (keys of the row actions)
    private String name = "";
    private String itemname = "";
    // Item type, e.g. MAIL or TARGET
    private String aitype = "";
    // Mail address, or the name of the nested target
    private String value = "";

    // Getters and setters

    public String getName() {
        if (name == null) return ""; else return name;
    }
    public void setName(String s) {
        if (s == null) name = ""; else name = s;
    }

    public String getItemname() {
        if (itemname == null) return ""; else return itemname;
    }
    public void setItemname(String s) {
        if (s == null) itemname = ""; else itemname = s;
    }

    public String getAitype() {
        if (aitype == null) return ""; else return aitype;
    }
    public void setAitype(String s) {
        if (s == null) aitype = ""; else aitype = s;
    }

    public String getValue() {
        if (value == null) return ""; else return value;
    }
    public void setValue(String s) {
        if (s == null) value = ""; else value = s;
    }
}
