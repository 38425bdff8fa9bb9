package sygr.pots.app.model.config;

import java.io.Serializable;
import java.util.HashMap;

/**
* SystemParamTable - The runtime switches of a system.
* 
* An instance of this class holds the content of sysparam.json: parameter name to value,
* both as text, e.g. {"params":{"dbinitsecure":"false"}}. SystemParamUtil converts the
* values to their types.
*
*/
public class SystemParamTable implements Serializable {

    // Parameter name -> value
    private HashMap<String, String> params = new HashMap<String, String>();

    // Getters and setters

    public HashMap<String, String> getParams() {
        if (params == null) params = new HashMap<String, String>();
        return params;
    }
    public void setParams(HashMap<String, String> m) {
        if (m == null) params = new HashMap<String, String>(); else params = m;
    }

    /**
     * The value of a parameter; "" when the parameter is not in the table.
     */
    public String getParam(String name) {
        if (name == null) return "";
        String s = getParams().get(name);
        if (s == null) return ""; else return s;
    }

    /**
     * Adds a parameter, or replaces its value; a null value is stored as "".
     */
    public void addParam(String name, String value) {
        if (name == null) return;
        if (value == null) getParams().put(name, ""); else getParams().put(name, value);
    }
}
