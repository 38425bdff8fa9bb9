package sygr.pots.app.model.form;

import java.io.Serializable;

/**
* DatabaseMaintenanceForm - Form of the database maintenance page.
* 
* An instance of this class holds the database to maintain (target) and the
* active database chosen on the page as the source.
*
*/
public class DatabaseMaintenanceForm implements Serializable {

    // Database that is maintained
    private String target = "";
    // Database chosen from the list of active databases
    private String source = "";

    // Getters and setters

    public String getTarget() {
        if (target == null) return ""; else return target;
    }
    public void setTarget(String s) {
        if (s == null) target = ""; else target = s;
    }

    public String getSource() {
        if (source == null) return ""; else return source;
    }
    public void setSource(String s) {
        if (s == null) source = ""; else source = s;
    }
}
