/*
 * Spring MVC controller for the reporter pages that list, create and delete links between a
 * balltype and a pottype. Each handler first runs ident.au.check with the "MASTER_BPL" key and
 * follows any redirect it returns. The list page reads an optional filter form from the session
 * and loads rows through ident.mdLkUtil. A row action either deletes a link after a permission
 * check, or puts a fresh edit form and the originating action into the session before redirecting
 * to the edit page. The edit page POST validates against that stored action, then either saves or
 * re-renders the edit page with an error, so the session attributes "bpselform", "bpef" and
 * "action" carry state between the redirect-separated requests.
 */
package sygr.pots.app.controller.reporter;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.ArrayList;
import java.util.TreeMap;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.View;
import org.springframework.web.servlet.view.RedirectView;

import sygr.pots.app.model.form.BTPTLinkEditForm;
import sygr.pots.app.model.form.BTPTLinkListForm;
import sygr.pots.app.model.form.BTPTLinkListSelForm;
import sygr.pots.app.util.Ident;
import sygr.pots.app.util.LogUtil;
import sygr.pots.app.util.Otr;
import sygr.pots.app.util.TextUtil;
import sygr.pots.extensions.WebId;

@Controller
public class MdBTPTLinkController {

/**
 * Shared holder of the collaborators used here (au, mdLkUtil, jspUtil, logg); handlers null-check
 * the parts they need before using them.
 */
private     Ident ident = null;
private     LogUtil logg = null;

/**
 * logg is taken from the injected Ident only when that is non-null; otherwise both fields stay
 * null and the handlers that check them redirect to /error.
 */
public MdBTPTLinkController(Ident lident) {
    ident = lident;
    if (ident != null) {
        logg = ident.logg;
    }
}

/**
* This method is called to display the page.
* @return (ModelAndView) the view.
*/
@SuppressWarnings("unchecked")
@RequestMapping(value="/reporter/mdbpliststart",method=RequestMethod.GET)
public ModelAndView btptlinkListStart(HttpSession session, HttpServletRequest request) throws Exception {
    // Guard chain: any missing collaborator or servlet object sends the browser to the error page
    // before the view is built.
    if (ident == null) { return new ModelAndView("redirect:/error"); }
    if (ident.mdLkUtil == null) { return new ModelAndView("redirect:/error"); }
    if (ident.jspUtil == null) { return new ModelAndView("redirect:/error"); }
    if (logg == null) { return new ModelAndView("redirect:/error"); }
    if (session == null) { return new ModelAndView("redirect:/error"); }
    if (request == null) { return new ModelAndView("redirect:/error"); }
    ModelAndView model = new ModelAndView("reporter/MdBTPTLinkList");
    logg.mdata("btptlinkListStart: start");
    if (ident.au == null) { return new ModelAndView("redirect:/error"); }
    // The WebId returned here carries a redirect flag and target for users who fail the
    // "MASTER_BPL" check, and it also collects the navigation items added below.
    WebId webid = ident.au.check(session,request,"","","MASTER_BPL","");
    if (webid.getRedirect()) { return new ModelAndView(webid.getGotomodel()); }
    try {
    // The filter form is a single-use hand-off from btptlinkListSelFormInput; it is removed once
    // read, so a later plain GET of this page starts again with a new, default selection form.
    Object o = session.getAttribute("bpselform");
    BTPTLinkListSelForm bpselform = ((o instanceof BTPTLinkListSelForm) ? (BTPTLinkListSelForm) o : null);
    if (bpselform == null) { bpselform = new BTPTLinkListSelForm(); } else { session.removeAttribute("bpselform"); }
    // A null result is replaced by an empty list so the JSP renders no rows instead of failing.
    ArrayList<BTPTLinkListForm> bplist = ident.mdLkUtil.getBTPTLinkList(webid,bpselform.getBalltype(),bpselform.getPottype());
    if (bplist == null) { bplist = new ArrayList<BTPTLinkListForm>(); }
    // These two links lead to btptlinkListNavi with the actions "back" and "new", the only actions
    // it accepts.
    webid.addNaviItem("<span style=\"color:#638a7e\" title=\"Back\">&#x2BC7;</span>","/reporter/mdbplistnavi/back");
    webid.addNaviItem("<span style=\"color:#638a7e\" title=\"New\">&#x1F5CB;</span>","/reporter/mdbplistnavi/new");
    model.addObject("webid",webid);
    model.addObject("logg",ident.logg);
    model.addObject("bplist",bplist);
    model.addObject("bpselform",bpselform);
    model.addObject("currentpage",TextUtil.text("MDBPLISTHEADER"));
    } catch (IllegalStateException ise) { }
    logg.mdata("btptlinkListStart: calling JSP reporter/MdBTPTLinkList");
    // Set outside the try, so the JSP receives ident even when the session block failed.
    model.addObject("ident",ident);
    return model;
}

/**
* This method is called from JSP page header frame.
* @param  (String) action the navigation action
* @param  (HttpSession) session the session
* @param  (HttpServletRequest) request the request
* @return (View) the redirect view
*/
@RequestMapping(value="/reporter/mdbplistnavi/{action}",method=RequestMethod.GET)
public View btptlinkListNavi(@PathVariable("action")String action,HttpSession session, HttpServletRequest request) throws Exception {
    // RedirectView(url, true, false) makes the path relative to the servlet context and, because
    // http10Compatible is false, Spring answers with 303 See Other.
    if (ident == null) { return new RedirectView("/error",true,false); }
    if (logg == null) { return new RedirectView("/error",true,false); }
    if (action == null) { return new RedirectView("/error",true,false); }
    if (session == null) { return new RedirectView("/error",true,false); }
    if (request == null) { return new RedirectView("/error",true,false); }
    logg.mdata("btptlinkListNavi: start, action "+action);
    if (ident.au == null) { return new RedirectView("/error",true,false); }
    WebId webid = ident.au.check(session,request,"","","MASTER_BPL","");
    if (webid.getRedirect()) { return new RedirectView(webid.getGotoview(),true,false); }
    // "new" redirects to the row-action URL with "dummy" placeholders for balltype and pottype,
    // because that mapping needs three path segments; its "new" branch ignores both values.
    switch (action) {
        case "back": return new RedirectView("/reporterhome/masterdata",true,false);
        case "new": return new RedirectView("/reporter/mdbplist/new/dummy/dummy",true,false);
    }
    return new RedirectView("/error",true,false);
}

/**
* This method is called to process input of selection form.
* @param action String the action
* @param bpselform BTPTLinkListSelForm the select input data
* @param session HttpSession the session
* @param request HttpServletRequest the request
* @return View the redirect view
*/
@RequestMapping(value="/reporter/mdbplistselform/{action}",method=RequestMethod.POST)
public View btptlinkListSelFormInput(@PathVariable("action")String action, @ModelAttribute BTPTLinkListSelForm bpselform, HttpSession session, HttpServletRequest request) throws Exception {
    if (ident == null) { return new RedirectView("/error",true,false); }
    if (logg == null) { return new RedirectView("/error",true,false); }
    if (action == null) { return new RedirectView("/error",true,false); }
    if (bpselform == null) { return new RedirectView("/error",true,false); }
    if (session == null) { return new RedirectView("/error",true,false); }
    if (request == null) { return new RedirectView("/error",true,false); }
    String target = "/reporter/mdbpliststart";
    logg.mdata("btptlinkListSelFormInput: start action = "+action);
    if (ident.au == null) { return new RedirectView("/error",true,false); }
    WebId webid = ident.au.check(session,request,"","","MASTER_BPL","");
    if (webid.getRedirect()) { return new RedirectView(webid.getGotoview(),true,false); }
    // Only the "ok" button is accepted; the bound form is not validated here, only stored for the
    // list page to apply.
    if (!action.equals("ok")) { logg.mdata("btptlinkListSelFormInput: wrong action"); return new RedirectView("/error",true,false); }
    try {
    session.setAttribute("bpselform",bpselform);
    } catch (IllegalStateException ise) { }
    return new RedirectView(target,true,false);
}

/**
* This method is called from JSP link in detail form.
* @param  (String) action
* @param  (String) balltype
* @param  (String) pottype
* @param  (HttpSession) session the session
* @param  (HttpServletRequest) request the request
* @return (View) the redirect view
*/
@RequestMapping(value="/reporter/mdbplist/{action}/{balltype}/{pottype}",method=RequestMethod.GET)
public View btptlinkListRowAction(@PathVariable("action")String action,@PathVariable("balltype")String balltype,@PathVariable("pottype")String pottype,HttpSession session, HttpServletRequest request) throws Exception {
    if (ident == null) { return new RedirectView("/error",true,false); }
    if (ident.mdLkUtil == null) { return new RedirectView("/error",true,false); }
    if (ident.jspUtil == null) { return new RedirectView("/error",true,false); }
    if (logg == null) { return new RedirectView("/error",true,false); }
    if (action == null) { return new RedirectView("/error",true,false); }
    if (balltype == null) { return new RedirectView("/error",true,false); }
    if (pottype == null) { return new RedirectView("/error",true,false); }
    if (session == null) { return new RedirectView("/error",true,false); }
    if (request == null) { return new RedirectView("/error",true,false); }
    // Path segments are decoded with Otr.fromurl before they are logged, checked for permission or
    // passed to the delete.
    balltype = Otr.fromurl(balltype);
    pottype = Otr.fromurl(pottype);
    String target = "/reporter/mdbpeditstart";
    // An empty form, used only by the "new" branch so the edit page starts blank.
    BTPTLinkEditForm bpef = new BTPTLinkEditForm();
    logg.mdata("btptlinkListRowAction: start action = "+action+", balltype = "+balltype+", pottype = "+pottype);
    if (ident.au == null) { return new RedirectView("/error",true,false); }
    WebId webid = ident.au.check(session,request,"","","MASTER_BPL","");
    if (webid.getRedirect()) { return new RedirectView(webid.getGotoview(),true,false); }
    switch(action) {
      case "new":
        try {
        session.setAttribute("bpef",bpef);
        // The edit page requires both "bpef" and "action" in the session, and
        // btptlinkEditFormInput later reads "action" as the original operation for validation.
        session.setAttribute("action",action);
        } catch (IllegalStateException ise) { }
        logg.mdata("Redirect to "+target);
        return new RedirectView(target,true,false);
      case "delete":
        // Deleting needs both permissions: MAINTAINBT for this balltype and MAINTAINPT for this
        // pottype; if either fits check fails, nothing is deleted and an ERROR message is queued
        // in the session instead.
        if (!(ident.au.fits(webid,"MAINTAINBT",balltype)&&ident.au.fits(webid,"MAINTAINPT",pottype))) {
          ident.jspUtil.jspInfoAddToSession(session,"ERROR",TextUtil.text("NOAUTH"));
        } else {
          ident.mdLkUtil.deleteBTPTLink(webid,balltype,pottype);
          ident.jspUtil.jspInfoAddToSession(session,"INFO",TextUtil.text("MDBPDELETED"));
        }
        // Both delete outcomes return to the list page, where the queued INFO or ERROR message is
        // available from the session.
        target = "/reporter/mdbpliststart";
        return new RedirectView(target,true,false);
      default:
        return new RedirectView("/error",true,false);
    }
}


/**
* This method is called to display the page.
* @return (ModelAndView) the view.
*/
@SuppressWarnings("unchecked")
@RequestMapping(value="/reporter/mdbpeditstart",method=RequestMethod.GET)
public ModelAndView btptlinkEditStart(HttpSession session, HttpServletRequest request) throws Exception {
    if (ident == null) { return new ModelAndView("redirect:/error"); }
    if (ident.jspUtil == null) { return new ModelAndView("redirect:/error"); }
    if (logg == null) { return new ModelAndView("redirect:/error"); }
    if (session == null) { return new ModelAndView("redirect:/error"); }
    if (request == null) { return new ModelAndView("redirect:/error"); }
    ModelAndView model = new ModelAndView("reporter/MdBTPTLinkEdit");
    logg.mdata("btptlinkEditStart: start");
    if (ident.au == null) { return new ModelAndView("redirect:/error"); }
    WebId webid = ident.au.check(session,request,"","","MASTER_BPL","");
    if (webid.getRedirect()) { return new ModelAndView(webid.getGotomodel()); }
    try {
    // Reaching this page without a prior row action or a failed validation finds no "bpef" in the
    // session and ends at /error; the attributes are not removed here, so the page can be shown
    // again after a validation error.
    Object o = session.getAttribute("bpef");
    BTPTLinkEditForm bpef = (o instanceof BTPTLinkEditForm ? (BTPTLinkEditForm)o : null);
    if (bpef == null) { logg.mdata("btptlinkEditStart: bpef not received from session"); return new ModelAndView("redirect:/error"); }
    Object o1 = session.getAttribute("action");
    String action = (o1 instanceof String ? (String)o1 : null);
    if (action == null) { logg.mdata("btptlinkEditDeletePrepare: action not received from session"); return new ModelAndView("redirect:/error"); }
    // TreeMaps give the JSP dropdown options sorted by key; a null list becomes an empty map.
    TreeMap<String,String> bpbts = ident.mdLkUtil.listOfBallTypes(webid);
    if (bpbts == null) { bpbts = new TreeMap<String,String>(); }
    TreeMap<String,String> bppts = ident.mdLkUtil.listOfPotTypes(webid);
    if (bppts == null) { bppts = new TreeMap<String,String>(); }
    // The Back item uses the GET cancel handler, which clears the edit state from the session.
    webid.addNaviItem("<span style=\"color:#638a7e\" title=\"Back\">&#x2BC7;</span>","/reporter/mdbpeditinput/getcancel");
    model.addObject("webid",webid);
    model.addObject("bpef",bpef);
    model.addObject("bpbts",bpbts);
    model.addObject("bppts",bppts);
    model.addObject("action",action);
    model.addObject("logg",ident.logg);
    model.addObject("currentpage",TextUtil.text("MDBPEDITHEADER"));
    } catch (IllegalStateException ise) { }
    model.addObject("ident",ident);
    return model;
}

/**
* This method is called from JSP page to cancel.
* @param  (HttpSession) session the session
* @param  (HttpServletRequest) request the request
* @return (View) the redirect view
*/
@RequestMapping(value="/reporter/mdbpeditinput/getcancel",method=RequestMethod.GET)
public View btptlinkEditFormInputGet(HttpSession session, HttpServletRequest request) throws Exception {
    if (session == null) { return new RedirectView("/error",true,false); }
    if (request == null) { return new RedirectView("/error",true,false); }
    if (ident.au == null) { return new RedirectView("/error",true,false); }
    WebId webid = ident.au.check(session,request,"","","MASTER_BPL","");
    if (webid.getRedirect()) { return new RedirectView(webid.getGotoview(),true,false); }
    try {
    // Both attributes are cleared so that a later visit to the edit page cannot pick up this stale
    // form and action.
    session.removeAttribute("bpef");
    session.removeAttribute("action");
    } catch (IllegalStateException ise) { }
    return new RedirectView("/reporter/mdbpliststart",true,false);
}

/**
* This method is called from JSP page after confirm actions.
* @param  (String) action
* @param  (BTPTLinkEditForm) bpef as ModelAttribute
* @param  (HttpSession) session the session
* @param  (HttpServletRequest) request the request
* @return (View) the redirect view
*/
@SuppressWarnings("unchecked")
@RequestMapping(value="/reporter/mdbpeditinput/{action}",method=RequestMethod.POST)
public View btptlinkEditFormInput(@PathVariable("action")String action,@ModelAttribute BTPTLinkEditForm bpef,HttpSession session, HttpServletRequest request) throws Exception {
    if (ident == null) { return new RedirectView("/error",true,false); }
    if (ident.mdLkUtil == null) { return new RedirectView("/error",true,false); }
    if (ident.jspUtil == null) { return new RedirectView("/error",true,false); }
    if (logg == null) { return new RedirectView("/error",true,false); }
    if (action == null) { return new RedirectView("/error",true,false); }
    if (bpef == null) { return new RedirectView("/error",true,false); }
    if (session == null) { return new RedirectView("/error",true,false); }
    if (request == null) { return new RedirectView("/error",true,false); }
    logg.mdata("btptlinkEditFormInput: start action = "+action);
    if (ident.au == null) { return new RedirectView("/error",true,false); }
    WebId webid = ident.au.check(session,request,"","","MASTER_BPL","");
    if (webid.getRedirect()) { return new RedirectView(webid.getGotoview(),true,false); }
    try {
    // The posted values replace the session copy first, so a redirect back to the edit page shows
    // what the user entered.
    session.setAttribute("bpef",bpef);
    switch (action) {
      case "cancel":
        session.removeAttribute("bpef");
        session.removeAttribute("action");
        return new RedirectView("/reporter/mdbpliststart",true,false);
      case "ok":
        // The operation being validated comes from the session ("new" from the row action), not
        // from the URL, which only names the pressed button.
        Object o = session.getAttribute("action");
        String oriaction = (o instanceof String ? (String)o : null);
        if (oriaction == null) { logg.mdata("btptlinkEditFormInput: original action not received from session"); return new RedirectView("/error",true,false); }
        // An empty or null message means the form passed; any other text is the error shown to the
        // user.
        String checkform = ident.mdLkUtil.checkBTPTLinkEditForm(webid,bpef,oriaction);
        if (checkform == null) { checkform = ""; }
        if (!checkform.equals("")) {
          // On failure both "bpef" and "action" stay in the session, so btptlinkEditStart can
          // re-render the form with the message and the user can correct and resubmit.
          session.setAttribute("bpef",bpef);
          ident.jspUtil.jspInfoAddToSession(session,"ERROR",checkform);
          return new RedirectView("/reporter/mdbpeditstart",true,false);
        } else {
          // After a successful save the edit state is removed, so the next list view starts clean
          // and shows the MDBPSAVED info message.
          ident.mdLkUtil.saveBTPTLink(webid,bpef);
          ident.jspUtil.jspInfoAddToSession(session,"INFO",TextUtil.text("MDBPSAVED"));
          session.removeAttribute("bpef");
          session.removeAttribute("action");
          return new RedirectView("/reporter/mdbpliststart",true,false);
        }
      default:
        logg.mdata("btptlinkEditFormInput: wrong action");
        return new RedirectView("/error",true,false);
    }
    } catch (IllegalStateException ise) { return new RedirectView("/error",true,false); }
}

}
