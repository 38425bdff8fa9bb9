package sygr.pots.app.model.form;

import java.io.Serializable;

/**
* RuleExternEditForm - Edit form of one extern of a rule.
* 
* An instance of this class holds the name, plugin (extclass), method and text of the
* extern being edited.
*
*/
public class RuleExternEditForm implements Serializable {

    private String name = "";
    private String extclass = "";
    private String extmethod = "";
    private String exttext = "";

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
}
