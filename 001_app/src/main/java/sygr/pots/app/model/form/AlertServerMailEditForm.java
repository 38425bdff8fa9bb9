package sygr.pots.app.model.form;

import java.io.Serializable;

/**
* AlertServerMailEditForm - Edit form of a mail type alert server.
* 
* An instance of this class holds the server header (name, description) and
* the mail parameters the alert framework sends with: host name, port, user,
* password, sender, charset and default subject. It is shown on and posted
* from the mail server edit page.
*
*/
public class AlertServerMailEditForm implements Serializable {

    // Server header
    private String name = "";
    private String description = "";
    // Mail parameters (HOSTNAME, PORT, USER, PASSWORD, SENDER, CHARSET, SUBJECT)
    private String hostname = "";
    // Port as typed on the page; the alert framework parses it to a number
    private String port = "";
    private String user = "";
    private String password = "";
    private String sender = "";
    private String charset = "";
    private String subject = "";

    // Getters and setters

    public String getName() {
        if (name == null) return ""; else return name;
    }
    public void setName(String s) {
        if (s == null) name = ""; else name = s;
    }

    public String getDescription() {
        if (description == null) return ""; else return description;
    }
    public void setDescription(String s) {
        if (s == null) description = ""; else description = s;
    }

    public String getHostname() {
        if (hostname == null) return ""; else return hostname;
    }
    public void setHostname(String s) {
        if (s == null) hostname = ""; else hostname = s;
    }

    public String getPort() {
        if (port == null) return ""; else return port;
    }
    public void setPort(String s) {
        if (s == null) port = ""; else port = s;
    }

    public String getUser() {
        if (user == null) return ""; else return user;
    }
    public void setUser(String s) {
        if (s == null) user = ""; else user = s;
    }

    public String getPassword() {
        if (password == null) return ""; else return password;
    }
    public void setPassword(String s) {
        if (s == null) password = ""; else password = s;
    }

    public String getSender() {
        if (sender == null) return ""; else return sender;
    }
    public void setSender(String s) {
        if (s == null) sender = ""; else sender = s;
    }

    public String getCharset() {
        if (charset == null) return ""; else return charset;
    }
    public void setCharset(String s) {
        if (s == null) charset = ""; else charset = s;
    }

    public String getSubject() {
        if (subject == null) return ""; else return subject;
    }
    public void setSubject(String s) {
        if (s == null) subject = ""; else subject = s;
    }
}
