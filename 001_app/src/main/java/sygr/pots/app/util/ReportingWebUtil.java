package sygr.pots.app.util;


/**
 * STUB (compiles only): filled by its issue.
 */
public class ReportingWebUtil {

	public ReportingWebUtil(Ident i) {
	}

}
