package sygr.pots.app.util;


/**
 * STUB (compiles only): filled by its issue.
 */
public class ConfigGenParUtil {

	public ConfigGenParUtil(Ident i) {
	}

}
