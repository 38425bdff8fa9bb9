/*
 * Keeps a registry of table layouts, built once from compact column specs, and uses it to map
 * entity beans to and from rows of a list of databases. Generic reads, upserts and marking deletes
 * are built from that registry, with bean properties reached through their getters and setters,
 * while pot, ball, syslog, user and userrole rows are read or written with SQL from the sqlm
 * utils. Reads go through query, which tries the databases in order and returns the first answer;
 * writes go through update or saveOne on each database in turn. Every statement borrows a
 * connection from a static pool that all instances share, keyed by URL, user and password, and
 * hands it back afterwards.
 */
package sygr.pots.app.repository;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicInteger;

import sygr.pots.app.model.config.ConfigArInstTypes;
import sygr.pots.app.model.config.ConfigArLink;
import sygr.pots.app.model.config.ConfigArParams;
import sygr.pots.app.model.config.ConfigArTypes;
import sygr.pots.app.model.config.ConfigCatcherDbLink;
import sygr.pots.app.model.config.ConfigDatabases;
import sygr.pots.app.model.config.ConfigDbParams;
import sygr.pots.app.model.config.ConfigGeneral;
import sygr.pots.app.model.config.ConfigStoreTypeDbLink;
import sygr.pots.app.model.config.ConfigStoreTypes;
import sygr.pots.app.model.config.ConfigSysParams;
import sygr.pots.app.model.config.ConfigSystems;
import sygr.pots.app.model.config.MsgConv;
import sygr.pots.app.model.form.SyslogSelForm;
import sygr.pots.app.model.master.AlertServer;
import sygr.pots.app.model.master.AlertTarget;
import sygr.pots.app.model.master.AlertTgtItem;
import sygr.pots.app.model.master.AttrTemplate;
import sygr.pots.app.model.master.BallPotRuleLink;
import sygr.pots.app.model.master.BallTypePotTypeLink;
import sygr.pots.app.model.master.Plugin;
import sygr.pots.app.model.master.PotTypeStoreTypeLink;
import sygr.pots.app.model.master.Role;
import sygr.pots.app.model.master.Rule;
import sygr.pots.app.model.master.RuleAlert;
import sygr.pots.app.model.master.RuleExtern;
import sygr.pots.app.model.master.RuleMain;
import sygr.pots.app.model.master.RuleStep;
import sygr.pots.app.model.master.RuleVariable;
import sygr.pots.app.model.master.User;
import sygr.pots.app.model.master.UserRole;
import sygr.pots.app.model.trans.EventActual;
import sygr.pots.app.model.trans.ExternalPot;
import sygr.pots.app.model.trans.PotAttrTexts;
import sygr.pots.app.model.trans.SysLog;
import sygr.pots.app.util.Ident;
import sygr.pots.app.util.LogUtil;
import sygr.pots.app.util.Otr;
import sygr.pots.app.util.sqlm.SqlmBallUtil;
import sygr.pots.app.util.sqlm.SqlmPotUtil;
import sygr.pots.app.util.sqlm.SqlmSysLogUtil;
import sygr.pots.app.util.sqlm.SqlmUserRoleUtil;
import sygr.pots.app.util.sqlm.SqlmUserUtil;
import sygr.pots.extensions.Ball;
import sygr.pots.extensions.BallType;
import sygr.pots.extensions.BusinessParameter;
import sygr.pots.extensions.Oripot;
import sygr.pots.extensions.PluginParam;
import sygr.pots.extensions.Pot;
import sygr.pots.extensions.PotType;

/**
 * Reads and writes the entities on a set of databases (MySQL dialect, database type SQLM). Writes
 * go to every database of the set, reads come from the first one that answers. Every table has
 * the columns deleted and lastmod: a delete only marks the row, reads skip marked rows. Pot, ball,
 * syslog, user and userrole rows go through the given SQL of the sqlm utils, all others through
 * parameterised SQL built from the table definitions below. Connections are borrowed per statement
 * from a small pool, so an EntityRepo that is never destroyed holds no connection.
 */
public class EntityRepo {

	/**
	 * One database of the set: its id and how to reach it.
	 */
	public static class DbConn {
		/**
		 * Used in log texts and returned by getConnections; it plays no part in the pool key.
		 */
		public String dbid = "";
		/**
		 * Compared by executeCommand when that call names a database type.
		 */
		public String dbtype = "";
		public String url = "";
		/**
		 * Replaces the placeholder XSCHEMAX in the statements of executeCommand.
		 */
		public String schema = "";
		public String user = "";
		public String password = "";

		/**
		 * Pool key: two DbConn entries with the same url, user and password share one queue of
		 * idle connections even when their dbid differs. For example, url U, user A and password P
		 * give the key "U|A|P".
		 */
		String key() {
			return url + "|" + user + "|" + password;
		}
	}

	/**
	 * A table: its entity class, its columns (column name -> bean property) and its key columns.
	 */
	private static class Table {
		/**
		 * Table name, also the key in TABLES and the text placed between backquotes in the SQL.
		 */
		String name;
		/**
		 * Entity class whose getters and setters carry the columns; null for potballink, auditlog
		 * and attachments, whose rows read uses only for counting.
		 */
		Class<?> cls;
		/**
		 * Column name to bean property name, in spec order; that order fixes the column and
		 * placeholder order of the generic insert.
		 */
		LinkedHashMap<String, String> props = new LinkedHashMap<String, String>();
		/**
		 * Column name to SQL type text including NULL or NOT NULL, used only by create.
		 */
		LinkedHashMap<String, String> types = new LinkedHashMap<String, String>();
		/**
		 * Key columns in spec order; they form the primary key, the WHERE of delete and keyDelete,
		 * the argument order of exists, and the sort column of read.
		 */
		ArrayList<String> keys = new ArrayList<String>();
	}

	/**
	 * Insertion ordered and filled only by the static block, so tableNames lists the tables in
	 * declaration order.
	 */
	private static final LinkedHashMap<String, Table> TABLES = new LinkedHashMap<String, Table>();
	/**
	 * Static, so every EntityRepo in the JVM shares the idle connections of one database.
	 */
	private static final ConcurrentHashMap<String, ConcurrentLinkedDeque<Connection>> POOL = new ConcurrentHashMap<String, ConcurrentLinkedDeque<Connection>>();
	/**
	 * Process-wide counter for the keyserial of audit rows, starting at 0 on each start of the
	 * JVM, so two audit rows written in the same millisecond get different keys; past
	 * Integer.MAX_VALUE getAndIncrement wraps to negative values.
	 */
	private static final AtomicInteger auditserial = new AtomicInteger(0);
	/**
	 * Largest number of idle connections kept per pool key; release closes any connection beyond
	 * it.
	 */
	private static final int POOLSIZE = 8;
	/**
	 * Limit handed to Otr.ttattr for the fixed and flexi texts of a pot; a text of this length or
	 * more sets toobig.
	 */
	private static final int TOOBIG = 4000000;

