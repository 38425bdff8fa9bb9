package sygr.pots.app.model.trans;

import java.io.Serializable;
import java.time.Instant;

/**
* SysLog - One log line kept in the database
*
* An instance of this class holds one row of table syslog (key keytime,
* keyserial). The table is written and read through SqlmSysLogUtil; its column
* "class" is held in classname.
*
*/
public class SysLog implements Serializable {

    // Key: time of the entry
    private Instant keytime = Instant.ofEpochMilli(0L);
    // Key: serial number within keytime
    private int keyserial = 0;
    // Id of the logging system
    private String sysid = "";
    // Name of the logging system
    private String sysname = "";
    // Thread
    private String threadname = "";
    // Java class (column class)
    private String classname = "";
    // Method
    private String method = "";
    // Logger name
    private String logger = "";
    // Time of the log line
    private Instant logtime = Instant.ofEpochMilli(0L);
    // Severity
    private String severity = "";
    // Log text
    private String ltext = "";
    // Long text
    private String vtext = "";
    // Logical delete
    private boolean deleted = false;
    // Time of the last save
    private Instant lastmod = Instant.ofEpochMilli(0L);

    // Getters and setters

    public Instant getKeytime() {
        if (keytime == null) return Instant.ofEpochMilli(0L); else return keytime;
    }
    public void setKeytime(Instant t) {
        if (t == null) keytime = Instant.ofEpochMilli(0L); else keytime = t;
    }

    public int getKeyserial() {
        return keyserial;
    }
    public void setKeyserial(int i) {
        keyserial = i;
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

    public String getThreadname() {
        if (threadname == null) return ""; else return threadname;
    }
    public void setThreadname(String s) {
        if (s == null) threadname = ""; else threadname = s;
    }

    public String getClassname() {
        if (classname == null) return ""; else return classname;
    }
    public void setClassname(String s) {
        if (s == null) classname = ""; else classname = s;
    }

    public String getMethod() {
        if (method == null) return ""; else return method;
    }
    public void setMethod(String s) {
        if (s == null) method = ""; else method = s;
    }

    public String getLogger() {
        if (logger == null) return ""; else return logger;
    }
    public void setLogger(String s) {
        if (s == null) logger = ""; else logger = s;
    }

    public Instant getLogtime() {
        if (logtime == null) return Instant.ofEpochMilli(0L); else return logtime;
    }
    public void setLogtime(Instant t) {
        if (t == null) logtime = Instant.ofEpochMilli(0L); else logtime = t;
    }

    public String getSeverity() {
        if (severity == null) return ""; else return severity;
    }
    public void setSeverity(String s) {
        if (s == null) severity = ""; else severity = s;
    }

    public String getLtext() {
        if (ltext == null) return ""; else return ltext;
    }
    public void setLtext(String s) {
        if (s == null) ltext = ""; else ltext = s;
    }

    public String getVtext() {
        if (vtext == null) return ""; else return vtext;
    }
    public void setVtext(String s) {
        if (s == null) vtext = ""; else vtext = s;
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
}
