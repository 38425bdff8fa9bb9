package sygr.pots.app.model.form;

import java.io.Serializable;

/**
* AlertServerListForm - One row of the alert server list.
* 
* An instance of this class holds the name, description and type of one
* alert server, as shown on the alert server list page.
*
*/
public class AlertServerListForm implements Serializable {

    // Server name (key of the row actions)
    private String name = "";
    private String description = "";
    // Server type, e.g. MAIL
    private String astype = "";

    // Getters and setters

    public String getName() {
        if (name == null) return ""; else return name;
    }
    public void setName(String s) {
        if (s == null) name = ""; else name = s;
    }

    public String getDescription() {
        if (description == null) return ""; else return description;
    }
    public void setDescription(String s) {
        if (s == null) description = ""; else description = s;
    }

    public String getAstype() {
        if (astype == null) return ""; else return astype;
    }
    public void setAstype(String s) {
        if (s == null) astype = ""; else astype = s;
    }
}