	// Column lists: name[=property][:length|:text], a '*' marks a key column. The type of each
	// column follows the Java type of its property; deleted and lastmod are added to every table.
	static {
		// Global to DriverManager, so every connection opened in the JVM, including those of
		// borrow, waits at most 5 seconds to log in.
		DriverManager.setLoginTimeout(5);
		// For example "sysid*:40" is the key column sysid of type VARCHAR(40) NOT NULL, while
		// "version" has no length and takes its SQL type from the return type of the getter.
		table("configsystems", ConfigSystems.class, "sysid*:40, sysname:250, systype:40, storetype:40, sysstatus:40, description:250, version");
		table("configsysparams", ConfigSysParams.class, "sysid*:40, url:250, appname:250, restuser:250, restpassword:995, adminpassword:995");
		table("configdatabases", ConfigDatabases.class, "dbid*:40, dbtype:40, dbusage:40, dbstatus:40, description:250, version");
		table("configdbparams", ConfigDbParams.class, "dbid*:40, param*:40, value:995");
		table("configcatcherdblink", ConfigCatcherDbLink.class, "sysid*:40, dbid*:40");
		table("configstoretypes", ConfigStoreTypes.class, "storetype*:40, description:250");
		table("configstoretypedblink", ConfigStoreTypeDbLink.class, "storetype*:40, dbid*:40");
		table("configgeneral", ConfigGeneral.class, "systype*:40, subid*:40, param1*:40, param2*:40, param3*:40, value:text");
		table("configartypes", ConfigArTypes.class, "artype*:40, instances");
		table("configarinsttypes", ConfigArInstTypes.class, "artype*:40, insttype*:40");
		table("configarparams", ConfigArParams.class, "artype*:40, insttype*:40, param*:40, value:995");
		table("configarlink", ConfigArLink.class, "catcherid*:40, artype*:40");
		table("msgconv", MsgConv.class, "sysid*:40, pluginid*:40");
		table("plugin", Plugin.class, "pluginid*:40, fqcn:250, jar:250, pluginusage:40, version");
		table("pluginparam", PluginParam.class, "application*:100, param*:100, value:995");
		table("role", Role.class, "rolename*:40, description:250, reportpot:995, reportball:995, sendpot:995, sendball:995, maintainpt:995, maintainbt:995, pauseresume, config, monitor, user");
		table("user", User.class, "username*:40, password:995, changepw, firstname:250, lastname:250, created, modified");
		table("userrole", UserRole.class, "username*:40, rolename*:40");
		table("alertserver", AlertServer.class, "name*:40, astype:40, description:250");
		table("alerttarget", AlertTarget.class, "name*:40, description:250");
		table("alerttgtitem", AlertTgtItem.class, "name*:40, itemname*:40, aitype:40, value:250");
		table("attrtemplate", AttrTemplate.class, "id*:40, description:250, attr:text, created, modified");
		// "pottype=type:250" names the column pottype but reads and writes the bean property type.
		table("pottype", PotType.class, "id*:40, pottype=type:250, description:250, matchkey0:40, matchkey1:40, matchkey2:40, matchkey3:40, matchkey4:40, fixed:text, flexi:text, created, modified");
		table("balltype", BallType.class, "id*:40, balltype=type:250, description:250, attr:text, created, modified");
		table("pottypestoretypelink", PotTypeStoreTypeLink.class, "pottype*:250, storetype*:40");
		table("balltypepottypelink", BallTypePotTypeLink.class, "balltype*:250, pottype*:250");
		table("ballpotrulelink", BallPotRuleLink.class, "balltype*:250, pottype*:250, ruleid*:40");
		table("rulemain", RuleMain.class, "ruleid*:40, description:250, ruletype:40, pottype:250, balltype:250, ballusage:40, extclass:250, extmethod:250, created, modified, proctype");
		table("rulevariables", RuleVariable.class, "ruleid*:40, name*:40, path:995");
		table("ruleexterns", RuleExtern.class, "ruleid*:40, name*:40, extclass:250, extmethod:250, exttext:text");
		table("rulealerts", RuleAlert.class, "ruleid*:40, name*:40, alertseverity:40, alerttext:text, alerttarget:40");
		table("rulesteps", RuleStep.class, "ruleid*:40, label*:40, sconstraint:text, actiontype:40, saction:text, nexttruelabel:40, nextfalselabel:40");
		table("businessparam", BusinessParameter.class, "application*:100, key0*:100, key1*:100, key2*:100, value:995, value2:995, value3:995, value4:995, value5:995");
		table("pot", Pot.class, "id*:40, pottype=type:250, matchkey0:40, matchval0:40, matchkey1:40, matchval1:40, matchkey2:40, matchval2:40, matchkey3:40, matchval3:40, matchkey4:40, matchval4:40, "
				+ "prop0:40, prop1:40, prop2:40, prop3:40, prop4:40, prop5:40, prop6:40, prop7:40, prop8:40, prop9:40, fixed:text, flexi:text, created, modified, messageid:40, sourcesysid:40, potstatus:40, flags:45");
		table("oripot", Oripot.class, "id*:40, pottype=type:250, matchkey0:40, matchval0:40, matchkey1:40, matchval1:40, matchkey2:40, matchval2:40, matchkey3:40, matchval3:40, matchkey4:40, matchval4:40, "
				+ "prop0:40, prop1:40, prop2:40, prop3:40, prop4:40, prop5:40, prop6:40, prop7:40, prop8:40, prop9:40, fixed:text, flexi:text, created, modified, messageid:40, sourcesysid:40, potstatus:40, flags:45");
		table("externalpot", ExternalPot.class, "id*:40, pottype:250, matchkey0:40, matchval0:40, matchkey1:40, matchval1:40, matchkey2:40, matchval2:40, matchkey3:40, matchval3:40, matchkey4:40, matchval4:40, "
				+ "prop0:40, prop1:40, prop2:40, prop3:40, prop4:40, prop5:40, prop6:40, prop7:40, prop8:40, prop9:40, fixed:text, flexi:text, created, modified, messageid:40, sourcesysid:40, potstatus:40, initplugin:250, flags:45");
		table("ball", Ball.class, "id*:40, balltype=type:250, matchkey:40, matchval:40, prop0:40, prop1:40, prop2:40, prop3:40, prop4:40, prop5:40, prop6:40, prop7:40, prop8:40, prop9:40, "
				+ "ballusage=usage:40, attr:text, eventtime, created, messageid:40, sourcesysid:40, multimatch:text, flags:45");
		// With no class, "=long" gives the column its type rather than a property: created becomes
		// BIGINT and keeps the property name created.
		table("potballink", null, "potid*:40, ballid*:40, created=long");
		table("eventsactual", EventActual.class, "potid*:40, eventname*:250, actualtime, ballid:40");
		// The column class is filled from the property classname; keytime* with no '=' still ends
		// up with the property keytime.
		table("syslog", SysLog.class, "keytime*, keyserial*, sysid*:40, sysname:40, threadname:40, class=classname:250, method:250, logger:40, logtime, severity:40, ltext:995, vtext:text");
		// "keytime*=long" gives a key column keytime of type BIGINT NOT NULL, and keyserial
		// likewise an INT key.
		table("auditlog", null, "keytime*=long, keyserial*=int, sysid*:40, username:40, action:40, entity:250, content:text");
		table("attachments", null, "id*:40, entity:250, entityid:250, content:text");
	}

	private Ident ident = null;
	private LogUtil logg = null;
	private ArrayList<DbConn> dbs = new ArrayList<DbConn>();

