package sygr.pots.app.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.TreeMap;

import sygr.pots.app.model.form.BTPTLinkEditForm;
import sygr.pots.app.model.form.BTPTLinkListForm;
import sygr.pots.app.model.form.BallTypeListForm;
import sygr.pots.app.model.form.PTSTLinkListForm;
import sygr.pots.app.model.form.PotTypeListForm;
import sygr.pots.app.model.master.BallTypePotTypeLink;
import sygr.pots.app.model.master.PotTypeStoreTypeLink;
import sygr.pots.app.model.trans.InternalMessage;
import sygr.pots.app.repository.EntityRepo;
import sygr.pots.extensions.WebId;

/**
 * Utility class for the links of the module 'Master-Data': ball type - pot type links (list,
 * check, save, delete) and pot type - store type links (list), with the rights checks and the
 * reload messages when a link is saved.
 */
public class MasterDataLinkUtil {

	Ident ident = null;
	LogUtil logg = null;
	boolean error = false;

	public MasterDataLinkUtil(Ident i) {
		// Without an Ident or its eru, every method returns an empty result, false or FATAL_ERROR.
		if (i == null || i.eru == null) {
			error = true;
		} else {
			this.ident = i;
			logg = (this.ident.logg == null ? new LogUtil(ident) : this.ident.logg);
		}
	}

	/**
	 * Returns the pot type - store type links matching the filters ('*' or '%' as wildcard, empty
	 * matches everything) whose pot type the user may maintain, sorted by pot type and store type.
	 */
	public ArrayList<PTSTLinkListForm> getPTSTLinkList(WebId webid, String pottype, String storetype) {

		ArrayList<PTSTLinkListForm> ret = new ArrayList<PTSTLinkListForm>();
		if (error) return ret;
		if (webid == null || pottype == null || storetype == null || ident.au == null) return ret;

		logg.mdata("getPTSTLinkList: start, pottype = " + pottype + ", storetype = " + storetype);

		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		ArrayList<PotTypeStoreTypeLink> psl = er.readPotTypeStoreTypeLinkBy("", "", "", "");
		er.destroy();
		if (psl == null) return ret;

		for (PotTypeStoreTypeLink ps : psl) {
			if (!HelpUtil.like(ps.getPottype(), pottype) || !HelpUtil.like(ps.getStoretype(), storetype)) continue;
			if (!ident.au.fits(webid, "MAINTAINPT", ps.getPottype())) continue;
			PTSTLinkListForm pf = new PTSTLinkListForm();
			pf.setPottype(ps.getPottype());
			pf.setStoretype(ps.getStoretype());
			ret.add(pf);
		}
		ret.sort(Comparator.comparing(PTSTLinkListForm::getPottype).thenComparing(PTSTLinkListForm::getStoretype));

		logg.mdata("getPTSTLinkList: returning " + ret.size() + " links");
		return ret;
	}

	/**
	 * Returns the ball type - pot type links matching the filters ('*' or '%' as wildcard, empty
	 * matches everything) whose two types the user may maintain, sorted by ball type and pot type.
	 */
	public ArrayList<BTPTLinkListForm> getBTPTLinkList(WebId webid, String balltype, String pottype) {

		ArrayList<BTPTLinkListForm> ret = new ArrayList<BTPTLinkListForm>();
		if (error) return ret;
		if (webid == null || balltype == null || pottype == null || ident.au == null) return ret;

		logg.mdata("getBTPTLinkList: start, balltype = " + balltype + ", pottype = " + pottype);

		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		ArrayList<BallTypePotTypeLink> bpl = er.readBallTypePotTypeLinkBy("", "", "", "");
		er.destroy();
		if (bpl == null) return ret;

		for (BallTypePotTypeLink bp : bpl) {
			if (!HelpUtil.like(bp.getBalltype(), balltype) || !HelpUtil.like(bp.getPottype(), pottype)) continue;
			if (!authCheckAtSaveBTPTlink(webid, bp.getBalltype(), bp.getPottype())) continue;
			BTPTLinkListForm bf = new BTPTLinkListForm();
			bf.setBalltype(bp.getBalltype());
			bf.setPottype(bp.getPottype());
			ret.add(bf);
		}
		ret.sort(Comparator.comparing(BTPTLinkListForm::getBalltype).thenComparing(BTPTLinkListForm::getPottype));

		logg.mdata("getBTPTLinkList: returning " + ret.size() + " links");
		return ret;
	}

	/**
	 * True when the user may save a link of the pot type: he maintains the pot type, and store
	 * types are system configuration.
	 */
	public boolean authCheckAtSavePTSTlink(WebId webid, String pottype) {
		if (error || webid == null || ident.au == null) return false;
		return ident.au.fits(webid, "MAINTAINPT", pottype) && webid.getAuthConfigSys();
	}

