package sygr.pots.app.model.diag;

import java.io.Serializable;
import java.util.ArrayList;

/**
* DiagQueue - Queues section of a diagnostics report
*
* An instance of this class holds one line per memory queue of the system, the
* status of the section and a text for the display.
*
*/
public class DiagQueue implements Serializable {

    // A_ERROR, B_WARNING, C_OK, D_NA, or "" when not tested
    private String status = "";
    // Text for the display, e.g. what to do on an error
    private String text = "";
    // One line per memory queue
    private ArrayList<DiagQueueLine> lines = new ArrayList<>();

    /**
     * Appends one queue line; a null line is ignored.
     */
    public void addLines(DiagQueueLine l) {
        if (l == null) return;
        getLines().add(l);
    }

    // Getters and setters

    public String getStatus() {
        if (status == null) return ""; else return status;
    }
    public void setStatus(String s) {
        if (s == null) status = ""; else status = s;
    }

    public String getText() {
        if (text == null) return ""; else return text;
    }
    public void setText(String s) {
        if (s == null) text = ""; else text = s;
    }

    public ArrayList<DiagQueueLine> getLines() {
        if (lines == null) lines = new ArrayList<>();
        return lines;
    }
    public void setLines(ArrayList<DiagQueueLine> l) {
        if (l == null) lines = new ArrayList<>(); else lines = l;
    }
}
