package sygr.pots.app.model.master;

import java.io.Serializable;
import java.time.Instant;

/**
* RuleVariable - Introduces a variable of a rule
*
* An instance of this class holds one variable of a rule (table
* rulevariables, key ruleid + name): the name used in the steps and the
* path of the value, e.g. BALL:type or POFX:a.b.
*/
public class RuleVariable implements Serializable {

    // Id of the rule (key)
    private String ruleid = "";
    // Name of the variable (key)
    private String name = "";
    // Path of the value, with prefix BALL:, BALA:, POT:, PTFX:, POFX: or POFL:
    private String path = "";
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

    public String getPath() {
        if (path == null) return ""; else return path;
    }
    public void setPath(String s) {
        if (s == null) path = ""; else path = s;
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
