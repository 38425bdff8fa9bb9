/*
 * Manages plugin and message-converter master data for an admin screen: it lists records, prepares
 * edit forms, validates them, and saves or soft-deletes them through an EntityRepo taken from
 * ident.eru, which each method opens, uses and destroys itself. After every write a RELOADCONFIG
 * internal message is sent to "ALL" and the same message is applied locally through
 * ident.reloadConfig. Instance methods share the Ident, the logger and the error flag set by the
 * constructor, so the object must be built with an Ident whose eru is set. Static helpers encrypt
 * and decrypt strings with AES under a PBKDF2-derived key assembled from several dum() results,
 * and split HTTP Basic credentials.
 */
package sygr.pots.app.util;

import java.nio.charset.StandardCharsets;
import java.security.spec.KeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import jakarta.servlet.http.HttpServletRequest;

import sygr.pots.app.model.config.ConfigSystems;
import sygr.pots.app.model.config.MsgConv;
import sygr.pots.app.model.form.MsgConvEditForm;
import sygr.pots.app.model.form.MsgConvListForm;
import sygr.pots.app.model.form.PluginEditForm;
import sygr.pots.app.model.form.PluginListForm;
import sygr.pots.app.model.master.Plugin;
import sygr.pots.app.model.trans.InternalMessage;
import sygr.pots.app.repository.EntityRepo;
import sygr.pots.extensions.WebId;

/**
 * Instance methods work on the Ident passed to the constructor; the static crypto and header
 * helpers need no instance.
 */
public class MasterDataPluginUtil {

	Ident ident = null;
	LogUtil logg = null;
	
	/**
	 * Set only by the constructor when the Ident or its eru is missing; most instance methods test
	 * it first and return an empty result, nothing, or the FATAL_ERROR text without touching any
	 * repository.
	 */
	boolean error = false;
	
	public MasterDataPluginUtil(Ident identity) {
		if (identity == null || identity.eru == null) {
			error = true;
		} else {
			ident = identity;
			// Reuses the logger already held by the Ident when there is one, so log output goes
			// through the same LogUtil.
			logg = ((ident.logg == null) ? new LogUtil(ident) : ident.logg);
		}
	}
	
	// get list of plugins
	public ArrayList<PluginListForm> getPluginList(String pluginid, String fqcn, String jar) {
		ArrayList<PluginListForm> ret = new ArrayList<PluginListForm>();
		if (error) return ret;
		if (logg == null) logg = new LogUtil(ident);
		
		// A null filter yields an empty list, while empty strings are accepted as filters.
		if (pluginid == null || fqcn == null || jar == null) return ret;
		
		logg.mdata("MasterDataPluginUtil.getPluginList: start");
		
		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		
		// A search with all three filters empty sets pluginid to "%" and leaves the other two
		// empty; how that value matches is decided inside readPluginForEdit.
		if (pluginid.equals("") && fqcn.equals("") && jar.equals("")) pluginid = "%";
		
		ArrayList<Plugin> pll = er.readPluginForEdit(pluginid, fqcn, jar);
		
		// The repository is destroyed right after the read; the returned Plugin objects are still
		// used afterwards to fill the forms.
		er.destroy();
		
		if (pll == null || pll.size() == 0) return ret;
		
		for (Plugin pl : pll) {
			PluginListForm pf = new PluginListForm();
			pf.setPluginid(pl.getPluginid());
			pf.setFqcn(pl.getFqcn());
			pf.setJar(pl.getJar());
			pf.setPluginusage(pl.getPluginusage());
			// Every listed plugin offers edit, delete and copy, unlike message converters, which
			// offer only delete.
			pf.setActionedit(true);
			pf.setActiondelete(true);
			pf.setActioncopy(true);
			ret.add(pf);
		}
		
		// Sorting uses the natural order of PluginListForm; if the sort throws, the exception is
		// swallowed and the list stays in repository order.
		try {Collections.sort(ret);} catch (Exception e) {}
		
		logg.mdata("MasterDataPluginUtil.getPluginList: returning " + ret.size() + " plugin masters");

		return ret;
	}
	
