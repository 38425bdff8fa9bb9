package sygr.pots.app.util;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.TreeMap;

import jakarta.servlet.http.HttpSession;

import sygr.pots.app.model.form.RuleAlertEditForm;
import sygr.pots.app.model.form.RuleAlertsListForm;
import sygr.pots.app.model.form.RuleDetailsEditForm;
import sygr.pots.app.model.form.RuleExternEditForm;
import sygr.pots.app.model.form.RuleExternsListForm;
import sygr.pots.app.model.form.RuleListForm;
import sygr.pots.app.model.form.RuleListSelForm;
import sygr.pots.app.model.form.RuleMainEditForm;
import sygr.pots.app.model.form.RuleStepEditForm;
import sygr.pots.app.model.form.RuleStepsListForm;
import sygr.pots.app.model.form.RuleVariableEditForm;
import sygr.pots.app.model.form.RuleVariablesListForm;
import sygr.pots.app.model.master.BallPotRuleLink;
import sygr.pots.app.model.master.Plugin;
import sygr.pots.app.model.master.Rule;
import sygr.pots.app.model.master.RuleAlert;
import sygr.pots.app.model.master.RuleExtern;
import sygr.pots.app.model.master.RuleMain;
import sygr.pots.app.model.master.RuleStep;
import sygr.pots.app.model.master.RuleVariable;
import sygr.pots.app.model.trans.InternalMessage;
import sygr.pots.app.repository.EntityRepo;
import sygr.pots.extensions.BallType;
import sygr.pots.extensions.PotType;
import sygr.pots.extensions.WebId;

/**
 * Every public method first checks the error flag and then answers with an empty or neutral
 * result: an empty list or map, an empty Rule, a "FATAL_ERROR" text, or a plain return. Nothing is
 * thrown to the caller. The rule id, variable name, extern name, alert name and step label "NEW"
 * mark an entry that is not yet saved. The check methods reject "NEW", so the user must enter a
 * real key before saving.
 */
public class RuleMainUtil {
	
	/** Utility object for various methods such as:
	 * 
	 * - DB access for master table rule_main, rule_variable, rule_extern, rule_alert, rule_step
	 * 	- deleteRule: delete all forms of rule from master db (will only set DELETED flag)
	 *  - saveRuleFull: save all forms of rule including refresh of related BallPotRuleLink and send reload to all modules
	 *  - prepareRuleNew: prepare all forms of rule for "new rule" mode
	 *  - prepareRuleEditCopy: prepare all forms of rule for "edit and copy rule" mode
	 * 
	 * - data validation: check*(): tests if values of input form are valid and consistent
	 * 
	 * - data handling methods: update*(): updates an existing form with subsequent changes of involved forms
	 *  - updateRuleFromMainEditForm: update main form of rule in general with input form
	 *  - updateVariable: update a variable part of the rule in general with input forms
	 *  - updateExtern: update an external part of the rule in general with input forms
	 *  - updateAlert: update an alert part of the rule in general with input forms
	 *  - updateStep: update a step part of the rule in general with input forms
	 * 
	 * - data translation methods: get*Form: converts rule data from detail edit form
	 *  - deepcopyRule: creates a complete copy of rule in a save instance
	 *  - getRuleDetailEditForm: get complete detail form for rule for editing
	 *  - getRuleFromDetailEditForm: bases on a detail form and returns a new rule instance
	 *  - getRuleExternEditForm: get data for extern form from formated rule detail edit form
	 *  - getRuleAlertEditForm: get data for an alert form from formated rule detail edit form
	 *  - getRuleStepEditForm: get data for a step form from formated rule detail edit form
	 *  
	 * - data set methods: get ready-made list of possible attributes for dropdown selection
	 * 	- listOfAttributes: attribute as use for extraction of attribute
	 *  - listOfPlugins: lists all Rule plugins
	 *  - listOfProcTypes: lists all possible processing types
	 *  - listOfRuleTypes: lists the two possible rule types
	 *  - listOfBallUsages: lists all possible ball usages
	 *  - listOfActionTypes: lists all possible step action types
	 * 
	 * - clean-up methods: clearSession
	 *	- clearSession: removes all rule-related session objects
	 * 
	 */
	
	Ident ident;
	LogUtil logg;
	/**
	 * Set only in the constructor and never cleared, so a failed instance stays unusable.
	 */
	boolean error;
	
	/**
	 * error is set, and logg and ident stay null, when i or i.eru is missing. Without a logger in
	 * i, a new LogUtil is built on it.
	 */
	public RuleMainUtil(Ident i) {
		ident = null;
		logg = null;
		error = false;
		if (i==null) { error = true; return; }
		if (i.eru==null) { error = true; return; }
		ident = i;
		logg = (ident.logg==null?new LogUtil(ident):ident.logg);
	}
	
	/** Returns a list of rules depending on search criteria
	 * 
	 * @param webid
	 * @param ruleid
	 * @param description
	 * @param pottype
	 * @param balltype
	 * @return
	 */
	public ArrayList<RuleListForm> getRuleList(WebId webid, String ruleid, String description, String pottype, String balltype) {
		
		ArrayList<RuleListForm> ret = new ArrayList<RuleListForm>();
		
		if (error) return ret;
		if (webid==null) return ret;
		if (ruleid==null) return ret;
		if (description==null) return ret;
		if (pottype==null) return ret;
		if (balltype==null) return ret;
		if (ident.au==null) return ret;
		
		logg.rulem("getRuleList: start");
		// preparation
		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		
		// check search criteria
		if (ruleid.equals("") & description.equals("") & pottype.equals("") & balltype.equals("")) {
			// When every criterion is empty, "%" is passed as the rule id, so an empty search
			// still hands readRuleForEdit a non-empty criterion. The four equals calls all run,
			// because & does not short-circuit. That is harmless, since all four values are
			// non-null here.
			ruleid = "%"; 
		}
			
		ArrayList<Rule> rulel = er.readRuleForEdit(ruleid, description, pottype, balltype);
		// The repository is released before the loop, which works only on the list already read.
		er.destroy();
		
		// loop over all resultsets and build the formated output including the action flag
		if (rulel==null) return ret;
		if (rulel.size()==0) return ret;
		
		for (Rule rule:rulel) {
			// we only add rules of pot/balltype where the user has access right
			if (rule.getMain()==null) continue;
			// A rule is listed only when the user holds both MAINTAINPT for its pot type and
			// MAINTAINBT for its ball type. The list can therefore be shorter than the database
			// result.
			if (!ident.au.fits(webid, "MAINTAINPT", rule.getMain().getPottype())) continue;
			if (!ident.au.fits(webid, "MAINTAINBT", rule.getMain().getBalltype())) continue;
			RuleListForm rf = new RuleListForm();
			rf.setRuleid(rule.getMain().getRuleid());
			rf.setDescription(rule.getMain().getDescription());
			rf.setPottype(rule.getMain().getPottype());
			rf.setBalltype(rule.getMain().getBalltype());
			rf.setActionedit(true);
			rf.setActiondelete(true);
			rf.setActioncopy(true);
			ret.add(rf);
		}
		// An exception from the elements' compareTo is ignored, and the list is then returned in
		// read order.
		try { 
			Collections.sort(ret);
			
		} catch (Exception e) { ; }
		
		return ret;
	}
	
