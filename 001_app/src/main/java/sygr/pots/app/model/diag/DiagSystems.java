package sygr.pots.app.model.diag;

import java.io.Serializable;
import java.util.ArrayList;

/**
* DiagSystems - Result of a cluster-wide diagnosis
*
* An instance of this class holds one line per system of the installation, the
* reports of the systems tested so far and the fatal log lines of the run. It is
* kept in the HttpSession (attribute "diagsys") between the diagnostics pages.
*
*/
public class DiagSystems implements Serializable {

    // One line per system
    private ArrayList<DiagSystemLine> systems = new ArrayList<>();
    // Reports of the systems tested so far, at most one per sysid
    private ArrayList<DiagReport> reports = new ArrayList<>();
    // Log lines for the display
    private ArrayList<String> logs = new ArrayList<>();

    /**
     * Appends one log line; a null line is ignored.
     */
    public void addLog(String s) {
        if (s == null) return;
        getLogs().add(s);
    }

    /**
     * Stores a report: it replaces the report with the same sysid, or is added when there is
     * none. A null report is ignored.
     */
    public void replaceReport(DiagReport dr) {
        if (dr == null) return;
        ArrayList<DiagReport> list = getReports();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != null && list.get(i).getSysid().equals(dr.getSysid())) {
                list.set(i, dr);
                return;
            }
        }
        list.add(dr);
    }

    // Getters and setters

    public ArrayList<DiagSystemLine> getSystems() {
        if (systems == null) systems = new ArrayList<>();
        return systems;
    }
    public void setSystems(ArrayList<DiagSystemLine> l) {
        if (l == null) systems = new ArrayList<>(); else systems = l;
    }

    public ArrayList<DiagReport> getReports() {
        if (reports == null) reports = new ArrayList<>();
        return reports;
    }
    public void setReports(ArrayList<DiagReport> l) {
        if (l == null) reports = new ArrayList<>(); else reports = l;
    }

    public ArrayList<String> getLogs() {
        if (logs == null) logs = new ArrayList<>();
        return logs;
    }
    public void setLogs(ArrayList<String> l) {
        if (l == null) logs = new ArrayList<>(); else logs = l;
    }
}
