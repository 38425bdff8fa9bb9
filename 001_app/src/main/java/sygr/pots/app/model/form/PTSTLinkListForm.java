package sygr.pots.app.model.form;

import java.io.Serializable;

/**
* PTSTLinkListForm - One row of the pot type - store type link list.
* 
* An instance of this class holds the pot type and store type of one link.
*
*/
public class PTSTLinkListForm implements Serializable {

    private String pottype = "";
    private String storetype = "";

    // Getters and setters

    public String getPottype() {
        if (pottype == null) return ""; else return pottype;
    }
    public void setPottype(String s) {
        if (s == null) pottype = ""; else pottype = s;
    }

    public String getStoretype() {
        if (storetype == null) return ""; else return storetype;
    }
    public void setStoretype(String s) {
        if (s == null) storetype = ""; else storetype = s;
    }
}
