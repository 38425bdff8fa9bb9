package sygr.pots.app.model.config;

import java.io.Serializable;
import java.time.Instant;
import java.util.Objects;

/**
* ConfigSysParams - The connection parameters of a system.
* 
* An instance of this class holds one row of table configsysparams (key sysid): where
* the system is reached (url, appname), its REST account and its admin password.
*
*/
public class ConfigSysParams implements Serializable {

    // System id
    private String sysid = "";
    // Server URL of the system
    private String url = "";
    // Application path under the URL
    private String appname = "";
    // REST user
    private String restuser = "";
    // REST password
    private String restpassword = "";
    // Admin password, stored as formPass gives it
    private String adminpassword = "";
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

    public String getUrl() {
        if (url == null) return ""; else return url;
    }
    public void setUrl(String s) {
        if (s == null) url = ""; else url = s;
    }

    public String getAppname() {
        if (appname == null) return ""; else return appname;
    }
    public void setAppname(String s) {
        if (s == null) appname = ""; else appname = s;
    }

    public String getRestuser() {
        if (restuser == null) return ""; else return restuser;
    }
    public void setRestuser(String s) {
        if (s == null) restuser = ""; else restuser = s;
    }

    public String getRestpassword() {
        if (restpassword == null) return ""; else return restpassword;
    }
    public void setRestpassword(String s) {
        if (s == null) restpassword = ""; else restpassword = s;
    }

    public String getAdminpassword() {
        if (adminpassword == null) return ""; else return adminpassword;
    }
    public void setAdminpassword(String s) {
        if (s == null) adminpassword = ""; else adminpassword = s;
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
        if (!(o instanceof ConfigSysParams)) return false;
        ConfigSysParams that = (ConfigSysParams) o;
        return getSysid().equals(that.getSysid())
            && getUrl().equals(that.getUrl())
            && getAppname().equals(that.getAppname())
            && getRestuser().equals(that.getRestuser())
            && getRestpassword().equals(that.getRestpassword())
            && getAdminpassword().equals(that.getAdminpassword())
            && getDeleted() == that.getDeleted();
    }

    @Override
    public int hashCode() {
        return Objects.hash(getSysid(), getUrl(), getAppname(), getRestuser(), getRestpassword(), getAdminpassword(), getDeleted());
    }
}
