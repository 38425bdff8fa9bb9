package sygr.pots.app.model.config;

import java.io.Serializable;
import java.time.Instant;
import java.util.Objects;

/**
* ConfigDatabases - One database of the installation.
* 
* An instance of this class holds one row of table configdatabases (key dbid); it is
* also kept in db.json. The connection parameters are in ConfigDbParams.
*
*/
public class ConfigDatabases implements Serializable {

    // Database id
    private String dbid = "";
    // Database type, e.g. SQLM
    private String dbtype = "";
    // Usage, e.g. CENTRAL
    private String dbusage = "";
    // ACTIVE, INACTIVE, DAMAGED, OBSOLETE, OFFLINE or ALIEN
    private String dbstatus = "";
    // Description
    private String description = "";
    // Schema version of the database, e.g. 230927
    private int version = 0;
    // Logical delete
    private boolean deleted = false;
    // Time of the last save
    private Instant lastmod = Instant.ofEpochMilli(0L);

    // Getters and setters

    public String getDbid() {
        if (dbid == null) return ""; else return dbid;
    }
    public void setDbid(String s) {
        if (s == null) dbid = ""; else dbid = s;
    }

    public String getDbtype() {
        if (dbtype == null) return ""; else return dbtype;
    }
    public void setDbtype(String s) {
        if (s == null) dbtype = ""; else dbtype = s;
    }

    public String getDbusage() {
        if (dbusage == null) return ""; else return dbusage;
    }
    public void setDbusage(String s) {
        if (s == null) dbusage = ""; else dbusage = s;
    }

    public String getDbstatus() {
        if (dbstatus == null) return ""; else return dbstatus;
    }
    public void setDbstatus(String s) {
        if (s == null) dbstatus = ""; else dbstatus = s;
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
        if (!(o instanceof ConfigDatabases)) return false;
        ConfigDatabases that = (ConfigDatabases) o;
        return getDbid().equals(that.getDbid())
            && getDbtype().equals(that.getDbtype())
            && getDbusage().equals(that.getDbusage())
            && getDbstatus().equals(that.getDbstatus())
            && getDescription().equals(that.getDescription())
            && getVersion() == that.getVersion()
            && getDeleted() == that.getDeleted();
    }

    @Override
    public int hashCode() {
        return Objects.hash(getDbid(), getDbtype(), getDbusage(), getDbstatus(), getDescription(), getVersion(), getDeleted());
    }
}