	/**
	 * Tells all systems, this one included, to reload the pot type - store type links.
	 */
	public void messageAtSavePTSTlink() {
		if (error) return;
		InternalMessage msg = new InternalMessage();
		msg.setMsgtype("RELOADCONFIG");
		msg.addparam("CONFIGCHANGEPTSTLINK", "");
		ident.imu.send("ALL", "", msg, false);
		ident.reloadConfig(msg);
	}

	/**
	 * True when the user maintains both the ball type and the pot type of the link.
	 */
	public boolean authCheckAtSaveBTPTlink(WebId webid, String balltype, String pottype) {
		if (error || ident.au == null) return false;
		return ident.au.fits(webid, "MAINTAINBT", balltype) && ident.au.fits(webid, "MAINTAINPT", pottype);
	}

	/**
	 * Tells all systems, this one included, to reload the ball type - pot type links.
	 */
	public void messageAtSaveBTPTlink() {
		if (error) return;
		InternalMessage msg = new InternalMessage();
		msg.setMsgtype("RELOADCONFIG");
		msg.addparam("CONFIGCHANGEBTPTLINK", "");
		ident.imu.send("ALL", "", msg, false);
		ident.reloadConfig(msg);
	}

	/**
	 * Marks the link deleted, writes the audit log and sends the reload. The caller checks the
	 * rights.
	 */
	public void deleteBTPTLink(WebId webid, String balltype, String pottype) {
		if (error) return;
		if (webid == null || balltype == null || pottype == null || ident.imu == null) return;

		logg.mdata("deleteBTPTLink: start, balltype = " + balltype + ", pottype = " + pottype);

		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		ArrayList<BallTypePotTypeLink> bpl = er.readBallTypePotTypeLinkBy("balltype", balltype, "pottype", pottype);
		if (bpl != null) {
			for (BallTypePotTypeLink bp : bpl) {
				bp.setDeleted(true);
				er.save(bp, true);
				er.createAuditLog("DELETE", webid.getUsername(), bp);
			}
		}
		er.destroy();

		messageAtSaveBTPTlink();
	}

	/**
	 * The ball types the user may maintain, for the selection of the edit page (type to type).
	 */
	public TreeMap<String, String> listOfBallTypes(WebId webid) {
		TreeMap<String, String> ret = new TreeMap<String, String>();
		if (error || ident.mdBtUtil == null) return ret;
		for (BallTypeListForm bt : ident.mdBtUtil.getBallTypeList(webid, "", "")) ret.put(bt.getType(), bt.getType());
		return ret;
	}

	/**
	 * The pot types the user may maintain, for the selection of the edit page (type to type).
	 */
	public TreeMap<String, String> listOfPotTypes(WebId webid) {
		TreeMap<String, String> ret = new TreeMap<String, String>();
		if (error || ident.mdPtUtil == null) return ret;
		for (PotTypeListForm pt : ident.mdPtUtil.getPotTypeList(webid, "", "")) ret.put(pt.getType(), pt.getType());
		return ret;
	}

	/**
	 * Checks if the link of the edit form can be saved.
	 *
	 * @param oriaction - only 'new' exists for links
	 * @return String with the error message in case of a problem, empty string if none
	 */
	public String checkBTPTLinkEditForm(WebId webid, BTPTLinkEditForm bpef, String oriaction) {

		if (error) return TextUtil.text("FATAL_ERROR");
		if (webid == null || bpef == null || oriaction == null) return TextUtil.text("FATAL_ERROR");

		if (bpef.getBalltype().equals("")) return TextUtil.text("MDBPEDITERR_NOBT");
		if (bpef.getPottype().equals("")) return TextUtil.text("MDBPEDITERR_NOPT");

		if (!authCheckAtSaveBTPTlink(webid, bpef.getBalltype(), bpef.getPottype())) return TextUtil.text("NOAUTH");

		// a new link must not exist already
		if (oriaction.equals("new")) {
			EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
			boolean exists = er.exists("BALLTYPEPOTTYPELINK", bpef.getBalltype(), bpef.getPottype());
			er.destroy();
			if (exists) return TextUtil.text("MDBPEDITERR_DUPL");
		}
		return "";
	}

	/**
	 * Saves the link of the edit form (checked before with checkBTPTLinkEditForm), writes the audit
	 * log and sends the reload.
	 */
	public void saveBTPTLink(WebId webid, BTPTLinkEditForm bpef) {
		if (error) return;
		if (webid == null || bpef == null || ident.imu == null) return;

		logg.mdata("saveBTPTLink: start, balltype = " + bpef.getBalltype() + ", pottype = " + bpef.getPottype());

		BallTypePotTypeLink bp = new BallTypePotTypeLink();
		bp.setBalltype(bpef.getBalltype());
		bp.setPottype(bpef.getPottype());

		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		er.save(bp, true);
		er.createAuditLog("CREATE", webid.getUsername(), bp);
		er.destroy();

		messageAtSaveBTPTlink();
	}

}
