package sygr.pots.app.model.form;

import java.io.Serializable;

/**
* AlertTargetListForm - One row of the alert target list.
* 
* An instance of this class holds the name and description of one alert target.
*
*/
public class AlertTargetListForm implements Serializable {

    // Target name (key of the row actions)
    private String name = "";
    private String description = "";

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
}
