package sygr.pots.app.model.master;

import java.io.Serializable;
import java.time.Instant;
import java.util.Objects;

/**
* PotTypeStoreTypeLink - Introduces a link of pot type and store type
*
* An instance of this class links a pot type to the store type that
* keeps its pots (table pottypestoretypelink, key pottype + storetype).
*/
public class PotTypeStoreTypeLink implements Serializable {

    // Pot type (key)
    private String pottype = "";
    // Store type (key)
    private String storetype = "";
    // Logical delete flag (column deleted)
    private boolean deleted = false;
    // Time of the last change of the row (column lastmod)
    private Instant lastmod = Instant.ofEpochMilli(0L);

    // Getters and setters

    public String getPottype() {
        if (pottype == null) return ""; else return pottype;
    }
    public void setPottype(String s) {
        if (s == null) pottype = ""; else pottype = s;
    }

    public String getStoretype() {
        if (storetype == null) return ""; else return storetype;
    }
    public void setStoretype(String s) {
        if (s == null) storetype = ""; else storetype = s;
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
        PotTypeStoreTypeLink other = (PotTypeStoreTypeLink) o;
        return getPottype().equals(other.getPottype())
            && getStoretype().equals(other.getStoretype())
            && getDeleted() == other.getDeleted();
    }

    @Override
    public int hashCode() {
        return Objects.hash(getPottype(), getStoretype(), getDeleted());
    }
}
