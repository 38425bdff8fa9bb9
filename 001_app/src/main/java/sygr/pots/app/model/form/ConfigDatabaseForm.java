package sygr.pots.app.model.form;

import java.io.Serializable;

/**
* ConfigDatabaseForm - Edit form of a configured database.
* 
* An instance of this class holds the record and the connection parameters of
* one database, as shown on and posted from the database edit page. newdb is
* true for a database that is being created.
*
*/
public class ConfigDatabaseForm implements Serializable {

    // Database id
    private String dbname = "";
    private String dbtype = "";
    private String dbusage = "";
    private String dbstatus = "";
    private String description = "";
    // true when a new database is being created
    private boolean newdb = false;
    // Driver and prefix; "DEFAULT" is replaced by the value of the database type on save
    private String dbdriver = "";
    private String dbprefix = "";
    // Connection parameters
    private String url = "";
    private String user = "";
    private String password = "";
    private String schema = "";

    // Getters and setters

    public String getDbname() {
        if (dbname == null) return ""; else return dbname;
    }
    public void setDbname(String s) {
        if (s == null) dbname = ""; else dbname = s;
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

    public boolean getNewdb() {
        return newdb;
    }
    public void setNewdb(boolean b) {
        newdb = b;
    }

    public String getDbdriver() {
        if (dbdriver == null) return ""; else return dbdriver;
    }
    public void setDbdriver(String s) {
        if (s == null) dbdriver = ""; else dbdriver = s;
    }

    public String getDbprefix() {
        if (dbprefix == null) return ""; else return dbprefix;
    }
    public void setDbprefix(String s) {
        if (s == null) dbprefix = ""; else dbprefix = s;
    }

    public String getUrl() {
        if (url == null) return ""; else return url;
    }
    public void setUrl(String s) {
        if (s == null) url = ""; else url = s;
    }

    public String getUser() {
        if (user == null) return ""; else return user;
    }
    public void setUser(String s) {
        if (s == null) user = ""; else user = s;
    }

    public String getPassword() {
        if (password == null) return ""; else return password;
    }
    public void setPassword(String s) {
        if (s == null) password = ""; else password = s;
    }

    public String getSchema() {
        if (schema == null) return ""; else return schema;
    }
    public void setSchema(String s) {
        if (s == null) schema = ""; else schema = s;
    }
}
