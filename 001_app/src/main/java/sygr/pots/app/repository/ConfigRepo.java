/*
 * Keeps eighteen configuration tables as in-memory lists, each read through an EntityRepo by the
 * synchronized load and replaced as a whole list, so a reader holds either the old list or the new
 * one and never a half-filled one. The constructor loads every table, and reloadConfig reloads
 * only the tables named by the keys of a message. The getters filter these lists with predicates
 * into new lists. Asked with readingfrom 1, a getter builds a whole new ConfigRepo, so every table
 * is read again and the identity is updated again from the own system record.
 */
package sygr.pots.app.repository;

import java.util.ArrayList;
import java.util.function.Predicate;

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
import sygr.pots.app.model.master.BallPotRuleLink;
import sygr.pots.app.model.master.BallTypePotTypeLink;
import sygr.pots.app.model.master.Plugin;
import sygr.pots.app.model.master.PotTypeStoreTypeLink;
import sygr.pots.app.model.trans.InternalMessage;
import sygr.pots.app.util.Constants2;
import sygr.pots.app.util.Ident;
import sygr.pots.app.util.LogUtil;
import sygr.pots.extensions.BusinessParameter;

/**
 * The in-memory copy of the configuration tables. It is read at startup from the ACTIVE databases
 * and reloaded part by part on RELOADCONFIG, by the parameter names of the message
 * (CONFIGCHANGEALL reloads everything). Where a getter takes readingfrom, 1 reads the current
 * state of the database instead of the copy.
 */
public class ConfigRepo {

	/**
	 * The index of a status here gives its bit in statusBit, so the order of this array sets the
	 * mask values used by dbList.
	 */
	private static final String[] STATUSES = { "ALIEN", "OFFLINE", "RAW", "OBSOLETE", "DAMAGED", "INACTIVE", "ACTIVE" };

	/**
	 * The identity supplies the database access (eru) and the own system id, and load writes the
	 * system name, type and store type back into it.
	 */
	private Ident ident = null;
	private LogUtil logg = null;

	/**
	 * volatile so that a list swapped in by load under its lock is seen by the threads that read
	 * these fields without taking that lock.
	 */
	private volatile ArrayList<ConfigSystems> systems = new ArrayList<ConfigSystems>();
	private volatile ArrayList<ConfigSysParams> sysparams = new ArrayList<ConfigSysParams>();
	private volatile ArrayList<ConfigDatabases> databasesall = new ArrayList<ConfigDatabases>();
	private volatile ArrayList<ConfigDbParams> dbparams = new ArrayList<ConfigDbParams>();
	private volatile ArrayList<ConfigCatcherDbLink> catcherdblinks = new ArrayList<ConfigCatcherDbLink>();
	private volatile ArrayList<ConfigStoreTypeDbLink> storetypedblinks = new ArrayList<ConfigStoreTypeDbLink>();
	private volatile ArrayList<ConfigStoreTypes> storetypes = new ArrayList<ConfigStoreTypes>();
	private volatile ArrayList<ConfigGeneral> generals = new ArrayList<ConfigGeneral>();
	private volatile ArrayList<ConfigArTypes> artypes = new ArrayList<ConfigArTypes>();
	private volatile ArrayList<ConfigArInstTypes> arinsttypes = new ArrayList<ConfigArInstTypes>();
	private volatile ArrayList<ConfigArParams> arparams = new ArrayList<ConfigArParams>();
	private volatile ArrayList<ConfigArLink> arlinks = new ArrayList<ConfigArLink>();
	private volatile ArrayList<BallTypePotTypeLink> bplinks = new ArrayList<BallTypePotTypeLink>();
	private volatile ArrayList<PotTypeStoreTypeLink> pslinks = new ArrayList<PotTypeStoreTypeLink>();
	private volatile ArrayList<BallPotRuleLink> bprlinks = new ArrayList<BallPotRuleLink>();
	private volatile ArrayList<Plugin> plugins = new ArrayList<Plugin>();
	private volatile ArrayList<MsgConv> msgconvs = new ArrayList<MsgConv>();
	private volatile ArrayList<BusinessParameter> businessparams = new ArrayList<BusinessParameter>();

