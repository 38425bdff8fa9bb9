package sygr.pots.app.model.config;

import java.io.Serializable;
import java.time.Instant;
import java.util.Objects;

/**
* ConfigGeneral - One general configuration parameter.
* 
* An instance of this class holds one row of table configgeneral (key
* systype+subid+param1+param2+param3), e.g. a queue length of a PROCESSOR, a parameter of
* an alert server or the REGISTRATION key.
*
*/
public class ConfigGeneral implements Serializable {

    // Group of the parameter, e.g. PROCESSOR or REGISTRATION
    private String systype = "";
    // Sub id within the group
    private String subid = "";
    // First name part
    private String param1 = "";
    // Second name part
    private String param2 = "";
    // Third name part
    private String param3 = "";
    // Value
    private String value = "";
    // Logical delete
    private boolean deleted = false;
    // Time of the last save
    private Instant lastmod = Instant.ofEpochMilli(0L);

    // Getters and setters

    public String getSystype() {
        if (systype == null) return ""; else return systype;
    }
    public void setSystype(String s) {
        if (s == null) systype = ""; else systype = s;
    }

    public String getSubid() {
        if (subid == null) return ""; else return subid;
    }
    public void setSubid(String s) {
        if (s == null) subid = ""; else subid = s;
    }

    public String getParam1() {
        if (param1 == null) return ""; else return param1;
    }
    public void setParam1(String s) {
        if (s == null) param1 = ""; else param1 = s;
    }

    public String getParam2() {
        if (param2 == null) return ""; else return param2;
    }
    public void setParam2(String s) {
        if (s == null) param2 = ""; else param2 = s;
    }

    public String getParam3() {
        if (param3 == null) return ""; else return param3;
    }
    public void setParam3(String s) {
        if (s == null) param3 = ""; else param3 = s;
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
        if (!(o instanceof ConfigGeneral)) return false;
        ConfigGeneral that = (ConfigGeneral) o;
        return getSystype().equals(that.getSystype())
            && getSubid().equals(that.getSubid())
            && getParam1().equals(that.getParam1())
            && getParam2().equals(that.getParam2())
            && getParam3().equals(that.getParam3())
            && getValue().equals(that.getValue())
            && getDeleted() == that.getDeleted();
    }

    @Override
    public int hashCode() {
        return Objects.hash(getSystype(), getSubid(), getParam1(), getParam2(), getParam3(), getValue(), getDeleted());
    }
}