	/**
	 * A repository on the given databases; the EntityRepoUtil factories choose them.
	 */
	public EntityRepo(Ident i, ArrayList<DbConn> conns) {
		// Without a LogUtil on the ident, a new one is made so that logg is never null in the
		// methods below.
		ident = i;
		logg = (ident != null && ident.logg != null) ? ident.logg : new LogUtil(ident);
		// The list is copied, so later changes to the caller's list do not change this set; the
		// DbConn objects themselves are shared.
		if (conns != null) dbs.addAll(conns);
	}

	// ###############################################################################
	// The database set
	// ###############################################################################

	public boolean hasConnections() {
		return dbs.size() > 0;
	}

	public boolean noConnections() {
		return dbs.size() == 0;
	}

	/**
	 * The ids of the databases of this repository.
	 */
	public ArrayList<String> getConnections() {
		// Ids come back in the order the databases were given, which is also the order reads try
		// them.
		ArrayList<String> ret = new ArrayList<String>();
		for (DbConn d : dbs) ret.add(d.dbid);
		return ret;
	}

	/**
	 * Ends the use of the repository. Connections are borrowed per statement and back in the pool
	 * already, so nothing is held; the database set stays as it is.
	 */
	public void destroy() {
	}

	/**
	 * True when a connection to the database can be opened.
	 */
	public static boolean testConnection(DbConn d) {
		// borrow may hand back an idle pooled connection that passed isValid, so true does not
		// always mean a fresh login just succeeded; on success the connection goes back to the
		// pool.
		try {
			Connection c = borrow(d);
			release(d, c, true);
			return true;
		} catch (SQLException e) {
			return false;
		}
	}

	/**
	 * The names of all tables the code reads or writes, for the creation of a new database.
	 */
	public static ArrayList<String> tableNames() {
		// A copy, so callers cannot change the registry.
		return new ArrayList<String>(TABLES.keySet());
	}

	// ###############################################################################
	// Typed reads
	// ###############################################################################

	public ArrayList<ConfigSystems> readConfigSystemsBy(String f, String v) { return read(ConfigSystems.class, "configsystems", false, f, v); }
	/**
	 * Each reader passes one field/value pair to read with exact matching: the field is lowercased
	 * and must be a column of the table, otherwise an error is logged and the list is empty; an
	 * empty field or a null value reads all live rows.
	 */
	public ArrayList<ConfigSysParams> readConfigSysParamsBy(String f, String v) { return read(ConfigSysParams.class, "configsysparams", false, f, v); }
	public ArrayList<ConfigDatabases> readConfigDatabasesBy(String f, String v) { return read(ConfigDatabases.class, "configdatabases", false, f, v); }
	public ArrayList<ConfigDbParams> readConfigDbParamsBy(String f, String v) { return read(ConfigDbParams.class, "configdbparams", false, f, v); }
	public ArrayList<ConfigCatcherDbLink> readConfigCatcherDbLinkBy(String f, String v) { return read(ConfigCatcherDbLink.class, "configcatcherdblink", false, f, v); }
	public ArrayList<ConfigStoreTypes> readConfigStoreTypesBy(String f, String v) { return read(ConfigStoreTypes.class, "configstoretypes", false, f, v); }
	public ArrayList<ConfigStoreTypeDbLink> readConfigStoreTypeDbLinkBy(String f, String v) { return read(ConfigStoreTypeDbLink.class, "configstoretypedblink", false, f, v); }
	public ArrayList<ConfigGeneral> readConfigGeneralBy(String f, String v) { return read(ConfigGeneral.class, "configgeneral", false, f, v); }
	public ArrayList<ConfigArTypes> readConfigArTypesBy(String f, String v) { return read(ConfigArTypes.class, "configartypes", false, f, v); }
	public ArrayList<ConfigArInstTypes> readConfigArInstTypesBy(String f, String v) { return read(ConfigArInstTypes.class, "configarinsttypes", false, f, v); }
	public ArrayList<ConfigArParams> readConfigArParamsBy(String f, String v) { return read(ConfigArParams.class, "configarparams", false, f, v); }
	public ArrayList<ConfigArLink> readConfigArLinkBy(String f, String v) { return read(ConfigArLink.class, "configarlink", false, f, v); }
	/**
	 * Both pairs must match; a pair with an empty field or a null value is left out.
	 */
	public ArrayList<MsgConv> readMsgConvBy(String f, String v, String f2, String v2) { return read(MsgConv.class, "msgconv", false, f, v, f2, v2); }
	public ArrayList<Plugin> readPluginBy(String f, String v) { return read(Plugin.class, "plugin", false, f, v); }
	public ArrayList<PluginParam> readPluginParamBy(String f, String v, String f2, String v2) { return read(PluginParam.class, "pluginparam", false, f, v, f2, v2); }
	public ArrayList<Role> readRoleBy(String f, String v) { return read(Role.class, "role", false, f, v); }
	public ArrayList<AlertServer> readAlertServerBy(String f, String v) { return read(AlertServer.class, "alertserver", false, f, v); }
	public ArrayList<AlertTarget> readAlertTargetBy(String f, String v) { return read(AlertTarget.class, "alerttarget", false, f, v); }
	public ArrayList<AlertTgtItem> readAlertTgtItemBy(String f, String v, String f2, String v2) { return read(AlertTgtItem.class, "alerttgtitem", false, f, v, f2, v2); }
	public ArrayList<AttrTemplate> readAttrTemplateBy(String f, String v) { return read(AttrTemplate.class, "attrtemplate", false, f, v); }
	public ArrayList<PotType> readPotTypeBy(String f, String v) { return read(PotType.class, "pottype", false, f, v); }
	public ArrayList<BallType> readBallTypeBy(String f, String v) { return read(BallType.class, "balltype", false, f, v); }
	public ArrayList<PotTypeStoreTypeLink> readPotTypeStoreTypeLinkBy(String f, String v, String f2, String v2) { return read(PotTypeStoreTypeLink.class, "pottypestoretypelink", false, f, v, f2, v2); }
	public ArrayList<BallTypePotTypeLink> readBallTypePotTypeLinkBy(String f, String v, String f2, String v2) { return read(BallTypePotTypeLink.class, "balltypepottypelink", false, f, v, f2, v2); }
	public ArrayList<BallPotRuleLink> readBallPotRuleLinkBy(String f, String v, String f2, String v2) { return read(BallPotRuleLink.class, "ballpotrulelink", false, f, v, f2, v2); }
	/**
	 * Up to four pairs combined with AND, each one skipped when its field is empty or its value is
	 * null.
	 */
	public ArrayList<BusinessParameter> readBusinessParamBy(String f, String v, String f2, String v2, String f3, String v3, String f4, String v4) { return read(BusinessParameter.class, "businessparam", false, f, v, f2, v2, f3, v3, f4, v4); }

	/**
	 * The list screens: each non-empty argument is a pattern ('*' or '%' as wildcard) on its column.
	 */
	public ArrayList<Plugin> readPluginForEdit(String pluginid, String fqcn, String jar) { return read(Plugin.class, "plugin", true, "pluginid", pluginid, "fqcn", fqcn, "jar", jar); }
	/**
	 * Patterned reads: for example pluginid "ab*" becomes `pluginid` LIKE 'ab%', and an empty fqcn
	 * or jar adds no condition.
	 */
	public ArrayList<AttrTemplate> readAttrTemplateForEdit(String id, String description) { return read(AttrTemplate.class, "attrtemplate", true, "id", id, "description", description); }
	public ArrayList<BusinessParameter> readBusinessParamForEdit(String application, String key0, String key1, String key2) { return read(BusinessParameter.class, "businessparam", true, "application", application, "key0", key0, "key1", key1, "key2", key2); }