	public ConfigRepo(Ident i) {
		ident = i;
		// Uses the identity's logger when it has one, so this repo writes to the same log as the
		// rest of the system.
		logg = (ident != null && ident.logg != null) ? ident.logg : new LogUtil(ident);
		// Every construction reads all tables, which fresh relies on to give the current database
		// state.
		load("CONFIGCHANGEALL");
	}

	/**
	 * The bit of a database status in the status masks of dbList: ACTIVE 64, INACTIVE 32, DAMAGED
	 * 16, OBSOLETE 8, RAW 4, OFFLINE 2, ALIEN 1; 0 for anything else.
	 */
	public static int statusBit(String status) {
		// Example: "DAMAGED" is at index 4, so its bit is 1 << 4 = 16; null or an unknown status
		// matches no entry and gives 0, which only the any-status mask 0 lets through in dbList.
		for (int i = 0; i < STATUSES.length; i++) {
			if (STATUSES[i].equals(status)) return 1 << i;
		}
		return 0;
	}

	public void reloadConfig(InternalMessage msg) {
		// Only the parameter names count, not their values; each name is a separate load with its
		// own EntityRepo, and the order follows the HashMap, so it is not fixed.
		for (String p : msg.getParams().keySet()) load(p);
	}

	public void destroy() {
		logg.ident("ConfigRepo destroyed");
	}

	/**
	 * Reloads the buffers that belong to the parameter name.
	 */
	private synchronized void load(String param) {
		boolean all = param.equals("CONFIGCHANGEALL");
		// When this connection has nothing to work with, the method returns at once and every
		// buffer keeps what it held before.
		EntityRepo er = ident.eru.getErForConfigRepoDb(Constants2.DBDEFAULTCONNECT);
		if (er.noConnections()) {
			logg.error("ConfigRepo", "no configuration database, buffers kept", null);
			return;
		}
		logg.ident("ConfigRepo reload: " + param);
		if (all || param.equals("CONFIGCHANGESYSTEM")) {
			// The own record is looked up in the list just read, so its name, type and store type
			// come from the database's current state.
			systems = er.readConfigSystemsBy("", "");
			// The own record completes the identity of config.json (a joined system learns its
			// type there) and carries the name and store type set on the REGIO.
			ConfigSystems own = getSystemRecord(ident.getSysId());
			if (own != null) {
				// An empty name or type in the record does not replace the identity's value, but
				// the store type is always copied, even when it is "".
				if (!own.getSysname().equals("")) ident.setSysName(own.getSysname());
				if (!own.getSystype().equals("")) ident.setSysType(own.getSystype());
				ident.setStoreType(own.getStoretype());
			}
		}
		// Reloaded on a system change as well, because paramsOf joins the system list to this one
		// and both have to come from the same read.
		if (all || param.equals("CONFIGCHANGESYSPARAM") || param.equals("CONFIGCHANGESYSTEM")) sysparams = er.readConfigSysParamsBy("", "");
		if (all || param.equals("CONFIGCHANGEDB")) {
			databasesall = er.readConfigDatabasesBy("", "");
			dbparams = er.readConfigDbParamsBy("", "");
		}
		// The link lists are reloaded together with the databases they point to.
		if (all || param.equals("CONFIGCHANGECATCHERDBLINK") || param.equals("CONFIGCHANGEDB")) catcherdblinks = er.readConfigCatcherDbLinkBy("", "");
		if (all || param.equals("CONFIGCHANGESTORETYPEDBLINK") || param.equals("CONFIGCHANGEDB")) storetypedblinks = er.readConfigStoreTypeDbLinkBy("", "");
		if (all || param.equals("CONFIGCHANGESTORETYPE")) storetypes = er.readConfigStoreTypesBy("", "");
		if (all || param.equals("CONFIGCHANGEGENERAL")) generals = er.readConfigGeneralBy("", "");
		if (all || param.equals("CONFIGCHANGEARTYPES")) artypes = er.readConfigArTypesBy("", "");
		if (all || param.equals("CONFIGCHANGEARINSTTYPE")) arinsttypes = er.readConfigArInstTypesBy("", "");
		if (all || param.equals("CONFIGCHANGEARPARAMS")) arparams = er.readConfigArParamsBy("", "");
		if (all || param.equals("CONFIGCHANGEARLINK")) arlinks = er.readConfigArLinkBy("", "");
		if (all || param.equals("CONFIGCHANGEBTPTLINK")) bplinks = er.readBallTypePotTypeLinkBy("", "", "", "");
		if (all || param.equals("CONFIGCHANGEPTSTLINK")) pslinks = er.readPotTypeStoreTypeLinkBy("", "", "", "");
		// A change to the rules reloads these links too.
		if (all || param.equals("CONFIGCHANGEBPRLINK") || param.equals("CONFIGCHANGERULE")) bprlinks = er.readBallPotRuleLinkBy("", "", "", "");
		if (all || param.equals("CONFIGCHANGEPLUGIN")) plugins = er.readPluginBy("", "");
		if (all || param.equals("CONFIGCHANGEMSGCONV")) msgconvs = er.readMsgConvBy("", "", "", "");
		if (all || param.equals("CONFIGCHANGEBUSINESSPARAM")) businessparams = er.readBusinessParamBy("", "", "", "", "", "", "", "");
		// Frees the EntityRepo once every table has been read.
		er.destroy();
	}

