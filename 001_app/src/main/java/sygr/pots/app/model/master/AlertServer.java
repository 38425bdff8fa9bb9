package sygr.pots.app.model.master;

import java.io.Serializable;
import java.time.Instant;

/**
* AlertServer - Introduces an alert server
*
* An instance of this class holds the header of one server through which
* alerts are sent (table alertserver, key name). The server parameters
* are kept apart, see AlertServerComplete.
*/
public class AlertServer implements Serializable {

    // Name of the server (key)
    private String name = "";
    // Server type, e.g. MAIL
    private String astype = "";
    // Description of the server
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

    public String getAstype() {
        if (astype == null) return ""; else return astype;
    }
    public void setAstype(String s) {
        if (s == null) astype = ""; else astype = s;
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
