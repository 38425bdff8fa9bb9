package sygr.pots.app.model.form;

import java.io.Serializable;

/**
* BusinessParamListForm - One row of the business parameter list.
* 
* An instance of this class holds the keys of one business parameter and the actions
* offered for it.
*
*/
public class BusinessParamListForm implements Serializable, Comparable<BusinessParamListForm> {

    private String application = "";
    private String key0 = "";
    private String key1 = "";
    private String key2 = "";
    // Row actions offered on the list page
    private boolean actionedit = false;
    private boolean actiondelete = false;
    private boolean actioncopy = false;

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

    public boolean getActionedit() {
        return actionedit;
    }
    public void setActionedit(boolean b) {
        actionedit = b;
    }

    public boolean getActiondelete() {
        return actiondelete;
    }
    public void setActiondelete(boolean b) {
        actiondelete = b;
    }

    public boolean getActioncopy() {
        return actioncopy;
    }
    public void setActioncopy(boolean b) {
        actioncopy = b;
    }

    /**
     * Lists of this row are sorted with Collections.sort; the order is by application, key0, key1, key2.
     */
    @Override
    public int compareTo(BusinessParamListForm o) {
        if (o == null) return 1;
        int c = getApplication().compareTo(o.getApplication());
        if (c == 0) c = getKey0().compareTo(o.getKey0());
        if (c == 0) c = getKey1().compareTo(o.getKey1());
        if (c == 0) c = getKey2().compareTo(o.getKey2());
        return c;
    }
}
