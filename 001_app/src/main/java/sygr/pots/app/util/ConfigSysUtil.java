package sygr.pots.app.util;

import jakarta.servlet.http.HttpSession;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.TreeMap;
import sygr.pots.app.model.config.ConfigCatcherDbLink;
import sygr.pots.app.model.config.ConfigDatabases;
import sygr.pots.app.model.config.ConfigDbParams;
import sygr.pots.app.model.config.ConfigStoreTypeDbLink;
import sygr.pots.app.model.config.ConfigStoreTypes;
import sygr.pots.app.model.config.ConfigSysParams;
import sygr.pots.app.model.config.ConfigSystems;
import sygr.pots.app.model.form.ConfigSysEdit;
import sygr.pots.app.model.form.ConfigSysList;
import sygr.pots.app.model.form.SetupBasicInputForm;
import sygr.pots.app.model.trans.InternalMessage;
import sygr.pots.app.repository.EntityRepo;
import sygr.pots.extensions.WebId;

/**
 * The systems and store types of the installation, as the REGIO maintains them. A new system gets
 * an INACTIVE ConfigSystems row and a ConfigSysParams row with empty url and appname: that is
 * what a system set up with "join" looks for. Every change is written to all ACTIVE databases,
 * then RELOADCONFIG goes to all systems and the own configuration is reloaded.
 */
public class ConfigSysUtil {

	private Ident ident = null;
	private LogUtil logg = null;
	private boolean error = false;

	public ConfigSysUtil(Ident i) {
		if (i == null) {
			error = true;
			return;
		}
		ident = i;
		logg = ident.logg == null ? new LogUtil(ident) : ident.logg;
	}

	/**
	 * The systems with their status as the database holds it now, and the store types, by id.
	 */
	public ConfigSysList fillConfigSysList() {
		ConfigSysList ret = new ConfigSysList();
		if (error) return ret;
		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		ArrayList<ConfigSystems> systems = er.readConfigSystemsBy("", "");
		systems.sort(Comparator.comparing(ConfigSystems::getSysid));
		ret.setSystems(systems);
		ArrayList<ConfigStoreTypes> storetypes = er.readConfigStoreTypesBy("", "");
		storetypes.sort(Comparator.comparing(ConfigStoreTypes::getStoretype));
		ret.setStoretypes(storetypes);
		er.destroy();
		logg.config("fillConfigSysList: " + systems.size() + " systems, " + storetypes.size() + " store types");
		return ret;
	}

	/**
	 * The types a new entry can have: the systems that join a REGIO, and STORETYPE for a store type.
	 */
	public HashMap<String, String> dropdownSysTypes() {
		HashMap<String, String> ret = new HashMap<String, String>();
		ret.put("CATCHER", "CATCHER");
		ret.put("STORE", "STORE");
		ret.put("REPORTER", "REPORTER");
		ret.put("STORETYPE", "STORETYPE (store type)");
		return ret;
	}

	public TreeMap<String, String> dropdownStoreTypes() {
		TreeMap<String, String> ret = new TreeMap<String, String>();
		if (error || ident.configRepo == null) return ret;
		for (ConfigStoreTypes st : ident.configRepo.getStoretypes()) ret.put(st.getStoretype(), st.getStoretype() + " - " + st.getDescription());
		return ret;
	}

	public TreeMap<String, String> dropdownActiveDbs() {
		TreeMap<String, String> ret = new TreeMap<String, String>();
		if (error || ident.configRepo == null) return ret;
		for (ConfigDatabases cd : ident.configRepo.getDatabases()) ret.put(cd.getDbid(), cd.getDbid() + " - " + cd.getDescription());
		return ret;
	}

	/**
	 * Asks the system (action "pause" or "resume") to pause or restart its processors. The message
	 * is sent synchronously, so its answer SYSSTATUS_CHANGED has set the new status when this
	 * returns.
	 */
	public void pauseResumeSystem(String action, String systype, String systemid) {
		if (error || ident.imu == null || action == null || systemid == null) return;
		InternalMessage msg = new InternalMessage();
		msg.setMsgtype("SYSSTATUS_REQUEST");
		msg.addparam(action.equals("pause") ? "REQUEST_PAUSE" : "REQUEST_RESUME", "");
		boolean ok = ident.imu.send("SYSTEM", systemid, msg, true, true);
		logg.config("pauseResumeSystem: " + action + " " + systype + " " + systemid + ", delivered: " + ok);
	}

