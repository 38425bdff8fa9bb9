package sygr.pots.app.model.form;

import java.io.Serializable;

/**
* RuleVariablesListForm - One variable row of the rule details form.
* 
* An instance of this class holds the name and attribute path of one variable and the
* actions offered for it.
*
*/
public class RuleVariablesListForm implements Serializable {

    private String name = "";
    private String path = "";
    // Row actions offered on the details page
    private boolean actionedit = false;
    private boolean actiondelete = false;

    // Getters and setters

    public String getName() {
        if (name == null) return ""; else return name;
    }
    public void setName(String s) {
        if (s == null) name = ""; else name = s;
    }

    public String getPath() {
        if (path == null) return ""; else return path;
    }
    public void setPath(String s) {
        if (s == null) path = ""; else path = s;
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
