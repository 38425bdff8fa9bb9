package sygr.pots.app.model.diag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;

/**
* DiagConfigRepo - Configuration buffer section of a diagnostics report
*
* An instance of this class holds one line per buffer of the ConfigRepo compared
* with its table, and the status and reload messages of the section.
*
*/
public class DiagConfigRepo implements Serializable {

    // A_ERROR, B_WARNING, C_OK, D_NA, or "" when not tested
    private String status = "";
    // One line per buffer
    private ArrayList<DiagConfigRepoLine> lines = new ArrayList<>();
    // Reload messages (RELOADCONFIG parameter names) asked for by the tests
    private HashSet<String> messages = new HashSet<>();

    /**
     * Appends one buffer line; a null line is ignored.
     */
    public void addLines(DiagConfigRepoLine l) {
        if (l == null) return;
        getLines().add(l);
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

    public ArrayList<DiagConfigRepoLine> getLines() {
        if (lines == null) lines = new ArrayList<>();
        return lines;
    }
    public void setLines(ArrayList<DiagConfigRepoLine> l) {
        if (l == null) lines = new ArrayList<>(); else lines = l;
    }

    public HashSet<String> getMessages() {
        if (messages == null) messages = new HashSet<>();
        return messages;
    }
    public void setMessages(HashSet<String> l) {
        if (l == null) messages = new HashSet<>(); else messages = l;
    }
}
