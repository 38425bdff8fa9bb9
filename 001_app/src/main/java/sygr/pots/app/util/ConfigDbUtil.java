package sygr.pots.app.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.UUID;

import sygr.pots.app.model.SysDb;
import sygr.pots.app.model.config.ConfigCatcherDbLink;
import sygr.pots.app.model.config.ConfigDatabases;
import sygr.pots.app.model.config.ConfigDbParams;
import sygr.pots.app.model.config.ConfigStoreTypeDbLink;
import sygr.pots.app.model.config.ConfigStoreTypes;
import sygr.pots.app.model.config.ConfigSystems;
import sygr.pots.app.model.form.ConfigDatabaseForm;
import sygr.pots.app.model.form.DatabaseListForm;
import sygr.pots.app.model.form.DbLinkDbListForm;
import sygr.pots.app.model.trans.InternalMessage;
import sygr.pots.app.repository.EntityRepo;
import sygr.pots.extensions.WebId;

/**
 * The configured databases and their links to catchers and store types. A database is a
 * configdatabases row (CENTRAL for the one central database, else STANDARD) with its connection
 * parameters DRIVER, URL (of the server), SCHEMA, USER and PASSWORD. The configuration and master
 * data are kept in every ACTIVE database, so changes are saved to all of them, and a database gets
 * the current configuration copied when it is initialized or activated. Every change is announced
 * to all systems with RELOADCONFIG and reloaded here; a database change also rewrites db.json with
 * the ACTIVE databases, the central one first.
 */
public class ConfigDbUtil {

	private Ident ident = null;
	private LogUtil logg = null;
	private boolean error = false;

	public ConfigDbUtil(Ident i) {
		if (i == null || i.eru == null || i.dbutil == null) {
			error = true;
		} else {
			ident = i;
			logg = ((ident.logg == null) ? new LogUtil(ident) : ident.logg);
		}
	}

	// ###############################################################################
	// Databases
	// ###############################################################################

	/**
	 * The configured databases, with the status each has now (OFFLINE, RAW, ALIEN or the
	 * configured one).
	 */
	public ArrayList<DatabaseListForm> getDbList() {
		ArrayList<DatabaseListForm> ret = new ArrayList<DatabaseListForm>();
		if (error || ident.configRepo == null) return ret;
		for (ConfigDatabases cd : ident.configRepo.getDatabasesall()) {
			DatabaseListForm f = new DatabaseListForm();
			f.setDbid(cd.getDbid());
			f.setDbtype(cd.getDbtype());
			f.setDbusage(cd.getDbusage());
			f.setDbstatus(ident.dbutil.getActualDbStatus(cd.getDbid()));
			f.setDescription(cd.getDescription());
			ret.add(f);
		}
		return ret;
	}

	/**
	 * The edit form of a configured database; null when there is none with the id.
	 */
	public ConfigDatabaseForm fillDbf(String dbid) {
		if (error || ident.configRepo == null) return null;
		ConfigDatabases cd = ident.configRepo.dbRecord(dbid);
		if (cd == null) return null;
		ConfigDatabaseForm dbf = new ConfigDatabaseForm();
		dbf.setNewdb(false);
		dbf.setDbname(cd.getDbid());
		dbf.setDbtype(cd.getDbtype());
		dbf.setDbusage(cd.getDbusage());
		dbf.setDbstatus(cd.getDbstatus());
		dbf.setDescription(cd.getDescription());
		dbf.setDbprefix(ident.dbutil.getSqlDbPrefix(cd.getDbtype()));
		for (ConfigDbParams p : ident.configRepo.dbParams(dbid)) {
			switch (p.getParam()) {
				case "DRIVER": dbf.setDbdriver(p.getValue()); break;
				case "URL": dbf.setUrl(p.getValue()); break;
				case "SCHEMA": dbf.setSchema(p.getValue()); break;
				case "USER": dbf.setUser(p.getValue()); break;
				case "PASSWORD": dbf.setPassword(p.getValue()); break;
			}
		}
		return dbf;
	}

