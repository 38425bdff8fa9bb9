package sygr.pots.app.util;

import java.util.TreeMap;
import sygr.pots.app.model.form.DbFixInputForm;
import sygr.pots.app.model.trans.DbFixReport;

/**
 * STUB (compiles only): filled by its issue.
 */
public class DbFixUtil {

	public DbFixUtil(Ident i) {
	}

	public static String dum() {
		return "";
	}

	public TreeMap<String, String> listOfDatabases() {
		return new TreeMap<>();
	}

	public String processJspInputForm(DbFixInputForm dbfixinform, DbFixReport dbfixreport) {
		return "";
	}
}
