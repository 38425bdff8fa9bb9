package sygr.pots.app.model;

import java.io.Serializable;

/**
* Alert - Introduces an Alert
* 
* An instance of this class holds one alert raised by the system or by a rule, as
* AlertFramework sends it: severity, origin, type, mail subject and text, the entity it
* concerns and the business target. Its content is fixed by the constructor.
*
*/
public class Alert implements Serializable {

    // Severity, e.g. ERROR, INFO or NOCONFIGDB
    private String severity = "";

    // Origin: system id, class and method that raised the alert
    private String originSysid = "";
    private String originClass = "";
    private String originMethod = "";

    // TECHNICAL (to target SYSTEM), BUSINESS (to the target below) or BOTH
    private String alertType = "";

    // Mail subject and text
    private String subject = "";
    private String message = "";

    // The entity concerned, e.g. SYSTEM or POT, and its id
    private String entity = "";
    private String entityid = "";

    // Alert target of a business alert
    private String target = "";

    /**
     * Creates an alert; a null argument is kept as "".
     */
    public Alert(String severity, String originSysid, String originClass, String originMethod,
            String alertType, String subject, String message, String entity, String entityid,
            String target) {
        this.severity = nn(severity);
        this.originSysid = nn(originSysid);
        this.originClass = nn(originClass);
        this.originMethod = nn(originMethod);
        this.alertType = nn(alertType);
        this.subject = nn(subject);
        this.message = nn(message);
        this.entity = nn(entity);
        this.entityid = nn(entityid);
        this.target = nn(target);
    }

    private static String nn(String s) {
        if (s == null) return ""; else return s;
    }

    // Getters

    public String getSeverity() {
        if (severity == null) return ""; else return severity;
    }

    public String getOriginSysid() {
        if (originSysid == null) return ""; else return originSysid;
    }

    public String getOriginClass() {
        if (originClass == null) return ""; else return originClass;
    }

    public String getOriginMethod() {
        if (originMethod == null) return ""; else return originMethod;
    }

    public String getAlertType() {
        if (alertType == null) return ""; else return alertType;
    }

    public String getSubject() {
        if (subject == null) return ""; else return subject;
    }

    public String getMessage() {
        if (message == null) return ""; else return message;
    }

    public String getEntity() {
        if (entity == null) return ""; else return entity;
    }

    public String getEntityid() {
        if (entityid == null) return ""; else return entityid;
    }

    public String getTarget() {
        if (target == null) return ""; else return target;
    }
}
