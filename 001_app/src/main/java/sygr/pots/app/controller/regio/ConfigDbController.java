/*
 * Serves the configuration pages for the databases the application handles: a list page, an edit
 * form, an initialization warning page and a maintenance page. Every handler except the
 * init-warning GET cancel first runs the "CONFIG_DB" check through ident.au. GET handlers build
 * their views from state left in the HttpSession. The navigation, row-action and POST handlers
 * change data through ConfigDbUtil and then redirect, passing forms, selected ids and INFO or
 * ERROR messages to the next page through session attributes. A page therefore works only when it
 * is reached after the handler that filled those attributes.
 */
package sygr.pots.app.controller.regio;

import java.util.ArrayList;
import java.util.HashMap;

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

import sygr.pots.app.model.form.ConfigDatabaseForm;
import sygr.pots.app.model.form.ConfigDbInitForm;
import sygr.pots.app.model.form.DatabaseListForm;
import sygr.pots.app.model.form.DatabaseMaintenanceForm;
import sygr.pots.app.util.ConfigDbUtil;
import sygr.pots.app.util.Ident;
import sygr.pots.app.util.LogUtil;
import sygr.pots.app.util.Otr;
import sygr.pots.app.util.TextUtil;
import sygr.pots.extensions.WebId;

/**
 * Spring keeps one instance of this controller, so the three fields below are shared by all
 * requests, and a cdb filled in lazily by one request is seen by later ones.
 */
@Controller public class ConfigDbController
{
	/**
	 * Source of every collaborator used here: the logger, configdbutil, jspUtil, dbutil, au and
	 * the dbinitsecure flag; a null Ident makes most handlers redirect to /error.
	 */
	private Ident ident = null;
	private LogUtil       logg           = null;
	/**
	 * May still be null after construction; several handlers reread ident.configdbutil before use
	 * and keep the result here once it is found.
	 */
	private ConfigDbUtil  cdb            = null;

	/**
	 * Copies the logger and config-database utility out of the injected Ident so handlers can use
	 * them without going through it each time.
	 */
	public ConfigDbController(Ident ident)
	{
		this.ident = ident;
		if (this.ident != null)
		{
			logg           = ident.logg;
			cdb            = ident.configdbutil;
			if (cdb == null)
			{
				// Only logged; construction still succeeds and the handlers retry the lookup
				// later.
				logg.config("CONSTRUCTOR: cdbutil is null");
			}
		}
	}


	/**
	 * Builds the database list page from cdb.getDbList(), exposed to the view as "dbl". A null
	 * list goes to /error, but an empty list still renders.
	 */
	@RequestMapping(value = "/config/dblist", method = RequestMethod.GET)
	public ModelAndView configDbList(final HttpSession session,
	                                 final HttpServletRequest request) throws Exception
	{
		if (ident == null) return new ModelAndView("redirect:/error");
		if (ident.jspUtil == null) return new ModelAndView("redirect:/error");
		if (logg == null) return new ModelAndView("redirect:/error");
		if (session == null) return new ModelAndView("redirect:/error");
		if (request == null) return new ModelAndView("redirect:/error");

		final String funcname = "configDbList";
		logg.config(funcname + ": start");

		ModelAndView model = new ModelAndView("regio/DbList");
		if (ident.au == null) return new ModelAndView("redirect:/error");
		// When the returned WebId has its redirect flag set, the handler returns the WebId's own
		// target instead of the page.
		WebId webid = ident.au.check(session, request, "", "", "CONFIG_DB","");
		if (webid.getRedirect() == true)
			return new ModelAndView(webid.getGotomodel());

		// Lazy reload of the utility if it was not available when the controller was built.
		if (cdb == null)
		{
			logg.config(funcname + ": cdb is null, reload");
			cdb = ident.configdbutil;
			if (cdb == null) return new ModelAndView("redirect:/error");
		}

		// List of the handled DBs
		logg.config("ConfigDbController." + funcname + ": getting DB list");
		ArrayList<DatabaseListForm> dbl = cdb.getDbList();
		if (dbl == null) return new ModelAndView("redirect:/error");
		logg.config("ConfigDbController." + funcname + ": number of DBs: " + dbl.size());
		model.addObject("dbl", dbl);

		// These navigation entries lead to naviDbList with the decisions "back" and "new".
		webid.addNaviItem("<span style=\"color:#638a7e\" title=\"Back\">&#x2BC7;</span>", "/config/dblist/navi/back");
		webid.addNaviItem("<span style=\"color:#638a7e\" title=\"New\">&#x1F5CB;</span>", "/config/dblist/navi/new");

		model.addObject("webid", webid);
		model.addObject("ident",  ident);
		model.addObject("currentpage", TextUtil.text("CONFIGDBLIST"));

		logg.config(funcname + ": Opening JSP regio/DbList");
		return model;
	}