	/**
	 * The edit form of a system or (systype STORETYPE) of a store type, with its first database link.
	 */
	public ConfigSysEdit fillSysEdit(String systype, String systemid) {
		ConfigSysEdit ret = new ConfigSysEdit();
		if (error || systype == null || systemid == null) return ret;
		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		ret.setSystype(systype);
		ret.setSysid(systemid);
		if (systype.equals("STORETYPE")) {
			ret.setStoretype(systemid);
			for (ConfigStoreTypes st : er.readConfigStoreTypesBy("storetype", systemid)) ret.setDescription(st.getDescription());
		} else {
			for (ConfigSystems cs : er.readConfigSystemsBy("sysid", systemid)) {
				ret.setSystype(cs.getSystype());
				ret.setSysname(cs.getSysname());
				ret.setDescription(cs.getDescription());
				ret.setStoretype(cs.getStoretype());
			}
		}
		ArrayList<String> dbids = new ArrayList<String>();
		if (ret.getSystype().equals("STORETYPE") || ret.getSystype().equals("STORE")) {
			for (ConfigStoreTypeDbLink l : er.readConfigStoreTypeDbLinkBy("storetype", ret.getStoretype())) dbids.add(l.getDbid());
		} else {
			for (ConfigCatcherDbLink l : er.readConfigCatcherDbLinkBy("sysid", systemid)) dbids.add(l.getDbid());
		}
		if (dbids.size() > 0) ret.setDbid(dbids.get(0));
		er.destroy();
		return ret;
	}

	/**
	 * Marks the system with its parameters and catcher links, or the store type with its database
	 * links, deleted.
	 */
	public void deleteSystem(String systype, String systemid, WebId webid) {
		if (error || systype == null || systemid == null) return;
		String user = webid == null ? "" : webid.getUsername();
		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		logg.config("deleteSystem: " + systype + " " + systemid);
		if (systype.equals("STORETYPE")) {
			for (ConfigStoreTypes st : er.readConfigStoreTypesBy("storetype", systemid)) {
				er.createAuditLog("DELETE", user, st);
				er.delete(st);
			}
			for (ConfigStoreTypeDbLink l : er.readConfigStoreTypeDbLinkBy("storetype", systemid)) er.delete(l);
			er.destroy();
			reload("CONFIGCHANGESTORETYPE", "CONFIGCHANGESTORETYPEDBLINK");
		} else {
			for (ConfigSystems cs : er.readConfigSystemsBy("sysid", systemid)) {
				er.createAuditLog("DELETE", user, cs);
				er.delete(cs);
			}
			for (ConfigSysParams cp : er.readConfigSysParamsBy("sysid", systemid)) er.delete(cp);
			for (ConfigCatcherDbLink l : er.readConfigCatcherDbLinkBy("sysid", systemid)) er.delete(l);
			er.destroy();
			reload("CONFIGCHANGESYSTEM", "CONFIGCHANGESYSPARAM", "CONFIGCHANGECATCHERDBLINK");
		}
	}

