package sygr.pots.app.model.form;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;
import sygr.pots.app.model.config.ConfigDatabases;

/**
* DbLinkDbListForm - Databases and their links to catchers and store types.
* 
* An instance of this class holds the database list of the database link page,
* and for each database (by dbid) the catchers and store types linked to it.
* catchers: dbid -> (catcher sysid -> text shown); storetypes: dbid -> (store
* type -> text shown).
*
*/
public class DbLinkDbListForm implements Serializable {

    // Databases listed
    private ArrayList<ConfigDatabases> databases = new ArrayList<>();
    // Catchers linked to each database, by dbid
    private HashMap<String,TreeMap<String,String>> catchers = new HashMap<>();
    // Store types linked to each database, by dbid
    private HashMap<String,TreeMap<String,String>> storetypes = new HashMap<>();

    // Getters and setters

    public ArrayList<ConfigDatabases> getDatabases() {
        if (databases == null) databases = new ArrayList<>();
        return databases;
    }
    public void setDatabases(ArrayList<ConfigDatabases> v) {
        if (v == null) databases = new ArrayList<>(); else databases = v;
    }

    public HashMap<String,TreeMap<String,String>> getCatchers() {
        if (catchers == null) catchers = new HashMap<>();
        return catchers;
    }
    public void setCatchers(HashMap<String,TreeMap<String,String>> v) {
        if (v == null) catchers = new HashMap<>(); else catchers = v;
    }

    public HashMap<String,TreeMap<String,String>> getStoretypes() {
        if (storetypes == null) storetypes = new HashMap<>();
        return storetypes;
    }
    public void setStoretypes(HashMap<String,TreeMap<String,String>> v) {
        if (v == null) storetypes = new HashMap<>(); else storetypes = v;
    }
}