	/**
	 * Handles the list page's navigation links. "new" seeds a blank form for the editor, and any
	 * other decision, unknown ones included, returns to the configuration home.
	 */
	@RequestMapping(value = "/config/dblist/navi/{decision}", method = RequestMethod.GET)
	public View naviDbList(@PathVariable("decision") String decision,
	                       final HttpSession session,
	                       final HttpServletRequest request) throws Exception
	{
		String target = "";
		if (ident == null) return new RedirectView("/error", true, false);
		if (logg == null) return new RedirectView("/error", true, false);
		if (decision == null) return new RedirectView("/error", true, false);
		if (session == null) return new RedirectView("/error", true, false);
		if (request == null) return new RedirectView("/error", true, false);

		final String funcname = "naviDbList";
		logg.config(funcname + ": start");

		if (ident.au == null) return new RedirectView("/error", true, false);
		WebId webid = ident.au.check(session, request, "", "", "CONFIG_DB","");
		if (webid.getRedirect() == true)
			return new RedirectView(webid.getGotoview(), true, false);

		switch (decision)
		{
			case "new":
				ConfigDatabaseForm dbf = new ConfigDatabaseForm();
				dbf.setNewdb(true);
				// "DEFAULT" acts as a marker: on save, receiveDatabaseInfo replaces it with the
				// jspUtil driver and prefix for the chosen database type.
				dbf.setDbdriver("DEFAULT");
				dbf.setDbprefix("DEFAULT");
				// The form is handed to editDatabase through the session; that handler removes it
				// after reading.
				session.setAttribute("dbf", dbf);
				target = "/config/editdatabase";
				break;
			case "back":
			default:
				target = "/regiohome/configuration";
				break;
		}
		logg.config("Redirect to " + target);
		return new RedirectView(target, true, false);
	}



	/**
	 * Handles per-row actions on the list. Target starts as the list page, so an unknown action
	 * simply returns there with no message.
	 */
	@RequestMapping(value = "/config/dblist/rowaction/{action}/{dbid}", method = RequestMethod.GET)
	public View rowActionDbList(@PathVariable("action") String action,
	                            @PathVariable("dbid") String dbid,
	                            final HttpSession session,
	                            final HttpServletRequest request) throws Exception
	{
		String target = "";
		String info  = "";
		target = "/config/dblist";
		if (ident == null) return new RedirectView("/error", true, false);
		if (logg == null) return new RedirectView("/error", true, false);
		if (action == null) return new RedirectView("/error", true, false);
		if (dbid == null) return new RedirectView("/error", true, false);
		if (session == null) return new RedirectView("/error", true, false);
		if (request == null) return new RedirectView("/error", true, false);

		// The id taken from the URL passes through Otr.fromurl before it is logged and looked up.
		dbid = Otr.fromurl(dbid);

		final String funcname = "rowActionDbList";
		logg.config(funcname + ": start action = " + action + ", dbid = " + dbid);

		if (ident.au == null) return new RedirectView("/error", true, false);
		WebId webid = ident.au.check(session, request, "", "", "CONFIG_DB","");
		if (webid.getRedirect() == true)
			return new RedirectView(webid.getGotoview(), true, false);

		ConfigDatabaseForm dbf = cdb.fillDbf(dbid);
		// A null form means the id matched no record; the user goes back to the list with no
		// message.
		if (dbf == null)
		{
			logg.config(funcname + ": wrong DB line selected, dbid: " + dbid);
			return new RedirectView("/config/dblist", true, false);
		}

		switch (action)
		{
			case "edit":
				// Editing reuses the same session handoff to editDatabase as creating a new entry.
				session.setAttribute("dbf", dbf);
				target = "/config/editdatabase";
				break;
			case "activate":
				// Activation and inactivation differ only in the boolean, and both act on the
				// database name from the loaded form rather than on the URL id.
				cdb.activateDatabase(dbf.getDbname(), true, webid);
				info = TextUtil.text("DBACTIVATED");
				session.setAttribute("INFO", info);
				target = "/config/dblist";
				break;
			case "inactivate":
				cdb.activateDatabase(dbf.getDbname(), false, webid);
				info = TextUtil.text("DBDEACTIVATED");
				session.setAttribute("INFO", info);
				target = "/config/dblist";
				break;
			case "delete":
				cdb.deleteDatabase(dbf.getDbname(), webid);
				info = TextUtil.text("DBDELETED");
				session.setAttribute("INFO", info);
				target = "/config/dblist";
				break;
			case "initialize":
				// Only the id is recorded here. The warning page and receiveDbInit read it from
				// the session, and it stays there until the flow is cancelled or finished.
				session.setAttribute("dbid", dbid);
				target = "/config/initdatabase";
				break;
			case "settocentral":
				cdb.setDbToCentral(dbf.getDbname(), webid);
				info = TextUtil.text("CENTRALDBCHANGED");
				session.setAttribute("INFO", info);
				target = "/config/dblist";
				break;
			default:
				break;
		}
		logg.config("Redirect to " + target);
		return new RedirectView(target, true, false);
	}