	public ArrayList<Rule> readRuleForEdit(String ruleid, String description, String pottype, String balltype) {
		// The pattern filter applies only to the main rows; completeRules then fetches the parts
		// of each main row by exact ruleid.
		return completeRules(read(RuleMain.class, "rulemain", true, "ruleid", ruleid, "description", description, "pottype", pottype, "balltype", balltype));
	}

	/**
	 * Rules are the rule main rows with their variables, externs, alerts and steps.
	 */
	public ArrayList<Rule> readRuleBy(String f, String v) {
		// Each rule found costs four more queries, one per part table.
		return completeRules(read(RuleMain.class, "rulemain", false, f, v));
	}

	/**
	 * Users come with their user roles.
	 */
	public ArrayList<User> readUserBy(String f, String v) {
		ArrayList<User> ret = new ArrayList<User>();
		// readSql drops an unknown field without logging and returns no users; a null value reads
		// every live user.
		for (Object o : readSql("user", f, v, rs -> SqlmUserUtil.read(rs))) {
			User u = (User) o;
			// One extra query per user, adding to the list the user object returns, so that list
			// must be non-null and modifiable.
			for (Object r : readSql("userrole", "username", u.getUsername(), rs -> SqlmUserRoleUtil.read(rs))) {
				u.getUserroles().add((UserRole) r);
			}
			ret.add(u);
		}
		return ret;
	}

	/**
	 * Pots and balls by field/value pairs (an empty field or a null value is no filter), through the
	 * readers of the sqlm utils.
	 */
	public ArrayList<Pot> readPotBy(String... fv) {
		ArrayList<Pot> ret = new ArrayList<Pot>();
		// The sqlm readers need attrUtil, so without it the result is empty rather than an error.
		if (ident == null || ident.attrUtil == null) return ret;
		// Unlike read, only a null value drops a pair here, so ("potstatus", "") filters on an
		// empty status; an unknown field returns an empty list without logging.
		for (Object o : readWhere("pot", fv, rs -> SqlmPotUtil.read(ident.attrUtil, rs))) ret.add((Pot) o);
		return ret;
	}

	public ArrayList<Ball> readBallBy(String... fv) {
		ArrayList<Ball> ret = new ArrayList<Ball>();
		if (ident == null || ident.attrUtil == null) return ret;
		for (Object o : readWhere("ball", fv, rs -> SqlmBallUtil.read(ident.attrUtil, rs))) ret.add((Ball) o);
		return ret;
	}

	/**
	 * The rows of a pot or ball selection query of a report form.
	 */
	public ArrayList<Pot> readPotByQuery(String sql) {
		ArrayList<Pot> ret = new ArrayList<Pot>();
		// The query text runs as given, so rows marked deleted can come back and are filtered out
		// afterwards.
		if (ident == null || ident.attrUtil == null || sql == null || sql.equals("")) return ret;
		for (Object o : query(sql, rs -> SqlmPotUtil.read(ident.attrUtil, rs))) {
			if (!((Pot) o).getDeleted()) ret.add((Pot) o);
		}
		return ret;
	}

	public ArrayList<Ball> readBallByQuery(String sql) {
		ArrayList<Ball> ret = new ArrayList<Ball>();
		if (ident == null || ident.attrUtil == null || sql == null || sql.equals("")) return ret;
		for (Object o : query(sql, rs -> SqlmBallUtil.read(ident.attrUtil, rs))) {
			if (!((Ball) o).getDeleted()) ret.add((Ball) o);
		}
		return ret;
	}

	/**
	 * Generic reads with exact matching over field/value pairs, through the registry entries of
	 * oripot and externalpot.
	 */
	public ArrayList<Oripot> readOripotBy(String... fv) { return read(Oripot.class, "oripot", false, fv); }
	public ArrayList<ExternalPot> readExternalPotBy(String... fv) { return read(ExternalPot.class, "externalpot", false, fv); }

	/**
	 * Records that the ball was stamped onto the pot.
	 */
	public boolean linkPotBall(String potid, String ballid) {
		// The same time serves as created and lastmod; on a duplicate key only deleted and lastmod
		// change, so a revived link keeps its first created time and its place in
		// readBallIdsForPot.
		long now = Instant.now().toEpochMilli();
		return update("INSERT INTO `potballink` (potid, ballid, created, deleted, lastmod) VALUES (?, ?, ?, 0, ?) ON DUPLICATE KEY UPDATE deleted = 0, lastmod = VALUES(lastmod)",
				potid, ballid, now, now);
	}

	/**
	 * The ids of the balls stamped onto the pot, oldest first.
	 */
	public ArrayList<String> readBallIdsForPot(String potid) {
		ArrayList<String> ret = new ArrayList<String>();
		// The reader collects ballid strings, and the first database that answers supplies them.
		for (Object o : query("SELECT ballid FROM `potballink` WHERE deleted = 0 AND potid = ? ORDER BY created", rs -> {
			ArrayList<Object> l = new ArrayList<Object>();
			while (rs.next()) l.add(rs.getString("ballid"));
			return l;
		}, potid)) ret.add((String) o);
		return ret;
	}

	public ArrayList<SysLog> readSysLogByForm(SyslogSelForm form) {
		ArrayList<SysLog> ret = new ArrayList<SysLog>();
		// The form decides the SQL; marked rows are dropped after reading, as in the other query
		// readers.
		String sql = SqlmSysLogUtil.getReadQueryByForm(form);
		for (Object o : query(sql, rs -> SqlmSysLogUtil.read(rs))) {
			SysLog s = (SysLog) o;
			if (!s.getDeleted()) ret.add(s);
		}
		return ret;
	}

	// ###############################################################################
	// Writes
	// ###############################################################################

	/**
	 * Writes the object to every database of the set, as a new row or over the row with its key.
	 * With changeLastMod the row gets the current time as lastmod. False when a database failed.
	 */
	public boolean save(Object o, boolean changeLastMod) {
		// A null object or an empty database set gives false without any log entry.
		if (o == null || dbs.size() == 0) return false;
		if (o instanceof Rule) return saveRule((Rule) o, changeLastMod);
		boolean ok = true;
		// Each database gets its own transaction in saveOne, so a failure on one does not stop the
		// others; the databases can then hold different rows, and the result is false.
		for (DbConn d : dbs) {
			try {
				saveOne(d, o, changeLastMod);
			} catch (Exception e) {
				logg.error("EntityRepo.save", "cannot save " + o.getClass().getSimpleName() + " to " + d.dbid, e);
				ok = false;
			}
		}
		return ok;
	}

	/**
	 * Saves a rule with its parts, or with deleted set marks the rule and its parts deleted.
	 */
	public boolean save(Rule rule, boolean deleted, boolean changeLastMod) {
		if (rule == null) return false;
		// Deleting always stamps the current time as lastmod, whatever changeLastMod says.
		if (deleted) return delete(rule);
		return saveRule(rule, changeLastMod);
	}

