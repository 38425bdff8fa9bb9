package sygr.pots.app.model.config;

import java.io.Serializable;
import java.time.Instant;
import java.util.Objects;

/**
* ConfigCatcherDbLink - Link of a catcher system to a database.
* 
* An instance of this class holds one row of table configcatcherdblink (key dbid+sysid):
* a database that the catcher system uses.
*
*/
public class ConfigCatcherDbLink implements Serializable {

    // System id of the catcher
    private String sysid = "";
    // Database id
    private String dbid = "";
    // Logical delete
    private boolean deleted = false;
    // Time of the last save
    private Instant lastmod = Instant.ofEpochMilli(0L);

    // Getters and setters

    public String getSysid() {
        if (sysid == null) return ""; else return sysid;
    }
    public void setSysid(String s) {
        if (s == null) sysid = ""; else sysid = s;
    }

    public String getDbid() {
        if (dbid == null) return ""; else return dbid;
    }
    public void setDbid(String s) {
        if (s == null) dbid = ""; else dbid = s;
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
        if (!(o instanceof ConfigCatcherDbLink)) return false;
        ConfigCatcherDbLink that = (ConfigCatcherDbLink) o;
        return getSysid().equals(that.getSysid())
            && getDbid().equals(that.getDbid())
            && getDeleted() == that.getDeleted();
    }

    @Override
    public int hashCode() {
        return Objects.hash(getSysid(), getDbid(), getDeleted());
    }
}
