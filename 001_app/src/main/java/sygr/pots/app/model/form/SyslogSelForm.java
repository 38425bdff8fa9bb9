package sygr.pots.app.model.form;

import java.io.Serializable;

/**
* SyslogSelForm - Selection form of the system log.
* 
* An instance of this class holds the filters of a system log query: system
* name, logger, thread name and text ("*" or "%" as wildcard), the log time
* range, and the maximum number of lines.
*
*/
public class SyslogSelForm implements Serializable {

    private String sysname = "";
    private String logger = "";
    private String threadname = "";
    private String ltext = "";
    // Log time range as date text
    private String logtimefrom = "";
    private String logtimeto = "";
    // Maximum number of lines returned
    private int maxlines = 0;

    // Getters and setters

    public String getSysname() {
        if (sysname == null) return ""; else return sysname;
    }
    public void setSysname(String s) {
        if (s == null) sysname = ""; else sysname = s;
    }

    public String getLogger() {
        if (logger == null) return ""; else return logger;
    }
    public void setLogger(String s) {
        if (s == null) logger = ""; else logger = s;
    }

    public String getThreadname() {
        if (threadname == null) return ""; else return threadname;
    }
    public void setThreadname(String s) {
        if (s == null) threadname = ""; else threadname = s;
    }

    public String getLtext() {
        if (ltext == null) return ""; else return ltext;
    }
    public void setLtext(String s) {
        if (s == null) ltext = ""; else ltext = s;
    }

    public String getLogtimefrom() {
        if (logtimefrom == null) return ""; else return logtimefrom;
    }
    public void setLogtimefrom(String s) {
        if (s == null) logtimefrom = ""; else logtimefrom = s;
    }

    public String getLogtimeto() {
        if (logtimeto == null) return ""; else return logtimeto;
    }
    public void setLogtimeto(String s) {
        if (s == null) logtimeto = ""; else logtimeto = s;
    }

    public int getMaxlines() {
        return maxlines;
    }
    public void setMaxlines(int i) {
        maxlines = i;
    }
}
