package sygr.pots.extensions;

import java.io.Serializable;
import java.time.Instant;

/**
* ValueObject - A typed value.
* 
* An instance of this class holds one value of a rule variable or a
* parameter. The type tells which field carries it: BLN (booleanval),
* INT (integerval), DBL (doubleval), DTM (instantval), TXT (textval) or
* EMP (no value). attrstring is the value's text form.
*
*/
public class ValueObject implements Serializable {

    private static final long serialVersionUID = 1L;

    // Type: BLN, INT, DBL, DTM, TXT or EMP; a new ValueObject holds no value
    private String type = "EMP";
    private boolean booleanval = false;
    private int integerval = 0;
    private double doubleval = 0.0;
    private Instant instantval = Instant.ofEpochMilli(0L);
    private String textval = "";
    // Text form of the value
    private String attrstring = "";

    // Getters and setters

    public String getType() {
        if (type == null) return "EMP"; else return type;
    }
    public void setType(String s) {
        if (s == null) type = "EMP"; else type = s;
    }

    public boolean getBooleanval() {
        return booleanval;
    }
    public void setBooleanval(boolean b) {
        booleanval = b;
    }

    public int getIntegerval() {
        return integerval;
    }
    public void setIntegerval(int i) {
        integerval = i;
    }

    public double getDoubleval() {
        return doubleval;
    }
    public void setDoubleval(double d) {
        doubleval = d;
    }

    public Instant getInstantval() {
        if (instantval == null) return Instant.ofEpochMilli(0L); else return instantval;
    }
    public void setInstantval(Instant s) {
        if (s == null) instantval = Instant.ofEpochMilli(0L); else instantval = s;
    }

    public String getTextval() {
        if (textval == null) return ""; else return textval;
    }
    public void setTextval(String s) {
        if (s == null) textval = ""; else textval = s;
    }

    public String getAttrstring() {
        if (attrstring == null) return ""; else return attrstring;
    }
    public void setAttrstring(String s) {
        if (s == null) attrstring = ""; else attrstring = s;
    }
}
