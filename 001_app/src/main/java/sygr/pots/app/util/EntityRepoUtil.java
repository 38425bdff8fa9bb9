package sygr.pots.app.util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import sygr.pots.app.model.SysDb;
import sygr.pots.app.model.config.ConfigCatcherDbLink;
import sygr.pots.app.model.config.ConfigDatabases;
import sygr.pots.app.model.config.ConfigDbParams;
import sygr.pots.app.model.config.ConfigStoreTypeDbLink;
import sygr.pots.app.model.form.SetupBasicInputForm;
import sygr.pots.app.repository.ConfigRepo;
import sygr.pots.app.repository.EntityRepo;

/**
 * Builds the EntityRepo objects. Every database holds the configuration and master data tables,
 * so the configuration set is every ACTIVE database (the CENTRAL one first); pots live in the
 * databases linked to a store type, balls in those linked to a catcher. The database list comes
 * from ConfigRepo, before it exists from the configdatabases table of the databases in db.json.
 * Only databases that can be reached join a repository. The connect mode of Constants2 makes no
 * difference, as EntityRepo borrows a pooled connection per statement.
 */
public class EntityRepoUtil {

	private Ident ident = null;
	private LogUtil logg = null;

	public EntityRepoUtil(Ident i) {
		ident = i;
		logg = (ident != null && ident.logg != null) ? ident.logg : new LogUtil(ident);
	}

	public static String dum() {
		return "";
	}

	// ###############################################################################
	// Configuration databases
	// ###############################################################################

	public EntityRepo getErConfig(int mode) {
		return fromRepo(ConfigRepo.statusBit("ACTIVE"), d -> true);
	}

	public EntityRepo getErStandard(int mode) {
		return getErConfig(mode);
	}

	public EntityRepo getErForAlerting(int mode) {
		return getErConfig(mode);
	}

	public EntityRepo getErForAlertingSave(int mode) {
		return getErConfig(mode);
	}

	/**
	 * The central database alone (while it is not ACTIVE, the first ACTIVE one).
	 */
	public EntityRepo getErForLogSave(int mode) {
		return firstConfig(mode);
	}

	/**
	 * The first database of db.json that answers, else the first configured one that does.
	 */
	public EntityRepo getErAnyWorking(int mode) {
		for (EntityRepo.DbConn d : jsonConns()) {
			if (EntityRepo.testConnection(d)) return make(one(d));
		}
		return firstConfig(mode);
	}

	private EntityRepo firstConfig(int mode) {
		EntityRepo er = getErConfig(mode);
		if (er.noConnections()) return er;
		String first = er.getConnections().get(0);
		return fromRepo(ConfigRepo.statusBit("ACTIVE"), d -> d.equals(first));
	}

	/**
	 * The databases written in db.json.
	 */
	public EntityRepo getErForConfigRepoJson(int mode) {
		return make(jsonConns());
	}

	/**
	 * The ACTIVE databases as the configdatabases table lists them now (not the buffer).
	 */
	public EntityRepo getErForConfigRepoDb(int mode) {
		return make(dbConns(ConfigRepo.statusBit("ACTIVE"), d -> true));
	}

	// ###############################################################################
	// Single databases
	// ###############################################################################

	public EntityRepo getErStandardDatabase(String dbid, int mode) {
		return fromRepo(120, d -> d.equals(dbid));
	}

	public EntityRepo getErActiveDatabase(String dbid, int mode) {
		return fromRepo(64, d -> d.equals(dbid));
	}

	public EntityRepo getErRawplusDatabase(String dbid, int mode) {
		return fromRepo(124, d -> d.equals(dbid));
	}

	// ###############################################################################
	// Databases of catchers and store types
	// ###############################################################################

	/**
	 * The ACTIVE databases linked to the catcher.
	 */
	public EntityRepo getErStandardCatcher(String sysid, int mode) {
		ArrayList<String> ids = new ArrayList<String>();
		if (ident.configRepo != null) {
			for (ConfigCatcherDbLink l : ident.configRepo.getDbLinksForCatcher(sysid)) ids.add(l.getDbid());
		}
		return fromRepo(64, d -> ids.contains(d));
	}

	/**
	 * The ACTIVE databases linked to the store type.
	 */
	public EntityRepo getErStandardStoreType(String storetype, int mode) {
		ArrayList<String> ids = new ArrayList<String>();
		if (ident.configRepo != null) {
			for (ConfigStoreTypeDbLink l : ident.configRepo.getDbLinksForStoreType(storetype)) ids.add(l.getDbid());
		}
		return fromRepo(64, d -> ids.contains(d));
	}

	/**
	 * A BUNCH works on every ACTIVE and INACTIVE database.
	 */
	public EntityRepo getErStandardBunch(int mode) {
		return fromRepo(96, d -> true);
	}

	// ###############################################################################
	// Setup
	// ###############################################################################

	/**
	 * The database given in the setup form.
	 */
	public EntityRepo getErFromBif(SetupBasicInputForm bif, int mode) {
		ArrayList<EntityRepo.DbConn> l = new ArrayList<EntityRepo.DbConn>();
		if (bif == null || ident.dbutil == null) return make(l);
		SysDb sd = ident.dbutil.convertBifToSysDb(bif, true);
		if (sd == null || sd.getDatabases().size() == 0) return make(l);
		EntityRepo.DbConn d = conn(sd.getDatabases().get(0), sd.getDbparams());
		if (EntityRepo.testConnection(d)) l.add(d);
		return make(l);
	}

