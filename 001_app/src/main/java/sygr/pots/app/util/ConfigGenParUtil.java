package sygr.pots.app.util;


/**
 * The util of the general configuration parameters; the code creates it and calls nothing on it.
 */
public class ConfigGenParUtil {

	public ConfigGenParUtil(Ident i) {
	}

}
