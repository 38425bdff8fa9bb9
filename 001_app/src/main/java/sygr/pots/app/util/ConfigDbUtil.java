package sygr.pots.app.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;
import sygr.pots.app.model.form.ConfigDatabaseForm;
import sygr.pots.app.model.form.DatabaseListForm;
import sygr.pots.app.model.form.DbLinkDbListForm;
import sygr.pots.extensions.WebId;

/**
 * STUB (compiles only): filled by its issue.
 */
public class ConfigDbUtil {

	public ConfigDbUtil(Ident i) {
	}

	public ArrayList<DatabaseListForm> getDbList() {
		return new ArrayList<>();
	}

	public ConfigDatabaseForm fillDbf(String dbid) {
		return null;
	}

	public void activateDatabase(String dbname, boolean active, WebId webid) {
	}

	public void deleteDatabase(String dbname, WebId webid) {
	}

	public void setDbToCentral(String dbname, WebId webid) {
	}

	public String checkDbConnection(ConfigDatabaseForm dbf) {
		return "";
	}

	public String checkDbDuplicate(ConfigDatabaseForm dbf) {
		return "";
	}

	public String checkDbf(ConfigDatabaseForm dbf) {
		return "";
	}

	public boolean checkDbChangeImportant(ConfigDatabaseForm dbf) {
		return false;
	}

	public void saveDbChanges(ConfigDatabaseForm dbf, WebId webid) {
	}

	public String sendInitMail(String dbid) {
		return "";
	}

	public String initializeDatabase(String dbid) {
		return "";
	}

	public DbLinkDbListForm dblinkFillDbListForm() {
		return null;
	}

	public void DbLinkRemove(String systype, String dbid, String systemid, WebId webid) {
	}

	public HashMap<String, String> DbLinkAddableCatchers(String dbid) {
		return new HashMap<>();
	}

	public TreeMap<String, String> DbLinkAddableDatabases(String systype, String systemid) {
		return new TreeMap<>();
	}

	public void DbLinkAdd(String systype, String dbid, String systemid, WebId webid) {
	}

	public TreeMap<String, String> DbLinkAddableStoreTypes(String dbid) {
		return new TreeMap<>();
	}
}
