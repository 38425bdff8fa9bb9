package sygr.pots.app.model.config;

import java.io.Serializable;
import java.time.Instant;
import java.util.Objects;

/**
* MsgConv - Message converter plug-in of a catcher system.
* 
* An instance of this class holds one row of table msgconv (key sysid+pluginid): a
* plug-in that converts the messages the catcher system takes in.
*
*/
public class MsgConv implements Serializable {

    // System id of the catcher
    private String sysid = "";
    // Plug-in id
    private String pluginid = "";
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

    public String getPluginid() {
        if (pluginid == null) return ""; else return pluginid;
    }
    public void setPluginid(String s) {
        if (s == null) pluginid = ""; else pluginid = s;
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
        if (!(o instanceof MsgConv)) return false;
        MsgConv that = (MsgConv) o;
        return getSysid().equals(that.getSysid())
            && getPluginid().equals(that.getPluginid())
            && getDeleted() == that.getDeleted();
    }

    @Override
    public int hashCode() {
        return Objects.hash(getSysid(), getPluginid(), getDeleted());
    }
}
