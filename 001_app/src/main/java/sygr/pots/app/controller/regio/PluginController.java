/*
 * Spring MVC handlers drive the maintenance pages for plugin entries and for MsgConv entries; a
 * MsgConv entry is keyed by a sysid and pluginid pair. The flow for each kind has four steps. A
 * list page is rendered, and a row action builds an edit form through ident.mdPlUtil and parks it
 * in the session. The edit page shows that form, and a POST either validates and saves it or
 * cancels it, with the outcome reported through ident.jspUtil session messages. All data access,
 * message handling and logging go through the helpers bundled in the injected Ident.
 */
package sygr.pots.app.controller.regio;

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

import sygr.pots.app.model.form.MsgConvEditForm;
import sygr.pots.app.model.form.MsgConvListForm;
import sygr.pots.app.model.form.PluginEditForm;
import sygr.pots.app.model.form.PluginListForm;
import sygr.pots.app.model.form.PluginSelForm;
import sygr.pots.app.util.Ident;
import sygr.pots.app.util.LogUtil;
import sygr.pots.app.util.Otr;
import sygr.pots.app.util.TextUtil;
import sygr.pots.extensions.WebId;

/**
 * Controller for the plugin and MsgConv maintenance pages. Every handler first calls
 * ident.au.check with the "CONFIG_PLG" key and returns at once when a redirect is demanded. List,
 * edit and save steps pass data to each other through session attributes ("plselform", "plef",
 * "mcef", "action", "mcaction") followed by a redirect, so a browser reload only repeats a GET.
 */
@Controller
public class PluginController
{

	/**
	 * Injected holder of the helpers these handlers reach: au for the access check, mdPlUtil for
	 * plugin and MsgConv data, jspUtil for INFO and ERROR page messages, and logg; most handlers
	 * redirect to /error when it or a needed helper is null.
	 */
	private Ident ident = null;
	/**
	 * Set only by the constructor; stays null when ident is null, which makes the handlers that
	 * test it redirect to /error.
	 */
	private LogUtil logg = null;

