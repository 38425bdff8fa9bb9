/*
 * Maintains alert servers, alert targets and target items for the alert screens, each as list,
 * load, check, save and delete steps. Each method that touches the database opens an EntityRepo on
 * the default connection and destroys it before returning, so the lists it returns are detached
 * copies. A screen loads an entity (an empty name gives a blank one for a new entry), runs the
 * matching check method, which trims values in place, and then calls save. Successful saves and
 * deletes are written to the audit log with the web user and then announced through
 * messageAtAlertChange. When the constructor finds no usable Ident, the error flag makes most
 * methods return empty results or the FATAL_ERROR text.
 */
package sygr.pots.app.util;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.regex.Pattern;

import javax.mail.internet.InternetAddress;

import sygr.pots.app.model.config.ConfigGeneral;
import sygr.pots.app.model.form.AlertServerListForm;
import sygr.pots.app.model.form.AlertServerMailEditForm;
import sygr.pots.app.model.form.AlertTargetListForm;
import sygr.pots.app.model.form.AlertTgtitemListForm;
import sygr.pots.app.model.master.AlertServer;
import sygr.pots.app.model.master.AlertServerComplete;
import sygr.pots.app.model.master.AlertTarget;
import sygr.pots.app.model.master.AlertTgtItem;
import sygr.pots.app.model.trans.InternalMessage;
import sygr.pots.app.repository.EntityRepo;
import sygr.pots.extensions.WebId;

/**
 * AlertUtil - maintenance of the alert servers, targets and target items for the alert screens.
 *
 * A server is an AlertServer row (table alertserver) with its parameters as ConfigGeneral rows:
 * systype ALERTSERVER, subid the server name, param1 the server type (MAIL), param2 the parameter
 * (HOSTNAME, PORT, USER, PASSWORD, SENDER, CHARSET, SUBJECT). The password is stored encrypted
 * (MasterDataPluginUtil.formPass), as AlertFramework reads it. Every change is announced with
 * RELOADCONFIG / CONFIGCHANGEALERT, so that AlertFramework reloads its buffers.
 */
public class AlertUtil {

	/**
	 * Holds the repository factory (eru), the message sender (imu), the alert framework and the
	 * config reload; it is set only when the constructor input passes its checks.
	 */
	Ident ident = null;
	LogUtil logg = null;

	/**
	 * Set when the Ident or its eru is missing; the public methods that use ident test it first,
	 * so they never dereference a null ident.
	 */
	boolean error = false;

	private static final String SYSTYPE = "ALERTSERVER";
	/**
	 * The order must match the values array in copyMailServerEditFormToServer index by index; for
	 * example, index 3 (PASSWORD) receives the formPass output.
	 */
	private static final String[] MAILPARAMS = { "HOSTNAME", "PORT", "USER", "PASSWORD", "SENDER", "CHARSET", "SUBJECT" };
	// names are keys in the URLs of the row actions and columns of 40 characters
	private static final Pattern NAMES = Pattern.compile("[A-Za-z0-9_.-]{1,40}");

	public AlertUtil(Ident i) {
		if (i == null || i.eru == null) {
			error = true;
		} else {
			ident = i;
			// Reuses the logger of the Ident when it has one, so all utilities of one Ident write
			// through the same LogUtil.
			logg = ((ident.logg == null) ? new LogUtil(ident) : ident.logg);
		}
	}

	// ###############################################################################
	// Servers
	// ###############################################################################

	public ArrayList<AlertServerListForm> getServerList() {
		ArrayList<AlertServerListForm> ret = new ArrayList<AlertServerListForm>();
		if (error) return ret;

		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		// Read without a filter field, then destroyed at once; the returned list is used after the
		// repository is closed.
		ArrayList<AlertServer> asl = er.readAlertServerBy("", "");
		er.destroy();

		for (AlertServer as : asl) {
			AlertServerListForm f = new AlertServerListForm();
			f.setName(as.getName());
			f.setDescription(as.getDescription());
			f.setAstype(as.getAstype());
			ret.add(f);
		}
		logg.alert("returning " + ret.size() + " servers");
		return ret;
	}

