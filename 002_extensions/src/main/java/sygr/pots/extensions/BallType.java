/*
 * Holds one ball type definition as a serializable bean. String setters store an empty string for
 * null, Instant setters store the zero-millisecond epoch instant, and setAttr stores a new empty
 * Attr. getAttr replaces a null field with a new Attr and keeps it, so callers can edit the
 * returned object in place.
 */
package sygr.pots.extensions;

import java.io.Serializable;
import java.time.Instant;

/**
* BallType - Holds Ball type definition
* 
* An instance of this class holds one ball type: its name (type), its
* description and the attributes (attr) that balls of the type carry.
*
*/
public class BallType implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id = "";
    private String type = "";
    private String description = "";
    /**
     * Shared by reference: getAttr returns this object, and setAttr stores the caller's object
     * without copying it.
     */
    private Attr attr = new Attr();
    private Instant created = Instant.ofEpochMilli(0L);
    /**
     * created and modified are separate fields. No setter updates modified or lastmod on its own,
     * so callers must set them.
     */
    private Instant modified = Instant.ofEpochMilli(0L);
    // Logical delete flag
    private boolean deleted = false;
    // Time of the last change of the row
    private Instant lastmod = Instant.ofEpochMilli(0L);

    // Getters and setters

    public String getId() {
        if (id == null) return ""; else return id;
    }
    public void setId(String s) {
        if (s == null) id = ""; else id = s;
    }

    public String getType() {
        if (type == null) return ""; else return type;
    }
    public void setType(String s) {
        if (s == null) type = ""; else type = s;
    }

    public String getDescription() {
        if (description == null) return ""; else return description;
    }
    public void setDescription(String s) {
        if (s == null) description = ""; else description = s;
    }

    public Attr getAttr() {
        if (attr == null) attr = new Attr();
        return attr;
    }
    public void setAttr(Attr s) {
        if (s == null) attr = new Attr(); else attr = s;
    }

    public Instant getCreated() {
        if (created == null) return Instant.ofEpochMilli(0L); else return created;
    }
    public void setCreated(Instant s) {
        if (s == null) created = Instant.ofEpochMilli(0L); else created = s;
    }

    public Instant getModified() {
        if (modified == null) return Instant.ofEpochMilli(0L); else return modified;
    }
    public void setModified(Instant s) {
        if (s == null) modified = Instant.ofEpochMilli(0L); else modified = s;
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

    // Default toString method
    public String toString() {
        // Prints only the id and leaves type and description out.
        return "BallType {id = " + getId() + " }";
    }
}
