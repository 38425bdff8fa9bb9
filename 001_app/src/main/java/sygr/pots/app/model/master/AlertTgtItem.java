package sygr.pots.app.model.master;

import java.io.Serializable;
import java.time.Instant;

/**
* AlertTgtItem - Introduces an item of an alert target
*
* An instance of this class holds one recipient of an alert target
* (table alerttgtitem, key name + itemname): a mail address, or another
* target when the type is TARGET. It also serves as the selection and
* edit form of the alert target item screens.
*/
public class AlertTgtItem implements Serializable {

    // Name of the target the item belongs to (key)
    private String name = "";
    // Name of the item within the target (key)
    private String itemname = "";
    // Item type, e.g. MAIL or TARGET
    private String aitype = "";
    // Recipient: mail address, or the name of the target for type TARGET
    private String value = "";
    // Logical delete flag (column deleted)
    private boolean deleted = false;
    // Time of the last change of the row (column lastmod)
    private Instant lastmod = Instant.ofEpochMilli(0L);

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

    public boolean getDeleted() {
        return deleted;
    }
    public void setDeleted(boolean b) {
        deleted = b;
    }

    public Instant getLastmod() {
        if (lastmod == null) return Instant.ofEpochMilli(0L); else return lastmod;
    }
    public void setLastmod(Instant s) {
        if (s == null) lastmod = Instant.ofEpochMilli(0L); else lastmod = s;
    }
}
