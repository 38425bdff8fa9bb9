package sygr.pots.app.model.form;

import java.io.Serializable;

/**
* AttrJspForm - Input form of the attribute editor.
* 
* An instance of this class holds the name and value of the attribute node being edited,
* and the id of a template to insert into it ("NO PLEASE" marks a node with children,
* into which no template may go).
*
*/
public class AttrJspForm implements Serializable {

    private String name = "";
    private String value = "";
    private String template = "";

    // Getters and setters

    public String getName() {
        if (name == null) return ""; else return name;
    }
    public void setName(String s) {
        if (s == null) name = ""; else name = s;
    }

    public String getValue() {
        if (value == null) return ""; else return value;
    }
    public void setValue(String s) {
        if (s == null) value = ""; else value = s;
    }

    public String getTemplate() {
        if (template == null) return ""; else return template;
    }
    public void setTemplate(String s) {
        if (s == null) template = ""; else template = s;
    }
}
