package sygr.pots.app.model.form;

import java.io.Serializable;
import java.util.ArrayList;
import sygr.pots.app.model.config.ConfigStoreTypes;
import sygr.pots.app.model.config.ConfigSystems;

/**
* ConfigSysList - Systems and store types for the system list page.
* 
* An instance of this class holds the configured systems, each with its type
* and status (sysstatus), and the configured store types.
*
*/
public class ConfigSysList implements Serializable {

    // Configured systems
    private ArrayList<ConfigSystems> systems = new ArrayList<>();
    // Configured store types
    private ArrayList<ConfigStoreTypes> storetypes = new ArrayList<>();

    // Getters and setters

    public ArrayList<ConfigSystems> getSystems() {
        if (systems == null) systems = new ArrayList<>();
        return systems;
    }
    public void setSystems(ArrayList<ConfigSystems> v) {
        if (v == null) systems = new ArrayList<>(); else systems = v;
    }

    public ArrayList<ConfigStoreTypes> getStoretypes() {
        if (storetypes == null) storetypes = new ArrayList<>();
        return storetypes;
    }
    public void setStoretypes(ArrayList<ConfigStoreTypes> v) {
        if (v == null) storetypes = new ArrayList<>(); else storetypes = v;
    }
}