	// delete a plugin
	public void deletePlugin(String pluginid, WebId webid) {
		if (error) return;
		if (logg == null) logg = new LogUtil(ident);
		
		if (pluginid == null) return;
		
		// Without the internal message sender and the config repository nothing is deleted,
		// because the reload broadcast at the end could not run.
		if (ident.imu == null || ident.configRepo == null) return;
		
		logg.mdata("MasterDataPluginUtil.deletePlugin: start, pluginid = " + pluginid);
		
		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		
		// Deletion is soft: each matching plugin is flagged deleted, saved, and gets a DELETE
		// audit entry with the web user's name.
		ArrayList<Plugin> pll = er.readPluginBy("pluginid", pluginid);
		if (pll != null && pll.size() > 0) {
			for (Plugin pl : pll) {
				pl.setDeleted(true);
				er.save(pl, true);
				er.createAuditLog("DELETE", webid.getUsername(), pl);
			}
		}
		
		// Every converter read for this pluginid is soft-deleted as well, with its own audit
		// entry.
		ArrayList<MsgConv> mcl = er.readMsgConvBy("pluginid", pluginid, null, null);
		if (mcl != null && mcl.size() > 0) {
			for (MsgConv mc : mcl) {
				mc.setDeleted(true);
				er.save(mc, true);
				er.createAuditLog("DELETE", webid.getUsername(), mc);
			}
		}		
		er.destroy();
		
		// Both change parameters are set because plugin and converter records changed; the message
		// goes to all systems first and is then applied to this one.
		InternalMessage msg = new InternalMessage();
		msg.setMsgtype("RELOADCONFIG");
		msg.addparam("CONFIGCHANGEPLUGIN", "");
		msg.addparam("CONFIGCHANGEMSGCONV", "");
		ident.imu.send("ALL", "", msg, false);
		ident.reloadConfig(msg);

	}
	
	// delete a message converter
	public void deleteMsgConv(String sysid, String pluginid, WebId webid) {
		if (error) return;
		if (logg == null) logg = new LogUtil(ident);
		
		if (pluginid == null || sysid == null) return;
		
		if (ident.imu == null || ident.configRepo == null) return;
		
		logg.mdata("MasterDataPluginUtil.deleteMsgConv: start, sysid = " + sysid + " , pluginid = " + pluginid);
		
		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		
		// A converter is identified by the pair sysid and pluginid, so only records matching both
		// are flagged deleted.
		ArrayList<MsgConv> mcl = er.readMsgConvBy("sysid", sysid, "pluginid", pluginid);
		if (mcl != null && mcl.size() > 0) {
			for (MsgConv mc : mcl) {
				mc.setDeleted(true);
				er.save(mc, true);
				er.createAuditLog("DELETE", webid.getUsername(), mc);
			}
		}
		er.destroy();
		
		InternalMessage msg = new InternalMessage();
		msg.setMsgtype("RELOADCONFIG");
		// Only the converter change parameter is sent, since no plugin record was touched.
		msg.addparam("CONFIGCHANGEMSGCONV", "");
		ident.imu.send("ALL", "", msg, false);
		ident.reloadConfig(msg);

	}
	
