package sygr.pots.app.model.master;

import java.io.Serializable;
import java.time.Instant;

import sygr.pots.extensions.Attr;

/**
* AttrTemplate - Introduces an attribute template
*
* An instance of this class holds one attribute template (table
* attrtemplate, key id): a predefined Attr tree that can be copied into
* pot and ball type attributes. The Attr is stored as JSON text.
*/
public class AttrTemplate implements Serializable {

    // Id of the template (key)
    private String id = "";
    // Description of the template
    private String description = "";
    // Attribute tree of the template, stored as JSON text
    private Attr attr = new Attr();
    // Time of the last change
    private Instant modified = Instant.ofEpochMilli(0L);
    // Time of creation
    private Instant created = Instant.ofEpochMilli(0L);
    // Logical delete flag (column deleted)
    private boolean deleted = false;
    // Time of the last change of the row (column lastmod)
    private Instant lastmod = Instant.ofEpochMilli(0L);

    // Getters and setters

    public String getId() {
        if (id == null) return ""; else return id;
    }
    public void setId(String s) {
        if (s == null) id = ""; else id = s;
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

    public Instant getModified() {
        if (modified == null) return Instant.ofEpochMilli(0L); else return modified;
    }
    public void setModified(Instant s) {
        if (s == null) modified = Instant.ofEpochMilli(0L); else modified = s;
    }

    public Instant getCreated() {
        if (created == null) return Instant.ofEpochMilli(0L); else return created;
    }
    public void setCreated(Instant s) {
        if (s == null) created = Instant.ofEpochMilli(0L); else created = s;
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
}
