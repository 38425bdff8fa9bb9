package sygr.pots.app.model.trans;

import java.io.Serializable;
import java.time.Instant;
import java.util.HashMap;

/**
* InternalMessage - Message between the systems of an installation
*
* An instance of this class holds the type of a message, the id of the sending
* system, its parameters (name and value) and the time it was made. It travels
* as JSON to <url><app>/services/Rest/imsg/, or is handed over locally.
*
*/
public class InternalMessage implements Serializable {

    // Message type, e.g. RELOADCONFIG or SYSPING
    private String msgtype = "";
    // Id of the sending system, set when the message is sent
    private String sendersysid = "";
    // Parameters: name and value
    private HashMap<String,String> params = new HashMap<>();
    // Time the message was made (set by the constructor)
    private Instant parats = Instant.ofEpochMilli(0L);

    /**
     * A new message takes the current time as its time stamp; a message read from JSON gets
     * the time stamp of the sender.
     */
    public InternalMessage() {
        parats = Instant.now();
    }

    /**
     * Adds a parameter, or replaces the value of one with the same name. A null value is
     * stored as ""; a null name is ignored.
     */
    public void addparam(String name, String value) {
        if (name == null) return;
        getParams().put(name, (value == null) ? "" : value);
    }

    /**
     * Tells whether the message carries a parameter of this name.
     */
    public boolean hasparam(String name) {
        if (name == null) return false;
        return getParams().containsKey(name);
    }

    /**
     * Returns the value of a parameter, or "" when the message has no parameter of this name.
     */
    public String readparam(String name) {
        if (name == null) return "";
        String value = getParams().get(name);
        return (value == null) ? "" : value;
    }

    // Getters and setters

    public String getMsgtype() {
        if (msgtype == null) return ""; else return msgtype;
    }
    public void setMsgtype(String s) {
        if (s == null) msgtype = ""; else msgtype = s;
    }

    public String getSendersysid() {
        if (sendersysid == null) return ""; else return sendersysid;
    }
    public void setSendersysid(String s) {
        if (s == null) sendersysid = ""; else sendersysid = s;
    }

    public HashMap<String,String> getParams() {
        if (params == null) params = new HashMap<>();
        return params;
    }
    public void setParams(HashMap<String,String> l) {
        if (l == null) params = new HashMap<>(); else params = l;
    }

    public Instant getParats() {
        if (parats == null) return Instant.ofEpochMilli(0L); else return parats;
    }
    public void setParats(Instant t) {
        if (t == null) parats = Instant.ofEpochMilli(0L); else parats = t;
    }
}
