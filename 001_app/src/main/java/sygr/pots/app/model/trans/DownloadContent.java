/*
 * Holds the master data chosen for a download, or read back from an upload, as eight separate
 * lists, one per kind. Each getter swaps a null list for a new empty one and returns the field
 * itself, so callers add items straight into this object. Each setter keeps the caller's list
 * itself and turns null into an empty list. Callers therefore never receive null, and an empty
 * kind is simply an empty list.
 */
package sygr.pots.app.model.trans;

import java.io.Serializable;
import java.util.ArrayList;

import sygr.pots.app.model.master.AttrTemplate;
import sygr.pots.app.model.master.BallTypePotTypeLink;
import sygr.pots.app.model.master.Plugin;
import sygr.pots.app.model.master.PotTypeStoreTypeLink;
import sygr.pots.app.model.master.Rule;
import sygr.pots.extensions.BallType;
import sygr.pots.extensions.BusinessParameter;
import sygr.pots.extensions.PotType;

/**
* DownloadContent - Master data of a download or upload file
*
* An instance of this class holds the master data objects selected for a
* download, one list per kind. It is written to and read from the JSON file.
*
*/
public class DownloadContent implements Serializable {

    // Attribute templates
    private ArrayList<AttrTemplate> attrtemplates = new ArrayList<>();
    // Pot types
    private ArrayList<PotType> pottypes = new ArrayList<>();
    // Pot type - store type links
    private ArrayList<PotTypeStoreTypeLink> ptstlinks = new ArrayList<>();
    // Ball types
    private ArrayList<BallType> balltypes = new ArrayList<>();
    // Ball type - pot type links
    private ArrayList<BallTypePotTypeLink> btptlinks = new ArrayList<>();
    // Rules
    private ArrayList<Rule> rules = new ArrayList<>();
    // Business parameters
    private ArrayList<BusinessParameter> businessparams = new ArrayList<>();
    // Plug-ins
    private ArrayList<Plugin> plugins = new ArrayList<>();

    // Getters and setters

    public ArrayList<AttrTemplate> getAttrtemplates() {
        // The null check keeps the rule that no caller gets null, for example after a field was
        // restored as null; the list returned is the live field, not a copy.
        if (attrtemplates == null) attrtemplates = new ArrayList<>();
        return attrtemplates;
    }
    public void setAttrtemplates(ArrayList<AttrTemplate> l) {
        // The caller's list is stored by reference, so later changes the caller makes to it show
        // up here as well.
        if (l == null) attrtemplates = new ArrayList<>(); else attrtemplates = l;
    }

    public ArrayList<PotType> getPottypes() {
        if (pottypes == null) pottypes = new ArrayList<>();
        return pottypes;
    }
    public void setPottypes(ArrayList<PotType> l) {
        if (l == null) pottypes = new ArrayList<>(); else pottypes = l;
    }

    public ArrayList<PotTypeStoreTypeLink> getPtstlinks() {
        // Same pattern as the other lists: a null field is replaced in place and the live list is
        // returned for filling.
        if (ptstlinks == null) ptstlinks = new ArrayList<>();
        return ptstlinks;
    }
    public void setPtstlinks(ArrayList<PotTypeStoreTypeLink> l) {
        if (l == null) ptstlinks = new ArrayList<>(); else ptstlinks = l;
    }

    public ArrayList<BallType> getBalltypes() {
        if (balltypes == null) balltypes = new ArrayList<>();
        return balltypes;
    }
    public void setBalltypes(ArrayList<BallType> l) {
        if (l == null) balltypes = new ArrayList<>(); else balltypes = l;
    }

    public ArrayList<BallTypePotTypeLink> getBtptlinks() {
        // Filling this list does not check that the linked ball types and pot types are present in
        // the other lists of this object.
        if (btptlinks == null) btptlinks = new ArrayList<>();
        return btptlinks;
    }
    public void setBtptlinks(ArrayList<BallTypePotTypeLink> l) {
        if (l == null) btptlinks = new ArrayList<>(); else btptlinks = l;
    }

    public ArrayList<Rule> getRules() {
        if (rules == null) rules = new ArrayList<>();
        return rules;
    }
    public void setRules(ArrayList<Rule> l) {
        if (l == null) rules = new ArrayList<>(); else rules = l;
    }

    public ArrayList<BusinessParameter> getBusinessparams() {
        if (businessparams == null) businessparams = new ArrayList<>();
        return businessparams;
    }
    public void setBusinessparams(ArrayList<BusinessParameter> l) {
        // Null becomes a new empty list, so a download without business parameters holds an empty
        // list rather than null.
        if (l == null) businessparams = new ArrayList<>(); else businessparams = l;
    }

    public ArrayList<Plugin> getPlugins() {
        if (plugins == null) plugins = new ArrayList<>();
        return plugins;
    }
    public void setPlugins(ArrayList<Plugin> l) {
        // As with the other setters, the list passed in is kept as is: no copy is made, and its
        // items are not filtered or checked.
        if (l == null) plugins = new ArrayList<>(); else plugins = l;
    }
}