	// the server with its parameters; "" gives an empty MAIL server, an unknown name an empty one
	public AlertServerComplete getServer(String name) {
		AlertServerComplete ret = new AlertServerComplete();
		if (error || name == null) return ret;

		// An empty name is the new-server case: the header gets type MAIL so the edit page can
		// show the mail form, and no database read is made.
		if (name.equals("")) {
			ret.getHeader().setAstype("MAIL");
			return ret;
		}

		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		ArrayList<AlertServer> asl = er.readAlertServerBy("name", name);
		// All ALERTSERVER rows are read and matched to the server in memory by subid, so
		// parameters of other servers are left out of the result.
		ArrayList<ConfigGeneral> cgl = er.readConfigGeneralBy("systype", SYSTYPE);
		er.destroy();

		// An unknown name returns a header with an empty name; checkServerMailForm relies on that
		// empty name to detect that no duplicate exists.
		if (asl.size() == 0) return ret;
		ret.setHeader(asl.get(0));
		for (ConfigGeneral cg : cgl) {
			if (cg.getSubid().equals(name)) ret.getParameters().add(cg);
		}
		return ret;
	}

	public void deleteServer(AlertServerComplete server, WebId webid) {
		if (error || server == null || webid == null) return;
		// Nothing is deleted without the message sender, because messageAtAlertChange sends
		// through ident.imu.
		if (ident.imu == null) return;

		logg.alert("start, name = " + server.getHeader().getName());

		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		// Only the parameter rows carried in the given object are deleted, so the object should be
		// loaded with getServer to hold the complete set.
		er.delete(server.getHeader());
		for (ConfigGeneral cg : server.getParameters()) er.delete(cg);
		er.createAuditLog("DELETE", webid.getUsername(), server);
		er.destroy();

		// True adds CONFIGCHANGEGENERAL, because the server parameters are ConfigGeneral rows.
		messageAtAlertChange(true);
	}

	public AlertServerMailEditForm copyServerToMailServerEditForm(AlertServerComplete server) {
		AlertServerMailEditForm ret = new AlertServerMailEditForm();
		if (server == null) return ret;

		ret.setName(server.getHeader().getName());
		ret.setDescription(server.getHeader().getDescription());
		for (ConfigGeneral cg : server.getParameters()) {
			// Parameter names not listed here are ignored, and a parameter missing from the server
			// leaves its form field at the form default.
			switch (cg.getParam2()) {
				case "HOSTNAME": ret.setHostname(cg.getValue()); break;
				case "PORT": ret.setPort(cg.getValue()); break;
				case "USER": ret.setUser(cg.getValue()); break;
				case "PASSWORD": ret.setPassword(MasterDataPluginUtil.readVal(cg.getValue()));
					// as AlertFramework: a value that cannot be decrypted is taken as it is stored
					if (ret.getPassword().equals("DDDD_ERROR")) ret.setPassword(cg.getValue());
					break;
				case "SENDER": ret.setSender(cg.getValue()); break;
				case "CHARSET": ret.setCharset(cg.getValue()); break;
				case "SUBJECT": ret.setSubject(cg.getValue()); break;
			}
		}
		return ret;
	}

	public AlertServerComplete copyMailServerEditFormToServer(AlertServerMailEditForm asmf) {
		AlertServerComplete ret = new AlertServerComplete();
		if (asmf == null) return ret;

		// The trimmed name is both the header name and the subid of each parameter row, which is
		// how getServer later finds the parameters again.
		String name = asmf.getName().trim();
		ret.getHeader().setName(name);
		ret.getHeader().setAstype("MAIL");
		ret.getHeader().setDescription(asmf.getDescription());
		// Host, port, user and sender are trimmed, charset and subject are kept as entered, and
		// the password is stored encrypted.
		String[] values = { asmf.getHostname().trim(), asmf.getPort().trim(), asmf.getUser().trim(), MasterDataPluginUtil.formPass(asmf.getPassword()),
				asmf.getSender().trim(), asmf.getCharset(), asmf.getSubject() };
		// One ConfigGeneral row per entry of MAILPARAMS is built, so a saved server has seven
		// parameter rows even when some values are empty.
		for (int i = 0; i < MAILPARAMS.length; i++) {
			ConfigGeneral cg = new ConfigGeneral();
			cg.setSystype(SYSTYPE);
			cg.setSubid(name);
			cg.setParam1("MAIL");
			cg.setParam2(MAILPARAMS[i]);
			cg.setValue(values[i]);
			ret.getParameters().add(cg);
		}
		return ret;
	}

	// the charsets of the JVM, for the charset dropdown
	public TreeMap<String, String> listOfCharsets() {
		TreeMap<String, String> ret = new TreeMap<String, String>();
		// Key and value are both the charset name; the TreeMap keeps the dropdown sorted by name.
		for (String cs : Charset.availableCharsets().keySet()) ret.put(cs, cs);
		return ret;
	}