	/**
	 * A fresh copy of the configuration, for the getters asked with readingfrom 1.
	 */
	private ConfigRepo fresh(int readingfrom) {
		// Any value other than 1 uses this instance. A value of 1 reads every table for each call,
		// and the copy is not kept; if the database cannot be reached, the copy's lists stay
		// empty.
		return readingfrom == 1 ? new ConfigRepo(ident) : this;
	}

	// ###############################################################################
	// Whole buffers
	// ###############################################################################

	public ArrayList<ConfigSystems> getSystems() { return systems; }
	/**
	 * These getters hand out the shared buffer itself, while the filtered getters below return new
	 * lists.
	 */
	public ArrayList<ConfigSysParams> getSysparams() { return sysparams; }
	public ArrayList<ConfigDatabases> getDatabasesall() { return databasesall; }
	public ArrayList<ConfigDbParams> getDbparams() { return dbparams; }
	public ArrayList<ConfigCatcherDbLink> getCatcherdblinks() { return catcherdblinks; }
	public ArrayList<ConfigStoreTypeDbLink> getStoretypedblinks() { return storetypedblinks; }
	public ArrayList<ConfigStoreTypes> getStoretypes() { return storetypes; }
	public ArrayList<ConfigGeneral> getGenerals() { return generals; }
	public ArrayList<ConfigArTypes> getArtypes() { return artypes; }
	public ArrayList<ConfigArInstTypes> getArinsttypes() { return arinsttypes; }
	public ArrayList<ConfigArParams> getArparams() { return arparams; }
	public ArrayList<ConfigArLink> getArlinks() { return arlinks; }
	public ArrayList<BallTypePotTypeLink> getBplinks() { return bplinks; }
	public ArrayList<PotTypeStoreTypeLink> getPslinks() { return pslinks; }
	public ArrayList<BallPotRuleLink> getBprlinks() { return bprlinks; }
	public ArrayList<Plugin> getPlugins() { return plugins; }
	public ArrayList<MsgConv> getMsgconvs() { return msgconvs; }
	public ArrayList<BusinessParameter> getBusinessparams() { return businessparams; }

	/**
	 * The ACTIVE databases.
	 */
	public ArrayList<ConfigDatabases> getDatabases() {
		// Checks the exact text "ACTIVE", so a null or otherwise spelled status is not counted.
		return filter(databasesall, cd -> cd.getDbstatus().equals("ACTIVE"));
	}

	public ArrayList<MsgConv> getMsgConvs(int readingfrom) {
		return fresh(readingfrom).msgconvs;
	}

