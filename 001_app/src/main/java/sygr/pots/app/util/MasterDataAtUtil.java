package sygr.pots.app.util;

import java.net.URI;
import java.net.URISyntaxException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;

import sygr.pots.app.model.config.ConfigGeneral;
import sygr.pots.app.model.form.AttrTemplateEditForm;
import sygr.pots.app.model.form.AttrTemplateListForm;
import sygr.pots.app.model.master.AttrTemplate;
import sygr.pots.app.model.trans.AttrJsp;
import sygr.pots.app.model.trans.RegistrationInfo;
import sygr.pots.app.repository.EntityRepo;
import sygr.pots.extensions.WebId;

/**
 * Utility class that supports the atributes of the AttrTemplateList and the AttrTemplateEdit forms 
 * of the module 'Master-Data' --> 'Attribute Templates'
 */
public class MasterDataAtUtil {


	private static final String SYSTYPE = "REGISTRATION";
	private static final String SUBID = "REGKEY";

	private static final String SEP = "\\+";
	private static final String DOMAINSEP = ",";


	Ident ident = null;
	LogUtil logg = null;
	boolean error = false;
	
	public MasterDataAtUtil(Ident i) {
		// Without an Ident or its eru, every instance method returns an empty result, null or
		// FATAL_ERROR and never touches the database.
		if (i == null || i.eru == null)  {
			error = true;
		} else {
			this.ident = i;
			// The Ident's logger is reused when it has one.
			logg = (this.ident.logg == null ? new LogUtil(ident) : this.ident.logg);
		}
	}

	/**
	 * Returns an ArrayList<AttrTemplateListForm> with all Attribute templates matching the provided filter values
	 * 
	 * @param filterid
	 * @param filterdescription
	 * @return the ArrayList<AttrTemplateListForm>
	 */
	public ArrayList<AttrTemplateListForm> getAttrTemplateList(String filterid, String filterdescription) {

		ArrayList<AttrTemplateListForm> ret = new ArrayList<AttrTemplateListForm>();
		if (error == true) {
			return ret;
		}
		// A null filter gives an empty list, so "no filter" must be passed as "".
		if (filterid == null || filterdescription == null) {
			return ret;
		}
		logg.mdata("getAttrTemplateList: start");
		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		// With both filters empty, the id filter becomes "%" instead of two empty strings.
		if (filterid.equals("") && filterdescription.equals("")) {
			filterid = "%";
		}
		ArrayList<AttrTemplate> atl = er.readAttrTemplateForEdit(filterid,filterdescription);
		er.destroy();
		if (atl == null || atl.size() == 0) {
			return ret;
		}
		for (AttrTemplate at : atl) {
			AttrTemplateListForm af = new AttrTemplateListForm();
			af.setId(at.getId());
			af.setDescription(at.getDescription());
			af.setActionedit(true);
			af.setActiondelete(true);
			af.setActioncopy(true);
			ret.add(af);
		}
		try {
			// If sorting fails, the list is returned in repository order.
			Collections.sort(ret);
		} catch (Exception exi) {
		}

		return ret;
	}

	/**
	 * Returns an AttrTemplateEditForm object with the passed Attribute Template id
	 * 
	 * @param id
	 * @return AttrTemplateEditForm object
	 */
	public AttrTemplateEditForm getAttrTemplateEditForm(String id){
		
		AttrTemplateEditForm ret = new AttrTemplateEditForm();
		if (error == true) {
			return ret;
		}
		// An empty form is returned when the id is missing, but null is returned when the template
		// is not found, so callers must handle both.
		if (id == null || id.equals("")) {
			return ret;
		}
		logg.mdata("getAttrTemplateEditForm: start, id = " + id);
		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		ArrayList<AttrTemplate> atl = er.readAttrTemplateBy("id", id);
		er.destroy();
		if (atl == null || atl.size() == 0) {
			return null;
		}
		AttrTemplate at = atl.get(0);
		if (at == null) {
			return null;
		}
		ret.setId(at.getId());
		ret.setDescription(at.getDescription());
		return ret;
	}

	
	/* ***************************************************************************************************************** */
	/* ********************************************** STATIC METHODS *************************************************** */
	/* ***************************************************************************************************************** */


