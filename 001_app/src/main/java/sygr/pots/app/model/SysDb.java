package sygr.pots.app.model;

import java.io.Serializable;
import java.util.ArrayList;

import sygr.pots.app.model.config.ConfigDatabases;
import sygr.pots.app.model.config.ConfigDbParams;

/**
* SysDb - The databases known to a system.
* 
* An instance of this class holds the content of db.json: the database records and their
* connection parameters, as in tables configdatabases and configdbparams.
*
*/
public class SysDb implements Serializable {

    // Database records
    private ArrayList<ConfigDatabases> databases = new ArrayList<ConfigDatabases>();

    // Connection parameters of these databases
    private ArrayList<ConfigDbParams> dbparams = new ArrayList<ConfigDbParams>();

    // Getters and setters

    public ArrayList<ConfigDatabases> getDatabases() {
        if (databases == null) databases = new ArrayList<ConfigDatabases>();
        return databases;
    }
    public void setDatabases(ArrayList<ConfigDatabases> l) {
        if (l == null) databases = new ArrayList<ConfigDatabases>(); else databases = l;
    }

    public ArrayList<ConfigDbParams> getDbparams() {
        if (dbparams == null) dbparams = new ArrayList<ConfigDbParams>();
        return dbparams;
    }
    public void setDbparams(ArrayList<ConfigDbParams> l) {
        if (l == null) dbparams = new ArrayList<ConfigDbParams>(); else dbparams = l;
    }
}