	/**
	 * The plug-ins of one usage (PURULE, PUMSGCONV, PUOUTSYNC …); "" gives all.
	 */
	public ArrayList<Plugin> getPluginsByUsage(String usage, int readingfrom) {
		// A null or empty usage gives every plug-in of the chosen copy.
		return filter(fresh(readingfrom).plugins, p -> usage == null || usage.equals("") || p.getPluginusage().equals(usage));
	}

	// ###############################################################################
	// Systems
	// ###############################################################################

	/**
	 * All systems, or with inactivetoo false those that are not INACTIVE (ACTIVE and PAUSED).
	 */
	public ArrayList<ConfigSystems> getSystemRecords(boolean inactivetoo) {
		// The status is compared to "INACTIVE" only, so every other status, PAUSED included,
		// passes when inactivetoo is false.
		return filter(systems, s -> inactivetoo || !s.getSysstatus().equals("INACTIVE"));
	}

	public ConfigSystems getSystemRecord(String sysid) {
		// Looks only in the buffer, never in the database.
		return getSystemRecord(sysid, 0);
	}

	public ConfigSystems getSystemRecord(String sysid, int readingfrom) {
		for (ConfigSystems s : fresh(readingfrom).systems) {
			// The first system with this id is returned; null when none has it.
			if (s.getSysid().equals(sysid)) return s;
		}
		return null;
	}

	public ConfigSysParams getSystemParamRecord(String sysid) {
		return getSystemParamRecord(sysid, 0);
	}

	public ConfigSysParams getSystemParamRecord(String sysid, int readingfrom) {
		for (ConfigSysParams p : fresh(readingfrom).sysparams) {
			if (p.getSysid().equals(sysid)) return p;
		}
		return null;
	}

	/**
	 * The parameters of the systems of a type ("" all types; a BUNCH counts as every type), of the
	 * systems that are not INACTIVE unless inactivetoo.
	 */
	public ArrayList<ConfigSysParams> getSysParams(String systype, boolean inactivetoo, int readingfrom) {
		ConfigRepo r = fresh(readingfrom);
		// A BUNCH system passes whatever type is asked for; the result follows the order of the
		// systems, and each parameter row of a system is added.
		return r.paramsOf(s -> (systype == null || systype.equals("") || s.getSystype().equals(systype) || s.getSystype().equals("BUNCH"))
				&& (inactivetoo || !s.getSysstatus().equals("INACTIVE")));
	}

	/**
	 * The parameters of the STORE and BUNCH systems of a store type.
	 */
	public ArrayList<ConfigSysParams> getSysParamsStoreType(String storetype, boolean inactivetoo, int readingfrom) {
		ConfigRepo r = fresh(readingfrom);
		// The store type has to match exactly, and only STORE and BUNCH systems count.
		return r.paramsOf(s -> (s.getSystype().equals("STORE") || s.getSystype().equals("BUNCH")) && s.getStoretype().equals(storetype)
				&& (inactivetoo || !s.getSysstatus().equals("INACTIVE")));
	}

	public ConfigSysParams getSysParamsSingle(String sysid, boolean inactivetoo, int readingfrom) {
		// The first parameter row of the system is returned, or null when the system is missing or
		// is INACTIVE and inactivetoo is false.
		ArrayList<ConfigSysParams> l = fresh(readingfrom).paramsOf(s -> s.getSysid().equals(sysid) && (inactivetoo || !s.getSysstatus().equals("INACTIVE")));
		return l.size() > 0 ? l.get(0) : null;
	}

	/**
	 * The CATCHER and BUNCH systems.
	 */
	public ArrayList<ConfigSystems> getCatchers(boolean inactivetoo, int readingfrom) {
		// The same status rule as getSystemRecords applies here.
		return filter(fresh(readingfrom).systems, s -> (s.getSystype().equals("CATCHER") || s.getSystype().equals("BUNCH")) && (inactivetoo || !s.getSysstatus().equals("INACTIVE")));
	}

	/**
	 * The ids of the CATCHER and BUNCH systems.
	 */
	public ArrayList<String> catchers(boolean inactivetoo, int readingfrom) {
		ArrayList<String> ret = new ArrayList<String>();
		// Keeps the order of getCatchers.
		for (ConfigSystems s : getCatchers(inactivetoo, readingfrom)) ret.add(s.getSysid());
		return ret;
	}

