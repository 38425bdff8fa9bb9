package sygr.pots.app.model.form;

import java.io.Serializable;

/**
* AttrTemplateListForm - One row of the attribute template list.
* 
* An instance of this class holds a template's id and description and the actions
* offered for it.
*
*/
public class AttrTemplateListForm implements Serializable, Comparable<AttrTemplateListForm> {

    private String id = "";
    private String description = "";
    // Row actions offered on the list page
    private boolean actionedit = false;
    private boolean actiondelete = false;
    private boolean actioncopy = false;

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
     * Lists of this row are sorted with Collections.sort; the order is by id.
     */
    @Override
    public int compareTo(AttrTemplateListForm o) {
        if (o == null) return 1;
        return getId().compareTo(o.getId());
    }
}
