package sygr.pots.app.model.diag;

import java.io.Serializable;

/**
* DiagSystemLine - One system in the diagnostics overview
*
* An instance of this class holds the identity and address of one system and the
* result of its check against the configuration buffer and of its ping. It is
* also the JSON body of a remote diagnostics request (only sysid is used there).
*
*/
public class DiagSystemLine implements Serializable, Comparable<DiagSystemLine> {

    // A_ERROR, B_WARNING, C_OK, D_NA, or "" when not tested
    private String status = "";
    // System id
    private String sysid = "";
    // System name
    private String sysname = "";
    // ACTIVE, INACTIVE or PAUSED
    private String sysstatus = "";
    // REGIO, CATCHER, STORE, REPORTER or BUNCH
    private String systype = "";
    // Store type of a STORE or BUNCH system
    private String storetype = "";
    // Description
    private String description = "";
    // Program version of the system, as text
    private String version = "";
    // URL of the system, from its system parameters
    private String url = "";
    // Application name of the system, from its system parameters
    private String appname = "";
    // Status of the comparison with the ConfigRepo buffer
    private String configrepo = "";
    // Status of the ping (D_NA for this system and for inactive ones)
    private String ping = "";

    // Getters and setters

    public String getStatus() {
        if (status == null) return ""; else return status;
    }
    public void setStatus(String s) {
        if (s == null) status = ""; else status = s;
    }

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

    public String getSysstatus() {
        if (sysstatus == null) return ""; else return sysstatus;
    }
    public void setSysstatus(String s) {
        if (s == null) sysstatus = ""; else sysstatus = s;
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

    public String getDescription() {
        if (description == null) return ""; else return description;
    }
    public void setDescription(String s) {
        if (s == null) description = ""; else description = s;
    }

    public String getVersion() {
        if (version == null) return ""; else return version;
    }
    public void setVersion(String s) {
        if (s == null) version = ""; else version = s;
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

    public String getConfigrepo() {
        if (configrepo == null) return ""; else return configrepo;
    }
    public void setConfigrepo(String s) {
        if (s == null) configrepo = ""; else configrepo = s;
    }

    public String getPing() {
        if (ping == null) return ""; else return ping;
    }
    public void setPing(String s) {
        if (s == null) ping = ""; else ping = s;
    }

    /**
     * Orders system lines by sysid, then by status, so that Collections.sort lists them by sysid.
     */
    @Override
    public int compareTo(DiagSystemLine o) {
        int c = getSysid().compareTo(o.getSysid());
        if (c != 0) return c;
        return getStatus().compareTo(o.getStatus());
    }
}
