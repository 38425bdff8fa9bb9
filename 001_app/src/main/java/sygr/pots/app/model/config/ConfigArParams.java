package sygr.pots.app.model.config;

import java.io.Serializable;
import java.time.Instant;
import java.util.Objects;

/**
* ConfigArParams - One parameter of an active reader instance type.
* 
* An instance of this class holds one row of table configarparams (key
* artype+insttype+param).
*
*/
public class ConfigArParams implements Serializable {

    // Active reader type
    private String artype = "";
    // Instance type
    private String insttype = "";
    // Parameter name
    private String param = "";
    // Parameter value
    private String value = "";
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
        if (!(o instanceof ConfigArParams)) return false;
        ConfigArParams that = (ConfigArParams) o;
        return getArtype().equals(that.getArtype())
            && getInsttype().equals(that.getInsttype())
            && getParam().equals(that.getParam())
            && getValue().equals(that.getValue())
            && getDeleted() == that.getDeleted();
    }

    @Override
    public int hashCode() {
        return Objects.hash(getArtype(), getInsttype(), getParam(), getValue(), getDeleted());
    }
}
