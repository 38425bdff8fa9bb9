package sygr.pots.app.model.form;

import java.io.Serializable;

/**
* RuleExternsListForm - One extern row of the rule details form.
* 
* An instance of this class holds the name, plugin (extclass), method and text of one
* extern and the actions offered for it.
*
*/
public class RuleExternsListForm implements Serializable {

    private String name = "";
    private String extclass = "";
    private String extmethod = "";
    private String exttext = "";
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

    public String getExttext() {
        if (exttext == null) return ""; else return exttext;
    }
    public void setExttext(String s) {
        if (s == null) exttext = ""; else exttext = s;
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
