package sygr.pots.app.model.form;

import java.io.Serializable;

/**
* RuleListForm - One row of the rule list.
* 
* An instance of this class holds a rule's id, description, pot type and ball type and
* the actions offered for it.
*
*/
public class RuleListForm implements Serializable, Comparable<RuleListForm> {

    private String ruleid = "";
    private String description = "";
    private String pottype = "";
    private String balltype = "";
    // Row actions offered on the list page
    private boolean actionedit = false;
    private boolean actiondelete = false;
    private boolean actioncopy = false;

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

    public boolean getActioncopy() {
        return actioncopy;
    }
    public void setActioncopy(boolean b) {
        actioncopy = b;
    }

    /**
     * Lists of this row are sorted with Collections.sort; the order is by ruleid.
     */
    @Override
    public int compareTo(RuleListForm o) {
        if (o == null) return 1;
        return getRuleid().compareTo(o.getRuleid());
    }
}
