/*
 * Serves the role maintenance screens: a filtered role list, a navigation bar, a row-action
 * dispatcher, an edit screen and its submit handlers, all linked by redirects. Each handler first
 * checks the injected Ident and its helpers. It then asks ident.au.check for a WebId and follows
 * that object's redirect when asked. State moves between requests only through session attributes:
 * "roleselform" carries list filter criteria into roleListStart once, while "role" and "action"
 * carry the chosen role and mode from the row dispatcher to the edit screen and its submit
 * handler. The submit handler clears "role" and "action" once the role is saved or cancelled.
 */
package sygr.pots.app.controller.regio;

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

import sygr.pots.app.model.form.RoleEditForm;
import sygr.pots.app.model.form.RoleListForm;
import sygr.pots.app.model.form.RoleSelForm;
import sygr.pots.app.model.master.Role;
import sygr.pots.app.util.Ident;
import sygr.pots.app.util.LogUtil;
import sygr.pots.app.util.Otr;
import sygr.pots.app.util.TextUtil;
import sygr.pots.extensions.WebId;

@Controller
public class UserRoleController {

    /**
     * Taken from ident in the constructor; when it stays null, every handler that checks it sends
     * the user to /error instead of logging.
     */
    private LogUtil logg=null;
    private Ident ident=null;

    /**
     * A null ident leaves both fields null, so the guards at the top of each handler turn every
     * request into a redirect to /error.
     */
    public UserRoleController(Ident ident) {
        this.ident = ident;
        if (this.ident != null) {
            this.logg=ident.logg;
        }
    }


    // ###############################################################################
    // Role List
    // ###############################################################################


    @RequestMapping(value = "/regiouser/roleliststart", method = RequestMethod.GET)
    public ModelAndView roleListStart(HttpSession session, HttpServletRequest request) throws Exception {

        // Guards run before any work, so later code can dereference these helpers without further
        // checks.
        if (ident ==  null) { return new ModelAndView("redirect:/error"); }
        if (ident.userUtil == null) { return new ModelAndView("redirect:/error"); }
        if (ident.jspUtil == null) { return new ModelAndView("redirect:/error"); }
        if (logg == null) { return new ModelAndView("redirect:/error"); }
        if (session == null) { return new ModelAndView("redirect:/error"); }
        if (request == null) { return new ModelAndView("redirect:/error"); }

        ModelAndView model = new ModelAndView("regio/UserRoleList");

        logg.user("start");

        if (ident.au == null) { return new ModelAndView("redirect:/error"); }
        // The WebId returned here decides whether the request may proceed; when getRedirect is
        // true the user is sent to its target, otherwise it collects the navigation items and goes
        // to the JSP.
        WebId webid = ident.au.check(session, request, "","", "ROLE","");
        if (webid.getRedirect()) { return new ModelAndView(webid.getGotomodel()); }

        try {

            // The filter form is a one-shot hand-off from roleListSelFormInput: it is used for
            // this rendering and then removed, so a later plain visit starts again from a new
            // RoleSelForm.
            Object o = session.getAttribute("roleselform");
            RoleSelForm roleselform = (RoleSelForm) ((o instanceof RoleSelForm) ?  o  : null);
            if (roleselform == null) {
                roleselform = new RoleSelForm();
            } else {
                session.removeAttribute("roleselform");
            }
            // The list is filtered by the role name and description from the form; a null result
            // becomes an empty list so the JSP always receives a list object.
            ArrayList<RoleListForm> rolelist = ident.userUtil.getRoleList(roleselform.getRolename(),roleselform.getDescription());
            if (rolelist == null) { rolelist = new ArrayList<RoleListForm>();}

            // Both navigation targets are handled by roleListNavi through its {action} path
            // segment ("back" and "new").
            webid.addNaviItem(ident.ws.WEB_NAVI_BACK, "/regiouser/rolelistnavi/back");
            webid.addNaviItem(ident.ws.WEB_NAVI_NEW, "/regiouser/rolelistnavi/new");

            model.addObject("webid",webid);
            model.addObject("ident",ident);
            model.addObject("logg",ident.logg);
            model.addObject("rolelist",rolelist);
            model.addObject("roleselform",roleselform);
            model.addObject("currentpage", TextUtil.text("ROLELISTHEADER"));

            logg.user("calling JSP regio/UserRoleList");

        } catch (IllegalStateException exi) {

        }

        return model;
    }

    // ###############################################################################
    // Action from Navi
    // ###############################################################################