	/**
	 * Activates or inactivates a database. The central database stays active; a database is
	 * activated only when it holds the tables, and it gets the current configuration first.
	 */
	public void activateDatabase(String dbname, boolean active, WebId webid) {
		if (error || ident.configRepo == null) return;
		logg.config("ConfigDbUtil.activateDatabase: " + dbname + " active = " + active);
		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		ArrayList<ConfigDatabases> cdl = er.readConfigDatabasesBy("dbid", dbname);
		if (cdl.size() == 0) {
			er.destroy();
			return;
		}
		ConfigDatabases cd = cdl.get(0);
		if (!active && cd.getDbusage().equals("CENTRAL")) {
			logg.config("ConfigDbUtil.activateDatabase: the central database cannot be inactivated");
			er.destroy();
			return;
		}
		EntityRepo target = null;
		if (active) {
			String actual = ident.dbutil.getActualDbStatus(dbname);
			if (actual == null || actual.equals("OFFLINE") || actual.equals("RAW")) {
				logg.config("ConfigDbUtil.activateDatabase: " + dbname + " is " + actual + ", not activated");
				er.destroy();
				return;
			}
			target = ident.eru.getErRawplusDatabase(dbname, Constants2.DBDEFAULTCONNECT);
		}
		cd.setDbstatus(active ? "ACTIVE" : "INACTIVE");
		er.save(cd, true);
		er.createAuditLog(active ? "ACTIVATE" : "INACTIVATE", user(webid), cd);
		if (target != null) copyConfig(er, target);
		er.destroy();
		reload("CONFIGCHANGEDB");
	}

	/**
	 * Deletes a database with its parameters and links; the central database cannot be deleted.
	 * The data in the database stays where it is.
	 */
	public void deleteDatabase(String dbname, WebId webid) {
		if (error || ident.configRepo == null) return;
		ConfigDatabases cd = ident.configRepo.dbRecord(dbname);
		if (cd == null) return;
		if (cd.getDbusage().equals("CENTRAL")) {
			logg.config("ConfigDbUtil.deleteDatabase: the central database cannot be deleted");
			return;
		}
		logg.config("ConfigDbUtil.deleteDatabase: " + dbname);
		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		er.delete(cd);
		for (ConfigDbParams p : er.readConfigDbParamsBy("dbid", dbname)) er.delete(p);
		for (ConfigCatcherDbLink l : er.readConfigCatcherDbLinkBy("dbid", dbname)) er.delete(l);
		for (ConfigStoreTypeDbLink l : er.readConfigStoreTypeDbLinkBy("dbid", dbname)) er.delete(l);
		er.createAuditLog("DELETE", user(webid), cd);
		er.destroy();
		reload("CONFIGCHANGEDB");
	}

	/**
	 * Makes an ACTIVE database the central one; the former central one becomes STANDARD.
	 */
	public void setDbToCentral(String dbname, WebId webid) {
		if (error || ident.configRepo == null) return;
		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		ArrayList<ConfigDatabases> cdl = er.readConfigDatabasesBy("", "");
		boolean ok = false;
		for (ConfigDatabases cd : cdl) {
			if (cd.getDbid().equals(dbname) && cd.getDbstatus().equals("ACTIVE")) ok = true;
		}
		if (!ok) {
			logg.config("ConfigDbUtil.setDbToCentral: " + dbname + " is no ACTIVE database");
			er.destroy();
			return;
		}
		for (ConfigDatabases cd : cdl) {
			String usage = cd.getDbid().equals(dbname) ? "CENTRAL" : "STANDARD";
			if (cd.getDbusage().equals(usage)) continue;
			cd.setDbusage(usage);
			er.save(cd, true);
			er.createAuditLog("UPDATE", user(webid), cd);
		}
		er.destroy();
		reload("CONFIGCHANGEDB");
	}

	/**
	 * "" when the database server of the form answers with its user and password, else the error
	 * text. The schema may not exist yet: initializing the database creates it. The connection is
	 * opened here, not taken from the pool, which knows connections by URL and user only.
	 */
	public String checkDbConnection(ConfigDatabaseForm dbf) {
		if (error || dbf == null) return TextUtil.text("FATAL_ERROR");
		try (Connection c = DriverManager.getConnection(dbf.getUrl(), dbf.getUser(), dbf.getPassword())) {
			return "";
		} catch (Exception e) {
			logg.config("ConfigDbUtil.checkDbConnection: " + e.getMessage());
			return TextUtil.text("DBCHECKERRCONN") + dbf.getUrl();
		}
	}

