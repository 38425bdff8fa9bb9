package sygr.pots.extensions;

import java.io.Serializable;

/**
* ExtAlert - Alert raised by a plug-in
* 
* An instance of this class holds an alert that a plug-in sends through
* PluginUtilInterface.sendAlert: severity, alert target, mail subject
* and text, and the entity (e.g. POT) and id it concerns.
*
*/
public class ExtAlert implements Serializable {

    private static final long serialVersionUID = 1L;

    private String severity = "";
    private String target = "";
    private String subject = "";
    private String message = "";
    private String entity = "";
    private String entityid = "";

    // Getters and setters

    public String getSeverity() {
        if (severity == null) return ""; else return severity;
    }
    public void setSeverity(String s) {
        if (s == null) severity = ""; else severity = s;
    }

    public String getTarget() {
        if (target == null) return ""; else return target;
    }
    public void setTarget(String s) {
        if (s == null) target = ""; else target = s;
    }

    public String getSubject() {
        if (subject == null) return ""; else return subject;
    }
    public void setSubject(String s) {
        if (s == null) subject = ""; else subject = s;
    }

    public String getMessage() {
        if (message == null) return ""; else return message;
    }
    public void setMessage(String s) {
        if (s == null) message = ""; else message = s;
    }

    public String getEntity() {
        if (entity == null) return ""; else return entity;
    }
    public void setEntity(String s) {
        if (s == null) entity = ""; else entity = s;
    }

    public String getEntityid() {
        if (entityid == null) return ""; else return entityid;
    }
    public void setEntityid(String s) {
        if (s == null) entityid = ""; else entityid = s;
    }
}
