package sygr.pots.app.util;

import jakarta.servlet.http.HttpSession;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.TreeMap;

import sygr.pots.app.model.form.RuleDetailsEditForm;
import sygr.pots.app.model.form.RuleMainEditForm;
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

public class RuleMainUtil {

	// ****************************************************************************
	// internals
	// ****************************************************************************
	Ident       ident = null;
	LogUtil     logg = null;
	boolean     error = false;

	// *************************************************************************************
	// constructor
	// *************************************************************************************
	public RuleMainUtil(Ident i) {
		// A missing Ident or repository factory sets error. Every method then returns an empty
		// result, a FATAL_ERROR text or nothing, and never touches the repository.
		if(      i == null
				|| i.eru == null ) {
			error = true;
		} else {
			ident = i;
			// Uses the Ident's logger when it has one, and otherwise creates a private one.
			logg = (ident.logg==null?new LogUtil(ident):ident.logg);
		}
	} // end of constructor
	// ****************************************************************************
	// ****************************************************************************

	public ArrayList<sygr.pots.app.model.form.RuleListForm> getRuleList(WebId webid, String ruleid, String description, String pottype, String balltype) {

		ArrayList<sygr.pots.app.model.form.RuleListForm> ret = new ArrayList<sygr.pots.app.model.form.RuleListForm>();
		if(error) return ret;
		if(webid == null
				|| ruleid == null
				|| description == null
				|| pottype == null
				|| balltype == null) {
			return ret;
		}

		if(ident.au == null) {
			return ret;
		}
		
		logg.rulem("getRuleList: start");

		// get repo
		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);

		// With every filter empty, the rule id filter becomes "%" so that readRuleForEdit gets a
		// pattern instead of four empty strings.
		if(ruleid.equals("")
				&& description.equals("")
				&& pottype.equals("")
				&& balltype.equals("")) ruleid = "%";

		// get rule list for edit
		ArrayList<Rule> rulel = er.readRuleForEdit(ruleid, description, pottype, balltype);
		// The repository is released right after the read, because the loop below works only on
		// the rules already loaded.
		er.destroy();
		if(      rulel == null
				|| rulel.size() == 0) {
			return ret;
		}

		// prepare return
		for(Rule rule:rulel) {
			
			if(rule.getMain() == null) continue;
			
			// check authorization
			if(!ident.au.fits(webid, "MAINTAINPT", rule.getMain().getPottype())) continue;
			if(!ident.au.fits(webid, "MAINTAINBT", rule.getMain().getBalltype())) continue;
			
			// authorized
			sygr.pots.app.model.form.RuleListForm rf = new sygr.pots.app.model.form.RuleListForm();
			rf.setRuleid(rule.getMain().getRuleid());
			rf.setDescription(rule.getMain().getDescription());
			rf.setPottype(rule.getMain().getPottype());
			rf.setBalltype(rule.getMain().getBalltype());
			rf.setActionedit(true);
			rf.setActiondelete(true);
			rf.setActioncopy(true);
			ret.add(rf);
		}
		
		// sort
		try {
			// If sorting fails, the exception is swallowed and the list is returned in repository
			// order.
			Collections.sort(ret);
		} catch (Exception e) {
		}