	/**
	 * "" when neither the id nor the schema on the server is configured yet, else the error text.
	 */
	public String checkDbDuplicate(ConfigDatabaseForm dbf) {
		if (error || dbf == null || ident.configRepo == null) return TextUtil.text("FATAL_ERROR");
		if (ident.configRepo.dbRecord(dbf.getDbname()) != null) return TextUtil.text("DBCHECKERRDUPL") + dbf.getDbname();
		String url = DbUtil.jdbcUrl(dbf.getUrl(), dbf.getSchema());
		for (ConfigDatabases cd : ident.configRepo.getDatabasesall()) {
			if (ident.eru.conn(cd, ident.configRepo.dbParams(cd.getDbid())).url.equals(url)) return TextUtil.text("DBCHECKERRDUPLSCHEMA") + cd.getDbid();
		}
		return "";
	}

	/**
	 * "" when the form of a new database is complete, else the error text.
	 */
	public String checkDbf(ConfigDatabaseForm dbf) {
		if (error || dbf == null) return TextUtil.text("FATAL_ERROR");
		if (!dbf.getDbname().matches("[A-Za-z0-9_.-]+")) return TextUtil.text("DBCHECKERRNAME");
		if (!ident.dbutil.dbtypes().containsKey(dbf.getDbtype())) return TextUtil.text("DBCHECKERRTYPE");
		if (!dbf.getSchema().matches("[A-Za-z0-9_]+")) return TextUtil.text("DBCHECKERRSCHEMA");
		return "";
	}

	/**
	 * True when the form changes how the database is reached.
	 */
	public boolean checkDbChangeImportant(ConfigDatabaseForm dbf) {
		if (error || dbf == null) return false;
		ConfigDatabaseForm old = fillDbf(dbf.getDbname());
		if (old == null) return true;
		return !(old.getDbtype().equals(dbf.getDbtype()) && old.getDbdriver().equals(dbf.getDbdriver()) && old.getUrl().equals(dbf.getUrl())
				&& old.getSchema().equals(dbf.getSchema()) && old.getUser().equals(dbf.getUser()) && old.getPassword().equals(dbf.getPassword()));
	}

	/**
	 * Saves the database and its parameters to the ACTIVE databases. A new database starts
	 * INACTIVE and STANDARD; it is made ACTIVE when it is initialized.
	 */
	public void saveDbChanges(ConfigDatabaseForm dbf, WebId webid) {
		if (error || dbf == null || ident.configRepo == null) return;
		logg.config("ConfigDbUtil.saveDbChanges: " + dbf.getDbname() + " new = " + dbf.getNewdb());
		ConfigDatabases old = ident.configRepo.dbRecord(dbf.getDbname());
		SysDb sd = toSysDb(dbf, dbf.getNewdb() ? null : old);
		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		er.save(sd.getDatabases().get(0), true);
		for (ConfigDbParams p : sd.getDbparams()) er.save(p, true);
		er.createAuditLog(dbf.getNewdb() ? "CREATE" : "UPDATE", user(webid), sd.getDatabases().get(0));
		er.destroy();
		reload("CONFIGCHANGEDB");
	}

	// ###############################################################################
	// Initialization
	// ###############################################################################

	/**
	 * Mails a one-time code, which allows the initialization of the database, as a technical
	 * alert to the recipients of the alert target SYSTEM; returns the code.
	 */
	public String sendInitMail(String dbid) {
		String code = UUID.randomUUID().toString();
		if (error) return code;
		logg.config("ConfigDbUtil.sendInitMail: database " + dbid);
		if (ident.alertFramework == null) {
			logg.error("ConfigDbUtil.sendInitMail", "no alert framework, no mail sent", null);
			return code;
		}
		try {
			ident.alertFramework.add("INFO", ident.getSysId(), "ConfigDbUtil", "sendInitMail", "TECHNICAL", TextUtil.text("DBINITMAILSUBJECT") + dbid,
					TextUtil.text("DBINITMAILTEXT") + code, "DATABASE", dbid, "");
		} catch (Exception e) {
			logg.error("ConfigDbUtil.sendInitMail", "cannot send the mail", e);
		}
		return code;
	}

