package sygr.pots.app.model.form;

import java.io.Serializable;

/**
* LoginChangePasswordForm - Password change form.
* 
* An instance of this class holds the new password and its repetition posted
* from the password change page.
*
*/
public class LoginChangePasswordForm implements Serializable {

    // New password and its repetition
    private String newpw1 = "";
    private String newpw2 = "";

    // Getters and setters

    public String getNewpw1() {
        if (newpw1 == null) return ""; else return newpw1;
    }
    public void setNewpw1(String s) {
        if (s == null) newpw1 = ""; else newpw1 = s;
    }

    public String getNewpw2() {
        if (newpw2 == null) return ""; else return newpw2;
    }
    public void setNewpw2(String s) {
        if (s == null) newpw2 = ""; else newpw2 = s;
    }
}
