package sygr.pots.app.model.master;

import java.io.Serializable;
import java.time.Instant;

/**
* UserRole - Introduces the assignment of a role to a user
*
* An instance of this class assigns one role to one user (table userrole,
* key username + rolename).
*/
public class UserRole implements Serializable {

    // Name of the user (key)
    private String username = "";
    // Name of the role (key)
    private String rolename = "";
    // Logical delete flag (column deleted)
    private boolean deleted = false;
    // Time of the last change of the row (column lastmod)
    private Instant lastmod = Instant.ofEpochMilli(0L);

    // Getters and setters

    public String getUsername() {
        if (username == null) return ""; else return username;
    }
    public void setUsername(String s) {
        if (s == null) username = ""; else username = s;
    }

    public String getRolename() {
        if (rolename == null) return ""; else return rolename;
    }
    public void setRolename(String s) {
        if (s == null) rolename = ""; else rolename = s;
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
