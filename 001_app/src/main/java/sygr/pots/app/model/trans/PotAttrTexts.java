package sygr.pots.app.model.trans;

import java.io.Serializable;

/**
* PotAttrTexts - The attribute texts of a pot, ready for its SQL
*
* An instance of this class holds the fixed and flexible attributes of a pot as
* the texts that go into the INSERT or UPDATE of table pot, and whether they are
* too big to be stored. SqlmPotUtil reads the fields directly.
*
* The texts must already be escaped for the SQL text and be safe as a
* String.replaceFirst replacement (backslash and dollar escaped), as the other
* values of that SQL are.
*
*/
public class PotAttrTexts implements Serializable {

    // An attribute text is too big to be stored; nothing is saved then
    public boolean toobig = false;
    // Text of the fixed attributes
    public String fixedtext = "";
    // Text of the flexible attributes
    public String flexitext = "";
}
