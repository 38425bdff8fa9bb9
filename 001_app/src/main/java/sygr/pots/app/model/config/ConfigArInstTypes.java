package sygr.pots.app.model.config;

import java.io.Serializable;
import java.time.Instant;
import java.util.Objects;

/**
* ConfigArInstTypes - One instance type of an active reader type.
* 
* An instance of this class holds one row of table configarinsttypes (key
* artype+insttype).
*
*/
public class ConfigArInstTypes implements Serializable {

    // Active reader type
    private String artype = "";
    // Instance type
    private String insttype = "";
    // Logical delete
    private boolean deleted = false;
    // Time of the last save
    private Instant lastmod = Instant.ofEpochMilli(0L);

    // Getters and setters

    public String getArtype() {
        if (artype == null) return ""; else return artype;
    }
    public void setArtype(String s) {
        if (s == null) artype = ""; else artype = s;
    }

    public String getInsttype() {
        if (insttype == null) return ""; else return insttype;
    }
    public void setInsttype(String s) {
        if (s == null) insttype = ""; else insttype = s;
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
        if (!(o instanceof ConfigArInstTypes)) return false;
        ConfigArInstTypes that = (ConfigArInstTypes) o;
        return getArtype().equals(that.getArtype())
            && getInsttype().equals(that.getInsttype())
            && getDeleted() == that.getDeleted();
    }

    @Override
    public int hashCode() {
        return Objects.hash(getArtype(), getInsttype(), getDeleted());
    }
}