	// check plugin edit form
	public String checkPluginEditForm(PluginEditForm plef, String action) {
		// An empty string means the form is valid; any other return value is the localized error
		// text to display.
		String ret = "";
		
		if (error) return TextUtil.text("FATAL_ERROR");
		if (logg == null) logg = new LogUtil(ident);
		
		if (plef == null || action == null) return TextUtil.text("FATAL_ERROR");
		
		logg.mdata("start");
		
		// "NEW" is the placeholder id that getPlefForEditCopy puts in new and copied forms, so it
		// counts as empty; the form getters must not return null here, since equals is called on
		// them.
		if (plef.getPluginid().equals("") || plef.getPluginid().equals("NEW")) 
							return TextUtil.text("MDPLEDITERR_EMPTY");

		if (plef.getFqcn().equals("")) 
				return TextUtil.text("MDPLEDITERR_EMPTY");

		if (plef.getJar().equals("")) 
			return TextUtil.text("MDPLEDITERR_EMPTY");

		if (plef.getPluginusage().equals("")) 
			return TextUtil.text("MDPLEDITERR_EMPTY");

		
		
		// Only "new" and "copy" check for an existing plugin id; any other action, such as an
		// edit, may overwrite the record with that id.
		if (action.equals("new") || action.equals("copy")) {
			EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
			ArrayList<Plugin> pll = er.readPluginBy("pluginid", plef.getPluginid());
			er.destroy();
			if (pll != null && pll.size() > 0) return TextUtil.text("MDPLEDITERR_DUPL");
		}

		// check for trial
		logg.mdata("check trial version");
		
		// In a trial installation the number of PLUGIN records is compared with the limit from
		// HelpUtil.trials before the save is allowed.
		if (ident.reg != null && ident.reg.trialversion == true) {
			EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
			int current = er.count("PLUGIN");
			logg.mdata("current: " + current);
			logg.mdata("maximum: MAXPLUGIN");
			if (current > HelpUtil.trials("MAXPLUGIN")) {
				// The repository is destroyed on both branches, because the error branch returns
				// at once.
				er.destroy();
				logg.mdata("maximum exceeded, error.");
				return TextUtil.text("TRIALEXCPLUGIN");
			} else {
				er.destroy();
			}
		}
					
		
		return ret;
	}
	
	
	// encrypt with the built-in key
	public static String formPass(String plain) {
		// Key and salt are each built by joining three dum() results from different utility
		// classes; readVal below uses the same two joins, so values encrypted here can be read
		// back there.
		return formPass(plain, DiagUtil.dum() + ExternalClassUtil.dum() + InternalMessageUtil.dum(), JspUtil.dum() + MasterDataPluginUtil.dum() + RuleInternalUtil.dum());
	}
	
	// decrypt with the built-in key
	public static String readVal(String cipherText) {
		return readVal(cipherText, DiagUtil.dum() + ExternalClassUtil.dum() + InternalMessageUtil.dum(), JspUtil.dum() + MasterDataPluginUtil.dum() + RuleInternalUtil.dum());
	}
	
	/**
	 * Uses different key and salt material from formPass and readVal, so it only reads values
	 * encrypted with that other pair.
	 */
	public static String readVal_reg(String cipherText) {
		return readVal(cipherText, RuleProcessUtil.dum() + UserUtil.dum() + UpgradeUtil.dum(), BusinessParamUtil.dum() + DbFixUtil.dum() + EntityRepoUtil.dum());
	}
	
	public static String formPass(String plain, String secret_key, String salt) {
		// Null or empty input gives "" rather than ciphertext, and readVal maps "" back to "".
		if (plain == null || plain.equals("")) return "";
		try {
			// The 16-byte IV is left zero-filled in both formPass and readVal, so no IV has to be
			// stored with the ciphertext.
			byte[] iv = new byte[16];
			IvParameterSpec ivspec = new IvParameterSpec(iv);

			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
			// PBKDF2 with 65536 iterations and a 256-bit output gives the AES key; readVal must
			// use exactly these parameters or decryption fails.
			KeySpec spec = new PBEKeySpec(secret_key.toCharArray(), salt.getBytes(), 65536, 256);
			SecretKey tmp = factory.generateSecret(spec);
			SecretKeySpec secretKey = new SecretKeySpec(tmp.getEncoded(), "AES");

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivspec);

			// The UTF-8 bytes of the text are encrypted and returned as standard Base64; any
			// exception returns "EEEE_ERROR" instead, which callers have to check for.
			return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {return "EEEE_ERROR";}
	}
	