	/** Deletes a rule. Nothing is physically deleted, just the delete flag is set
	 * Also all related BallPotRuleLink will be deleted together with the rule
	 * When done successfully, the reload of the config will be activated across all modules
	 * 
	 * @param webid
	 * @param ruleid
	 */
	public void deleteRule(WebId webid, String ruleid) {
		
		if (error) return;
		if (webid==null) return;
		if (ruleid==null) return;
		if (ident.au==null) return;
		if (ident.imu==null) return;
		
		logg.rulem("deleteRule: start, ruleid = "+ruleid);
		
		// preparation
		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		// all steps to delete rule main
		ArrayList<Rule> rulel = er.readRuleBy("ruleid", ruleid);
		if (rulel!=null) {
			for (Rule rule:rulel) {
				// we only delete rules of pot/balltype where the user has access right
				if (rule.getMain()==null) continue;
				if (!ident.au.fits(webid, "MAINTAINPT", rule.getMain().getPottype())) continue;
				if (!ident.au.fits(webid, "MAINTAINBT", rule.getMain().getBalltype())) continue;
				
				er.save(rule, true, true);
				er.createAuditLog("DELETE", webid.getUsername(), rule.getMain());
				// delete also active BallPotRuleLink which contain it
				ArrayList<BallPotRuleLink> bprl = 
						er.readBallPotRuleLinkBy("ruleid", ruleid, null, null);
				if ((bprl!=null) && (bprl.size()>0)) {
					for (BallPotRuleLink bpr:bprl) {
						// Links are flagged explicitly before saving. The rule itself goes through
						// the three-argument save above.
						bpr.setDeleted(true);
						er.save(bpr, true);
						er.createAuditLog("DELETE", webid.getUsername(), bpr);
					}
				}
			}
		}
		// end
		er.destroy();
		
		// activate reload of configuration data for once
		InternalMessage msg = new InternalMessage();
		// The reload is sent once at the end, and even when no rule passed the rights checks. The
		// empty CONFIGCHANGEBPRLINK parameter goes along with the rule id.
		msg.setMsgtype("RELOADCONFIG");
		msg.addparam("CONFIGCHANGERULE", ruleid);
		msg.addparam("CONFIGCHANGEBPRLINK", "");
		ident.imu.send("ALL", "", msg, false);
		// The message goes to "ALL" through imu and is also applied directly to this instance.
		ident.reloadConfig(msg);
	}

	
	/** Check main parts of rule for errors
	 * 
	 * @param webid
	 * @param rmef -> rule main edit form
	 * @param action -> new or edit
	 * @return
	 */
	public String checkRuleMainEditForm(WebId webid, RuleMainEditForm rmef, String action) {
		
		String ret = "";
		
		if (error) return TextUtil.text("FATAL_ERROR");
		if (webid==null) return TextUtil.text("FATAL_ERROR");
		if (rmef==null) return TextUtil.text("FATAL_ERROR");
		if (action==null) return TextUtil.text("FATAL_ERROR");
		

		// check main data
		if (rmef.getRuleid().equals("")) return TextUtil.text("RULEMEDITERR_NOVALUE1");
		// "NEW" is the placeholder id set by prepareRuleNew and by a copy in prepareRuleEditCopy.
		// It has to be replaced before the rule can be stored.
		if (rmef.getRuleid().equals("NEW")) return TextUtil.text("RULEMEDITERR_NOVALUE1");
		if (rmef.getRuletype().equals("")) return TextUtil.text("RULEMEDITERR_NOVALUE2");
		if (rmef.getPottype().equals("")) return TextUtil.text("RULEMEDITERR_NOVALUE3");
		if (rmef.getBalltype().equals("")) return TextUtil.text("RULEMEDITERR_NOVALUE4");
		if (rmef.getBallusage().equals("")) return TextUtil.text("RULEMEDITERR_NOVALUE5");
			
		// check access rights on pot and balltyp for web user
		if (!ident.au.fits(webid, "MAINTAINPT", rmef.getPottype())) return TextUtil.text("NOAUTH");
		if (!ident.au.fits(webid, "MAINTAINBT", rmef.getBalltype())) return TextUtil.text("NOAUTH");
		
		// if extern type, then extclass must be filled
		if (rmef.getRuletype().equals("EXT")) {
			// if ruletype is EXT, external class must be given
			if (rmef.getExtclass().equals("")) return TextUtil.text("RULEMEDITERR_EXT");
			// "NONE" is the placeholder that listOfPlugins offers when no plugin exists. Choosing
			// it counts as no class.
			if (rmef.getExtclass().equals("NONE")) return TextUtil.text("RULEMEDITERR_EXT");
		}
		
		// In case of new rulem, check against duplicated ruleids
		if (action.equals("new")) {
			// The duplicate check applies only to "new". An edit keeps its own id and would
			// otherwise always match itself.
			EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
			ArrayList<Rule> rulel = er.readRuleBy("ruleid", rmef.getRuleid());
			er.destroy();
			if ((rulel!=null) && (rulel.size()>0)) { return TextUtil.text("RULEMEDITERR_DUPL"); }
		}

		/* trial version */
		logg.mdata("check trial version");
		int current = 0;
		if (ident.reg!=null) {
			if (ident.reg.trialversion) {
				EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
				current = er.count("RULEMAIN");
				logg.mdata("current: "+current);
				logg.mdata("maximum: MAXRULE");
				// The count is taken before the save, and the test is strictly greater. With a
				// limit of 10 and 10 rules counted, 10>10 is false, so this check still passes.
				// The error appears only once 11 are counted. The check runs for edits as well as
				// for new rules.
				if (current>HelpUtil.trials("MAXRULE")) {
					er.destroy();
					logg.mdata("maximum exceeded, error.");
					return TextUtil.text("TRIALEXCRULE");
				}
				er.destroy();
			}
		}
		/* trial version */
		
		
		return ret;
	}
	
	/**
	 * Checks input data for rule variable (only basic check)
	 * 
	 * @param rvef
	 * @return
	 */
	public String checkRuleVariableEditForm(RuleVariableEditForm rvef) {
		String ret = "";
		
		if (error) return TextUtil.text("FATAL_ERROR");
		if (rvef==null) return TextUtil.text("FATAL_ERROR");
		
		// "NEW" is the name getRuleVariableEditForm gives a new entry, so it counts as no name.
		// The same holds for the extern, alert and step checks below.
		if (rvef.getName().equals("")) return TextUtil.text("RULEVEDITERR_NOVALUE1");
		if (rvef.getName().equals("NEW")) return TextUtil.text("RULEVEDITERR_NOVALUE1");
		if (rvef.getPath().equals("")) return TextUtil.text("RULEVEDITERR_NOVALUE2");

		return ret;
	}
	
	/** Checks input data for rule extern (only basic check)
	 * 
	 * @param reef
	 * @return
	 */
	public String checkRuleExternEditForm(RuleExternEditForm reef) {
		String ret = "";
		
		if (error) return TextUtil.text("FATAL_ERROR");
		if (reef==null) return TextUtil.text("FATAL_ERROR");
		
		if (reef.getName().equals("")) 
			return TextUtil.text("RULEEEDITERR_NOVALUE1");
		if (reef.getName().equals("NEW")) 
			return TextUtil.text("RULEEEDITERR_NOVALUE1");
		if (reef.getExtclass().equals("")) 
			return TextUtil.text("RULEEEDITERR_NOVALUE2");
		if (reef.getExtclass().equals("NONE")) 
			return TextUtil.text("RULEEEDITERR_NOVALUE2");

		return ret;
	}
	
	/** Checks input data for rule alert (only basic check)
	 * 
	 * @param raef
	 * @return
	 */
	public String checkRuleAlertEditForm(RuleAlertEditForm raef) {
		String ret = "";
		
		if (error) return TextUtil.text("FATAL_ERROR");
		if (raef==null) return TextUtil.text("FATAL_ERROR");
		
		if (raef.getName().equals("")) 
			return TextUtil.text("RULEAEDITERR_NOVALUE1");
		if (raef.getName().equals("NEW")) 
			return TextUtil.text("RULEAEDITERR_NOVALUE1");
		if (raef.getAlertseverity().equals("")) 
			return TextUtil.text("RULEAEDITERR_NOVALUE2");
		if (raef.getAlerttarget().equals("")) 
			return TextUtil.text("RULEAEDITERR_NOVALUE3");

		return ret;
	}
	
	/** Checks input data for rule step (only basic check)
	 * 
	 * @param rsef
	 * @return
	 */
	public String checkRuleStepEditForm(RuleStepEditForm rsef) {
		String ret = "";
		
		if (error) return TextUtil.text("FATAL_ERROR");
		if (rsef==null) return TextUtil.text("FATAL_ERROR");
		
		if (rsef.getLabel().equals("")) 
			return TextUtil.text("RULESEDITERR_NOVALUE1");
		if (rsef.getLabel().equals("NEW")) 
			return TextUtil.text("RULESEDITERR_NOVALUE1");

		return ret;
	}
	
	/** Saves a rule to the data base
	 *  When done successfully, the reload of the configuration data in all modues
	 *  will be sent
	 *  
	 * @param webid
	 * @param rule
	 * @return errortext
	 * @param action
	 */
	public String saveRuleFull(WebId webid, Rule rule, String action) {
		
		String ret = "";
		
		if (error) return TextUtil.text("FATAL_ERROR");
		if (webid==null) return TextUtil.text("FATAL_ERROR");
		if (rule==null) return TextUtil.text("FATAL_ERROR");
		if (action==null) return TextUtil.text("FATAL_ERROR");
		if (rule.getMain()==null) return TextUtil.text("FATAL_ERROR");
		if (ident.au==null) return TextUtil.text("FATAL_ERROR");
		if (ident.imu==null) return TextUtil.text("FATAL_ERROR");
		
		logg.rulem("saveRuleFull: ruleid = "+rule.getMain().getRuleid());

		// check if user has the right for this pottype
		if (!ident.au.fits(webid, "MAINTAINPT", rule.getMain().getPottype())) {
			return TextUtil.text("NOAUTH");
		}
		// check if user has the right for this balltype
		if (!ident.au.fits(webid, "MAINTAINBT", rule.getMain().getBalltype())) {
			return TextUtil.text("NOAUTH");
		}
		
		// main rule
		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);

