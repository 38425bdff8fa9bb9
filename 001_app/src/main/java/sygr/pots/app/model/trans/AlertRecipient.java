package sygr.pots.app.model.trans;

import java.io.Serializable;

/**
* AlertRecipient - One recipient of an alert
*
* An instance of this class holds the kind of a recipient (e.g. MAIL) and its
* address.
*
*/
public class AlertRecipient implements Serializable {

    // Kind of recipient, e.g. MAIL
    private String aitype = "";
    // Address, e.g. the mail address
    private String value = "";

    // Getters and setters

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
