package sygr.pots.app.model.diag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;

/**
* DiagProcessor - Diagnosis of one processor type
*
* An instance of this class holds the processor type (e.g. WORKER), one entry
* per running process of that type, and the status, logs and reload messages.
*
*/
public class DiagProcessor implements Serializable, Comparable<DiagProcessor> {

    // Processor type
    private String proctype = "";
    // A_ERROR, B_WARNING, C_OK, D_NA, or "" when not tested
    private String status = "";
    // Log lines for the display
    private ArrayList<String> logs = new ArrayList<>();
    // Reload messages (RELOADCONFIG parameter names) asked for by the tests
    private HashSet<String> messages = new HashSet<>();
    // One entry per process
    private ArrayList<DiagProcess> procs = new ArrayList<>();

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

    /**
     * Appends one process; a null entry is ignored.
     */
    public void addProc(DiagProcess p) {
        if (p == null) return;
        getProcs().add(p);
    }

    // Getters and setters

    public String getProctype() {
        if (proctype == null) return ""; else return proctype;
    }
    public void setProctype(String s) {
        if (s == null) proctype = ""; else proctype = s;
    }

    public String getStatus() {
        if (status == null) return ""; else return status;
    }
    public void setStatus(String s) {
        if (s == null) status = ""; else status = s;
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

    public ArrayList<DiagProcess> getProcs() {
        if (procs == null) procs = new ArrayList<>();
        return procs;
    }
    public void setProcs(ArrayList<DiagProcess> l) {
        if (l == null) procs = new ArrayList<>(); else procs = l;
    }

    /**
     * Orders processor types by proctype, then by status, so that Collections.sort lists them by proctype.
     */
    @Override
    public int compareTo(DiagProcessor o) {
        int c = getProctype().compareTo(o.getProctype());
        if (c != 0) return c;
        return getStatus().compareTo(o.getStatus());
    }
}
