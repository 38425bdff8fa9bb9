package sygr.pots.extensions;

import java.io.Serializable;

/**
* ExtraMatch - One additional match key and value
* 
* Pots can be found by further match key / match value pairs besides
* the five fixed ones.
*
*/
public class ExtraMatch implements Serializable {

    private static final long serialVersionUID = 1L;

    private String matchkey = "";
    private String matchval = "";

    // Getters and setters

    public String getMatchkey() {
        if (matchkey == null) return ""; else return matchkey;
    }
    public void setMatchkey(String s) {
        if (s == null) matchkey = ""; else matchkey = s;
    }

    public String getMatchval() {
        if (matchval == null) return ""; else return matchval;
    }
    public void setMatchval(String s) {
        if (s == null) matchval = ""; else matchval = s;
    }
}
