package sygr.pots.app.util;

import java.util.ArrayList;
import sygr.pots.app.model.form.LoginChangePasswordForm;
import sygr.pots.app.model.form.RoleEditForm;
import sygr.pots.app.model.form.RoleListForm;
import sygr.pots.app.model.master.Role;
import sygr.pots.extensions.WebId;

/**
 * STUB (compiles only): filled by its issue.
 */
public class UserUtil {

	public UserUtil(Ident i) {
	}

	public static String dum() {
		return "";
	}

	public String checkNewPw(WebId webid, LoginChangePasswordForm form) {
		return "";
	}

	public String saveNewPw(WebId webid, LoginChangePasswordForm form) {
		return "";
	}

	public ArrayList<RoleListForm> getRoleList(String rolename, String description) {
		return new ArrayList<>();
	}

	public Role getRole(String rolename) {
		return null;
	}

	public void deleteRole(String rolename, WebId webid) {
	}

	public RoleEditForm getRoleEditFormFromRole(Role role) {
		return null;
	}

	public Role getRoleFromRoleEditForm(RoleEditForm roleef) {
		return null;
	}

	public String checkRole(Role role, String action) {
		return "";
	}

	public String saveRole(Role role, WebId webid) {
		return "";
	}
}
