package sygr.pots.app.model.diag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;

/**
* DiagProcessors - Processors section of a diagnostics report
*
* An instance of this class holds one entry per processor type running on the
* system, and the status, logs and reload messages of the section.
*
*/
public class DiagProcessors implements Serializable {

    // A_ERROR, B_WARNING, C_OK, D_NA, or "" when not tested
    private String status = "";
    // Log lines for the display
    private ArrayList<String> logs = new ArrayList<>();
    // Reload messages (RELOADCONFIG parameter names) asked for by the tests
    private HashSet<String> messages = new HashSet<>();
    // One entry per processor type
    private ArrayList<DiagProcessor> prcs = new ArrayList<>();

    /**
     * Appends one log line; a null line is ignored.
     */
    public void addLog(String s) {
        if (s == null) return;
        getLogs().add(s);
    }

    /**
     * Appends one processor type; a null entry is ignored.
     */
    public void addPrc(DiagProcessor p) {
        if (p == null) return;
        getPrcs().add(p);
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

    public ArrayList<DiagProcessor> getPrcs() {
        if (prcs == null) prcs = new ArrayList<>();
        return prcs;
    }
    public void setPrcs(ArrayList<DiagProcessor> l) {
        if (l == null) prcs = new ArrayList<>(); else prcs = l;
    }
}
