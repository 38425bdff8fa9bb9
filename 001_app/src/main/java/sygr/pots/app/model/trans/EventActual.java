package sygr.pots.app.model.trans;

import java.io.Serializable;
import java.time.Instant;

/**
* EventActual - An event that happened to a pot
*
* An instance of this class holds one row of table eventsactual: the pot, the
* event name, the time the event happened (the event time of the ball) and the
* ball that confirmed it. A rule asks for it by pot and event name.
*
*/
public class EventActual implements Serializable {

    // Pot id
    private String potid = "";
    // Event name
    private String eventname = "";
    // Time the event happened
    private Instant actualtime = Instant.ofEpochMilli(0L);
    // Id of the ball that confirmed the event
    private String ballid = "";
    // Logical delete
    private boolean deleted = false;
    // Time of the last save
    private Instant lastmod = Instant.ofEpochMilli(0L);

    // Getters and setters

    public String getPotid() {
        if (potid == null) return ""; else return potid;
    }
    public void setPotid(String s) {
        if (s == null) potid = ""; else potid = s;
    }

    public String getEventname() {
        if (eventname == null) return ""; else return eventname;
    }
    public void setEventname(String s) {
        if (s == null) eventname = ""; else eventname = s;
    }

    public Instant getActualtime() {
        if (actualtime == null) return Instant.ofEpochMilli(0L); else return actualtime;
    }
    public void setActualtime(Instant t) {
        if (t == null) actualtime = Instant.ofEpochMilli(0L); else actualtime = t;
    }

    public String getBallid() {
        if (ballid == null) return ""; else return ballid;
    }
    public void setBallid(String s) {
        if (s == null) ballid = ""; else ballid = s;
    }

    public boolean getDeleted() {
        return deleted;
    }
    public void setDeleted(boolean b) {
        deleted = b;
    }

    public Instant getLastmod() {
        if (lastmod == null) return Instant.ofEpochMilli(0L); else return lastmod;
    }
    public void setLastmod(Instant t) {
        if (t == null) lastmod = Instant.ofEpochMilli(0L); else lastmod = t;
    }
}
