package sygr.pots.app.model.form;

import java.io.Serializable;
import java.util.ArrayList;

import sygr.pots.app.model.trans.FileContentSelector;

/**
* UploadSelectForm - Selection form of the master data upload.
* 
* An instance of this class holds, per kind of master data in the uploaded file, one
* selector row per object; the page posts back which rows are selected.
*
*/
public class UploadSelectForm implements Serializable {

    private ArrayList<FileContentSelector> attrtemplates = new ArrayList<>();
    private ArrayList<FileContentSelector> pottypes = new ArrayList<>();
    private ArrayList<FileContentSelector> ptsts = new ArrayList<>();
    private ArrayList<FileContentSelector> balltypes = new ArrayList<>();
    private ArrayList<FileContentSelector> btpts = new ArrayList<>();
    private ArrayList<FileContentSelector> rules = new ArrayList<>();
    private ArrayList<FileContentSelector> businessparams = new ArrayList<>();
    private ArrayList<FileContentSelector> plugins = new ArrayList<>();

    // Getters and setters

    public ArrayList<FileContentSelector> getAttrtemplates() {
        // The live list is returned, so the callers (and Spring's list binding) change it in place.
        if (attrtemplates == null) attrtemplates = new ArrayList<>();
        return attrtemplates;
    }
    public void setAttrtemplates(ArrayList<FileContentSelector> l) {
        if (l == null) attrtemplates = new ArrayList<>(); else attrtemplates = l;
    }

    public ArrayList<FileContentSelector> getPottypes() {
        // The live list is returned, so the callers (and Spring's list binding) change it in place.
        if (pottypes == null) pottypes = new ArrayList<>();
        return pottypes;
    }
    public void setPottypes(ArrayList<FileContentSelector> l) {
        if (l == null) pottypes = new ArrayList<>(); else pottypes = l;
    }

    public ArrayList<FileContentSelector> getPtsts() {
        // The live list is returned, so the callers (and Spring's list binding) change it in place.
        if (ptsts == null) ptsts = new ArrayList<>();
        return ptsts;
    }
    public void setPtsts(ArrayList<FileContentSelector> l) {
        if (l == null) ptsts = new ArrayList<>(); else ptsts = l;
    }

    public ArrayList<FileContentSelector> getBalltypes() {
        // The live list is returned, so the callers (and Spring's list binding) change it in place.
        if (balltypes == null) balltypes = new ArrayList<>();
        return balltypes;
    }
    public void setBalltypes(ArrayList<FileContentSelector> l) {
        if (l == null) balltypes = new ArrayList<>(); else balltypes = l;
    }

    public ArrayList<FileContentSelector> getBtpts() {
        // The live list is returned, so the callers (and Spring's list binding) change it in place.
        if (btpts == null) btpts = new ArrayList<>();
        return btpts;
    }
    public void setBtpts(ArrayList<FileContentSelector> l) {
        if (l == null) btpts = new ArrayList<>(); else btpts = l;
    }

    public ArrayList<FileContentSelector> getRules() {
        // The live list is returned, so the callers (and Spring's list binding) change it in place.
        if (rules == null) rules = new ArrayList<>();
        return rules;
    }
    public void setRules(ArrayList<FileContentSelector> l) {
        if (l == null) rules = new ArrayList<>(); else rules = l;
    }

    public ArrayList<FileContentSelector> getBusinessparams() {
        // The live list is returned, so the callers (and Spring's list binding) change it in place.
        if (businessparams == null) businessparams = new ArrayList<>();
        return businessparams;
    }
    public void setBusinessparams(ArrayList<FileContentSelector> l) {
        if (l == null) businessparams = new ArrayList<>(); else businessparams = l;
    }

    public ArrayList<FileContentSelector> getPlugins() {
        // The live list is returned, so the callers (and Spring's list binding) change it in place.
        if (plugins == null) plugins = new ArrayList<>();
        return plugins;
    }
    public void setPlugins(ArrayList<FileContentSelector> l) {
        if (l == null) plugins = new ArrayList<>(); else plugins = l;
    }
}
