package sygr.pots.extensions;

import java.io.Serializable;
import java.time.Instant;

/**
* MemQueueObjectAnyMessage - Item of the any-message queue.
* 
* Instances of this class are the items of the memory queue for
* incoming messages of any kind: a message taken in by a Catcher, with
* its id, its body, the user who sent it, the converter plug-in asked
* for (empty: all converters of the Catcher) and the time it came in.
*
*/
public class MemQueueObjectAnyMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id = "";
    private String body = "";
    private String user = "";
    private String plugin = "";
    private Instant created = Instant.ofEpochMilli(0L);

    // Getters and setters

    public String getId() {
        if (id == null) return ""; else return id;
    }
    public void setId(String s) {
        if (s == null) id = ""; else id = s;
    }

    public String getBody() {
        if (body == null) return ""; else return body;
    }
    public void setBody(String s) {
        if (s == null) body = ""; else body = s;
    }

    public String getUser() {
        if (user == null) return ""; else return user;
    }
    public void setUser(String s) {
        if (s == null) user = ""; else user = s;
    }

    public String getPlugin() {
        if (plugin == null) return ""; else return plugin;
    }
    public void setPlugin(String s) {
        if (s == null) plugin = ""; else plugin = s;
    }

    public Instant getCreated() {
        if (created == null) return Instant.ofEpochMilli(0L); else return created;
    }
    public void setCreated(Instant s) {
        if (s == null) created = Instant.ofEpochMilli(0L); else created = s;
    }
}
