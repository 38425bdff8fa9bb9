package sygr.pots.app.model.config;

import java.io.Serializable;
import java.time.Instant;
import java.util.Objects;

/**
* ConfigStoreTypes - One store type.
* 
* An instance of this class holds one row of table configstoretypes (key storetype).
*
*/
public class ConfigStoreTypes implements Serializable {

    // Store type
    private String storetype = "";
    // Description
    private String description = "";
    // Logical delete
    private boolean deleted = false;
    // Time of the last save
    private Instant lastmod = Instant.ofEpochMilli(0L);

    // Getters and setters

    public String getStoretype() {
        if (storetype == null) return ""; else return storetype;
    }
    public void setStoretype(String s) {
        if (s == null) storetype = ""; else storetype = s;
    }

    public String getDescription() {
        if (description == null) return ""; else return description;
    }
    public void setDescription(String s) {
        if (s == null) description = ""; else description = s;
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

    /**
     * Value equality over every column except lastmod, which only records when the row was
     * last saved. Records read from two sources (database, ConfigRepo buffer, db.json) are
     * compared this way; the getters are compared, so null and the default count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ConfigStoreTypes)) return false;
        ConfigStoreTypes that = (ConfigStoreTypes) o;
        return getStoretype().equals(that.getStoretype())
            && getDescription().equals(that.getDescription())
            && getDeleted() == that.getDeleted();
    }

    @Override
    public int hashCode() {
        return Objects.hash(getStoretype(), getDescription(), getDeleted());
    }
}
