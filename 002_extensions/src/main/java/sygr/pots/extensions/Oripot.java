/*
 * Holds a copy of a Pot as a serializable bean: type, five fixed match key/value pairs plus a list
 * of ExtraMatch pairs, ten props, two Attr objects, times, ids, a status, a flags string, a
 * deleted flag and lastmod. String getters read null as empty, and Instant getters read it as the
 * zero-millisecond epoch instant. The Attr and list getters create, store and return a new object
 * when the field is null. Setters store the object they receive by reference and turn null into
 * the same defaults. The one exception is potstatus, which falls back to an empty string rather
 * than its initial value.
 */
package sygr.pots.extensions;

import java.io.Serializable;
import java.time.Instant;
import java.util.ArrayList;

/**
* Oripot - Original copy of a Pot
* 
* Instances of this class store the Pot as it was first created (table
* oripot). The fields are those of Pot.
*
*/
public class Oripot implements Serializable {

    /**
     * The serial version is fixed. Deserialization does not run the initializers below, so fields
     * missing from a stream come back null, and that is why every getter checks for null.
     */
    private static final long serialVersionUID = 1L;

    private String id = "";
    private String type = "";
    /**
     * The five pairs are separate fields indexed 0 to 4. Pairs beyond these five are held in
     * extramatches.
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
    /**
     * Ten free props; each is stored as given and reads back as empty when null.
     */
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
    // Attributes
    private Attr fixed = new Attr();
    /**
     * fixed and flexi are two separate Attr objects, created eagerly. Each getter returns the
     * stored object, so edits to it change this Oripot.
     */
    private Attr flexi = new Attr();
    // Times
    private Instant created = Instant.ofEpochMilli(0L);
    private Instant modified = Instant.ofEpochMilli(0L);
    private String messageid = "";
    private String sourcesysid = "";
    /**
     * This is the only field with a non-empty default. After setPotstatus(null), or when the field
     * is null, it reads back as an empty string, not "ACTIVE".
     */
    private String potstatus = "ACTIVE";
    /**
     * Created empty so callers can add to getExtramatches() at once; the list is mutable and
     * shared, not copied.
     */
    private ArrayList<ExtraMatch> extramatches = new ArrayList<ExtraMatch>();
    /**
     * Starts as FlagUtil's twenty '0' characters. This class has no flag accessors, so FlagUtil's
     * static readers and writers work on getFlags(), and the result must go back through setFlags.
     */
    private String flags = FlagUtil.getIniFlags();
    // Logical delete flag
    private boolean deleted = false;
    // Time of the last change of the row
    private Instant lastmod = Instant.ofEpochMilli(0L);

    // Getters and setters

    public String getId() {
        if (id == null) return ""; else return id;
    }
    public void setId(String s) {
        if (s == null) id = ""; else id = s;
    }

    public String getType() {
        if (type == null) return ""; else return type;
    }
    public void setType(String s) {
        if (s == null) type = ""; else type = s;
    }

    /**
     * Returns the stored string. A null field reads as empty but, unlike in the Attr and list
     * getters, is not written back.
     */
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
        // Replaces a null field with a new Attr and stores it, so repeated calls return the same
        // object.
        if (fixed == null) fixed = new Attr();
        return fixed;
    }
    public void setFixed(Attr s) {
        // Stores the given Attr itself, so a caller that keeps its reference keeps editing this
        // Oripot's fixed attributes.
        if (s == null) fixed = new Attr(); else fixed = s;
    }

    public Attr getFlexi() {
        if (flexi == null) flexi = new Attr();
        return flexi;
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
        // No other setter touches modified, so it stays at the epoch default until a caller sets
        // it.
        if (modified == null) return Instant.ofEpochMilli(0L); else return modified;
    }
    public void setModified(Instant s) {
        if (s == null) modified = Instant.ofEpochMilli(0L); else modified = s;
    }

    public String getMessageid() {
        if (messageid == null) return ""; else return messageid;
    }
    public void setMessageid(String s) {
        if (s == null) messageid = ""; else messageid = s;
    }

    public String getSourcesysid() {
        if (sourcesysid == null) return ""; else return sourcesysid;
    }
    public void setSourcesysid(String s) {
        if (s == null) sourcesysid = ""; else sourcesysid = s;
    }

    public String getPotstatus() {
        if (potstatus == null) return ""; else return potstatus;
    }
    /**
     * Stores any string as given; nothing here checks it against a set of statuses.
     */
    public void setPotstatus(String s) {
        if (s == null) potstatus = ""; else potstatus = s;
    }

    public ArrayList<ExtraMatch> getExtramatches() {
        // A null list, possible after deserialization, is replaced by an empty list that is kept,
        // so an add on the result is not lost.
        if (extramatches == null) extramatches = new ArrayList<ExtraMatch>();
        return extramatches;
    }
    public void setExtramatches(ArrayList<ExtraMatch> s) {
        // Keeps the caller's list, so the caller's later changes to it show up here, and changes
        // made here show up for the caller.
        if (s == null) extramatches = new ArrayList<ExtraMatch>(); else extramatches = s;
    }

    public String getFlags() {
        // A null field gives a fresh initial string on each call without storing it, so a change
        // is kept only when it is passed to setFlags.
        if (flags == null) return FlagUtil.getIniFlags(); else return flags;
    }
    public void setFlags(String s) {
        if (s == null) flags = FlagUtil.getIniFlags(); else flags = s;
    }

    public boolean getDeleted() {
        return deleted;
    }
    public void setDeleted(boolean b) {
        // Sets only the flag; lastmod is left unchanged.
        deleted = b;
    }

    public Instant getLastmod() {
        if (lastmod == null) return Instant.ofEpochMilli(0L); else return lastmod;
    }
    public void setLastmod(Instant s) {
        if (s == null) lastmod = Instant.ofEpochMilli(0L); else lastmod = s;
    }

    // Default toString method
    public String toString() {
        // Prints only the id.
        return "Oripot {id = " + getId() + " }";
    }
}