	/**
	 * Creates the schema and the tables of the database, copies the current configuration into it
	 * and makes it ACTIVE. "" on success, else the error text.
	 */
	public String initializeDatabase(String dbid) {
		if (error || ident.configRepo == null) return TextUtil.text("FATAL_ERROR");
		ConfigDatabases cd = ident.configRepo.dbRecord(dbid);
		if (cd == null) return TextUtil.text("DBINITERRNODB") + dbid;
		logg.config("ConfigDbUtil.initializeDatabase: " + dbid);
		EntityRepo.DbConn d = ident.eru.conn(cd, ident.configRepo.dbParams(dbid));
		if (!ident.dbutil.createSchema(d, d.schema)) return TextUtil.text("DBINITERRSCHEMA") + d.schema;
		ArrayList<EntityRepo.DbConn> l = new ArrayList<EntityRepo.DbConn>();
		l.add(d);
		EntityRepo target = new EntityRepo(ident, l);
		if (!ident.dbutil.initializeTables(target)) return TextUtil.text("DBINITERRTABLES") + dbid;
		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		ArrayList<ConfigDatabases> cdl = er.readConfigDatabasesBy("dbid", dbid);
		if (cdl.size() > 0 && !cdl.get(0).getDbstatus().equals("ACTIVE")) {
			cdl.get(0).setDbstatus("ACTIVE");
			er.save(cdl.get(0), true);
		}
		boolean ok = copyConfig(er, target);
		er.destroy();
		target.destroy();
		reload("CONFIGCHANGEDB");
		return ok ? "" : TextUtil.text("DBINITERRCOPY") + dbid;
	}

	// ###############################################################################
	// Links to catchers and store types
	// ###############################################################################

	/**
	 * The databases with the catchers and store types linked to each.
	 */
	public DbLinkDbListForm dblinkFillDbListForm() {
		DbLinkDbListForm ret = new DbLinkDbListForm();
		if (error || ident.configRepo == null) return ret;
		ret.setDatabases(ident.configRepo.getDatabasesall());
		for (ConfigDatabases cd : ret.getDatabases()) {
			ret.getCatchers().put(cd.getDbid(), new TreeMap<String, String>());
			ret.getStoretypes().put(cd.getDbid(), new TreeMap<String, String>());
		}
		for (ConfigCatcherDbLink l : ident.configRepo.getCatcherdblinks()) {
			if (ret.getCatchers().containsKey(l.getDbid())) ret.getCatchers().get(l.getDbid()).put(l.getSysid(), catcherText(l.getSysid()));
		}
		for (ConfigStoreTypeDbLink l : ident.configRepo.getStoretypedblinks()) {
			if (ret.getStoretypes().containsKey(l.getDbid())) ret.getStoretypes().get(l.getDbid()).put(l.getStoretype(), storeTypeText(l.getStoretype()));
		}
		return ret;
	}

	/**
	 * Removes the link of the database to the catcher (systype CATCHER) or store type (STORE).
	 */
	public void DbLinkRemove(String systype, String dbid, String systemid, WebId webid) {
		if (error || systype == null) return;
		Object link = link(systype, dbid, systemid);
		if (link == null) return;
		logg.config("ConfigDbUtil.DbLinkRemove: " + systype + " " + systemid + " - " + dbid);
		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		er.delete(link);
		er.createAuditLog("DELETE", user(webid), link);
		er.destroy();
		reload(systype.equals("CATCHER") ? "CONFIGCHANGECATCHERDBLINK" : "CONFIGCHANGESTORETYPEDBLINK");
	}

	/**
	 * Links the database to the catcher (systype CATCHER) or store type (STORE), when both exist.
	 */
	public void DbLinkAdd(String systype, String dbid, String systemid, WebId webid) {
		if (error || systype == null || ident.configRepo == null) return;
		Object link = link(systype, dbid, systemid);
		if (link == null || ident.configRepo.dbRecord(dbid) == null) return;
		if (systype.equals("CATCHER") && !ident.configRepo.catchers(true, 0).contains(systemid)) return;
		if (systype.equals("STORE") && storeType(systemid) == null) return;
		logg.config("ConfigDbUtil.DbLinkAdd: " + systype + " " + systemid + " - " + dbid);
		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		er.save(link, true);
		er.createAuditLog("CREATE", user(webid), link);
		er.destroy();
		reload(systype.equals("CATCHER") ? "CONFIGCHANGECATCHERDBLINK" : "CONFIGCHANGESTORETYPEDBLINK");
	}