	public static String readVal(String cipherText, String secret_key, String salt) {
		// Null or empty ciphertext returns "" without attempting decryption.
		if (cipherText == null || cipherText.equals("")) return "";
		try {
            byte[] iv = new byte[16];
            IvParameterSpec ivspec = new IvParameterSpec(iv);

            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
            KeySpec spec = new PBEKeySpec(secret_key.toCharArray(), salt.getBytes(), 65536, 256);
            SecretKey tmp = factory.generateSecret(spec);
            SecretKeySpec secretKey = new SecretKeySpec(tmp.getEncoded(), "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivspec);

            // Decodes Base64 and then decrypts; malformed Base64, a different key or broken
            // padding raises an exception that becomes "DDDD_ERROR".
            return new String(cipher.doFinal(Base64.getDecoder().decode(cipherText)));
        } catch (Exception e) {
        	return "DDDD_ERROR";
        }
		
	}
	
	
	// username, password from HTTP header
	// returns array with a length of two: 0 -> username, 1 -> password
	public static String[] userpasswordFromHttpBasic(HttpServletRequest request) {
		// Every missing or malformed input returns null instead of throwing, so callers only need
		// to test for null.
		if (request == null) return null;
		String aut = request.getHeader("Authorization");
		if (aut == null || aut.equals("")) return null;
		
		try {
		
			// The scheme test ignores case, and the substring removes the first five characters
			// whatever their case; for example "BASIC  xyz" passes, loses "BASIC" and trims to
			// "xyz".
			if (!aut.toLowerCase().startsWith("basic")) return null;
			
			String bc = aut.substring("Basic".length());
			
			bc = bc.trim();
			
			if (bc == null || bc.equals("")) return null;
			
			// Text that is not valid Base64 throws IllegalArgumentException, which the catch turns
			// into null.
			byte[] cd = Base64.getDecoder().decode(bc);
			
			if (cd == null || cd.length == 0) return null;
			
			String cr = new String(cd, StandardCharsets.UTF_8);
			
			// The limit of 2 splits only at the first colon, so "user:pa:ss" gives "user" and
			// "pa:ss"; text without a colon gives one element and the method returns null.
			String[] val = cr.split(":", 2);
			
			if (val == null || val.length != 2) return null;
					
			return val;
			
		} catch (Exception e) {
			return null;
		}

	}
		
	// check message converter edit form
	public String checkMsgConvEditForm(MsgConvEditForm mcef, String action) {
		String ret = "";
		
		if (error) return TextUtil.text("FATAL_ERROR");
		if (logg == null) logg = new LogUtil(ident);
		
		if (mcef == null || action == null) return TextUtil.text("FATAL_ERROR");
		
		// "NONE" is the placeholder that the catcher and plugin option lists hold when they are
		// empty, so choosing it counts as no choice.
		if (mcef.getSysid().equals("") || mcef.getSysid().equals("NONE")) 
							return TextUtil.text("MDMCEDITERR_EMPTY");

		if (mcef.getPluginid().equals("") || mcef.getPluginid().equals("NONE")) 
				return TextUtil.text("MDMCEDITERR_EMPTY");

		
		
		// Only "new" looks for an existing sysid and pluginid pair; other actions skip the
		// duplicate check.
		if (action.equals("new")) {
			EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
			ArrayList<MsgConv> mcl = er.readMsgConvBy("sysid", mcef.getSysid(), "pluginid", mcef.getPluginid());
			er.destroy();
			if (mcl != null && mcl.size() > 0) return TextUtil.text("MDMCEDITERR_DUPL");
		}
				
		return ret;
	}
	
	// save edited plugin
	public void savePlugin(PluginEditForm plef, WebId webid) {
		if (error) return;
		if (logg == null) logg = new LogUtil(ident);
		
		if (plef == null) return;
		
		if (ident.imu == null || ident.configRepo == null) return;
		
		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);

		logg.mdata("MasterDataPluginUtil.savePlugin: start");
		
		// A fresh Plugin is built from the form fields alone, and the audit entry is "UPDATE"
		// whether the id is new or already present.
		Plugin pl = new Plugin();
		pl.setPluginid(plef.getPluginid());
		pl.setFqcn(plef.getFqcn());
		pl.setJar(plef.getJar());
		pl.setPluginusage(plef.getPluginusage());
		
		er.save(pl, true);
		er.createAuditLog("UPDATE", webid.getUsername(), pl);
		er.destroy();

		// Only plugin configuration is reloaded after a plugin save.
		messageAtSavePlugin();
		
	}
	
	/**
	 * Relies on ident and ident.imu being set; savePlugin checks both before it calls this method.
	 */
	public void messageAtSavePlugin() {
		InternalMessage msg = new InternalMessage();
		msg.setMsgtype("RELOADCONFIG");
		msg.addparam("CONFIGCHANGEPLUGIN", "");

		ident.imu.send("ALL", "", msg, false);

		ident.reloadConfig(msg);
	}
	
	// part of the built-in key material
	public static String dum() {
		return "oqfnfn";
	}
		
	// save edited message converter
	public void saveMsgConv(MsgConvEditForm mcef, WebId webid) {
		if (error) return;
		if (logg == null) logg = new LogUtil(ident);
		
		if (mcef == null) return;
		
		if (ident.imu == null || ident.configRepo == null) return;
		
		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);

