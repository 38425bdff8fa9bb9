package sygr.pots.extensions;

import java.io.Serializable;
import java.util.ArrayList;

/**
* ArrayMultiMatch - Match pairs of a multi-match Ball
* 
* An instance of this class holds the match key / match value pairs
* by which a Ball of usage MULTI finds its Pots.
*
*/
public class ArrayMultiMatch implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<ExtraMatch> matches = new ArrayList<ExtraMatch>();

    // Getters and setters

    public ArrayList<ExtraMatch> getMatches() {
        if (matches == null) matches = new ArrayList<ExtraMatch>();
        return matches;
    }
    public void setMatches(ArrayList<ExtraMatch> s) {
        if (s == null) matches = new ArrayList<ExtraMatch>(); else matches = s;
    }
}