	// "" when the form can be saved, else the text of the first check that fails
	public String checkServerMailForm(AlertServerMailEditForm asmf, String oriaction) {
		if (error) return TextUtil.text("FATAL_ERROR");
		if (asmf == null || oriaction == null) return TextUtil.text("FATAL_ERROR");

		logg.alert("start, name = " + asmf.getName() + ", action = " + oriaction);

		String name = asmf.getName().trim();
		// NEW is refused as a name; otherwise 1 to 40 letters, digits, underscores, dots or
		// hyphens are required, so "mail srv" fails on its space.
		if (name.equals("NEW") || !NAMES.matcher(name).matches()) return TextUtil.text("ALERTERR_NAME");
		if (asmf.getHostname().trim().equals("")) return TextUtil.text("ALERTSERVERERR_HOST");
		int port = 0;
		try {
			// A value that is not a number becomes 0 and fails the range check: "25" passes,
			// "smtp" gives 0 and the port error.
			port = Integer.parseInt(asmf.getPort().trim());
		} catch (NumberFormatException e) {
			port = 0;
		}
		if (port < 1 || port > 65535) return TextUtil.text("ALERTSERVERERR_PORT");
		if (asmf.getUser().trim().equals("")) return TextUtil.text("ALERTSERVERERR_USER");
		// The duplicate check runs only for the "new" action, so editing an existing server can
		// keep its own name.
		if (oriaction.equals("new") && !getServer(name).getHeader().getName().equals("")) return TextUtil.text("ALERTERR_DUPL");

		return "";
	}

	public String saveServer(AlertServerComplete server, String oriaction, WebId webid) {
		if (error) return TextUtil.text("FATAL_ERROR");
		if (server == null || webid == null) return TextUtil.text("FATAL_ERROR");
		if (ident.imu == null) return TextUtil.text("FATAL_ERROR");

		logg.alert("start, name = " + server.getHeader().getName() + ", action = " + oriaction);

		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		// With &= every row is still saved after a failure, but one failed save makes ok false for
		// the whole server.
		boolean ok = er.save(server.getHeader(), true);
		for (ConfigGeneral cg : server.getParameters()) ok &= er.save(cg, true);
		// The audit entry is written only when the header and all parameter rows were saved.
		if (ok) er.createAuditLog("UPDATE", webid.getUsername(), server);
		er.destroy();

		// After a failed save no reload message is sent, so the running alert buffers stay as they
		// were.
		if (!ok) return TextUtil.text("FATAL_ERROR");

		messageAtAlertChange(true);
		return "";
	}

	// sends an alert to the recipients of the target ALERTTEST (a business alert: technical ones
	// go to SYSTEM whatever their target)
	public void sendTestMessage() {
		// Without an alert framework the call does nothing and reports nothing back.
		if (error || ident.alertFramework == null) return;

		logg.alert("start");
		ident.alertFramework.add("INFO", ident.getSysId(), "AlertUtil", "sendTestMessage", "BUSINESS", "Test message",
				"Test message of the alerting of system " + ident.getSysId() + " " + ident.getSysName(), "SYSTEM", ident.getSysId(), "ALERTTEST");
	}

	// ###############################################################################
	// Targets
	// ###############################################################################

	// the targets, filtered by name and description (* stands for any text)
	public ArrayList<AlertTargetListForm> getTargetList(String name, String description) {
		ArrayList<AlertTargetListForm> ret = new ArrayList<AlertTargetListForm>();
		if (error || name == null || description == null) return ret;

		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		// All targets are read and filtered in memory; a target is listed only when both its name
		// and its description match their patterns.
		ArrayList<AlertTarget> atl = er.readAlertTargetBy("", "");
		er.destroy();

		for (AlertTarget at : atl) {
			if (!HelpUtil.like(at.getName(), name) || !HelpUtil.like(at.getDescription(), description)) continue;
			AlertTargetListForm f = new AlertTargetListForm();
			f.setName(at.getName());
			f.setDescription(at.getDescription());
			ret.add(f);
		}
		logg.alert("returning " + ret.size() + " targets");
		return ret;
	}

	// the target; "" or an unknown name gives an empty one
	public AlertTarget getTarget(String name) {
		if (error || name == null || name.equals("")) return new AlertTarget();

		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		ArrayList<AlertTarget> atl = er.readAlertTargetBy("name", name);
		er.destroy();

		// When several rows share the name, the first one returned is used.
		return atl.size() == 0 ? new AlertTarget() : atl.get(0);
	}

