/*
 * Maintains business parameter records, each keyed by an application and three keys. It lists them
 * for an editor, loads one into an edit form (optionally as a copy), validates and saves or
 * soft-deletes them, and decides who may change them. Each method that reads or writes takes a
 * config repository from ident.eru and destroys it before returning. Successful saves and deletes
 * write an audit entry, broadcast a RELOADCONFIG message to all recipients and reload the local
 * configuration. A null identity at construction sets the error flag, and most methods then return
 * their empty or default result at once.
 */
package sygr.pots.app.util;

import java.util.ArrayList;
import java.util.Collections;

import sygr.pots.app.model.form.BusinessParamEditForm;
import sygr.pots.app.model.form.BusinessParamListForm;
import sygr.pots.app.model.trans.InternalMessage;
import sygr.pots.app.repository.EntityRepo;
import sygr.pots.extensions.BusinessParameter;
import sygr.pots.extensions.WebId;

public class BusinessParamUtil {

	Ident ident = null;
	LogUtil logg = null;
	/**
	 * Set only when the constructor receives a null identity; ident then stays null, so every
	 * method that uses ident checks this flag first.
	 */
	boolean error = false;

	public BusinessParamUtil(Ident identity) {

		if (identity == null) {
			error = true;
			return;
		}

		ident = identity;
		// Reuses the identity's logger when it has one; otherwise creates a logger bound to the
		// identity.
		logg = ident.logg == null ? new LogUtil(ident) : ident.logg;

	}

	public ArrayList<BusinessParamListForm> getBusinessParamList(WebId webid, String application, String key0, String key1,
			String key2) {

		ArrayList<BusinessParamListForm> ret = new ArrayList<BusinessParamListForm>();

		if (error)
			return ret;

		if (logg == null)
			logg = new LogUtil(ident);

		// All four filters must be non-null; otherwise the empty list is returned without reading
		// the database.
		if (application != null && key0 != null && key1 != null && key2 != null) {

			logg.mdata("start");

			EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);

			// When every filter is empty, application becomes the SQL wildcard so the query
			// matches all applications; if any filter is set, the empty strings are passed on
			// unchanged.
			if (application.equals("") && key0.equals("") && key1.equals("") && key2.equals(""))
				// select mode all
				// put sql wildcard for all
				application = "%";

			ArrayList<BusinessParameter> bupl = er.readBusinessParamForEdit(application, key0, key1, key2);
			er.destroy();

			if (bupl == null || bupl.size() == 0)
				return ret;

			for (BusinessParameter bup : bupl) {

				// Passes automatic as true, so system parameters (prefix :XSP:) are listed
				// whenever the user has system configuration authorization.
				if (authorized(webid, bup.getApplication(), true) == true) {

					BusinessParamListForm bf = new BusinessParamListForm();
					bf.setApplication(bup.getApplication());
					bf.setKey0(bup.getKey0());
					bf.setKey1(bup.getKey1());
					bf.setKey2(bup.getKey2());
					bf.setActionedit(true);
					bf.setActiondelete(true);
					bf.setActioncopy(true);
					ret.add(bf);

				}

			}

			// Uses the natural ordering of the list form; if sorting throws, the exception is
			// ignored and the list is returned in repository order.
			try {
				Collections.sort(ret);
			} catch (Exception e) {
			}

			logg.mdata("returning " + ret.size() + " business parameters");
			return ret;

		}

