package sygr.pots.app.model.diag;

import java.io.Serializable;
import java.util.ArrayList;

/**
* DiagBgProcessLine - Diagnosis of one background process
*
* An instance of this class holds the name, status and log lines of one
* background process of the scheduler.
*
*/
public class DiagBgProcessLine implements Serializable {

    // Name of the background process
    private String name = "";
    // A_ERROR, B_WARNING, C_OK, D_NA, or "" when not tested
    private String status = "";
    // Log lines for the display
    private ArrayList<String> logs = new ArrayList<>();

    /**
     * Appends one log line; a null line is ignored.
     */
    public void addLog(String s) {
        if (s == null) return;
        getLogs().add(s);
    }

    // Getters and setters

    public String getName() {
        if (name == null) return ""; else return name;
    }
    public void setName(String s) {
        if (s == null) name = ""; else name = s;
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
}
