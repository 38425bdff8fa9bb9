package sygr.pots.app.model.form;

import java.io.Serializable;

/**
* MsgConvListForm - One row of the message converter list.
* 
* An instance of this class holds the catcher system (id, name, description,
* status) and the plugin of one message converter, and the actions offered
* for it.
*
*/
public class MsgConvListForm implements Serializable, Comparable<MsgConvListForm> {

    private String sysid = "";
    private String pluginid = "";
    private String sysname = "";
    private String description = "";
    private String sysstatus = "";
    // Row actions offered on the list page
    private boolean actionedit = false;
    private boolean actiondelete = false;
    private boolean actioncopy = false;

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

    public String getSysname() {
        if (sysname == null) return ""; else return sysname;
    }
    public void setSysname(String s) {
        if (s == null) sysname = ""; else sysname = s;
    }

    public String getDescription() {
        if (description == null) return ""; else return description;
    }
    public void setDescription(String s) {
        if (s == null) description = ""; else description = s;
    }

    public String getSysstatus() {
        if (sysstatus == null) return ""; else return sysstatus;
    }
    public void setSysstatus(String s) {
        if (s == null) sysstatus = ""; else sysstatus = s;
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
     * Lists of this row are sorted with Collections.sort; the order is by sysid, then plugin id.
     */
    @Override
    public int compareTo(MsgConvListForm o) {
        if (o == null) return 1;
        int r = getSysid().compareTo(o.getSysid());
        if (r != 0) return r;
        return getPluginid().compareTo(o.getPluginid());
    }
}