	/**
	 * returns the host part of the passed URL, omitting the starting 'www.'
	 * 
	 * @param url, to get the host from
	 * @return String with the Host 
	 */
	public static String getHostFromUrl(String url){
		String ret = "";
		if (url == null || url.equals("")) {
			return ret;
		}
		try {
			URI uri = new URI(url);
			String host = uri.getHost();
			
		    if (host==null) {
		    	return ret;
		    }
		    String domainName = host.startsWith("www.") ? host.substring(4) : host;
		    return domainName;

		} catch (URISyntaxException e) {
			return ret;
		}
	}
	
	
	/**
	 * checks if the provided domainname is contained in the comma separated checkvalue string.<br>
	 * The string may contain regular expressions, but consecutive and leading wildcards are not recommended.
	 * Example: 127.*
	 * 
	 * @param domain in question
	 * @param checkvalue containing comma separated values to check against
	 * @return true/false
	 */
	public static boolean checkDomain(String domain, String checkvalue) {

		if (domain == null || domain.equals("")) {
			return false;
		}

		if (checkvalue == null) {
			return false;
		}
		// "localhost" is accepted whatever the patterns are, as long as checkvalue is not null.
		if (domain.equals("localhost")) {
			return true;
		}
		ArrayList<String>parts = new ArrayList<String>();
		HelpUtil.splitPattern(parts, checkvalue, DOMAINSEP);
		if (parts == null || parts.size() == 0) {
			return false;
		}
		for (String st : parts) {
			try {
				if (domain.matches(st)) {
					return true;
				}
			} catch (Exception ex) {
				// An entry that is not a valid pattern ends the check with false, even if a later
				// entry would match.
				return false;
			}
		}
		return false;
	}

	/**
	 * returns the number of days untill expiry is reached. <br>
	 * Works both in the past end the future.
	 * 
	 * @param expiry
	 * @return the number of days untill expiry
	 */
	public static long daysTillExpiry(Instant expiry) {
		if (expiry == null) {
			return 0;
		}
		// until() counts whole days and drops the remainder. For example, 36 hours ahead gives 1
		// and 36 hours ago gives -1. A null expiry gives 0, the same as expiring today.
		return Instant.now().until(expiry, ChronoUnit.DAYS);
	}
	

	/**
	 * saves the passed regkey as a ConfigGeneral record
	 * 
	 * @param regkey
	 * @param er
	 */
	public static void saveRegKeyToDb(String regkey, EntityRepo er) {
		if (regkey == null || regkey.equals("")) {
			return;
		}
		if (er == null || !er.hasConnections()) {
			return;
		}
		ConfigGeneral cg = new ConfigGeneral();
		cg.setSystype(SYSTYPE);
		cg.setSubid(SUBID);
		cg.setValue(regkey);
		er.save(cg, true);
		return;
	}


	/**
	 * Returns a RegistrationInfo object with the registration details read from the database
	 * 
	 * @param er -entityrepo of the config connection
	 * @param logg
	 * @return RegistrationInfo object with the registration details
	 */
	public static RegistrationInfo getRegInfoFromDb(EntityRepo er, LogUtil logg) {
		return getRegInfoFromDb(er, logg, "");
	}


	/**
	 * Returns a RegistrationInfo object with the registration details read from the database
	 * 
	 * @param er -entityrepo of the config connection
	 * @param logg
	 * @param installhost
	 * @return RegistrationInfo object with the registration details<br>
	 * 			if no key is found, a RegistrationInfo object with the flag 'keynotfoundindb' will be returned
	 */
	public static RegistrationInfo getRegInfoFromDb(EntityRepo er, LogUtil logg, String installhost) {
		RegistrationInfo ret = new RegistrationInfo();
		
		if (logg != null) {
			logg.min("Installation host = " + installhost);
		}
		
		// A missing key sets keynotfoundindb rather than invalidkey, so callers can tell "never
		// registered" apart from "bad key".
		String enckey = readRegKeyFromDb(er, logg);
		if (enckey == null || enckey.equals("")) {
			if (logg != null) {
				logg.min("Registration: key not found in database");
			}
			ret.keynotfoundindb = true;
			ret.trialversion = true;
			ret.regkey = "";
			if (installhost != null && !installhost.equals("")) {
				if (installhost.equals("localhost")) {
					ret.correctdomain = true;
				}
			}
			return ret;
		}
		
		return getRegInfo(enckey, installhost, logg);
	}
	
	
	
