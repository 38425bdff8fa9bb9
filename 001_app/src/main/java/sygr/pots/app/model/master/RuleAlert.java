package sygr.pots.app.model.master;

import java.io.Serializable;
import java.time.Instant;

/**
* RuleAlert - Introduces an alert of a rule
*
* An instance of this class holds one alert of a rule (table rulealerts,
* key ruleid + name) that an ALERT step raises.
*/
public class RuleAlert implements Serializable {

    // Id of the rule (key)
    private String ruleid = "";
    // Name of the alert (key)
    private String name = "";
    // Severity: INFO, WARNING or ERROR
    private String alertseverity = "";
    // Text of the alert
    private String alerttext = "";
    // Alert target that is notified
    private String alerttarget = "";
    // Logical delete flag (column deleted)
    private boolean deleted = false;
    // Time of the last change of the row (column lastmod)
    private Instant lastmod = Instant.ofEpochMilli(0L);

    // Getters and setters

    public String getRuleid() {
        if (ruleid == null) return ""; else return ruleid;
    }
    public void setRuleid(String s) {
        if (s == null) ruleid = ""; else ruleid = s;
    }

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

    public boolean getDeleted() {
        return deleted;
    }
    public void setDeleted(boolean b) {
        deleted = b;
    }

    public Instant getLastmod() {
        if (lastmod == null) return Instant.ofEpochMilli(0L); else return lastmod;
    }
    public void setLastmod(Instant s) {
        if (s == null) lastmod = Instant.ofEpochMilli(0L); else lastmod = s;
    }
}