		return ret;
	} // end of getRuleList

	// ****************************************************************************
	
	public void deleteRule(WebId webid, String ruleid) {

		if(error) return;
		if(webid == null
				|| ruleid == null) {
			return;
		}

		// get repositories
		if(ident.au == null) {
			return;
		}
		if(ident.imu == null) {
			return;
		}

		logg.rulem("deleteRule: start, ruleid = " + ruleid);

		// get repo
		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		ArrayList<Rule> rulel = er.readRuleBy("ruleid", ruleid);
		if(rulel != null) {
			for(Rule rule:rulel) {
				
				if(rule.getMain() == null) continue;
				
				// check authorization
				if(!ident.au.fits(webid, "MAINTAINPT", rule.getMain().getPottype())) continue;
				if(!ident.au.fits(webid, "MAINTAINBT", rule.getMain().getBalltype())) continue;
				
				// authorized
				er.save(rule, true, true);
				er.createAuditLog("DELETE", webid.getUsername(), rule.getMain());
				
				// also delete link, if exists
				ArrayList<BallPotRuleLink> bprl = er.readBallPotRuleLinkBy("ruleid", ruleid, null, null);
				if(      bprl != null
						&& bprl.size() > 0) {
					for(BallPotRuleLink bpr:bprl) {
						bpr.setDeleted(true);
						er.save(bpr, true);
						er.createAuditLog("DELETE", webid.getUsername(), bpr);
					}					
				} // end link

			} // end for

		} // end rule exists

		er.destroy();

		// prepare internal message
		InternalMessage msg = new InternalMessage();
		msg.setMsgtype("RELOADCONFIG");
		msg.addparam("CONFIGCHANGERULE", ruleid);
		msg.addparam("CONFIGCHANGEBPRLINK", "");

		// send internal message
		ident.imu.send("ALL", "", msg, false);
		ident.reloadConfig(msg);

	} // end of deleteRule

	// ****************************************************************************
	// ****************************************************************************
	// ****************************************************************************
	// ****************************************************************************
	// ****************************************************************************

	public String checkRuleMainEditForm(WebId webid, sygr.pots.app.model.form.RuleMainEditForm rmef, String action) {

		String ret = "";
		if(error) return TextUtil.text("FATAL_ERROR");
		if(webid == null
				|| rmef == null
				|| action == null) {
			return TextUtil.text("FATAL_ERROR"); 
		}

		// The form getters must return non-null values, because equals is called on each of them
		// directly.
		if(rmef.getRuleid().equals("")) return TextUtil.text("RULEMEDITERR_NOVALUE1");
		// "NEW" is the placeholder id set by prepareRuleNew and by copying, so it must be replaced
		// by a real id before saving.
		if(rmef.getRuleid().equals("NEW")) return TextUtil.text("RULEMEDITERR_NOVALUE1");
		if(rmef.getRuletype().equals("")) return TextUtil.text("RULEMEDITERR_NOVALUE2");
		if(rmef.getPottype().equals("")) return TextUtil.text("RULEMEDITERR_NOVALUE3");
		if(rmef.getBalltype().equals("")) return TextUtil.text("RULEMEDITERR_NOVALUE4");
		if(rmef.getBallusage().equals("")) return TextUtil.text("RULEMEDITERR_NOVALUE5");
		// check authorization
		if(!ident.au.fits(webid, "MAINTAINPT", rmef.getPottype())) return TextUtil.text("NOAUTH");
		if(!ident.au.fits(webid, "MAINTAINBT", rmef.getBalltype())) return TextUtil.text("NOAUTH");

		if(rmef.getRuletype().equals("EXT")) {
			if(rmef.getExtclass().equals("")) return TextUtil.text("RULEMEDITERR_EXT");
			if(rmef.getExtclass().equals("NONE")) return TextUtil.text("RULEMEDITERR_EXT");
		}

		// The duplicate check runs only for "new". Edits reuse their existing id, and saveRuleFull
		// deletes that id before saving again.
		if(action.equals("new")) {
			// check for duplicate rule id
			EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
			ArrayList<Rule> rulel = er.readRuleBy("ruleid", rmef.getRuleid());
			er.destroy();
			if(rulel != null) {
				if(rulel.size() > 0) return TextUtil.text("RULEMEDITERR_DUPL");
			}
		}

		// check trial version
		logg.mdata("check trial version");
		if(ident.reg != null) {
			if(ident.reg.trialversion) {
				EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
				int current = er.count("RULEMAIN");
				logg.mdata("current: "+current);
				logg.mdata("maximum: MAXRULE");
				// The check rejects only when the stored count is already above the limit. With a
				// limit of 10 and 10 rules stored, it passes, and saving makes 11.
				if(current > HelpUtil.trials("MAXRULE")) {
					er.destroy();
					logg.mdata("maximum exceeded, error.");
					return TextUtil.text("TRIALEXCRULE");
				}
				er.destroy();
			}
		}

		return ret;
	} // end of checkRuleMainEditForm

	
	public String checkRuleVariableEditForm(sygr.pots.app.model.form.RuleVariableEditForm rvef) {

		String ret = "";

		if(error) return TextUtil.text("FATAL_ERROR");
		if(rvef == null) return TextUtil.text("FATAL_ERROR");

		if(rvef.getName().equals("")) return TextUtil.text("RULEVEDITERR_NOVALUE1");
		if(rvef.getName().equals("NEW")) return TextUtil.text("RULEVEDITERR_NOVALUE1");
		if(rvef.getPath().equals("")) return TextUtil.text("RULEVEDITERR_NOVALUE2");

		return ret;
	} // end of checkRuleVariableEditForm

	public String checkRuleExternEditForm(sygr.pots.app.model.form.RuleExternEditForm reef) {

		String ret = "";

		if(error) return TextUtil.text("FATAL_ERROR");
		if(reef == null) return TextUtil.text("FATAL_ERROR");

		if(reef.getName().equals("")) return TextUtil.text("RULEEEDITERR_NOVALUE1");
		if(reef.getName().equals("NEW")) return TextUtil.text("RULEEEDITERR_NOVALUE1");
		if(reef.getExtclass().equals("")) return TextUtil.text("RULEEEDITERR_NOVALUE2");
		if(reef.getExtclass().equals("NONE")) return TextUtil.text("RULEEEDITERR_NOVALUE2");
		
		return ret;
	} // end of checkRuleExternEditForm

	public String checkRuleAlertEditForm(sygr.pots.app.model.form.RuleAlertEditForm raef) {

		String ret = "";

		if(error) return TextUtil.text("FATAL_ERROR");
		if(raef == null) return TextUtil.text("FATAL_ERROR");

		if(raef.getName().equals("")) return TextUtil.text("RULEAEDITERR_NOVALUE1");
		if(raef.getName().equals("NEW")) return TextUtil.text("RULEAEDITERR_NOVALUE1");
		if(raef.getAlertseverity().equals("")) return TextUtil.text("RULEAEDITERR_NOVALUE2");
		if(raef.getAlerttarget().equals("")) return TextUtil.text("RULEAEDITERR_NOVALUE3");

		return ret;
	} // end of checkRuleAlertEditForm

	public String checkRuleStepEditForm(sygr.pots.app.model.form.RuleStepEditForm rsef) {

		String ret = "";

		if(error) return TextUtil.text("FATAL_ERROR");
		if(rsef == null) return TextUtil.text("FATAL_ERROR");

		if(rsef.getLabel().equals("")) return TextUtil.text("RULESEDITERR_NOVALUE1");
		if(rsef.getLabel().equals("NEW")) return TextUtil.text("RULESEDITERR_NOVALUE1");

		return ret;
	} // end of checkRuleStepEditForm

	
	// ****************************************************************************
	
	public String saveRuleFull(WebId webid, Rule rule, String action) {
		
		String ret = "";

		if(error) return TextUtil.text("FATAL_ERROR");
		if(webid == null
				|| rule == null
				|| action == null) {
			return TextUtil.text("FATAL_ERROR");
		}
		
		if(rule.getMain() == null) return TextUtil.text("FATAL_ERROR");
		
		// get repositories

		if(ident.au == null) {
			return TextUtil.text("FATAL_ERROR");
		}
		if(ident.imu == null) {
			return TextUtil.text("FATAL_ERROR");
		}
		
		logg.rulem("saveRuleFull: ruleid = " + rule.getMain().getRuleid());

		// check authorization
		if(!ident.au.fits(webid, "MAINTAINPT", rule.getMain().getPottype())) return TextUtil.text("NOAUTH");
		if(!ident.au.fits(webid, "MAINTAINBT", rule.getMain().getBalltype())) return TextUtil.text("NOAUTH");
		
		// get repo
		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		
		String saction = "";
		RuleMain rm = rule.getMain();
		// Only "new" stamps a creation time. On update the created value already on the incoming
		// rule is kept, so it must still carry the stored creation time.
		if(action.equals("new")) {
			rm.setCreated(Instant.now());
			saction = "CREATE";
		} else {
			// delete first, then save
			deleteRule(webid, rule.getMain().getRuleid());
			saction = "UPDATE";
		}
		rm.setModified(Instant.now());
		rule.setMain(rm);
		
		logg.rulem("saveRuleFull: variables in Rule to save:");
		ArrayList<RuleVariable> vs = rule.getVariables();
		if(      vs != null
				&& vs.size() > 0) {
			for(RuleVariable vv:vs) {
				logg.rulem("saveRuleFull: "+vv.getRuleid()+" "+vv.getName()+" "+vv.getPath());
			}
		}
		logg.rulem("saveRuleFull: variables finished");
		
		// set rule id
		ArrayList<RuleVariable> variables = rule.getVariables();
		// Every child row is stamped with the header's rule id before saving. This keeps children
		// keyed to the current id even if they were built under another id, such as one copied
		// from an existing rule.
		if(      variables != null
				&& variables.size() > 0) {
			for(RuleVariable rv:variables) {
				rv.setRuleid(rule.getMain().getRuleid());
			}
		}
		ArrayList<RuleExtern> externs = rule.getExterns();
		if(      externs != null
				&& externs.size() > 0) {
			for(RuleExtern re:externs) {
				re.setRuleid(rule.getMain().getRuleid());
			}
		}
		ArrayList<RuleAlert> alerts = rule.getAlerts();
		if(      alerts != null
				&& alerts.size() > 0) {
			for(RuleAlert ra:alerts) {
				ra.setRuleid(rule.getMain().getRuleid());
			}
		}
		ArrayList<RuleStep> steps = rule.getSteps();
		if(      steps != null
				&& steps.size() > 0) {
			for(RuleStep rs:steps) {
				rs.setRuleid(rule.getMain().getRuleid());
			}
		}
		
		// save rule
		er.save(rule, false, true);
		
		er.createAuditLog(saction, webid.getUsername(), rule.getMain());
		
		// prepare ballpotrulelink
		BallPotRuleLink bprl = new BallPotRuleLink();
		bprl.setBalltype(rule.getMain().getBalltype());
		bprl.setPottype(rule.getMain().getPottype());
		bprl.setRuleid(rule.getMain().getRuleid());
		er.save(bprl, true);
		
		er.createAuditLog(saction, webid.getUsername(), bprl);
		
		er.destroy();

		// prepare internal message
		InternalMessage msg = new InternalMessage();
		msg.setMsgtype("RELOADCONFIG");
		msg.addparam("CONFIGCHANGERULE", rule.getMain().getRuleid());
		msg.addparam("CONFIGCHANGEBPRLINK", "");

		// send internal message
		ident.imu.send("ALL", "", msg, false);
		ident.reloadConfig(msg);
		
		return ret;
	} // end of saveRuleFull
	
	// ****************************************************************************
	
	public Rule prepareRuleNew(sygr.pots.app.model.form.RuleMainEditForm rmef) {

		Rule ret = new Rule();
		
		RuleMain rm = new RuleMain();
		// A new rule starts with the placeholder id "NEW". The form gets the same id, so
		// checkRuleMainEditForm rejects it until a real id is entered.
		rm.setRuleid("NEW");
		rm.setCreated(Instant.now());
		rm.setModified(Instant.now());
		ret.setMain(rm);
		if(rmef != null) rmef.setRuleid("NEW");
		
		return ret;
	} // end of prepareRuleNew

	public Rule prepareRuleEditCopy(String action, String ruleid, sygr.pots.app.model.form.RuleMainEditForm rmef) {

		if(error) return null;
		if(action == null
				|| ruleid == null
				|| rmef == null) {
			return null;
		}

		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		ArrayList<Rule> rulel = er.readRuleBy("ruleid", ruleid);
		// An unknown rule id falls back to a blank new rule instead of returning null.
		if(      rulel == null
				|| rulel.size() == 0) {
			logg.rulem("prepareRuleEditCopy: rule "+ruleid+" NOT FOUND!!!");
			er.destroy();
			return prepareRuleNew(rmef);
		}
		// found
		Rule rl = null;
		try {
			// Only the first stored rule with this id is used.
			rl = rulel.get(0);
		} catch (Exception e) {
			rl = prepareRuleNew(rmef);
		}
		RuleMain rm = rl.getMain();
		if(rm == null) rm = new RuleMain();
		// A copy gets the "NEW" placeholder id, an empty description and a fresh creation time.
		// Its child rows keep the source rule id until saveRuleFull stamps them again. Any action
		// other than "copy" is treated as an edit.
		if(action.equals("copy")) {
			rm.setRuleid("NEW");
			rm.setDescription("");
			rm.setCreated(Instant.now());
		}
		rm.setModified(Instant.now());
		rl.setMain(rm);
		// The passed form is overwritten with the header fields of the returned rule.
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
	}  // end of prepareRuleEditCopy

	// ****************************************************************************
	
	public Rule updateRuleFromMainEditForm(sygr.pots.app.model.form.RuleMainEditForm rmef, Rule oldrule) {

		if(error) return deepcopyRule(new Rule());
		if(rmef == null || oldrule == null) return deepcopyRule(new Rule());
		
		// deep copy into new rule object
		Rule ret = deepcopyRule(oldrule, rmef.getRuleid());
		// Every failure path returns a new empty rule rather than null.
		if(ret == null) return deepcopyRule(new Rule());
		RuleMain rm = ret.getMain();
		if(rm == null) return deepcopyRule(new Rule());
		// With an empty form id, deepcopyRule keeps the old id on the children while the header
		// gets the empty id. saveRuleFull stamps the children again before saving.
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
		return ret;
	} // end of updateRuleFromMainEditForm
	
	// ****************************************************************************
	
	public void updateVariable(sygr.pots.app.model.form.RuleVariableEditForm newrvef,
								sygr.pots.app.model.form.RuleVariableEditForm oldrvef,
								sygr.pots.app.model.form.RuleDetailsEditForm rdform) {

		if(error) return;
		if(newrvef == null || oldrvef == null || rdform == null) return;
		
		ArrayList<sygr.pots.app.model.form.RuleVariablesListForm> variables = rdform.getVariables();
		if(variables == null) variables = new ArrayList<sygr.pots.app.model.form.RuleVariablesListForm>();
		sygr.pots.app.model.form.RuleVariablesListForm found = null;
		// Rows are matched by their old name, and with duplicate names the last match wins. Only
		// that row is removed.
		for(sygr.pots.app.model.form.RuleVariablesListForm rv:variables) {
			if(rv.getName().equals(oldrvef.getName())) found = rv;
		}
		
		// The edited row is removed and a new one is appended, so an edited variable moves to the
		// end of the list. An old name not found in the list, such as "NEW", simply adds a row.
		if(found != null) variables.remove(found);
		
		sygr.pots.app.model.form.RuleVariablesListForm rvf = new sygr.pots.app.model.form.RuleVariablesListForm();
		rvf.setName(newrvef.getName());
		rvf.setPath(newrvef.getPath());
		rvf.setActionedit(true);
		rvf.setActiondelete(true);
		variables.add(rvf);
		// Writing the list back is needed when getVariables returned null and a fresh list was
		// created above.
		rdform.setVariables(variables);
		
	} // end of updateVariable

	public void updateExtern(sygr.pots.app.model.form.RuleExternEditForm newreef, sygr.pots.app.model.form.RuleExternEditForm oldreef, sygr.pots.app.model.form.RuleDetailsEditForm rdform) {

		if(error) return;
		if(newreef == null || oldreef == null || rdform == null) return;
		
		ArrayList<sygr.pots.app.model.form.RuleExternsListForm> externs = rdform.getExterns();
		if(externs == null) externs = new ArrayList<sygr.pots.app.model.form.RuleExternsListForm>();
		sygr.pots.app.model.form.RuleExternsListForm found = null;
		// Rows are matched by old name, and the last match wins. The replacement is appended at
		// the end.
		for(sygr.pots.app.model.form.RuleExternsListForm rf:externs) {
			if(rf.getName().equals(oldreef.getName())) found = rf;
		}
		
		if(found != null) externs.remove(found);
		
		sygr.pots.app.model.form.RuleExternsListForm ref = new sygr.pots.app.model.form.RuleExternsListForm();
		ref.setName(newreef.getName());
		ref.setExtclass(newreef.getExtclass());
		ref.setExtmethod(newreef.getExtmethod());
		ref.setExttext(newreef.getExttext());
		ref.setActionedit(true);
		ref.setActiondelete(true);
		externs.add(ref);
		rdform.setExterns(externs);
		
	} // end of updateExtern

	public void updateAlert(sygr.pots.app.model.form.RuleAlertEditForm newraef, sygr.pots.app.model.form.RuleAlertEditForm oldraef, sygr.pots.app.model.form.RuleDetailsEditForm rdform) {

		if(error) return;
		if(newraef == null || oldraef == null || rdform == null) return;
		
		ArrayList<sygr.pots.app.model.form.RuleAlertsListForm> alerts = rdform.getAlerts();
		if(alerts == null) alerts = new ArrayList<sygr.pots.app.model.form.RuleAlertsListForm>();
		sygr.pots.app.model.form.RuleAlertsListForm found = null;
		// Rows are matched by old name, and the last match wins. The replacement is appended at
		// the end.
		for(sygr.pots.app.model.form.RuleAlertsListForm ra:alerts) {
			if(ra.getName().equals(oldraef.getName())) found = ra;
		}
		
		if(found != null) alerts.remove(found);
		
		sygr.pots.app.model.form.RuleAlertsListForm raf = new sygr.pots.app.model.form.RuleAlertsListForm();
		raf.setName(newraef.getName());
		raf.setAlertseverity(newraef.getAlertseverity());
		raf.setAlerttext(newraef.getAlerttext());
		raf.setAlerttarget(newraef.getAlerttarget());
		raf.setActionedit(true);
		raf.setActiondelete(true);
		alerts.add(raf);
		rdform.setAlerts(alerts);
		
	} // end of updateAlert

	public void updateStep(sygr.pots.app.model.form.RuleStepEditForm newrsef, sygr.pots.app.model.form.RuleStepEditForm oldrsef, sygr.pots.app.model.form.RuleDetailsEditForm rdform) {

		if(error) return;
		if(newrsef == null || oldrsef == null || rdform == null) return;
		
		ArrayList<sygr.pots.app.model.form.RuleStepsListForm> steps = rdform.getSteps();
		if(steps == null) steps = new ArrayList<sygr.pots.app.model.form.RuleStepsListForm>();
		sygr.pots.app.model.form.RuleStepsListForm found = null;
		// Rows are matched by old label rather than name, and the last match wins. The replacement
		// is appended at the end.
		for(sygr.pots.app.model.form.RuleStepsListForm rs:steps) {
			if(rs.getLabel().equals(oldrsef.getLabel())) found = rs;
		}
		
		if(found != null) steps.remove(found);
		
		sygr.pots.app.model.form.RuleStepsListForm rsf = new sygr.pots.app.model.form.RuleStepsListForm();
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
		
	} // end of updateStep

	
	// ****************************************************************************
	
	public Rule deepcopyRule(Rule oldrule) {
		// Keeps the old rule id.
		return deepcopyRule(oldrule, "");
	} // end of deepcopyRule

	public Rule deepcopyRule(Rule oldrule, String newid) {

		Rule newrule = new Rule();
		
		// A null id is treated as empty, and an empty id means the old header's rule id is kept.
		if(newid == null) newid = "";
		if(error) return newrule;
		if(oldrule == null) return newrule;

		if(newid.equals("")) {
			if(oldrule.getMain() != null) newid = oldrule.getMain().getRuleid();
		}
		
		RuleMain main = new RuleMain();
		// Without an old header, the copy gets an empty RuleMain instead of null.
		if(oldrule.getMain() != null) {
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
		if(oldrule.getVariables() != null) {
			for(RuleVariable oldvar:oldrule.getVariables()) {
				RuleVariable newvar = new RuleVariable();
				// Every child gets the new id, whatever id it had before. Deleted flags and last
				// modification values are copied as they are.
				newvar.setRuleid(newid);
				newvar.setName(oldvar.getName());
				newvar.setPath(oldvar.getPath());
				newvar.setDeleted(oldvar.getDeleted());
				newvar.setLastmod(oldvar.getLastmod());
				newrule.addVariable(newvar);
			}
		}
		if(oldrule.getExterns() != null) {
			for(RuleExtern oldext:oldrule.getExterns()) {
				RuleExtern newext = new RuleExtern();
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
		if(oldrule.getAlerts() != null) {
			for(RuleAlert oldale:oldrule.getAlerts()) {
				RuleAlert newale = new RuleAlert();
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
		if(oldrule.getSteps() != null) {
			for(RuleStep oldstep:oldrule.getSteps()) {
				RuleStep newstep = new RuleStep();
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
	} // end of deepcopyRule

	// ****************************************************************************
	
	public RuleDetailsEditForm getRuleDetailEditForm(Rule rule) {

		RuleDetailsEditForm ret = new RuleDetailsEditForm();
		if(error) return ret;
		if(rule == null) return ret;
		
		// Only six header fields go into the form. The external class, method and processing type
		// stay on the rule and come back through the orimain argument of
		// getRuleFromDetailEditForm.
		RuleMainEditForm main = new RuleMainEditForm();
		if(rule.getMain() != null) {
			main.setRuleid(rule.getMain().getRuleid());
			main.setDescription(rule.getMain().getDescription());
			main.setRuletype(rule.getMain().getRuletype());
			main.setPottype(rule.getMain().getPottype());
			main.setBalltype(rule.getMain().getBalltype());
			main.setBallusage(rule.getMain().getBallusage());
		}
		ret.setMain(main);
		// Child lists are always set, so they are empty rather than null when the rule has none.
		ArrayList<sygr.pots.app.model.form.RuleVariablesListForm> variables = new ArrayList<sygr.pots.app.model.form.RuleVariablesListForm>();
		if(rule.getVariables() != null) {
			for(RuleVariable rv:rule.getVariables()) {
				sygr.pots.app.model.form.RuleVariablesListForm rvf = new sygr.pots.app.model.form.RuleVariablesListForm();
				rvf.setName(rv.getName());
				rvf.setPath(rv.getPath());
				rvf.setActionedit(true);
				rvf.setActiondelete(true);
				variables.add(rvf);
			}
		}
		ret.setVariables(variables);
		ArrayList<sygr.pots.app.model.form.RuleExternsListForm> externs = new ArrayList<sygr.pots.app.model.form.RuleExternsListForm>();
		if(rule.getExterns() != null) {
			for(RuleExtern re:rule.getExterns()) {
				sygr.pots.app.model.form.RuleExternsListForm ref = new sygr.pots.app.model.form.RuleExternsListForm();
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
		ArrayList<sygr.pots.app.model.form.RuleAlertsListForm> alerts = new ArrayList<sygr.pots.app.model.form.RuleAlertsListForm>();
		if(rule.getAlerts() != null) {
			for(RuleAlert ra:rule.getAlerts()) {
				sygr.pots.app.model.form.RuleAlertsListForm raf = new sygr.pots.app.model.form.RuleAlertsListForm();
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
		ArrayList<sygr.pots.app.model.form.RuleStepsListForm> steps = new ArrayList<sygr.pots.app.model.form.RuleStepsListForm>();
		if(rule.getSteps() != null) {
			for(RuleStep rs:rule.getSteps()) {
				sygr.pots.app.model.form.RuleStepsListForm rsf = new sygr.pots.app.model.form.RuleStepsListForm();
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
	} // end of getRuleDetailEditForm

	// ****************************************************************************
	
	public Rule getRuleFromDetailEditForm(RuleDetailsEditForm rdef, RuleMain orimain) {
		
		Rule ret = new Rule();
		if(error) return ret;
		if(rdef == null || orimain == null) return ret;

		logg.rulem("getRuleFromDetailEditForm: start");
		
		// Header fields come from orimain. The form's own main part is not read here.
		RuleMain main = new RuleMain();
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
		// Rebuilt child rows carry only the form fields and the orimain rule id, with no deleted
		// or last modification values.
		ArrayList<RuleVariable> variables = new ArrayList<RuleVariable>();
		if(rdef.getVariables() != null) {
			for(sygr.pots.app.model.form.RuleVariablesListForm rvf : rdef.getVariables()) {
				RuleVariable rv = new RuleVariable();
				rv.setRuleid(orimain.getRuleid());
				rv.setName(rvf.getName());
				rv.setPath(rvf.getPath());
				variables.add(rv);
			}
		}
		ret.setVariables(variables);
		
		logg.rulem("getRuleFromDetailEditForm: variables in returning Rule:");
		ArrayList<RuleVariable> vs = ret.getVariables();
		if(vs != null) {
			for(RuleVariable vv:vs) {
				logg.rulem("getRuleFromDetailEditForm: "+vv.getRuleid()+" "+vv.getName()+" "+vv.getPath());
			}
		}
		logg.rulem("getRuleFromDetailEditForm: variables finished");
		
		ArrayList<RuleExtern> externs = new ArrayList<RuleExtern>();
		if(rdef.getExterns() != null) {
			for(sygr.pots.app.model.form.RuleExternsListForm ref : rdef.getExterns()) {
				RuleExtern re = new RuleExtern();
				re.setRuleid(orimain.getRuleid());
				re.setName(ref.getName());
				re.setExtclass(ref.getExtclass());
				re.setExtmethod(ref.getExtmethod());
				re.setExttext(ref.getExttext());
				externs.add(re);
			}
		}
		ret.setExterns(externs);
		ArrayList<RuleAlert> alerts = new ArrayList<RuleAlert>();
		if(rdef.getAlerts() != null) {
			for(sygr.pots.app.model.form.RuleAlertsListForm raf : rdef.getAlerts()) {
				RuleAlert ra = new RuleAlert();
				ra.setRuleid(orimain.getRuleid());
				ra.setName(raf.getName());
				ra.setAlertseverity(raf.getAlertseverity());
				ra.setAlerttext(raf.getAlerttext());
				ra.setAlerttarget(raf.getAlerttarget());
				alerts.add(ra);
			}
		}
		ret.setAlerts(alerts);
		ArrayList<RuleStep> steps = new ArrayList<RuleStep>();
		if(rdef.getSteps() != null) {
			for(sygr.pots.app.model.form.RuleStepsListForm rsf : rdef.getSteps()) {
				RuleStep rs = new RuleStep();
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
	} // end of getRuleFromDetailEditForm

	// ****************************************************************************
	
	public void deleteDetailRow(RuleDetailsEditForm rdform, String obj, String id) {
		
		if(error) return;
		if(rdform == null
				|| obj == null
				|| id == null) {
			return;
		}
		sygr.pots.app.model.form.RuleVariablesListForm foundrvf = null;
		sygr.pots.app.model.form.RuleExternsListForm   foundref = null;
		sygr.pots.app.model.form.RuleAlertsListForm    foundraf = null;
		sygr.pots.app.model.form.RuleStepsListForm     foundrsf = null;
		
		// An unknown object kind leaves the form unchanged. Within a kind, only the last row with
		// a matching name or label is removed.
		switch(obj) {
		case "variable": 
			if(rdform.getVariables() != null) {
				for(sygr.pots.app.model.form.RuleVariablesListForm rvf:rdform.getVariables()) {
					if(rvf.getName().equals(id)) foundrvf = rvf;
				}
			}
			if(foundrvf != null) {
				ArrayList<sygr.pots.app.model.form.RuleVariablesListForm> variables = rdform.getVariables();
				if(variables != null) {
					variables.remove(foundrvf);
					rdform.setVariables(variables);
				}
			}
			break;
		case "extern": 
			if(rdform.getExterns() != null) {
				for(sygr.pots.app.model.form.RuleExternsListForm ref:rdform.getExterns()) {
					if(ref.getName().equals(id)) foundref = ref;
				}
			}
			if(foundref != null) {
				ArrayList<sygr.pots.app.model.form.RuleExternsListForm> externs = rdform.getExterns();
				if(externs != null) {
					externs.remove(foundref);
					rdform.setExterns(externs);
				}
			}
			break;
		case "alert": 
			if(rdform.getAlerts() != null) {
				for(sygr.pots.app.model.form.RuleAlertsListForm raf:rdform.getAlerts()) {
					if(raf.getName().equals(id)) foundraf = raf;
				}
			}
			if(foundraf != null) {
				ArrayList<sygr.pots.app.model.form.RuleAlertsListForm> alerts = rdform.getAlerts();
				if(alerts != null) {
					alerts.remove(foundraf);
					rdform.setAlerts(alerts);
				}
			}
			break;
		case "step": 
			if(rdform.getSteps() != null) {
				for(sygr.pots.app.model.form.RuleStepsListForm rsf:rdform.getSteps()) {
					if(rsf.getLabel().equals(id)) foundrsf = rsf;
				}
			}
			if(foundrsf != null) {
				ArrayList<sygr.pots.app.model.form.RuleStepsListForm> steps = rdform.getSteps();
				if(steps != null) {
					steps.remove(foundrsf);
					rdform.setSteps(steps);
				}
			}
			break;
		} // end switch
		
	} // end of deleteDetailRow

	// ****************************************************************************
	
	public sygr.pots.app.model.form.RuleVariableEditForm getRuleVariableEditForm(sygr.pots.app.model.form.RuleDetailsEditForm rdform, String id) {

		sygr.pots.app.model.form.RuleVariableEditForm ret = new sygr.pots.app.model.form.RuleVariableEditForm();
		// Missing input produces a form named "NEW" for adding a row. An id not found in the list
		// produces a form with no name set.
		if(rdform == null || id == null || rdform.getVariables() == null) {
			ret.setName("NEW");
			return ret;
		}
		for(sygr.pots.app.model.form.RuleVariablesListForm rvf:rdform.getVariables()) {
			// With duplicate names, the last matching row fills the form.
			if(rvf.getName().equals(id)) {
				ret.setName(rvf.getName());
				ret.setPath(rvf.getPath());
			}
		}
		return ret;
	} // end of getRuleVariableEditForm

	public sygr.pots.app.model.form.RuleExternEditForm getRuleExternEditForm(sygr.pots.app.model.form.RuleDetailsEditForm rdform, String id) {

		sygr.pots.app.model.form.RuleExternEditForm ret = new sygr.pots.app.model.form.RuleExternEditForm();
		// Missing input produces a form named "NEW". An unknown id leaves the name unset.
		if(rdform == null || id == null || rdform.getExterns() == null) {
			ret.setName("NEW");
			return ret;
		}
		for(sygr.pots.app.model.form.RuleExternsListForm ref:rdform.getExterns()) {
			if(ref.getName().equals(id)) {
				ret.setName(ref.getName());
				ret.setExtclass(ref.getExtclass());
				ret.setExtmethod(ref.getExtmethod());
				ret.setExttext(ref.getExttext());
			}
		}
		return ret;
	} // end of getRuleExternEditForm

	public sygr.pots.app.model.form.RuleAlertEditForm getRuleAlertEditForm(sygr.pots.app.model.form.RuleDetailsEditForm rdform, String id) {

		sygr.pots.app.model.form.RuleAlertEditForm ret = new sygr.pots.app.model.form.RuleAlertEditForm();
		// Missing input produces a form named "NEW". An unknown id leaves the name unset.
		if(rdform == null || id == null || rdform.getAlerts() == null) {
			ret.setName("NEW");
			return ret;
		}
		for(sygr.pots.app.model.form.RuleAlertsListForm raf:rdform.getAlerts()) {
			if(raf.getName().equals(id)) {
				ret.setName(raf.getName());
				ret.setAlertseverity(raf.getAlertseverity());
				ret.setAlerttext(raf.getAlerttext());
				ret.setAlerttarget(raf.getAlerttarget());
			}
		}
		return ret;
	} // end of getRuleAlertEditForm

	public sygr.pots.app.model.form.RuleStepEditForm getRuleStepEditForm(sygr.pots.app.model.form.RuleDetailsEditForm rdform, String id) {

		sygr.pots.app.model.form.RuleStepEditForm ret = new sygr.pots.app.model.form.RuleStepEditForm();
		// Missing input produces a form labelled "NEW". An unknown label leaves the label unset.
		if(rdform == null || id == null || rdform.getSteps() == null) {
			ret.setLabel("NEW");
			return ret;
		}
		for(sygr.pots.app.model.form.RuleStepsListForm rsf:rdform.getSteps()) {
			if(rsf.getLabel().equals(id)) {
				ret.setLabel(rsf.getLabel());
				ret.setSconstraint(rsf.getSconstraint());
				ret.setSaction(rsf.getSaction());
				ret.setActiontype(rsf.getActiontype());
				ret.setNexttruelabel(rsf.getNexttruelabel());
				ret.setNextfalselabel(rsf.getNextfalselabel());
			}
		}
		return ret;
	} // end of getRuleStepEditForm

	// ****************************************************************************
	
	public HashMap<String, String> listOfRuleTypes() {

		// A HashMap gives no fixed display order for these entries.
		HashMap<String, String> ret = new HashMap<String, String>();
		ret.put("INT", TextUtil.text("RULETYPEINT"));
		ret.put("EXT", TextUtil.text("RULETYPEEXT"));
		return ret;
	} // end of listOfRuleTypes

	public HashMap<String, String> listOfBallUsages() {

		HashMap<String, String> ret = new HashMap<String, String>();
		ret.put("SINGLE", TextUtil.text("BALLUSAGESINGLE"));
		ret.put("MULTI", TextUtil.text("BALLUSAGEMULTI"));
		ret.put("CONTEXT", TextUtil.text("BALLUSAGECONTEXT"));
		ret.put("SPLIT", TextUtil.text("BALLUSAGESPLIT"));
		ret.put("WAKEUP", TextUtil.text("BALLUSAGEWAKEUP"));
		return ret;
	} // end of listOfBallUsages

	public TreeMap<String, String> listOfActionTypes() {

		// A TreeMap returns the action types sorted by key.
		TreeMap<String, String> ret = new TreeMap<String, String>();
		ret.put("LET", TextUtil.text("LET"));
		ret.put("SETACTIVE", TextUtil.text("SETACTIVE"));
		ret.put("SETPAUSED", TextUtil.text("SETPAUSED"));
		ret.put("SETINACTIVE", TextUtil.text("SETINACTIVE"));
		ret.put("SETDELETED", TextUtil.text("SETDELETED"));
		ret.put("ALERT", TextUtil.text("ALERT"));
		ret.put("CONFIRMEVENT", TextUtil.text("CONFIRMEVENT"));
		ret.put("EXTERN", TextUtil.text("EXTERN"));
		return ret;
	} // end of listOfActionTypes

	public TreeMap<String, String> listOfAlertSeverities() {

		TreeMap<String, String> ret = new TreeMap<String, String>();
		ret.put("INFO", TextUtil.text("INFO"));
		ret.put("WARNING", TextUtil.text("WARNING"));
		ret.put("ERROR", TextUtil.text("ERROR"));
		return ret;
	} // end of listOfAlertSeverities

	public TreeMap<String, String> listOfPlugins() {
		
		TreeMap<String, String> ret = new TreeMap<String, String>();
		if(      error
				|| ident.configRepo == null) {
			return ret;
		}
		
		ArrayList<Plugin> plugins = ident.configRepo.getPluginsByUsage("PURULE", 0);
		if(plugins != null) {
			for(Plugin pl:plugins) ret.put(pl.getPluginid(), pl.getPluginid());
		}
		// "NONE" stands in when no plugin is registered for rules. The rule and extern checks
		// reject it, so an external rule cannot be saved without a plugin.
		if(ret.isEmpty()) ret.put("NONE", "NONE");
		
		return ret;
		
	} // end of listOfPlugins

	public TreeMap<Integer, String> listOfProcTypes() {
		
		TreeMap<Integer, String> ret = new TreeMap<Integer, String>();
		// Keys are the stored processing type values. A TreeMap orders them -1, 0, 1, so the list
		// shows Synchronous, Both, Asynchronous.
		ret.put(1, "Asynchronous");
		ret.put(-1, "Synchronous");
		ret.put(0, "Both");
		
		return ret;

	} // end of listOfProcTypes
	
	// ****************************************************************************
	
	public TreeMap<String, String> listOfAttributes(Rule rule) {

		// Keys and values are the same prefixed attribute names. The TreeMap keeps them sorted.
		TreeMap<String, String> ret = new TreeMap<String, String>();
		String val = "";
		if(      error
				|| rule == null
				|| rule.getMain() == null) {
			return ret;
		}
		
		if(ident.attrUtil == null) {
			return ret;
		}
		
		// get repo
		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		
		// Ball
		ArrayList<BallType> bts = er.readBallTypeBy("balltype", rule.getMain().getBalltype());
		// Ball entries appear only when the rule's ball type exists. The attributes come from the
		// first matching type only.
		if(      bts != null
				&& bts.size() > 0) {
			// ball
			val = "BALL:type";
			ret.put(val, val);
			val = "BALL:matchkey";
			ret.put(val, val);
			val = "BALL:matchval";
			ret.put(val, val);
			val = "BALL:prop0";
			ret.put(val, val);
			val = "BALL:prop1";
			ret.put(val, val);
			val = "BALL:prop2";
			ret.put(val, val);
			val = "BALL:prop3";
			ret.put(val, val);
			val = "BALL:prop4";
			ret.put(val, val);
			val = "BALL:prop5";
			ret.put(val, val);
			val = "BALL:prop6";
			ret.put(val, val);
			val = "BALL:prop7";
			ret.put(val, val);
			val = "BALL:prop8";
			ret.put(val, val);
			val = "BALL:prop9";
			ret.put(val, val);
			val = "BALL:usage";
			ret.put(val, val);
			try {
				// ball attributes
				BallType bt = bts.get(0);
				ArrayList<String> ats = ident.attrUtil.getNodeList(bt.getAttr());
				for(String at:ats) {
					val = "BALA:"+at;
					ret.put(val, val);
				}
			} catch (Exception e) {}
		} // end of ball
		
		// pot
		ArrayList<PotType> pts = er.readPotTypeBy("pottype", rule.getMain().getPottype());
		// Pot entries appear only when the rule's pot type exists, and the first match is used.
		if(      pts != null
				&& pts.size() > 0) {
			val = "POT:type";
			ret.put(val, val);
			val = "POT:matchkey0";
			ret.put(val, val);
			val = "POT:matchkey1";
			ret.put(val, val);
			val = "POT:matchkey2";
			ret.put(val, val);
			val = "POT:matchkey3";
			ret.put(val, val);
			val = "POT:matchkey4";
			ret.put(val, val);
			val = "POT:matchval0";
			ret.put(val, val);
			val = "POT:matchval1";
			ret.put(val, val);
			val = "POT:matchval2";
			ret.put(val, val);
			val = "POT:matchval3";
			ret.put(val, val);
			val = "POT:matchval4";
			ret.put(val, val);
			val = "POT:prop0";
			ret.put(val, val);
			val = "POT:prop1";
			ret.put(val, val);
			val = "POT:prop2";
			ret.put(val, val);
			val = "POT:prop3";
			ret.put(val, val);
			val = "POT:prop4";
			ret.put(val, val);
			val = "POT:prop5";
			ret.put(val, val);
			val = "POT:prop6";
			ret.put(val, val);
			val = "POT:prop7";
			ret.put(val, val);
			val = "POT:prop8";
			ret.put(val, val);
			val = "POT:prop9";
			ret.put(val, val);
			PotType pt = pts.get(0);
			// fixed attributes
			ArrayList<String> ats = ident.attrUtil.getNodeList(pt.getFixed());
			// Fixed pot type attributes are listed twice, once under PTFX and once under POFX.
			for(String at:ats) {
				val = "PTFX:"+at;
				ret.put(val, val);
			}
			for(String at:ats) {
				val = "POFX:"+at;
				ret.put(val, val);
			}
			// flexible attributes
			ats = ident.attrUtil.getNodeList(pt.getFlexi());
			for(String at:ats) {
				val = "POFL:"+at;
				ret.put(val, val);
			}
		} // end of pot
		
		// The repository stays open for both type lookups and is released only here.
		er.destroy();
		
		return ret;
	} // end of listOfAttributes

	// ****************************************************************************

	public void logRuleListSelForm(String method, sygr.pots.app.model.form.RuleListSelForm rf) {
		// Does nothing in the error state or when an argument is null.
		if(error) return;
		if(method == null
				|| rf == null) {
			return;
		}
		
		// The caller's method name prefixes the start and end markers so that log blocks can be
		// matched.
		logg.rulem("***** "+method+"RuleListSelForm start:");
		logg.rulem("ruleid: "+rf.getRuleid());
		logg.rulem("description: "+rf.getDescription());
		logg.rulem("pottype: "+rf.getPottype());
		logg.rulem("balltype: "+rf.getBalltype());
		logg.rulem("***** "+method+"RuleListSelForm end");
	} // end of logRuleListSelForm
	
	public void logRuleListFormList(String method, ArrayList<sygr.pots.app.model.form.RuleListForm> rmlist) {
		if(error) return;
		if(method == null
				|| rmlist == null) {
			return;
		}
		
		logg.rulem("***** "+method+"RuleListFormList start:");
		for(sygr.pots.app.model.form.RuleListForm rl:rmlist) {
			logg.rulem(rl.getRuleid()+"/"+rl.getDescription()+"/"+rl.getPottype()+"/"+rl.getBalltype());
		}
		logg.rulem("***** "+method+"RuleListFormList end");
	} // end of logRuleListFormList
	
	public void logRule(String method, Rule rule) {
		
		if(error) return;
		if(method == null
				|| rule == null) {
			return;
		}
		
		// Each section is logged even when its list is null, so the markers always appear.
		logg.rulem("***** "+method+"Rule start:");
		if(rule.getMain() != null) {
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
		if(rule.getVariables() != null) {
			for(RuleVariable rv : rule.getVariables()) {
				logg.rulem(rv.getRuleid()+"/"+rv.getName()+"/"+rv.getPath());
			}
		}
		logg.rulem("***** Externs:");
		if(rule.getExterns() != null) {
			for(RuleExtern re : rule.getExterns()) {
				logg.rulem(re.getRuleid()+"/"+re.getName()+"/"+re.getExtclass()+"/"+re.getExtmethod()+"/"+re.getExttext());
			}
		}
		logg.rulem("***** Alerts:");
		if(rule.getAlerts() != null) {
			for(RuleAlert ra : rule.getAlerts()) {
				logg.rulem(ra.getRuleid()+"/"+ra.getName()+"/"+ra.getAlertseverity()+"/"+ra.getAlerttext()+"/"+ra.getAlerttarget());
			}
		}
		logg.rulem("***** Steps:");
		if(rule.getSteps() != null) {
			for(RuleStep rs : rule.getSteps()) {
				logg.rulem(rs.getRuleid()+"/"+rs.getLabel()+"/"+rs.getSconstraint()+"/"+rs.getActiontype()+"/"+rs.getSaction()+"/"+rs.getNexttruelabel()+"/"+rs.getNextfalselabel());
			}
		}
		logg.rulem("***** "+method+"Rule end");
	} // end of logRule
	
	public void logRuleMainEditForm(String method, sygr.pots.app.model.form.RuleMainEditForm rf) {
		if(error) return;
		if(method == null
				|| rf == null) {
			return;
		}
		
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
	} // end of logRuleMainEditForm
	
	public void logRuleAlertEditForm(String method, sygr.pots.app.model.form.RuleAlertEditForm rf) {
		if(error) return;
		if(method == null
				|| rf == null) {
			return;
		}
		
		logg.rulem("***** "+method+"RuleAlertEditForm start:");
		logg.rulem("name: "+rf.getName());
		logg.rulem("severity: "+rf.getAlertseverity());
		logg.rulem("text: "+rf.getAlerttext());
		logg.rulem("target: "+rf.getAlerttarget());
		logg.rulem("***** "+method+"RuleAlertEditForm end");
	} // end of logRuleAlertEditForm
	
	public void logRuleDetailsEditForm(String method, RuleDetailsEditForm rd) {
		
		if(error) return;
		if(method == null
				|| rd == null) {
			return;
		}
		
		logg.rulem("***** "+method+"RuleDetailsEditForm start:");
		logg.rulem("***** Main:");
		if(rd.getMain() != null) {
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
		if(rd.getVariables() != null) {
			for(sygr.pots.app.model.form.RuleVariablesListForm rv : rd.getVariables()) {
				logg.rulem(rv.getName()+"/"+rv.getPath());
			}
		}
		logg.rulem("***** Externs:");
		if(rd.getExterns() != null) {
			for(sygr.pots.app.model.form.RuleExternsListForm re : rd.getExterns()) {
				logg.rulem(re.getName()+"/"+re.getExtclass()+"/"+re.getExtmethod()+"/"+re.getExttext());
			}
		}
		logg.rulem("***** Alerts:");
		if(rd.getAlerts() != null) {
			for(sygr.pots.app.model.form.RuleAlertsListForm ra : rd.getAlerts()) {
				logg.rulem(ra.getName()+"/"+ra.getAlertseverity()+"/"+ra.getAlerttext()+"/"+ra.getAlerttarget());
			}
		}
		logg.rulem("***** Steps:");
		if(rd.getSteps() != null) {
			for(sygr.pots.app.model.form.RuleStepsListForm rs : rd.getSteps()) {
				logg.rulem(rs.getLabel()+"/"+rs.getSconstraint()+"/"+rs.getActiontype()+"/"+rs.getSaction()+"/"+rs.getNexttruelabel()+"/"+rs.getNextfalselabel());
			}
		}
		logg.rulem("***** "+method+"RuleDetailsEditForm end");
	} // end of logRuleDetailsEditForm

	public void logRuleExternEditForm(String method, sygr.pots.app.model.form.RuleExternEditForm re) {
		if(error) return;
		if(method == null
				|| re == null) {
			return;
		}

		logg.rulem("***** "+method+"RuleExternEditForm start:");
		logg.rulem("name: "+re.getName());
		logg.rulem("extclass: "+re.getExtclass());
		logg.rulem("extmethod: "+re.getExtmethod());
		logg.rulem("exttext: "+re.getExttext());
		logg.rulem("***** "+method+"RuleExternEditForm end");		
	} // end of logRuleExternEditForm

	public void logRuleStepEditForm(String method, sygr.pots.app.model.form.RuleStepEditForm rs) {
		if(error) return;
		if(method == null
				|| rs == null) {
			return;
		}

		logg.rulem("***** "+method+"RuleStepEditForm start:");
		logg.rulem("label: "+rs.getLabel());
		logg.rulem("constraint: "+rs.getSconstraint());
		logg.rulem("actiontype: "+rs.getActiontype());
		logg.rulem("action: "+rs.getSaction());
		logg.rulem("true label: "+rs.getNexttruelabel());
		logg.rulem("false label: "+rs.getNextfalselabel());
		logg.rulem("***** "+method+"RuleStepEditForm end");		
	} // end of logRuleStepEditForm

	public void logRuleVariableEditForm(String method, sygr.pots.app.model.form.RuleVariableEditForm rv) {
		if(error) return;
		if(method == null
				|| rv == null) {
			return;
		}

		logg.rulem("***** "+method+"RuleVariableEditForm start:");
		logg.rulem("name: "+rv.getName());
		logg.rulem("path: "+rv.getPath());
		logg.rulem("***** "+method+"RuleVariableEditForm end");		
	} // end of logRuleVariableEditForm

	// ****************************************************************************
	
	public void clearSession(HttpSession session) {

		if(error) return;
		if(session == null) return;

		// clear session
		try {
			// These are the session keys used by the rule edit pages. All of them are removed
			// together.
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
		} catch (Exception e) {
		}

	} // end of clearSession
	
} // end of class