	/**
	 * The catchers not yet linked to the database: sysid -> sysid and name.
	 */
	public HashMap<String, String> DbLinkAddableCatchers(String dbid) {
		HashMap<String, String> ret = new HashMap<String, String>();
		if (error || ident.configRepo == null) return ret;
		for (ConfigSystems cs : ident.configRepo.getCatchers(true, 0)) ret.put(cs.getSysid(), catcherText(cs.getSysid()));
		for (ConfigCatcherDbLink l : ident.configRepo.getCatcherdblinks()) {
			if (l.getDbid().equals(dbid)) ret.remove(l.getSysid());
		}
		return ret;
	}

	/**
	 * The databases not yet linked to the catcher (systype CATCHER) or store type (STORE): dbid
	 * -> dbid and description.
	 */
	public TreeMap<String, String> DbLinkAddableDatabases(String systype, String systemid) {
		TreeMap<String, String> ret = new TreeMap<String, String>();
		if (error || ident.configRepo == null) return ret;
		for (ConfigDatabases cd : ident.configRepo.getDatabasesall()) ret.put(cd.getDbid(), cd.getDbid() + " " + cd.getDescription());
		if ("CATCHER".equals(systype)) {
			for (ConfigCatcherDbLink l : ident.configRepo.getDbLinksForCatcher(systemid)) ret.remove(l.getDbid());
		}
		if ("STORE".equals(systype)) {
			for (ConfigStoreTypeDbLink l : ident.configRepo.getDbLinksForStoreType(systemid)) ret.remove(l.getDbid());
		}
		return ret;
	}

	/**
	 * The store types not yet linked to the database: store type -> store type and description.
	 */
	public TreeMap<String, String> DbLinkAddableStoreTypes(String dbid) {
		TreeMap<String, String> ret = new TreeMap<String, String>();
		if (error || ident.configRepo == null) return ret;
		for (ConfigStoreTypes st : ident.configRepo.getStoretypes()) ret.put(st.getStoretype(), storeTypeText(st.getStoretype()));
		for (ConfigStoreTypeDbLink l : ident.configRepo.getStoretypedblinks()) {
			if (l.getDbid().equals(dbid)) ret.remove(l.getStoretype());
		}
		return ret;
	}

	// ###############################################################################
	// Internals
	// ###############################################################################

	/**
	 * The database record of the form (a changed copy of old when given) and its parameters.
	 */
	private SysDb toSysDb(ConfigDatabaseForm dbf, ConfigDatabases old) {
		SysDb sd = new SysDb();
		ConfigDatabases cd = new ConfigDatabases();
		cd.setDbid(dbf.getDbname());
		cd.setDbtype(dbf.getDbtype());
		cd.setDbusage(old == null ? "STANDARD" : old.getDbusage());
		cd.setDbstatus(old == null ? "INACTIVE" : old.getDbstatus());
		cd.setDescription(dbf.getDescription());
		cd.setVersion(old == null ? ident.getVersion() : old.getVersion());
		sd.getDatabases().add(cd);
		String[][] params = { { "DRIVER", dbf.getDbdriver() }, { "URL", dbf.getUrl() }, { "SCHEMA", dbf.getSchema() }, { "USER", dbf.getUser() }, { "PASSWORD", dbf.getPassword() } };
		for (String[] p : params) {
			ConfigDbParams cp = new ConfigDbParams();
			cp.setDbid(cd.getDbid());
			cp.setParam(p[0]);
			cp.setValue(p[1]);
			sd.getDbparams().add(cp);
		}
		return sd;
	}