	/**
	 * Renders the edit form from the "dbf" session attribute. Because that attribute is removed
	 * once read, reloading the page finds no form and shows a blank new-record form with the
	 * CONFIGERROR message instead of redirecting to /error.
	 */
	@RequestMapping(value = "/config/editdatabase", method = RequestMethod.GET)
	public ModelAndView editDatabase(final HttpSession session,
	                                 final HttpServletRequest request) throws Exception
	{
		if (ident == null) return new ModelAndView("redirect:/error");
		if ((ident.jspUtil == null) || (ident.dbutil == null))
			return new ModelAndView("redirect:/error");
		if (logg == null) return new ModelAndView("redirect:/error");
		if (session == null) return new ModelAndView("redirect:/error");
		if (request == null) return new ModelAndView("redirect:/error");

		final String funcname = "editDatabase";
		logg.config(funcname + ": start");

		ModelAndView model = new ModelAndView("regio/Database");
		String pagetitle = "";
		if (ident.au == null) return new ModelAndView("redirect:/error");
		WebId webid = ident.au.check(session, request, "", "", "CONFIG_DB","");
		if (webid.getRedirect() == true)
			return new ModelAndView(webid.getGotomodel());

		// An IllegalStateException from an invalidated session is swallowed, and the possibly
		// half-filled model is still returned.
		try
		{
			// Error message from the functions called by the HTTP POST method
			Object errorAttr = session.getAttribute("basicinputerror");
			// The instanceof test treats a missing or non-String attribute as no error.
			String errorline = (errorAttr instanceof String) ? (String)errorAttr : null;
			// The error from the last POST is shown once, then removed.
			if (errorline == null)
				errorline = "";
			else
				session.removeAttribute("basicinputerror");

			// Getting the actual database data to be edited
			Object dbfAttr = session.getAttribute("dbf");
			// The same instanceof pattern guards against a wrong-typed "dbf" attribute.
			ConfigDatabaseForm dbf = (dbfAttr instanceof ConfigDatabaseForm) ? (ConfigDatabaseForm)dbfAttr : null;
			if (dbf == null)
			{
				logg.config(funcname + ": cannot get database form from session");
				errorline = TextUtil.text("CONFIGERROR");
				dbf = new ConfigDatabaseForm();
				dbf.setNewdb(true);
			}
			else
				session.removeAttribute("dbf");

			// Set display parameters
			if (dbf.getNewdb())
				pagetitle = TextUtil.text("NEWDATABASE");
			else
				pagetitle = TextUtil.text("EDITDATABASE");

			// List of available DB types
			HashMap<String, String> dbtypes = ident.dbutil.dbtypes();
			// A null result becomes an empty map, so the view always receives a dbtypes object.
			if (dbtypes == null) dbtypes = new HashMap<>();

			// Back leads to receiveDatabaseInfoGet, which returns to the list.
			webid.addNaviItem("<span style=\"color:#638a7e\" title=\"Back\">&#x2BC7;</span>", "/config/configreceivedatabase/getcancel");
			// An empty string is set when there is no pending error.
			webid.setError(errorline);

			model.addObject("webid", webid);
			model.addObject("dbf",  dbf);
			model.addObject("ident",  ident);
			model.addObject("currentpage", pagetitle);
			model.addObject("dbtypes", dbtypes);
		}
		catch(IllegalStateException ignore){}

		logg.config(funcname + ": opening JSP regio/Database");
		return model;
	}