	public PluginController
    (final Ident ident)
	{
		this.ident = ident;
		// Reuses the logger already held by ident when there is one, otherwise builds a LogUtil
		// bound to ident, so logging works even if ident.logg was never set.
		if (this.ident != null)
			logg = this.ident.logg == null ? new LogUtil(ident) : this.ident.logg;
	}

//--------------------------------------------------------------------------------------------
//	Plugin core control
//--------------------------------------------------------------------------------------------
	@RequestMapping(value = "/regio/pluginmaintenance", method = RequestMethod.GET )
	public ModelAndView PluginMaintenance
	(HttpSession session, HttpServletRequest request)
		throws Exception
	{
		// Missing collaborators or request objects send the browser to the error page instead of
		// throwing, so the user never gets a raw stack trace from these checks.
		if (ident  == null) return new ModelAndView("redirect:/error");
		if (logg == null) return new ModelAndView("redirect:/error");
		if (session == null) return new ModelAndView("redirect:/error");
		if (request == null) return new ModelAndView("redirect:/error");

		// The model is created before the access check but is discarded whenever the check demands
		// a redirect.
		final ModelAndView model = new ModelAndView("regio/PluginMaintenance");

		if (ident.au == null) return new ModelAndView("redirect:/error");
		WebId webid = ident.au.check(session, request, "", "", "CONFIG_PLG", "");

	    // ModelAndView handlers follow a demanded redirect with getGotomodel, a view name; the
	    // View-returning handlers below use getGotoview, a path for RedirectView.
	    if (webid.getRedirect())
	    	return new ModelAndView(webid.getGotomodel());

		model.addObject("currentpage", TextUtil.text("MDPLLISTHEADER"));
		// The navigation label is raw HTML that the page renders as a back arrow; this one returns
		// to the configuration home.
		webid.addNaviItem("<span style=\"color:#638a7e\" title=\"Back\">&#x2BC7;</span>",
		                  "/regiohome/configuration");
	    model.addObject("webid", webid);
	    model.addObject("ident", ident);
		return model;
	}
//--------------------------------------------------------------------------------------------
//	Plugin admin
//--------------------------------------------------------------------------------------------
	@RequestMapping(value = "/regio/pluginliststart", method = RequestMethod.GET)
	public ModelAndView PluginListStart
	(HttpSession session, HttpServletRequest request)
		throws Exception
	{
		if (ident  == null) return new ModelAndView("redirect:/error");
		if (ident.mdPlUtil == null) return new ModelAndView("redirect:/error");
		if (ident.jspUtil == null) return new ModelAndView("redirect:/error");
		if (logg == null) return new ModelAndView("redirect:/error");
		if (session == null) return new ModelAndView("redirect:/error");
		if (request == null) return new ModelAndView("redirect:/error");

		final ModelAndView model = new ModelAndView("regio/PluginList");

		logg.mdata("PluginController.PluginListStart: start");
		if (ident.au == null) return new ModelAndView("redirect:/error");
		WebId webid = ident.au.check(session, request, "", "", "CONFIG_PLG", "");
	    if (webid.getRedirect())
	    	return new ModelAndView(webid.getGotomodel());

	    try {
			// The filter stored by pluginListSelFormInput is consumed once and removed, so a later
			// plain visit to the list starts again from a fresh PluginSelForm.
			Object o = session.getAttribute("plselform");
		    // The instanceof test also turns a missing attribute or one of the wrong type into
		    // null.
		    PluginSelForm plselform = o instanceof PluginSelForm
		    		                ? (PluginSelForm) o
		    		                : null;
			if (plselform == null)
				plselform = new PluginSelForm();
			else
				session.removeAttribute("plselform");

			// The list is filtered by the plugin id, fqcn and jar of the selection form; a null
			// result becomes an empty list so the page always receives a list.
			ArrayList<PluginListForm> pllist = ident.mdPlUtil.getPluginList(plselform.getPluginid(),
				                                                            plselform.getFqcn(),
				                                                            plselform.getJar());
			if (pllist == null)
				pllist = new ArrayList<>();

			// Both navigation items lead to pluginListNavi, which turns them into redirects.
			webid.addNaviItem("<span style=\"color:#638a7e\" title=\"Back\">&#x2BC7;</span>",
		                      "/regio/pluginlistnavi/back");
		    webid.addNaviItem("<span style=\"color:#638a7e\" title=\"New\">&#x1F5CB;</span>",
		                      "/regio/pluginlistnavi/new");

		    model.addObject("webid", webid);
		    model.addObject("ident", ident);
		    model.addObject("logg", ident.logg);
		    model.addObject("pllist", pllist);
		    model.addObject("plselform", plselform);
		    model.addObject("currentpage", TextUtil.text("MDPLLISTHEADER"));
		} catch (IllegalStateException e) {
			//	Original session become dead
		}

		logg.mdata("PluginController.PluginListStart: calling JSP regio/PluginList");
	    // ident is added again outside the try so the page has it even when an invalidated session
	    // ended the try block early and left the rest of the model empty.
	    model.addObject("ident", ident);
		return model;
	}

	/**
	 * Maps the list navigation items: "new" goes to the row-action URL, "back" returns to the
	 * maintenance page, and any other value goes to /error.
	 */
	@RequestMapping(value = "/regio/pluginlistnavi/{action}", method = RequestMethod.GET)
	public View pluginListNavi
	(@PathVariable("action") String action,
	 HttpSession session, HttpServletRequest request)
		throws Exception
	{
		// RedirectView with contextRelative true prefixes the servlet context path, and
		// http10Compatible false makes Spring answer with 303 See Other, so a redirect after a
		// POST is followed with a GET.
		if (ident  == null) return new RedirectView("/error", true, false);
		if (logg == null) return new RedirectView("/error", true, false);
		if (action == null) return new RedirectView("/error", true, false);
		if (session == null) return new RedirectView("/error", true, false);
		if (request == null) return new RedirectView("/error", true, false);

		logg.mdata("PluginController.pluginListNavi: start, action " + action);
		if (ident.au == null) return new RedirectView("/error", true, false);
		WebId webid = ident.au.check(session, request, "", "", "CONFIG_PLG", "");
	    if (webid.getRedirect())
	    	return new RedirectView(webid.getGotoview(), true, false);

    	switch (action)
    	{
    	// "dummy" only fills the pluginid path segment; the "new" branch of pluginListRowAction
    	// ignores it and asks for a form with an empty id.
    	case "new": return new RedirectView("/regio/pluginlist/new/dummy", true, false);
    	case "back": return new RedirectView("/regio/pluginmaintenance", true, false);
    	default: return new RedirectView("/error", true, false);
    	}
	}

