package sygr.pots.app.model.form;

import java.io.Serializable;

/**
* ConfigSysEdit - Edit form of a system.
* 
* An instance of this class holds one system (or store type) as shown on and
* posted from the system add/edit page.
*
*/
public class ConfigSysEdit implements Serializable {

    // REGIO, CATCHER, STORE, REPORTER, BUNCH or STORETYPE
    private String systype = "";
    private String sysid = "";
    private String sysname = "";
    private String description = "";
    private String storetype = "";
    private String dbid = "";

    // Getters and setters

    public String getSystype() {
        if (systype == null) return ""; else return systype;
    }
    public void setSystype(String s) {
        if (s == null) systype = ""; else systype = s;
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

    public String getDescription() {
        if (description == null) return ""; else return description;
    }
    public void setDescription(String s) {
        if (s == null) description = ""; else description = s;
    }

    public String getStoretype() {
        if (storetype == null) return ""; else return storetype;
    }
    public void setStoretype(String s) {
        if (s == null) storetype = ""; else storetype = s;
    }

    public String getDbid() {
        if (dbid == null) return ""; else return dbid;
    }
    public void setDbid(String s) {
        if (s == null) dbid = ""; else dbid = s;
    }
}
