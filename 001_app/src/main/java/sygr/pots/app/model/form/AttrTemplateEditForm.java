package sygr.pots.app.model.form;

import java.io.Serializable;

/**
* AttrTemplateEditForm - Edit form of an attribute template.
* 
* An instance of this class holds the id and description of the template being edited.
*
*/
public class AttrTemplateEditForm implements Serializable {

    private String id = "";
    private String description = "";

    // Getters and setters

    public String getId() {
        if (id == null) return ""; else return id;
    }
    public void setId(String s) {
        if (s == null) id = ""; else id = s;
    }

    public String getDescription() {
        if (description == null) return ""; else return description;
    }
    public void setDescription(String s) {
        if (s == null) description = ""; else description = s;
    }
}
