/*
 * Holds one business parameter row: a key made of application and three key strings, five value
 * strings, a deleted flag and lastmod. Every getter maps a null field to an empty string or to the
 * zero-millisecond epoch instant. equals and hashCode read through those getters, so a null field
 * and an empty one count as equal. Equality covers the key, the values and deleted, while the hash
 * covers the key only.
 */
package sygr.pots.extensions;

import java.io.Serializable;
import java.time.Instant;
import java.util.Objects;

/**
* BusinessParameter - Holds one business parameter
* 
* An instance of this class holds the values of one business parameter,
* identified by application and the keys key0, key1 and key2.
*
*/
public class BusinessParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    // Key: application, key0, key1, key2
    private String application = "";
    private String key0 = "";
    private String key1 = "";
    private String key2 = "";
    // Values
    private String value = "";
    private String value2 = "";
    private String value3 = "";
    private String value4 = "";
    private String value5 = "";
    // Logical delete flag
    private boolean deleted = false;
    // Time of the last change of the row
    private Instant lastmod = Instant.ofEpochMilli(0L);

    // Getters and setters

    public String getApplication() {
        if (application == null) return ""; else return application;
    }
    public void setApplication(String s) {
        if (s == null) application = ""; else application = s;
    }

    public String getKey0() {
        if (key0 == null) return ""; else return key0;
    }
    public void setKey0(String s) {
        if (s == null) key0 = ""; else key0 = s;
    }

    public String getKey1() {
        if (key1 == null) return ""; else return key1;
    }
    public void setKey1(String s) {
        if (s == null) key1 = ""; else key1 = s;
    }

    public String getKey2() {
        if (key2 == null) return ""; else return key2;
    }
    public void setKey2(String s) {
        if (s == null) key2 = ""; else key2 = s;
    }

    public String getValue() {
        if (value == null) return ""; else return value;
    }
    public void setValue(String s) {
        if (s == null) value = ""; else value = s;
    }

    public String getValue2() {
        if (value2 == null) return ""; else return value2;
    }
    public void setValue2(String s) {
        if (s == null) value2 = ""; else value2 = s;
    }

    public String getValue3() {
        if (value3 == null) return ""; else return value3;
    }
    public void setValue3(String s) {
        if (s == null) value3 = ""; else value3 = s;
    }

    public String getValue4() {
        if (value4 == null) return ""; else return value4;
    }
    public void setValue4(String s) {
        if (s == null) value4 = ""; else value4 = s;
    }

    public String getValue5() {
        if (value5 == null) return ""; else return value5;
    }
    public void setValue5(String s) {
        if (s == null) value5 = ""; else value5 = s;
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
    // row: DiagUtil compares the configuration buffer with the database this way.
    @Override
    public boolean equals(Object o) {
        // The identity test short-circuits. Because the check uses getClass rather than
        // instanceof, a subclass instance is never equal to a plain BusinessParameter.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BusinessParameter other = (BusinessParameter) o;
        // Compares through the getters, so a field left null by deserialization matches an empty
        // string. Example: application "A", keys "k", "", "" and value "1", compared with the same
        // row holding value "2", gives false, even though both have the same hash.
        return getApplication().equals(other.getApplication())
            && getKey0().equals(other.getKey0())
            && getKey1().equals(other.getKey1())
            && getKey2().equals(other.getKey2())
            && getValue().equals(other.getValue())
            && getValue2().equals(other.getValue2())
            && getValue3().equals(other.getValue3())
            && getValue4().equals(other.getValue4())
            && getValue5().equals(other.getValue5())
            && getDeleted() == other.getDeleted();
    }

    @Override
    public int hashCode() {
        // Hashes only the four key fields, which equals also compares, so equal objects always
        // share a hash. Changing a value leaves the hash unchanged. Changing application or a key
        // after the object is added to a hash-based set or map leaves it in its old bucket, where
        // lookups miss it.
        return Objects.hash(getApplication(), getKey0(), getKey1(), getKey2());
    }
}
