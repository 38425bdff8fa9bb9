package sygr.pots.app.model.diag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;

/**
* DiagProcess - Diagnosis of one process
*
* An instance of this class holds one line per checked element of a process (or
* of the miscellaneous section), and the status, logs and reload messages.
*
*/
public class DiagProcess implements Serializable {

    // Process id
    private String processid = "";
    // A_ERROR, B_WARNING, C_OK, D_NA, or "" when not tested
    private String status = "";
    // One line per checked element
    private ArrayList<DiagProcessLine> lines = new ArrayList<>();
    // Log lines for the display
    private ArrayList<String> logs = new ArrayList<>();
    // Reload messages (RELOADCONFIG parameter names) asked for by the tests
    private HashSet<String> messages = new HashSet<>();

    /**
     * Appends one element line; a null line is ignored.
     */
    public void addLine(DiagProcessLine l) {
        if (l == null) return;
        getLines().add(l);
    }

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

    public String getProcessid() {
        if (processid == null) return ""; else return processid;
    }
    public void setProcessid(String s) {
        if (s == null) processid = ""; else processid = s;
    }

    public String getStatus() {
        if (status == null) return ""; else return status;
    }
    public void setStatus(String s) {
        if (s == null) status = ""; else status = s;
    }

    public ArrayList<DiagProcessLine> getLines() {
        if (lines == null) lines = new ArrayList<>();
        return lines;
    }
    public void setLines(ArrayList<DiagProcessLine> l) {
        if (l == null) lines = new ArrayList<>(); else lines = l;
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
}