	/**
	 * The general parameters of a system type (e.g. PROCESSOR, REGISTRATION).
	 */
	public ArrayList<ConfigGeneral> getGeneralParameters(String systype, boolean inactivetoo, int readingfrom) {
		// Only the type is checked, and an empty type matches only the rows whose type is "";
		// inactivetoo does not change the result.
		return filter(fresh(readingfrom).generals, g -> g.getSystype().equals(systype));
	}

	// ###############################################################################
	// Databases
	// ###############################################################################

	/**
	 * The databases whose status is in the mask (see statusBit; 0 means any) and that belong to
	 * the selection: "" all, DATABASE the one with the id, CATCHER those linked to the catcher id,
	 * STORETYPE those linked to the store type id.
	 */
	public ArrayList<ConfigDatabases> dbList(int statusreq, String systype, String id) {
		return dbList(statusreq, systype, id, 0);
	}

	public ArrayList<ConfigDatabases> dbList(int statusreq, String systype, String id, int readingfrom) {
		// The links are taken from the same copy as the databases, so readingfrom 1 reads them
		// fresh as well.
		ConfigRepo r = fresh(readingfrom);
		ArrayList<String> linked = new ArrayList<String>();
		// Example: dbList(64, "CATCHER", "C1") where C1 links D1 (ACTIVE) and D2 (RAW): D1 gives
		// 64 & 64 = 64 and is kept, D2 gives 4 & 64 = 0 and is dropped.
		if ("CATCHER".equals(systype)) for (ConfigCatcherDbLink l : r.getDbLinksForCatcher(id)) linked.add(l.getDbid());
		if ("STORETYPE".equals(systype)) for (ConfigStoreTypeDbLink l : r.getDbLinksForStoreType(id)) linked.add(l.getDbid());
		// A systype that is not "", CATCHER, STORETYPE or DATABASE finds no linked ids and returns
		// an empty list.
		return filter(r.databasesall, cd -> (statusreq == 0 || (statusBit(cd.getDbstatus()) & statusreq) != 0)
				&& (systype == null || systype.equals("") || ("DATABASE".equals(systype) && cd.getDbid().equals(id)) || linked.contains(cd.getDbid())));
	}

	public ConfigDatabases dbRecord(String dbid) {
		// Looks in the buffer only and returns the first match or null; the database status is not
		// checked.
		for (ConfigDatabases cd : databasesall) {
			if (cd.getDbid().equals(dbid)) return cd;
		}
		return null;
	}

	public ArrayList<ConfigDbParams> dbParams(String dbid) {
		return filter(dbparams, p -> p.getDbid().equals(dbid));
	}

	public ArrayList<ConfigCatcherDbLink> getDbLinksForCatcher(String sysid) {
		return filter(catcherdblinks, l -> l.getSysid().equals(sysid));
	}

	public ArrayList<ConfigStoreTypeDbLink> getDbLinksForStoreType(String storetype) {
		return filter(storetypedblinks, l -> l.getStoretype().equals(storetype));
	}

	// ###############################################################################
	// Internals
	// ###############################################################################

	private ArrayList<ConfigSysParams> paramsOf(Predicate<ConfigSystems> test) {
		// Reads the lists of the instance it is called on, so through fresh it joins the fresh
		// copy's systems and parameters.
		ArrayList<ConfigSysParams> ret = new ArrayList<ConfigSysParams>();
		for (ConfigSystems s : systems) {
			if (!test.test(s)) continue;
			for (ConfigSysParams p : sysparams) {
				if (p.getSysid().equals(s.getSysid())) ret.add(p);
			}
		}
		return ret;
	}

	private static <T> ArrayList<T> filter(ArrayList<T> l, Predicate<T> test) {
		// Keeps the order of the source list in a new list, so callers can change the result
		// without touching the buffer.
		ArrayList<T> ret = new ArrayList<T>();
		for (T t : l) {
			if (test.test(t)) ret.add(t);
		}
		return ret;
	}
}