	/**
	 * One GET handler answers the cancel links of both the editor and the maintenance page, each
	 * under two URL prefixes. After the access check it only redirects to the list and touches no
	 * session attribute.
	 */
	@RequestMapping(value =  {"/config/configreceivedatabase/getcancel",
				"/config/database/configreceivedatabase/getcancel",
				"/config/configreceivedbmaintain/cancel",
				"/config/database/configreceivedbmaintain/cancel"}, method = RequestMethod.GET)
	public View receiveDatabaseInfoGet(final HttpSession session,
	                                   final HttpServletRequest request) throws Exception
	{
		String target = "";

		if (session == null) return new RedirectView("/error", true, false);
		if (request == null) return new RedirectView("/error", true, false);

		if (ident.au == null) return new RedirectView("/error", true, false);
		WebId webid = ident.au.check(session, request, "", "", "CONFIG_DB","");
		if (webid.getRedirect() == true)
			return new RedirectView(webid.getGotoview(), true, false);

		target = "/config/dblist";

		return new RedirectView(target, true, false);
	}



	/**
	 * Receives the submitted edit form. "cancel" and any unknown action return to the list without
	 * saving; only "save" validates and stores the record.
	 */
	@RequestMapping(value = {"/config/configreceivedatabase/{action}",
		"/config/database/configreceivedatabase/{action}"}, method = RequestMethod.POST)
	public View receiveDatabaseInfo(@PathVariable("action") String action,
	                                @ModelAttribute ConfigDatabaseForm dbf,
	                                final HttpSession session,
	                                final HttpServletRequest request) throws Exception
	{
		String target = "";

		if (ident == null) return new RedirectView("/error", true, false);
		if (logg == null) return new RedirectView("/error", true, false);
		if (action == null) return new RedirectView("/error", true, false);
		if (dbf == null) return new RedirectView("/error", true, false);
		if (session == null) return new RedirectView("/error", true, false);
		if (request == null) return new RedirectView("/error", true, false);

		final String funcname = "receiveDatabaseInfo";
		logg.config(funcname + ": start action = " + action);

		if (ident.au == null) return new RedirectView("/error", true, false);
		WebId webid = ident.au.check(session, request, "", "", "CONFIG_DB","");
		if (webid.getRedirect() == true)
			return new RedirectView(webid.getGotoview(), true, false);

		// cancel
		if (action.equals("cancel"))
		{
			logg.config(funcname + ": cancelled");
			target = "/config/dblist";
			return new RedirectView(target, true, false);
		}

		if (!action.equals("save"))
		{
			logg.config(funcname + ": UNKNOWN FORM ACTION " + action);
			target = "/config/dblist";
			return new RedirectView(target, true, false);
		}

		// save
		logg.config(funcname + ": setting driver and prefix");
		// Example: a new form still carries "DEFAULT" from naviDbList, so its driver becomes
		// jspUtil.getSqlDbDriver(dbtype) for the selected type, while a value the user typed is
		// kept. The prefix follows the same rule.
		if (dbf.getDbdriver().equals("DEFAULT"))
			dbf.setDbdriver(ident.jspUtil.getSqlDbDriver(dbf.getDbtype()));
		if (dbf.getDbprefix().equals("DEFAULT"))
			dbf.setDbprefix(ident.jspUtil.getSqlDbPrefix(dbf.getDbtype()));

		logg.config(funcname + ": checking database connectivity");
		if (cdb == null)
		{
			logg.config("configDbList: cdb is null, reload");
			cdb = ident.configdbutil;
			if (cdb == null) return new RedirectView("/error", true, false);
		}

		// A null result from the connection check counts as no error.
		String errorline = cdb.checkDbConnection(dbf);
		if (errorline == null) errorline = "";

		logg.config(funcname + ": checking duplicate");
		// The checks are chained: each runs only while errorline is still empty, so only the first
		// failure is reported. The duplicate check and checkDbf run only for new records. For
		// example, a reachable new database whose entry already exists gets the duplicate message,
		// and checkDbf is skipped.
		if ((errorline.equals("")) && (dbf.getNewdb()))
			errorline = cdb.checkDbDuplicate(dbf);

		if ((errorline.equals("")) && (dbf.getNewdb()))
			errorline = cdb.checkDbf(dbf);

		if (!errorline.equals(""))
		{
			logg.config(funcname + ": error: " + errorline);
			try
			{
				// The submitted form is stored together with the message so editDatabase shows the
				// user's input again. Driver and prefix have already been resolved at this point,
				// so the redisplayed form shows the real values instead of "DEFAULT".
				session.setAttribute("basicinputerror", errorline);
				session.setAttribute("dbf", dbf);
			} catch (IllegalStateException ignore) {}
			target = "/config/editdatabase";
			return new RedirectView(target, true, false);
		}

		logg.config(funcname + ": check that the change was important");
		boolean important = false;
		// Computed only for existing records; new ones keep false.
		if (dbf.getNewdb() == false)
			important = cdb.checkDbChangeImportant(dbf);

		logg.config(funcname + ": save database record");
		// The same save call serves new and changed records; the INFO message is shown on the list
		// page after the redirect.
		cdb.saveDbChanges(dbf, webid);
		String info = TextUtil.text("DATABASESAVED");
		session.setAttribute("INFO", info);
		target = "/config/dblist";
		logg.config(funcname + ": return to the DBlist JSP");
		return new RedirectView(target, true, false);
	}


