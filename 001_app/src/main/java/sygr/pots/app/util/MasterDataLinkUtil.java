package sygr.pots.app.util;

import java.util.ArrayList;
import java.util.TreeMap;
import sygr.pots.app.model.form.BTPTLinkEditForm;
import sygr.pots.app.model.form.BTPTLinkListForm;
import sygr.pots.app.model.form.PTSTLinkListForm;
import sygr.pots.extensions.WebId;

/**
 * STUB (compiles only): filled by its issue.
 */
public class MasterDataLinkUtil {

	public MasterDataLinkUtil(Ident i) {
	}

	public ArrayList<PTSTLinkListForm> getPTSTLinkList(WebId webid, String pottype, String storetype) {
		return new ArrayList<>();
	}

	public ArrayList<BTPTLinkListForm> getBTPTLinkList(WebId webid, String balltype, String pottype) {
		return new ArrayList<>();
	}

	public boolean authCheckAtSavePTSTlink(WebId webid, String pottype) {
		return false;
	}

	public void messageAtSavePTSTlink() {
	}

	public boolean authCheckAtSaveBTPTlink(WebId webid, String balltype, String pottype) {
		return false;
	}

	public void messageAtSaveBTPTlink() {
	}

	public void deleteBTPTLink(WebId webid, String balltype, String pottype) {
	}

	public TreeMap<String, String> listOfBallTypes(WebId webid) {
		return new TreeMap<>();
	}

	public TreeMap<String, String> listOfPotTypes(WebId webid) {
		return new TreeMap<>();
	}

	public String checkBTPTLinkEditForm(WebId webid, BTPTLinkEditForm bpef, String oriaction) {
		return "";
	}

	public void saveBTPTLink(WebId webid, BTPTLinkEditForm bpef) {
	}
}
