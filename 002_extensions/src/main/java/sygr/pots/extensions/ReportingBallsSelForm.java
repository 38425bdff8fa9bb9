/*
 * Holds the search values of the Ball report as a serializable bean whose text fields never read
 * back as null: each String setter turns null into "" and each String getter returns "" for a null
 * field, so callers can test texts against "" without null checks. Properties come as ten numbered
 * fields plus propany, beside one match key and value pair, one attribute key and value pair, a
 * plug-in text and two time ranges kept as plain text. No value is parsed, trimmed or validated
 * here; the five usage flags start false and are stored exactly as given.
 */
package sygr.pots.extensions;

import java.io.Serializable;

/**
* ReportingBallsSelForm - Selection for the Ball report
* 
* An instance of this class holds the search values of the Ball report:
* type, match key and value, properties, attribute, time ranges
* (date texts) and the Ball usage check boxes.
*
*/
public class ReportingBallsSelForm implements Serializable {

    /**
     * Java serialization compares this number when an instance is read back, so a stored or
     * session-held form only deserializes into a class declaring the same value.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Every text field starts as "" rather than null, matching what the getters return for null,
     * so a fresh form and one filled with nulls read the same.
     */
    private String storetype = "";
    private String balltype = "";
    /**
     * The match key and value are separate texts; nothing here requires one to be set when the
     * other is.
     */
    private String matchkey = "";
    private String matchval = "";
    /**
     * propany sits beside the numbered prop0 to prop9 fields as its own value; this class does not
     * merge or compare them.
     */
    private String propany = "";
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
    private String attrkey = "";
    private String attrval = "";
    private String plugin = "";
    /**
     * Time range bounds are date texts, not parsed dates: a malformed or reversed range, such as a
     * from later than its to, is stored unchanged.
     */
    private String createdfrom = "";
    private String createdto = "";
    private String eventtimefrom = "";
    private String eventtimeto = "";
    /**
     * The usage check boxes start unchecked; a setter call with false and no call at all leave the
     * same state.
     */
    private boolean usagesingle = false;
    private boolean usagemulti = false;
    private boolean usagecontext = false;
    private boolean usagesplit = false;
    private boolean usagewakeup = false;

    // Getters and setters

    public String getStoretype() {
        // The setters never store null, so this branch only matters when the field became null
        // another way, for example through deserialization.
        if (storetype == null) return ""; else return storetype;
    }
    public void setStoretype(String s) {
        // Mapping null to "" makes a missing form value and an empty one end up the same, so later
        // code sees one case instead of two.
        if (s == null) storetype = ""; else storetype = s;
    }

    public String getBalltype() {
        if (balltype == null) return ""; else return balltype;
    }
    public void setBalltype(String s) {
        if (s == null) balltype = ""; else balltype = s;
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

    public String getPropany() {
        if (propany == null) return ""; else return propany;
    }
    public void setPropany(String s) {
        if (s == null) propany = ""; else propany = s;
    }

    /**
     * The ten numbered property getters and setters all follow the same null-to-"" rule; a new
     * prop field needs the same pair to behave alike.
     */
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

    public String getAttrkey() {
        if (attrkey == null) return ""; else return attrkey;
    }
    public void setAttrkey(String s) {
        if (s == null) attrkey = ""; else attrkey = s;
    }

    public String getAttrval() {
        if (attrval == null) return ""; else return attrval;
    }
    public void setAttrval(String s) {
        if (s == null) attrval = ""; else attrval = s;
    }

    public String getPlugin() {
        if (plugin == null) return ""; else return plugin;
    }
    public void setPlugin(String s) {
        if (s == null) plugin = ""; else plugin = s;
    }

    /**
     * As with the other texts, "" comes back both for an unset bound and for a bound that was set
     * to null.
     */
    public String getCreatedfrom() {
        if (createdfrom == null) return ""; else return createdfrom;
    }
    public void setCreatedfrom(String s) {
        if (s == null) createdfrom = ""; else createdfrom = s;
    }

    public String getCreatedto() {
        if (createdto == null) return ""; else return createdto;
    }
    public void setCreatedto(String s) {
        if (s == null) createdto = ""; else createdto = s;
    }

    public String getEventtimefrom() {
        if (eventtimefrom == null) return ""; else return eventtimefrom;
    }
    public void setEventtimefrom(String s) {
        if (s == null) eventtimefrom = ""; else eventtimefrom = s;
    }

    public String getEventtimeto() {
        if (eventtimeto == null) return ""; else return eventtimeto;
    }
    public void setEventtimeto(String s) {
        if (s == null) eventtimeto = ""; else eventtimeto = s;
    }

    public boolean getUsagesingle() {
        return usagesingle;
    }
    public void setUsagesingle(boolean b) {
        usagesingle = b;
    }

    public boolean getUsagemulti() {
        return usagemulti;
    }
    public void setUsagemulti(boolean b) {
        usagemulti = b;
    }

    public boolean getUsagecontext() {
        return usagecontext;
    }
    public void setUsagecontext(boolean b) {
        usagecontext = b;
    }

    public boolean getUsagesplit() {
        return usagesplit;
    }
    public void setUsagesplit(boolean b) {
        usagesplit = b;
    }

    public boolean getUsagewakeup() {
        return usagewakeup;
    }
    public void setUsagewakeup(boolean b) {
        usagewakeup = b;
    }
}
