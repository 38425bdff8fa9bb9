package sygr.pots.app.model.form;

import java.io.Serializable;

/**
* RuleListSelForm - Selection form of the rule list.
* 
* An instance of this class holds the rule id, description, pot type and ball type
* filters of the list.
*
*/
public class RuleListSelForm implements Serializable {

    private String ruleid = "";
    private String description = "";
    private String pottype = "";
    private String balltype = "";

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
}
