package sygr.pots.app.model.queue;

import java.io.Serializable;

/**
* MemQueueObjectExtPotIn - Item of the inbound external pot queue.
* 
* An instance of this class holds the id of an external pot that a STORE system takes
* over; the pot itself stays in the database.
*
*/
public class MemQueueObjectExtPotIn implements Serializable {

    // Id of the external pot
    private String id = "";

    // Getters and setters

    public String getId() {
        if (id == null) return ""; else return id;
    }
    public void setId(String s) {
        if (s == null) id = ""; else id = s;
    }
}
