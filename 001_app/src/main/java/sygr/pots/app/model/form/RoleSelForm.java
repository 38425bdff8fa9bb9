package sygr.pots.app.model.form;

import java.io.Serializable;

/**
* RoleSelForm - Selection form of the role list.
* 
* An instance of this class holds the role name and description filters of
* the list.
*
*/
public class RoleSelForm implements Serializable {

    private String rolename = "";
    private String description = "";

    // Getters and setters

    public String getRolename() {
        if (rolename == null) return ""; else return rolename;
    }
    public void setRolename(String s) {
        if (s == null) rolename = ""; else rolename = s;
    }

    public String getDescription() {
        if (description == null) return ""; else return description;
    }
    public void setDescription(String s) {
        if (s == null) description = ""; else description = s;
    }
}
