package sygr.pots.app.util;

import java.util.ArrayList;
import sygr.pots.app.model.form.BallTypeListForm;
import sygr.pots.extensions.WebId;

/**
 * STUB (compiles only): filled by its issue.
 */
public class MasterDataBtUtil {

	public MasterDataBtUtil(Ident i) {
	}

	public ArrayList<BallTypeListForm> getBallTypeList(WebId webid, String type, String description) {
		return new ArrayList<>();
	}

	public boolean authCheckAtSaveBalltype(WebId webid, String type) {
		return false;
	}

	public void messageAtSaveBallType(String type) {
	}
}
