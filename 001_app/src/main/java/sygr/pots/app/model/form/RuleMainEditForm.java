package sygr.pots.app.model.form;

import java.io.Serializable;

/**
* RuleMainEditForm - Edit form of the main data of a rule.
* 
* An instance of this class holds the rule id, description, rule type, pot type, ball
* type, ball usage, plugin (extclass), method and processing type of the rule being edited.
*
*/
public class RuleMainEditForm implements Serializable {

    private String ruleid = "";
    private String description = "";
    private String ruletype = "";
    private String pottype = "";
    private String balltype = "";
    private String ballusage = "";
    private String extclass = "";
    private String extmethod = "";
    // Processing type: 1 asynchronous, -1 synchronous, 0 both
    private int proctype = 0;

    // Getters and setters

    public String getRuleid() {
        if (ruleid == null) return ""; else return ruleid;
    }
    public void setRuleid(String s) {
        if (s == null) ruleid = ""; else ruleid = s;
    }

    public String getDescription() {
        if (description == null) return ""; else return description;
    }
    public void setDescription(String s) {
        if (s == null) description = ""; else description = s;
    }

    public String getRuletype() {
        if (ruletype == null) return ""; else return ruletype;
    }
    public void setRuletype(String s) {
        if (s == null) ruletype = ""; else ruletype = s;
    }

    public String getPottype() {
        if (pottype == null) return ""; else return pottype;
    }
    public void setPottype(String s) {
        if (s == null) pottype = ""; else pottype = s;
    }

    public String getBalltype() {
        if (balltype == null) return ""; else return balltype;
    }
    public void setBalltype(String s) {
        if (s == null) balltype = ""; else balltype = s;
    }

    public String getBallusage() {
        if (ballusage == null) return ""; else return ballusage;
    }
    public void setBallusage(String s) {
        if (s == null) ballusage = ""; else ballusage = s;
    }

    public String getExtclass() {
        if (extclass == null) return ""; else return extclass;
    }
    public void setExtclass(String s) {
        if (s == null) extclass = ""; else extclass = s;
    }

    public String getExtmethod() {
        if (extmethod == null) return ""; else return extmethod;
    }
    public void setExtmethod(String s) {
        if (s == null) extmethod = ""; else extmethod = s;
    }

    public int getProctype() {
        return proctype;
    }
    public void setProctype(int b) {
        proctype = b;
    }
}
