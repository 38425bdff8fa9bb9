package sygr.pots.app.model.form;

import java.io.Serializable;

/**
* RuleVariableEditForm - Edit form of one variable of a rule.
* 
* An instance of this class holds the name and attribute path of the variable being edited.
*
*/
public class RuleVariableEditForm implements Serializable {

    private String name = "";
    private String path = "";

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
}