		return ret;

	}

	/**
	 * Returns false only when authorization fails; null keys, a missing message or config
	 * component, or the error flag all return true without deleting anything.
	 */
	public boolean deleteBusinessParam(WebId webid, String application, String key0, String key1, String key2, boolean auto) {

		if (error)
			return true;

		if (logg == null)
			logg = new LogUtil(ident);

		if (application != null && key0 != null && key1 != null && key2 != null) {

			if (ident.imu == null || ident.configRepo == null)
				return true;
			
			logg.mdata("start, ids = " + application + "/" + key0 + "/" + key1 + "/" + key2);

			EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);

			// The repository is opened before this check, so it must be destroyed here when the
			// user is refused.
			if (authorized(webid, application, auto) == false) {
				er.destroy();
				return false;
			}

			ArrayList<BusinessParameter> bupl = er.readBusinessParamBy("application", application, "key0", key0, "key1", key1, "key2",
					key2);

			// Records are soft-deleted: each is flagged, audited under the user name, then saved.
			// The reload below still runs when nothing matched.
			if (bupl != null && bupl.size() > 0) {

				for (BusinessParameter bup : bupl) {

					bup.setDeleted(true);
					er.createAuditLog("DELETE", webid.getUsername(), bup);
					er.save(bup, true);

				}
				
			}

			er.destroy();

			// Aktualisieren aller IMS
			InternalMessage msg = new InternalMessage();
			msg.setMsgtype("RELOADCONFIG");
			msg.addparam("CONFIGCHANGEBUSINESSPARAM", "");
			// Sends the reload to all recipients, then applies the same message to this instance's
			// own configuration.
			ident.imu.send("ALL", "", msg, false);
			ident.reloadConfig(msg);

			return true;

		}

		return true;

	}

	/**
	 * Builds a fresh parameter from the form and hands it to EntityRepo.save, which decides
	 * whether to insert or overwrite. Returns false only when authorization fails.
	 */
	public boolean saveBusinessParam(WebId webid, BusinessParamEditForm bupef, boolean auto) {

		if (error)
			return true;

		if (logg == null)
			logg = new LogUtil(ident);

		if (bupef == null)
			return true;

		if (ident.imu == null || ident.configRepo == null)
			return true;
		
		logg.mdata("start, ids = " + bupef.getApplication() + "/" + bupef.getKey0() + "/" + bupef.getKey1() + "/" + bupef.getKey2());

		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);

		if (authorized(webid, bupef.getApplication(), auto) == false) {
			er.destroy();
			return false;
		}

		logg.mdata("Saving business parameter as:");
		logg.mdata("Application = " + bupef.getApplication());
		logg.mdata("Key0 = " + bupef.getKey0());
		logg.mdata("Key1 = " + bupef.getKey1());
		logg.mdata("Key2 = " + bupef.getKey2());
		logg.mdata("Value = " + bupef.getValue());
		logg.mdata("Value2 = " + bupef.getValue2());
		logg.mdata("Value3 = " + bupef.getValue3());
		logg.mdata("Value4 = " + bupef.getValue4());
		logg.mdata("Value5 = " + bupef.getValue5());

		BusinessParameter bp = new BusinessParameter();
		bp.setApplication(bupef.getApplication());
		bp.setKey0(bupef.getKey0());
		bp.setKey1(bupef.getKey1());
		bp.setKey2(bupef.getKey2());
		bp.setValue(bupef.getValue());
		bp.setValue2(bupef.getValue2());
		bp.setValue3(bupef.getValue3());
		bp.setValue4(bupef.getValue4());
		bp.setValue5(bupef.getValue5());

		er.save(bp, true);
		er.createAuditLog("UPDATE", webid.getUsername(), bp);
		er.destroy();
		
		messageAtSaveBusinessParam();
		return true;

	}

	public static String dum() {
		
		return "ofeomqgbxd";
		
	}

	/**
	 * Relies on ident.imu being set; saveBusinessParam checks this before calling it.
	 */
	public void messageAtSaveBusinessParam() {
		// Aktualisieren aller IMS
		InternalMessage msg = new InternalMessage();
		msg.setMsgtype("RELOADCONFIG");
		msg.addparam("CONFIGCHANGEBUSINESSPARAM", "");
		ident.imu.send("ALL", "", msg, false);
		ident.reloadConfig(msg);
	}
	
	/**
	 * An empty application means a new entry: the form comes back with application NEW and nothing
	 * is read. Otherwise the first matching record fills the form, and if none matches the
	 * defaults remain. With copy set, APP1 becomes "APP1 - *** COPY ***", so saving the copy
	 * stores it under that changed application name.
	 */
	public BusinessParamEditForm getBupefForEditCopy(String application, String key0, String key1, String key2, boolean copy) {
		
		BusinessParamEditForm ret = new BusinessParamEditForm();
		
		if (error)
			return ret;
		
		if (logg == null)
			logg = new LogUtil(ident);

		if (application != null && key0 != null && key1 != null && key2 != null) {
			
			if (application.equals("")) {
				
				// New
				ret.setApplication("NEW");
				return ret;
				
			}
			
			logg.mdata("start with keys " + application + "/" + key0 + "/" + key1 + "/" + key2);

			EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
			
			ArrayList<BusinessParameter> bupl = er.readBusinessParamBy("application", application, "key0", key0, "key1", key1, "key2", key2);

			
			er.destroy();

			if (bupl != null && bupl.size() > 0) {
			
				try {
				
					BusinessParameter bup = bupl.get(0);
				
					ret.setApplication(bup.getApplication());
					ret.setKey0(bup.getKey0());
					ret.setKey1(bup.getKey1());
					ret.setKey2(bup.getKey2());
					ret.setValue(bup.getValue());
					ret.setValue2(bup.getValue2());
					ret.setValue3(bup.getValue3());
					ret.setValue4(bup.getValue4());
					ret.setValue5(bup.getValue5());
				
				} catch (Exception e) {}
			
			}
			
			if (copy)
				ret.setApplication(ret.getApplication() + " - *** COPY ***");
			
			return ret;
			
		}
		
		return ret;
		
	}
	
