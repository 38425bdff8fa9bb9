package sygr.pots.app.util;

/**
 * The texts of the navigation items that the controllers add to the pages.
 */
public class WebSymbols {

	public final String BACK = "Back";
	public final String WEB_NAVI_BACK = "Back";
	public final String WEB_NAVI_NEW = "New";
}
