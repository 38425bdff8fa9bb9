/*
 * Holds a pot type definition: an id, type name, description, five match keys, fixed and flexi
 * Attr trees and two timestamps. As in Pot, getters and setters turn null into an empty string, a
 * new Attr or the zero-millisecond Instant. Equality compares every field, while hashCode looks
 * only at the id.
 */
package sygr.pots.extensions;

import java.time.Instant;
import java.util.Objects;

/**
* PotType - Holds Pot type definition
* 
*/

public class PotType {
    
    private String id = "";
    private String type = "";
    private String matchkey0 = "";
    private String matchkey1 = "";
    private String matchkey2 = "";
    private String matchkey3 = "";
    private String matchkey4 = "";
    private Attr fixed = new Attr();
    private Attr flexi = new Attr();
    private Instant created = Instant.ofEpochMilli(0L);
    private Instant modified = Instant.ofEpochMilli(0L);
    private String description = "";

    // Default constructor
    public PotType() {
    }

    // Constructor that creates a new id and current timestamps
    public PotType(boolean b) {
        // The boolean argument is ignored; it only selects this constructor, which assigns a new
        // id from Uuid.getUuid() while the type, keys and description stay empty.
        id = Uuid.getUuid();
        // Instant.now() is called twice, so created and modified can differ slightly; code that
        // expects them to be equal on a new type should not count on it.
        created = Instant.now();
        modified = Instant.now();
    }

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

    public String getMatchkey0() {
        if (matchkey0 == null) return ""; else return matchkey0;
    }
    public void setMatchkey0(String s) {
        if (s == null) matchkey0 = ""; else matchkey0 = s;
    }

    public String getMatchkey1() {
        if (matchkey1 == null) return ""; else return matchkey1;
    }
    public void setMatchkey1(String s) {
        if (s == null) matchkey1 = ""; else matchkey1 = s;
    }

    public String getMatchkey2() {
        if (matchkey2 == null) return ""; else return matchkey2;
    }
    public void setMatchkey2(String s) {
        if (s == null) matchkey2 = ""; else matchkey2 = s;
    }

    public String getMatchkey3() {
        if (matchkey3 == null) return ""; else return matchkey3;
    }
    public void setMatchkey3(String s) {
        if (s == null) matchkey3 = ""; else matchkey3 = s;
    }

    public String getMatchkey4() {
        if (matchkey4 == null) return ""; else return matchkey4;
    }
    public void setMatchkey4(String s) {
        if (s == null) matchkey4 = ""; else matchkey4 = s;
    }

    public Attr getFixed() {
        if (fixed == null) return new Attr(); else return fixed;
    }
    public void setFixed(Attr s) {
        if (s == null) fixed = new Attr(); else fixed = s;
    }

    public Attr getFlexi() {
        if (flexi == null) return new Attr(); else return flexi;
    }
    public void setFlexi(Attr s) {
        if (s == null) flexi = new Attr(); else flexi = s;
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

    /**
    * Easy printout - prints only id. 
    * 
    * @return Print data
    */    
    public String toString() {
        // Reads the raw field, so a null id prints as the text null, unlike getId(), which would
        // give an empty string.
        return "PotType {id = " + id + " }";
    }

    /**
    * Easy equals method.
    * 
    * @param o Other object for comparison
    * @return True if all data are equal
    */    
    @Override
    public boolean equals(Object o) {

        if (o == this) {
            return true;
        }

        // instanceof lets a subclass instance compare equal to a PotType, unlike Pot.equals, which
        // demands the exact same class.
        if (!(o instanceof PotType)) {
            return false;
        }

        PotType that = (PotType) o;

        // Every comparison below runs even after a mismatch, and ret only ever moves from true to
        // false. Comparing through the getters means a null field and an empty one count as equal.
        boolean ret = true;

        if (getId().equals(that.getId()) == false) {
            ret = false;
        }
        if (getType().equals(that.getType()) == false) {
            ret = false;
        }
        if (getDescription().equals(that.getDescription()) == false) {
            ret = false;
        }
        if (getMatchkey0().equals(that.getMatchkey0()) == false) {
            ret = false;
        }
        if (getMatchkey1().equals(that.getMatchkey1()) == false) {
            ret = false;
        }
        if (getMatchkey2().equals(that.getMatchkey2()) == false) {
            ret = false;
        }
        if (getMatchkey3().equals(that.getMatchkey3()) == false) {
            ret = false;
        }
        if (getMatchkey4().equals(that.getMatchkey4()) == false) {
            ret = false;
        }
        // The Attr trees are compared by their toString text, so two trees are equal here exactly
        // when Attr renders them to the same string.
        if (getFixed().toString().equals(that.getFixed().toString()) == false) {
            ret = false;
        }
        if (getFlexi().toString().equals(that.getFlexi().toString()) == false) {
            ret = false;
        }
        // Instant.equals compares the exact point on the time-line, nanoseconds included.
        if (getCreated().equals(that.getCreated()) == false) {
            ret = false;
        }
        if (getModified().equals(that.getModified()) == false) {
            ret = false;
        }

        return ret;
    }

    // Default hashCode method - uses only ID
    public int hashCode() {
        // Consistent with equals, since equal objects share getId(). A null id and an empty id
        // both hash to 31, because Objects.hash gives 31 + 0 for each, and equals also treats them
        // alike through getId().
        return Objects.hash(id);
    }
}
