package sygr.pots.app.model.form;

import java.io.Serializable;

/**
* ConfigDbInitForm - Form of the database initialization warning page.
* 
* An instance of this class holds the id of the database to initialize and the
* secure id the user types in when the initialization is confirmed by mail.
*
*/
public class ConfigDbInitForm implements Serializable {

    // Database to initialize
    private String dbid = "";
    // Code sent by mail in secure mode
    private String secureid = "";

    public ConfigDbInitForm() {
    }

    public ConfigDbInitForm(String dbid) {
        setDbid(dbid);
    }

    // Getters and setters

    public String getDbid() {
        if (dbid == null) return ""; else return dbid;
    }
    public void setDbid(String s) {
        if (s == null) dbid = ""; else dbid = s;
    }

    public String getSecureid() {
        if (secureid == null) return ""; else return secureid;
    }
    public void setSecureid(String s) {
        if (s == null) secureid = ""; else secureid = s;
    }
}