    @RequestMapping(value = "/regiouser/rolelistnavi/{action}", method = RequestMethod.GET)
    public View roleListNavi(@PathVariable("action") String action, HttpSession session, HttpServletRequest request) throws Exception {

        if (ident == null) { return new RedirectView("/error",true, false); }
        if (logg == null) { return new RedirectView("/error",true, false); }

        // The switch below would throw NullPointerException on a null String, so the null case is
        // turned into an error redirect first.
        if (action == null) { return new RedirectView("/error",true, false); }
        if (session == null) { return new RedirectView("/error",true, false); }
        if (request == null) { return new RedirectView("/error",true, false); }

        logg.user("start, action " + action);

        if (ident.au == null) { return new RedirectView("/error",true, false); }
        WebId webid = ident.au.check(session, request, "","", "ROLE","");
        // RedirectView with contextRelative true prefixes the application context path, and
        // http10Compatible false makes Spring answer with status 303.
        if (webid.getRedirect()) { return new RedirectView(webid.getGotoview(),true, false); }

        switch (action) {

            case "back":
                return new RedirectView("/user/home",true, false);
            case "new":
                // The row mapping needs both an action and a rolename segment; "dummy" only fills
                // the second, because the "new" case never reads the rolename.
                return new RedirectView("/regiouser/rolelist/new/dummy",true, false);
            default:
                return new RedirectView("/error",true, false);
        }

    }

    // ###############################################################################
    // Selection-Screen Role List
    // ###############################################################################

    @RequestMapping(value = "/regiouser/rolelistselform/{action}", method = RequestMethod.POST)
    public View roleListSelFormInput(@PathVariable("action") String action, @ModelAttribute RoleSelForm roleselform, HttpSession session, HttpServletRequest request) throws Exception {

        if (ident == null) { return new RedirectView("/error",true, false); }
        if (logg == null) { return new RedirectView("/error",true, false); }

        if (action == null) { return new RedirectView("/error",true, false); }
        if (session == null) { return new RedirectView("/error",true, false); }
        if (request == null) { return new RedirectView("/error",true, false); }
        if (roleselform == null) { return new RedirectView("/error",true, false); }

        String target = "/regiouser/roleliststart";

        if (ident.au == null) { return new RedirectView("/error",true, false); }
        WebId webid = ident.au.check(session, request, "","", "ROLE","");
        if (webid.getRedirect()) { return new RedirectView(webid.getGotoview(),true, false); }

        logg.user("start action = " + action);

        // Only "ok" is accepted; any other submit value ends on the error page without storing
        // criteria.
        if (!action.equals("ok")) {
            logg.user("wrong action");
            return new RedirectView("/error",true, false);
        }

        // Stored for roleListStart, which reads it once and removes it, so the criteria apply to
        // the next list rendering only.
        session.setAttribute("roleselform", roleselform);

        return new RedirectView(target,true, false);
    }

    // ###############################################################################
    // Klick to a Row in rolelist
    // ###############################################################################

