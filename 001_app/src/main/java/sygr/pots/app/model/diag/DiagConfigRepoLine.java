package sygr.pots.app.model.diag;

import java.io.Serializable;

/**
* DiagConfigRepoLine - Comparison of one ConfigRepo buffer
*
* An instance of this class holds the name of one buffer (or a fatal error text)
* and the status of its comparison with the table.
*
*/
public class DiagConfigRepoLine implements Serializable, Comparable<DiagConfigRepoLine> {

    // A_ERROR, B_WARNING, C_OK, D_NA, or "" when not tested
    private String status = "";
    // Buffer name, e.g. configsystems
    private String buffer = "";

    // Getters and setters

    public String getStatus() {
        if (status == null) return ""; else return status;
    }
    public void setStatus(String s) {
        if (s == null) status = ""; else status = s;
    }

    public String getBuffer() {
        if (buffer == null) return ""; else return buffer;
    }
    public void setBuffer(String s) {
        if (s == null) buffer = ""; else buffer = s;
    }

    /**
     * Orders buffer lines by buffer, then by status, so that Collections.sort lists them by buffer.
     */
    @Override
    public int compareTo(DiagConfigRepoLine o) {
        int c = getBuffer().compareTo(o.getBuffer());
        if (c != 0) return c;
        return getStatus().compareTo(o.getStatus());
    }
}
