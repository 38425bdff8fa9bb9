package sygr.pots.app.model.form;

import java.io.Serializable;

/**
* PluginSelForm - Selection form of the plugin list.
* 
* An instance of this class holds the plugin id, class name and jar filters of
* the list.
*
*/
public class PluginSelForm implements Serializable {

    private String pluginid = "";
    private String fqcn = "";
    private String jar = "";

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
}
