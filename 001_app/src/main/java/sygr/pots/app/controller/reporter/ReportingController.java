/*
 * Serves two report pages, pots and balls, through the same four steps. A POST handler checks the
 * logged-in user against the report's permission key and parks the bound selection form in the
 * session. It then redirects to the matching GET handler. The GET handler repeats the permission
 * check, takes the form out of the session, asks ident.rwu for the rows and puts form, header and
 * rows into the model. Apart from the injected Ident, the session attributes are the only state
 * shared between requests, so rows appear only after a POST has run first.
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

import sygr.pots.app.util.Ident;
import sygr.pots.app.util.LogUtil;
import sygr.pots.app.util.TextUtil;
import sygr.pots.extensions.ReportingBallsSelForm;
import sygr.pots.extensions.ReportingListItem;
import sygr.pots.extensions.ReportingPotsSelForm;
import sygr.pots.extensions.WebId;

/**
 * Handles the pot report and the ball report. A posted selection passes to the
 * report page through the session attribute "reportpotselform" or "reportballselform", followed
 * by a redirect; the report page runs the selection once and shows the rows found.
 */
@Controller
public class ReportingController {

    /**
     * Copied from ident.logg in the constructor; it stays null when ident is null, and every
     * handler then redirects to /error.
     */
    private LogUtil logg=null;
    private Ident ident=null;

    /**
     * Ident supplies the collaborators used below: au checks access, rwu runs the queries, ws
     * holds the navigation constants.
     */
    public ReportingController(Ident ident) {
        this.ident = ident;
        if (this.ident != null) {
            this.logg=ident.logg;
        }
    }


    // ###############################################################################
    // Pot report
    // ###############################################################################

    @RequestMapping(value = "/reporter/reportpotstart", method = RequestMethod.GET)
    public ModelAndView reportPotStart(HttpSession session, HttpServletRequest request) throws Exception {

        // Each collaborator is checked before use, so a missing one ends at /error instead of a
        // NullPointerException.
        if (ident == null) { return new ModelAndView("redirect:/error"); }
        if (ident.rwu == null) { return new ModelAndView("redirect:/error"); }
        if (logg == null) { return new ModelAndView("redirect:/error"); }
        if (session == null) { return new ModelAndView("redirect:/error"); }
        if (request == null) { return new ModelAndView("redirect:/error"); }

        if (ident.au == null) { return new ModelAndView("redirect:/error"); }
        // "REPORT_POT" is the permission this page needs; when the check fails, WebId names the
        // page to show instead, and it is returned as a model name.
        WebId webid = ident.au.check(session, request, "","", "REPORT_POT","");
        if (webid.getRedirect()) { return new ModelAndView(webid.getGotomodel()); }

        logg.user("start");

        ModelAndView model = new ModelAndView("reporter/ReportPot");

        try {

            // The selection is used once: a plain visit shows the empty form and no rows.
            Object o = session.getAttribute("reportpotselform");
            // A missing attribute or one of another type becomes null and is treated like a plain
            // visit.
            ReportingPotsSelForm potselform = (ReportingPotsSelForm) ((o instanceof ReportingPotsSelForm) ?  o  : null);
            ArrayList<ReportingListItem> potlist = null;
            if (potselform == null) {
                potselform = new ReportingPotsSelForm();
            } else {
                // Removed before the query runs, so a reload or a failing query leaves no
                // selection behind and the next visit shows the empty form.
                session.removeAttribute("reportpotselform");
                potlist = ident.rwu.getPotList(potselform, webid);
            }

            // The back link of this page always leads to /reporter/reporthome.
            webid.addNaviItem(ident.ws.WEB_NAVI_BACK, "/reporter/reporthome");

            model.addObject("webid",webid);
            model.addObject("ident",ident);
            model.addObject("logg",ident.logg);
            model.addObject("potselform",potselform);
            // Only the pot report gets the store types, which the selection form offers as
            // choices.
            model.addObject("storetypes",ident.rwu.getStoretypes());
            model.addObject("potheader",ident.rwu.getPotHeader());
            // Stays null on a plain visit, so the view must tell "no selection yet" from an empty
            // result list.
            model.addObject("potlist",potlist);
            model.addObject("currentpage", TextUtil.text("REPORTPOTHEADER"));

        } catch (IllegalStateException exi) {

        }

        // When an IllegalStateException is raised inside the try block, it is swallowed and the
        // model is returned with only the objects added before it.
        return model;
    }

