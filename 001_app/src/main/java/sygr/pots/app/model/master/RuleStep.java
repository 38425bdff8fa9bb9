package sygr.pots.app.model.master;

import java.io.Serializable;
import java.time.Instant;

/**
* RuleStep - Introduces a step of a rule
*
* An instance of this class holds one step of an INT rule (table
* rulesteps, key ruleid + label): a constraint, the action run when it
* holds, and the labels of the next step for true and false.
*/
public class RuleStep implements Serializable {

    // Id of the rule (key)
    private String ruleid = "";
    // Label of the step (key); the run starts at START
    private String label = "";
    // Constraint of the step
    private String sconstraint = "";
    // Action type, e.g. LET, ALERT, EXTERN
    private String actiontype = "";
    // Action text
    private String saction = "";
    // Label of the next step when the constraint is true
    private String nexttruelabel = "";
    // Label of the next step when the constraint is false
    private String nextfalselabel = "";
    // Logical delete flag (column deleted)
    private boolean deleted = false;
    // Time of the last change of the row (column lastmod)
    private Instant lastmod = Instant.ofEpochMilli(0L);

    // Getters and setters

    public String getRuleid() {
        if (ruleid == null) return ""; else return ruleid;
    }
    public void setRuleid(String s) {
        if (s == null) ruleid = ""; else ruleid = s;
    }

    public String getLabel() {
        if (label == null) return ""; else return label;
    }
    public void setLabel(String s) {
        if (s == null) label = ""; else label = s;
    }

    public String getSconstraint() {
        if (sconstraint == null) return ""; else return sconstraint;
    }
    public void setSconstraint(String s) {
        if (s == null) sconstraint = ""; else sconstraint = s;
    }

    public String getActiontype() {
        if (actiontype == null) return ""; else return actiontype;
    }
    public void setActiontype(String s) {
        if (s == null) actiontype = ""; else actiontype = s;
    }

    public String getSaction() {
        if (saction == null) return ""; else return saction;
    }
    public void setSaction(String s) {
        if (s == null) saction = ""; else saction = s;
    }

    public String getNexttruelabel() {
        if (nexttruelabel == null) return ""; else return nexttruelabel;
    }
    public void setNexttruelabel(String s) {
        if (s == null) nexttruelabel = ""; else nexttruelabel = s;
    }

    public String getNextfalselabel() {
        if (nextfalselabel == null) return ""; else return nextfalselabel;
    }
    public void setNextfalselabel(String s) {
        if (s == null) nextfalselabel = ""; else nextfalselabel = s;
    }

    public boolean getDeleted() {
        return deleted;
    }
    public void setDeleted(boolean b) {
        deleted = b;
    }

    public Instant getLastmod() {
        if (lastmod == null) return Instant.ofEpochMilli(0L); else return lastmod;
    }
    public void setLastmod(Instant s) {
        if (s == null) lastmod = Instant.ofEpochMilli(0L); else lastmod = s;
    }
}
