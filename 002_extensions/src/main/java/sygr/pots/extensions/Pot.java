/*
 * Holds one Pot record: an id and type, five match key/value pairs, ten free properties, two Attr
 * trees, timestamps, source identifiers, a status, a list of ExtraMatch entries and a flags
 * string. Getters and setters turn null into a default (an empty string, a new Attr, a new list or
 * the zero-millisecond Instant), so readers never meet null. The flag methods keep no fields of
 * their own; each delegates to FlagUtil, which reads or rewrites the single flags string. Equality
 * and hashing rest on the id alone, so two Pots with different contents but the same id count as
 * equal.
 */
package sygr.pots.extensions;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Objects;

/**
* Pot - Introduces a Pot
* 
* Instances of this class store a Pot.
*
*/

public class Pot {

    /**
     * The id is the only field used by equals and hashCode.
     */
    private String id = "";
    private String type = "";
    /**
     * Match keys and values come in five pairs by index; this class does not check that a key has
     * a value or the reverse.
     */
    private String matchkey0 = "";
    private String matchval0 = "";
    private String matchkey1 = "";
    private String matchval1 = "";
    private String matchkey2 = "";
    private String matchval2 = "";
    private String matchkey3 = "";
    private String matchval3 = "";
    private String matchkey4 = "";
    private String matchval4 = "";
    private String prop0 = "";
    private String prop1 = "";
    private String prop2 = "";
    private String prop3 = "";
    private String prop4 = "";
    private String prop5 = "";
    private String prop6 = "";
    private String prop7 = "";
    private String prop8 = "";
    private String prop9 = "";
    /**
     * Both Attr trees start empty, and fixed and flexi are separate objects at construction.
     */
    private Attr fixed = new Attr();
    private Attr flexi = new Attr();
    /**
     * Timestamps default to the Instant at zero epoch milliseconds, which the getters also return
     * in place of null, so through the getters a zero value cannot be told apart from a null one.
     */
    private Instant created = Instant.ofEpochMilli(0L);
    private Instant modified = Instant.ofEpochMilli(0L);
    private String messageid = "";
    private String sourcesysid = "";
    /**
     * A new Pot starts with status ACTIVE, but the getter and setter map null to an empty string,
     * not back to ACTIVE.
     */
    private String potstatus = "ACTIVE";
    private ArrayList<ExtraMatch> extramatches = new ArrayList<>();
    /**
     * FlagUtil.getIniFlags() runs once per new Pot, so each instance gets its own initial flags
     * string; every flag method below reads or replaces this one field.
     */
    private String flags = FlagUtil.getIniFlags();
    /**
     * Instruction to the saving repository to write the extra matches too; not a column.
     */
    private boolean updateExtraMatches = false;
    // Logical delete flag
    private boolean deleted = false;
    // Time of the last change of the row
    private Instant lastmod = Instant.ofEpochMilli(0L);

    // Getters and setters

    public String getId() {
        if (id == null) return ""; else return id;
    }
    public void setId(String s) {
        // Changing the id changes equals and hashCode, so a Pot already inside a HashSet or used
        // as a HashMap key would no longer be found after this call.
        if (s == null) id = ""; else id = s;
    }

    public String getType() {
        if (type == null) return ""; else return type;
    }
    public void setType(String s) {
        if (s == null) type = ""; else type = s;
    }

    public String getMatchkey0() {
        if (matchkey0 == null) return ""; else return matchkey0;
    }
    public void setMatchkey0(String s) {
        if (s == null) matchkey0 = ""; else matchkey0 = s;
    }

    public String getMatchval0() {
        if (matchval0 == null) return ""; else return matchval0;
    }
    public void setMatchval0(String s) {
        if (s == null) matchval0 = ""; else matchval0 = s;
    }

    public String getMatchkey1() {
        if (matchkey1 == null) return ""; else return matchkey1;
    }
    public void setMatchkey1(String s) {
        if (s == null) matchkey1 = ""; else matchkey1 = s;
    }

    public String getMatchval1() {
        if (matchval1 == null) return ""; else return matchval1;
    }
    public void setMatchval1(String s) {
        if (s == null) matchval1 = ""; else matchval1 = s;
    }

    public String getMatchkey2() {
        if (matchkey2 == null) return ""; else return matchkey2;
    }
    public void setMatchkey2(String s) {
        if (s == null) matchkey2 = ""; else matchkey2 = s;
    }

    public String getMatchval2() {
        if (matchval2 == null) return ""; else return matchval2;
    }
    public void setMatchval2(String s) {
        if (s == null) matchval2 = ""; else matchval2 = s;
    }