    /**
     * The path segment carries the button pressed; the form fields are bound into a
     * ReportingPotsSelForm by Spring.
     */
    @RequestMapping(value = "/reporter/reportpotselform/{action}", method = RequestMethod.POST)
    public View reportPotSelFormInput(@PathVariable("action") String action, @ModelAttribute ReportingPotsSelForm potselform, HttpSession session, HttpServletRequest request) throws Exception {

        if (ident == null) { return new RedirectView("/error",true, false); }
        if (logg == null) { return new RedirectView("/error",true, false); }
        if (action == null) { return new RedirectView("/error",true, false); }
        if (session == null) { return new RedirectView("/error",true, false); }
        if (request == null) { return new RedirectView("/error",true, false); }
        if (potselform == null) { return new RedirectView("/error",true, false); }

        if (ident.au == null) { return new RedirectView("/error",true, false); }
        WebId webid = ident.au.check(session, request, "","", "REPORT_POT","");
        // The POST side returns a View, so it takes the redirect target from getGotoview rather
        // than getGotomodel.
        if (webid.getRedirect()) { return new RedirectView(webid.getGotoview(),true, false); }

        logg.user("start action = " + action);

        // Only "ok" is accepted: a post to /reporter/reportpotselform/cancel is logged and sent to
        // /error, and the session stays untouched.
        if (!action.equals("ok")) {
            logg.user("wrong action");
            return new RedirectView("/error",true, false);
        }

        // Overwrites any selection still waiting from an earlier post.
        session.setAttribute("reportpotselform", potselform);

        // Redirect after post: the second flag makes the path relative to the web context, and
        // with HTTP 1.0 compatibility off Spring sends 303, so a browser reload repeats the GET
        // and not the POST.
        return new RedirectView("/reporter/reportpotstart",true, false);
    }

    // ###############################################################################
    // Ball report
    // ###############################################################################

    @RequestMapping(value = "/reporter/reportballstart", method = RequestMethod.GET)
    public ModelAndView reportBallStart(HttpSession session, HttpServletRequest request) throws Exception {

        if (ident == null) { return new ModelAndView("redirect:/error"); }
        if (ident.rwu == null) { return new ModelAndView("redirect:/error"); }
        if (logg == null) { return new ModelAndView("redirect:/error"); }
        if (session == null) { return new ModelAndView("redirect:/error"); }
        if (request == null) { return new ModelAndView("redirect:/error"); }

        if (ident.au == null) { return new ModelAndView("redirect:/error"); }
        // Same flow as the pot report, but the user needs the "REPORT_BALL" permission.
        WebId webid = ident.au.check(session, request, "","", "REPORT_BALL","");
        if (webid.getRedirect()) { return new ModelAndView(webid.getGotomodel()); }

        logg.user("start");

        ModelAndView model = new ModelAndView("reporter/ReportBall");

        try {

            Object o = session.getAttribute("reportballselform");
            // A missing attribute or one of another type becomes null, which shows the empty form
            // without a query.
            ReportingBallsSelForm ballselform = (ReportingBallsSelForm) ((o instanceof ReportingBallsSelForm) ?  o  : null);
            ArrayList<ReportingListItem> balllist = null;
            if (ballselform == null) {
                ballselform = new ReportingBallsSelForm();
            } else {
                // Removed before the query, so the selection is used only once, as in the pot
                // report.
                session.removeAttribute("reportballselform");
                balllist = ident.rwu.getBallList(ballselform, webid);
            }

            webid.addNaviItem(ident.ws.WEB_NAVI_BACK, "/reporter/reporthome");

            model.addObject("webid",webid);
            model.addObject("ident",ident);
            model.addObject("logg",ident.logg);
            model.addObject("ballselform",ballselform);
            // Unlike the pot page, no store types are added, so the ball view gets no list to
            // choose from.
            model.addObject("ballheader",ident.rwu.getBallHeader());
            model.addObject("balllist",balllist);
            model.addObject("currentpage", TextUtil.text("REPORTBALLHEADER"));

        } catch (IllegalStateException exi) {

        }

        return model;
    }

    @RequestMapping(value = "/reporter/reportballselform/{action}", method = RequestMethod.POST)
    public View reportBallSelFormInput(@PathVariable("action") String action, @ModelAttribute ReportingBallsSelForm ballselform, HttpSession session, HttpServletRequest request) throws Exception {

        if (ident == null) { return new RedirectView("/error",true, false); }
        if (logg == null) { return new RedirectView("/error",true, false); }
        if (action == null) { return new RedirectView("/error",true, false); }
        if (session == null) { return new RedirectView("/error",true, false); }
        if (request == null) { return new RedirectView("/error",true, false); }
        if (ballselform == null) { return new RedirectView("/error",true, false); }

        if (ident.au == null) { return new RedirectView("/error",true, false); }
        // When the permission check fails, the user is sent to the view that WebId names.
        WebId webid = ident.au.check(session, request, "","", "REPORT_BALL","");
        if (webid.getRedirect()) { return new RedirectView(webid.getGotoview(),true, false); }

        logg.user("start action = " + action);

        // Any action other than "ok" leads to /error without storing the form.
        if (!action.equals("ok")) {
            logg.user("wrong action");
            return new RedirectView("/error",true, false);
        }

        // The form is read back and removed by reportBallStart after the redirect below.
        session.setAttribute("reportballselform", ballselform);

        return new RedirectView("/reporter/reportballstart",true, false);
    }
}