		logg.mdata("MasterDataPluginUtil.saveMsgConv: start");
		
		// Only sysid and pluginid are copied from the form into the converter record.
		MsgConv mc = new MsgConv();
		mc.setSysid(mcef.getSysid());
		mc.setPluginid(mcef.getPluginid());
		
		er.save(mc, true);
		er.createAuditLog("UPDATE", webid.getUsername(), mc);
		er.destroy();

		InternalMessage msg = new InternalMessage();
		msg.setMsgtype("RELOADCONFIG");
		msg.addparam("CONFIGCHANGEMSGCONV", "");

		ident.imu.send("ALL", "", msg, false);

		ident.reloadConfig(msg);

		
	}
	
	// get a new or existing plugin for edit
	public PluginEditForm getPlefForEditCopy(String pluginid, boolean copy) {
		PluginEditForm ret = new PluginEditForm();
		if (error) return ret;
		if (logg == null) logg = new LogUtil(ident);
		
		// A null id returns a blank form; an empty id returns a form whose id is "NEW", ready for
		// a new plugin.
		if (pluginid == null) return ret;
		
		if (pluginid.equals("")) {
			ret.setPluginid("NEW");
			return ret;
		}
		
		logg.mdata("MasterDataPluginUtil.getPlefForCopy: start");
		
		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		ArrayList<Plugin> pll = er.readPluginBy("pluginid", pluginid);
		er.destroy();
		// The first matching record fills the form; if none is found, the fields keep the defaults
		// of a new PluginEditForm.
		if (pll != null && pll.size() > 0) {
			Plugin pl = pll.get(0);
			ret.setPluginid(pl.getPluginid());
			ret.setFqcn(pl.getFqcn());
			ret.setJar(pl.getJar());
			ret.setPluginusage(pl.getPluginusage());
		}
		
		// A copy keeps the fields but resets the id to "NEW", so checkPluginEditForm forces a new
		// id and runs its duplicate check.
		if (copy) {
			ret.setPluginid("NEW");
		}
		
		
		
		return ret;
		
	}
	
	// get a new or existing message converter for edit
	public MsgConvEditForm getMcefForEditCopy(String sysid, String pluginid, boolean copy) {
		MsgConvEditForm ret = new MsgConvEditForm();
		if (error) return ret;
		if (logg == null) logg = new LogUtil(ident);
		
		if (pluginid == null || sysid == null) return ret;
		
		// Both keys empty means a new converter, so a blank form is returned without a repository
		// read.
		if (sysid.equals("") && pluginid.equals("")) {
			return ret;
		}
		
		logg.mdata("MasterDataPluginUtil.getMcefForCopy: start");
		
		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		ArrayList<MsgConv> mcl = er.readMsgConvBy("sysid", sysid, "pluginid", pluginid);
		er.destroy();
		if (mcl != null && mcl.size() > 0) {
			MsgConv mc = mcl.get(0);
			ret.setSysid(mc.getSysid());
			ret.setPluginid(mc.getPluginid());
		}
		
		
		return ret;
		
	}

	// get list of plugin usages
	public TreeMap<String, String> listOfPluginUsages() {
		// Keys are the usage codes and values their localized labels; the TreeMap keeps the codes
		// sorted. PUMSGCONV and PUOUTSYNC are the codes listOfMsgConvPlugins reads.
		TreeMap<String, String> ret = new TreeMap<String, String>();
		ret.put("PURULE", TextUtil.text("PURULE"));
		ret.put("PUPOTINIT", TextUtil.text("PUPOTINIT"));
		ret.put("PUMSGCONV", TextUtil.text("PUMSGCONV"));
		ret.put("PUOUTSYNC", TextUtil.text("PUOUTSYNC"));
		ret.put("PUACTREAD", TextUtil.text("PUACTREAD"));
		ret.put("PUREPPOT", TextUtil.text("PUREPPOT"));
		ret.put("PUREPBALL", TextUtil.text("PUREPBALL"));
		
		return ret;
	}

	// get list of message converters
	public ArrayList<MsgConvListForm> getMsgConvList() {
		
		ArrayList<MsgConvListForm> ret = new ArrayList<MsgConvListForm>();
		if (error) return ret;
		if (logg == null) logg = new LogUtil(ident);
		
		if (ident.configRepo == null) return ret;
		
		logg.mdata("MasterDataPluginUtil.getMsgConvList: start");
		
		// Converters come from the loaded configuration in configRepo, not from the database
		// repository used by the write methods.
		ArrayList<MsgConv> msgconvs = ident.configRepo.getMsgConvs(0);
		
		if (msgconvs == null || msgconvs.size() == 0) return ret;
		
		for (MsgConv mc : msgconvs) {
			MsgConvListForm mclf = new MsgConvListForm();
			mclf.setSysid(mc.getSysid());
			mclf.setPluginid(mc.getPluginid());
			ConfigSystems cs = ident.configRepo.getSystemRecord(mc.getSysid(), 0);
			// A converter whose system record is not found is left out of the list.
			if (cs != null) {
				mclf.setSysname(cs.getSysname());
				mclf.setDescription(cs.getDescription());
				mclf.setSysstatus(cs.getSysstatus());
				// Converters in the list offer only delete, not edit or copy.
				mclf.setActionedit(false);
				mclf.setActioncopy(false);
				mclf.setActiondelete(true);
				
				ret.add(mclf);
			}
			
		}
		
		try {Collections.sort(ret);} catch (Exception e) {}
		
		logg.mdata("MasterDataPluginUtil.getMsgConvList: returning " + ret.size() + " message converters");

		return ret;
	}

	// get list of potential catchers
	public TreeMap<String, String> listOfCatchers() {
		TreeMap<String, String> ret = new TreeMap<String, String>();
		if (error) return ret;
		if (logg == null) logg = new LogUtil(ident);
		
		if (ident.configRepo == null) return ret;
		
		// bunches are catchers to themselves.
		if (ident.getSysType().equals("BUNCH")) {
			ConfigSystems cs = ident.configRepo.getSystemRecord(ident.getSysId(), 0);
			// Each entry maps sysid to a label; for example sysid S1, name Alpha, description Main
			// and status A give "Alpha(S1/Main/A)".
			if (cs != null) ret.put(cs.getSysid(), cs.getSysname() + "(" + cs.getSysid() + "/" + cs.getDescription() + "/" + cs.getSysstatus() + ")");
		} else {
			// get catcher systems from the configuration.
			ArrayList<ConfigSystems> css = ident.configRepo.getCatchers(false, 0);
			
			if (css != null && css.size() > 0) {
				for (ConfigSystems cs : css) {
					ret.put(cs.getSysid(), cs.getSysname() + "(" + cs.getSysid() + "/" + cs.getDescription() + "/" + cs.getSysstatus() + ")");
				}
			}
			
		}
		
		// The "NONE" entry keeps the selection list from being empty, and checkMsgConvEditForm
		// rejects it.
		if (ret.size() == 0) ret.put("NONE", "NONE");
		return ret;
	}

	// get list of message converter type plugins
	public TreeMap<String, String> listOfMsgConvPlugins() {
		TreeMap<String, String> ret = new TreeMap<String, String>();
		if (error) return ret;
		if (logg == null) logg = new LogUtil(ident);
		
		if (ident.configRepo == null) return ret;
		
		// Converter plugins are those with usage PUMSGCONV, and PUOUTSYNC plugins are appended
		// when the first lookup returned a list.
		ArrayList<Plugin> pll = ident.configRepo.getPluginsByUsage("PUMSGCONV", 0);
		
		if (pll != null) {
			ArrayList<Plugin> pll2 = ident.configRepo.getPluginsByUsage("PUOUTSYNC", 0);
			if (pll2 != null) {
				pll.addAll(pll2);
			}
		}
				
		// When there are no plugins, the empty map is returned without the "NONE" placeholder.
		if (pll == null || pll.size() == 0) return ret;
		
		for (Plugin pl : pll) {
			// The map is keyed by pluginid, so a plugin returned by both lookups appears once and
			// its later label is kept.
			ret.put(pl.getPluginid(), pl.getPluginid() + " (" + pl.getPluginusage() + ")");
		}
		
		if (ret.size() == 0) ret.put("NONE", "NONE");

		return ret;
	}
	
}
