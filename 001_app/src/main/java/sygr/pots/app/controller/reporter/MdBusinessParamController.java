/*
 * Runs the business-parameter pages as a chain of requests that each end in a redirect, so every
 * page is drawn by a GET handler from what the previous action left in the session. The list page
 * reads a one-shot filter form and asks BusinessParamUtil for the matching rows. A row action
 * either deletes at once or prepares an edit form and an action word for the edit page. The edit
 * input checks and saves the posted form, then returns to the edit page with an error text or to
 * the list with an info text. Every handler runs the MASTER_PT realm check before it touches the
 * session.
 */
package sygr.pots.app.controller.reporter;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.ArrayList;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.View;
import org.springframework.web.servlet.view.RedirectView;

import sygr.pots.app.model.form.BusinessParamEditForm;
import sygr.pots.app.model.form.BusinessParamListForm;
import sygr.pots.app.util.Ident;
import sygr.pots.app.util.LogUtil;
import sygr.pots.app.util.Otr;
import sygr.pots.app.util.TextUtil;
import sygr.pots.extensions.BusinessParameter;
import sygr.pots.extensions.WebId;

/**
 * Spring web controller for the business parameters: it lists them by application and keys,
 * filters the list, deletes, copies, creates and edits a parameter. The realm is MASTER_PT, as
 * BusinessParamUtil.authorized grants the applications by the maintained pot types. A row is
 * named in the URL by "application&key0&key1&key2" (BusinessParamUtil.getBpKey) as one path
 * segment. The selection ("bupselform"), the edit form ("bupef") and the edit action ("action")
 * travel between the handlers in the session.
 */
