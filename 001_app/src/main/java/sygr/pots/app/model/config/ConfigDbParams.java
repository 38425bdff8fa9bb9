package sygr.pots.app.model.config;

import java.io.Serializable;
import java.time.Instant;
import java.util.Objects;

/**
* ConfigDbParams - One connection parameter of a database.
* 
* An instance of this class holds one row of table configdbparams (key dbid+param),
* e.g. the URL, USER or PASSWORD of a database; it is also kept in db.json.
*
*/
public class ConfigDbParams implements Serializable {

    // Database id
    private String dbid = "";
    // Parameter name
    private String param = "";
    // Parameter value
    private String value = "";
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

    public String getParam() {
        if (param == null) return ""; else return param;
    }
    public void setParam(String s) {
        if (s == null) param = ""; else param = s;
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
        if (!(o instanceof ConfigDbParams)) return false;
        ConfigDbParams that = (ConfigDbParams) o;
        return getDbid().equals(that.getDbid())
            && getParam().equals(that.getParam())
            && getValue().equals(that.getValue())
            && getDeleted() == that.getDeleted();
    }

    @Override
    public int hashCode() {
        return Objects.hash(getDbid(), getParam(), getValue(), getDeleted());
    }
}
