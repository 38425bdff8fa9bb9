package sygr.pots.app.util;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import sygr.pots.app.model.SysDb;
import sygr.pots.app.model.SysIdent;
import sygr.pots.app.model.config.ConfigDatabases;
import sygr.pots.app.model.config.ConfigDbParams;
import sygr.pots.app.model.form.SetupBasicInputForm;
import sygr.pots.app.model.trans.InternalMessage;
import sygr.pots.app.repository.EntityRepo;

/**
 * The system's files and databases: config.json (the system identity) and db.json (the
 * databases it starts from) in the working directory, the database types with their drivers and
 * URL prefixes, the creation of the tables of a new database and the actual state of a database.
 */
public class DbUtil {

	private static final String CONFIGFILE = "config.json";
	private static final String DBFILE = "db.json";

	private Ident ident = null;
	private LogUtil logg = null;

	public DbUtil(Ident i) {
		ident = i;
		logg = (ident != null && ident.logg != null) ? ident.logg : new LogUtil(ident);
	}

	// ###############################################################################
	// Files
	// ###############################################################################

	/**
	 * The system identity of config.json; null when there is no readable file.
	 */
	public SysIdent readConfigJson() {
		try {
			File f = new File(CONFIGFILE);
			if (!f.exists()) return null;
			return ident.objectMapper.readValue(f, SysIdent.class);
		} catch (Exception e) {
			logg.error("DbUtil.readConfigJson", "cannot read " + CONFIGFILE, e);
			return null;
		}
	}

	public boolean saveConfigJson(SysIdent si) {
		try {
			ident.objectMapper.writerWithDefaultPrettyPrinter().writeValue(new File(CONFIGFILE), si);
			return true;
		} catch (Exception e) {
			logg.error("DbUtil.saveConfigJson", "cannot write " + CONFIGFILE, e);
			return false;
		}
	}

	/**
	 * The databases of db.json; null when there is no readable file.
	 */
	public SysDb readDbJson() {
		try {
			File f = new File(DBFILE);
			if (!f.exists()) return null;
			return ident.objectMapper.readValue(f, SysDb.class);
		} catch (Exception e) {
			logg.error("DbUtil.readDbJson", "cannot read " + DBFILE, e);
			return null;
		}
	}

	/**
	 * Writes db.json: the databases that the configdatabases table of the setup form's database
	 * lists, or, while it lists none, the setup form's database itself.
	 */
	public boolean saveDbJson(SetupBasicInputForm bif) {
		SysDb sd = convertBifToSysDb(bif, true);
		if (sd == null) return false;
		EntityRepo er = ident.eru.getErFromBif(bif, Constants2.DBDEFAULTCONNECT);
		if (er.hasConnections()) {
			ArrayList<ConfigDatabases> cds = er.readConfigDatabasesBy("", "");
			if (cds.size() > 0) {
				sd.setDatabases(cds);
				sd.setDbparams(er.readConfigDbParamsBy("", ""));
			}
		}
		er.destroy();
		return saveDbJson(sd);
	}

	public boolean saveDbJson(SysDb sd) {
		try {
			ident.objectMapper.writerWithDefaultPrettyPrinter().writeValue(new File(DBFILE), sd);
			return true;
		} catch (Exception e) {
			logg.error("DbUtil.saveDbJson", "cannot write " + DBFILE, e);
			return false;
		}
	}

	// ###############################################################################
	// Database types
	// ###############################################################################

	/**
	 * The database types: type -> description.
	 */
	public HashMap<String, String> dbtypes() {
		HashMap<String, String> ret = new HashMap<String, String>();
		ret.put("SQLM", "SQLM - MySQL / MariaDB");
		return ret;
	}

	public String getSqlDbDriver(String dbtype) {
		return "SQLM".equals(dbtype) ? "org.mariadb.jdbc.Driver" : "";
	}

	public String getSqlDbPrefix(String dbtype) {
		return "SQLM".equals(dbtype) ? "jdbc:mariadb://" : "";
	}

