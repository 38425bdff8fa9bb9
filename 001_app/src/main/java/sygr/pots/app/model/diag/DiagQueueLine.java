package sygr.pots.app.model.diag;

import java.io.Serializable;

/**
* DiagQueueLine - Diagnosis of one memory queue
*
* An instance of this class holds the configured and actual lengths of one
* memory queue and the values of its gauge (as text), and the status.
*
*/
public class DiagQueueLine implements Serializable {

    // A_ERROR, B_WARNING, C_OK, D_NA, or "" when not tested
    private String status = "";
    // Queue name for the display
    private String name = "";
    // Configured minimum length
    private int minlength = 0;
    // Configured maximum length
    private int maxlength = 0;
    // Actual length
    private int actlength = 0;
    // Gauge: lowest value
    private String gmin = "";
    // Gauge: highest value
    private String gmax = "";
    // Gauge: low mark
    private String glow = "";
    // Gauge: high mark
    private String ghigh = "";
    // Gauge: value shown
    private String gval = "";
    // Gauge: optimum
    private String gopt = "";

    // Getters and setters

    public String getStatus() {
        if (status == null) return ""; else return status;
    }
    public void setStatus(String s) {
        if (s == null) status = ""; else status = s;
    }

    public String getName() {
        if (name == null) return ""; else return name;
    }
    public void setName(String s) {
        if (s == null) name = ""; else name = s;
    }

    public int getMinlength() {
        return minlength;
    }
    public void setMinlength(int i) {
        minlength = i;
    }

    public int getMaxlength() {
        return maxlength;
    }
    public void setMaxlength(int i) {
        maxlength = i;
    }

    public int getActlength() {
        return actlength;
    }
    public void setActlength(int i) {
        actlength = i;
    }

    public String getGmin() {
        if (gmin == null) return ""; else return gmin;
    }
    public void setGmin(String s) {
        if (s == null) gmin = ""; else gmin = s;
    }

    public String getGmax() {
        if (gmax == null) return ""; else return gmax;
    }
    public void setGmax(String s) {
        if (s == null) gmax = ""; else gmax = s;
    }

    public String getGlow() {
        if (glow == null) return ""; else return glow;
    }
    public void setGlow(String s) {
        if (s == null) glow = ""; else glow = s;
    }

    public String getGhigh() {
        if (ghigh == null) return ""; else return ghigh;
    }
    public void setGhigh(String s) {
        if (s == null) ghigh = ""; else ghigh = s;
    }

    public String getGval() {
        if (gval == null) return ""; else return gval;
    }
    public void setGval(String s) {
        if (s == null) gval = ""; else gval = s;
    }

    public String getGopt() {
        if (gopt == null) return ""; else return gopt;
    }
    public void setGopt(String s) {
        if (s == null) gopt = ""; else gopt = s;
    }
}
