package sygr.pots.app.model.trans;

import java.io.Serializable;
import java.util.ArrayList;

/**
* DbFixReport - Result of a database fix
*
* An instance of this class holds the report lines of one database fix run for
* the report page. It is kept in the HttpSession.
*
*/
public class DbFixReport implements Serializable {

    // Report lines
    private ArrayList<String> lines = new ArrayList<>();

    /**
     * Appends one report line; a null line is ignored.
     */
    public void addLine(String s) {
        if (s == null) return;
        getLines().add(s);
    }

    // Getters and setters

    public ArrayList<String> getLines() {
        if (lines == null) lines = new ArrayList<>();
        return lines;
    }
    public void setLines(ArrayList<String> l) {
        if (l == null) lines = new ArrayList<>(); else lines = l;
    }
}
