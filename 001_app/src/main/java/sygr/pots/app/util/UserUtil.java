package sygr.pots.app.util;

import java.time.Instant;
import java.util.ArrayList;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import sygr.pots.app.model.config.ConfigSysParams;
import sygr.pots.app.model.form.LoginChangePasswordForm;
import sygr.pots.app.model.form.RoleEditForm;
import sygr.pots.app.model.form.RoleListForm;
import sygr.pots.app.model.master.Role;
import sygr.pots.app.model.master.User;
import sygr.pots.app.model.trans.InternalMessage;
import sygr.pots.app.repository.EntityRepo;
import sygr.pots.extensions.WebId;

/**
 * UserUtil - change of one's own password and maintenance of the roles (table role).
 *
 * The admin is no row of the user table: his password is the adminpassword of the own system's
 * ConfigSysParams. Every change is announced with RELOADCONFIG, so that the caches of AuthUtil
 * and ConfigRepo reload.
 */
public class UserUtil {

	Ident ident = null;
	LogUtil logg = null;

	boolean error = false;

	public UserUtil(Ident identity) {
		if (identity == null || identity.eru == null) {
			error = true;
		} else {
			ident = identity;
			logg = ((ident.logg == null) ? new LogUtil(ident) : ident.logg);
		}
	}

	public static String dum() {
		return "";
	}

	// check the new password of the signed-in user
	public String checkNewPw(WebId webid, LoginChangePasswordForm form) {
		if (error) return TextUtil.text("FATAL_ERROR");
		if (webid == null || form == null || webid.getUsername().equals("")) return TextUtil.text("FATAL_ERROR");

		if (form.getNewpw1().equals("")) return TextUtil.text("NEWPWERR_EMPTY");
		if (!form.getNewpw1().equals(form.getNewpw2())) return TextUtil.text("NEWPWERR_DIFF");

		return "";
	}

	// save the new password: the admin's in the own system parameters, a user's in his user row
	public String saveNewPw(WebId webid, LoginChangePasswordForm form) {
		if (error) return TextUtil.text("FATAL_ERROR");
		if (webid == null || form == null) return TextUtil.text("FATAL_ERROR");
		if (ident.imu == null || ident.configRepo == null) return TextUtil.text("FATAL_ERROR");

		String user = webid.getUsername();
		logg.user("start, user = " + user);

		InternalMessage msg = new InternalMessage();
		msg.setMsgtype("RELOADCONFIG");
		msg.addparam("CONFIGCHANGEUSERROLE", "");

		EntityRepo er = ident.eru.getErStandard(Constants2.DBDEFAULTCONNECT);
		boolean ok = false;

		if (user.equals("admin")) {
			ArrayList<ConfigSysParams> cpl = er.readConfigSysParamsBy("sysid", ident.getSysId());
			if (cpl != null && cpl.size() > 0) {
				ConfigSysParams cp = cpl.get(0);
				cp.setAdminpassword(MasterDataPluginUtil.formPass(form.getNewpw1()));
				ok = er.save(cp, true);
			}
			msg.addparam("CONFIGCHANGESYSPARAM", "");
		} else {
			ArrayList<User> users = er.readUserBy("username", user);
			if (users != null && users.size() > 0) {
				User u = users.get(0);
				u.setPassword(form.getNewpw1());
				u.setChangepw(false);
				u.setModified(Instant.now());
				ok = er.save(u, true);
			}
		}
		er.destroy();

		if (!ok) {
			logg.user("password of user " + user + " not saved");
			return TextUtil.text("FATAL_ERROR");
		}

		ident.imu.send("ALL", "", msg, false);
		ident.reloadConfig(msg);

		return "";
	}

	// get the list of roles, filtered by name and description (* stands for any text)
	public ArrayList<RoleListForm> getRoleList(String rolename, String description) {
		ArrayList<RoleListForm> ret = new ArrayList<RoleListForm>();
		if (error) return ret;

		if (rolename == null || description == null) return ret;

		logg.user("start");

		EntityRepo er = ident.eru.getErStandard(Constants2.DBDEFAULTCONNECT);
		ArrayList<Role> rl = er.readRoleBy("", "");
		er.destroy();

		for (Role r : rl) {
			if (!HelpUtil.like(r.getRolename(), rolename) || !HelpUtil.like(r.getDescription(), description)) continue;
			RoleListForm rf = new RoleListForm();
			rf.setRolename(r.getRolename());
			rf.setDescription(r.getDescription());
			rf.setReportpot(r.getReportpot());
			rf.setReportball(r.getReportball());
			rf.setSendpot(r.getSendpot());
			rf.setSendball(r.getSendball());
			rf.setMaintainpt(r.getMaintainpt());
			rf.setMaintainbt(r.getMaintainbt());
			rf.setUser(r.getUser());
			rf.setMonitor(r.getMonitor());
			rf.setPauseresume(r.getPauseresume());
			rf.setConfig(r.getConfig());
			ret.add(rf);
		}

		logg.user("returning " + ret.size() + " roles");
		return ret;
	}

