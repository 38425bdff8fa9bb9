package sygr.pots.app.model.form;

import java.io.Serializable;

/**
* PotTypeListForm - One row of the pot type list.
* 
* An instance of this class holds the type of one pot type.
*
*/
public class PotTypeListForm implements Serializable {

    private String type = "";

    // Getters and setters

    public String getType() {
        if (type == null) return ""; else return type;
    }
    public void setType(String s) {
        if (s == null) type = ""; else type = s;
    }
}
