/*
 * Holds the search values of the Pot report as a serializable bean whose text fields never read
 * back as null: each String setter stores "" for null and each String getter returns "" for a null
 * field. Match keys and values come as five numbered pairs plus a separate "any" key and value,
 * and properties as ten numbered fields plus propany; the attribute pair, the plug-in text and the
 * created and modified ranges are plain texts. Nothing is parsed, trimmed or checked here. The
 * four status check boxes start false and are stored as given, so several can be set at once.
 */
package sygr.pots.extensions;

import java.io.Serializable;

/**
* ReportingPotsSelForm - Selection for the Pot report
* 
* An instance of this class holds the search values of the Pot report:
* type, match keys and values, properties, attribute, time ranges
* (date texts) and the Pot status check boxes.
*
*/
public class ReportingPotsSelForm implements Serializable {

    /**
     * Java serialization checks this number on read, so a form held in a serialized session only
     * restores into a class declaring the same value.
     */
    private static final long serialVersionUID = 1L;

    /**
     * All texts start as "", the same value the getters give for null, so an untouched form and
     * one filled with nulls read alike.
     */
    private String storetype = "";
    private String pottype = "";
    /**
     * matchkeyany and matchvalany are fields of their own next to the five numbered key and value
     * fields; this class does not combine or cross-check them.
     */
    private String matchkeyany = "";
    /**
     * Numbered key N pairs with numbered value N only by name; the class keeps no link between
     * them, so setting a key without its value is allowed.
     */
    private String matchkey0 = "";
    private String matchkey1 = "";
    private String matchkey2 = "";
    private String matchkey3 = "";
    private String matchkey4 = "";
    private String matchvalany = "";
    private String matchval0 = "";
    private String matchval1 = "";
    private String matchval2 = "";
    private String matchval3 = "";
    private String matchval4 = "";
    /**
     * propany stands apart from prop0 to prop9 in the same way as matchkeyany stands apart from
     * the numbered keys.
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
    /**
     * Unlike the match fields, there is just one attribute key and value pair.
     */
    private String attrkey = "";
    private String attrval = "";
    private String plugin = "";
    /**
     * Both time ranges are date texts, not parsed dates; a bound that does not parse, or a from
     * later than its to, is stored unchanged.
     */
    private String createdfrom = "";
    private String createdto = "";
    private String modifiedfrom = "";
    private String modifiedto = "";
    /**
     * The status check boxes start unchecked and are independent of each other: all four true and
     * all four false are both valid states here.
     */
    private boolean statusactive = false;
    private boolean statusinactive = false;
    private boolean statuspaused = false;
    private boolean statusdeleted = false;

    // Getters and setters

    public String getStoretype() {
        // The setters never store null, so this branch is only reached if the field was made null
        // by another route such as deserialization.
        if (storetype == null) return ""; else return storetype;
    }
    public void setStoretype(String s) {
        // A null from a form binding becomes "", so later code treats missing and empty input as
        // one case.
        if (s == null) storetype = ""; else storetype = s;
    }

    public String getPottype() {
        if (pottype == null) return ""; else return pottype;
    }
    public void setPottype(String s) {
        if (s == null) pottype = ""; else pottype = s;
    }

    public String getMatchkeyany() {
        if (matchkeyany == null) return ""; else return matchkeyany;
    }
    public void setMatchkeyany(String s) {
        if (s == null) matchkeyany = ""; else matchkeyany = s;
    }

    /**
     * The five numbered match key accessors share the same null-to-"" rule; a sixth key would need
     * its field, getter and setter added in the same style to behave alike.
     */
    public String getMatchkey0() {
        if (matchkey0 == null) return ""; else return matchkey0;
    }
    public void setMatchkey0(String s) {
        if (s == null) matchkey0 = ""; else matchkey0 = s;
    }

    public String getMatchkey1() {
        if (matchkey1 == null) return ""; else return matchkey1;
    }
    public void setMatchkey1(String s) {
        if (s == null) matchkey1 = ""; else matchkey1 = s;
    }

    public String getMatchkey2() {
        if (matchkey2 == null) return ""; else return matchkey2;
    }
    public void setMatchkey2(String s) {
        if (s == null) matchkey2 = ""; else matchkey2 = s;
    }

    public String getMatchkey3() {
        if (matchkey3 == null) return ""; else return matchkey3;
    }
    public void setMatchkey3(String s) {
        if (s == null) matchkey3 = ""; else matchkey3 = s;
    }

    public String getMatchkey4() {
        if (matchkey4 == null) return ""; else return matchkey4;
    }
    public void setMatchkey4(String s) {
        if (s == null) matchkey4 = ""; else matchkey4 = s;
    }

    public String getMatchvalany() {
        if (matchvalany == null) return ""; else return matchvalany;
    }
    public void setMatchvalany(String s) {
        if (s == null) matchvalany = ""; else matchvalany = s;
    }

    /**
     * Each numbered value accessor mirrors its key accessor above; neither reads the other.
     */
    public String getMatchval0() {
        if (matchval0 == null) return ""; else return matchval0;
    }
    public void setMatchval0(String s) {
        if (s == null) matchval0 = ""; else matchval0 = s;
    }

    public String getMatchval1() {
        if (matchval1 == null) return ""; else return matchval1;
    }
    public void setMatchval1(String s) {
        if (s == null) matchval1 = ""; else matchval1 = s;
    }

    public String getMatchval2() {
        if (matchval2 == null) return ""; else return matchval2;
    }
    public void setMatchval2(String s) {
        if (s == null) matchval2 = ""; else matchval2 = s;
    }

    public String getMatchval3() {
        if (matchval3 == null) return ""; else return matchval3;
    }
    public void setMatchval3(String s) {
        if (s == null) matchval3 = ""; else matchval3 = s;
    }

    public String getMatchval4() {
        if (matchval4 == null) return ""; else return matchval4;
    }
    public void setMatchval4(String s) {
        if (s == null) matchval4 = ""; else matchval4 = s;
    }

    public String getPropany() {
        if (propany == null) return ""; else return propany;
    }
    public void setPropany(String s) {
        if (s == null) propany = ""; else propany = s;
    }

    /**
     * The ten property accessors repeat the same pattern with no check on content or length.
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

    /**
     * The modified range follows the same rules as the created range above; the two ranges are
     * kept independently.
     */
    public String getModifiedfrom() {
        if (modifiedfrom == null) return ""; else return modifiedfrom;
    }
    public void setModifiedfrom(String s) {
        if (s == null) modifiedfrom = ""; else modifiedfrom = s;
    }

    public String getModifiedto() {
        if (modifiedto == null) return ""; else return modifiedto;
    }
    public void setModifiedto(String s) {
        if (s == null) modifiedto = ""; else modifiedto = s;
    }

    /**
     * Boolean getters just return the field; a primitive has no null case to handle.
     */
    public boolean getStatusactive() {
        return statusactive;
    }
    public void setStatusactive(boolean b) {
        statusactive = b;
    }

    public boolean getStatusinactive() {
        return statusinactive;
    }
    public void setStatusinactive(boolean b) {
        statusinactive = b;
    }

    public boolean getStatuspaused() {
        return statuspaused;
    }
    public void setStatuspaused(boolean b) {
        statuspaused = b;
    }

    public boolean getStatusdeleted() {
        return statusdeleted;
    }
    public void setStatusdeleted(boolean b) {
        statusdeleted = b;
    }
}
