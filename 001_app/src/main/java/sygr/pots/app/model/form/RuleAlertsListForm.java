package sygr.pots.app.model.form;

import java.io.Serializable;

/**
* RuleAlertsListForm - One alert row of the rule details form.
* 
* An instance of this class holds the name, severity, text and target of one alert
* and the actions offered for it.
*
*/
public class RuleAlertsListForm implements Serializable {

    private String name = "";
    private String alertseverity = "";
    private String alerttext = "";
    private String alerttarget = "";
    // Row actions offered on the details page
    private boolean actionedit = false;
    private boolean actiondelete = false;

    // Getters and setters

    public String getName() {
        if (name == null) return ""; else return name;
    }
    public void setName(String s) {
        if (s == null) name = ""; else name = s;
    }

    public String getAlertseverity() {
        if (alertseverity == null) return ""; else return alertseverity;
    }
    public void setAlertseverity(String s) {
        if (s == null) alertseverity = ""; else alertseverity = s;
    }

    public String getAlerttext() {
        if (alerttext == null) return ""; else return alerttext;
    }
    public void setAlerttext(String s) {
        if (s == null) alerttext = ""; else alerttext = s;
    }

    public String getAlerttarget() {
        if (alerttarget == null) return ""; else return alerttarget;
    }
    public void setAlerttarget(String s) {
        if (s == null) alerttarget = ""; else alerttarget = s;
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
}