	/**
	 * Marks the row of the object deleted in every database of the set. A rule takes its parts
	 * with it, a user his user roles.
	 */
	public boolean delete(Object o) {
		if (o == null || dbs.size() == 0) return false;
		if (o instanceof Rule) {
			Rule r = (Rule) o;
			// The main row goes through the generic path, marked by its ruleid key; &= runs all
			// four part updates even after one has failed.
			boolean ok = delete(r.getMain());
			for (String t : new String[] { "rulevariables", "ruleexterns", "rulealerts", "rulesteps" }) {
				ok &= update("UPDATE `" + t + "` SET deleted = 1, lastmod = ? WHERE ruleid = ?", Instant.now().toEpochMilli(), r.getMain().getRuleid());
			}
			return ok;
		}
		// tableOf needs the exact class, so an instance of a subclass finds no table and gives
		// false.
		Table t = tableOf(o.getClass());
		if (t == null) return false;
		ArrayList<Object> args = new ArrayList<Object>();
		// lastmod comes first in the arguments because its placeholder in SET comes before the key
		// placeholders in WHERE.
		args.add(Instant.now().toEpochMilli());
		StringBuilder where = new StringBuilder();
		// Key values come from the getters and go through toDb; for configdbparams this builds
		// `dbid` = ? AND `param` = ?.
		for (String k : t.keys) {
			where.append(where.length() == 0 ? "" : " AND ").append("`").append(k).append("` = ?");
			args.add(toDb(get(o, t.props.get(k))));
		}
		boolean ok = update("UPDATE `" + t.name + "` SET deleted = 1, lastmod = ? WHERE " + where, args.toArray());
		// The roles are marked by username in a separate statement on each database, not in the
		// same transaction as the user row.
		if (o instanceof User) ok &= update("UPDATE `userrole` SET deleted = 1, lastmod = ? WHERE username = ?", Instant.now().toEpochMilli(), ((User) o).getUsername());
		return ok;
	}

	/**
	 * Writes an audit log row: who did what to which object, with the object as JSON.
	 */
	public boolean createAuditLog(String action, String user, Object o) {
		String content = "";
		try {
			// Any failure here, including a null ident or a mapper that cannot write the object,
			// falls back to String.valueOf.
			content = ident.objectMapper.writeValueAsString(o);
		} catch (Exception e) {
			content = String.valueOf(o);
		}
		long now = Instant.now().toEpochMilli();
		// The key is keytime, keyserial and sysid, with the serial taken from the static counter;
		// the same row goes to every database.
		return update("INSERT INTO `auditlog` (keytime, keyserial, sysid, username, action, entity, content, deleted, lastmod) VALUES (?, ?, ?, ?, ?, ?, ?, 0, ?)",
				now, auditserial.getAndIncrement(), ident == null ? "" : ident.getSysId(), user == null ? "" : user, action == null ? "" : action,
				o == null ? "" : o.getClass().getSimpleName(), content, now);
	}

	// ###############################################################################
	// Tables
	// ###############################################################################

