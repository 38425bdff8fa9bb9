package sygr.pots.app.model.diag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;

/**
* DiagBgProcess - Background processes section of a diagnostics report
*
* An instance of this class holds one line per background process of the
* scheduler, and the status, logs and reload messages of the section.
*
*/
public class DiagBgProcess implements Serializable {

    // A_ERROR, B_WARNING, C_OK, D_NA, or "" when not tested
    private String status = "";
    // Log lines for the display
    private ArrayList<String> logs = new ArrayList<>();
    // Reload messages (RELOADCONFIG parameter names) asked for by the tests
    private HashSet<String> messages = new HashSet<>();
    // One line per background process
    private ArrayList<DiagBgProcessLine> bps = new ArrayList<>();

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

    public ArrayList<DiagBgProcessLine> getBps() {
        if (bps == null) bps = new ArrayList<>();
        return bps;
    }
    public void setBps(ArrayList<DiagBgProcessLine> l) {
        if (l == null) bps = new ArrayList<>(); else bps = l;
    }
}