	/**
	 * Receives the filter form bound from the posted fields and hands it to PluginListStart
	 * through the session.
	 */
	@RequestMapping(value = "/regio/pluginselform/{action}", method = RequestMethod.POST)
	public View pluginListSelFormInput
	(@PathVariable("action") String action,
	 @ModelAttribute PluginSelForm plselform,
	 HttpSession session, HttpServletRequest request)
		 throws Exception
	{

		if (ident  == null) return new RedirectView("/error", true, false);
		if (logg == null) return new RedirectView("/error", true, false);
		if (plselform == null) return new RedirectView("/error", true, false);
		if (session == null) return new RedirectView("/error", true, false);
		if (action == null) return new RedirectView("/error", true, false);
		if (request == null) return new RedirectView("/error", true, false);

		String target = "/regio/pluginliststart";
		logg.mdata("PluginController.pluginListSelFormInput: start action = " + action);
		if (ident.au == null) return new RedirectView("/error", true, false);
		WebId webid = ident.au.check(session, request, "", "", "CONFIG_PLG", "");
	    if (webid.getRedirect())
	    	return new RedirectView(webid.getGotoview(), true, false);

	    // Only the "ok" action is accepted; any other path value ends at /error without storing
	    // the filter.
	    if (!action.equals("ok")) {
			logg.mdata("PluginController.pluginListSelFormInput: wrong action");
			return new RedirectView("/error", true, false);
	    }

	    try {
    		// If the session was invalidated, setAttribute throws IllegalStateException, which is
    		// swallowed; the redirect still happens and the list then shows without this filter.
    		session.setAttribute("plselform", plselform);
		} catch (IllegalStateException e) {}

		return new RedirectView(target, true, false);
	}

	/**
	 * Handles the per-row links of the plugin list: new, edit and copy prepare an edit form, while
	 * delete acts at once.
	 */
	@RequestMapping(value = "/regio/pluginlist/{action}/{pluginid}", method = RequestMethod.GET)
	public View pluginListRowAction
	(@PathVariable("action") String action,
	 @PathVariable("pluginid") String pluginid,
	 HttpSession session, HttpServletRequest request)
		throws Exception
	{
		if (ident  == null) return new RedirectView("/error", true, false);
		if (ident.mdPlUtil == null) return new RedirectView("/error", true, false);
		if (ident.jspUtil == null) return new RedirectView("/error", true, false);
		if (logg == null) return new RedirectView("/error", true, false);
		if (action == null) return new RedirectView("/error", true, false);
		if (pluginid == null) return new RedirectView("/error", true, false);
		if (session == null) return new RedirectView("/error", true, false);
		if (request == null) return new RedirectView("/error", true, false);

		// The id taken from the URL segment is passed through Otr.fromurl, and only the converted
		// value is logged and handed to mdPlUtil.
		pluginid = Otr.fromurl(pluginid);

		String target = "/regio/plugineditstart";
		// This initial form is replaced in every branch that continues past the switch; delete and
		// unknown actions return before it is used.
		PluginEditForm plef = new PluginEditForm();

		logg.mdata("PluginController.pluginListRowAction: start action = " + action
				   + ", pluginid = " + pluginid);
		if (ident.au == null) return new RedirectView("/error", true, false);
		WebId webid = ident.au.check(session, request, "", "", "CONFIG_PLG", "");
		if (webid.getRedirect())
			return new RedirectView(webid.getGotoview(), true, false);

		switch (action)
		{
		case "new":
			// new, edit and copy share getPlefForEditCopy; new passes an empty id, and copy
			// differs from edit only by the true flag.
			plef = ident.mdPlUtil.getPlefForEditCopy("", false);
			break;
		case "edit":
			plef = ident.mdPlUtil.getPlefForEditCopy(pluginid, false);
			break;
		case "copy":
			plef = ident.mdPlUtil.getPlefForEditCopy(pluginid, true);
			break;
		// Deletion runs directly on this GET with no edit page; an INFO message is queued in the
		// session and the list is reloaded, where that message can be shown.
		case "delete":
			ident.mdPlUtil.deletePlugin(pluginid, webid);
			ident.jspUtil.jspInfoAddToSession(session, "INFO", TextUtil.text("MDPLDELETED"));
			return new RedirectView("/regio/pluginliststart", true, false);
		default:
			return new RedirectView("/error", true, false);
		}

		// A null form from mdPlUtil ends at /error rather than storing null, which would make
		// pluginEditStart fail later.
		if (plef == null)
			return new RedirectView("/error", true, false);
	    try {
			// Both values are needed later: pluginEditStart redirects to /error if either is
			// missing, and pluginEditFormInput reads "action" to tell checkPluginEditForm which
			// row action opened the form.
			session.setAttribute("plef", plef);
			session.setAttribute("action", action);
		} catch (IllegalStateException e) {}

	    logg.mdata("Redirect to " + target);
		return new RedirectView(target, true, false);
	}

