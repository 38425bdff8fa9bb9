package sygr.pots.app.model.form;

import java.io.Serializable;

/**
* MsgConvEditForm - Edit form of a message converter.
* 
* An instance of this class holds the catcher system and the plugin of one
* message converter.
*
*/
public class MsgConvEditForm implements Serializable {

    private String sysid = "";
    private String pluginid = "";

    // Getters and setters

    public String getSysid() {
        if (sysid == null) return ""; else return sysid;
    }
    public void setSysid(String s) {
        if (s == null) sysid = ""; else sysid = s;
    }

    public String getPluginid() {
        if (pluginid == null) return ""; else return pluginid;
    }
    public void setPluginid(String s) {
        if (s == null) pluginid = ""; else pluginid = s;
    }
}