	// deletes the target with its items
	public void deleteTarget(String name, WebId webid) {
		if (error || name == null || webid == null) return;
		if (ident.imu == null) return;

		logg.alert("start, name = " + name);

		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		// Each target row with the name is deleted and audited separately.
		for (AlertTarget at : er.readAlertTargetBy("name", name)) {
			er.delete(at);
			er.createAuditLog("DELETE", webid.getUsername(), at);
		}
		// Then the items stored under the same target name are removed, so the target leaves no
		// items behind.
		for (AlertTgtItem ati : er.readAlertTgtItemBy("name", name, null, null)) {
			er.delete(ati);
			er.createAuditLog("DELETE", webid.getUsername(), ati);
		}
		er.destroy();

		// False sends only CONFIGCHANGEALERT, since targets and items are not ConfigGeneral rows.
		messageAtAlertChange(false);
	}

	public String checkTargetForm(AlertTarget at, String oriaction) {
		if (error) return TextUtil.text("FATAL_ERROR");
		if (at == null || oriaction == null) return TextUtil.text("FATAL_ERROR");

		logg.alert("start, name = " + at.getName() + ", action = " + oriaction);

		// The name is trimmed in the passed object, so running this check before saveTarget also
		// makes the trimmed name the one that is stored.
		at.setName(at.getName().trim());
		if (at.getName().equals("NEW") || !NAMES.matcher(at.getName()).matches()) return TextUtil.text("ALERTERR_NAME");
		if (oriaction.equals("new") && !getTarget(at.getName()).getName().equals("")) return TextUtil.text("ALERTERR_DUPL");

		return "";
	}

	public String saveTarget(AlertTarget at, String oriaction, WebId webid) {
		if (error) return TextUtil.text("FATAL_ERROR");
		if (at == null || webid == null) return TextUtil.text("FATAL_ERROR");
		if (ident.imu == null) return TextUtil.text("FATAL_ERROR");

		logg.alert("start, name = " + at.getName() + ", action = " + oriaction);

		// The deleted flag is cleared before saving, so the stored row is never marked deleted.
		at.setDeleted(false);
		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		boolean ok = er.save(at, true);
		if (ok) er.createAuditLog("UPDATE", webid.getUsername(), at);
		er.destroy();

		if (!ok) return TextUtil.text("FATAL_ERROR");

		messageAtAlertChange(false);
		return "";
	}

	// the target names, for the dropdown of the item edit page
	public TreeMap<String, String> listOfTargets() {
		TreeMap<String, String> ret = new TreeMap<String, String>();
		// Names are both key and value; the TreeMap sorts them for the dropdown.
		for (AlertTargetListForm f : getTargetList("", "")) ret.put(f.getName(), f.getName());
		return ret;
	}

	// ###############################################################################
	// Target items
	// ###############################################################################

	// the items, filtered by target name, item name, type and value (* stands for any text)
	public ArrayList<AlertTgtitemListForm> getTgtitemList(String name, String itemname, String aitype, String value) {
		ArrayList<AlertTgtitemListForm> ret = new ArrayList<AlertTgtitemListForm>();
		// Any null filter gives an empty list, before the database is read.
		if (error || name == null || itemname == null || aitype == null || value == null) return ret;

		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		ArrayList<AlertTgtItem> atil = er.readAlertTgtItemBy("", "", "", "");
		er.destroy();

		for (AlertTgtItem ati : atil) {
			// An item is listed only when all four of its fields match their patterns.
			if (!HelpUtil.like(ati.getName(), name) || !HelpUtil.like(ati.getItemname(), itemname) || !HelpUtil.like(ati.getAitype(), aitype)
					|| !HelpUtil.like(ati.getValue(), value)) continue;
			AlertTgtitemListForm f = new AlertTgtitemListForm();
			f.setName(ati.getName());
			f.setItemname(ati.getItemname());
			f.setAitype(ati.getAitype());
			f.setValue(ati.getValue());
			ret.add(f);
		}
		logg.alert("returning " + ret.size() + " target items");
		return ret;
	}

	// the item; ("","") gives an empty MAIL item, an unknown one an empty item
	public AlertTgtItem getTgtitem(String name, String itemname) {
		AlertTgtItem ret = new AlertTgtItem();
		if (error || name == null || itemname == null) return ret;

		// Only both names empty means a new item with default type MAIL; one empty name still
		// leads to a database read.
		if (name.equals("") && itemname.equals("")) {
			ret.setAitype("MAIL");
			return ret;
		}

		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		// Both the target name and the item name must match.
		ArrayList<AlertTgtItem> atil = er.readAlertTgtItemBy("name", name, "itemname", itemname);
		er.destroy();

		return atil.size() == 0 ? ret : atil.get(0);
	}