	// Opening the Database Maintenance page
	@RequestMapping(value = "/config/maintaindatabase", method = RequestMethod.GET)
	public ModelAndView maintainDatabase(final HttpSession session,
	                                     final HttpServletRequest request) throws Exception
	{
		if (ident == null) return new ModelAndView("redirect:/error");
		if (ident.jspUtil == null) return new ModelAndView("redirect:/error");
		if (logg == null) return new ModelAndView("redirect:/error");
		if (session == null) return new ModelAndView("redirect:/error");
		if (request == null) return new ModelAndView("redirect:/error");

		final String funcname = "maintainDatabase";
		logg.config(funcname + ": start");

		ModelAndView model = new ModelAndView("regio/DbMaintain");
		String pagetitle = "";
		if (ident.au == null) return new ModelAndView("redirect:/error");
		WebId webid = ident.au.check(session, request, "", "", "CONFIG_DB","");
		if (webid.getRedirect() == true)
			return new ModelAndView(webid.getGotomodel());

		try
		{
			// Getting the maintenance form from the session
			Object dmfAttr = session.getAttribute("dmf");
			// The form is consumed on read, so reloading this page ends at /error.
			DatabaseMaintenanceForm dmf = (dmfAttr instanceof DatabaseMaintenanceForm) ? (DatabaseMaintenanceForm)dmfAttr : null;
			if (dmf == null)
			{
				logg.config(funcname + ": cannot get database maintenance form from session");
				return new ModelAndView("redirect:/error");
			}
			else
				session.removeAttribute("dmf");
			if (cdb == null)
			{
				cdb = ident.configdbutil;
				if (cdb == null) return new ModelAndView("redirect:/error");
			}

			// Set display parameters
			pagetitle = TextUtil.text("DBMAINTENANCETITLE") + dmf.getTarget();

			// List of active databases
			HashMap<String,String> dblist = ident.jspUtil.dblistActive(dmf.getTarget());
			if (dblist == null)
				return new ModelAndView("redirect:/error");

			// Back uses a GET cancel path mapped to receiveDatabaseInfoGet.
			webid.addNaviItem("<span style=\"color:#638a7e\" title=\"Back\">&#x2BC7;</span>", "/config/configreceivedbmaintain/cancel");

			model.addObject("webid", webid);
			model.addObject("dmf",  dmf);
			model.addObject("currentpage", pagetitle);
			model.addObject("dblist", dblist);
			model.addObject("ident", ident);
		}
		catch(IllegalStateException ignore){}

		logg.config(funcname + ": opening JSP regio/DbMaintain");
		return model;
	}


