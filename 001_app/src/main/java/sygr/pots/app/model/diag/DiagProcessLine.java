package sygr.pots.app.model.diag;

import java.io.Serializable;

/**
* DiagProcessLine - Diagnosis of one element of a process
*
* An instance of this class holds the class and element checked, a value (e.g. a
* count) and the status.
*
*/
public class DiagProcessLine implements Serializable {

    // A_ERROR, B_WARNING, C_OK, D_NA, or "" when not tested
    private String status = "";
    // Java class that made the check
    private String jclass = "";
    // Element checked
    private String element = "";
    // Value found, e.g. a count
    private String value = "";

    // Getters and setters

    public String getStatus() {
        if (status == null) return ""; else return status;
    }
    public void setStatus(String s) {
        if (s == null) status = ""; else status = s;
    }

    public String getJclass() {
        if (jclass == null) return ""; else return jclass;
    }
    public void setJclass(String s) {
        if (s == null) jclass = ""; else jclass = s;
    }

    public String getElement() {
        if (element == null) return ""; else return element;
    }
    public void setElement(String s) {
        if (s == null) element = ""; else element = s;
    }

    public String getValue() {
        if (value == null) return ""; else return value;
    }
    public void setValue(String s) {
        if (s == null) value = ""; else value = s;
    }
}