    public String getMatchkey3() {
        if (matchkey3 == null) return ""; else return matchkey3;
    }
    public void setMatchkey3(String s) {
        if (s == null) matchkey3 = ""; else matchkey3 = s;
    }

    public String getMatchval3() {
        if (matchval3 == null) return ""; else return matchval3;
    }
    public void setMatchval3(String s) {
        if (s == null) matchval3 = ""; else matchval3 = s;
    }

    public String getMatchkey4() {
        if (matchkey4 == null) return ""; else return matchkey4;
    }
    public void setMatchkey4(String s) {
        if (s == null) matchkey4 = ""; else matchkey4 = s;
    }

    public String getMatchval4() {
        if (matchval4 == null) return ""; else return matchval4;
    }
    public void setMatchval4(String s) {
        if (s == null) matchval4 = ""; else matchval4 = s;
    }

    public String getProp0() {
        if (prop0 == null) return ""; else return prop0;
    }
    public void setProp0(String s) {
        if (s == null) prop0 = ""; else prop0 = s;
    }

    public String getProp1() {
        if (prop1 == null) return ""; else return prop1;
    }
    public void setProp1(String s) {
        if (s == null) prop1 = ""; else prop1 = s;
    }

    public String getProp2() {
        if (prop2 == null) return ""; else return prop2;
    }
    public void setProp2(String s) {
        if (s == null) prop2 = ""; else prop2 = s;
    }

    public String getProp3() {
        if (prop3 == null) return ""; else return prop3;
    }
    public void setProp3(String s) {
        if (s == null) prop3 = ""; else prop3 = s;
    }

    public String getProp4() {
        if (prop4 == null) return ""; else return prop4;
    }
    public void setProp4(String s) {
        if (s == null) prop4 = ""; else prop4 = s;
    }

    public String getProp5() {
        if (prop5 == null) return ""; else return prop5;
    }
    public void setProp5(String s) {
        if (s == null) prop5 = ""; else prop5 = s;
    }

    public String getProp6() {
        if (prop6 == null) return ""; else return prop6;
    }
    public void setProp6(String s) {
        if (s == null) prop6 = ""; else prop6 = s;
    }

    public String getProp7() {
        if (prop7 == null) return ""; else return prop7;
    }
    public void setProp7(String s) {
        if (s == null) prop7 = ""; else prop7 = s;
    }

    public String getProp8() {
        if (prop8 == null) return ""; else return prop8;
    }
    public void setProp8(String s) {
        if (s == null) prop8 = ""; else prop8 = s;
    }

    public String getProp9() {
        if (prop9 == null) return ""; else return prop9;
    }
    public void setProp9(String s) {
        if (s == null) prop9 = ""; else prop9 = s;
    }

    public Attr getFixed() {
        // When the field is null this returns a fresh Attr without storing it, so edits to that
        // object would be lost; with the field set, the stored Attr itself is returned and edits
        // stick.
        if (fixed == null) return new Attr(); else return fixed;
    }
    public void setFixed(Attr s) {
        if (s == null) fixed = new Attr(); else fixed = s;
    }