	/**
	 * Copies the configuration and master data from the source databases into the target; true
	 * when every row was saved.
	 */
	private boolean copyConfig(EntityRepo src, EntityRepo target) {
		ArrayList<ArrayList<?>> all = new ArrayList<ArrayList<?>>();
		all.add(src.readConfigSystemsBy("", ""));
		all.add(src.readConfigSysParamsBy("", ""));
		all.add(src.readConfigDatabasesBy("", ""));
		all.add(src.readConfigDbParamsBy("", ""));
		all.add(src.readConfigCatcherDbLinkBy("", ""));
		all.add(src.readConfigStoreTypesBy("", ""));
		all.add(src.readConfigStoreTypeDbLinkBy("", ""));
		all.add(src.readConfigGeneralBy("", ""));
		all.add(src.readConfigArTypesBy("", ""));
		all.add(src.readConfigArInstTypesBy("", ""));
		all.add(src.readConfigArParamsBy("", ""));
		all.add(src.readConfigArLinkBy("", ""));
		all.add(src.readMsgConvBy("", "", "", ""));
		all.add(src.readPluginBy("", ""));
		all.add(src.readRoleBy("", ""));
		all.add(src.readUserBy("", ""));
		all.add(src.readAlertServerBy("", ""));
		all.add(src.readAlertTargetBy("", ""));
		all.add(src.readAlertTgtItemBy("", "", "", ""));
		all.add(src.readAttrTemplateBy("", ""));
		all.add(src.readPotTypeBy("", ""));
		all.add(src.readBallTypeBy("", ""));
		all.add(src.readPotTypeStoreTypeLinkBy("", "", "", ""));
		all.add(src.readBallTypePotTypeLinkBy("", "", "", ""));
		all.add(src.readBallPotRuleLinkBy("", "", "", ""));
		all.add(src.readRuleBy("", ""));
		all.add(src.readBusinessParamBy("", "", "", "", "", "", "", ""));
		boolean ok = true;
		int n = 0;
		for (ArrayList<?> rows : all) {
			for (Object o : rows) {
				ok &= target.save(o, false);
				n++;
			}
		}
		logg.config("ConfigDbUtil.copyConfig: " + n + " rows copied to " + target.getConnections() + ", ok = " + ok);
		return ok;
	}

	/**
	 * The link record of the database to the catcher or store type; null for another systype.
	 */
	private Object link(String systype, String dbid, String systemid) {
		if (systype.equals("CATCHER")) {
			ConfigCatcherDbLink l = new ConfigCatcherDbLink();
			l.setSysid(systemid);
			l.setDbid(dbid);
			return l;
		}
		if (systype.equals("STORE")) {
			ConfigStoreTypeDbLink l = new ConfigStoreTypeDbLink();
			l.setStoretype(systemid);
			l.setDbid(dbid);
			return l;
		}
		return null;
	}

	private ConfigStoreTypes storeType(String storetype) {
		for (ConfigStoreTypes st : ident.configRepo.getStoretypes()) {
			if (st.getStoretype().equals(storetype)) return st;
		}
		return null;
	}

	private String catcherText(String sysid) {
		ConfigSystems cs = ident.configRepo.getSystemRecord(sysid);
		return cs == null ? sysid : sysid + " " + cs.getSysname();
	}

	private String storeTypeText(String storetype) {
		ConfigStoreTypes st = storeType(storetype);
		return st == null ? storetype : storetype + " " + st.getDescription();
	}

	/**
	 * Sends RELOADCONFIG with the parameter to all systems and reloads here; after a database
	 * change db.json gets the ACTIVE databases, the central one first.
	 */
	private void reload(String param) {
		InternalMessage msg = new InternalMessage();
		msg.setMsgtype("RELOADCONFIG");
		msg.addparam(param, "");
		if (ident.imu != null) ident.imu.send("ALL", "", msg, false);
		ident.reloadConfig(msg);
		if (!param.equals("CONFIGCHANGEDB") || ident.configRepo == null) return;
		SysDb sd = new SysDb();
		for (String usage : new String[] { "CENTRAL", "STANDARD" }) {
			for (ConfigDatabases cd : ident.configRepo.getDatabases()) {
				if (cd.getDbusage().equals("CENTRAL") != usage.equals("CENTRAL")) continue;
				sd.getDatabases().add(cd);
				sd.getDbparams().addAll(ident.configRepo.dbParams(cd.getDbid()));
			}
		}
		if (sd.getDatabases().size() > 0) ident.dbutil.saveDbJson(sd);
	}

	private static String user(WebId webid) {
		return webid == null ? "" : webid.getUsername();
	}
}