	public void deleteTgtItem(String name, String itemname, WebId webid) {
		if (error || name == null || itemname == null || webid == null) return;
		if (ident.imu == null) return;

		logg.alert("start, name = " + name + ", itemname = " + itemname);

		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		for (AlertTgtItem ati : er.readAlertTgtItemBy("name", name, "itemname", itemname)) {
			er.delete(ati);
			er.createAuditLog("DELETE", webid.getUsername(), ati);
		}
		er.destroy();

		messageAtAlertChange(false);
	}

	// the item types AlertFramework knows: a mail address, or another target
	public TreeMap<String, String> listOfItemTypes() {
		TreeMap<String, String> ret = new TreeMap<String, String>();
		// Keys are the stored aitype values and values the localized labels; checkTgtItemForm
		// validates the type against these keys.
		ret.put("MAIL", TextUtil.text("ALERTAITYPEMAIL"));
		ret.put("TARGET", TextUtil.text("ALERTAITYPETARGET"));
		return ret;
	}

	public String checkTgtItemForm(AlertTgtItem ati, String oriaction) {
		if (error) return TextUtil.text("FATAL_ERROR");
		if (ati == null || oriaction == null) return TextUtil.text("FATAL_ERROR");

		logg.alert("start, name = " + ati.getName() + ", itemname = " + ati.getItemname() + ", action = " + oriaction);

		// Item name and value are trimmed in place, as for targets, so the save that follows
		// stores the trimmed text.
		ati.setItemname(ati.getItemname().trim());
		ati.setValue(ati.getValue().trim());
		// The checks run in order: existing target, item name, type, value, then duplicate; the
		// first failure is returned.
		if (getTarget(ati.getName()).getName().equals("")) return TextUtil.text("ALERTTGTITEMERR_TARGET");
		if (ati.getItemname().equals("NEW") || !NAMES.matcher(ati.getItemname()).matches()) return TextUtil.text("ALERTERR_NAME");
		if (!listOfItemTypes().containsKey(ati.getAitype())) return TextUtil.text("ALERTTGTITEMERR_TYPE");
		if (ati.getAitype().equals("MAIL")) {
			try {
				// The strict InternetAddress parse plus validate rejects a value that does not
				// parse as one address, such as a list of two addresses.
				new InternetAddress(ati.getValue(), true).validate();
			} catch (Exception e) {
				return TextUtil.text("ALERTTGTITEMERR_MAIL");
			}
		}
		// A TARGET item must point to an existing target other than its own: an item under target
		// OPS with value OPS is refused.
		if (ati.getAitype().equals("TARGET") && (ati.getValue().equals(ati.getName()) || getTarget(ati.getValue()).getName().equals("")))
			return TextUtil.text("ALERTTGTITEMERR_NESTED");
		// Duplicates are judged by the pair of target name and item name.
		if (oriaction.equals("new") && !getTgtitem(ati.getName(), ati.getItemname()).getName().equals("")) return TextUtil.text("ALERTERR_DUPL");

		return "";
	}

	public String saveTgtItem(AlertTgtItem ati, String oriaction, WebId webid) {
		if (error) return TextUtil.text("FATAL_ERROR");
		if (ati == null || webid == null) return TextUtil.text("FATAL_ERROR");
		if (ident.imu == null) return TextUtil.text("FATAL_ERROR");

		logg.alert("start, name = " + ati.getName() + ", itemname = " + ati.getItemname() + ", action = " + oriaction);

		// As for targets, the stored row is never marked deleted.
		ati.setDeleted(false);
		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		boolean ok = er.save(ati, true);
		if (ok) er.createAuditLog("UPDATE", webid.getUsername(), ati);
		er.destroy();

		if (!ok) return TextUtil.text("FATAL_ERROR");

		messageAtAlertChange(false);
		return "";
	}

	// ###############################################################################
	// Helpers
	// ###############################################################################

	// AlertFramework reloads its buffers everywhere; server parameters are also ConfigRepo's generals
	private void messageAtAlertChange(boolean general) {
		InternalMessage msg = new InternalMessage();
		// RELOADCONFIG carries CONFIGCHANGEALERT always and CONFIGCHANGEGENERAL only for server
		// changes.
		msg.setMsgtype("RELOADCONFIG");
		msg.addparam("CONFIGCHANGEALERT", "");
		if (general) msg.addparam("CONFIGCHANGEGENERAL", "");
		// The same message is sent to ALL and then applied to this Ident through reloadConfig.
		ident.imu.send("ALL", "", msg, false);
		ident.reloadConfig(msg);
	}
}
