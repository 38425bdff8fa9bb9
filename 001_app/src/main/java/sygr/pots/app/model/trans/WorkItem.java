package sygr.pots.app.model.trans;

import java.io.Serializable;
import java.util.ArrayList;

import sygr.pots.extensions.Ball;

/**
* WorkItem - One piece of work for the Worker
*
* An instance of this class names a ball and the pot (or pots) it is to be worked
* on with, the rule to run, and what the rule run needs: the ball as the Stamper
* read it and the processing type.
*
*/
public class WorkItem implements Serializable {

    // Ball id
    private String ballid = "";
    // The ball itself, as read by the Stamper
    private Ball ball = new Ball();
    // Id of the rule to run
    private String ruleid = "";
    // Id of the main pot
    private String potid = "";
    // Ids of the pots of a MULTI ball
    private ArrayList<String> multipotids = new ArrayList<>();
    // Ids of the context pots of a CONTEXT ball
    private ArrayList<String> contextpotids = new ArrayList<>();
    // Processing type handed to the rule run: 1, -1 or 0 (any)
    private int proctype = 0;

    // Getters and setters

    public String getBallid() {
        if (ballid == null) return ""; else return ballid;
    }
    public void setBallid(String s) {
        if (s == null) ballid = ""; else ballid = s;
    }

    public Ball getBall() {
        if (ball == null) ball = new Ball();
        return ball;
    }
    public void setBall(Ball b) {
        if (b == null) ball = new Ball(); else ball = b;
    }

    public String getRuleid() {
        if (ruleid == null) return ""; else return ruleid;
    }
    public void setRuleid(String s) {
        if (s == null) ruleid = ""; else ruleid = s;
    }

    public String getPotid() {
        if (potid == null) return ""; else return potid;
    }
    public void setPotid(String s) {
        if (s == null) potid = ""; else potid = s;
    }

    public ArrayList<String> getMultipotids() {
        if (multipotids == null) multipotids = new ArrayList<>();
        return multipotids;
    }
    public void setMultipotids(ArrayList<String> l) {
        if (l == null) multipotids = new ArrayList<>(); else multipotids = l;
    }

    public ArrayList<String> getContextpotids() {
        if (contextpotids == null) contextpotids = new ArrayList<>();
        return contextpotids;
    }
    public void setContextpotids(ArrayList<String> l) {
        if (l == null) contextpotids = new ArrayList<>(); else contextpotids = l;
    }

    public int getProctype() {
        return proctype;
    }
    public void setProctype(int i) {
        proctype = i;
    }
}
