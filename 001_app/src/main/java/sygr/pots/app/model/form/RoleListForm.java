/*
 * Holds one row of the role list, with the same property names and types as the role edit form.
 * There is a name, a description, six pattern strings and four boolean authorisation flags. String
 * setters turn null into "" and string getters return "" for a null field, so the list page never
 * receives null text. The flags default to false and pass through unchanged.
 */
package sygr.pots.app.model.form;

import java.io.Serializable;

/**
* RoleListForm - One row of the role list.
* 
* An instance of this class holds one role: its name and description, the pot
* and ball type patterns and its authorisations.
*
*/
public class RoleListForm implements Serializable {

    private String rolename = "";
    private String description = "";
    // Patterns, separated by blanks
    private String reportpot = "";
    /**
     * The pattern strings are shown as stored; no splitting or matching happens in this row class.
     */
    private String reportball = "";
    private String sendpot = "";
    private String sendball = "";
    private String maintainpt = "";
    private String maintainbt = "";
    // Authorisations
    private boolean user = false;
    /**
     * Together with user, these flags start as false, so a row with no setter calls shows no
     * authorisation.
     */
    private boolean monitor = false;
    private boolean pauseresume = false;
    private boolean config = false;

    // Getters and setters

    public String getRolename() {
        // An empty string stands in for a null name, so a row without a name still yields a
        // non-null value.
        if (rolename == null) return ""; else return rolename;
    }
    public void setRolename(String s) {
        if (s == null) rolename = ""; else rolename = s;
    }

    public String getDescription() {
        if (description == null) return ""; else return description;
    }
    public void setDescription(String s) {
        if (s == null) description = ""; else description = s;
    }

    public String getReportpot() {
        if (reportpot == null) return ""; else return reportpot;
    }
    public void setReportpot(String s) {
        // Stores "" when given null, matching the getter's fallback.
        if (s == null) reportpot = ""; else reportpot = s;
    }

    public String getReportball() {
        if (reportball == null) return ""; else return reportball;
    }
    public void setReportball(String s) {
        if (s == null) reportball = ""; else reportball = s;
    }

    public String getSendpot() {
        if (sendpot == null) return ""; else return sendpot;
    }
    public void setSendpot(String s) {
        if (s == null) sendpot = ""; else sendpot = s;
    }

    public String getSendball() {
        if (sendball == null) return ""; else return sendball;
    }
    public void setSendball(String s) {
        if (s == null) sendball = ""; else sendball = s;
    }

    public String getMaintainpt() {
        if (maintainpt == null) return ""; else return maintainpt;
    }
    public void setMaintainpt(String s) {
        if (s == null) maintainpt = ""; else maintainpt = s;
    }

    public String getMaintainbt() {
        if (maintainbt == null) return ""; else return maintainbt;
    }
    public void setMaintainbt(String s) {
        if (s == null) maintainbt = ""; else maintainbt = s;
    }

    /**
     * The value is a primitive, so it has no null case; it is returned exactly as stored.
     */
    public boolean getUser() {
        return user;
    }
    public void setUser(boolean b) {
        user = b;
    }

    public boolean getMonitor() {
        return monitor;
    }
    public void setMonitor(boolean b) {
        monitor = b;
    }

    public boolean getPauseresume() {
        return pauseresume;
    }
    public void setPauseresume(boolean b) {
        pauseresume = b;
    }

    public boolean getConfig() {
        return config;
    }
    public void setConfig(boolean b) {
        config = b;
    }
}