@Controller
public class MdBusinessParamController {

/**
 * Both fields stay null when the constructor gets a null Ident; each handler tests them first and
 * sends the user to /error rather than failing on them later.
 */
private     Ident ident = null;
private     LogUtil logg = null;

public MdBusinessParamController(Ident lident) {
    ident = lident;
    if (ident != null) {
        logg = ident.logg;
    }
}

@RequestMapping(value="/reporter/mdbupliststart",method=RequestMethod.GET)
public ModelAndView businessParamListStart(HttpSession session, HttpServletRequest request) throws Exception {
    // A missing utility ends the request on the error page before the realm check runs.
    if (ident == null || ident.bputil == null || logg == null || ident.au == null) { return new ModelAndView("redirect:/error"); }
    ModelAndView model = new ModelAndView("reporter/MdBusinessParamList");
    logg.mdata("businessParamListStart: start");
    // When the realm check asks for a redirect, the list is not built; getGotomodel gives the view
    // to show instead.
    WebId webid = ident.au.check(session,request,"","","MASTER_PT","");
    if (webid.getRedirect()) { return new ModelAndView(webid.getGotomodel()); }
    try {
    // An attribute of another type under this key is treated as absent rather than cast.
    Object o = session.getAttribute("bupselform");
    BusinessParamEditForm bupselform = (o instanceof BusinessParamEditForm ? (BusinessParamEditForm) o : null);
    // The selection is used once, like the other list pages.
    if (bupselform == null) { bupselform = new BusinessParamEditForm(); } else { session.removeAttribute("bupselform"); }
    // Without a stored selection, the filters are the default values of a new
    // BusinessParamEditForm, and the list is whatever getBusinessParamList returns for them.
    ArrayList<BusinessParamListForm> buplist = ident.bputil.getBusinessParamList(webid,bupselform.getApplication(),bupselform.getKey0(),bupselform.getKey1(),bupselform.getKey2());
    // Both navigation links go through businessParamListNavi, which turns the word "back" or "new"
    // into the real target.
    webid.addNaviItem(ident.ws.WEB_NAVI_BACK,"/reporter/mdbuplistnavi/back");
    webid.addNaviItem(ident.ws.WEB_NAVI_NEW,"/reporter/mdbuplistnavi/new");
    model.addObject("webid",webid);
    model.addObject("buplist",buplist);
    model.addObject("bupselform",bupselform);
    model.addObject("currentpage",TextUtil.text("BUPLISTHEADER"));
    } catch (IllegalStateException ise) { }
    model.addObject("ident",ident);
    return model;
}

/**
 * The RedirectView arguments make the URL relative to the context path and send a 303 instead of a
 * 302; an unknown action word goes to /error.
 */
@RequestMapping(value="/reporter/mdbuplistnavi/{action}",method=RequestMethod.GET)
public View businessParamListNavi(@PathVariable("action")String action,HttpSession session, HttpServletRequest request) throws Exception {
    if (ident == null || logg == null || ident.au == null) { return new RedirectView("/error",true,false); }
    WebId webid = ident.au.check(session,request,"","","MASTER_PT","");
    if (webid.getRedirect()) { return new RedirectView(webid.getGotoview(),true,false); }
    switch (action) {
        case "back": return new RedirectView("/reporterhome/masterdata",true,false);
        // The key segment "dummy" only fills the path of the row action; for "new" the parameter
        // parsed from it is never read.
        case "new": return new RedirectView("/reporter/mdbuplist/new/dummy",true,false);
        default: return new RedirectView("/error",true,false);
    }
}

/**
 * The posted filter form is kept whole for the next list rendering; only the action "ok" is
 * accepted.
 */
@RequestMapping(value="/reporter/mdbuplistselform/{action}",method=RequestMethod.POST)
public View businessParamListSelFormInput(@PathVariable("action")String action, @ModelAttribute BusinessParamEditForm bupselform, HttpSession session, HttpServletRequest request) throws Exception {
    if (ident == null || logg == null || ident.au == null) { return new RedirectView("/error",true,false); }
    WebId webid = ident.au.check(session,request,"","","MASTER_PT","");
    if (webid.getRedirect()) { return new RedirectView(webid.getGotoview(),true,false); }
    if (!action.equals("ok")) { logg.mdata("businessParamListSelFormInput: wrong action"); return new RedirectView("/error",true,false); }
    session.setAttribute("bupselform",bupselform);
    return new RedirectView("/reporter/mdbupliststart",true,false);
}

@RequestMapping(value="/reporter/mdbuplist/{action}/{keys}",method=RequestMethod.GET)
public View businessParamListRowAction(@PathVariable("action")String action,@PathVariable("keys")String keys,HttpSession session, HttpServletRequest request) throws Exception {
    if (ident == null || ident.bputil == null || ident.jspUtil == null || logg == null || ident.au == null) { return new RedirectView("/error",true,false); }
    // The key is parsed before the realm check and before the action is known. Per the class
    // comment, "APP&K0&K1&K2" gives application APP and keys K0, K1 and K2; edit, copy and delete
    // use these values.
    BusinessParameter bp = ident.bputil.getBpKey(Otr.fromurl(keys));
    logg.mdata("businessParamListRowAction: start action = "+action+", keys = "+Otr.fromurl(keys));
    WebId webid = ident.au.check(session,request,"","","MASTER_PT","");
    if (webid.getRedirect()) { return new RedirectView(webid.getGotoview(),true,false); }
    BusinessParamEditForm bupef = null;
    switch (action) {
      case "new":
        // Empty application and keys with the copy flag false ask for the blank form of a new
        // parameter.
        bupef = ident.bputil.getBupefForEditCopy("","","","",false);
        break;
      case "edit":
      case "copy":
        // The last argument is true only for "copy", so edit and copy share one call.
        bupef = ident.bputil.getBupefForEditCopy(bp.getApplication(),bp.getKey0(),bp.getKey1(),bp.getKey2(),action.equals("copy"));
        // A copy is saved as a new parameter.
        if (action.equals("copy")) { action = "new"; }
        break;
      case "delete":
        // A false result is reported as missing modification rights; either way the list is shown
        // again and the message waits in the session.
        if (ident.bputil.deleteBusinessParam(webid,bp.getApplication(),bp.getKey0(),bp.getKey1(),bp.getKey2(),false)) {
          ident.jspUtil.jspInfoAddToSession(session,"INFO",TextUtil.text("BUPDELETED"));
        } else {
          ident.jspUtil.jspInfoAddToSession(session,"ERROR",TextUtil.text("BUPNOMODAUTH"));
        }
        return new RedirectView("/reporter/mdbupliststart",true,false);
      default:
        return new RedirectView("/error",true,false);
    }
    // The edit page receives the form and the action word, which is "new" for new and copy and
    // "edit" for edit. businessParamEditFormInput later passes this word to the form check.
    session.setAttribute("bupef",bupef);
    session.setAttribute("action",action);
    return new RedirectView("/reporter/mdbupeditstart",true,false);
}

@RequestMapping(value="/reporter/mdbupeditstart",method=RequestMethod.GET)
public ModelAndView businessParamEditStart(HttpSession session, HttpServletRequest request) throws Exception {
    if (ident == null || logg == null || ident.au == null) { return new ModelAndView("redirect:/error"); }
    ModelAndView model = new ModelAndView("reporter/MdBusinessParamEdit");
    WebId webid = ident.au.check(session,request,"","","MASTER_PT","");
    if (webid.getRedirect()) { return new ModelAndView(webid.getGotomodel()); }
    try {
    Object o = session.getAttribute("bupef");
    Object o1 = session.getAttribute("action");
    // Both session values must be present with the right types. The page is reached only after a
    // row action or after a refused or failed save has stored them.
    if (!(o instanceof BusinessParamEditForm && o1 instanceof String)) { logg.mdata("businessParamEditStart: bupef not received from session"); return new ModelAndView("redirect:/error"); }
    // The back link goes to the GET cancel handler, which drops the form and the action before
    // returning to the list.
    webid.addNaviItem(ident.ws.WEB_NAVI_BACK,"/reporter/mdbupeditinput/getcancel");
    model.addObject("webid",webid);
    // The form and the action stay in the session, so a reload shows the same form and the input
    // handler can still read the action.
    model.addObject("bupef",o);
    model.addObject("action",o1);
    model.addObject("currentpage",TextUtil.text("BUPEDITHEADER"));
    } catch (IllegalStateException ise) { }
    model.addObject("ident",ident);
    return model;
}

/**
 * The GET twin of the "cancel" branch of businessParamEditFormInput, reached from the navigation
 * link instead of a form post.
 */
@RequestMapping(value="/reporter/mdbupeditinput/getcancel",method=RequestMethod.GET)
public View businessParamEditFormInputGet(HttpSession session, HttpServletRequest request) throws Exception {
    if (ident == null || ident.au == null) { return new RedirectView("/error",true,false); }
    WebId webid = ident.au.check(session,request,"","","MASTER_PT","");
    if (webid.getRedirect()) { return new RedirectView(webid.getGotoview(),true,false); }
    try {
    session.removeAttribute("bupef");
    session.removeAttribute("action");
    } catch (IllegalStateException ise) { }
    return new RedirectView("/reporter/mdbupliststart",true,false);
}

@RequestMapping(value="/reporter/mdbupeditinput/{action}",method=RequestMethod.POST)
public View businessParamEditFormInput(@PathVariable("action")String action,@ModelAttribute BusinessParamEditForm bupef,HttpSession session, HttpServletRequest request) throws Exception {
    if (ident == null || ident.bputil == null || ident.jspUtil == null || logg == null || ident.au == null) { return new RedirectView("/error",true,false); }
    logg.mdata("businessParamEditFormInput: start action = "+action);
    WebId webid = ident.au.check(session,request,"","","MASTER_PT","");
    if (webid.getRedirect()) { return new RedirectView(webid.getGotoview(),true,false); }
    try {
    switch (action) {
      case "cancel":
        session.removeAttribute("bupef");
        session.removeAttribute("action");
        return new RedirectView("/reporter/mdbupliststart",true,false);
      case "ok":
        // The action word is taken from the session, not the URL. The URL carries only "ok" or
        // "cancel"; the session value says whether the form is new or an edit.
        Object o = session.getAttribute("action");
        if (!(o instanceof String)) { logg.mdata("businessParamEditFormInput: original action not received from session"); return new RedirectView("/error",true,false); }
        // The posted form is stored before the check, so a refused form comes back on the edit
        // page with the user's input.
        session.setAttribute("bupef",bupef);
        String checkform = ident.bputil.checkBusinessParamEditForm(webid,bupef,(String) o,false);
        // An empty text means the form passed; any other text is the message shown on the edit
        // page.
        if (!checkform.equals("")) {
          ident.jspUtil.jspInfoAddToSession(session,"ERROR",checkform);
          return new RedirectView("/reporter/mdbupeditstart",true,false);
        }
        // A failed save leaves the form and action in the session so the user can try again from
        // the edit page.
        if (!ident.bputil.saveBusinessParam(webid,bupef,false)) {
          ident.jspUtil.jspInfoAddToSession(session,"ERROR",TextUtil.text("BUPNOMODAUTH"));
          return new RedirectView("/reporter/mdbupeditstart",true,false);
        }
        ident.jspUtil.jspInfoAddToSession(session,"INFO",TextUtil.text("BUPSAVED"));
        // The session entries are dropped only after a successful save.
        session.removeAttribute("bupef");
        session.removeAttribute("action");
        return new RedirectView("/reporter/mdbupliststart",true,false);
      default:
        return new RedirectView("/error",true,false);
    }
    } catch (IllegalStateException ise) { return new RedirectView("/error",true,false); }
}

}
