package sygr.pots.app.model.master;

import java.io.Serializable;
import java.time.Instant;

/**
* RuleExtern - Introduces an external call of a rule
*
* An instance of this class holds one external call of a rule (table
* ruleexterns, key ruleid + name): the plug-in that an EXTERN step runs.
*/
public class RuleExtern implements Serializable {

    // Id of the rule (key)
    private String ruleid = "";
    // Name of the external call (key)
    private String name = "";
    // Plug-in id
    private String extclass = "";
    // Method of the plug-in
    private String extmethod = "";
    // Text for the plug-in
    private String exttext = "";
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

    public String getExttext() {
        if (exttext == null) return ""; else return exttext;
    }
    public void setExttext(String s) {
        if (s == null) exttext = ""; else exttext = s;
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