		String saction = "";
		// new rule?
		// then we need to create it
		RuleMain rm = rule.getMain();
		if (action.equals("new")) {
			// created is set only for a new rule. On an edit it keeps the value carried in rule.
			rm.setCreated(Instant.now());
			saction = "CREATE";
		} else {
			// remove object
			deleteRule(webid, rule.getMain().getRuleid());
			saction = "UPDATE";
		}
		rm.setModified(Instant.now());
		rule.setMain(rm);
		
		// check variables in rule
		logg.rulem("saveRuleFull: variables in Rule to save:");
		ArrayList<RuleVariable> vs = rule.getVariables();
		if (vs!=null) {
			if (vs.size()>0) {
				for (RuleVariable vv:vs) {
					logg.rulem("saveRuleFull: "+vv.getRuleid()+" "+vv.getName()+" "+vv.getPath());
				}
			}
		}
		logg.rulem("saveRuleFull: variables finished");

		// loop over all additional parts of the rule
		// set ruleid and save them
		// -> first variables
		ArrayList<RuleVariable> variables = rule.getVariables();
		if ((variables!=null) && (variables.size()>0)) {
			for (RuleVariable rv:variables) {
				// The parts take the main rule id just before saving, so no part keeps an old or
				// "NEW" id.
				rv.setRuleid(rule.getMain().getRuleid());
			}
		}
		
		// -> externe
		ArrayList<RuleExtern> externs = rule.getExterns();
		if ((externs!=null) && (externs.size()>0)) {
			for (RuleExtern re:externs) {
				re.setRuleid(rule.getMain().getRuleid());
			}
		}
		
		// -> alerts
		ArrayList<RuleAlert> alerts = rule.getAlerts();
		if ((alerts!=null) && (alerts.size()>0)) {
			for (RuleAlert ra:alerts) {
				ra.setRuleid(rule.getMain().getRuleid());
			}
		}
		
		// -> steps
		ArrayList<RuleStep> steps = rule.getSteps();
		if ((steps!=null) && (steps.size()>0)) {
			for (RuleStep rs:steps) {
				rs.setRuleid(rule.getMain().getRuleid());
			}
		}
		
		// now save all data -> with dependants
		er.save(rule, false, true);
		er.createAuditLog(saction, webid.getUsername(), rule.getMain());
		
		// create associated BallPotRuleLink
		BallPotRuleLink bprl = new BallPotRuleLink();
		bprl.setBalltype(rule.getMain().getBalltype());
		bprl.setPottype(rule.getMain().getPottype());
		bprl.setRuleid(rule.getMain().getRuleid());
		er.save(bprl, true);
		er.createAuditLog(saction, webid.getUsername(), bprl);
		
		er.destroy();
		
		// activate reload of configuration data for once
		InternalMessage msg = new InternalMessage();
		msg.setMsgtype("RELOADCONFIG");
		msg.addparam("CONFIGCHANGERULE", rule.getMain().getRuleid());
		msg.addparam("CONFIGCHANGEBPRLINK", "");
		ident.imu.send("ALL", "", msg, false);
		ident.reloadConfig(msg);

