package sygr.pots.app.model;

import java.io.Serializable;

/**
* UpgradeResultDb - The upgrade result of one database.
* 
* An instance of this class holds what the upgrade of the current startup did to one
* database. UpgradeUtil reads and writes the public fields directly.
*
*/
public class UpgradeResultDb implements Serializable {

    // Database id
    public String dbid = "";

    // Version the database reached; 0 means the version is not touched
    public int newdbversion = 0;

    // An upgrade step of this database failed
    public boolean dbupgradeerror = false;
}
