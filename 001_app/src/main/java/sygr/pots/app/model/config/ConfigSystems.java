package sygr.pots.app.model.config;

import java.io.Serializable;
import java.time.Instant;
import java.util.Objects;

/**
* ConfigSystems - One system of the installation.
* 
* An instance of this class holds one row of table configsystems (key sysid): the
* identity, type, store type, status and version of a system.
*
*/
public class ConfigSystems implements Serializable {

    // System id
    private String sysid = "";
    // System name
    private String sysname = "";
    // System type: REGIO, CATCHER, STORE, REPORTER or BUNCH
    private String systype = "";
    // Store type of a STORE or BUNCH system
    private String storetype = "";
    // ACTIVE, INACTIVE or PAUSED
    private String sysstatus = "";
    // Description
    private String description = "";
    // Program version the system runs, e.g. 230927
    private int version = 0;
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

    public String getSysname() {
        if (sysname == null) return ""; else return sysname;
    }
    public void setSysname(String s) {
        if (s == null) sysname = ""; else sysname = s;
    }

    public String getSystype() {
        if (systype == null) return ""; else return systype;
    }
    public void setSystype(String s) {
        if (s == null) systype = ""; else systype = s;
    }

    public String getStoretype() {
        if (storetype == null) return ""; else return storetype;
    }
    public void setStoretype(String s) {
        if (s == null) storetype = ""; else storetype = s;
    }

    public String getSysstatus() {
        if (sysstatus == null) return ""; else return sysstatus;
    }
    public void setSysstatus(String s) {
        if (s == null) sysstatus = ""; else sysstatus = s;
    }

    public String getDescription() {
        if (description == null) return ""; else return description;
    }
    public void setDescription(String s) {
        if (s == null) description = ""; else description = s;
    }

    public int getVersion() {
        return version;
    }
    public void setVersion(int i) {
        version = i;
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
        if (!(o instanceof ConfigSystems)) return false;
        ConfigSystems that = (ConfigSystems) o;
        return getSysid().equals(that.getSysid())
            && getSysname().equals(that.getSysname())
            && getSystype().equals(that.getSystype())
            && getStoretype().equals(that.getStoretype())
            && getSysstatus().equals(that.getSysstatus())
            && getDescription().equals(that.getDescription())
            && getVersion() == that.getVersion()
            && getDeleted() == that.getDeleted();
    }

    @Override
    public int hashCode() {
        return Objects.hash(getSysid(), getSysname(), getSystype(), getStoretype(), getSysstatus(), getDescription(), getVersion(), getDeleted());
    }
}
