package sygr.pots.app.model.form;

import java.io.Serializable;

/**
* DatabaseListForm - One row of the database list.
* 
* An instance of this class holds the id, type, usage, status and description
* of one configured database.
*
*/
public class DatabaseListForm implements Serializable {

    // Database id (key of the row actions)
    private String dbid = "";
    private String dbtype = "";
    private String dbusage = "";
    private String dbstatus = "";
    private String description = "";

    // Getters and setters

    public String getDbid() {
        if (dbid == null) return ""; else return dbid;
    }
    public void setDbid(String s) {
        if (s == null) dbid = ""; else dbid = s;
    }

    public String getDbtype() {
        if (dbtype == null) return ""; else return dbtype;
    }
    public void setDbtype(String s) {
        if (s == null) dbtype = ""; else dbtype = s;
    }

    public String getDbusage() {
        if (dbusage == null) return ""; else return dbusage;
    }
    public void setDbusage(String s) {
        if (s == null) dbusage = ""; else dbusage = s;
    }

    public String getDbstatus() {
        if (dbstatus == null) return ""; else return dbstatus;
    }
    public void setDbstatus(String s) {
        if (s == null) dbstatus = ""; else dbstatus = s;
    }

    public String getDescription() {
        if (description == null) return ""; else return description;
    }
    public void setDescription(String s) {
        if (s == null) description = ""; else description = s;
    }
}