	// Opening the DB initialization warning page
	@RequestMapping(value = "/config/initdatabase", method = RequestMethod.GET)
	public ModelAndView initializeDatabaseWarning(final HttpSession session,
	                                              final HttpServletRequest request) throws Exception
	{
		if (ident == null) return new ModelAndView("redirect:/error");
		if (logg == null) return new ModelAndView("redirect:/error");
		if (session == null) return new ModelAndView("redirect:/error");
		if (request == null) return new ModelAndView("redirect:/error");

		logg.config("start");

		ModelAndView model = new ModelAndView("regio/DbInitWarning");
		String pagetitle = "";
		if (ident.au == null) return new ModelAndView("redirect:/error");
		WebId webid = ident.au.check(session, request, "", "", "CONFIG_DB","");
		if (webid.getRedirect() == true)
			return new ModelAndView(webid.getGotomodel());

		try
		{
			// Database selected in the DB list
			Object dbidAttr = session.getAttribute("dbid");
			String dbid = (dbidAttr instanceof String) ? (String)dbidAttr : null;
			if (dbid == null)
			{
				logg.config("cannot get database id from session");
				return new ModelAndView("redirect:/error");
			}
			if (cdb == null)
			{
				cdb = ident.configdbutil;
				if (cdb == null) return new ModelAndView("redirect:/error");
			}

			// Set display parameters
			pagetitle = TextUtil.text("DBINITTITLE") + dbid;
			// The form carries the database id so the POST back to receiveDbInit has it.
			ConfigDbInitForm cdif = new ConfigDbInitForm(dbid);

			// Back leads to receiveDbInitGet, which ends the initialization flow.
			webid.addNaviItem("<span style=\"color:#638a7e\" title=\"Back\">&#x2BC7;</span>", "/config/configreceivedbinitwarn/getcancel");

			model.addObject("webid", webid);
			model.addObject("cdif", cdif);
			model.addObject("currentpage", pagetitle);
			model.addObject("ident", ident);
		}
		catch(IllegalStateException ignore){}

		logg.config("opening JSP regio/DbMaintain");
		return model;
	}


	// Handling parameters provided by the DbMaintenance page
	@RequestMapping(value =  {"/config/configreceivedbmaintain/{action}",
			"/config/database/configreceivedbmaintain/{action}"}, method = RequestMethod.POST)
	public View receiveDbMaintain(@PathVariable("action") String action,
	                              @ModelAttribute DatabaseMaintenanceForm dmf,
	                              final HttpSession session,
	                              final HttpServletRequest request) throws Exception
	{
		String target = "";

		if (ident == null) return new RedirectView("/error", true, false);
		if (logg == null) return new RedirectView("/error", true, false);
		if (action == null) return new RedirectView("/error", true, false);
		if (dmf == null) return new RedirectView("/error", true, false);
		if (request == null) return new RedirectView("/error", true, false);
		if (session == null) return new RedirectView("/error", true, false);

		final String funcname = "receiveDbMaintain";
		logg.config(funcname + ": start action = " + action);

		if (ident.au == null) return new RedirectView("/error", true, false);
		WebId webid = ident.au.check(session, request, "", "", "CONFIG_DB","");
		if (webid.getRedirect() == true)
			return new RedirectView(webid.getGotoview(), true, false);

		// cancel
		if (action.equals("cancel"))
		{
			logg.config(funcname + ": cancelled");
			target = "/config/dblist";
			return new RedirectView(target, true, false);
		}

		if (cdb == null)
		{
			cdb = ident.configdbutil;
			if (cdb == null) return new RedirectView("/error", true, false);
		}
		String info = TextUtil.text("DBMAINTENANCESTARTED");
		try
		{
			session.setAttribute("INFO", info);
		} catch (IllegalStateException ignore) {}
		target = "/config/dblist";
		return new RedirectView(target, true, false);
	}


	// Cancel from the DB init warning page
	@RequestMapping(value = "/config/configreceivedbinitwarn/getcancel", method = RequestMethod.GET)
	public View receiveDbInitGet(final HttpSession session,
	                             final HttpServletRequest request) throws Exception
	{
		String target = "";
		try
		{
			session.removeAttribute("dbid");
			session.removeAttribute("secureid");
		}
		catch (IllegalStateException ise) {}
		target = "/config/dblist";
		return new RedirectView(target, true, false);
	}


