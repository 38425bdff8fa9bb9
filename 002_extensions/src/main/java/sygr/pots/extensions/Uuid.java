package sygr.pots.extensions;

import java.util.UUID;

/**
* Uuid - Creates unique ids.
* 
* Ids of Pots, Balls and types are random UUID strings.
*
*/
public class Uuid {

    // Not to be instantiated
    private Uuid() {
    }

    /**
    * New random id.
    * 
    * @return A random UUID in its 36 character text form
    */
    public static String getUuid() {
        return UUID.randomUUID().toString();
    }
}
