package sygr.pots.app.model.form;

import java.io.Serializable;

/**
* LoginForm - Login form.
* 
* An instance of this class holds the user name and password posted from the
* login page.
*
*/
public class LoginForm implements Serializable {

    private String username = "";
    private String password = "";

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
}