    /**
     * Renders the plugin edit page from the form and action parked in the session by
     * pluginListRowAction, or by pluginEditFormInput after a failed check.
     */
    @RequestMapping(value = "/regio/plugineditstart", method = RequestMethod.GET)
	public ModelAndView pluginEditStart
	(HttpSession session, HttpServletRequest request)
		throws Exception
	{
		if (ident  == null) return new ModelAndView("redirect:/error");
		if (logg == null) return new ModelAndView("redirect:/error");
		if (session == null) return new ModelAndView("redirect:/error");
		if (request == null) return new ModelAndView("redirect:/error");

		final ModelAndView model = new ModelAndView("regio/PluginEdit");

		logg.mdata("PluginController.pluginEditStart: start");
		if (ident.au == null) return new ModelAndView("redirect:/error");
		WebId webid = ident.au.check(session, request, "", "", "CONFIG_PLG", "");

		if (webid.getRedirect())
	    	return new ModelAndView(webid.getGotomodel());

		try {
			// The attributes are read but not removed, so reloading this page shows the same form,
			// and a failed check can send the user back here with their input.
			Object o = session.getAttribute("plef");
		    PluginEditForm plef = o instanceof PluginEditForm ? (PluginEditForm) o : null;
		    if (plef == null) {
		    	logg.mdata("PluginController.pluginEditStart: plef not received from session");
		    	return new ModelAndView("redirect:/error");
		    }
		    o = session.getAttribute("action");
		    String action = o instanceof String ? (String) o : null;
		    if (action == null) {
		    	logg.mdata("PluginController.pluginEditStart: action not received from session");
		    	return new ModelAndView("redirect:/error");
		    }

			// Plugin usage choices for the page; a null map from mdPlUtil is replaced by an empty
			// one.
			TreeMap<String, String> plusage = ident.mdPlUtil.listOfPluginUsages();
			if (plusage == null)
				plusage = new TreeMap<>();

			// The back arrow goes through the GET cancel handler so the parked form is cleared
			// before the list is shown.
			webid.addNaviItem("<span style=\"color:#638a7e\" title=\"Back\">&#x2BC7;</span>",
		                      "/regio/plugineditinput/getcancel");

		    model.addObject("webid", webid);
		    model.addObject("plef", plef);
		    model.addObject("plusage", plusage);
		    model.addObject("action", action);
		    model.addObject("logg", ident.logg);
		    model.addObject("currentpage", TextUtil.text("MDPLEDITHEADER"));
		} catch (IllegalStateException e) {
		    //	Original session become dead
		}

		model.addObject("ident", ident);
		return model;
	}

    /**
     * Cancel reached by link: it clears the parked plugin form and its action, then returns to the
     * list.
     */
    @RequestMapping(value = "/regio/plugineditinput/getcancel", method = RequestMethod.GET)
    public View pluginEditFormInputGet
    (HttpSession session, HttpServletRequest request)
    	throws Exception
    {
    	if (session == null) return new RedirectView("/error", true, false);
    	if (request == null) return new RedirectView("/error", true, false);

		if (ident.au == null) return new RedirectView("/error", true, false);
		WebId webid = ident.au.check(session, request, "", "", "CONFIG_PLG", "");
	    if (webid.getRedirect())
	    	return new RedirectView(webid.getGotoview(), true, false);

	    // removeAttribute on an invalidated session throws IllegalStateException; it is ignored
	    // because there is nothing left to clear, and the list redirect still follows.
	    try {
			session.removeAttribute("plef");
			session.removeAttribute("action");
	    } catch (IllegalStateException e) {}

		return new RedirectView("/regio/pluginliststart", true, false);
    }