	/**
	 * Returns a RegistrationInfo object with the registration details, decoded from an encoded regkey
	 * 
	 * @param encodedkey
	 * @param installhost
	 * @param logg
	 * @return RegistrationInfo object with the registration details<br>
	 * 			if the passed regkey contains invalid data, a RegistrationInfo object with the flag 'invalidkey' will be returned
	 */
	public static RegistrationInfo getRegInfo(String encodedkey, String installhost, LogUtil logg) {


		RegistrationInfo ret = new RegistrationInfo();

		// check if key is present
		if (encodedkey == null || encodedkey.equals("")) {
			if (logg != null) {
				logg.min("Registration: no regkey supplied");
			}
			ret.invalidkey = true;
			ret.trialversion = true;
			if (installhost != null && !installhost.equals("")) {
				if (installhost.equals("localhost")) {
					ret.correctdomain = true;
				}
			}
			ret.regkey = "";
			return ret;
		}
		ret.regkey = encodedkey;

		// check if we get a result from decoding the key
		String deckey = MasterDataPluginUtil.readVal_reg(encodedkey);
		// "DDDD_ERROR" is handled like an empty decode result.
		if (deckey == null || deckey.equals("") || deckey.equals("DDDD_ERROR")) {
			if (logg != null) {
				logg.min("Registration: regkey cound not be decoded");
			}
			ret.invalidkey = true;
			ret.trialversion = true;
			if (installhost != null && !installhost.equals("")) {
				if (installhost.equals("localhost")) {
					ret.correctdomain = true;
				}
			}
			return ret;
		}

		// if exception occurs below, we can be sure key is invalid
		try {

			// if any element fails check, this will be set to false
			boolean keygood = true;

			// SEP is a regular expression because String.split takes one; a bare "+" would not
			// compile as a pattern. The decoded key needs at least 8 '+'-separated parts: "SY", an
			// integer, maxservers, the expiry text, an integer, the domain patterns, an integer
			// and "GR". Parts after the eighth are ignored.
			String[] pts = deckey.split(SEP);
			if (pts.length < 8) {
				if (logg != null) {
					logg.min("Registration: regkey too short");
				}
				keygood =  false;
			} else {
				// check if key starts with "SY"
				if (!pts[0].equals("SY")) {
					if (logg != null) {
						logg.min("Registration: regkey does not start with SY");
					}
					keygood =  false;
				}
				// check if pt1 is valid integer
				try {
					Integer.parseInt(pts[1]);
				} catch (Exception exi){
					if (logg != null) {
						logg.min("Registration: regkey-1 is not an integer:" + pts[1]);
					}
					keygood =  false;
				}

				// check if pt2 is valid integer (maxservers)
				try {
					ret.maxservers = Integer.parseInt(pts[2]);
					// Values below 1 are raised to 1, while a non-integer value marks the key bad.
					if (ret.maxservers < 1) {
						ret.maxservers = 1;
					}
				} catch (Exception exi){
					if (logg != null) {
						logg.min("Registration: regkey-2 is not an integer:" + pts[2]);
					}
					keygood =  false;
				}

				// check if pt3 can be converted to expiry
				ret.expiry = DateUtil.regexpiryToInstant(pts[3], logg);
				ret.expirytext = pts[3];
				if (logg != null) {
					logg.min("Registration: expiry date from key: text: " + ret.expirytext + ", Instant: " + ret.expiry);
				}
				long days = daysTillExpiry(ret.expiry);
				if (logg != null) {
					logg.min("Registration: calculated days till expiry:" + days);
				}
				// A negative day count means the expiry has passed. Less than 365 days past is the
				// grace period; for example, 30 days past gives expireddays 30 and daystolock 335.
				// From 365 days on it is fully expired. Zero, meaning within one day either way or
				// no parsable expiry, counts as not expired.
				if (days < 0) {
					days = 0 - days; // make it positive
					ret.expireddays = days;
					if (days < 365) {
						if (logg != null) {
							logg.min("Registration: expiration in grace period");
						}
						ret.expiredwithingrace = true;
						ret.daystolock = 365 - days;
					} else {
						if (logg != null) {
							logg.min("Registration: fully expired.");
						}
						ret.expired = true;
					}
				}

				// check if pt4 is valid integer
				try {
					Integer.parseInt(pts[4]);
				} catch (Exception exi){
					if (logg != null) {
						logg.min("Registration: regkey-4 is not an integer:" + pts[4]);
					}
					keygood =  false;
				}

				// get (PART OF) domain - from pt5
				ret.domain = pts[5];
				
				if (installhost != null && !installhost.equals("")) {
					// now check the host
					ret.correctdomain = checkDomain(installhost, ret.domain);
				}
				
				// check if pt6 is valid integer
				try {
					Integer.parseInt(pts[6]);
				} catch (Exception exi){
					if (logg != null) {
						logg.min("Registration: regkey-6 is not an integer:" + pts[6]);
					}
					keygood =  false;
				}
					
					
				// check if key ends with "GR"
				if (!pts[7].equals("GR")) {
					if (logg != null) {
						logg.min("Registration: regkey does not end with GR");
					}
					keygood =  false;
				}
				
			}
			// Expiry state never makes a key bad. A bad key is treated as a trial, and only
			// "localhost" is accepted as the correct domain.
			if (!keygood) {
				ret.invalidkey = true;
				ret.trialversion = true;
				if (installhost != null && !installhost.equals("")) {
					if (installhost.equals("localhost")) {
						ret.correctdomain = true;
					}
				}
				return ret;
			}
			
			// A good key sets no trial flag, and correctdomain comes only from checkDomain against
			// the key's domain patterns.
			return ret;


		
		} catch (Exception ex) {
			ret.invalidkey = true;
			ret.trialversion = true;
			if (installhost != null && !installhost.equals("")) {
				if (installhost.equals("localhost")) {
					ret.correctdomain = true;
				}
			}
		}
		return ret;
	}