	// Handling parameters provided by the DbInitWarning page
	@RequestMapping(value =  "/config/configreceivedbinitwarn/{action}",
		method = RequestMethod.POST)
	public View receiveDbInit(@PathVariable("action") String action,
	                          @ModelAttribute ConfigDbInitForm cdif,
	                          final HttpSession session,
	                          final HttpServletRequest request) throws Exception
	{
		String target = "";

		if (ident == null) return new RedirectView("/error", true, false);
		if (logg == null) return new RedirectView("/error", true, false);
		if (action == null) return new RedirectView("/error", true, false);
		if (cdif == null) return new RedirectView("/error", true, false);
		if (request == null) return new RedirectView("/error", true, false);
		if (session == null) return new RedirectView("/error", true, false);

		String uuid = "";
		logg.config("start action = " + action);

		if (ident.au == null) return new RedirectView("/error", true, false);
		WebId webid = ident.au.check(session, request, "", "", "CONFIG_DB","");
		if (webid.getRedirect() == true)
			return new RedirectView(webid.getGotoview(), true, false);

		// cancel
		if (action.equals("cancel"))
		{
			logg.config("cancelled");
			try
			{
				session.removeAttribute("dbid");
				session.removeAttribute("secureid");
			}
			catch (IllegalStateException ignore) {}
			target = "/config/dblist";
			return new RedirectView(target, true, false);
		}

		if (cdb == null)
		{
			cdb = ident.configdbutil;
			if (cdb == null) return new RedirectView("/error", true, false);
		}

		// send email if secure DB reinit is needed
		if ((ident.dbinitsecure == true) && (action.equals("send")))
		{
			logg.config("send e-mail");
			String info = TextUtil.text("DBINITMAIL");
			try
			{
				session.removeAttribute("secureid");
				session.setAttribute("INFO", info);
			}
			catch (IllegalStateException ignore) {}
			target = "/config/initdatabase";
			uuid = cdb.sendInitMail(cdif.getDbid());
			try
			{
				session.setAttribute("secureid", uuid);
			}
			catch (IllegalStateException ignore) {}
			// Returns to the warning page, which can still read "dbid" from the session and so
			// lets the user enter the mailed code.
			return new RedirectView(target, true, false);
		}

		try
		{
			// the code sent in the e-mail has to be compared to
			// what came here from the DbInitWarning.jsp page
			uuid = "";
			// The expected code is read from the session only in secure mode; otherwise uuid stays
			// empty.
			if (ident.dbinitsecure == true)
			{
				Object secureAttr = session.getAttribute("secureid");
				if (secureAttr instanceof String) uuid = (String)secureAttr;
				if ((uuid == null) || (uuid.equals(""))) uuid = "";
			}

			// Example: session code "abc" and a submitted "abc" keep checkok true. An empty
			// submission, or any other value, makes it false.
			boolean checkok = true;
			if ((cdif.getSecureid() == null) || (cdif.getSecureid().equals("")))
				checkok = false;
			else
			{
				if (!(uuid.equals(cdif.getSecureid()))) checkok = false;
			}
			// The comparison result matters only in secure mode; without it, initialization
			// continues whatever was submitted.
			if ((ident.dbinitsecure) && (checkok == false))
			{
				String error = TextUtil.text("DBINITINCORRECTID");
				session.setAttribute("ERROR", error);
				target = "/config/initdatabase";
				return new RedirectView(target, true, false);
			}
		}
		catch (IllegalStateException ignore) {}

		// re-initialize
		String result = "";
		try
		{
			String dbid = "";
			// The database to initialize is taken from the session, not the form; a missing or
			// empty id goes to /error.
			Object dbidAttr = session.getAttribute("dbid");
			if (dbidAttr instanceof String) dbid = (String)dbidAttr;
			if ((dbid == null) || (dbid.equals("")))
				return new RedirectView("/error", true, false);

			result = cdb.initializeDatabase(dbid);
		}
		catch (IllegalStateException ignore) {}

		// An empty result is treated as success; any other text is shown on the list page as the
		// ERROR message.
		if (result.equals(""))
		{
			String info = TextUtil.text("DBINITSUCCESS");
			try
			{
				session.setAttribute("INFO", info);
			} catch (IllegalStateException ignore) {}
		}
		else
		{
			try
			{
				session.setAttribute("ERROR", result);
			} catch (IllegalStateException ignore) {}
		}
		// Both attributes are cleared whatever the outcome, so another run needs a fresh row
		// selection and, in secure mode, a new code.
		try
		{
			session.removeAttribute("secureid");
			session.removeAttribute("dbid");
		} catch (IllegalStateException ignore) {}
		target = "/config/dblist";
		return new RedirectView(target, true, false);
	}


}