	/**
	 * Handles the edit form's submit (ok) and cancel buttons; the posted fields are bound into
	 * plef.
	 */
	@RequestMapping(value = "/regio/plugineditinput/{action}", method = RequestMethod.POST)
	public View pluginEditFormInput
	(@PathVariable("action") String action,
	 @ModelAttribute PluginEditForm plef,
	 HttpSession session, HttpServletRequest request)
		throws Exception
	{
		if (ident  == null) return new RedirectView("/error", true, false);
		if (ident.jspUtil == null) return new RedirectView("/error", true, false);
		if (ident.mdPlUtil == null) return new RedirectView("/error", true, false);
		if (logg == null) return new RedirectView("/error", true, false);
		if (action == null) return new RedirectView("/error", true, false);
		if (plef == null) return new RedirectView("/error", true, false);
		if (session == null) return new RedirectView("/error", true, false);
		if (request == null) return new RedirectView("/error", true, false);

		logg.mdata("PluginController.pluginEditFormInput: start action = " + action);

		if (ident.au == null) return new RedirectView("/error", true, false);
		WebId webid = ident.au.check(session, request, "", "", "CONFIG_PLG", "");
		if (webid.getRedirect())
			return new RedirectView(webid.getGotoview(), true, false);

		try {//	Original session may be dead
		    // The submitted input replaces the parked form first, so after a failed check
		    // pluginEditStart redisplays what the user typed rather than the original values.
		    session.setAttribute("plef", plef);

		    switch (action)
		    {
		    case "ok":
		    	// The action stored by pluginListRowAction, not the one in this URL, tells
		    	// checkPluginEditForm whether the form came from new, edit or copy.
		    	Object o = session.getAttribute("action");
		    	String oriaction = o instanceof String ? (String) o : null;
		    	if (oriaction == null) {
		    		logg.mdata("PluginController.pluginEditFormInput: original action not received from session");
		    		return new RedirectView("/error", true, false);
		    	}

				// A non-empty string from the check is the error text; null counts as empty and
				// means the form passed. Example: the check returns "" so the entry is saved; it
				// returns a message so that message is queued as ERROR and the user goes back to
				// the edit page with both attributes still set.
				String checkform = ident.mdPlUtil.checkPluginEditForm(plef, oriaction);
				checkform = checkform == null ? "" : checkform;
				if (!checkform.equals(""))
				{
					session.setAttribute("plef", plef);
					ident.jspUtil.jspInfoAddToSession(session, "ERROR", checkform);
					return new RedirectView("/regio/plugineditstart", true, false);
				};

				// The webid from the access check is passed to the save, as it is to deletePlugin.
				ident.mdPlUtil.savePlugin(plef, webid);
				ident.jspUtil.jspInfoAddToSession(session, "INFO", TextUtil.text("MDPLSAVED"));

		    	// After a save both attributes are removed, so opening plugineditstart again
		    	// without a row action ends at /error.
		    	session.removeAttribute("plef");
		    	session.removeAttribute("action");
				return new RedirectView("/regio/pluginliststart", true, false);

		    case "cancel":
		    	session.removeAttribute("plef");
		    	session.removeAttribute("action");
				return new RedirectView("/regio/pluginliststart", true, false);

		    default:
		    	logg.mdata("PluginController.pluginEditFormInput: wrong action");
				return new RedirectView("/error", true, false);
		    }
	    }
	    catch (IllegalStateException e) {
	    	return new RedirectView("/error", true, false);
	    }
	}
//--------------------------------------------------------------------------------------------
//	MsgConv let admin (Plugins node)
//--------------------------------------------------------------------------------------------
	@RequestMapping(value = "/regio/msgconvliststart", method = RequestMethod.GET)
	public ModelAndView msgConvListStart
	(HttpSession session, HttpServletRequest request)
		throws Exception
	{
		// Renders the MsgConv list; unlike the plugin list it takes no selection form, and
		// getMsgConvList receives no filter.
		if (ident  == null) return new ModelAndView("redirect:/error");
		if (ident.mdPlUtil == null) return new ModelAndView("redirect:/error");
		if (ident.jspUtil == null) return new ModelAndView("redirect:/error");
		if (logg == null) return new ModelAndView("redirect:/error");
		if (session == null) return new ModelAndView("redirect:/error");
		if (request == null) return new ModelAndView("redirect:/error");

		final ModelAndView model = new ModelAndView("regio/MsgConvList");

		logg.mdata("PluginController.MsgConvListStart: start");
		if (ident.au == null) return new ModelAndView("redirect:/error");
		WebId webid = ident.au.check(session, request, "", "", "CONFIG_PLG", "");

	    if (webid.getRedirect())
	    	return new ModelAndView(webid.getGotomodel());

		// A null list from mdPlUtil becomes an empty list so the page always receives a list.
		ArrayList<MsgConvListForm> mclist = ident.mdPlUtil.getMsgConvList();
		if (mclist == null)
			mclist = new ArrayList<>();

		webid.addNaviItem("<span style=\"color:#638a7e\" title=\"Back\">&#x2BC7;</span>",
		                  "/regio/msgconvlistnavi/back");
	    webid.addNaviItem("<span style=\"color:#638a7e\" title=\"New\">&#x1F5CB;</span>",
	    		          "/regio/msgconvlistnavi/new");

	    model.addObject("webid", webid);
	    model.addObject("logg", ident.logg);
	    model.addObject("mclist", mclist);
	    model.addObject("currentpage", TextUtil.text("MDMCLISTHEADER"));
		logg.mdata("PluginController.MsgConvListStart: calling JSP regio/MsgConvList");
	    model.addObject("ident", ident);
		return model;
	}

