package sygr.pots.app.util;

import java.util.ArrayList;
import sygr.pots.app.model.form.PotTypeListForm;
import sygr.pots.extensions.WebId;

/**
 * STUB (compiles only): filled by its issue.
 */
public class MasterDataPtUtil {

	public MasterDataPtUtil(Ident i) {
	}

	public ArrayList<PotTypeListForm> getPotTypeList(WebId webid, String type, String description) {
		return new ArrayList<>();
	}

	public boolean authCheckAtSavePottype(WebId webid, String type) {
		return false;
	}

	public void messageAtSavePotType(String type) {
	}
}
