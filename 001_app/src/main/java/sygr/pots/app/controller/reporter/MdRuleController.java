/*
 * Drives the rule editor as a chain of requests ending in redirects, with every step reading what
 * the previous one put into the session. The steps must come in order: a list row action prepares
 * the rule and its main form; ok on the main form copies its data into the rule and builds the
 * details form; the details page opens part edit pages that write back into the details form; save
 * rebuilds the rule from the details and main forms and stores it through RuleMainUtil. A handler
 * that does not find its session objects sends the user to /error. Each handler first calls check,
 * and action derives "new" or "edit" from the prepared rule rather than from the URL.
 */
package sygr.pots.app.controller.reporter;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.View;
import org.springframework.web.servlet.view.RedirectView;

import sygr.pots.app.model.form.RuleAlertEditForm;
import sygr.pots.app.model.form.RuleDetailsEditForm;
import sygr.pots.app.model.form.RuleExternEditForm;
import sygr.pots.app.model.form.RuleListSelForm;
import sygr.pots.app.model.form.RuleMainEditForm;
import sygr.pots.app.model.form.RuleStepEditForm;
import sygr.pots.app.model.form.RuleVariableEditForm;
import sygr.pots.app.model.master.Rule;
import sygr.pots.app.model.master.RuleMain;
import sygr.pots.app.util.Ident;
import sygr.pots.app.util.LogUtil;
import sygr.pots.app.util.Otr;
import sygr.pots.app.util.TextUtil;
import sygr.pots.extensions.WebId;

/**
 * Spring web controller for the rule maintenance of RuleMainUtil: the rule list with its
 * selection, new, edit, copy and delete of a rule, its main form, its details form with the edit
 * pages of a variable, an extern, an alert and a step, and save or cancel. The rule travels
 * between the pages in the session keys that RuleMainUtil.clearSession removes: "rule" (the rule
 * being edited), "orirule" (the rule as prepared; its id "NEW" makes the save a "new" one, so a
 * copy is saved as new), "rmef", "rulemain", "rdform", and a part edit form with its original
 * ("rvef"/"orirvef", "reef"/"orireef", "raef"/"oriraef", "rsef"/"orirsef").
 */
