package sygr.pots.extensions;

import java.io.Serializable;

/**
* SyncMessage - Item of the synchronisation queue.
* 
* Instances of this class are the items of the memory queue for
* synchronous messages. Nothing in the program reads a member of an
* item yet, so the class carries no data.
*
*/
public class SyncMessage implements Serializable {

    private static final long serialVersionUID = 1L;
}
