package sygr.pots.app.model.diag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;

/**
* DiagDbLine - Diagnosis of one database
*
* An instance of this class holds the configured data of one database, its real
* status, and the results of the checks: status and version comparison, write and
* read test, comparison with the ConfigRepo buffer and with db.json, and linkage.
*
*/
public class DiagDbLine implements Serializable, Comparable<DiagDbLine> {

    // A_ERROR, B_WARNING, C_OK, D_NA, or "" when not tested
    private String status = "";
    // Database id
    private String dbid = "";
    // Configured status
    private String dbstatus = "";
    // Database type, e.g. SQLM
    private String dbtype = "";
    // Usage, e.g. CENTRAL
    private String dbusage = "";
    // Description
    private String description = "";
    // Configured version, as text
    private String version = "";
    // Actual status found in the database
    private String realstatus = "";
    // Configured against actual status
    private String comparestatus = "";
    // YES or NO
    private String formatted = "";
    // Program version of the system, as text
    private String sysversion = "";
    // Database version against program version
    private String compareversion = "";
    // Status of the write test
    private String write = "";
    // Status of the read test
    private String read = "";
    // Status of the comparison with the ConfigRepo buffer
    private String configrepo = "";
    // Status of the comparison with db.json
    private String dbjson = "";
    // YES or NO: a dedicated EntityRepo could be obtained
    private String erok = "";
    // YES or NO: the database is linked to a system or store type
    private String linked = "";
    // Log lines for the display
    private ArrayList<String> logs = new ArrayList<>();
    // Reload messages (RELOADCONFIG parameter names) asked for by the tests
    private HashSet<String> messages = new HashSet<>();

    /**
     * Appends one log line; a null line is ignored.
     */
    public void addLog(String s) {
        if (s == null) return;
        getLogs().add(s);
    }

    /**
     * Adds one reload message (a RELOADCONFIG parameter name such as CONFIGCHANGEDB); the set
     * keeps each name once. A null name is ignored.
     */
    public void addMessage(String s) {
        if (s == null) return;
        getMessages().add(s);
    }

    // Getters and setters

    public String getStatus() {
        if (status == null) return ""; else return status;
    }
    public void setStatus(String s) {
        if (s == null) status = ""; else status = s;
    }

    public String getDbid() {
        if (dbid == null) return ""; else return dbid;
    }
    public void setDbid(String s) {
        if (s == null) dbid = ""; else dbid = s;
    }

    public String getDbstatus() {
        if (dbstatus == null) return ""; else return dbstatus;
    }
    public void setDbstatus(String s) {
        if (s == null) dbstatus = ""; else dbstatus = s;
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

    public String getRealstatus() {
        if (realstatus == null) return ""; else return realstatus;
    }
    public void setRealstatus(String s) {
        if (s == null) realstatus = ""; else realstatus = s;
    }

    public String getComparestatus() {
        if (comparestatus == null) return ""; else return comparestatus;
    }
    public void setComparestatus(String s) {
        if (s == null) comparestatus = ""; else comparestatus = s;
    }

    public String getFormatted() {
        if (formatted == null) return ""; else return formatted;
    }
    public void setFormatted(String s) {
        if (s == null) formatted = ""; else formatted = s;
    }

    public String getSysversion() {
        if (sysversion == null) return ""; else return sysversion;
    }
    public void setSysversion(String s) {
        if (s == null) sysversion = ""; else sysversion = s;
    }

    public String getCompareversion() {
        if (compareversion == null) return ""; else return compareversion;
    }
    public void setCompareversion(String s) {
        if (s == null) compareversion = ""; else compareversion = s;
    }

    public String getWrite() {
        if (write == null) return ""; else return write;
    }
    public void setWrite(String s) {
        if (s == null) write = ""; else write = s;
    }

    public String getRead() {
        if (read == null) return ""; else return read;
    }
    public void setRead(String s) {
        if (s == null) read = ""; else read = s;
    }

    public String getConfigrepo() {
        if (configrepo == null) return ""; else return configrepo;
    }
    public void setConfigrepo(String s) {
        if (s == null) configrepo = ""; else configrepo = s;
    }

    public String getDbjson() {
        if (dbjson == null) return ""; else return dbjson;
    }
    public void setDbjson(String s) {
        if (s == null) dbjson = ""; else dbjson = s;
    }

    public String getErok() {
        if (erok == null) return ""; else return erok;
    }
    public void setErok(String s) {
        if (s == null) erok = ""; else erok = s;
    }

    public String getLinked() {
        if (linked == null) return ""; else return linked;
    }
    public void setLinked(String s) {
        if (s == null) linked = ""; else linked = s;
    }

    public ArrayList<String> getLogs() {
        if (logs == null) logs = new ArrayList<>();
        return logs;
    }
    public void setLogs(ArrayList<String> l) {
        if (l == null) logs = new ArrayList<>(); else logs = l;
    }

    public HashSet<String> getMessages() {
        if (messages == null) messages = new HashSet<>();
        return messages;
    }
    public void setMessages(HashSet<String> l) {
        if (l == null) messages = new HashSet<>(); else messages = l;
    }

    /**
     * Orders database lines by dbid, then by status, so that Collections.sort lists them by dbid.
     */
    @Override
    public int compareTo(DiagDbLine o) {
        int c = getDbid().compareTo(o.getDbid());
        if (c != 0) return c;
        return getStatus().compareTo(o.getStatus());
    }
}
