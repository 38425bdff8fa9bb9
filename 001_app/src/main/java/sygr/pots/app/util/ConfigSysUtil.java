package sygr.pots.app.util;

import jakarta.servlet.http.HttpSession;
import java.util.HashMap;
import java.util.TreeMap;
import sygr.pots.app.model.form.ConfigSysEdit;
import sygr.pots.app.model.form.ConfigSysList;
import sygr.pots.app.model.form.SetupBasicInputForm;
import sygr.pots.extensions.WebId;

/**
 * STUB (compiles only): filled by its issue.
 */
public class ConfigSysUtil {

	public ConfigSysUtil(Ident i) {
	}

	public ConfigSysList fillConfigSysList() {
		return null;
	}

	public HashMap<String, String> dropdownSysTypes() {
		return new HashMap<>();
	}

	public TreeMap<String, String> dropdownStoreTypes() {
		return new TreeMap<>();
	}

	public TreeMap<String, String> dropdownActiveDbs() {
		return new TreeMap<>();
	}

	public void pauseResumeSystem(String action, String systype, String systemid) {
	}

	public ConfigSysEdit fillSysEdit(String systype, String systemid) {
		return null;
	}

	public void deleteSystem(String systype, String systemid, WebId webid) {
	}

	public String saveSystem(String decision, ConfigSysEdit sysedit, HttpSession session, WebId webid) {
		return "";
	}

	public SetupBasicInputForm fillBif(String sysid, HttpSession session) {
		return null;
	}
}