	/**
	 * Maps the MsgConv list navigation items: "new" goes to the row-action URL, "back" returns to
	 * the maintenance page, and any other value goes to /error.
	 */
	@RequestMapping(value = "/regio/msgconvlistnavi/{action}", method = RequestMethod.GET)
	public View msgConvListNavi
	(@PathVariable("action") String action,
	 HttpSession session, HttpServletRequest request)
		throws Exception
	{
		if (ident  == null) return new RedirectView("/error", true, false);
		if (logg == null) return new RedirectView("/error", true, false);
		if (action == null) return new RedirectView("/error", true, false);
		if (session == null) return new RedirectView("/error", true, false);
		if (request == null) return new RedirectView("/error", true, false);

		logg.mdata("PluginController.msgConvListNavi: start, action " + action);
		if (ident.au == null) return new RedirectView("/error", true, false);

		WebId webid = ident.au.check(session, request, "", "", "CONFIG_PLG", "");
	    if (webid.getRedirect())
	    	return new RedirectView(webid.getGotoview(), true, false);

    	switch (action)
    	{
    	// Two "dummy" segments fill the sysid and pluginid places; the "new" branch of
    	// msgConvListRowAction ignores them and passes empty strings.
    	case "new": return new RedirectView("/regio/msgconvlist/new/dummy/dummy", true, false);
    	case "back": return new RedirectView("/regio/pluginmaintenance", true, false);
    	default: return new RedirectView("/error", true, false);
    	}
	}

	/**
	 * MsgConv rows are addressed by the sysid and pluginid pair, so every lookup, copy and delete
	 * below takes both values.
	 */
	@RequestMapping(value = "/regio/msgconvlist/{action}/{sysid}/{pluginid}", method = RequestMethod.GET)
	public View msgConvListRowAction
	(@PathVariable("action") String action,
	 @PathVariable("sysid") String sysid,
     @PathVariable("pluginid") String pluginid,
	 HttpSession session, HttpServletRequest request)
		throws Exception
	{
		if (ident == null) return new RedirectView("/error", true, false);
		if (ident.mdPlUtil == null) return new RedirectView("/error", true, false);
		if (ident.jspUtil == null) return new RedirectView("/error", true, false);
		if (logg == null) return new RedirectView("/error", true, false);
		if (action == null) return new RedirectView("/error", true, false);
		if (sysid == null) return new RedirectView("/error", true, false);
		if (pluginid == null) return new RedirectView("/error", true, false);
		if (session == null) return new RedirectView("/error", true, false);
		if (request == null) return new RedirectView("/error", true, false);

		// Both URL segments are converted with Otr.fromurl before being logged or passed to
		// mdPlUtil.
		sysid = Otr.fromurl(sysid);
		pluginid = Otr.fromurl(pluginid);

		String target = "/regio/msgconveditstart";
		MsgConvEditForm mcef = new MsgConvEditForm();

		logg.mdata("PluginController.msgConvListRowAction: start action = " + action
				   + ", sysid = " + sysid + " , pluginid = " + pluginid);
		if (ident.au == null) return new RedirectView("/error", true, false);
		WebId webid = ident.au.check(session, request, "", "", "CONFIG_PLG", "");
		if (webid.getRedirect())
			return new RedirectView(webid.getGotoview(), true, false);

		switch (action)
		{
		case "new":
			mcef = ident.mdPlUtil.getMcefForEditCopy("", "", false);
			break;
		case "edit":
			mcef = ident.mdPlUtil.getMcefForEditCopy(sysid, pluginid, false);
			break;
		case "copy":
			mcef = ident.mdPlUtil.getMcefForEditCopy(sysid, pluginid, true);
			break;
		case "delete":
			// Deletion runs directly on this GET; the INFO message is queued in the session and
			// the MsgConv list is reloaded.
			ident.mdPlUtil.deleteMsgConv(sysid, pluginid, webid);
			ident.jspUtil.jspInfoAddToSession(session, "INFO", TextUtil.text("MDMCDELETED"));
			return new RedirectView("/regio/msgconvliststart", true, false);

		default:
			return new RedirectView("/error", true, false);
		}

		// A null form from mdPlUtil ends at /error rather than storing null in the session.
		if (mcef == null)
			return new RedirectView("/error", true, false);
	    try {
			// Stored under "mcef" and "mcaction" rather than "plef" and "action", so a plugin edit
			// and a MsgConv edit in the same session keep their forms and originating actions
			// apart.
			session.setAttribute("mcef", mcef);
			session.setAttribute("mcaction", action);
		} catch (IllegalStateException e) {}

	    logg.mdata("Redirect to " + target);
		return new RedirectView(target, true, false);
	}

