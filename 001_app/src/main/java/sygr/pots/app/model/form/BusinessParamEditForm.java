/*
 * Holds one business parameter on its edit page. Every String property starts as "" and every
 * setter stores "" instead of null, so no getter returns null and callers can compare or
 * concatenate without null checks.
 */
package sygr.pots.app.model.form;

import java.io.Serializable;

/**
* BusinessParamEditForm - Edit form of a business parameter.
* 
* An instance of this class holds the keys (application, key0-key2) and the five values
* of the business parameter being edited.
*
*/
public class BusinessParamEditForm implements Serializable {

    /**
     * The four key parts are plain text; a key part left blank stays "", never null.
     */
    private String application = "";
    private String key0 = "";
    private String key1 = "";
    private String key2 = "";
    /**
     * The five values are independent free text; none is parsed, trimmed or checked here.
     */
    private String value = "";
    private String value2 = "";
    private String value3 = "";
    private String value4 = "";
    private String value5 = "";

    // Getters and setters

    public String getApplication() {
        // The null check covers a field that became null without passing through the setter, such
        // as after deserialization.
        if (application == null) return ""; else return application;
    }
    public void setApplication(String s) {
        if (s == null) application = ""; else application = s;
    }

    public String getKey0() {
        if (key0 == null) return ""; else return key0;
    }
    public void setKey0(String s) {
        if (s == null) key0 = ""; else key0 = s;
    }

    public String getKey1() {
        if (key1 == null) return ""; else return key1;
    }
    public void setKey1(String s) {
        if (s == null) key1 = ""; else key1 = s;
    }

    public String getKey2() {
        if (key2 == null) return ""; else return key2;
    }
    public void setKey2(String s) {
        if (s == null) key2 = ""; else key2 = s;
    }

    public String getValue() {
        if (value == null) return ""; else return value;
    }
    /**
     * Example: setValue(null) stores "", so getValue() then returns "" and getValue().isEmpty() is
     * true.
     */
    public void setValue(String s) {
        if (s == null) value = ""; else value = s;
    }

    public String getValue2() {
        if (value2 == null) return ""; else return value2;
    }
    public void setValue2(String s) {
        if (s == null) value2 = ""; else value2 = s;
    }

    public String getValue3() {
        if (value3 == null) return ""; else return value3;
    }
    public void setValue3(String s) {
        if (s == null) value3 = ""; else value3 = s;
    }

    public String getValue4() {
        if (value4 == null) return ""; else return value4;
    }
    public void setValue4(String s) {
        if (s == null) value4 = ""; else value4 = s;
    }

    public String getValue5() {
        if (value5 == null) return ""; else return value5;
    }
    public void setValue5(String s) {
        if (s == null) value5 = ""; else value5 = s;
    }
}