    @RequestMapping(value = "/regiouser/rolelist/{action}/{rolename}", method = RequestMethod.GET)
    public View roleListRowAction(@PathVariable("action") String action, @PathVariable("rolename") String rolename, HttpSession session, HttpServletRequest request) throws Exception {

        if (ident == null) { return new RedirectView("/error",true, false); }
        if (ident.userUtil == null) { return new RedirectView("/error",true, false); }
        if (ident.jspUtil == null) { return new RedirectView("/error",true, false); }
        if (logg == null) { return new RedirectView("/error",true, false); }

        if (action == null) { return new RedirectView("/error",true, false); }
        if (rolename == null) { return new RedirectView("/error",true, false); }
        if (session == null) { return new RedirectView("/error",true, false); }
        if (request == null) { return new RedirectView("/error",true, false); }

        // The rolename from the path is passed through Otr.fromurl before it is used for the
        // lookup, the delete and the log line.
        rolename = Otr.fromurl(rolename);

        String target = "/regiouser/roleeditstart";
        // Starts as an empty Role, so that the "delete" case, which loads nothing, still stores a
        // Role in the session.
        Role role = new Role();

        logg.user("start action = " + action + ", rolename = " + rolename);

        if (ident.au == null) { return new RedirectView("/error",true, false); }
        WebId webid = ident.au.check(session, request, "","", "ROLE","");
        if (webid.getRedirect()) { return new RedirectView(webid.getGotoview(),true, false); }

        switch (action) {

            case "new":

                // A new role starts with "NEW" as placeholder name and description, which the user
                // replaces on the edit screen.
                role.setRolename("NEW");
                role.setDescription("NEW");

                break;

            case "copy":
            case "edit":

                role = ident.userUtil.getRole(rolename);

                // An empty rolename from getRole counts as not found, just like a null result.
                if ((role == null) || (role.getRolename().equals(""))) {
                    logg.user("role not found");
                    return new RedirectView("/error",true, false);
                }

                // Copy reuses the loaded role's other data but resets name and description and
                // switches the mode to "new", so the edit screen and checkRole treat it as a new
                // role; e.g. copying role "X" stores a Role named "NEW" with X's other fields,
                // under action "new".
                if (action.equals("copy")) {
                    logg.user("action is COPY, change to NEW and prepare form");
                    action = "new";
                    role.setRolename("NEW");
                    role.setDescription("NEW");
                }

                break;

            case "delete":

                // After the delete, the INFO text is queued in the session for the next page and
                // the flow returns to the list instead of the edit screen.
                ident.userUtil.deleteRole(rolename,webid);
                ident.jspUtil.jspInfoAddToSession(session,"INFO",TextUtil.text("ROLEDELETED"));
                target = "/regiouser/roleliststart";
                break;


            default:

                return new RedirectView("/error",true, false);

        }

        // roleEditStart depends on both attributes; after a delete they still hold the empty Role
        // and "delete", and are overwritten by the next row action.
        session.setAttribute("role", role);
        session.setAttribute("action",action);

        logg.mdata("Redirect to " + target);

        return new RedirectView(target,true, false);

    }

    // ###############################################################################
    // Edit-Screen of Role
    // ###############################################################################

    @RequestMapping(value = "/regiouser/roleeditstart", method = RequestMethod.GET)
    public ModelAndView roleEditStart(HttpSession session, HttpServletRequest request) throws Exception {

        if (ident == null) { return new ModelAndView("redirect:/error"); }
        if (ident.jspUtil == null) { return new ModelAndView("redirect:/error"); }
        if (logg == null) { return new ModelAndView("redirect:/error"); }

        if (session == null) { return new ModelAndView("redirect:/error"); }
        if (request == null) { return new ModelAndView("redirect:/error"); }

        ModelAndView model = new ModelAndView("regio/UserRoleEdit");

        logg.user("start");

        if (ident.au == null) { return new ModelAndView("redirect:/error"); }
        WebId webid = ident.au.check(session, request, "","", "ROLE","");
        if (webid.getRedirect()) { return new ModelAndView(webid.getGotomodel()); }

        try {

            Object o = session.getAttribute("role");
            // Anything other than a Role under this key, including a missing attribute, is treated
            // as absent and ends on /error.
            Role role = (Role) ((o instanceof Role) ?  o  : null);

            if (role == null) {
                logg.user("role not received from session");
                return new ModelAndView("redirect:/error");
            }

            o = session.getAttribute("action");
            // The mode set by roleListRowAction ("new" or "edit") is passed to the JSP so it can
            // render the matching form variant.
            String action = (String) ((o instanceof String) ?  o  : null);

            if (action == null) {
                logg.user("action not received from session");
                return new ModelAndView("redirect:/error");
            }

            // The session Role may be freshly loaded or, after a failed submit, the user's posted
            // input stored by roleEditFormInput, so the form shows the last entered values.
            RoleEditForm roleef =  ident.userUtil.getRoleEditFormFromRole(role);

            if (roleef == null) { return new ModelAndView("redirect:/error"); }

            // The back item leads to roleEditFormInputGet, which clears the edit state before
            // returning to the list.
            webid.addNaviItem(ident.ws.WEB_NAVI_BACK, "/regiouser/roleeditinput/getcancel");

            model.addObject("webid",webid);
            model.addObject("roleef",roleef);
            model.addObject("action",action);
            model.addObject("logg",ident.logg);
            model.addObject("currentpage", TextUtil.text("ROLEEDITHEADER"));

        } catch (IllegalStateException exi) {

        }

        // Added outside the try so the JSP gets ident even when the try was left through the
        // catch.
        model.addObject("ident",ident);

        return model;
    }

    // ###############################################################################
    // Cancel from Edit-Screen of Role (GET)
    // ###############################################################################

