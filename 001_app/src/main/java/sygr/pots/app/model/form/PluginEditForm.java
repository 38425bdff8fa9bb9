package sygr.pots.app.model.form;

import java.io.Serializable;

/**
* PluginEditForm - Edit form of a plugin.
* 
* An instance of this class holds the id, class name, jar and usage of one
* plugin.
*
*/
public class PluginEditForm implements Serializable {

    private String pluginid = "";
    private String fqcn = "";
    private String jar = "";
    private String pluginusage = "";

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
}