	// get a role by its name, null when there is none
	public Role getRole(String rolename) {
		if (error || rolename == null) return null;

		EntityRepo er = ident.eru.getErStandard(Constants2.DBDEFAULTCONNECT);
		ArrayList<Role> rl = er.readRoleBy("rolename", rolename);
		er.destroy();

		if (rl == null || rl.size() == 0) return null;
		return rl.get(0);
	}

	// delete a role
	public void deleteRole(String rolename, WebId webid) {
		if (error) return;
		if (rolename == null || webid == null) return;
		if (ident.imu == null || ident.configRepo == null) return;

		logg.user("start, rolename = " + rolename);

		EntityRepo er = ident.eru.getErStandard(Constants2.DBDEFAULTCONNECT);
		for (Role r : er.readRoleBy("rolename", rolename)) {
			r.setDeleted(true);
			er.save(r, true);
			er.createAuditLog("DELETE", webid.getUsername(), r);
		}
		er.destroy();

		messageAtRoleChange();
	}

	public RoleEditForm getRoleEditFormFromRole(Role role) {
		if (role == null) return null;

		RoleEditForm ret = new RoleEditForm();
		ret.setRolename(role.getRolename());
		ret.setDescription(role.getDescription());
		ret.setReportpot(role.getReportpot());
		ret.setReportball(role.getReportball());
		ret.setSendpot(role.getSendpot());
		ret.setSendball(role.getSendball());
		ret.setMaintainpt(role.getMaintainpt());
		ret.setMaintainbt(role.getMaintainbt());
		ret.setUser(role.getUser());
		ret.setMonitor(role.getMonitor());
		ret.setPauseresume(role.getPauseresume());
		ret.setConfig(role.getConfig());
		return ret;
	}

	public Role getRoleFromRoleEditForm(RoleEditForm roleef) {
		if (roleef == null) return null;

		Role ret = new Role();
		ret.setRolename(roleef.getRolename().trim());
		ret.setDescription(roleef.getDescription());
		ret.setReportpot(roleef.getReportpot());
		ret.setReportball(roleef.getReportball());
		ret.setSendpot(roleef.getSendpot());
		ret.setSendball(roleef.getSendball());
		ret.setMaintainpt(roleef.getMaintainpt());
		ret.setMaintainbt(roleef.getMaintainbt());
		ret.setUser(roleef.getUser());
		ret.setMonitor(roleef.getMonitor());
		ret.setPauseresume(roleef.getPauseresume());
		ret.setConfig(roleef.getConfig());
		return ret;
	}

	// check a role before it is saved; action "new" must not meet an existing role
	public String checkRole(Role role, String action) {
		if (error) return TextUtil.text("FATAL_ERROR");
		if (role == null || action == null || ident.au == null) return TextUtil.text("FATAL_ERROR");

		logg.user("start, rolename = " + role.getRolename() + ", action = " + action);

		if (role.getRolename().equals("") || role.getRolename().equals("NEW")) return TextUtil.text("ROLEERR_EMPTY");

		// AuthUtil builds the standard roles itself; a role table row with such a name is never read
		if (ident.au.isStandardRole(role.getRolename())) return TextUtil.text("ROLEERR_STANDARD");

		// AuthUtil matches the pot and ball types against each pattern as a regular expression
		String[] patterns = { role.getReportpot(), role.getReportball(), role.getSendpot(), role.getSendball(), role.getMaintainpt(),
				role.getMaintainbt() };
		ArrayList<String> list = new ArrayList<String>();
		for (String p : patterns) HelpUtil.splitPattern(list, p, "\\s+");
		for (String p : list) {
			try {
				Pattern.compile(p);
			} catch (PatternSyntaxException e) {
				return TextUtil.text("ROLEERR_PATTERN") + p;
			}
		}

		if (action.equals("new") && getRole(role.getRolename()) != null) return TextUtil.text("ROLEERR_DUPL");

		return "";
	}

	// save a role; "" when it is saved
	public String saveRole(Role role, WebId webid) {
		if (error) return TextUtil.text("FATAL_ERROR");
		if (role == null || webid == null) return TextUtil.text("FATAL_ERROR");
		if (ident.imu == null || ident.configRepo == null) return TextUtil.text("FATAL_ERROR");

		logg.user("start, rolename = " + role.getRolename());

		EntityRepo er = ident.eru.getErStandard(Constants2.DBDEFAULTCONNECT);
		boolean ok = er.save(role, true);
		if (ok) er.createAuditLog("UPDATE", webid.getUsername(), role);
		er.destroy();

		if (!ok) return TextUtil.text("FATAL_ERROR");

		messageAtRoleChange();
		return "";
	}

	// the rights of the users who hold a role change: AuthUtil drops its buffers everywhere
	private void messageAtRoleChange() {
		InternalMessage msg = new InternalMessage();
		msg.setMsgtype("RELOADCONFIG");
		msg.addparam("CONFIGCHANGEUSERROLE", "");
		ident.imu.send("ALL", "", msg, false);
		ident.reloadConfig(msg);
	}
}