    @RequestMapping(value = "/regiouser/roleeditinput/getcancel", method = RequestMethod.GET)
    public View roleEditFormInputGet(HttpSession session, HttpServletRequest request) throws Exception {

        if (session == null) { return new RedirectView("/error",true, false); }
        if (request == null) { return new RedirectView("/error",true, false); }

        if (ident.au == null) { return new RedirectView("/error",true, false); }
        WebId webid = ident.au.check(session, request, "","", "ROLE","");
        if (webid.getRedirect()) { return new RedirectView(webid.getGotoview(),true, false); }

        try {

            // Removing both attributes ends the edit session, so a later roleEditStart without a
            // new row action ends on /error.
            session.removeAttribute("role");
            session.removeAttribute("action");

        } catch (IllegalStateException exi) {

        }

        return new RedirectView("/regiouser/roleliststart",true, false);
    }

    // ###############################################################################
    // Input from Edit-Screen of Role (POST)
    // ###############################################################################

    @RequestMapping(value = "/regiouser/roleeditinput/{action}", method = RequestMethod.POST)
    public View roleEditFormInput(@PathVariable("action") String action, @ModelAttribute RoleEditForm roleef, HttpSession session, HttpServletRequest request) throws Exception {

        if (ident == null) { return new RedirectView("/error",true, false); }
        if (ident.userUtil == null) { return new RedirectView("/error",true, false); }
        if (ident.jspUtil == null) { return new RedirectView("/error",true, false); }
        if (logg == null) { return new RedirectView("/error",true, false); }

        if (action == null) { return new RedirectView("/error",true, false); }
        if (roleef == null) { return new RedirectView("/error",true, false); }
        if (session == null) { return new RedirectView("/error",true, false); }
        if (request == null) { return new RedirectView("/error",true, false); }

        logg.user("start action = " + action);

        if (ident.au == null) { return new RedirectView("/error",true, false); }
        WebId webid = ident.au.check(session, request, "","", "ROLE","");
        if (webid.getRedirect()) { return new RedirectView(webid.getGotoview(),true, false); }

        // The posted form is converted and stored at once, so that a failed check or save
        // redirects to roleEditStart and re-renders the user's input instead of the original role.
        Role role = ident.userUtil.getRoleFromRoleEditForm(roleef);
        session.setAttribute("role",role);

        try {

            switch (action) {

                case "ok":

                    // The mode set at row-action time, not the submit value, tells checkRole
                    // whether this is a new role or a change to an existing one.
                    Object o = session.getAttribute("action");
                    String oriaction = (String) ((o instanceof String) ?  o  : null);

                    if (oriaction == null) {
                        logg.user("original action not received from session");
                        return new RedirectView("/error",true, false);
                    }

                    // checkRole returns an error text; null is treated like an empty string,
                    // meaning the role passed, while any other text is shown as ERROR on the edit
                    // screen with "role" and "action" kept.
                    String checkform = ident.userUtil.checkRole(role,oriaction);
                    if (checkform == null) { checkform = ""; }

                    if (!checkform.equals("")) {
                        session.setAttribute("role",role);
                        ident.jspUtil.jspInfoAddToSession(session, "ERROR",checkform);
                        return new RedirectView("/regiouser/roleeditstart",true, false);
                    }

                    // saveRole uses the same contract: empty or null means saved, any text is an
                    // error message and returns to the edit screen.
                    checkform = ident.userUtil.saveRole(role, webid);
                    if (checkform == null) { checkform = ""; }

                    if (!checkform.equals("")) {
                        session.setAttribute("role",role);
                        ident.jspUtil.jspInfoAddToSession(session, "ERROR",checkform);
                        return new RedirectView("/regiouser/roleeditstart",true, false);
                    }

                    // Only on success are the INFO message queued and the edit state cleared
                    // before going back to the list.
                    ident.jspUtil.jspInfoAddToSession(session,"INFO",TextUtil.text("ROLESAVED"));
                    session.removeAttribute("role");
                    session.removeAttribute("action");

                    return new RedirectView("/regiouser/roleliststart",true, false);

                case "cancel":

                    session.removeAttribute("role");
                    session.removeAttribute("action");

                    return new RedirectView("/regiouser/roleliststart",true, false);
            }

            // Reached only when the submitted action is neither "ok" nor "cancel"; the stored role
            // and action stay in the session.
            logg.user("wrong action");

        } catch (IllegalStateException exi) {
            // An invalidated session during the switch ends on the error page instead of
            // propagating.
            return new RedirectView("/error",true, false);
        }

        return new RedirectView("/error",true, false);

    }
}
