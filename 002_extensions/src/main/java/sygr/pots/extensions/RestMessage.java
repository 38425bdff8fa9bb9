package sygr.pots.extensions;

/**
 * Carries a request body, a user and password, a plugin name and an execmode as plain strings.
 * Every getter and setter maps null to "", so none of the five values is ever returned as null.
 */
public class RestMessage {
    
    private String body = "";
    private String user = "";
    private String password = "";
    private String plugin = "";
    private String execmode = "";  

    /**
     * @return the body
     */
    public String getBody() {
        return body == null ? "" : body;
    }

    /**
     * @param body the body to set
     */
    public void setBody(String body) {
        this.body = (body == null) ? "" : body;
    }

    /**
     * @return the user
     */
    public String getUser() {
        return user == null ? "" : user;
    }

    /**
     * @param user the user to set
     */
    public void setUser(String user) {
        this.user = (user == null) ? "" : user;
    }

    /**
     * @return the password
     */
    public String getPassword() {
        return password == null ? "" : password;
    }

    /**
     * @param password the password to set
     */
    public void setPassword(String password) {
        this.password = (password == null) ? "" : password;
    }

    /**
     * @return the plugin
     */
    public String getPlugin() {
        return plugin == null ? "" : plugin;
    }

    /**
     * @param plugin the plugin to set
     */
    public void setPlugin(String plugin) {
        this.plugin = (plugin == null) ? "" : plugin;
    }

    /**
     * @return the execmode
     */
    public String getExecmode() {
        return execmode == null ? "" : execmode;
    }

    /**
     * @param execmode the execmode to set
     */
    public void setExecmode(String execmode) {
        this.execmode = (execmode == null) ? "" : execmode;
    }
}
