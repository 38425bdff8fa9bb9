package sygr.pots.app.model.form;

import java.io.Serializable;

/**
* BTPTLinkEditForm - Edit form of a ball type - pot type link.
* 
* An instance of this class holds the ball type and the pot type of the link being created.
*
*/
public class BTPTLinkEditForm implements Serializable {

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