	/**
	 * The JDBC URL of a schema on the server URL (e.g. jdbc:mariadb://localhost:3306/).
	 */
	public static String jdbcUrl(String url, String schema) {
		if (url == null) url = "";
		if (schema == null || schema.equals("")) return url;
		return url.endsWith("/") ? url + schema : url + "/" + schema;
	}

	// ###############################################################################
	// The database of the setup form
	// ###############################################################################

	/**
	 * The setup form's database as a database record (ACTIVE; CENTRAL when central) with its
	 * parameters.
	 */
	public SysDb convertBifToSysDb(SetupBasicInputForm bif, boolean central) {
		if (bif == null) return null;
		SysDb sd = new SysDb();
		ConfigDatabases cd = new ConfigDatabases();
		cd.setDbid(bif.getDbname());
		cd.setDbtype(bif.getDbtype().equals("") ? "SQLM" : bif.getDbtype());
		cd.setDbusage(central ? "CENTRAL" : "STANDARD");
		cd.setDbstatus("ACTIVE");
		cd.setDescription(bif.getDbdescription());
		cd.setVersion(ident.getVersion());
		sd.getDatabases().add(cd);
		String driver = bif.getDbdriver().equals("") ? getSqlDbDriver(cd.getDbtype()) : bif.getDbdriver();
		String[][] params = { { "DRIVER", driver }, { "URL", bif.getDburl() }, { "SCHEMA", bif.getDbschema() }, { "USER", bif.getDbuser() }, { "PASSWORD", bif.getDbpassword() } };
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
	 * The connections that can be opened to the setup form's database. While the form asks for a
	 * new database, the server alone is enough, as the schema is made later.
	 */
	public ArrayList<Object> getConnectionList(SetupBasicInputForm bif, boolean test) {
		ArrayList<Object> ret = new ArrayList<Object>();
		SysDb sd = convertBifToSysDb(bif, true);
		if (sd == null || bif.getDbname().equals("")) return ret;
		EntityRepo.DbConn d = ident.eru.conn(sd.getDatabases().get(0), sd.getDbparams());
		if (bif.getSetupdb()) d.url = bif.getDburl();
		if (!test || EntityRepo.testConnection(d)) ret.add(d);
		return ret;
	}

	/**
	 * True when the setup form's database holds the tables.
	 */
	public boolean checkDbFormatted(SetupBasicInputForm bif) {
		EntityRepo er = ident.eru.getErFromBif(bif, Constants2.DBDEFAULTCONNECT);
		boolean ret = er.hasConnections() && er.count("CONFIGSYSTEMS") >= 0;
		er.destroy();
		return ret;
	}

	/**
	 * True when the configured database holds the tables.
	 */
	public boolean checkDbFormatted(String dbid) {
		EntityRepo er = ident.eru.getErRawplusDatabase(dbid, Constants2.DBDEFAULTCONNECT);
		boolean ret = er.hasConnections() && er.count("CONFIGSYSTEMS") >= 0;
		er.destroy();
		return ret;
	}

	/**
	 * Creates the schema of the setup form's database and in it every table.
	 */
	public boolean initializeDatabase(SetupBasicInputForm bif) {
		ArrayList<Object> l = getConnectionList(bif, true);
		if (l.size() == 0) return false;
		EntityRepo.DbConn d = (EntityRepo.DbConn) l.get(0);
		if (!createSchema(d, bif.getDbschema())) return false;
		SysDb sd = convertBifToSysDb(bif, true);
		ArrayList<EntityRepo.DbConn> conns = new ArrayList<EntityRepo.DbConn>();
		conns.add(ident.eru.conn(sd.getDatabases().get(0), sd.getDbparams()));
		return initializeTables(new EntityRepo(ident, conns));
	}

	/**
	 * Creates the schema when it does not exist, on the server of the connection.
	 */
	public boolean createSchema(EntityRepo.DbConn d, String schema) {
		if (schema == null || !schema.matches("[A-Za-z0-9_]+")) {
			logg.error("DbUtil.createSchema", "invalid schema name " + schema, null);
			return false;
		}
		String serverurl = d.url.endsWith("/" + schema) ? d.url.substring(0, d.url.length() - schema.length()) : d.url;
		try (Connection c = DriverManager.getConnection(serverurl, d.user, d.password); Statement st = c.createStatement()) {
			st.execute("CREATE DATABASE IF NOT EXISTS `" + schema + "` DEFAULT CHARACTER SET utf8mb4");
			return true;
		} catch (Exception e) {
			logg.error("DbUtil.createSchema", "cannot create schema " + schema, e);
			return false;
		}
	}

	/**
	 * Creates every table in the databases of the repository.
	 */
	public boolean initializeTables(EntityRepo er) {
		boolean ok = er.hasConnections();
		for (String t : EntityRepo.tableNames()) {
			logg.init("Creating table " + t);
			ok &= er.create(t);
		}
		return ok;
	}

	/**
	 * The connection object of a database from its record and parameters.
	 */
	public Object getConnObject(ConfigDatabases cd, ArrayList<ConfigDbParams> params, boolean test) {
		if (cd == null) return null;
		EntityRepo.DbConn d = ident.eru.conn(cd, params);
		if (test && !EntityRepo.testConnection(d)) return null;
		return d;
	}

	/**
	 * The state of a configured database as it is now: OFFLINE when it cannot be reached, RAW when
	 * its schema or its tables are not made yet, ALIEN when its tables do not know it, otherwise its configured status.
	 * Null for an unknown database. Before ConfigRepo exists (the upgrade at start) the record and
	 * parameters come from the configuration database itself.
	 */
	public String getActualDbStatus(String dbid) {
		if (dbid == null) return null;
		ConfigDatabases cd = null;
		ArrayList<ConfigDbParams> params = null;
		if (ident.configRepo != null) {
			cd = ident.configRepo.dbRecord(dbid);
			params = ident.configRepo.dbParams(dbid);
		} else {
			EntityRepo cer = ident.eru.getErAnyWorking(Constants2.DBDEFAULTCONNECT);
			ArrayList<ConfigDatabases> cds = cer.readConfigDatabasesBy("dbid", dbid);
			if (cds.size() > 0) cd = cds.get(0);
			params = cer.readConfigDbParamsBy("dbid", dbid);
			cer.destroy();
		}
		if (cd == null) return null;
		EntityRepo.DbConn d = ident.eru.conn(cd, params);
		if (!EntityRepo.testConnection(d)) {
			// A server that answers without the schema holds a database not made yet.
			EntityRepo.DbConn server = ident.eru.conn(cd, params);
			server.url = d.url.substring(0, d.url.length() - d.schema.length());
			return !d.schema.equals("") && EntityRepo.testConnection(server) ? "RAW" : "OFFLINE";
		}
		ArrayList<EntityRepo.DbConn> l = new ArrayList<EntityRepo.DbConn>();
		l.add(d);
		EntityRepo er = new EntityRepo(ident, l);
		if (er.count("CONFIGDATABASES") < 0) return "RAW";
		if (er.readConfigDatabasesBy("dbid", dbid).size() == 0) return "ALIEN";
		return cd.getDbstatus();
	}

	// ###############################################################################
	// Database errors reported by plug-ins and systems
	// ###############################################################################

	/**
	 * Reports a database error found here to the REGIO systems.
	 */
	public void errorTrigger(InternalMessage msg) {
		if (msg == null || ident.imu == null) return;
		logg.min("Database error " + msg.getMsgtype() + " reported: " + msg.getParams());
		ident.imu.send("REGIO", "", msg, false, false);
	}

	/**
	 * A database error reported by a system raises a technical alert.
	 */
	public void errorHandle(InternalMessage msg) {
		if (msg == null) return;
		logg.min("Database error " + msg.getMsgtype() + " received from " + msg.getSendersysid() + ": " + msg.getParams());
		if (ident.alertFramework != null) {
			ident.alertFramework.add("ERROR", msg.getSendersysid(), "DbUtil", "errorHandle", "TECHNICAL", msg.getMsgtype() + " at system " + msg.getSendersysid(),
					msg.getMsgtype() + ": " + msg.getParams(), msg.readparam("ENTITYTYPE"), msg.readparam("DBID"), "");
		}
	}
}
