package sygr.pots.app.model.master;

import java.io.Serializable;
import java.time.Instant;

/**
* AlertTarget - Introduces an alert target
*
* An instance of this class holds one alert target, a named group of
* recipients (table alerttarget, key name). The recipients are its
* AlertTgtItem records. It also serves as the selection and edit form
* of the alert target screens.
*/
public class AlertTarget implements Serializable {

    // Name of the target (key)
    private String name = "";
    // Description of the target
    private String description = "";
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

    public String getDescription() {
        if (description == null) return ""; else return description;
    }
    public void setDescription(String s) {
        if (s == null) description = ""; else description = s;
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
