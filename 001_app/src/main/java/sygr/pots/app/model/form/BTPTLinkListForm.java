package sygr.pots.app.model.form;

import java.io.Serializable;

/**
* BTPTLinkListForm - One row of the ball type - pot type link list.
* 
* An instance of this class holds the ball type and pot type of one link.
*
*/
public class BTPTLinkListForm implements Serializable {

    private String balltype = "";
    private String pottype = "";

    // Getters and setters

    public String getBalltype() {
        if (balltype == null) return ""; else return balltype;
    }
    public void setBalltype(String s) {
        if (s == null) balltype = ""; else balltype = s;
    }

    public String getPottype() {
        if (pottype == null) return ""; else return pottype;
    }
    public void setPottype(String s) {
        if (s == null) pottype = ""; else pottype = s;
    }
}
