package sygr.pots.app.util;

import java.util.ArrayList;
import java.util.Comparator;

import sygr.pots.app.model.form.BallTypeListForm;
import sygr.pots.app.model.trans.InternalMessage;
import sygr.pots.app.repository.EntityRepo;
import sygr.pots.extensions.BallType;
import sygr.pots.extensions.WebId;

/**
 * Utility class for the ball types of the module 'Master-Data': the list of the ball types the
 * user may maintain, and the rights check and the reload message when a ball type is saved.
 */
public class MasterDataBtUtil {

	Ident ident = null;
	LogUtil logg = null;
	boolean error = false;

	public MasterDataBtUtil(Ident i) {
		// Without an Ident or its eru, every method returns an empty list or false.
		if (i == null || i.eru == null) {
			error = true;
		} else {
			this.ident = i;
			logg = (this.ident.logg == null ? new LogUtil(ident) : this.ident.logg);
		}
	}

	/**
	 * Returns the ball types matching the filters that the user may maintain (MAINTAINBT), sorted
	 * by type. A filter is a pattern with '*' or '%' as wildcard, an empty filter matches everything.
	 */
	public ArrayList<BallTypeListForm> getBallTypeList(WebId webid, String type, String description) {

		ArrayList<BallTypeListForm> ret = new ArrayList<BallTypeListForm>();
		if (error) return ret;
		if (webid == null || type == null || description == null || ident.au == null) return ret;

		logg.mdata("getBallTypeList: start, type = " + type + ", description = " + description);

		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		ArrayList<BallType> btl = er.readBallTypeBy("", "");
		er.destroy();
		if (btl == null) return ret;

		for (BallType bt : btl) {
			if (!HelpUtil.like(bt.getType(), type) || !HelpUtil.like(bt.getDescription(), description)) continue;
			if (!ident.au.fits(webid, "MAINTAINBT", bt.getType())) continue;
			BallTypeListForm bf = new BallTypeListForm();
			bf.setType(bt.getType());
			ret.add(bf);
		}
		ret.sort(Comparator.comparing(BallTypeListForm::getType));

		logg.mdata("getBallTypeList: returning " + ret.size() + " ball types");
		return ret;
	}

	/**
	 * True when the user may save the ball type.
	 */
	public boolean authCheckAtSaveBalltype(WebId webid, String type) {
		if (error || ident.au == null) return false;
		return ident.au.fits(webid, "MAINTAINBT", type);
	}

	/**
	 * Tells all systems, this one included, to reload the changed ball type.
	 */
	public void messageAtSaveBallType(String type) {
		if (error) return;
		InternalMessage msg = new InternalMessage();
		msg.setMsgtype("RELOADCONFIG");
		msg.addparam("CONFIGCHANGEBALLTYPE", type);
		ident.imu.send("ALL", "", msg, false);
		ident.reloadConfig(msg);
	}

}
