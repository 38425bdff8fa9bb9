package sygr.pots.app.model.diag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;

/**
* DiagDbs - Databases section of a diagnostics report
*
* An instance of this class holds one line per configured database, one line per
* EntityRepo factory checked, and the status, logs and reload messages of the
* section.
*
*/
public class DiagDbs implements Serializable {

    // A_ERROR, B_WARNING, C_OK, D_NA, or "" when not tested
    private String status = "";
    // Log lines for the display
    private ArrayList<String> logs = new ArrayList<>();
    // Reload messages (RELOADCONFIG parameter names) asked for by the tests
    private HashSet<String> messages = new HashSet<>();
    // One line per database
    private ArrayList<DiagDbLine> dbs = new ArrayList<>();
    // One line per EntityRepo factory call
    private ArrayList<DiagDbErLine> dbers = new ArrayList<>();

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
     * Appends one database line; a null line is ignored.
     */
    public void addDb(DiagDbLine l) {
        if (l == null) return;
        getDbs().add(l);
    }

    /**
     * Appends one EntityRepo line; a null line is ignored.
     */
    public void addDber(DiagDbErLine l) {
        if (l == null) return;
        getDbers().add(l);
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

    public ArrayList<DiagDbLine> getDbs() {
        if (dbs == null) dbs = new ArrayList<>();
        return dbs;
    }
    public void setDbs(ArrayList<DiagDbLine> l) {
        if (l == null) dbs = new ArrayList<>(); else dbs = l;
    }

    public ArrayList<DiagDbErLine> getDbers() {
        if (dbers == null) dbers = new ArrayList<>();
        return dbers;
    }
    public void setDbers(ArrayList<DiagDbErLine> l) {
        if (l == null) dbers = new ArrayList<>(); else dbers = l;
    }
}