/**
 * Returns an empty string when the form passes, else a localized text. The checks run in this
 * order: error flag or null input, an empty or NEW application (the placeholder from
 * getBupefForEditCopy), a duplicate key when the action is new, then authorization.
 */
public String checkBusinessParamEditForm(WebId webid, BusinessParamEditForm bupef, String action, boolean auto) {
		
		String ret = "";
		
		if (error)
			return TextUtil.text("FATAL_ERROR");
		
		if (logg == null)
			logg = new LogUtil(ident);

		if (bupef == null || action == null)
			return TextUtil.text("FATAL_ERROR");
		
		if (bupef.getApplication().equals("") || bupef.getApplication().equals("NEW"))
			return TextUtil.text("BUPAPPEMPTY");
		
		if (action.equals("new")) {
			
			// Check duplicate
			
			EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
			ArrayList<BusinessParameter> bupl = er.readBusinessParamBy("application", bupef.getApplication(), "key0", bupef.getKey0(), "key1", bupef.getKey1(), "key2", bupef.getKey2());
			er.destroy();
			
			if (bupl != null && bupl.size() > 0)
				return TextUtil.text("BUPDUPLICATE");
			
		}
		
		if (authorized(webid, bupef.getApplication(), auto) == false)
			return TextUtil.text("BUPNOMODAUTH");
		
		return ret;
		
	}

	/**
	 * Applications starting with ":XSP:" are system parameters. Unless automatic is true they are
	 * refused, and with it true they are allowed exactly when the WebId carries configuration
	 * authorization. For example, ":XSP:MAIL" with automatic false is refused even for a
	 * configuration administrator. Every other application is checked against the MAINTAINPT right
	 * for that application.
	 */
	public boolean authorized(WebId webid, String application, boolean automatic) {

		if (error)
			return false;

		if (logg == null)
			logg = new LogUtil(ident);

		if (webid == null || application == null)
			return false;

		if (ident.au == null)
			return false;

		if (application.length() >= 5 && application.substring(0, 5).equals(":XSP:")) {

			logg.mdata("System business parameter");

			if (automatic == false) {

				logg.mdata("no auto (file upload) execution, no authorization");
				return false;

			}

			logg.mdata("Check system configuration authorization, which is " + webid.getAuthConfig());
			return webid.getAuthConfig();

		}

		logg.mdata("Normal business parameter, check business parameter maintenance authorization");

		return ident.au.fits(webid, "MAINTAINPT", application);

	}

	/**
	 * Splits on "&" into at most four parts, so "APP&A&B&C&D" gives key2 "C&D". Missing parts
	 * leave their fields unset, so "APP&A" fills only application and key0. Unlike the other
	 * methods, it does not check the error flag.
	 */
	public BusinessParameter getBpKey(String keyfields) {

		BusinessParameter ret = new BusinessParameter();

		if (keyfields == null || keyfields.equals(""))
			return ret;

		try {

			String keys[] = keyfields.split("\\&", 4);

			if (keys.length >= 1)
				ret.setApplication(keys[0]);

			if (keys.length >= 2)
				ret.setKey0(keys[1]);

			if (keys.length >= 3)
				ret.setKey1(keys[2]);

			if (keys.length >= 4)
				ret.setKey2(keys[3]);

			return ret;

		} catch (Exception e) {

			return ret;

		}

	}

}
