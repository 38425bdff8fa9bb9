/*
 * Carries the values posted by the setup page as a serializable bean whose getters and setters are
 * the only access to its fields. Every String field starts as "" and each setter stores "" in
 * place of null, while each getter also returns "" for a null field, so no getter ever hands back
 * null. The one boolean, setupdb, defaults to false and is stored exactly as given. No method
 * checks, trims or compares the values, and the two password entries are kept apart for the caller
 * to compare.
 */
package sygr.pots.app.model.form;

import java.io.Serializable;

/**
* SetupBasicInputForm - Basic input form of the system setup.
* 
* An instance of this class holds what the setup page posts: the system
* identification, the admin password (twice), the registration key and server
* name, the URL, application path and REST credentials of the system, and the
* first database with its connection parameters. setupdb is true when the
* database is to be set up (tables created).
*
*/
public class SetupBasicInputForm implements Serializable {

    // true when the database tables are to be created
    private boolean setupdb = false;
    // System
    private String sysid = "";
    private String sysname = "";
    private String sysdescription = "";
    // Admin password and its repetition
    private String adminpw1 = "";
    private String adminpw2 = "";
    // Registration
    private String regkey = "";
    private String servername = "";
    // Web root URL, application path and REST credentials of the system
    private String url = "";
    private String app = "";
    private String restuser = "";
    private String restpassword = "";
    // Database id and description
    private String dbname = "";
    private String dbdescription = "";
    // Database connection
    private String dbtype = "";
    private String dbdriver = "";
    private String dbprefix = "";
    private String dburl = "";
    private String dbschema = "";
    private String dbuser = "";
    private String dbpassword = "";

    // Getters and setters

    public boolean getSetupdb() {
        // Returns false until setSetupdb(true) is called, since the field starts false and no
        // other method changes it.
        return setupdb;
    }
    public void setSetupdb(boolean b) {
        setupdb = b;
    }

    public String getSysid() {
        if (sysid == null) return ""; else return sysid;
    }
    public void setSysid(String s) {
        // Example: setSysid(null) stores "", so getSysid() then returns "" rather than null;
        // setSysid("  ") keeps the blanks, because nothing is trimmed.
        if (s == null) sysid = ""; else sysid = s;
    }

    public String getSysname() {
        if (sysname == null) return ""; else return sysname;
    }
    public void setSysname(String s) {
        if (s == null) sysname = ""; else sysname = s;
    }

    public String getSysdescription() {
        if (sysdescription == null) return ""; else return sysdescription;
    }
    public void setSysdescription(String s) {
        if (s == null) sysdescription = ""; else sysdescription = s;
    }

    public String getAdminpw1() {
        // Returned exactly as stored; whether it matches getAdminpw2() is not decided anywhere in
        // this class.
        if (adminpw1 == null) return ""; else return adminpw1;
    }
    public void setAdminpw1(String s) {
        // The password is held as plain text in this object, and since the class is Serializable
        // the value travels with any serialized copy of the form.
        if (s == null) adminpw1 = ""; else adminpw1 = s;
    }

    public String getAdminpw2() {
        if (adminpw2 == null) return ""; else return adminpw2;
    }
    public void setAdminpw2(String s) {
        if (s == null) adminpw2 = ""; else adminpw2 = s;
    }

    public String getRegkey() {
        if (regkey == null) return ""; else return regkey;
    }
    public void setRegkey(String s) {
        if (s == null) regkey = ""; else regkey = s;
    }

    public String getServername() {
        if (servername == null) return ""; else return servername;
    }
    public void setServername(String s) {
        if (s == null) servername = ""; else servername = s;
    }

    public String getUrl() {
        // Stored as typed, with no scheme or trailing slash added or checked, so an untouched form
        // returns "".
        if (url == null) return ""; else return url;
    }
    public void setUrl(String s) {
        if (s == null) url = ""; else url = s;
    }

    public String getApp() {
        if (app == null) return ""; else return app;
    }
    public void setApp(String s) {
        if (s == null) app = ""; else app = s;
    }

    public String getRestuser() {
        if (restuser == null) return ""; else return restuser;
    }
    public void setRestuser(String s) {
        if (s == null) restuser = ""; else restuser = s;
    }

    public String getRestpassword() {
        if (restpassword == null) return ""; else return restpassword;
    }
    public void setRestpassword(String s) {
        if (s == null) restpassword = ""; else restpassword = s;
    }

    public String getDbname() {
        if (dbname == null) return ""; else return dbname;
    }
    public void setDbname(String s) {
        if (s == null) dbname = ""; else dbname = s;
    }

    public String getDbdescription() {
        if (dbdescription == null) return ""; else return dbdescription;
    }
    public void setDbdescription(String s) {
        if (s == null) dbdescription = ""; else dbdescription = s;
    }

    public String getDbtype() {
        if (dbtype == null) return ""; else return dbtype;
    }
    /**
     * Any string is accepted here; type, driver, prefix and URL are stored independently and
     * nothing in this class keeps them consistent with each other.
     */
    public void setDbtype(String s) {
        if (s == null) dbtype = ""; else dbtype = s;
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

    public String getDburl() {
        if (dburl == null) return ""; else return dburl;
    }
    public void setDburl(String s) {
        // An empty URL comes back as "", not null, so callers testing for a missing value must
        // check for empty text.
        if (s == null) dburl = ""; else dburl = s;
    }

    public String getDbschema() {
        if (dbschema == null) return ""; else return dbschema;
    }
    public void setDbschema(String s) {
        if (s == null) dbschema = ""; else dbschema = s;
    }

    public String getDbuser() {
        if (dbuser == null) return ""; else return dbuser;
    }
    public void setDbuser(String s) {
        if (s == null) dbuser = ""; else dbuser = s;
    }

    public String getDbpassword() {
        if (dbpassword == null) return ""; else return dbpassword;
    }
    public void setDbpassword(String s) {
        // Like every other String setter here, it replaces null with "", so every String field
        // stays non-null after any setter call.
        if (s == null) dbpassword = ""; else dbpassword = s;
    }
}
