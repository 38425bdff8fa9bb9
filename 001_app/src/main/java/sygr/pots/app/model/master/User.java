package sygr.pots.app.model.master;

import java.io.Serializable;
import java.time.Instant;
import java.util.ArrayList;

/**
* User - Introduces a user
*
* An instance of this class holds one user (table user, key username).
* The password is held in plain text; it is encrypted when saved. The
* roles of the user are carried in userroles, which is no column.
*/
public class User implements Serializable {

    // Name of the user (key)
    private String username = "";
    // Password (plain text, stored encrypted)
    private String password = "";
    // The user must change the password
    private boolean changepw = false;
    // First name
    private String firstname = "";
    // Last name
    private String lastname = "";
    // Time of creation
    private Instant created = Instant.ofEpochMilli(0L);
    // Time of the last change
    private Instant modified = Instant.ofEpochMilli(0L);
    // Logical delete flag (column deleted)
    private boolean deleted = false;
    // Time of the last change of the row (column lastmod)
    private Instant lastmod = Instant.ofEpochMilli(0L);
    // Roles of the user (no column)
    private ArrayList<UserRole> userroles = new ArrayList<UserRole>();

    // Getters and setters

    public String getUsername() {
        if (username == null) return ""; else return username;
    }
    public void setUsername(String s) {
        if (s == null) username = ""; else username = s;
    }

    public String getPassword() {
        if (password == null) return ""; else return password;
    }
    public void setPassword(String s) {
        if (s == null) password = ""; else password = s;
    }

    public boolean getChangepw() {
        return changepw;
    }
    public void setChangepw(boolean b) {
        changepw = b;
    }

    public String getFirstname() {
        if (firstname == null) return ""; else return firstname;
    }
    public void setFirstname(String s) {
        if (s == null) firstname = ""; else firstname = s;
    }

    public String getLastname() {
        if (lastname == null) return ""; else return lastname;
    }
    public void setLastname(String s) {
        if (s == null) lastname = ""; else lastname = s;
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

    public ArrayList<UserRole> getUserroles() {
        if (userroles == null) userroles = new ArrayList<UserRole>();
        return userroles;
    }
    public void setUserroles(ArrayList<UserRole> l) {
        if (l == null) userroles = new ArrayList<UserRole>(); else userroles = l;
    }
}
