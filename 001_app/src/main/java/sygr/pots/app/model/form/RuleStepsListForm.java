package sygr.pots.app.model.form;

import java.io.Serializable;

/**
* RuleStepsListForm - One step row of the rule details form.
* 
* An instance of this class holds the label, constraint, action type, action and the
* next labels of one step and the actions offered for it.
*
*/
public class RuleStepsListForm implements Serializable {

    private String label = "";
    private String sconstraint = "";
    private String actiontype = "";
    private String saction = "";
    private String nexttruelabel = "";
    private String nextfalselabel = "";
    // Row actions offered on the details page
    private boolean actionedit = false;
    private boolean actiondelete = false;

    // Getters and setters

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

    public boolean getActionedit() {
        return actionedit;
    }
    public void setActionedit(boolean b) {
        actionedit = b;
    }

    public boolean getActiondelete() {
        return actiondelete;
    }
    public void setActiondelete(boolean b) {
        actiondelete = b;
    }
}