	/**
	 * The number of live rows of the entity (its table name in capitals, e.g. "RULEMAIN"); -1 when
	 * the table cannot be read.
	 */
	public int count(String entity) {
		// Only names found in the registry reach the SQL text, always lowercased.
		if (entity == null || !TABLES.containsKey(entity.toLowerCase())) return -1;
		// Databases are tried in order: one that cannot give a connection is skipped without a log
		// entry, and a failed query closes its connection before the next database is tried.
		for (DbConn d : dbs) {
			try {
				Connection c = borrow(d);
				int n;
				try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM `" + entity.toLowerCase() + "` WHERE deleted = 0")) {
					// COUNT(*) always returns one row; the 0 only applies if it returned none.
					n = rs.next() ? rs.getInt(1) : 0;
				} catch (SQLException e) {
					release(d, c, false);
					continue;
				}
				release(d, c, true);
				return n;
			} catch (SQLException e) {
			}
		}
		return -1;
	}

	/**
	 * True when a live row of the entity has the given key values, in the order of its key columns.
	 */
	public boolean exists(String entity, String... keys) {
		Table t = entity == null ? null : TABLES.get(entity.toLowerCase());
		if (t == null || keys == null) return false;
		// Builds field/value pairs from the key columns in order; missing keys become "", which
		// read treats as an equality filter on an empty string, and extra keys are ignored.
		String[] fv = new String[t.keys.size() * 2];
		for (int i = 0; i < t.keys.size(); i++) {
			fv[2 * i] = t.keys.get(i);
			// For example exists("configdbparams", "db1") checks dbid = 'db1' AND param = ''.
			fv[2 * i + 1] = i < keys.length ? keys[i] : "";
		}
		// With Object.class the result is only counted; classless tables yield one Boolean.TRUE
		// per row.
		return read(Object.class, t.name, false, fv).size() > 0;
	}

	/**
	 * Creates the table in every database of the set; true when it exists afterwards everywhere.
	 */
	public boolean create(String table) {
		Table t = table == null ? null : TABLES.get(table.toLowerCase());
		if (t == null) return false;
		// For configdbparams this yields `dbid` VARCHAR(40) NOT NULL, `param` VARCHAR(40) NOT
		// NULL, `value` VARCHAR(995) NULL, then deleted, lastmod and PRIMARY KEY (`dbid`,
		// `param`).
		StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS `" + t.name + "` (");
		for (Map.Entry<String, String> e : t.types.entrySet()) {
			sb.append("`").append(e.getKey()).append("` ").append(e.getValue()).append(", ");
		}
		sb.append("`deleted` BOOLEAN NOT NULL DEFAULT 0, `lastmod` BIGINT NOT NULL DEFAULT 0, PRIMARY KEY (");
		for (int i = 0; i < t.keys.size(); i++) sb.append(i > 0 ? ", " : "").append("`").append(t.keys.get(i)).append("`");
		sb.append(")) DEFAULT CHARSET=utf8mb4");
		// IF NOT EXISTS leaves an existing table as it is, even when its columns differ from the
		// registry.
		return update(sb.toString());
	}

	public boolean drop(String table) {
		if (table == null || !TABLES.containsKey(table.toLowerCase())) return false;
		// Removes the table and its rows for good, unlike delete, which only marks rows.
		return update("DROP TABLE IF EXISTS `" + table.toLowerCase() + "`");
	}

	/**
	 * Runs the given statements on every database of the set, with XSCHEMAX replaced by the
	 * database's schema; true when all ran everywhere.
	 */
	public boolean executeCommand(String dbtype, ArrayList<String> sql) {
		if (sql == null || dbs.size() == 0) return false;
		boolean ok = true;
		for (DbConn d : dbs) {
			// A null dbtype runs the statements on every database; otherwise only on those whose
			// dbtype is equal to it.
			if (dbtype != null && !dbtype.equals(d.dbtype)) continue;
			for (String s : sql) {
				try {
					// Each statement borrows its own connection in autocommit mode, so the
					// statements do not form one transaction; a failing one is logged and the rest
					// still run.
					Connection c = borrow(d);
					try (Statement st = c.createStatement()) {
						st.execute(s.replace("XSCHEMAX", d.schema));
					} catch (SQLException e) {
						release(d, c, false);
						throw e;
					}
					release(d, c, true);
				} catch (SQLException e) {
					logg.error("EntityRepo.executeCommand", "on " + d.dbid + ": " + s, e);
					ok = false;
				}
			}
		}
		return ok;
	}

	// ###############################################################################
	// Internals
	// ###############################################################################

	private interface RsReader {
		/**
		 * Turns a result set into a list of rows; any exception it throws counts as a failure of
		 * that database in query, which then tries the next database.
		 */
		ArrayList<Object> read(ResultSet rs) throws Exception;
	}

	private static void table(String name, Class<?> cls, String spec) {
		Table t = new Table();
		t.name = name;
		t.cls = cls;
		// Splits on commas followed by any whitespace, which is why the specs may wrap across
		// string concatenations.
		for (String col : spec.split(",\\s*")) {
			String len = "";
			// The length suffix is cut off first, so the '=' and '*' parsing below sees only name
			// and property.
			if (col.contains(":")) {
				len = col.substring(col.indexOf(':') + 1);
				col = col.substring(0, col.indexOf(':'));
			}
			String prop = col;
			if (col.contains("=")) {
				prop = col.substring(col.indexOf('=') + 1);
				col = col.substring(0, col.indexOf('='));
			}
			// The star may sit on the column before '=' (keytime*=long); without '=' it is also on
			// the property, which is then reset to the plain column name, e.g. "sysid*" gives
			// column and property sysid.
			boolean key = col.endsWith("*");
			col = col.replace("*", "");
			if (prop.endsWith("*")) prop = col;
			Class<?> type = String.class;
			// The type follows the getter of the class; a property with no getter is treated as
			// String.
			if (cls != null) {
				Method g = getter(cls, prop);
				if (g != null) type = g.getReturnType();
			} else if (prop.equals("long") || prop.equals("int")) {
				type = prop.equals("long") ? long.class : int.class;
				prop = col;
			}
			String sqltype;
			// A String column with ":text" or with no length becomes LONGTEXT, otherwise VARCHAR
			// of the given length; types not listed below become LONGTEXT and are stored as JSON
			// by toDb.
			if (type == String.class) sqltype = len.equals("text") || len.equals("") ? "LONGTEXT" : "VARCHAR(" + len + ")";
			else if (type == int.class || type == Integer.class) sqltype = "INT";
			else if (type == long.class || type == Long.class || type == Instant.class) sqltype = "BIGINT";
			else if (type == boolean.class || type == Boolean.class) sqltype = "BOOLEAN";
			else sqltype = "LONGTEXT";
			t.props.put(col, prop);
			// Key columns are NOT NULL, as MySQL needs for primary key columns; all others allow
			// NULL.
			t.types.put(col, sqltype + (key ? " NOT NULL" : " NULL"));
			if (key) t.keys.add(col);
		}
		TABLES.put(name, t);
	}

	/**
	 * A linear scan returning the first table whose class is the very same class object; classless
	 * tables never match.
	 */
	private static Table tableOf(Class<?> cls) {
		for (Table t : TABLES.values()) {
			if (t.cls == cls) return t;
		}
		return null;
	}

	/**
	 * The name match ignores case, so the property matchkey0 finds getMatchkey0, and boolean
	 * properties are found through is-getters as well.
	 */
	private static Method getter(Class<?> cls, String prop) {
		for (Method m : cls.getMethods()) {
			if (m.getParameterCount() == 0 && (m.getName().equalsIgnoreCase("get" + prop) || m.getName().equalsIgnoreCase("is" + prop))) return m;
		}
		return null;
	}

	/**
	 * The first public one-argument setter whose name matches ignoring case, in the order
	 * getMethods returns them.
	 */
	private static Method setter(Class<?> cls, String prop) {
		for (Method m : cls.getMethods()) {
			if (m.getParameterCount() == 1 && m.getName().equalsIgnoreCase("set" + prop)) return m;
		}
		return null;
	}

	/**
	 * A missing getter or a failing call gives null, which is then written as SQL NULL.
	 */
	private static Object get(Object o, String prop) {
		try {
			return getter(o.getClass(), prop).invoke(o);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The value of a property as it is stored: times as epoch milliseconds, objects as JSON.
	 */
	private Object toDb(Object v) {
		// Strings, numbers and booleans go to setObject unchanged; Instant becomes epoch
		// milliseconds, matching the BIGINT that table() gives it.
		if (v == null) return null;
		if (v instanceof Instant) return ((Instant) v).toEpochMilli();
		if (v instanceof String || v instanceof Number || v instanceof Boolean) return v;
		try {
			// Any other value becomes JSON; a failure of the mapper, including a null ident, gives
			// null.
			return ident.objectMapper.writeValueAsString(v);
		} catch (Exception e) {
			return null;
		}
	}

	private Object fromDb(ResultSet rs, String col, Class<?> type) throws Exception {
		// Otr.btt handles every String column read through the generic path.
		if (type == String.class) return Otr.btt(rs.getString(col));
		// The JDBC getters return 0 or false for SQL NULL, and an Instant read from NULL becomes
		// the epoch.
		if (type == int.class || type == Integer.class) return rs.getInt(col);
		if (type == long.class || type == Long.class) return rs.getLong(col);
		if (type == boolean.class || type == Boolean.class) return rs.getBoolean(col);
		if (type == Instant.class) return Instant.ofEpochMilli(rs.getLong(col));
		String s = rs.getString(col);
		// Object columns come back from JSON with the setter's parameter type; an empty or NULL
		// column gives null.
		if (s == null || s.equals("")) return null;
		return ident.objectMapper.readValue(s, type);
	}

	/**
	 * Reads the live rows of a table that match the field/value pairs; an empty field or a null
	 * value is no filter, and with like an empty value neither. With like, the values are patterns.
	 */
	@SuppressWarnings("unchecked")
	private <T> ArrayList<T> read(Class<T> cls, String table, boolean like, String... fv) {
		ArrayList<T> ret = new ArrayList<T>();
		Table t = TABLES.get(table);
		StringBuilder sql = new StringBuilder("SELECT * FROM `" + table + "` WHERE deleted = 0");
		ArrayList<Object> args = new ArrayList<Object>();
		for (int i = 0; i + 1 < fv.length; i += 2) {
			// A pair with an empty field or a null value adds no condition; a trailing field
			// without a value is ignored by the loop bound.
			if (fv[i] == null || fv[i].equals("") || fv[i + 1] == null) continue;
			if (like && fv[i + 1].equals("")) continue;
			String col = fv[i].toLowerCase();
			// An unknown field ends the read with an empty list, not with an unfiltered one.
			if (!t.props.containsKey(col)) {
				logg.error("EntityRepo.read", "unknown field " + fv[i] + " of " + table, null);
				return ret;
			}
			sql.append(" AND `").append(col).append(like ? "` LIKE ?" : "` = ?");
			// In LIKE mode '*' is turned into '%', so "ab*" matches every value starting with
			// "ab"; '%' and '_' typed by the caller keep their LIKE meaning.
			args.add(like ? fv[i + 1].replace("*", "%") : fv[i + 1]);
		}
		// Rows come sorted by the first key column only.
		if (!t.keys.isEmpty()) sql.append(" ORDER BY `").append(t.keys.get(0)).append("`");
		for (Object o : query(sql.toString(), rs -> {
			ArrayList<Object> l = new ArrayList<Object>();
			while (rs.next()) {
				// Classless tables have nothing to fill; one marker per row lets exists count
				// them.
				if (t.cls == null) {
					l.add(Boolean.TRUE);
					continue;
				}
				// Needs an accessible no-argument constructor; otherwise the exception makes query
				// try the next database and finally return an empty list.
				Object o = t.cls.getDeclaredConstructor().newInstance();
				for (Map.Entry<String, String> e : t.props.entrySet()) {
					// Each column is set through the setter of its property, converted by fromDb
					// to the setter's parameter type; columns whose property has no setter are
					// skipped.
					Method s = setter(t.cls, e.getValue());
					if (s != null) s.invoke(o, fromDb(rs, e.getKey(), s.getParameterTypes()[0]));
				}
				// deleted and lastmod are not in props, so they are set separately, lastmod as an
				// Instant from epoch milliseconds.
				Method s = setter(t.cls, "deleted");
				if (s != null) s.invoke(o, rs.getBoolean("deleted"));
				s = setter(t.cls, "lastmod");
				if (s != null) s.invoke(o, Instant.ofEpochMilli(rs.getLong("lastmod")));
				l.add(o);
			}
			return l;
		}, args.toArray())) {
			ret.add((T) o);
		}
		return ret;
	}

	/**
	 * Reads the live rows of a sqlm table by one field, through the reader of its sqlm util.
	 */
	private ArrayList<Object> readSql(String table, String f, String v, RsReader reader) {
		Table t = TABLES.get(table);
		// An empty or null field, or a null value, reads every live row of the table.
		if (f != null && !f.equals("") && v != null) {
			// An unknown field gives an empty list without a log entry, unlike read.
			if (!t.props.containsKey(f.toLowerCase())) return new ArrayList<Object>();
			return query("SELECT * FROM `" + table + "` WHERE deleted = 0 AND `" + f.toLowerCase() + "` = ?", reader, v);
		}
		return query("SELECT * FROM `" + table + "` WHERE deleted = 0", reader);
	}

	/**
	 * Reads the live rows of a sqlm table that match the field/value pairs.
	 */
	private ArrayList<Object> readWhere(String table, String[] fv, RsReader reader) {
		Table t = TABLES.get(table);
		StringBuilder sql = new StringBuilder("SELECT * FROM `" + table + "` WHERE deleted = 0");
		ArrayList<Object> args = new ArrayList<Object>();
		for (int i = 0; fv != null && i + 1 < fv.length; i += 2) {
			if (fv[i] == null || fv[i].equals("") || fv[i + 1] == null) continue;
			// The whole read gives an empty list as soon as one field is unknown.
			if (!t.props.containsKey(fv[i].toLowerCase())) return new ArrayList<Object>();
			sql.append(" AND `").append(fv[i].toLowerCase()).append("` = ?");
			args.add(fv[i + 1]);
		}
		return query(sql.toString(), reader, args.toArray());
	}

	/**
	 * Runs a query on the first database that answers it.
	 */
	private ArrayList<Object> query(String sql, RsReader reader, Object... args) {
		for (DbConn d : dbs) {
			// c stays null when borrow fails, so only a borrowed connection is released.
			Connection c = null;
			try {
				c = borrow(d);
				ArrayList<Object> l;
				try (PreparedStatement ps = c.prepareStatement(sql)) {
					for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
					try (ResultSet rs = ps.executeQuery()) {
						// The reader runs inside the try so its result set is closed before the
						// connection goes back to the pool.
						l = reader.read(rs);
					}
				}
				release(d, c, true);
				return l;
			} catch (Exception e) {
				// A failed connection is closed rather than pooled, and the next database is
				// tried.
				if (c != null) release(d, c, false);
				logg.erdebug("query failed on " + d.dbid + ": " + sql + " - " + e);
			}
		}
		// When all databases fail, the result is an empty list, the same as a query with no rows.
		return new ArrayList<Object>();
	}

	/**
	 * Runs a statement on every database of the set; true when it ran everywhere.
	 */
	private boolean update(String sql, Object... args) {
		// An empty set gives false, so a write to no database never reports success.
		if (dbs.size() == 0) return false;
		boolean ok = true;
		for (DbConn d : dbs) {
			try {
				Connection c = borrow(d);
				try (PreparedStatement ps = c.prepareStatement(sql)) {
					for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
					ps.execute();
				} catch (SQLException e) {
					// On failure the connection is closed and the exception rethrown, so the outer
					// catch logs it and marks the result false.
					release(d, c, false);
					throw e;
				}
				release(d, c, true);
			} catch (SQLException e) {
				logg.error("EntityRepo", "statement failed on " + d.dbid + ": " + sql, e);
				ok = false;
			}
		}
		return ok;
	}

	private void saveOne(DbConn d, Object o, boolean changeLastMod) throws Exception {
		Connection c = borrow(d);
		try {
			// Turns off autocommit so the delete and insert of one object form one transaction on
			// this database.
			c.setAutoCommit(false);
			if (o instanceof Pot) {
				Pot p = (Pot) o;
				PotAttrTexts pat = new PotAttrTexts();
				pat.fixedtext = Otr.ttattr(ident.attrUtil.attrToString(p.getFixed()), TOOBIG);
				pat.flexitext = Otr.ttattr(ident.attrUtil.attrToString(p.getFlexi()), TOOBIG);
				// toobig is set when either text reaches the limit, and travels with the texts to
				// the save query.
				pat.toobig = pat.fixedtext.length() >= TOOBIG || pat.flexitext.length() >= TOOBIG;
				boolean exists;
				// The check has no deleted filter, so a row marked deleted also counts as existing
				// and decides which form of save query the util builds.
				try (PreparedStatement ps = c.prepareStatement("SELECT id FROM pot WHERE id = ?")) {
					ps.setString(1, p.getId());
					try (ResultSet rs = ps.executeQuery()) {
						exists = SqlmPotUtil.readId(ident.attrUtil, rs).size() > 0;
					}
				}
				execute(c, SqlmPotUtil.GetSaveQuery(ident.attrUtil, p, pat, exists, changeLastMod));
			} else if (o instanceof Ball) {
				Ball b = (Ball) o;
				// The old row is removed by key before the util's insert; inside the transaction
				// the two commit together or not at all.
				keyDelete(c, "ball", b.getId());
				execute(c, SqlmBallUtil.GetSaveQuery(ident.attrUtil, b, changeLastMod));
			} else if (o instanceof SysLog) {
				SysLog s = (SysLog) o;
				// Arguments follow the key order of syslog: keytime in milliseconds, keyserial,
				// sysid.
				keyDelete(c, "syslog", s.getKeytime().toEpochMilli(), s.getKeyserial(), s.getSysid());
				execute(c, SqlmSysLogUtil.GetSaveQuery(s, changeLastMod));
			} else if (o instanceof UserRole) {
				UserRole u = (UserRole) o;
				keyDelete(c, "userrole", u.getUsername(), u.getRolename());
				execute(c, SqlmUserRoleUtil.GetSaveQuery(u, changeLastMod));
			} else if (o instanceof User) {
				User u = (User) o;
				keyDelete(c, "user", u.getUsername());
				execute(c, SqlmUserUtil.GetSaveQuery(u, changeLastMod));
				// All roles of the user are marked deleted first, so roles missing from the user's
				// list stay marked after the save.
				try (PreparedStatement ps = c.prepareStatement("UPDATE userrole SET deleted = 1, lastmod = ? WHERE username = ?")) {
					ps.setLong(1, Instant.now().toEpochMilli());
					ps.setString(2, u.getUsername());
					ps.execute();
				}
				for (UserRole ur : u.getUserroles()) {
					// Each role in the list is replaced by its own username and rolename, which
					// revives it if it was marked.
					keyDelete(c, "userrole", ur.getUsername(), ur.getRolename());
					execute(c, SqlmUserRoleUtil.GetSaveQuery(ur, changeLastMod));
				}
			} else {
				Table t = tableOf(o.getClass());
				if (t == null) throw new SQLException("no table for " + o.getClass().getName());
				StringBuilder cols = new StringBuilder(), marks = new StringBuilder(), upd = new StringBuilder();
				ArrayList<Object> args = new ArrayList<Object>();
				for (Map.Entry<String, String> e : t.props.entrySet()) {
					cols.append("`").append(e.getKey()).append("`, ");
					marks.append("?, ");
					// Upsert: a new key inserts, an existing key overwrites every column,
					// including deleted and lastmod.
					upd.append("`").append(e.getKey()).append("` = VALUES(`").append(e.getKey()).append("`), ");
					args.add(toDb(get(o, e.getValue())));
				}
				Object lm = get(o, "lastmod");
				Object del = get(o, "deleted");
				// A bean without a Boolean deleted is written as live; a bean whose deleted is
				// true is written as marked.
				args.add(del instanceof Boolean ? del : false);
				// The bean's lastmod is kept only when changeLastMod is false and the bean has an
				// Instant lastmod; otherwise the current time is used.
				args.add(changeLastMod || !(lm instanceof Instant) ? Instant.now().toEpochMilli() : ((Instant) lm).toEpochMilli());
				try (PreparedStatement ps = c.prepareStatement("INSERT INTO `" + t.name + "` (" + cols + "deleted, lastmod) VALUES (" + marks + "?, ?) ON DUPLICATE KEY UPDATE "
						+ upd + "deleted = VALUES(deleted), lastmod = VALUES(lastmod)")) {
					for (int i = 0; i < args.size(); i++) ps.setObject(i + 1, args.get(i));
					ps.execute();
				}
			}
			c.commit();
			// Autocommit must be back on before release, because release pools only connections in
			// autocommit mode and would close this one otherwise.
			c.setAutoCommit(true);
			release(d, c, true);
		} catch (Exception e) {
			try {
				// Rollback errors are ignored; the connection is closed by release anyway and the
				// first exception is rethrown.
				c.rollback();
			} catch (SQLException e2) {
			}
			release(d, c, false);
			throw e;
		}
	}

	private boolean saveRule(Rule r, boolean changeLastMod) {
		// Assumes the rule has a main row; every part is tied to this ruleid below.
		String ruleid = r.getMain().getRuleid();
		// RuleMain is not a Rule, so this save takes the generic path.
		boolean ok = save(r.getMain(), changeLastMod);
		for (String t : new String[] { "rulevariables", "ruleexterns", "rulealerts", "rulesteps" }) {
			// All parts of the rule are marked first, so parts no longer in the rule stay marked
			// while those saved below are revived by their keys.
			ok &= update("UPDATE `" + t + "` SET deleted = 1, lastmod = ? WHERE ruleid = ?", Instant.now().toEpochMilli(), ruleid);
		}
		// Each part gets the rule's id and deleted false before saving, so the upsert writes it as
		// live under this rule.
		for (RuleVariable v : r.getVariables()) { v.setRuleid(ruleid); v.setDeleted(false); ok &= save(v, changeLastMod); }
		for (RuleExtern x : r.getExterns()) { x.setRuleid(ruleid); x.setDeleted(false); ok &= save(x, changeLastMod); }
		for (RuleAlert a : r.getAlerts()) { a.setRuleid(ruleid); a.setDeleted(false); ok &= save(a, changeLastMod); }
		for (RuleStep s : r.getSteps()) { s.setRuleid(ruleid); s.setDeleted(false); ok &= save(s, changeLastMod); }
		return ok;
	}

	private ArrayList<Rule> completeRules(ArrayList<RuleMain> mains) {
		ArrayList<Rule> ret = new ArrayList<Rule>();
		for (RuleMain m : mains) {
			Rule r = new Rule();
			r.setMain(m);
			// Parts come by exact ruleid, ordered by their first key column, which is ruleid.
			r.setVariables(read(RuleVariable.class, "rulevariables", false, "ruleid", m.getRuleid()));
			r.setExterns(read(RuleExtern.class, "ruleexterns", false, "ruleid", m.getRuleid()));
			r.setAlerts(read(RuleAlert.class, "rulealerts", false, "ruleid", m.getRuleid()));
			r.setSteps(read(RuleStep.class, "rulesteps", false, "ruleid", m.getRuleid()));
			ret.add(r);
		}
		return ret;
	}

	private static void execute(Connection c, String sql) throws SQLException {
		// An empty statement from a util is raised as an error, so saveOne rolls back instead of
		// committing a half-done save.
		if (sql == null || sql.equals("")) throw new SQLException("no statement");
		try (Statement st = c.createStatement()) {
			st.execute(sql);
		}
	}

	/**
	 * Removes the row for good, unlike delete; keys must be given in the order of the table's key
	 * columns.
	 */
	private static void keyDelete(Connection c, String table, Object... keys) throws SQLException {
		Table t = TABLES.get(table);
		StringBuilder sql = new StringBuilder("DELETE FROM `" + table + "` WHERE ");
		for (int i = 0; i < t.keys.size(); i++) sql.append(i > 0 ? " AND `" : "`").append(t.keys.get(i)).append("` = ?");
		try (PreparedStatement ps = c.prepareStatement(sql.toString())) {
			for (int i = 0; i < keys.length; i++) ps.setObject(i + 1, keys[i]);
			ps.execute();
		}
	}

	private static Connection borrow(DbConn d) throws SQLException {
		ConcurrentLinkedDeque<Connection> q = POOL.get(d.key());
		Connection c;
		// Idle connections are taken in turn and checked with a 2-second isValid; dead ones are
		// closed and skipped.
		while (q != null && (c = q.poll()) != null) {
			if (c.isValid(2)) return c;
			try {
				c.close();
			} catch (SQLException e) {
			}
		}
		// No valid idle connection, or no queue yet for this key, opens a new one, bounded by the
		// login timeout set in the static block.
		return DriverManager.getConnection(d.url, d.user, d.password);
	}

	private static void release(DbConn d, Connection c, boolean good) {
		// The queue is created on the first release, which is why borrow may find none.
		ConcurrentLinkedDeque<Connection> q = POOL.computeIfAbsent(d.key(), k -> new ConcurrentLinkedDeque<Connection>());
		try {
			// Only a connection marked good, in autocommit mode and with room in the queue is
			// kept; every other one is closed, and close errors are ignored.
			if (good && c.getAutoCommit() && q.size() < POOLSIZE) {
				q.offer(c);
				return;
			}
			c.close();
		} catch (SQLException e) {
		}
	}
}