	/**
	 * Checks and saves the form (decision "edit" changes an existing entry, any other adds one).
	 * Returns "" when saved, else the text of the failed check.
	 */
	public String saveSystem(String decision, ConfigSysEdit sysedit, HttpSession session, WebId webid) {
		if (error || decision == null || sysedit == null) return TextUtil.text("FATAL_ERROR");
		boolean isnew = !decision.equals("edit");
		String systype = sysedit.getSystype();
		String id = sysedit.getSysid().trim();
		String storetype = sysedit.getStoretype().trim();
		String dbid = sysedit.getDbid();
		String user = webid == null ? "" : webid.getUsername();

		if (isnew && !dropdownSysTypes().containsKey(systype)) return TextUtil.text("CONFIGSYSERR_TYPE");
		if (id.equals("")) return TextUtil.text("CONFIGSYSERR_ID");
		if (!Otr.valid(id)) return TextUtil.text("INVALIDCHAR");
		if (!systype.equals("STORETYPE")) {
			if (sysedit.getSysname().trim().equals("")) return TextUtil.text("CONFIGSYSERR_NAME");
			if (!Otr.valid(sysedit.getSysname())) return TextUtil.text("INVALIDCHAR");
		}
		if (systype.equals("STORE") && storetype.equals("")) return TextUtil.text("CONFIGSYSERR_STORETYPE");
		if (!Otr.valid(storetype)) return TextUtil.text("INVALIDCHAR");

		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		if (er.noConnections()) return TextUtil.text("FATAL_ERROR");
		boolean exists = systype.equals("STORETYPE") ? er.exists("CONFIGSTORETYPES", id) : er.exists("CONFIGSYSTEMS", id);
		if (isnew && exists) {
			er.destroy();
			return TextUtil.text("CONFIGSYSERR_DUPL");
		}
		if (!isnew && !exists) {
			er.destroy();
			return TextUtil.text("CONFIGSYSERR_NOTFOUND");
		}
		logg.config("saveSystem: " + decision + " " + systype + " " + id);

		if (systype.equals("STORETYPE")) {
			ConfigStoreTypes st = new ConfigStoreTypes();
			st.setStoretype(id);
			st.setDescription(sysedit.getDescription());
			er.createAuditLog("UPDATE", user, st);
			er.save(st, true);
			linkStoreType(er, id, dbid);
			er.destroy();
			reload("CONFIGCHANGESTORETYPE", "CONFIGCHANGESTORETYPEDBLINK");
			return "";
		}

		ConfigSystems cs = isnew ? new ConfigSystems() : er.readConfigSystemsBy("sysid", id).get(0);
		if (isnew) {
			// The joining system looks for exactly this: status INACTIVE, url and appname empty.
			cs.setSysid(id);
			cs.setSystype(systype);
			cs.setSysstatus("INACTIVE");
			ConfigSysParams cp = new ConfigSysParams();
			cp.setSysid(id);
			er.save(cp, true);
		}
		cs.setSysname(sysedit.getSysname().trim());
		cs.setDescription(sysedit.getDescription());
		if (cs.getSystype().equals("STORE")) cs.setStoretype(storetype);
		er.createAuditLog("UPDATE", user, cs);
		er.save(cs, true);

		if (cs.getSystype().equals("STORE")) {
			if (!er.exists("CONFIGSTORETYPES", storetype)) {
				ConfigStoreTypes st = new ConfigStoreTypes();
				st.setStoretype(storetype);
				st.setDescription(storetype);
				er.save(st, true);
			}
			linkStoreType(er, storetype, dbid);
		}
		if ((cs.getSystype().equals("CATCHER") || cs.getSystype().equals("BUNCH")) && !dbid.equals("") && !er.exists("CONFIGCATCHERDBLINK", id, dbid)) {
			ConfigCatcherDbLink l = new ConfigCatcherDbLink();
			l.setSysid(id);
			l.setDbid(dbid);
			er.save(l, true);
		}
		er.destroy();
		reload("CONFIGCHANGESYSTEM", "CONFIGCHANGESYSPARAM", "CONFIGCHANGESTORETYPE", "CONFIGCHANGESTORETYPEDBLINK", "CONFIGCHANGECATCHERDBLINK");
		return "";
	}

	/**
	 * What the new system enters on its setup page to join: its id, and the connection of this
	 * REGIO's central database (setupdb stays false, the tables exist).
	 */
	public SetupBasicInputForm fillBif(String sysid, HttpSession session) {
		SetupBasicInputForm bif = new SetupBasicInputForm();
		if (error || ident.configRepo == null || sysid == null) return bif;
		bif.setSysid(sysid);
		ConfigSystems cs = ident.configRepo.getSystemRecord(sysid);
		if (cs != null) bif.setSysname(cs.getSysname());
		ConfigDatabases db = null;
		for (ConfigDatabases cd : ident.configRepo.getDatabases()) {
			if (db == null || (cd.getDbusage().equals("CENTRAL") && !db.getDbusage().equals("CENTRAL"))) db = cd;
		}
		if (db == null) return bif;
		bif.setDbname(db.getDbid());
		bif.setDbdescription(db.getDescription());
		bif.setDbtype(db.getDbtype());
		for (ConfigDbParams p : ident.configRepo.dbParams(db.getDbid())) {
			switch (p.getParam()) {
				case "URL": bif.setDburl(p.getValue()); break;
				case "SCHEMA": bif.setDbschema(p.getValue()); break;
				case "USER": bif.setDbuser(p.getValue()); break;
				case "PASSWORD": bif.setDbpassword(p.getValue()); break;
			}
		}
		return bif;
	}

	private void linkStoreType(EntityRepo er, String storetype, String dbid) {
		if (dbid.equals("") || er.exists("CONFIGSTORETYPEDBLINK", storetype, dbid)) return;
		ConfigStoreTypeDbLink l = new ConfigStoreTypeDbLink();
		l.setStoretype(storetype);
		l.setDbid(dbid);
		er.save(l, true);
	}

	/**
	 * Tells all systems to reload the named parts of the configuration, and reloads them here.
	 */
	private void reload(String... params) {
		InternalMessage msg = new InternalMessage();
		msg.setMsgtype("RELOADCONFIG");
		for (String p : params) msg.addparam(p, "");
		if (ident.imu != null) ident.imu.send("ALL", "", msg, false);
		ident.reloadConfig(msg);
	}
}
