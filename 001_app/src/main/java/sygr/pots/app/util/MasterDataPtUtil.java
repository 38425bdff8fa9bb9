package sygr.pots.app.util;

import java.util.ArrayList;
import java.util.Comparator;

import sygr.pots.app.model.form.PotTypeListForm;
import sygr.pots.app.model.trans.InternalMessage;
import sygr.pots.app.repository.EntityRepo;
import sygr.pots.extensions.PotType;
import sygr.pots.extensions.WebId;

/**
 * Utility class for the pot types of the module 'Master-Data': the list of the pot types the user
 * may maintain, and the rights check and the reload message when a pot type is saved.
 */
public class MasterDataPtUtil {

	Ident ident = null;
	LogUtil logg = null;
	boolean error = false;

	public MasterDataPtUtil(Ident i) {
		// Without an Ident or its eru, every method returns an empty list or false.
		if (i == null || i.eru == null) {
			error = true;
		} else {
			this.ident = i;
			logg = (this.ident.logg == null ? new LogUtil(ident) : this.ident.logg);
		}
	}

	/**
	 * Returns the pot types matching the filters that the user may maintain (MAINTAINPT), sorted by
	 * type. A filter is a pattern with '*' or '%' as wildcard, an empty filter matches everything.
	 */
	public ArrayList<PotTypeListForm> getPotTypeList(WebId webid, String type, String description) {

		ArrayList<PotTypeListForm> ret = new ArrayList<PotTypeListForm>();
		if (error) return ret;
		if (webid == null || type == null || description == null || ident.au == null) return ret;

		logg.mdata("getPotTypeList: start, type = " + type + ", description = " + description);

		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		ArrayList<PotType> ptl = er.readPotTypeBy("", "");
		er.destroy();
		if (ptl == null) return ret;

		for (PotType pt : ptl) {
			if (!HelpUtil.like(pt.getType(), type) || !HelpUtil.like(pt.getDescription(), description)) continue;
			if (!ident.au.fits(webid, "MAINTAINPT", pt.getType())) continue;
			PotTypeListForm pf = new PotTypeListForm();
			pf.setType(pt.getType());
			ret.add(pf);
		}
		ret.sort(Comparator.comparing(PotTypeListForm::getType));

		logg.mdata("getPotTypeList: returning " + ret.size() + " pot types");
		return ret;
	}

	/**
	 * True when the user may save the pot type.
	 */
	public boolean authCheckAtSavePottype(WebId webid, String type) {
		if (error || ident.au == null) return false;
		return ident.au.fits(webid, "MAINTAINPT", type);
	}

	/**
	 * Tells all systems, this one included, to reload the changed pot type.
	 */
	public void messageAtSavePotType(String type) {
		if (error) return;
		InternalMessage msg = new InternalMessage();
		msg.setMsgtype("RELOADCONFIG");
		msg.addparam("CONFIGCHANGEPOTTYPE", type);
		ident.imu.send("ALL", "", msg, false);
		ident.reloadConfig(msg);
	}

}