    public Attr getFlexi() {
        if (flexi == null) return new Attr(); else return flexi;
    }
    public void setFlexi(Attr s) {
        if (s == null) flexi = new Attr(); else flexi = s;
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

    public String getMessageid() {
        if (messageid == null) return "";
        return messageid;
    }
    public void setMessageid(String s) {
        if (s == null) {
            messageid = "";
        }
        else {
            messageid = s;
        }
    }

    public String getSourcesysid() {
        if (sourcesysid == null) return "";
        return sourcesysid;
    }
    public void setSourcesysid(String s) {
        if (s == null) {
            sourcesysid = "";
        }
        else {
            sourcesysid = s;
        }
    }

    public String getPotstatus() {
        if (potstatus == null) return "";
        return potstatus;
    }
    public void setPotstatus(String s) {
        if (s == null) {
            potstatus = "";
        }
        else {
            potstatus = s;
        }
    }

    public ArrayList<ExtraMatch> getExtramatches() {
        // Returns the stored list itself, so callers adding ExtraMatch entries change this Pot
        // directly; only the null fallback list is detached.
        if (extramatches == null) return new ArrayList<>();
        return extramatches;
    }
    public void setExtramatches(ArrayList<ExtraMatch> s) {
        if (s == null) {
            extramatches = new ArrayList<>();
        }
        else {
            // The caller's list is kept by reference, not copied, so later changes to it by the
            // caller show up here.
            extramatches = s;
        }
    }

    public String getFlags() {
        // Null is replaced by a new call to FlagUtil.getIniFlags(), the same default used at
        // construction.
        if (flags == null) return FlagUtil.getIniFlags();
        return flags;
    }
    public void setFlags(String s) {
        if (s == null) {
            flags = FlagUtil.getIniFlags();
        }
        else {
            flags = s;
        }
    }

    public boolean getUpdateExtraMatches() {
        // Defaults to false, so a caller has to set it on each Pot whose extra matches it wants
        // written.
        return updateExtraMatches;
    }
    public void setUpdateExtraMatches(boolean b) {
        updateExtraMatches = b;
    }

    public boolean getDeleted() {
        // Also defaults to false; setting it only changes this field and does not touch potstatus.
        return deleted;
    }
    public void setDeleted(boolean b) {
        deleted = b;
    }

    public Instant getLastmod() {
        // Same zero-millisecond fallback as created and modified.
        if (lastmod == null) return Instant.ofEpochMilli(0L); else return lastmod;
    }
    public void setLastmod(Instant s) {
        if (s == null) lastmod = Instant.ofEpochMilli(0L); else lastmod = s;
    }

    // Flag setters and getters

    public void setCollaborative(boolean b) {
        // Each flag setter passes the current flags string to FlagUtil and stores the string it
        // returns, so the flags field is the single source for all eleven flags.
        flags = FlagUtil.setCollaborative(flags, b);
    }

    public void setTypeA(boolean b) {
        flags = FlagUtil.setTypeA(flags, b);
    }

    public void setTypeB(boolean b) {
        flags = FlagUtil.setTypeB(flags, b);
    }

    public void setTypeC(boolean b) {
        flags = FlagUtil.setTypeC(flags, b);
    }

    public void setTypeD(boolean b) {
        flags = FlagUtil.setTypeD(flags, b);
    }

    public void setTypeE(boolean b) {
        flags = FlagUtil.setTypeE(flags, b);
    }

    public void setTypeF(boolean b) {
        flags = FlagUtil.setTypeF(flags, b);
    }

    public void setTypeG(boolean b) {
        flags = FlagUtil.setTypeG(flags, b);
    }

    public void setTypeH(boolean b) {
        flags = FlagUtil.setTypeH(flags, b);
    }

    public void setTypeI(boolean b) {
        flags = FlagUtil.setTypeI(flags, b);
    }

    public void setTypeJ(boolean b) {
        flags = FlagUtil.setTypeJ(flags, b);
    }

    public boolean isCollaborative() {
        // Flag getters hand the raw field to FlagUtil rather than going through getFlags(), so
        // they skip the null fallback that getFlags() applies.
        return FlagUtil.isCollaborative(flags);
    }

    public boolean isTypeA() {
        return FlagUtil.isTypeA(flags);
    }

    public boolean isTypeB() {
        return FlagUtil.isTypeB(flags);
    }

    public boolean isTypeC() {
        return FlagUtil.isTypeC(flags);
    }

    public boolean isTypeD() {
        return FlagUtil.isTypeD(flags);
    }

    public boolean isTypeE() {
        return FlagUtil.isTypeE(flags);
    }

    public boolean isTypeF() {
        return FlagUtil.isTypeF(flags);
    }

    public boolean isTypeG() {
        return FlagUtil.isTypeG(flags);
    }

    public boolean isTypeH() {
        return FlagUtil.isTypeH(flags);
    }

    public boolean isTypeI() {
        return FlagUtil.isTypeI(flags);
    }

    public boolean isTypeJ() {
        return FlagUtil.isTypeJ(flags);
    }

    // Default toString method
    public String toString() {
        // Only the id is printed; other fields never appear in the text.
        if (id != null ) {
            return "Pot {id = " + id + " }";
        }
        else {
            return "Pot { }";
        }
    }

    // Default equals method - uses only ID
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means a subclass of Pot never equals a plain Pot, even with the
        // same id.
        if (o == null || getClass() != o.getClass()) return false;
        Pot pot = (o instanceof Pot) ? (Pot) o : null;
        if (pot == null) return false;
        // A Pot whose id is null equals no other object, not even another Pot with a null id; only
        // the same reference passes, through the first check.
        if (id == null) return false;
        if (pot.id == null) return false;
        return id.equals(pot.id);
    }

    // Default hashCode method - uses only ID
    public int hashCode() {
        // A null id hashes to 0. Otherwise Objects.hash wraps the id in a one-element array,
        // giving 31 + id.hashCode(), so an empty id yields 31.
        if (id == null) return 0;
        return Objects.hash(id);
    }
}
