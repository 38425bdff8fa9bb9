/*
 * Holds one Ball as a serializable bean whose accessors never hand out null: String setters turn
 * null into an empty string, Instant setters into the zero-millisecond epoch instant, and object
 * setters into a new empty object. The flags string starts as FlagUtil's twenty '0' characters.
 * The sync accessors read and rewrite position 11 of that string through FlagUtil, so the sync
 * state is kept wherever the flags string is kept. The Attr and ArrayMultiMatch getters create and
 * store a new object when the field is null, so callers can edit the result in place.
 */
package sygr.pots.extensions;

import java.io.Serializable;
import java.time.Instant;

/**
* Ball - Introduces a Ball
* 
* Instances of this class store a Ball: a piece of incoming data that is
* matched to Pots (by matchkey/matchval, or by the multimatch list) and
* processed by the rules of its type.
*
*/

public class Ball implements Serializable {

    /**
     * The serial version is fixed. Deserialization does not run the field initializers below, so a
     * field that a serialized stream lacks comes back null, and every getter checks for that.
     */
    private static final long serialVersionUID = 1L;

    private String id = "";
    private String type = "";
    private String matchkey = "";
    private String matchval = "";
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
     * Usage: SINGLE, MULTI, CONTEXT, SPLIT or WAKEUP. Empty is saved as SINGLE.
     */
    private String usage = "";
    /**
     * Created eagerly, so getAttr normally returns the same object on each call; setAttr replaces
     * it, and any reference a caller already holds no longer affects this Ball.
     */
    private Attr attr = new Attr();
    private ArrayMultiMatch multimatch = new ArrayMultiMatch();
    /**
     * The zero-millisecond epoch instant is the default for all three Instant fields. The setters
     * also map null to it, so afterwards a zero instant and a null input cannot be told apart.
     */
    private Instant eventtime = Instant.ofEpochMilli(0L);
    private Instant created = Instant.ofEpochMilli(0L);
    private String messageid = "";
    private String sourcesysid = "";
    /**
     * Flags start from FlagUtil's initial string; the sync flag is kept in it.
     */
    private String flags = FlagUtil.getIniFlags();
    private boolean deleted = false;
    private Instant lastmod = Instant.ofEpochMilli(0L);

    // Getters and setters

    public String getId() {
        // The setter never stores null, so a null field can only come from deserialization. It
        // reads as an empty string but is not written back.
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

    public String getMatchkey() {
        if (matchkey == null) return ""; else return matchkey;
    }
    public void setMatchkey(String s) {
        if (s == null) matchkey = ""; else matchkey = s;
    }

    public String getMatchval() {
        if (matchval == null) return ""; else return matchval;
    }
    public void setMatchval(String s) {
        if (s == null) matchval = ""; else matchval = s;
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

    public String getUsage() {
        if (usage == null) return ""; else return usage;
    }
    public void setUsage(String s) {
        if (s == null) usage = ""; else usage = s;
    }

    public Attr getAttr() {
        // The stored Attr itself is returned by reference, so edits to it change this Ball.
        if (attr == null) attr = new Attr();
        return attr;
    }
    public void setAttr(Attr s) {
        if (s == null) attr = new Attr(); else attr = s;
    }

    public ArrayMultiMatch getMultimatch() {
        // Unlike the String getters, this getter replaces a null field and stores the new object,
        // so later calls see the same list the caller may have changed.
        if (multimatch == null) multimatch = new ArrayMultiMatch();
        return multimatch;
    }
    public void setMultimatch(ArrayMultiMatch s) {
        // Stores the given object itself, not a copy, so the caller and this Ball share it
        // afterwards.
        if (s == null) multimatch = new ArrayMultiMatch(); else multimatch = s;
    }

    public Instant getEventtime() {
        if (eventtime == null) return Instant.ofEpochMilli(0L); else return eventtime;
    }
    public void setEventtime(Instant s) {
        if (s == null) eventtime = Instant.ofEpochMilli(0L); else eventtime = s;
    }

    public Instant getCreated() {
        if (created == null) return Instant.ofEpochMilli(0L); else return created;
    }
    public void setCreated(Instant s) {
        if (s == null) created = Instant.ofEpochMilli(0L); else created = s;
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

    public String getFlags() {
        // A null field yields a fresh initial string that is not stored; setSync stores one
        // because it writes its result back.
        if (flags == null) return FlagUtil.getIniFlags(); else return flags;
    }
    public void setFlags(String s) {
        if (s == null) flags = FlagUtil.getIniFlags(); else flags = s;
    }

    // Sync flag: the Ball is processed synchronously. Kept in the flags string, so it is
    // saved with the Ball.

    public boolean isSync() {
        // Reads position 11. A flags string shorter than twelve characters reads as not synced,
        // and the initial twenty '0' string also gives false.
        return FlagUtil.isSync(getFlags());
    }
    public void setSync(boolean b) {
        // Goes through getFlags, so a null field is first replaced by the initial string. FlagUtil
        // then pads the string to at least twenty characters and writes '1' or '0' at position 11.
        // Example: from twenty '0' characters, setSync(true) stores eleven '0', a '1', then eight
        // '0'. Even setSync(false) on a two-character string stores twenty characters.
        flags = FlagUtil.setSync(getFlags(), b);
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

    // Default toString method
    public String toString() {
        // Shows only the id, so two Balls with the same id print alike whatever their other fields
        // hold.
        return "Ball {id = " + getId() + " }";
    }
}
