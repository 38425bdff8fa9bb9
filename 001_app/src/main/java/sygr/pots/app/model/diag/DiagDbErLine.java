package sygr.pots.app.model.diag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;

/**
* DiagDbErLine - Diagnosis of one EntityRepo factory call
*
* An instance of this class holds the name of the factory call, the database
* connections of the EntityRepo it returned and the result of the checks.
*
*/
public class DiagDbErLine implements Serializable, Comparable<DiagDbErLine> {

    // A_ERROR, B_WARNING, C_OK, D_NA, or "" when not tested
    private String status = "";
    // The factory call, e.g. getErStandardDatabase(DB1)
    private String description = "";
    // The connections of the EntityRepo, each after a space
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

    public String getDescription() {
        if (description == null) return ""; else return description;
    }
    public void setDescription(String s) {
        if (s == null) description = ""; else description = s;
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
     * Orders EntityRepo lines by description, then by status, so that Collections.sort lists them by description.
     */
    @Override
    public int compareTo(DiagDbErLine o) {
        int c = getDescription().compareTo(o.getDescription());
        if (c != 0) return c;
        return getStatus().compareTo(o.getStatus());
    }
}