	/**
	 * The database of the setup form and every other ACTIVE database that its configdatabases
	 * table lists.
	 */
	public EntityRepo getErAllConfigDbsFromBif(SetupBasicInputForm bif, int mode) {
		EntityRepo first = getErFromBif(bif, mode);
		if (first.noConnections()) return first;
		SysDb sd = ident.dbutil.convertBifToSysDb(bif, true);
		ArrayList<EntityRepo.DbConn> l = new ArrayList<EntityRepo.DbConn>();
		l.add(conn(sd.getDatabases().get(0), sd.getDbparams()));
		ArrayList<ConfigDbParams> params = first.readConfigDbParamsBy("", "");
		for (ConfigDatabases cd : first.readConfigDatabasesBy("dbstatus", "ACTIVE")) {
			if (cd.getDbid().equals(l.get(0).dbid)) continue;
			EntityRepo.DbConn d = conn(cd, params);
			if (EntityRepo.testConnection(d)) l.add(d);
		}
		return make(l);
	}

	/**
	 * A repository on connections made by DbUtil.getConnObject, whatever their status.
	 */
	public EntityRepo getErObsoletePlusFromConns(ArrayList<Object> conns, int mode) {
		ArrayList<EntityRepo.DbConn> l = new ArrayList<EntityRepo.DbConn>();
		if (conns != null) {
			for (Object o : conns) {
				if (o instanceof EntityRepo.DbConn && EntityRepo.testConnection((EntityRepo.DbConn) o)) l.add((EntityRepo.DbConn) o);
			}
		}
		return make(l);
	}

	// ###############################################################################
	// Internals
	// ###############################################################################

	/**
	 * The connection of a database from its record and the parameters (DRIVER, URL, SCHEMA, USER,
	 * PASSWORD) among params that belong to it.
	 */
	public EntityRepo.DbConn conn(ConfigDatabases cd, List<ConfigDbParams> params) {
		EntityRepo.DbConn d = new EntityRepo.DbConn();
		d.dbid = cd.getDbid();
		d.dbtype = cd.getDbtype();
		String url = "";
		if (params != null) {
			for (ConfigDbParams p : params) {
				if (!p.getDbid().equals(cd.getDbid())) continue;
				switch (p.getParam()) {
					case "URL": url = p.getValue(); break;
					case "SCHEMA": d.schema = p.getValue(); break;
					case "USER": d.user = p.getValue(); break;
					case "PASSWORD": d.password = p.getValue(); break;
				}
			}
		}
		d.url = DbUtil.jdbcUrl(url, d.schema);
		return d;
	}

	private EntityRepo make(ArrayList<EntityRepo.DbConn> l) {
		return new EntityRepo(ident, l);
	}

	private ArrayList<EntityRepo.DbConn> one(EntityRepo.DbConn d) {
		ArrayList<EntityRepo.DbConn> l = new ArrayList<EntityRepo.DbConn>();
		l.add(d);
		return l;
	}

	private EntityRepo fromRepo(int statusmask, Predicate<String> dbid) {
		ArrayList<EntityRepo.DbConn> l = new ArrayList<EntityRepo.DbConn>();
		for (EntityRepo.DbConn d : connsOf(statusmask, dbid)) {
			if (EntityRepo.testConnection(d)) l.add(d);
			else logg.erconf("database " + d.dbid + " cannot be reached");
		}
		return make(l);
	}

	/**
	 * The configured databases in the status mask whose id passes the test, CENTRAL first; from
	 * ConfigRepo, before it exists from the tables.
	 */
	private ArrayList<EntityRepo.DbConn> connsOf(int statusmask, Predicate<String> dbid) {
		if (ident.configRepo == null) return dbConns(statusmask, dbid);
		ArrayList<EntityRepo.DbConn> l = new ArrayList<EntityRepo.DbConn>();
		ArrayList<ConfigDatabases> cds = ident.configRepo.getDatabasesall();
		ArrayList<ConfigDbParams> params = ident.configRepo.getDbparams();
		for (int central = 1; central >= 0; central--) {
			for (ConfigDatabases cd : cds) {
				if ((cd.getDbusage().equals("CENTRAL") ? 1 : 0) != central) continue;
				if ((ConfigRepo.statusBit(cd.getDbstatus()) & statusmask) == 0 || !dbid.test(cd.getDbid())) continue;
				l.add(conn(cd, params));
			}
		}
		return l;
	}

	/**
	 * As connsOf, but read from the configdatabases table of the first db.json database that
	 * answers.
	 */
	private ArrayList<EntityRepo.DbConn> dbConns(int statusmask, Predicate<String> dbid) {
		ArrayList<EntityRepo.DbConn> l = new ArrayList<EntityRepo.DbConn>();
		for (EntityRepo.DbConn j : jsonConns()) {
			if (!EntityRepo.testConnection(j)) continue;
			EntityRepo er = make(one(j));
			ArrayList<ConfigDbParams> params = er.readConfigDbParamsBy("", "");
			ArrayList<ConfigDatabases> cds = er.readConfigDatabasesBy("", "");
			for (int central = 1; central >= 0; central--) {
				for (ConfigDatabases cd : cds) {
					if ((cd.getDbusage().equals("CENTRAL") ? 1 : 0) != central) continue;
					if ((ConfigRepo.statusBit(cd.getDbstatus()) & statusmask) == 0 || !dbid.test(cd.getDbid())) continue;
					l.add(conn(cd, params));
				}
			}
			break;
		}
		return l;
	}

	private ArrayList<EntityRepo.DbConn> jsonConns() {
		ArrayList<EntityRepo.DbConn> l = new ArrayList<EntityRepo.DbConn>();
		SysDb sd = ident.dbutil == null ? null : ident.dbutil.readDbJson();
		if (sd == null) return l;
		for (ConfigDatabases cd : sd.getDatabases()) l.add(conn(cd, sd.getDbparams()));
		return l;
	}
}