	/**
	 * Returns the value of the registration ConfigGeneral record as encoded string
	 * 
	 * @param er
	 * @param logg
	 * @return Encoded reg value from the ConfigGeneral record
	 */
	public static String readRegKeyFromDb(EntityRepo er, LogUtil logg) {

		String ret = "";
		if (er == null || !er.hasConnections()) {
			if (logg != null) {
				logg.error("ERROR", "No usable EntityRepo", null);
			}
			return ret;
		}

		// This literal has to stay equal to SYSTYPE, which saveRegKeyToDb uses to write the
		// record. Only the first matching record is used.
		ArrayList<ConfigGeneral> cgs = er.readConfigGeneralBy("systype", "REGISTRATION");
		if (cgs == null || cgs.size() == 0) {
			if (logg != null) {
				logg.error("ERROR", "Regkey not found in database", null);
			}
			return ret;
		}
		ConfigGeneral cg = new ConfigGeneral();
		try {
			cg = cgs.get(0);
		} catch (Exception e) {
			if (logg != null) {
				logg.error("ERROR", "No regkey record returned", null);
			}
			return ret;
		}
		if (cg == null) {
			if (logg != null) {
				logg.error("ERROR", "No regkey record returned", null);
			}
			return ret;
		}
		ret = cg.getValue();
		return ret;

	}


	
	/**
	 * Returns an AttrJsp representation of the Attributes of an Attribute Template, identified by the table id
	 * 
	 * @param id
	 * @return the AttrJsp of the Attributes
	 */
	public AttrJsp getAttrTemplateAttr(String id){
		
		if (error == true) {
			return null;
		}
		if (id == null || id.equals("")) {
			return null;
		}
		if (ident.attrUtil == null) {
			return null;
		}
		logg.mdata("getAttrTemplateAttr: start, id = " + id);
		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		ArrayList<AttrTemplate> atl = er.readAttrTemplateBy("id", id);
		er.destroy();
		if (atl == null || atl.size() == 0) {
			return null;
		}
		AttrTemplate at = atl.get(0);
		if (at == null) {
			return null;
		}
		return ident.attrUtil.convertAttrToAttrJsp("", "", at.getAttr());
	}
	
	
	/**
	 * deletes the Attribute Template with the passed table id 
	 * 
	 * @param id
	 * @param webid
	 */
	public void deleteAttrTemplate(String id, WebId webid){
		
		if (error == true) {
			return;
		}
		if (id == null || id.equals("")) {
			return;
		}
		logg.mdata("deleteAttrTemplate: start, is = " + id);
		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		ArrayList<AttrTemplate> atl = er.readAttrTemplateBy("id", id);
		if (atl != null && atl.size() > 0) {
			for (AttrTemplate at : atl) {
				// Deletion only sets the deleted flag. Every record with this id is saved and
				// audited on its own, and webid must be non-null whenever a record exists.
				at.setDeleted(true);
				er.save(at, true);
				er.createAuditLog("DELETE", webid.getUsername(), at);
			}
		}
		er.destroy();
		return;
	}
	
	
		
