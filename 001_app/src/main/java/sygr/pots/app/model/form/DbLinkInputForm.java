package sygr.pots.app.model.form;

import java.io.Serializable;

/**
* DbLinkInputForm - Input form of the database link choose pages.
* 
* An instance of this class holds the item chosen on the page: a catcher, a
* store type or a database id.
*
*/
public class DbLinkInputForm implements Serializable {

    // Chosen catcher sysid, store type or dbid
    private String input = "";

    // Getters and setters

    public String getInput() {
        if (input == null) return ""; else return input;
    }
    public void setInput(String s) {
        if (s == null) input = ""; else input = s;
    }
}
