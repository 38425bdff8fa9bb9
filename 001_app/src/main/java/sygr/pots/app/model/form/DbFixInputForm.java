package sygr.pots.app.model.form;

import java.io.Serializable;

/**
* DbFixInputForm - Input form of the database fix page.
* 
* An instance of this class holds the databases chosen on the database fix
* page: the source database and the target database to fix.
*
*/
public class DbFixInputForm implements Serializable {

    // Databases chosen from the list of databases
    private String source = "";
    private String target = "";

    // Getters and setters

    public String getSource() {
        if (source == null) return ""; else return source;
    }
    public void setSource(String s) {
        if (s == null) source = ""; else source = s;
    }

    public String getTarget() {
        if (target == null) return ""; else return target;
    }
    public void setTarget(String s) {
        if (s == null) target = ""; else target = s;
    }
}
