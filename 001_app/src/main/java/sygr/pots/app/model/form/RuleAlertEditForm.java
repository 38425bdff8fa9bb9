package sygr.pots.app.model.form;

import java.io.Serializable;

/**
* RuleAlertEditForm - Edit form of one alert of a rule.
* 
* An instance of this class holds the name, severity, text and target of the alert
* being edited.
*
*/
public class RuleAlertEditForm implements Serializable {

    private String name = "";
    private String alertseverity = "";
    private String alerttext = "";
    private String alerttarget = "";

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
}
