package sygr.pots.app.model.form;

import java.io.Serializable;

/**
* PluginListForm - One row of the plugin list.
* 
* An instance of this class holds the id, class name, jar and usage of one
* plugin and the actions offered for it.
*
*/
public class PluginListForm implements Serializable, Comparable<PluginListForm> {

    private String pluginid = "";
    private String fqcn = "";
    private String jar = "";
    private String pluginusage = "";
    // Row actions offered on the list page
    private boolean actionedit = false;
    private boolean actiondelete = false;
    private boolean actioncopy = false;

    // Getters and setters

    public String getPluginid() {
        if (pluginid == null) return ""; else return pluginid;
    }
    public void setPluginid(String s) {
        if (s == null) pluginid = ""; else pluginid = s;
    }

    public String getFqcn() {
        if (fqcn == null) return ""; else return fqcn;
    }
    public void setFqcn(String s) {
        if (s == null) fqcn = ""; else fqcn = s;
    }

    public String getJar() {
        if (jar == null) return ""; else return jar;
    }
    public void setJar(String s) {
        if (s == null) jar = ""; else jar = s;
    }

    public String getPluginusage() {
        if (pluginusage == null) return ""; else return pluginusage;
    }
    public void setPluginusage(String s) {
        if (s == null) pluginusage = ""; else pluginusage = s;
    }

    public boolean getActionedit() {
        return actionedit;
    }
    public void setActionedit(boolean b) {
        actionedit = b;
    }

    public boolean getActiondelete() {
        return actiondelete;
    }
    public void setActiondelete(boolean b) {
        actiondelete = b;
    }

    public boolean getActioncopy() {
        return actioncopy;
    }
    public void setActioncopy(boolean b) {
        actioncopy = b;
    }

    /**
     * Lists of this row are sorted with Collections.sort; the order is by plugin id.
     */
    @Override
    public int compareTo(PluginListForm o) {
        if (o == null) return 1;
        return getPluginid().compareTo(o.getPluginid());
    }
}
