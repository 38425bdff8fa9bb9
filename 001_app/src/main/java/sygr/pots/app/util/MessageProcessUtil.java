package sygr.pots.app.util;


/**
 * STUB (compiles only): filled by its issue.
 */
public class MessageProcessUtil {

	public MessageProcessUtil(Ident i) {
	}

}
