package sygr.pots.app.model.master;

import java.io.Serializable;
import java.time.Instant;

/**
* RuleMain - Introduces the main part of a rule
*
* An instance of this class holds the header of one rule (table rulemain,
* key ruleid): its type (INT or EXT), the pot type, ball type and ball
* usage it runs for, the plug-in of an EXT rule and its processing type.
*/
public class RuleMain implements Serializable {

    // Id of the rule (key)
    private String ruleid = "";
    // Description of the rule
    private String description = "";
    // Rule type, INT or EXT
    private String ruletype = "";
    // Pot type the rule runs for
    private String pottype = "";
    // Ball type the rule runs for
    private String balltype = "";
    // Ball usage: SINGLE, MULTI, CONTEXT, SPLIT or WAKEUP
    private String ballusage = "";
    // Plug-in id of an EXT rule
    private String extclass = "";
    // Method of the plug-in
    private String extmethod = "";
    // Time of creation
    private Instant created = Instant.ofEpochMilli(0L);
    // Time of the last change
    private Instant modified = Instant.ofEpochMilli(0L);
    // Processing type: -1 synchronous, 0 both, 1 asynchronous
    private int proctype = 0;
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

    public String getDescription() {
        if (description == null) return ""; else return description;
    }
    public void setDescription(String s) {
        if (s == null) description = ""; else description = s;
    }

    public String getRuletype() {
        if (ruletype == null) return ""; else return ruletype;
    }
    public void setRuletype(String s) {
        if (s == null) ruletype = ""; else ruletype = s;
    }

    public String getPottype() {
        if (pottype == null) return ""; else return pottype;
    }
    public void setPottype(String s) {
        if (s == null) pottype = ""; else pottype = s;
    }

    public String getBalltype() {
        if (balltype == null) return ""; else return balltype;
    }
    public void setBalltype(String s) {
        if (s == null) balltype = ""; else balltype = s;
    }

    public String getBallusage() {
        if (ballusage == null) return ""; else return ballusage;
    }
    public void setBallusage(String s) {
        if (s == null) ballusage = ""; else ballusage = s;
    }

    public String getExtclass() {
        if (extclass == null) return ""; else return extclass;
    }
    public void setExtclass(String s) {
        if (s == null) extclass = ""; else extclass = s;
    }

    public String getExtmethod() {
        if (extmethod == null) return ""; else return extmethod;
    }
    public void setExtmethod(String s) {
        if (s == null) extmethod = ""; else extmethod = s;
    }

    public Instant getCreated() {
        if (created == null) return Instant.ofEpochMilli(0L); else return created;
    }
    public void setCreated(Instant s) {
        if (s == null) created = Instant.ofEpochMilli(0L); else created = s;
    }

    public Instant getModified() {
        if (modified == null) return Instant.ofEpochMilli(0L); else return modified;
    }
    public void setModified(Instant s) {
        if (s == null) modified = Instant.ofEpochMilli(0L); else modified = s;
    }

    public int getProctype() {
        return proctype;
    }
    public void setProctype(int i) {
        proctype = i;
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