		return ret;
	}



	/** Performs the prepare of all forms which are needed 
	 *  in order to start with "new rule"
	 * 
	 * @param rmef
	 * @return
	 */
	public Rule prepareRuleNew(RuleMainEditForm rmef) {
		
		Rule ret = new Rule();

		// create a new main rule instance
		RuleMain rm = new RuleMain();
		rm.setRuleid("NEW");
		rm.setCreated(Instant.now());
		rm.setModified(Instant.now());
		ret.setMain(rm);
			
		// transport data from rule to web forms RULEMEDIT + RULEDETAILEDIT
		if (rmef!=null) rmef.setRuleid("NEW");

		return ret;
	}
	
	/** Reads an existing rule from data base and prepares all forms/objects
	 *  which are needed to begin with edit or copy of the rule. It considers
	 *  the different user actions "edit" or "copy".
	 * 
	 *  In general, the created plain rule is returned as needed. Also, the 
	 *  main rule edit form is updated.
	 * 
	 *  In case of an error, a new "clean" rule instance is returned.
	 * 
	 * @param action
	 * @param ruleid
	 * @param rmef
	 * @return
	 */
	public Rule prepareRuleEditCopy(String action, String ruleid, RuleMainEditForm rmef) {
		
		// Invalid arguments give null. A rule that is not found gives a fresh "NEW" rule. Callers
		// must handle both outcomes.
		if (error) return null;
		if (action==null) return null;
		if (ruleid==null) return null;
		if (rmef==null) return null;
		
		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		ArrayList<Rule> rulel = er.readRuleBy("ruleid", ruleid);
		if ((rulel==null) || (rulel.size()==0)) {
			logg.rulem("prepareRuleEditCopy: rule "+ruleid+" NOT FOUND!!!");
			er.destroy();
			return prepareRuleNew(rmef);
		}
		Rule rl = null;
		try {
			// Only the first rule read for this id is used. The size check above guarantees at
			// least one entry.
			rl = rulel.get(0);
		} catch (Exception e) {
			// some problem, better start with a new rule
			rl = prepareRuleNew(rmef);
		}
		RuleMain rm = rl.getMain();
		if (rm==null) rm = new RuleMain();
		// A copy gets the placeholder id, so checkRuleMainEditForm forces a new id and runs the
		// duplicate check. Description and created date are reset. An edit keeps the stored
		// created date.
		if (action.equals("copy")) {
			rm.setRuleid("NEW");
			rm.setDescription("");
			rm.setCreated(Instant.now());
		}
		// modified is set to now for edit and copy alike. rmef receives only the main fields
		// below, not created or modified.
		rm.setModified(Instant.now());
		rl.setMain(rm);
		
		// transport data from rule to web forms RULEMEDIT + RULEDETAILEDIT
		rmef.setRuleid(rm.getRuleid());
		rmef.setDescription(rm.getDescription());
		rmef.setRuletype(rm.getRuletype());
		rmef.setPottype(rm.getPottype());
		rmef.setBalltype(rm.getBalltype());
		rmef.setBallusage(rm.getBallusage());
		rmef.setExtclass(rm.getExtclass());
		rmef.setExtmethod(rm.getExtmethod());
		rmef.setProctype(rm.getProctype());
		
		er.destroy();

		return rl;
	}

	/** Updates an existing rule main part with a new main edit form
	 * 
	 * @param rmef -> new main edit form to base on
	 * @param oldrule -> old rule to be updated
	 * @return
	 */
	public Rule updateRuleFromMainEditForm(RuleMainEditForm rmef, Rule oldrule) {
		
		// deepcopyRule(new Rule()) yields a rule with an empty RuleMain and no parts. Callers get
		// a usable blank rule instead of null.
		if (error) return deepcopyRule(new Rule());;
		if (rmef==null) return deepcopyRule(new Rule());;
		if (oldrule==null) return deepcopyRule(new Rule());;
		
		// The copy takes the rule id from the form. All variables, externs, alerts and steps are
		// re-tagged with that id, so the parts follow a renamed rule. oldrule itself is left
		// unchanged.
		Rule ret = deepcopyRule(oldrule, rmef.getRuleid());
		if (ret==null) {
			return deepcopyRule(new Rule());
		}
		
		RuleMain rm = ret.getMain();
		if (rm==null) { return deepcopyRule(new Rule()); }
		// transfer all values except created, deleted, lastmod; modified is set to now
		rm.setRuleid(rmef.getRuleid());
		rm.setDescription(rmef.getDescription());
		rm.setRuletype(rmef.getRuletype());
		rm.setPottype(rmef.getPottype());
		rm.setBalltype(rmef.getBalltype());
		rm.setBallusage(rmef.getBallusage());
		rm.setExtclass(rmef.getExtclass());
		rm.setExtmethod(rmef.getExtmethod());
		rm.setModified(Instant.now());
		rm.setProctype(rmef.getProctype());
		ret.setMain(rm);

		// return the new rule object
		return ret;
	}

	/** Updates an existing rule variable part or adds a new variable part with
	 *  a new variable edit form
	 * 
	 * @param newrvef -> new variable edit form to base on
	 * @param oldrvef -> old variable edit form to be updated
	 * @param rdform -> rule main detail edit form
	 */
	public void updateVariable(RuleVariableEditForm newrvef, RuleVariableEditForm oldrvef, RuleDetailsEditForm rdform) {
		
		if (error) return;
		if (newrvef==null) return;
		if (oldrvef==null) return;
		if (rdform==null) return;
		
		// overwrite array list of variables
		// therefore, first delete the entry of original rule if neccessary
		ArrayList<RuleVariablesListForm> variables = rdform.getVariables();
		if (variables==null) variables = new ArrayList<RuleVariablesListForm>();
		RuleVariablesListForm found = null;
		for (RuleVariablesListForm rv:variables) {
			// Entries are matched by the old form's name. For a new entry ("NEW") nothing matches
			// and the row is simply added. With duplicate names, only the last match is removed.
			if (rv.getName().equals(oldrvef.getName())) found = rv;
		}
		if (found!=null) variables.remove(found);

		// add the new entry
		RuleVariablesListForm rvf = new RuleVariablesListForm();
		rvf.setName(newrvef.getName());
		rvf.setPath(newrvef.getPath());
		rvf.setActionedit(true);
		rvf.setActiondelete(true);
		// The edited entry is appended, so it moves to the end of the list even when only its
		// values changed. A null list is replaced by a new one and set back on rdform.
		variables.add(rvf);
		rdform.setVariables(variables);
	}
	
	/** Updates an existing rule extern part or adds a new external part with
	 *  a new extern edit form
	 * 
	 * @param newreef -> new extern edit form to base on
	 * @param oldreef-> old extern edit form to base on
	 * @param rdform -> rule main detail edit form
	 */
	public void updateExtern(RuleExternEditForm newreef, RuleExternEditForm oldreef, RuleDetailsEditForm rdform) {
		
		if (error) return;
		if (newreef==null) return;
		if (oldreef==null) return;
		if (rdform==null) return;

		// overwrite array list of externs
		// therefore, first delete the entry of original rule if neccessary
		ArrayList<RuleExternsListForm> externs = rdform.getExterns();
		if (externs==null) externs = new ArrayList<RuleExternsListForm>();
		RuleExternsListForm found = null;
		for (RuleExternsListForm re:externs) {
			if (re.getName().equals(oldreef.getName())) found = re;
		}
		// Same matching as updateVariable: by old name, last match removed, new row appended at
		// the end.
		if (found!=null) externs.remove(found);
		
		// add the new entry
		RuleExternsListForm ref = new RuleExternsListForm();
		ref.setName(newreef.getName());
		ref.setExtclass(newreef.getExtclass());
		ref.setExtmethod(newreef.getExtmethod());
		ref.setExttext(newreef.getExttext());
		ref.setActionedit(true);
		ref.setActiondelete(true);
		externs.add(ref);
		rdform.setExterns(externs);
	}
	
	/** Updates an existing rule alert part or adds a new rule alert part with
	 *  a new alert edit form
	 * 
	 * @param newraef -> new alert edit form to be based on
	 * @param oldraef -> old alert edit form to be based on
	 * @param rdform -> rule main detail edit form to be modified
	 */
	public void updateAlert(RuleAlertEditForm newraef, RuleAlertEditForm oldraef, RuleDetailsEditForm rdform) {
		
		if (error) return;
		if (newraef==null) return;
		if (oldraef==null) return;
		if (rdform==null) return;
		
		// overwrite array list of alerts
		// therefore, first delete the entry of original rule if neccessary
		ArrayList<RuleAlertsListForm> alerts = rdform.getAlerts();
		if (alerts==null) alerts = new ArrayList<RuleAlertsListForm>();
		RuleAlertsListForm found = null;
		for (RuleAlertsListForm ra:alerts) {
			if (ra.getName().equals(oldraef.getName())) found = ra;
		}
		if (found!=null) alerts.remove(found);
		
		// add the new entry
		RuleAlertsListForm raf = new RuleAlertsListForm();
		raf.setName(newraef.getName());
		raf.setAlertseverity(newraef.getAlertseverity());
		raf.setAlerttext(newraef.getAlerttext());
		raf.setAlerttarget(newraef.getAlerttarget());
		raf.setActionedit(true);
		raf.setActiondelete(true);
		alerts.add(raf);
		rdform.setAlerts(alerts);
	}
	
	/** Updates an existing rule step part or adds a new rule step part with
	 *  a new step edit form
	 * 
	 * @param newrsef -> new step edit form to be based on
	 * @param oldrsef -> old step edit form to be based on
	 * @param rdform -> rule main detail edit form to be modified
	 */
	public void updateStep(RuleStepEditForm newrsef, RuleStepEditForm oldrsef, RuleDetailsEditForm rdform) {
		
		if (error) return;
		if (newrsef==null) return;
		if (oldrsef==null) return;
		if (rdform==null) return;
		
		// overwrite array list of steps
		// therefore, first delete the entry if necccessary
		ArrayList<RuleStepsListForm> steps = rdform.getSteps();
		if (steps==null) steps = new ArrayList<RuleStepsListForm>();
		RuleStepsListForm found = null;
		for (RuleStepsListForm rs:steps) {
			// Steps are keyed by label instead of name. The edited step moves to the end of the
			// list.
			if (rs.getLabel().equals(oldrsef.getLabel())) found = rs;
		}
		if (found!=null) steps.remove(found);
		
		// add the new entry
		RuleStepsListForm rsf = new RuleStepsListForm();
		rsf.setLabel(newrsef.getLabel());
		rsf.setSconstraint(newrsef.getSconstraint());
		rsf.setActiontype(newrsef.getActiontype());
		rsf.setSaction(newrsef.getSaction());
		rsf.setNexttruelabel(newrsef.getNexttruelabel());
		rsf.setNextfalselabel(newrsef.getNextfalselabel());
		rsf.setActionedit(true);
		rsf.setActiondelete(true);
		steps.add(rsf);
		rdform.setSteps(steps);
	}
	
	/** Creates a complete deep copy of one rule
	 * 
	 * @param oldrule
	 * @return
	 */
	public Rule deepcopyRule(Rule oldrule) {
		
		return deepcopyRule(oldrule, "");

	}
	
	/** Creates a complete deep copy of one rule with change of id on the fly
	 *  Sets the spelled ruleid. If newid is empty, then the ruleid of the oldrule 
	 *  is taken, if existent. If oldrule is null, an empty rule object is returned
	 * 
	 * @param oldrule
	 * @param newid
	 * @return
	 */
	public Rule deepcopyRule(Rule oldrule, String newid) {
		
		// On error or a null oldrule this Rule is returned without setMain being called. The
		// one-argument overload passes "".
		Rule newrule = new Rule();
		
		// A null id is treated as "", which means the old rule id is kept. If oldrule has no main
		// part, the id stays "" for all parts.
		if (newid==null) newid = "";
		if (error) return newrule;
		if (oldrule==null) return newrule;
		
		if (newid.equals("")) {
			if (oldrule.getMain()!=null) newid = oldrule.getMain().getRuleid();
		}
		
		// set content for main rule object
		RuleMain main = new RuleMain();
		if (oldrule.getMain()!=null) {
			// we take over everything, the ruleid is set to newid
			main.setRuleid(newid);
			main.setDescription(oldrule.getMain().getDescription());
			main.setRuletype(oldrule.getMain().getRuletype());
			main.setPottype(oldrule.getMain().getPottype());
			main.setBalltype(oldrule.getMain().getBalltype());
			main.setBallusage(oldrule.getMain().getBallusage());
			main.setExtclass(oldrule.getMain().getExtclass());
			main.setExtmethod(oldrule.getMain().getExtmethod());
			main.setCreated(oldrule.getMain().getCreated());
			main.setModified(oldrule.getMain().getModified());
			main.setProctype(oldrule.getMain().getProctype());
			main.setDeleted(oldrule.getMain().getDeleted());
			main.setLastmod(oldrule.getMain().getLastmod());
		}
		newrule.setMain(main);
		
		// loop over variables
		if (oldrule.getVariables()!=null) {
			RuleVariable newvar;
			for (RuleVariable oldvar:oldrule.getVariables()) {
				newvar = new RuleVariable();
				newvar.setRuleid(newid);
				newvar.setName(oldvar.getName());
				newvar.setPath(oldvar.getPath());
				newvar.setDeleted(oldvar.getDeleted());
				newvar.setLastmod(oldvar.getLastmod());
				newrule.addVariable(newvar);
			}

		}
		
		// loop over externs
		if (oldrule.getExterns()!=null) {
			RuleExtern newext;
			for (RuleExtern oldext:oldrule.getExterns()) {
				newext = new RuleExtern();
				newext.setRuleid(newid);
				newext.setName(oldext.getName());
				newext.setExtclass(oldext.getExtclass());
				newext.setExtmethod(oldext.getExtmethod());
				newext.setExttext(oldext.getExttext());
				newext.setDeleted(oldext.getDeleted());
				newext.setLastmod(oldext.getLastmod());
				newrule.addExtern(newext);
			}

		}
		
		// loop over alerts
		if (oldrule.getAlerts()!=null) {
			RuleAlert newale;
			for (RuleAlert oldale:oldrule.getAlerts()) {
				newale = new RuleAlert();
				newale.setRuleid(newid);
				newale.setName(oldale.getName());
				newale.setAlertseverity(oldale.getAlertseverity());
				newale.setAlerttext(oldale.getAlerttext());
				newale.setAlerttarget(oldale.getAlerttarget());
				newale.setDeleted(oldale.getDeleted());
				newale.setLastmod(oldale.getLastmod());
				newrule.addAlert(newale);
			}

		}
		
		// loop over steps
		if (oldrule.getSteps()!=null) {
			RuleStep newstep;
			for (RuleStep oldstep:oldrule.getSteps()) {
				newstep = new RuleStep();
				newstep.setRuleid(newid);
				newstep.setLabel(oldstep.getLabel());
				newstep.setActiontype(oldstep.getActiontype());
				newstep.setSaction(oldstep.getSaction());
				newstep.setSconstraint(oldstep.getSconstraint());
				newstep.setNexttruelabel(oldstep.getNexttruelabel());
				newstep.setNextfalselabel(oldstep.getNextfalselabel());
				newstep.setDeleted(oldstep.getDeleted());
				newstep.setLastmod(oldstep.getLastmod());
				newrule.addStep(newstep);
			}
			
		}

		return newrule;
	
	}
	
	/** Read all details of a given rule and creates a rule detail form from it
	 * 
	 * @param rule
	 * @return
	 */
	public RuleDetailsEditForm getRuleDetailEditForm(Rule rule) {
		
		RuleDetailsEditForm ret = new RuleDetailsEditForm();
	
		if (error) return ret;
		if (rule==null) return ret;
		
		// start with main rule
		RuleMainEditForm main = new RuleMainEditForm();
		if (rule.getMain()!=null) {
			// Only these six main fields reach the details form. extclass, extmethod and proctype
			// stay at the form's defaults.
			main.setRuleid(rule.getMain().getRuleid());
			main.setDescription(rule.getMain().getDescription());
			main.setRuletype(rule.getMain().getRuletype());
			main.setPottype(rule.getMain().getPottype());
			main.setBalltype(rule.getMain().getBalltype());
			main.setBallusage(rule.getMain().getBallusage());
		}
		ret.setMain(main);
		
		// continue with related rule parts
		// -> variables
		ArrayList<RuleVariablesListForm> variables = new ArrayList<RuleVariablesListForm>();
		if (rule.getVariables()!=null) {
			RuleVariablesListForm rvf;
			for (RuleVariable rv:rule.getVariables()) {
				rvf = new RuleVariablesListForm();
				rvf.setName(rv.getName());
				rvf.setPath(rv.getPath());
				rvf.setActionedit(true);
				rvf.setActiondelete(true);
				variables.add(rvf);
			}
		}
		ret.setVariables(variables);

		// -> externs
		ArrayList<RuleExternsListForm> externs = new ArrayList<RuleExternsListForm>();
		if (rule.getExterns()!=null) {
			RuleExternsListForm ref;
			for (RuleExtern re:rule.getExterns()) {
				ref = new RuleExternsListForm();
				ref.setName(re.getName());
				ref.setExtclass(re.getExtclass());
				ref.setExtmethod(re.getExtmethod());
				ref.setExttext(re.getExttext());
				ref.setActionedit(true);
				ref.setActiondelete(true);
				externs.add(ref);
			}
		}
		ret.setExterns(externs);
		
		// -> alerts
		ArrayList<RuleAlertsListForm> alerts = new ArrayList<RuleAlertsListForm>();
		if (rule.getAlerts()!=null) {
			RuleAlertsListForm raf;
			for (RuleAlert ra:rule.getAlerts()) {
				raf = new RuleAlertsListForm();
				raf.setName(ra.getName());
				raf.setAlertseverity(ra.getAlertseverity());
				raf.setAlerttext(ra.getAlerttext());
				raf.setAlerttarget(ra.getAlerttarget());
				raf.setActionedit(true);
				raf.setActiondelete(true);
				alerts.add(raf);
			}
		}
		ret.setAlerts(alerts);
		
		// -> steps
		ArrayList<RuleStepsListForm> steps = new ArrayList<RuleStepsListForm>();
		if (rule.getSteps()!=null) {
			RuleStepsListForm rsf;
			for (RuleStep rs:rule.getSteps()) {
				rsf = new RuleStepsListForm();
				rsf.setLabel(rs.getLabel());
				rsf.setSconstraint(rs.getSconstraint());
				rsf.setSaction(rs.getSaction());
				rsf.setActiontype(rs.getActiontype());
				rsf.setNexttruelabel(rs.getNexttruelabel());
				rsf.setNextfalselabel(rs.getNextfalselabel());
				rsf.setActionedit(true);
				rsf.setActiondelete(true);
				steps.add(rsf);
			}
		}
		ret.setSteps(steps);
		
		return ret;
	}
	
	/** Creates a new rule object which can be used for persisting based on
	 *  a given details edit form.
	 *   
	 * @param rdef
	 * @param orimain
	 * @return
	 */
	public Rule getRuleFromDetailEditForm(RuleDetailsEditForm rdef, RuleMain orimain) {
		
		Rule ret = new Rule();
		
		if (error) return ret;
		if (rdef==null) return ret;
		if (orimain==null) return ret;
		
		logg.rulem("getRuleFromDetailEditForm: start");
		
		RuleMain main = new RuleMain();
		// Main fields come from orimain, not from rdef.getMain(). proctype, deleted and lastmod
		// are not carried over, and the parts get no deleted or lastmod value.
		main.setRuleid(orimain.getRuleid());
		main.setDescription(orimain.getDescription());
		main.setRuletype(orimain.getRuletype());
		main.setPottype(orimain.getPottype());
		main.setBalltype(orimain.getBalltype());
		main.setBallusage(orimain.getBallusage());
		main.setExtclass(orimain.getExtclass());
		main.setExtmethod(orimain.getExtmethod());
		main.setCreated(orimain.getCreated());
		main.setModified(orimain.getModified());
		ret.setMain(main);
		
		// continue with related rule parts
		// -> variables
		ArrayList<RuleVariable> variables = new ArrayList<RuleVariable>();
		if (rdef.getVariables()!=null) {
			RuleVariable rv;
			for (RuleVariablesListForm rvf:rdef.getVariables()) {
				rv = new RuleVariable();
				// Every part takes orimain's rule id. saveRuleFull re-tags them anyway before
				// saving.
				rv.setRuleid(orimain.getRuleid());
				rv.setName(rvf.getName());
				rv.setPath(rvf.getPath());
				variables.add(rv);
			}
		}
		ret.setVariables(variables);
		logg.rulem("getRuleFromDetailEditForm: variables in returning Rule:");
		ArrayList<RuleVariable> vs = ret.getVariables();
		if (vs!=null) {
			for (RuleVariable vv:vs) {
				logg.rulem("getRuleFromDetailEditForm: "+vv.getRuleid()+" "+vv.getName()+" "+vv.getPath());
			}
		}
		logg.rulem("getRuleFromDetailEditForm: variables finished");


		// -> externs
		ArrayList<RuleExtern> externs = new ArrayList<RuleExtern>();
		if (rdef.getExterns()!=null) {
			RuleExtern re;
			for (RuleExternsListForm ref:rdef.getExterns()) {
				re = new RuleExtern();
				re.setRuleid(orimain.getRuleid());
				re.setName(ref.getName());
				re.setExtclass(ref.getExtclass());
				re.setExtmethod(ref.getExtmethod());
				re.setExttext(ref.getExttext());
				externs.add(re);
			}
		}
		ret.setExterns(externs);
		
		// -> alerts
		ArrayList<RuleAlert> alerts = new ArrayList<RuleAlert>();
		if (rdef.getAlerts()!=null) {
			RuleAlert ra;
			for (RuleAlertsListForm raf:rdef.getAlerts()) {
				ra = new RuleAlert();
				ra.setRuleid(orimain.getRuleid());
				ra.setName(raf.getName());
				ra.setAlertseverity(raf.getAlertseverity());
				ra.setAlerttext(raf.getAlerttext());
				ra.setAlerttarget(raf.getAlerttarget());
				alerts.add(ra);
			}
		}
		ret.setAlerts(alerts);
		
		// -> steps
		ArrayList<RuleStep> steps = new ArrayList<RuleStep>();
		if (rdef.getSteps()!=null) {
			RuleStep rs;
			for (RuleStepsListForm rsf:rdef.getSteps()) {
				rs = new RuleStep();
				rs.setRuleid(orimain.getRuleid());
				rs.setLabel(rsf.getLabel());
				rs.setSconstraint(rsf.getSconstraint());
				rs.setActiontype(rsf.getActiontype());
				rs.setSaction(rsf.getSaction());
				rs.setNexttruelabel(rsf.getNexttruelabel());
				rs.setNextfalselabel(rsf.getNextfalselabel());
				steps.add(rs);
			}
		}
		ret.setSteps(steps);
		
		return ret;

	}
	
	/** Deletes one row from detail form depending on type of part and key
	 * 
	 * @param rdform
	 * @param obj -> variable/extern/alert/step
	 * @param id -> key id of part
	 */
	public void deleteDetailRow(RuleDetailsEditForm rdform, String obj, String id) {
		
		if (error) return;
		if (rdform==null) return;
		if (obj==null) return;
		if (id==null) return;
		
		RuleVariablesListForm foundrvf = null;
		RuleExternsListForm foundref = null;
		RuleAlertsListForm foundraf = null;
		RuleStepsListForm foundrsf = null;
		ArrayList<RuleVariablesListForm> variables;
		ArrayList<RuleExternsListForm> externs;
		ArrayList<RuleAlertsListForm> alerts;
		ArrayList<RuleStepsListForm> steps;
		
		// select depending on object
		// first, locate the row with object id
		switch (obj) {
		// obj must be exactly "variable", "extern", "alert" or "step". Any other value, or an id
		// not present, changes nothing. With duplicate keys, only the last match is removed.
		case "variable":
			if (rdform.getVariables()!=null) {
				for (RuleVariablesListForm rvf:rdform.getVariables()) {
					if (rvf.getName().equals(id)) foundrvf = rvf;
				}
			}
			if (foundrvf!=null) {
				variables = rdform.getVariables();
				if (variables!=null) {
					variables.remove(foundrvf);
					rdform.setVariables(variables);
				}
			}
			break;
		case "extern":
			if (rdform.getExterns()!=null) {
				for (RuleExternsListForm ref:rdform.getExterns()) {
					if (ref.getName().equals(id)) foundref = ref;
				}
			}
			if (foundref!=null) {
				externs = rdform.getExterns();
				if (externs!=null) {
					externs.remove(foundref);
					rdform.setExterns(externs);
				}
			}
			break;
		case "alert":
			if (rdform.getAlerts()!=null) {
				for (RuleAlertsListForm raf:rdform.getAlerts()) {
					if (raf.getName().equals(id)) foundraf = raf;
				}
			}
			if (foundraf!=null) {
				alerts = rdform.getAlerts();
				if (alerts!=null) {
					alerts.remove(foundraf);
					rdform.setAlerts(alerts);
				}
			}
			break;
		case "step":
			if (rdform.getSteps()!=null) {
				for (RuleStepsListForm rsf:rdform.getSteps()) {
					if (rsf.getLabel().equals(id)) foundrsf = rsf;
				}
			}
			if (foundrsf!=null) {
				steps = rdform.getSteps();
				if (steps!=null) {
					steps.remove(foundrsf);
					rdform.setSteps(steps);
				}
			}
			break;
		default:
			break;
		}
		
	}
	
	/** Gets rule variable edit form for a given variable name
	 * 
	 * @param rdform
	 * @param id
	 * @return
	 */
	public RuleVariableEditForm getRuleVariableEditForm(RuleDetailsEditForm rdform, String id) {
		RuleVariableEditForm ret = new RuleVariableEditForm();
	
		// A null id or null list yields the "NEW" placeholder. An id not found in a non-null list
		// yields a blank form that is not named "NEW". When keys repeat, the last match wins. The
		// same applies to the three methods below.
		if ((rdform==null) || (id==null) || (rdform.getVariables()==null)) {
			ret.setName("NEW");
			return ret;
		}

		for (RuleVariablesListForm rvf:rdform.getVariables()) {
			if (rvf.getName().equals(id)) {
				ret.setName(rvf.getName());
				ret.setPath(rvf.getPath());
			}
		}

		return ret;
	}
	
	/** Gets rule extern edit form for a given rule name from details form
	 * 
	 * @param rdform
	 * @param id
	 * @return
	 */
	public RuleExternEditForm getRuleExternEditForm(RuleDetailsEditForm rdform, String id) {
		RuleExternEditForm ret = new RuleExternEditForm();
	
		if ((rdform==null) || (id==null) || (rdform.getExterns()==null)) {
			ret.setName("NEW");
			return ret;
		}

		for (RuleExternsListForm ref:rdform.getExterns()) {
			if (ref.getName().equals(id)) {
				ret.setName(ref.getName());
				ret.setExtclass(ref.getExtclass());
				ret.setExtmethod(ref.getExtmethod());
				ret.setExttext(ref.getExttext());
			}
		}

		return ret;
	}
	
	/** Gets rule alert edit form for a given rule name from details form
	 * 
	 * @param rdform
	 * @param id
	 * @return
	 */
	public RuleAlertEditForm getRuleAlertEditForm(RuleDetailsEditForm rdform, String id) {
		RuleAlertEditForm ret = new RuleAlertEditForm();
	
		if ((rdform==null) || (id==null) || (rdform.getAlerts()==null)) {
			ret.setName("NEW");
			return ret;
		}

		for (RuleAlertsListForm raf:rdform.getAlerts()) {
			if (raf.getName().equals(id)) {
				ret.setName(raf.getName());
				ret.setAlertseverity(raf.getAlertseverity());
				ret.setAlerttext(raf.getAlerttext());
				ret.setAlerttarget(raf.getAlerttarget());
			}
		}

		return ret;
	}
	
	/** Gets rule step edit form for a given rule name from details form
	 * 
	 * @param rdform
	 * @param id
	 * @return
	 */
	public RuleStepEditForm getRuleStepEditForm(RuleDetailsEditForm rdform, String id) {
		RuleStepEditForm ret = new RuleStepEditForm();
	
		if ((rdform==null) || (id==null) || (rdform.getSteps()==null)) {
			ret.setLabel("NEW");
			return ret;
		}

		for (RuleStepsListForm rsf:rdform.getSteps()) {
			if (rsf.getLabel().equals(id)) {
				ret.setLabel(rsf.getLabel());
				ret.setSconstraint(rsf.getSconstraint());
				ret.setSaction(rsf.getSaction());
				ret.setActiontype(rsf.getActiontype());
				ret.setNexttruelabel(rsf.getNexttruelabel());
				ret.setNextfalselabel(rsf.getNextfalselabel());
			}
		}

		return ret;
	}
	
	/** Creates a list of known rule type values
	 * 
	 * @return
	 */
	public HashMap<String, String> listOfRuleTypes() {
		
		// The "EXT" key matches the rule type that checkRuleMainEditForm requires an external
		// class for. A HashMap gives no fixed display order.
		HashMap<String, String> ret = new HashMap<String, String>();
		
		ret.put("INT", TextUtil.text("RULETYPEINT"));
		ret.put("EXT", TextUtil.text("RULETYPEEXT"));

		return ret;
	}
	
	/** Creates a list of known ball usage values
	 * 
	 * @return
	 */
	public HashMap<String, String> listOfBallUsages() {
		
		HashMap<String, String> ret = new HashMap<String, String>();
		
		ret.put("SINGLE", TextUtil.text("BALLUSAGESINGLE"));
		ret.put("MULTI", TextUtil.text("BALLUSAGEMULTI"));
		ret.put("CONTEXT", TextUtil.text("BALLUSAGECONTEXT"));
		ret.put("SPLIT", TextUtil.text("BALLUSAGESPLIT"));
		ret.put("WAKEUP", TextUtil.text("BALLUSAGEWAKEUP"));

		return ret;
	}
	
	/** Creates a list of known action types for step parts in rule
	 * 
	 * @return
	 */
	public TreeMap<String, String> listOfActionTypes() {
		
		TreeMap<String, String> ret = new TreeMap<String, String>();
		
		// TreeMap orders by key, so the list reads ALERT, CONFIRMEVENT, EXTERN, LET, SETACTIVE,
		// SETDELETED, SETINACTIVE, SETPAUSED.
		ret.put("LET", TextUtil.text("LET"));
		ret.put("SETACTIVE", TextUtil.text("SETACTIVE"));
		ret.put("SETPAUSED", TextUtil.text("SETPAUSED"));
		ret.put("SETINACTIVE", TextUtil.text("SETINACTIVE"));
		ret.put("SETDELETED", TextUtil.text("SETDELETED"));
		ret.put("ALERT", TextUtil.text("ALERT"));
		ret.put("CONFIRMEVENT", TextUtil.text("CONFIRMEVENT"));
		ret.put("EXTERN", TextUtil.text("EXTERN"));

		return ret;
	}
	
	/** Creates a list of known alert severities
	 * 
	 * @return
	 */
	public TreeMap<String, String> listOfAlertSeverities() {
		
		TreeMap<String, String> ret = new TreeMap<String, String>();
		
		ret.put("INFO", TextUtil.text("INFO"));
		ret.put("WARNING", TextUtil.text("WARNING"));
		ret.put("ERROR", TextUtil.text("ERROR"));

		return ret;
	}
	
	/** Returns the list of known plugins for RULE activity
	 *  returns NONE if none is found
	 *  
	 * @return
	 */
	public TreeMap<String, String> listOfPlugins() {
		TreeMap<String, String> ret = new TreeMap<String, String>();
		
		if (error) return ret;
		if (ident.configRepo==null) return ret;
		
		// Plugin ids serve as both key and label.
		ArrayList<Plugin> plugins = ident.configRepo.getPluginsByUsage("PURULE", 0);
		if (plugins!=null) {
			for (Plugin pl:plugins) {
				ret.put(pl.getPluginid(), pl.getPluginid());
			}
		}
		// "NONE" stands in when no PURULE plugin is found. checkRuleMainEditForm and
		// checkRuleExternEditForm reject "NONE" as an external class. With no plugins, neither an
		// EXT rule nor an extern part can be saved.
		if (ret.isEmpty()) { ret.put("NONE", "NONE"); }
		
		return ret;
	}
	
	/** Creates a list of processing types
	 * 
	 * @return
	 */
	public TreeMap<Integer, String> listOfProcTypes() {
		
		TreeMap<Integer, String> ret = new TreeMap<Integer, String>();
		
		// Integer keys sort as -1, 0, 1, so the list shows Synchronous, Both, Asynchronous. These
		// labels are fixed English text and are not passed through TextUtil.
		ret.put(1, "Asynchronous");
		ret.put(-1, "Synchronous");
		ret.put(0, "Both");

		return ret;
	}
	
	/** List of all known attributes, either fixed or flexible
	 * 
	 * @param rule
	 * @return
	 */
	public TreeMap<String, String> listOfAttributes(Rule rule) {
		
		TreeMap<String, String> ret = new TreeMap<String, String>();
		
		String val = "";
		
		if (error) return ret;
		if (rule==null) return ret;
		if (rule.getMain()==null) return ret;
		if (ident.attrUtil==null) return ret;
		
		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		
		// main values for ball
		// if there is a balltype, there are some select-able attributes
		ArrayList<BallType> bts = er.readBallTypeBy("balltype", rule.getMain().getBalltype());
		if ((bts!=null) && (bts.size()>0)) {
			val = "BALL:type"; ret.put(val, val);
			val = "BALL:matchkey"; ret.put(val, val);
			val = "BALL:matchval"; ret.put(val, val);
			val = "BALL:prop0"; ret.put(val, val);
			val = "BALL:prop1"; ret.put(val, val);
			val = "BALL:prop2"; ret.put(val, val);
			val = "BALL:prop3"; ret.put(val, val);
			val = "BALL:prop4"; ret.put(val, val);
			val = "BALL:prop5"; ret.put(val, val);
			val = "BALL:prop6"; ret.put(val, val);
			val = "BALL:prop7"; ret.put(val, val);
			val = "BALL:prop8"; ret.put(val, val);
			val = "BALL:prop9"; ret.put(val, val);
			val = "BALL:usage"; ret.put(val, val);
			// attribute names defined in the ball type
			try {
				// An exception while reading the ball type attributes is ignored. The fixed BALL
				// entries added above remain.
				BallType bt = bts.get(0);
				ArrayList<String> ats = ident.attrUtil.getNodeList(bt.getAttr());
				for (String at:ats) {
					val = "BALA:"+at;
					ret.put(val, val);
				}
			} catch (Exception e) { ; }
		}
		
		// values for fixed and flexi attribute
		// if there is a pottype, attributes from PotType are available
		ArrayList<PotType> pts = er.readPotTypeBy("pottype", rule.getMain().getPottype());
		if ((pts!=null) && (pts.size()>0)) {
			val = "POT:type"; ret.put(val, val);
			val = "POT:matchkey0"; ret.put(val, val);
			val = "POT:matchkey1"; ret.put(val, val);
			val = "POT:matchkey2"; ret.put(val, val);
			val = "POT:matchkey3"; ret.put(val, val);
			val = "POT:matchkey4"; ret.put(val, val);
			val = "POT:matchval0"; ret.put(val, val);
			val = "POT:matchval1"; ret.put(val, val);
			val = "POT:matchval2"; ret.put(val, val);
			val = "POT:matchval3"; ret.put(val, val);
			val = "POT:matchval4"; ret.put(val, val);
			val = "POT:prop0"; ret.put(val, val);
			val = "POT:prop1"; ret.put(val, val);
			val = "POT:prop2"; ret.put(val, val);
			val = "POT:prop3"; ret.put(val, val);
			val = "POT:prop4"; ret.put(val, val);
			val = "POT:prop5"; ret.put(val, val);
			val = "POT:prop6"; ret.put(val, val);
			val = "POT:prop7"; ret.put(val, val);
			val = "POT:prop8"; ret.put(val, val);
			val = "POT:prop9"; ret.put(val, val);
			// fixed and flexible attribute names defined in the pot type
			PotType pt = pts.get(0);
			ArrayList<String> ats = ident.attrUtil.getNodeList(pt.getFixed());
			for (String at:ats) {
				val = "PTFX:"+at;
				ret.put(val, val);
			}
			// Both PTFX and POFX are built from the pot type's fixed list, so each fixed name
			// appears under two prefixes. POFL takes the flexible list.
			for (String at:ats) {
				val = "POFX:"+at;
				ret.put(val, val);
			}
			ats = ident.attrUtil.getNodeList(pt.getFlexi());
			for (String at:ats) {
				val = "POFL:"+at;
				ret.put(val, val);
			}
		}
		
		er.destroy();
		
		return ret;
	}
	
	/** Debug: writes content of a rule list selection form to log file
	 * 
	 * @param method
	 * @param rf
	 */
	public void logRuleListSelForm(String method, RuleListSelForm rf) {
		if (error) return;
		if (method==null) return;
		if (rf==null) return;
	
		// method is placed directly before the form name with no separator, so callers may want to
		// end it with a space.
		logg.rulem("***** "+method+"RuleListSelForm start:");
		logg.rulem("ruleid: "+rf.getRuleid());
		logg.rulem("description: "+rf.getDescription());
		logg.rulem("pottype: "+rf.getPottype());
		logg.rulem("balltype: "+rf.getBalltype());
		logg.rulem("***** "+method+"RuleListSelForm end");		
	
	}

	/** Debug: writes content of a rule main list form to log file
	 * 
	 * @param method
	 * @param rmlist
	 */
	public void logRuleListFormList(String method, ArrayList<RuleListForm> rmlist) {
		if (error) return;
		if (method==null) return;
		if (rmlist==null) return;
	
		logg.rulem("***** "+method+"RuleListFormList start:");
		for (RuleListForm rl:rmlist) {
			logg.rulem(rl.getRuleid()+"/"+rl.getDescription()+"/"+rl.getPottype()+"/"+rl.getBalltype());
		}
		logg.rulem("***** "+method+"RuleListFormList end");
	}

	/**  Debug: writes content of a rule object to log file
	 * 
	 * @param method
	 * @param rule
	 */
	public void logRule(String method, Rule rule) {
		if (error) return;
		if (method==null) return;
		if (rule==null) return;
	
		logg.rulem("***** "+method+"Rule start:");
		if (rule.getMain()!=null) {
			logg.rulem("***** Main part:");
			logg.rulem("Id: "+rule.getMain().getRuleid());
			logg.rulem("Description: "+rule.getMain().getDescription());
			logg.rulem("ruletype: "+rule.getMain().getRuletype());
			logg.rulem("pottype: "+rule.getMain().getPottype());
			logg.rulem("balltype: "+rule.getMain().getBalltype());
			logg.rulem("ballusage: "+rule.getMain().getBallusage());
			logg.rulem("extclass: "+rule.getMain().getExtclass());
			logg.rulem("extmethod: "+rule.getMain().getExtmethod());
		}

		logg.rulem("***** Variables:");
		if (rule.getVariables()!=null) {
			for (RuleVariable rv:rule.getVariables()) {
				logg.rulem(rv.getRuleid()+"/"+rv.getName()+"/"+rv.getPath());
			}
		}
		
		logg.rulem("***** Externs:");
		if (rule.getExterns()!=null) {
			for (RuleExtern re:rule.getExterns()) {
				logg.rulem(re.getRuleid()+"/"+re.getName()+"/"+
						re.getExtclass()+"/"+re.getExtmethod()+"/"+re.getExttext());
			}
		}

		logg.rulem("***** Alerts:");
		if (rule.getAlerts()!=null) {
			for (RuleAlert ra:rule.getAlerts()) {
				logg.rulem(ra.getRuleid()+"/"+ra.getName()+"/"+
						ra.getAlertseverity()+"/"+ra.getAlerttext()+"/"+ra.getAlerttarget());
			}
		}

		logg.rulem("***** Steps:");
		if (rule.getSteps()!=null) {
			for (RuleStep rs:rule.getSteps()) {
				logg.rulem(rs.getRuleid()+"/"+rs.getLabel()+"/"+
						rs.getSconstraint()+"/"+rs.getActiontype()+"/"+
						rs.getSaction()+"/"+rs.getNexttruelabel()+"/"+rs.getNextfalselabel());
			}
		}

		logg.rulem("***** "+method+"Rule end");
	}
	
	/** Debug: writes content of a rule main edit form to log file
	 * 
	 * @param method
	 * @param rf
	 */
	public void logRuleMainEditForm(String method, RuleMainEditForm rf) {
		if (error) return;
		if (method==null) return;
		if (rf==null) return;
	
		logg.rulem("***** "+method+"RuleMainEditForm start:");
		logg.rulem("ID:"+rf.getRuleid());
		logg.rulem("description:"+rf.getDescription());
		logg.rulem("ruletype:"+rf.getRuletype());
		logg.rulem("pottype:"+rf.getPottype());
		logg.rulem("balltype:"+rf.getBalltype());
		logg.rulem("ballusage:"+rf.getBallusage());
		logg.rulem("extclass:"+rf.getExtclass());
		logg.rulem("extmethod:"+rf.getExtmethod());

		logg.rulem("***** "+method+"RuleMainEditForm end");		

	}
	
	/** Debug: writes content of an alert edit form to log file
	 * 
	 * @param method
	 * @param rf
	 */
	public void logRuleAlertEditForm(String method, RuleAlertEditForm rf) {
		if (error) return;
		if (method==null) return;
		if (rf==null) return;
	
		logg.rulem("***** "+method+"RuleAlertEditForm start:");
		logg.rulem("name: "+rf.getName());
		logg.rulem("severity: "+rf.getAlertseverity());
		logg.rulem("text: "+rf.getAlerttext());
		logg.rulem("target: "+rf.getAlerttarget());

		logg.rulem("***** "+method+"RuleAlertEditForm end");
		
	}

	/** Debug: writes content of a rule detail edit form to log file
	 * 
	 * @param method
	 * @param rd
	 */
	public void logRuleDetailsEditForm(String method, RuleDetailsEditForm rd) {
		if (error) return;
		if (method==null) return;
		if (rd==null) return;
	
		logg.rulem("***** "+method+"RuleDetailsEditForm start:");
		
		logg.rulem("***** Main:");
		if (rd.getMain()!=null) {
			logg.rulem("ID:"+rd.getMain().getRuleid());
			logg.rulem("description:"+rd.getMain().getDescription());
			logg.rulem("ruletype:"+rd.getMain().getRuletype());
			logg.rulem("pottype:"+rd.getMain().getPottype());
			logg.rulem("balltype:"+rd.getMain().getBalltype());
			logg.rulem("ballusage:"+rd.getMain().getBallusage());
			logg.rulem("extclass:"+rd.getMain().getExtclass());
			logg.rulem("extmethod:"+rd.getMain().getExtmethod());
		}
		
		logg.rulem("***** Variables:");
		if (rd.getVariables()!=null) {
			for (RuleVariablesListForm rv:rd.getVariables()) {
				logg.rulem(rv.getName()+"/"+rv.getPath());
			}
		}
		
		logg.rulem("***** Externs:");
		if (rd.getExterns()!=null) {
			for (RuleExternsListForm re:rd.getExterns()) {
				logg.rulem(re.getName()+"/"+re.getExtclass()+"/"+
						re.getExtmethod()+"/"+re.getExttext());
			}
		}

		logg.rulem("***** Alerts:");
		if (rd.getAlerts()!=null) {
			for (RuleAlertsListForm ra:rd.getAlerts()) {
				logg.rulem(ra.getName()+"/"+ra.getAlertseverity()+"/"+
						ra.getAlerttext()+"/"+ra.getAlerttarget());
			}
		}

		logg.rulem("***** Steps:");
		if (rd.getSteps()!=null) {
			for (RuleStepsListForm rs:rd.getSteps()) {
				logg.rulem(rs.getLabel()+"/"+rs.getSconstraint()+"/"+
						rs.getActiontype()+"/"+rs.getSaction()+"/"+
						rs.getNexttruelabel()+"/"+rs.getNextfalselabel());
			}
		}
		
		logg.rulem("***** "+method+"RuleDetailsEditForm end");

	}

	/** Debug: writes content of rule extern edit form to log file
	 * 
	 * @param method
	 * @param re
	 */
	public void logRuleExternEditForm(String method, RuleExternEditForm re) {
		if (error) return;
		if (method==null) return;
		if (re==null) return;
	
		logg.rulem("***** "+method+"RuleExternEditForm start:");
		logg.rulem("name: "+re.getName());
		logg.rulem("extclass: "+re.getExtclass());
		logg.rulem("extmethod: "+re.getExtmethod());
		logg.rulem("exttext: "+re.getExttext());

		logg.rulem("***** "+method+"RuleExternEditForm end");		
	}

	/** Debug: writes content of rule step edit form to log file
	 * 
	 * @param method
	 * @param rs
	 */
	public void logRuleStepEditForm(String method, RuleStepEditForm rs) {
		if (error) return;
		if (method==null) return;
		if (rs==null) return;
	
		logg.rulem("***** "+method+"RuleStepEditForm start:");
		logg.rulem("label: "+rs.getLabel());
		logg.rulem("constraint: "+rs.getSconstraint());
		logg.rulem("actiontype: "+rs.getActiontype());
		logg.rulem("action: "+rs.getSaction());
		logg.rulem("true label: "+rs.getNexttruelabel());
		logg.rulem("false label: "+rs.getNextfalselabel());

		logg.rulem("***** "+method+"RuleStepEditForm end");
		
	}

	/** Debug: writes content of a rule variable edit form to log file
	 * 
	 * @param method
	 * @param rv
	 */
	public void logRuleVariableEditForm(String method, RuleVariableEditForm rv) {
		if (error) return;
		if (method==null) return;
		if (rv==null) return;
	
		logg.rulem("***** "+method+"RuleVariableEditForm start:");
		logg.rulem("name: "+rv.getName());
		logg.rulem("path: "+rv.getPath());
		
		logg.rulem("***** "+method+"RuleVariableEditForm end");		
	}
	
	/** Clears all session objects related to rule
	 * 
	 * @param session
	 */
	public void clearSession(HttpSession session) {
		
		if (error) return;
		if (session==null) return;
		
		try {
			// These names must match the attributes the controllers store. Any exception, for
			// example IllegalStateException on an invalidated session, is ignored, and the
			// remaining attributes are then not removed.
			session.removeAttribute("rmef");
			session.removeAttribute("rule");
			session.removeAttribute("orirule");
			session.removeAttribute("rdform");
			session.removeAttribute("rulemain");
			session.removeAttribute("rvef");
			session.removeAttribute("reef");
			session.removeAttribute("raef");
			session.removeAttribute("rsef");
			session.removeAttribute("orirvef");
			session.removeAttribute("orireef");
			session.removeAttribute("oriraef");
			session.removeAttribute("orirsef");
		} catch (Exception e) { ; }
		
	}
}
