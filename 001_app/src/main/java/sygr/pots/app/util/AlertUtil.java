package sygr.pots.app.util;

import java.util.ArrayList;
import java.util.TreeMap;
import sygr.pots.app.model.form.AlertServerListForm;
import sygr.pots.app.model.form.AlertServerMailEditForm;
import sygr.pots.app.model.form.AlertTargetListForm;
import sygr.pots.app.model.form.AlertTgtitemtListForm;
import sygr.pots.app.model.master.AlertServerComplete;
import sygr.pots.app.model.master.AlertTarget;
import sygr.pots.app.model.master.AlertTgtItem;
import sygr.pots.extensions.WebId;

/**
 * STUB (compiles only): filled by its issue.
 */
public class AlertUtil {

	public AlertUtil(Ident i) {
	}

	public ArrayList<AlertServerListForm> getServerList() {
		return new ArrayList<>();
	}

	public ArrayList<AlertTargetListForm> getTargetList(String name, String description) {
		return new ArrayList<>();
	}

	public ArrayList<AlertTgtitemtListForm> getTgtitemList(String name, String itemname, String aitype, String value) {
		return new ArrayList<>();
	}

	public void sendTestMessage() {
	}

	public AlertServerComplete getServer(String name) {
		return null;
	}

	public void deleteServer(AlertServerComplete server, WebId webid) {
	}

	public AlertTarget getTarget(String name) {
		return null;
	}

	public void deleteTarget(String name, WebId webid) {
	}

	public AlertTgtItem getTgtitem(String name, String itemname) {
		return null;
	}

	public void deleteTgtItem(String name, String itemname, WebId webid) {
	}

	public AlertServerMailEditForm copyServerToMailServerEditForm(AlertServerComplete server) {
		return null;
	}

	public TreeMap<String, String> listOfCharsets() {
		return new TreeMap<>();
	}

	public TreeMap<String, String> listOfItemTypes() {
		return new TreeMap<>();
	}

	public TreeMap<String, String> listOfTargets() {
		return new TreeMap<>();
	}

	public AlertServerComplete copyMailServerEditFormToServer(AlertServerMailEditForm asmf) {
		return null;
	}

	public String checkServerMailForm(AlertServerMailEditForm asmf, String oriaction) {
		return "";
	}

	public String saveServer(AlertServerComplete server, String oriaction, WebId webid) {
		return "";
	}

	public String checkTargetForm(AlertTarget at, String oriaction) {
		return "";
	}

	public String saveTarget(AlertTarget at, String oriaction, WebId webid) {
		return "";
	}

	public String checkTgtItemForm(AlertTgtItem ati, String oriaction) {
		return "";
	}

	public String saveTgtItem(AlertTgtItem ati, String oriaction, WebId webid) {
		return "";
	}
}
