package sygr.pots.app.model.queue;

import java.io.Serializable;

/**
* MemQueueObjectBallIn - Item of the inbound ball queue.
* 
* An instance of this class holds the id of a ball that a STORE system takes over; the
* ball itself stays in the database.
*
*/
public class MemQueueObjectBallIn implements Serializable {

    // Id of the ball
    private String id = "";

    // Getters and setters

    public String getId() {
        if (id == null) return ""; else return id;
    }
    public void setId(String s) {
        if (s == null) id = ""; else id = s;
    }
}