	/**
	 * Checks if save of the AttrTemplateEditForm is possible
	 * 
	 * @param atef - AttrTemplateEditForm
	 * @param action - actually only 'new' is recognized
	 * @return String with errormessage in case of problem, empty string if no problem
	 */
	public String checkAttrTemplateEditForm(AttrTemplateEditForm atef, String action){
		
		String ret = "";
		
		if (error == true) {
			return TextUtil.text("FATAL_ERROR");
		}
		if (atef == null || action == null) {
			return TextUtil.text("FATAL_ERROR");
		}
		if (atef.getId().equals("")) {
			return TextUtil.text("MDATEDITERR_NOTYPE");
		}
		// "NEW" cannot be used as a template id. getId() must not return null here.
		if (atef.getId().equals("NEW")) {
			return TextUtil.text("MDATEDITERR_NOTYPE");
		}

		// a new template must not have the id of an existing one
		if (action.equals("new")) {
			EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
			ArrayList<AttrTemplate> atl = er.readAttrTemplateBy("id", atef.getId());
			er.destroy();
			if (atl != null && atl.size() > 0) {
				return TextUtil.text("MDATEDITERR_DUPL");
			}
			
		}
		return ret;

	}


	/**
	 * checks if data from the AttrTemplateEditForm can be saved, and if so, saves it to the database
	 * 
	 * @param atef-AttrTemplateEditForm
	 * @param action, actually only 'new' is recognized
	 * @param atattrjsp
	 * @param webid
	 * @return String with errormessage in case of problem, empty string if no problem
	 */
	public String saveAttrTemplate(AttrTemplateEditForm atef, String action, AttrJsp atattrjsp, WebId webid){
		
		String ret = "";
		
		if (error == true) {
			return TextUtil.text("FATAL_ERROR");
		}
		if (atef == null || action == null || atattrjsp == null) {
			return TextUtil.text("FATAL_ERROR");
		}
		if (ident.attrUtil == null) {
			return TextUtil.text("FATAL_ERROR");
		}

		AttrTemplate at = null;
		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);

		String saction = "";
		// Any action other than "new" updates an existing template. created is set only for new
		// templates. No duplicate id check is made here; checkAttrTemplateEditForm does that.
		if (action.equals("new")) {
			logg.mdata("saveAttrTemplate: new, setting id, type, created");
			at = new AttrTemplate();
			at.setCreated(Instant.now());
			at.setId(atef.getId());
			saction = "CREATE";
		} else {
			logg.mdata("saveAttrTemplate: existing, id = " + atef.getId());
			ArrayList<AttrTemplate> atl = er.readAttrTemplateBy("id", atef.getId());
			if (atl == null || atl.isEmpty()) {
				logg.mdata("saveAttrTemplate: ATTR TEMPLATE NOT FOUND IN DB");
				er.destroy();
				return "ERROR: Attr template not founcd in DB";
			}
			try {
				at = atl.get(0);
				saction = "UPDATE";
			} catch (Exception exai) {
				logg.mdata("saveAttrTemplate: ATTR TEMPLATE NOT FOUND IN DB");
				er.destroy();
				return "ERROR: Attr template not founcd in DB";
			}
		}
				
		if (at == null) {
			er.destroy();
			return TextUtil.text("FATAL_ERROR");
		}
				
		at.setDescription(atef.getDescription());
		at.setModified(Instant.now());
		at.setAttr(ident.attrUtil.convertAttrJspToAttr(atattrjsp.getValue(), atattrjsp.getNodes()));

		er.save(at, true);
		// The audit entry records CREATE or UPDATE to match the branch taken above.
		er.createAuditLog(saction, webid.getUsername(), at);
		
		er.destroy();
		return ret;
	}
	
	
	
}
