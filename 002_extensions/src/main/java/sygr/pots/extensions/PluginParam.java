package sygr.pots.extensions;

import java.io.Serializable;

/**
* PluginParam -  Parameter for parameter group.
* 
* An instance of this class holds one parameter
* of an application.
*
*/
public class PluginParam implements Serializable {

    // Name of application
    private String application = "";

    // Name of parameter
    private String param = "";

    // Parameter value
    private String value = "";

    // Getters and setters

    public String getApplication() {
        // Deserialization skips the field initializers, so a stream holding null is still read
        // back here as an empty string.
        if (application == null) return "";
        return application;
    }
    public void setApplication(String s) {
        // Null becomes empty, so an unset parameter and a null-set one look the same.
        if (s == null) {
            application = "";
        }
        else {
            application = s;
        }
    }

    public String getParam() {
        if (param == null) return "";
        return param;
    }
    public void setParam(String s) {
        if (s == null) {
            param = "";
        }
        else {
            param = s;
        }
    }

    public String getValue() {
        if (value == null) return "";
        return value;
    }
    public void setValue(String s) {
        if (s == null) {
            value = "";
        }
        else {
            value = s;
        }
    }
}
