package sygr.pots.app.model;

import java.io.Serializable;

/**
* SysIdent - The identity of a system.
* 
* An instance of this class holds the content of config.json: the id, name, type and
* store type of the running system. An empty sysid means the system is not configured.
*
*/
public class SysIdent implements Serializable {

    // System id
    private String sysid = "";

    // System name
    private String sysname = "";

    // System type: REGIO, CATCHER, STORE, REPORTER or BUNCH
    private String systype = "";

    // Store type of a STORE or BUNCH system
    private String storetype = "";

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

    /**
     * One line for the log, e.g. "sysid=S1, sysname=Main, systype=BUNCH, storetype=DEFAULT".
     */
    @Override
    public String toString() {
        return "sysid=" + getSysid() + ", sysname=" + getSysname() + ", systype=" + getSystype()
            + ", storetype=" + getStoretype();
    }
}