    /**
     * Renders the MsgConv edit page from the form and action parked by msgConvListRowAction, or by
     * msgConvEditFormInput after a failed check.
     */
    @RequestMapping(value = "/regio/msgconveditstart", method = RequestMethod.GET)
	public ModelAndView msgConvEditStart
	(HttpSession session, HttpServletRequest request)
		throws Exception
	{
		if (ident  == null) return new ModelAndView("redirect:/error");
		if (ident.jspUtil == null) return new ModelAndView("redirect:/error");
		if (logg == null) return new ModelAndView("redirect:/error");
		if (session == null) return new ModelAndView("redirect:/error");
		if (request == null) return new ModelAndView("redirect:/error");

		final ModelAndView model = new ModelAndView("regio/MsgConvEdit");

		logg.mdata("PluginController.msgConvEditStart: start");
		if (ident.au == null) return new ModelAndView("redirect:/error");
		WebId webid = ident.au.check(session, request, "", "", "CONFIG_PLG", "");

	    if (webid.getRedirect())
	    	return new ModelAndView(webid.getGotomodel());

		try {
			// "mcef" and "mcaction" stay in the session so a failed check can redirect back here
			// with the user's input.
			Object o = session.getAttribute("mcef");
		    MsgConvEditForm mcef = o instanceof MsgConvEditForm ? (MsgConvEditForm) o : null;
		    if (mcef == null) {
		    	logg.mdata("PluginController.msgConvEditStart: mcef not received from session");
		    	return new ModelAndView("redirect:/error");
		    }
		    o = session.getAttribute("mcaction");
		    String action = o instanceof String ? (String) o : null;
		    if (action == null) {
		    	logg.mdata("PluginController.msgConvEditStart: action not received from session");
		    	return new ModelAndView("redirect:/error");
		    }

			// Catcher and MsgConv plugin choices for the page; each null map from mdPlUtil is
			// replaced by an empty one.
			TreeMap<String, String> catchers = ident.mdPlUtil.listOfCatchers();
			if (catchers == null)
				catchers = new TreeMap<>();
			TreeMap<String, String> mcplugins = ident.mdPlUtil.listOfMsgConvPlugins();
			if (mcplugins == null)
				mcplugins = new TreeMap<>();

			// The back arrow goes through the GET cancel handler so the parked MsgConv form is
			// cleared first.
			webid.addNaviItem("<span style=\"color:#638a7e\" title=\"Back\">&#x2BC7;</span>",
		                      "/regio/msgconveditinput/getcancel");

		    model.addObject("webid", webid);
		    model.addObject("mcef", mcef);
		    model.addObject("catchers", catchers);
		    model.addObject("mcplugins", mcplugins);
		    model.addObject("action", action);
		    model.addObject("logg", ident.logg);
		    model.addObject("currentpage", TextUtil.text("MDMCEDITHEADER"));
		} catch (IllegalStateException e) {
		    //	Original session become dead
		}

	    model.addObject("ident", ident);
		return model;
	}

