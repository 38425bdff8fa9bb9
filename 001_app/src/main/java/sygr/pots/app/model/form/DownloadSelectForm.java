/*
 * Holds the master data download selection posted from the page as plain strings, one per
 * criterion, grouped by kind of master data. Every field starts as an empty string, every setter
 * stores "" when given null, and every getter returns "" when its field is null. Callers can
 * therefore call string methods on any value without a null check. The class keeps no other state
 * and needs no particular order of calls.
 */
package sygr.pots.app.model.form;

import java.io.Serializable;

/**
* DownloadSelectForm - Selection form of the master data download.
* 
* An instance of this class holds, per kind of master data, the names (separated by
* blanks) of the objects to put into the download file.
*
*/
public class DownloadSelectForm implements Serializable {

    // Attribute templates
    private String attrtemplatename = "";
    // Pot types
    private String pottypename = "";
    // Pot type - store type links, by pot type
    private String ptstpottypename = "";
    // Ball types
    private String balltypename = "";
    // Ball type - pot type links, by ball type
    private String btptballtypename = "";
    // Rules, by id, pot type and ball type
    private String rulename = "";
    /**
     * The pot type and ball type criteria for rules are separate strings beside the rule name
     * criterion; nothing here ties the three together, so each is kept as posted.
     */
    private String rulepottypename = "";
    private String ruleballtypename = "";
    // Business parameters, by application and keys
    private String bpappname = "";
    /**
     * The three key criteria are separate fields next to the application criterion, so a key left
     * out is stored as an empty string, never as null.
     */
    private String bpkey0name = "";
    private String bpkey1name = "";
    private String bpkey2name = "";
    // Plugins, by id and jar
    private String pluginname = "";
    /**
     * The jar criterion for plugins is kept apart from the plugin name criterion, and each is set
     * and read on its own.
     */
    private String pluginjarname = "";

    // Getters and setters

    public String getAttrtemplatename() {
        // Falls back to "" when the field is null, so a caller never receives null even if the
        // field was assigned without the setter.
        if (attrtemplatename == null) return ""; else return attrtemplatename;
    }
    public void setAttrtemplatename(String s) {
        // A null argument becomes "", which keeps the empty string as the only value meaning that
        // nothing was entered.
        if (s == null) attrtemplatename = ""; else attrtemplatename = s;
    }

    public String getPottypename() {
        if (pottypename == null) return ""; else return pottypename;
    }
    public void setPottypename(String s) {
        if (s == null) pottypename = ""; else pottypename = s;
    }

    public String getPtstpottypename() {
        if (ptstpottypename == null) return ""; else return ptstpottypename;
    }
    public void setPtstpottypename(String s) {
        if (s == null) ptstpottypename = ""; else ptstpottypename = s;
    }

    public String getBalltypename() {
        if (balltypename == null) return ""; else return balltypename;
    }
    public void setBalltypename(String s) {
        if (s == null) balltypename = ""; else balltypename = s;
    }

    public String getBtptballtypename() {
        if (btptballtypename == null) return ""; else return btptballtypename;
    }
    public void setBtptballtypename(String s) {
        if (s == null) btptballtypename = ""; else btptballtypename = s;
    }

    /**
     * The rule name getter and setter follow the same null-to-empty rule as every other string
     * property here.
     */
    public String getRulename() {
        if (rulename == null) return ""; else return rulename;
    }
    public void setRulename(String s) {
        if (s == null) rulename = ""; else rulename = s;
    }

    public String getRulepottypename() {
        if (rulepottypename == null) return ""; else return rulepottypename;
    }
    public void setRulepottypename(String s) {
        if (s == null) rulepottypename = ""; else rulepottypename = s;
    }

    public String getRuleballtypename() {
        if (ruleballtypename == null) return ""; else return ruleballtypename;
    }
    public void setRuleballtypename(String s) {
        if (s == null) ruleballtypename = ""; else ruleballtypename = s;
    }

    public String getBpappname() {
        if (bpappname == null) return ""; else return bpappname;
    }
    public void setBpappname(String s) {
        if (s == null) bpappname = ""; else bpappname = s;
    }

    /**
     * Each of the three key getters returns "" for a null field, so an unset key and an empty key
     * look the same to the caller.
     */
    public String getBpkey0name() {
        if (bpkey0name == null) return ""; else return bpkey0name;
    }
    public void setBpkey0name(String s) {
        if (s == null) bpkey0name = ""; else bpkey0name = s;
    }

    public String getBpkey1name() {
        if (bpkey1name == null) return ""; else return bpkey1name;
    }
    public void setBpkey1name(String s) {
        if (s == null) bpkey1name = ""; else bpkey1name = s;
    }

    public String getBpkey2name() {
        if (bpkey2name == null) return ""; else return bpkey2name;
    }
    public void setBpkey2name(String s) {
        if (s == null) bpkey2name = ""; else bpkey2name = s;
    }

    public String getPluginname() {
        if (pluginname == null) return ""; else return pluginname;
    }
    public void setPluginname(String s) {
        if (s == null) pluginname = ""; else pluginname = s;
    }

    public String getPluginjarname() {
        if (pluginjarname == null) return ""; else return pluginjarname;
    }
    public void setPluginjarname(String s) {
        // A null jar criterion is stored as "", like the other plugin criterion.
        if (s == null) pluginjarname = ""; else pluginjarname = s;
    }
}
