package sygr.pots.app.model.master;

import java.io.Serializable;
import java.time.Instant;
import java.util.Objects;

/**
* BallPotRuleLink - Introduces a link of ball type, pot type and rule
*
* An instance of this class links a rule to the ball type and pot type
* it runs for (table ballpotrulelink, key balltype + pottype + ruleid).
*/
public class BallPotRuleLink implements Serializable {

    // Ball type (key)
    private String balltype = "";
    // Pot type (key)
    private String pottype = "";
    // Id of the rule (key)
    private String ruleid = "";
    // Logical delete flag (column deleted)
    private boolean deleted = false;
    // Time of the last change of the row (column lastmod)
    private Instant lastmod = Instant.ofEpochMilli(0L);

    // Getters and setters

    public String getBalltype() {
        if (balltype == null) return ""; else return balltype;
    }
    public void setBalltype(String s) {
        if (s == null) balltype = ""; else balltype = s;
    }

    public String getPottype() {
        if (pottype == null) return ""; else return pottype;
    }
    public void setPottype(String s) {
        if (s == null) pottype = ""; else pottype = s;
    }

    public String getRuleid() {
        if (ruleid == null) return ""; else return ruleid;
    }
    public void setRuleid(String s) {
        if (s == null) ruleid = ""; else ruleid = s;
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
    public void setLastmod(Instant s) {
        if (s == null) lastmod = Instant.ofEpochMilli(0L); else lastmod = s;
    }

    // Value equality over the stored fields except lastmod, the technical time stamp of the
    // row: DiagUtil matches the configuration buffer against the database by the key and then
    // compares the records with equals.
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BallPotRuleLink other = (BallPotRuleLink) o;
        return getBalltype().equals(other.getBalltype())
            && getPottype().equals(other.getPottype())
            && getRuleid().equals(other.getRuleid())
            && getDeleted() == other.getDeleted();
    }

    @Override
    public int hashCode() {
        return Objects.hash(getBalltype(), getPottype(), getRuleid(), getDeleted());
    }
}
