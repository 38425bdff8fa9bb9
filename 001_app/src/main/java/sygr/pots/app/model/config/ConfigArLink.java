package sygr.pots.app.model.config;

import java.io.Serializable;
import java.time.Instant;
import java.util.Objects;

/**
* ConfigArLink - Link of an active reader type to a catcher system.
* 
* An instance of this class holds one row of table configarlink (key artype+catcherid).
*
*/
public class ConfigArLink implements Serializable {

    // System id of the catcher
    private String catcherid = "";
    // Active reader type
    private String artype = "";
    // Logical delete
    private boolean deleted = false;
    // Time of the last save
    private Instant lastmod = Instant.ofEpochMilli(0L);

    // Getters and setters

    public String getCatcherid() {
        if (catcherid == null) return ""; else return catcherid;
    }
    public void setCatcherid(String s) {
        if (s == null) catcherid = ""; else catcherid = s;
    }

    public String getArtype() {
        if (artype == null) return ""; else return artype;
    }
    public void setArtype(String s) {
        if (s == null) artype = ""; else artype = s;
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
    public void setLastmod(Instant t) {
        if (t == null) lastmod = Instant.ofEpochMilli(0L); else lastmod = t;
    }

    /**
     * Value equality over every column except lastmod, which only records when the row was
     * last saved. Records read from two sources (database, ConfigRepo buffer, db.json) are
     * compared this way; the getters are compared, so null and the default count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ConfigArLink)) return false;
        ConfigArLink that = (ConfigArLink) o;
        return getCatcherid().equals(that.getCatcherid())
            && getArtype().equals(that.getArtype())
            && getDeleted() == that.getDeleted();
    }

    @Override
    public int hashCode() {
        return Objects.hash(getCatcherid(), getArtype(), getDeleted());
    }
}
