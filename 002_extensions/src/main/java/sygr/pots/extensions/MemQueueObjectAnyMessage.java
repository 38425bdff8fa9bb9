package sygr.pots.extensions;

import java.io.Serializable;

/**
* MemQueueObjectAnyMessage - Item of the any-message queue.
* 
* Instances of this class are the items of the memory queue for
* incoming messages of any kind. Nothing in the program reads a member
* of an item yet, so the class carries no data.
*
*/
public class MemQueueObjectAnyMessage implements Serializable {

    private static final long serialVersionUID = 1L;
}