    /**
     * Cancel reached by link: it clears the parked MsgConv form and its action, then returns to
     * the MsgConv list.
     */
    @RequestMapping(value = "/regio/msgconveditinput/getcancel", method = RequestMethod.GET)
    public View msgConvEditFormInputGet
    (HttpSession session, HttpServletRequest request)
    	throws Exception
    {
    	if (session == null) return new RedirectView("/error", true, false);
    	if (request == null) return new RedirectView("/error", true, false);

		if (ident.au == null) return new RedirectView("/error", true, false);
		WebId webid = ident.au.check(session, request, "", "", "CONFIG_PLG", "");
	    if (webid.getRedirect())
	    	return new RedirectView(webid.getGotoview(), true, false);

	    try {
			session.removeAttribute("mcef");
			session.removeAttribute("mcaction");
	    } catch (IllegalStateException e) {}

		return new RedirectView("/regio/msgconvliststart", true, false);
    }

	/**
	 * Handles the MsgConv edit form's submit (ok) and cancel buttons, following the same rules as
	 * pluginEditFormInput.
	 */
	@RequestMapping(value = "/regio/msgconveditinput/{action}", method = RequestMethod.POST)
	public View msgConvEditFormInput
	(@PathVariable("action") String action,
	 @ModelAttribute MsgConvEditForm mcef,
	 HttpSession session, HttpServletRequest request)
		throws Exception
	{
		if (ident == null) return new RedirectView("/error", true, false);
		if (ident.mdPlUtil == null) return new RedirectView("/error", true, false);
		if (ident.jspUtil == null) return new RedirectView("/error", true, false);
		if (logg == null) return new RedirectView("/error", true, false);
		if (action == null) return new RedirectView("/error", true, false);
		if (mcef == null) return new RedirectView("/error", true, false);
		if (session == null) return new RedirectView("/error", true, false);
		if (request == null) return new RedirectView("/error", true, false);

		logg.mdata("PluginController.msgConvEditFormInput: start action = " + action);

		if (ident.au == null) return new RedirectView("/error", true, false);
		WebId webid = ident.au.check(session, request, "", "", "CONFIG_PLG", "");
		if (webid.getRedirect())
			return new RedirectView(webid.getGotoview(), true, false);

		try {//	Original session may be dead
		    // The submitted input replaces the parked form first, so a failed check redisplays the
		    // user's input.
		    session.setAttribute("mcef", mcef);

		    switch (action)
		    {
		    case "ok":
		    	// The action stored by msgConvListRowAction tells checkMsgConvEditForm whether the
		    	// form came from new, edit or copy.
		    	Object o = session.getAttribute("mcaction");
		    	String oriaction = o instanceof String ? (String) o : null;
		    	if (oriaction == null) {
		    		logg.mdata("PluginController.msgConvEditFormInput: original action not received from session");
		    		return new RedirectView("/error", true, false);
		    	}

				// A null or empty result means the form passed; any other text is queued as ERROR
				// and the user returns to msgconveditstart with both attributes still set.
				String checkform = ident.mdPlUtil.checkMsgConvEditForm(mcef, oriaction);
				checkform = checkform == null ? "" : checkform;
				if (!checkform.equals(""))
				{
					session.setAttribute("mcef", mcef);
					ident.jspUtil.jspInfoAddToSession(session, "ERROR", checkform);
					return new RedirectView("/regio/msgconveditstart", true, false);
				};

				// The webid from the access check is passed to the save, as it is to
				// deleteMsgConv.
				ident.mdPlUtil.saveMsgConv(mcef, webid);
				ident.jspUtil.jspInfoAddToSession(session, "INFO", TextUtil.text("MDMCSAVED"));

		    	// After a save both attributes are removed, so msgconveditstart cannot be reopened
		    	// without a new row action.
		    	session.removeAttribute("mcef");
		    	session.removeAttribute("mcaction");
				return new RedirectView("/regio/msgconvliststart", true, false);

		    case "cancel":
		    	session.removeAttribute("mcef");
		    	session.removeAttribute("mcaction");
				return new RedirectView("/regio/msgconvliststart", true, false);

		    default:
		    	logg.mdata("PluginController.msgConvEditFormInput: wrong action");
				return new RedirectView("/error", true, false);
		    }
	    }
	    catch (IllegalStateException e) {
	    	return new RedirectView("/error", true, false);
	    }
	}

}