@Controller
public class MdRuleController {

/**
 * Both fields stay null when the constructor gets a null Ident; check then refuses every request,
 * so the handlers never reach them.
 */
private     Ident ident = null;
private     LogUtil logg = null;

public MdRuleController(Ident lident) {
    ident = lident;
    if (ident != null) {
        logg = ident.logg;
    }
}

/**
 * The realm check of every handler; a missing part of ident sends to /error.
 */
private WebId check(HttpSession session, HttpServletRequest request) {
    // A null session or request is refused together with missing utilities. The returned WebId
    // carries /error as its goto view instead of running the realm check.
    if (ident == null || ident.rmUtil == null || ident.au == null || ident.jspUtil == null || logg == null || session == null || request == null) {
        WebId webid = new WebId();
        webid.setGotoview("/error");
        return webid;
    }
    // The rule pages use the MASTER_RULE realm, unlike the MASTER_PT realm of the
    // business-parameter pages.
    return ident.au.check(session,request,"","","MASTER_RULE","");
}

/**
 * "new" while the rule in work has not been stored yet (new or copy), otherwise "edit".
 */
private String action(HttpSession session) {
    // Only a stored rule whose main id differs from "NEW" counts as edited. For example, a rule
    // opened for edit under id R1 gives "edit"; a copy prepared with id "NEW", a new rule, or no
    // orirule at all gives "new".
    Object o = session.getAttribute("orirule");
    if ((o instanceof Rule) && (((Rule)o).getMain() != null) && !((Rule)o).getMain().getRuleid().equals("NEW")) return "edit";
    return "new";
}

/**
 * The session key of the edit form of a rule part, null for an unknown part.
 */
private static String key(String obj) {
    // The part name comes from the URL path. Callers send a null key to /error, and the original
    // part form is kept under "ori" plus this key, so "step" gives "rsef" and "orirsef".
    switch (obj) {
        case "variable": return "rvef";
        case "extern": return "reef";
        case "alert": return "raef";
        case "step": return "rsef";
        default: return null;
    }
}

// ###############################################################################
// Rule list
// ###############################################################################

@RequestMapping(value="/reporter/mdruleliststart",method=RequestMethod.GET)
public ModelAndView ruleListStart(HttpSession session, HttpServletRequest request) throws Exception {
    // logg is used only after check, because check has already proven it non-null for every
    // request that continues.
    WebId webid = check(session,request);
    if (webid.getRedirect()) { return new ModelAndView(webid.getGotomodel()); }
    logg.rulem("ruleListStart: start");
    // The selection is used once, like the other list pages.
    Object o = session.getAttribute("ruleselform");
    RuleListSelForm ruleselform = ((o instanceof RuleListSelForm) ? (RuleListSelForm) o : null);
    if (ruleselform == null) { ruleselform = new RuleListSelForm(); } else { session.removeAttribute("ruleselform"); }
    webid.addNaviItem(ident.ws.WEB_NAVI_BACK,"/reporterhome/masterdata");
    // The id segment "NEW" only fills the path; the "new" branch of ruleListRowAction never passes
    // the id on.
    webid.addNaviItem(ident.ws.WEB_NAVI_NEW,"/reporter/mdrulelist/new/NEW");
    ModelAndView model = new ModelAndView("reporter/MdRuleList");
    // The list is filtered by rule id, description, pot type and ball type from the one-shot
    // selection form, or by the defaults of a new form.
    model.addObject("rulelist",ident.rmUtil.getRuleList(webid,ruleselform.getRuleid(),ruleselform.getDescription(),ruleselform.getPottype(),ruleselform.getBalltype()));
    model.addObject("ruleselform",ruleselform);
    model.addObject("webid",webid);
    model.addObject("ident",ident);
    model.addObject("currentpage",TextUtil.text("MDRULELISTHEADER"));
    return model;
}

@RequestMapping(value="/reporter/mdrulelistselform/{action}",method=RequestMethod.POST)
public View ruleListSelFormInput(@PathVariable("action")String action, @ModelAttribute RuleListSelForm ruleselform, HttpSession session, HttpServletRequest request) throws Exception {
    WebId webid = check(session,request);
    if (webid.getRedirect()) { return new RedirectView(webid.getGotoview(),true,false); }
    // Only "ok" is a valid action for the filter form; the posted filters are logged and kept for
    // the next list rendering.
    if (!action.equals("ok")) { return new RedirectView("/error",true,false); }
    ident.rmUtil.logRuleListSelForm("ruleListSelFormInput ",ruleselform);
    session.setAttribute("ruleselform",ruleselform);
    return new RedirectView("/reporter/mdruleliststart",true,false);
}

/**
 * A row action of the list (new, edit, copy, delete); new and the prepared rule go on to the main
 * form.
 */
@RequestMapping(value="/reporter/mdrulelist/{action}/{ruleid}",method=RequestMethod.GET)
public View ruleListRowAction(@PathVariable("action")String action,@PathVariable("ruleid")String ruleid,HttpSession session, HttpServletRequest request) throws Exception {
    WebId webid = check(session,request);
    if (webid.getRedirect()) { return new RedirectView(webid.getGotoview(),true,false); }
    // The id arrives encoded for the URL and is decoded before it is logged or used.
    ruleid = Otr.fromurl(ruleid);
    logg.rulem("ruleListRowAction: action = "+action+", ruleid = "+ruleid);
    // A fresh main form is handed to the prepare method and then stored as "rmef" for the main
    // page.
    RuleMainEditForm rmef = new RuleMainEditForm();
    Rule rule;
    switch (action) {
        case "new": rule = ident.rmUtil.prepareRuleNew(rmef); break;
        case "edit":
        case "copy": rule = ident.rmUtil.prepareRuleEditCopy(action,ruleid,rmef); break;
        case "delete":
            ident.rmUtil.deleteRule(webid,ruleid);
            ident.jspUtil.jspInfoAddToSession(session,"INFO",TextUtil.text("MDRULEDELETED"));
            return new RedirectView("/reporter/mdruleliststart",true,false);
        default: return new RedirectView("/error",true,false);
    }
    // A rule that could not be prepared, for example for an unknown id, ends on /error before the
    // session is touched.
    if (rule == null) { return new RedirectView("/error",true,false); }
    // Keys left by an earlier rule are removed before the new ones are stored, so no old part form
    // or details form reaches this rule's pages.
    ident.rmUtil.clearSession(session);
    session.setAttribute("rmef",rmef);
    // "rule" and "orirule" start as the same object. ruleMainInput later replaces "rule", while
    // "orirule" stays as prepared and keeps deciding between new and edit.
    session.setAttribute("rule",rule);
    session.setAttribute("orirule",rule);
    return new RedirectView("/reporter/mdrulemainedit",true,false);
}

// ###############################################################################
// Main form
// ###############################################################################

@RequestMapping(value="/reporter/mdrulemainedit",method=RequestMethod.GET)
public ModelAndView ruleMainEdit(HttpSession session, HttpServletRequest request) throws Exception {
    WebId webid = check(session,request);
    if (webid.getRedirect()) { return new ModelAndView(webid.getGotomodel()); }
    Object o = session.getAttribute("rmef");
    // The main form is present only after a row action or a refused main input.
    if (!(o instanceof RuleMainEditForm)) { logg.rulem("ruleMainEdit: rmef not in session"); return new ModelAndView("redirect:/error"); }
    ModelAndView model = new ModelAndView("reporter/MdRuleMainEdit");
    model.addObject("rmef",o);
    // The page gets the same new or edit word that the check and the save will use.
    model.addObject("action",action(session));
    model.addObject("ruletypes",ident.rmUtil.listOfRuleTypes());
    model.addObject("ballusages",ident.rmUtil.listOfBallUsages());
    model.addObject("plugins",ident.rmUtil.listOfPlugins());
    model.addObject("proctypes",ident.rmUtil.listOfProcTypes());
    model.addObject("webid",webid);
    model.addObject("ident",ident);
    model.addObject("currentpage",TextUtil.text("MDRULEMAINHEADER"));
    return model;
}

/**
 * ok checks the main form and leads to the details form built from the rule with the form's main
 * data; cancel ends the work on the rule.
 */
@RequestMapping(value="/reporter/mdrulemaininput/{action}",method=RequestMethod.POST)
public View ruleMainInput(@PathVariable("action")String action,@ModelAttribute RuleMainEditForm rmef,HttpSession session, HttpServletRequest request) throws Exception {
    WebId webid = check(session,request);
    if (webid.getRedirect()) { return new RedirectView(webid.getGotoview(),true,false); }
    ident.rmUtil.logRuleMainEditForm("ruleMainInput "+action+" ",rmef);
    // Cancel is handled before anything else, so it works even without a rule in the session.
    if (action.equals("cancel")) {
        ident.rmUtil.clearSession(session);
        return new RedirectView("/reporter/mdruleliststart",true,false);
    }
    Object o = session.getAttribute("rule");
    // Any action other than ok or cancel, or a missing rule, ends on /error.
    if (!action.equals("ok") || !(o instanceof Rule)) { return new RedirectView("/error",true,false); }
    // The posted form replaces the stored one before the check, so a refused form is shown again
    // with the user's input.
    session.setAttribute("rmef",rmef);
    // The check is told whether the rule is new or edited.
    String checkform = ident.rmUtil.checkRuleMainEditForm(webid,rmef,action(session));
    if (!checkform.equals("")) {
        ident.jspUtil.jspInfoAddToSession(session,"ERROR",checkform);
        return new RedirectView("/reporter/mdrulemainedit",true,false);
    }
    // The rule gets the main data of the form. "rulemain" keeps its main part for the save, and
    // the details form is built from this updated rule.
    Rule rule = ident.rmUtil.updateRuleFromMainEditForm(rmef,(Rule)o);
    session.setAttribute("rule",rule);
    session.setAttribute("rulemain",rule.getMain());
    session.setAttribute("rdform",ident.rmUtil.getRuleDetailEditForm(rule));
    return new RedirectView("/reporter/mdruledetails",true,false);
}

// ###############################################################################
// Details form
// ###############################################################################

@RequestMapping(value="/reporter/mdruledetails",method=RequestMethod.GET)
public ModelAndView ruleDetails(HttpSession session, HttpServletRequest request) throws Exception {
    WebId webid = check(session,request);
    if (webid.getRedirect()) { return new ModelAndView(webid.getGotomodel()); }
    Object o = session.getAttribute("rdform");
    // The details form exists only after an accepted main form; this also guards a direct call of
    // the URL.
    if (!(o instanceof RuleDetailsEditForm)) { logg.rulem("ruleDetails: rdform not in session"); return new ModelAndView("redirect:/error"); }
    ident.rmUtil.logRuleDetailsEditForm("ruleDetails ",(RuleDetailsEditForm)o);
    ModelAndView model = new ModelAndView("reporter/MdRuleDetailsEdit");
    model.addObject("rdform",o);
    model.addObject("webid",webid);
    model.addObject("ident",ident);
    model.addObject("currentpage",TextUtil.text("MDRULEDETAILSHEADER"));
    return model;
}

/**
 * A row action of the details form: new and edit open the edit page of the part (obj variable,
 * extern, alert or step), delete removes the row.
 */
@RequestMapping(value="/reporter/mdruledetails/{obj}/{action}/{id}",method=RequestMethod.GET)
public View ruleDetailsRowAction(@PathVariable("obj")String obj,@PathVariable("action")String action,@PathVariable("id")String id,HttpSession session, HttpServletRequest request) throws Exception {
    WebId webid = check(session,request);
    if (webid.getRedirect()) { return new RedirectView(webid.getGotoview(),true,false); }
    id = Otr.fromurl(id);
    logg.rulem("ruleDetailsRowAction: "+obj+" "+action+" "+id);
    Object o = session.getAttribute("rdform");
    // An unknown part name is refused here, so the inner switch below only meets the four known
    // names.
    if (!(o instanceof RuleDetailsEditForm) || key(obj) == null) { return new RedirectView("/error",true,false); }
    RuleDetailsEditForm rdform = (RuleDetailsEditForm)o;
    Object form;
    switch (action) {
        case "delete":
            // The row is removed from the details form, which is written back under the same key.
            ident.rmUtil.deleteDetailRow(rdform,obj,id);
            session.setAttribute("rdform",rdform);
            return new RedirectView("/reporter/mdruledetails",true,false);
        case "new":
        case "edit":
            switch (obj) {
                case "variable": form = ident.rmUtil.getRuleVariableEditForm(rdform,id); break;
                case "extern": form = ident.rmUtil.getRuleExternEditForm(rdform,id); break;
                case "alert": form = ident.rmUtil.getRuleAlertEditForm(rdform,id); break;
                // This default is reached only for "step", because key already refused every other
                // name.
                default: form = ident.rmUtil.getRuleStepEditForm(rdform,id); break;
            }
            break;
        default: return new RedirectView("/error",true,false);
    }
    // The original tells update... which row the edited form replaces.
    session.setAttribute(key(obj),form);
    // At first the part form and its original are the same object; rulePartInput replaces the
    // session form on a refused input but keeps the original.
    session.setAttribute("ori"+key(obj),form);
    return new RedirectView("/reporter/mdrulepart/"+obj,true,false);
}

/**
 * The edit page of a rule part with its drop-down list.
 */
@RequestMapping(value="/reporter/mdrulepart/{obj}",method=RequestMethod.GET)
public ModelAndView rulePartEdit(@PathVariable("obj")String obj,HttpSession session, HttpServletRequest request) throws Exception {
    WebId webid = check(session,request);
    if (webid.getRedirect()) { return new ModelAndView(webid.getGotomodel()); }
    // An unknown part name in the URL is refused before any session lookup.
    if (key(obj) == null) { return new ModelAndView("redirect:/error"); }
    Object form = session.getAttribute(key(obj));
    Object rule = session.getAttribute("rule");
    // The part form is only tested for presence. The rule is needed because the variable page
    // lists the attributes of this rule.
    if (form == null || !(rule instanceof Rule)) { logg.rulem("rulePartEdit: "+key(obj)+" or rule not in session"); return new ModelAndView("redirect:/error"); }
    ModelAndView model;
    // As in the row action, the default covers only "step".
    switch (obj) {
        case "variable":
            model = new ModelAndView("reporter/MdRuleVariableEdit");
            model.addObject("attributes",ident.rmUtil.listOfAttributes((Rule)rule));
            break;
        case "extern":
            model = new ModelAndView("reporter/MdRuleExternEdit");
            model.addObject("plugins",ident.rmUtil.listOfPlugins());
            break;
        case "alert":
            model = new ModelAndView("reporter/MdRuleAlertEdit");
            model.addObject("severities",ident.rmUtil.listOfAlertSeverities());
            break;
        default:
            model = new ModelAndView("reporter/MdRuleStepEdit");
            model.addObject("actiontypes",ident.rmUtil.listOfActionTypes());
            break;
    }
    // The model key equals the session key, for example "rvef" for a variable, which is the name
    // the part page reads.
    model.addObject(key(obj),form);
    model.addObject("webid",webid);
    model.addObject("ident",ident);
    // The header text key is built from the part name, so "alert" gives "MDRULEALERTHEADER".
    model.addObject("currentpage",TextUtil.text("MDRULE"+obj.toUpperCase()+"HEADER"));
    return model;
}

/**
 * Each part has its own POST mapping so Spring binds the posted fields into the matching form
 * class; all four pass the part name on to rulePartInput.
 */
@RequestMapping(value="/reporter/mdrulevariableinput/{action}",method=RequestMethod.POST)
public View ruleVariableInput(@PathVariable("action")String action,@ModelAttribute RuleVariableEditForm rvef,HttpSession session, HttpServletRequest request) throws Exception {
    return rulePartInput("variable",action,rvef,session,request);
}

@RequestMapping(value="/reporter/mdruleexterninput/{action}",method=RequestMethod.POST)
public View ruleExternInput(@PathVariable("action")String action,@ModelAttribute RuleExternEditForm reef,HttpSession session, HttpServletRequest request) throws Exception {
    return rulePartInput("extern",action,reef,session,request);
}

@RequestMapping(value="/reporter/mdrulealertinput/{action}",method=RequestMethod.POST)
public View ruleAlertInput(@PathVariable("action")String action,@ModelAttribute RuleAlertEditForm raef,HttpSession session, HttpServletRequest request) throws Exception {
    return rulePartInput("alert",action,raef,session,request);
}

@RequestMapping(value="/reporter/mdrulestepinput/{action}",method=RequestMethod.POST)
public View ruleStepInput(@PathVariable("action")String action,@ModelAttribute RuleStepEditForm rsef,HttpSession session, HttpServletRequest request) throws Exception {
    return rulePartInput("step",action,rsef,session,request);
}

/**
 * ok checks the posted part form and writes it into the details form in place of its original;
 * a refused form returns to its page with the text of the check. cancel leaves the details form as
 * it is.
 */
private View rulePartInput(String obj, String action, Object form, HttpSession session, HttpServletRequest request) {
    WebId webid = check(session,request);
    if (webid.getRedirect()) { return new RedirectView(webid.getGotoview(),true,false); }
    logg.rulem("rulePartInput: "+obj+" "+action);
    // The part name comes only from the four mapped handlers, so key is never null here.
    String key = key(obj);
    Object o = session.getAttribute("rdform");
    Object ori = session.getAttribute("ori"+key);
    // A missing original means the part page was not opened through ruleDetailsRowAction, so there
    // is no row to replace.
    if (!(o instanceof RuleDetailsEditForm) || ori == null) { return new RedirectView("/error",true,false); }
    RuleDetailsEditForm rdform = (RuleDetailsEditForm)o;
    if (action.equals("ok")) {
        String checkform;
        switch (obj) {
            case "variable":
                // The casts match because each mapped handler passes its own form class with its
                // part name, and the original was stored by the row action for the same part.
                checkform = ident.rmUtil.checkRuleVariableEditForm((RuleVariableEditForm)form);
                if (checkform.equals("")) ident.rmUtil.updateVariable((RuleVariableEditForm)form,(RuleVariableEditForm)ori,rdform);
                break;
            case "extern":
                checkform = ident.rmUtil.checkRuleExternEditForm((RuleExternEditForm)form);
                if (checkform.equals("")) ident.rmUtil.updateExtern((RuleExternEditForm)form,(RuleExternEditForm)ori,rdform);
                break;
            case "alert":
                checkform = ident.rmUtil.checkRuleAlertEditForm((RuleAlertEditForm)form);
                if (checkform.equals("")) ident.rmUtil.updateAlert((RuleAlertEditForm)form,(RuleAlertEditForm)ori,rdform);
                break;
            default:
                checkform = ident.rmUtil.checkRuleStepEditForm((RuleStepEditForm)form);
                if (checkform.equals("")) ident.rmUtil.updateStep((RuleStepEditForm)form,(RuleStepEditForm)ori,rdform);
                break;
        }
        // A refused form replaces the stored part form so its page shows the user's input. The
        // original stays, so a later ok still replaces the right row.
        if (!checkform.equals("")) {
            session.setAttribute(key,form);
            ident.jspUtil.jspInfoAddToSession(session,"ERROR",checkform);
            return new RedirectView("/reporter/mdrulepart/"+obj,true,false);
        }
    } else if (!action.equals("cancel")) {
        return new RedirectView("/error",true,false);
    }
    // After an accepted ok or a cancel, the part form and its original are both dropped, and the
    // details form is stored again.
    session.removeAttribute(key);
    session.removeAttribute("ori"+key);
    session.setAttribute("rdform",rdform);
    return new RedirectView("/reporter/mdruledetails",true,false);
}

// ###############################################################################
// Save and cancel
// ###############################################################################

/**
 * save stores the rule of the details form; its main data come from the main form, which also
 * carries the processing type that getRuleFromDetailEditForm leaves out. A refused save returns
 * to the details form with the text; save and cancel both end on the list.
 */
@RequestMapping(value="/reporter/mdruledetailsinput/{action}",method=RequestMethod.POST)
public View ruleDetailsInput(@PathVariable("action")String action,HttpSession session, HttpServletRequest request) throws Exception {
    WebId webid = check(session,request);
    if (webid.getRedirect()) { return new RedirectView(webid.getGotoview(),true,false); }
    logg.rulem("ruleDetailsInput: "+action);
    if (action.equals("save")) {
        Object rdform = session.getAttribute("rdform");
        Object rulemain = session.getAttribute("rulemain");
        Object rmef = session.getAttribute("rmef");
        // All three forms must still be in the session; their absence means the main form was
        // never accepted.
        if (!(rdform instanceof RuleDetailsEditForm) || !(rulemain instanceof RuleMain) || !(rmef instanceof RuleMainEditForm)) { return new RedirectView("/error",true,false); }
        // The details form and the kept main part give the rule first; the main form is then
        // applied on top. This way the main data, with the processing type, come from the main
        // form and not from the details.
        Rule rule = ident.rmUtil.updateRuleFromMainEditForm((RuleMainEditForm)rmef,ident.rmUtil.getRuleFromDetailEditForm((RuleDetailsEditForm)rdform,(RuleMain)rulemain));
        ident.rmUtil.logRule("ruleDetailsInput ",rule);
        // The new or edit word comes from the prepared rule, so a copy is stored as a new rule
        // even though it started from an existing one.
        String ret = ident.rmUtil.saveRuleFull(webid,rule,action(session));
        // A non-empty text is the refusal; the session stays whole so the user can correct the
        // details and save again.
        if (!ret.equals("")) {
            ident.jspUtil.jspInfoAddToSession(session,"ERROR",ret);
            return new RedirectView("/reporter/mdruledetails",true,false);
        }
        ident.jspUtil.jspInfoAddToSession(session,"INFO",TextUtil.text("MDRULESAVED"));
    } else if (!action.equals("cancel")) {
        return new RedirectView("/error",true,false);
    }
    // Both a successful save and a cancel clear all rule keys, so the next row action starts from
    // an empty session.
    ident.rmUtil.clearSession(session);
    return new RedirectView("/reporter/mdruleliststart",true,false);
}

}
