package sygr.pots.app.model.master;

import java.io.Serializable;
import java.time.Instant;

/**
* Role - Introduces a role
*
* An instance of this class holds one role (table role, key rolename):
* whitespace separated name patterns of the pot and ball types the role
* may report, send and maintain, and the flags of the administrative
* rights it grants.
*/
public class Role implements Serializable {

    // Name of the role (key)
    private String rolename = "";
    // Description of the role
    private String description = "";
    // Pot type patterns for reporting
    private String reportpot = "";
    // Ball type patterns for reporting
    private String reportball = "";
    // Pot type patterns for sending
    private String sendpot = "";
    // Ball type patterns for sending
    private String sendball = "";
    // Pot type patterns for maintenance
    private String maintainpt = "";
    // Ball type patterns for maintenance
    private String maintainbt = "";
    // Right to pause and resume systems
    private boolean pauseresume = false;
    // Right to change the configuration
    private boolean config = false;
    // Right to monitor
    private boolean monitor = false;
    // Right to maintain users, roles, alerts and the audit
    private boolean user = false;
    // Logical delete flag (column deleted)
    private boolean deleted = false;
    // Time of the last change of the row (column lastmod)
    private Instant lastmod = Instant.ofEpochMilli(0L);

    // Getters and setters

    public String getRolename() {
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

    public boolean getMonitor() {
        return monitor;
    }
    public void setMonitor(boolean b) {
        monitor = b;
    }

    public boolean getUser() {
        return user;
    }
    public void setUser(boolean b) {
        user = b;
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
