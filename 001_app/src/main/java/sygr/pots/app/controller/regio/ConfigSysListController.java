/*
 * Spring MVC controller for the system-configuration screens: listing systems, pausing and
 * resuming them, and creating or editing one. Every handler checks a permission through
 * ident.au.check, using CONFIG_PRS for pause/resume and CONFIG_SYS for everything else, and
 * follows any redirect that check requests. The session attribute "decision" links the requests:
 * the list handler stores which page was shown, and row actions use it to return to that page. The
 * edit form's post reads it when no decision parameter is sent. A failed save of a new system
 * leaves the rejected ConfigSysEdit in the session under "sysedit", and the "new" form picks it up
 * once.
 */
package sygr.pots.app.controller.regio;

import java.util.HashMap;
import java.util.TreeMap;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

import sygr.pots.app.model.form.ConfigSysEdit;
import sygr.pots.app.model.form.ConfigSysList;
import sygr.pots.app.model.form.SetupBasicInputForm;
import sygr.pots.app.util.ConfigSysUtil;
import sygr.pots.app.util.Ident;
import sygr.pots.app.util.LogUtil;
import sygr.pots.app.util.Otr;
import sygr.pots.app.util.TextUtil;
import sygr.pots.extensions.WebId;

@Controller
public class ConfigSysListController {
	
	/**
	 * Shared helpers come from this object; when it is null, logg and csy stay null and every
	 * handler that checks them redirects to /error.
	 */
	private Ident ident = null;
	private LogUtil logg = null;
	private ConfigSysUtil csy = null;

	/**
	 * Caches the logger and the ConfigSysUtil from ident; a null csy is only logged here, and each
	 * handler tries ident.configsysutil again before using it.
	 */
	public ConfigSysListController(Ident ident1) {
		ident = ident1;
		if (ident != null) {
			logg = ident.logg;
			csy = ident.configsysutil;
			if (csy==null) {
				logg.config("CONSTRUCTOR: csysutil is null");
			}
		}
	}

	//List, pause/resume list and new system form
	@RequestMapping(value = "/config/system/{decision}", method = RequestMethod.GET)
	public ModelAndView configSysList(@PathVariable("decision") String decision, HttpSession session, HttpServletRequest request) throws Exception {

		if (ident==null) {return new ModelAndView("redirect:/error");}
		if (ident.jspUtil==null) {return new ModelAndView("redirect:/error");}
		if (logg==null) {return new ModelAndView("redirect:/error");}
		if (decision==null) {return new ModelAndView("redirect:/error");}
		if (session==null) {return new ModelAndView("redirect:/error");}
		if (request==null) {return new ModelAndView("redirect:/error");}

		ModelAndView model = null;
		
		logg.config("configSysList: start");
		WebId webid = null;

		// The pause/resume page needs the CONFIG_PRS permission, while "list", "new" and any other
		// value need CONFIG_SYS.
		if (decision.equals("pauseresume")) {
			if (ident.au==null) {return new ModelAndView("redirect:/error");}
			webid = ident.au.check(session, request, "", "", "CONFIG_PRS", "");
			if (webid.getRedirect()) {
				return new ModelAndView(webid.getGotomodel());
			}
		} else {
			if (ident.au==null) {return new ModelAndView("redirect:/error");}
			webid = ident.au.check(session, request, "", "", "CONFIG_SYS", "");
			if (webid.getRedirect()) {
				return new ModelAndView(webid.getGotomodel());
			}
		}

		try {
			// Remembered so rowActionSysList can redirect back to this page after a pause, resume
			// or delete; a session that is already invalidated is ignored.
			session.setAttribute("decision", decision);
		} catch (IllegalStateException ise) {
		}


		//ConfigSysList
		if (decision.equals("pauseresume") || decision.equals("list")) {
			model = new ModelAndView("regio/ConfigSysList");
			//Attributes needed:
			// - decision
			// - webid
			// - ident
			// - systype
			// - currentpage
			// - syslist

			model.addObject("decision", decision);

			if (decision.equals("pauseresume")) {
				webid.addNaviItem("<span style=\"color:#638a7e\" title=\"Back\">&#x2BC7;</span>","/regiohome/configuration");
			} else {
				webid.addNaviItem("<span style=\"color:#638a7e\" title=\"Back\">&#x2BC7;</span>","/regiohome/configuration");
				// The "New" link is offered only when ident.getSysType() is "REGIO"; the
				// pause/resume page gets only the Back link.
				if (ident.getSysType().equals("REGIO")) {webid.addNaviItem("<span style=\"color:#638a7e\" title=\"New\">&#x1F5CB;</span>","/config/system/new");}
			}
			model.addObject("webid", webid);
			model.addObject("ident", ident);

			model.addObject("systype", ident.getSysType());

			if (csy==null) {
				csy = ident.configsysutil;
				if (csy==null) {return new ModelAndView("redirect:/error");}//Should not happend
			}
			ConfigSysList syslist = csy.fillConfigSysList();
			// An empty list object stands in for a null result, so the view always receives a
			// syslist.
			if (syslist==null) {syslist = new ConfigSysList();}
			model.addObject("syslist", syslist);

			model.addObject("ident", ident);

			if (decision.equals("pauseresume")) {
				model.addObject("currentpage", TextUtil.text("CONFIGSYSPAUSERESUME"));
			} else {
				model.addObject("currentpage", TextUtil.text("CONFIGSYSLIST"));
			}

		}

		//ConfigSysAddEdit
		if (decision.equals("new")) {
			model = new ModelAndView("regio/ConfigSysAddEdit");
			//Attributes:
			// - decision
			// - webid
			// - ident
			// - sysedit
			// - systypes
			// - storetypes
			// - activedbs
			// - currentpage
			webid.addNaviItem("<span style=\"color:#638a7e\" title=\"Back\">&#x2BC7;</span>","/config/system/addedit/getcancel");
			model.addObject("webid", webid);
			model.addObject("ident", ident);
			model.addObject("decision", decision);
			try {
				session.setAttribute("decision", decision);
				Object o = session.getAttribute("sysedit");
				// A ConfigSysEdit in the session is the rejected input from a failed save in
				// receiveSystemInfo. It is removed after being read, so it is redisplayed only
				// once and a later visit shows an empty form.
				ConfigSysEdit sysedit = o instanceof ConfigSysEdit ? (ConfigSysEdit) o : null;
				if (sysedit==null) {
					sysedit = new ConfigSysEdit();
				} else {
					session.removeAttribute("sysedit");
				}
				model.addObject("sysedit", sysedit);
			} catch (IllegalStateException ise) {}

			if (csy==null) {
				logg.config("configSysList: csy is null, reload");
				csy = ident.configsysutil;
			}
			// The three dropdown maps fall back to empty maps, so the form can render even when
			// ConfigSysUtil returns null.
			HashMap<String,String> systypes = csy.dropdownSysTypes();
			if (systypes==null) {systypes = new HashMap<String,String>();}
			model.addObject("systypes", systypes);

			TreeMap<String,String> storetypes = csy.dropdownStoreTypes();
			if (storetypes==null) {storetypes = new TreeMap<String,String>();}
			model.addObject("storetypes", storetypes);

			TreeMap<String,String> activedbs = csy.dropdownActiveDbs();
			if (activedbs==null) {activedbs = new TreeMap<String,String>();}
			model.addObject("activedbs", activedbs);
			model.addObject("currentpage", TextUtil.text("CONFIGSYSNEW"));
		}

		// A decision other than "list", "pauseresume" or "new" leaves model null and ends at
		// /error, though "decision" has already been written to the session.
		if (model!=null) {
			logg.config("configSysList: Opening JSP " +model.getViewName());
			model.addObject("ident", ident);

			return model;
		} else {
			return new ModelAndView("redirect:/error");
		}
	}

	@RequestMapping(value = "/config/system/rowaction/{action}/{systype}/{systemid}", method = RequestMethod.GET)
	public ModelAndView rowActionSysList(@PathVariable("systype") String systype, @PathVariable("action") String action, @PathVariable("systemid") String systemid, HttpSession session, HttpServletRequest request) throws Exception {

		if (ident==null) {return new ModelAndView("redirect:/error");}
		if (logg==null) {return new ModelAndView("redirect:/error");}
		if (systype==null) {return new ModelAndView("redirect:/error");}
		if (action==null) {return new ModelAndView("redirect:/error");}
		if (systemid==null) {return new ModelAndView("redirect:/error");}
		if (session==null) {return new ModelAndView("redirect:/error");}
		if (request==null) {return new ModelAndView("redirect:/error");}

		// The systype and systemid path segments go through Otr.fromurl before they are logged and
		// passed to ConfigSysUtil.
		systype = Otr.fromurl(systype);
		systemid = Otr.fromurl(systemid);

		logg.config("rowActionSysList: start, action: " +action +", systype: " +systype +", systemid: " +systemid);
		WebId webid = null;

		//"pause", "resume", "edit", "delete"
		if (action.equals("pause")||action.equals("resume")) {
			if (ident.au==null) {return new ModelAndView("redirect:/error");}
			webid = ident.au.check(session, request, "", "", "CONFIG_PRS", "");
			if (webid.getRedirect()) {
				return new ModelAndView(webid.getGotomodel());
			}
		} else {
			if (ident.au==null) {return new ModelAndView("redirect:/error");}
			webid = ident.au.check(session, request, "", "", "CONFIG_SYS", "");
			if (webid.getRedirect()) {
				return new ModelAndView(webid.getGotomodel());
			}
		}

		switch (action) {
			case "pause":
				if (csy==null) {
					csy = ident.configsysutil;
					if (csy==null) {return new ModelAndView("redirect:/error");}//Should not happend
				}
				// The same pauseResumeSystem call serves both cases; the action string tells it
				// which one to do, and only the info message differs.
				csy.pauseResumeSystem(action, systype, systemid);
				ident.jspUtil.jspInfoAddToSession(session, "INFO", TextUtil.text("CONFIGSYSPAUSED"));
				break;
			case "resume":
				if (csy==null) {
					csy = ident.configsysutil;
					if (csy==null) {return new ModelAndView("redirect:/error");}//Should not happend
				}
				csy.pauseResumeSystem(action, systype, systemid);
				ident.jspUtil.jspInfoAddToSession(session, "INFO", TextUtil.text("CONFIGSYSRESUMED"));
				break;
			case "edit":
				ModelAndView model = new ModelAndView("regio/ConfigSysAddEdit");
				model.addObject("decision", action);

				// "edit" is stored so that the form's post, which may not carry a decision
				// parameter, is saved as an edit of an existing system.
				session.setAttribute("decision", action);

				webid.addNaviItem("<span style=\"color:#638a7e\" title=\"Back\">&#x2BC7;</span>","/config/system/addedit/getcancel");
				model.addObject("webid", webid);
				model.addObject("ident", ident);

				//Fill sysedit
				ConfigSysEdit sysedit = new ConfigSysEdit();
				if (csy==null) {
					csy = ident.configsysutil;
					if (csy==null) {return new ModelAndView("redirect:/error");}//Should not happend
				}
				// The form is filled from the stored system, not from the session, so a failed
				// edit that redirects back here shows the stored data again.
				sysedit = csy.fillSysEdit(systype, systemid);

				logg.config("rowActionSysList: Edit, filled sysedit with:");
				logg.config("rowActionSysList: systype: " +sysedit.getSystype());
				logg.config("rowActionSysList: sysid: " +sysedit.getSysid());
				logg.config("rowActionSysList: storetype: " +sysedit.getStoretype());
				model.addObject("sysedit", sysedit);

				model.addObject("currentpage", TextUtil.text("CONFIGSYSEDIT"));

				// Edit returns its form directly; the other cases fall through to the redirect
				// below.
				return model;
			case "delete":
				if (csy==null) {
					csy = ident.configsysutil;
					if (csy==null) {return new ModelAndView("redirect:/error");}//Should not happend
				}
				// The webid is passed along with the keys, so deleteSystem gets the same context
				// object that the permission check returned.
				csy.deleteSystem(systype, systemid, webid);
				ident.jspUtil.jspInfoAddToSession(session, "INFO", TextUtil.text("CONFIGSYSDELETED"));
				break;
			default:
				return new ModelAndView("redirect:/error");
		}

		// The redirect depends on the page the user came from. With decision "pauseresume" in the
		// session, pausing a row reloads /config/system/pauseresume. Any other stored value, such
		// as "edit" or "new", or no value at all, goes to /error.
		try {
			Object o = session.getAttribute("decision");
			String decision = o instanceof String ? (String) o : null;
			if (decision==null) {return new ModelAndView("redirect:/error");}//Should not happen
			if (decision.equals("pauseresume")) {
				return new ModelAndView("redirect:/config/system/pauseresume");
			} else if (decision.equals("list")) {
				return new ModelAndView("redirect:/config/system/list");
			} else {return new ModelAndView("redirect:/error");}
		} catch (IllegalStateException ise) {
			return new ModelAndView("redirect:/error");
		}
	}

	/**
	 * Target of the Back link on the add/edit form: after the CONFIG_SYS check it just returns to
	 * the system list without saving.
	 */
	@RequestMapping(value = "/config/system/addedit/getcancel", method = RequestMethod.GET)
	public ModelAndView receiveSystemInfoGet(HttpSession session, HttpServletRequest request) throws Exception {

		if (session==null) {return new ModelAndView("redirect:/error");}
		if (request==null) {return new ModelAndView("redirect:/error");}

		if (ident.au==null) {return new ModelAndView("redirect:/error");}
		WebId webid = ident.au.check(session, request, "", "", "CONFIG_SYS", "");
		if (webid.getRedirect()) {
			return new ModelAndView(webid.getGotomodel());
		}

		return new ModelAndView("redirect:/config/system/list");
	}

	/**
	 * The second and third patterns accept the same post when its path lies under
	 * /config/system/config/system/ or under a rowaction path such as
	 * /config/system/rowaction/edit/T/ID; dummy1 and dummy2 are never read.
	 */
	@RequestMapping(value = {"/config/system/addedit/{action}", "/config/system/config/system/addedit/{action}", "/config/system/rowaction/{dummy1}/{dummy2}/config/system/addedit/{action}"}, method = RequestMethod.POST)
	public ModelAndView receiveSystemInfo(@PathVariable("action") String action, @ModelAttribute ConfigSysEdit sysedit, @RequestParam(value = "decision", defaultValue = "") String decision, HttpSession session, HttpServletRequest request) throws Exception {
		//sysedit is used, fillSysEDit is not needed
		//decision is used

		if (ident==null) {return new ModelAndView("redirect:/error");}
		if (ident.jspUtil==null) {return new ModelAndView("redirect:/error");}
		if (logg==null) {return new ModelAndView("redirect:/error");}
		if (action==null) {return new ModelAndView("redirect:/error");}
		if (sysedit==null) {return new ModelAndView("redirect:/error");}
		if (decision==null) {return new ModelAndView("redirect:/error");}
		if (session==null) {return new ModelAndView("redirect:/error");}
		if (request==null) {return new ModelAndView("redirect:/error");}

		// An absent decision parameter falls back to the session value set by the "new" or "edit"
		// page. If neither exists, the user goes back to the list without saving.
		if (decision.equals("")) {
			try {
				Object o = session.getAttribute("decision");
				decision = o instanceof String ? (String) o : null;
				if (decision==null) {
					logg.config("receiveSystemInfo: cannot find decision (new or edit)");
					return new ModelAndView("redirect:/config/system/list");
				}
			} catch (IllegalStateException ise) {}
		}

		logg.config("receiveSystemInfo: start, decision was " +decision +", action is " +action);

		if (ident.au==null) {return new ModelAndView("redirect:/error");}
		WebId webid = ident.au.check(session, request, "", "", "CONFIG_SYS", "");
		if (webid.getRedirect()) {
			return new ModelAndView(webid.getGotomodel());
		}


		logg.config("receiveSystemInfo: Received sysedit with:");
		logg.config("receiveSystemInfo: systype: " +sysedit.getSystype());
		logg.config("receiveSystemInfo: sysid: " +sysedit.getSysid());
		logg.config("receiveSystemInfo: sysname: " +sysedit.getSysname());
		logg.config("receiveSystemInfo: description: " +sysedit.getDescription());
		logg.config("receiveSystemInfo: storetype: " +sysedit.getStoretype());
		logg.config("receiveSystemInfo: dbid: " +sysedit.getDbid());

		// Empty means success; any other value returned by saveSystem is an error message to show
		// the user.
		String saveresult = "";


		//Cancelled
		if (action.equals("cancel")) {
			logg.config("receiveSystemInfo: cancelled");
			return new ModelAndView("redirect:/config/system/list");
		}


		//Check data and save to database
		if (csy == null) {
			csy = ident.configsysutil;
			if (csy == null) {return new ModelAndView("redirect:/error");}//Should not happend
		}
		saveresult = csy.saveSystem(decision, sysedit, session, webid);

		if (saveresult == null) {saveresult = "";}
		// On failure the message is queued as ERROR for the next page, and the user returns to the
		// form that was posted.
		if (!saveresult.equals("")) {
			ident.jspUtil.jspInfoAddToSession(session, "ERROR", saveresult);
			try {
				// The rejected input of a new system is kept in the session so the new form can
				// redisplay it; a failed edit reopens the entry from the database.
				if (!decision.equals("edit")) session.setAttribute("sysedit", sysedit);
			} catch (IllegalStateException ise) {
			}
			logg.config("Save error");
			if (decision.equals("edit")) {
				logg.config("Save error happened at editing existing server");
				// An edit that fails returns to the row action, which reloads the system from
				// storage. For example, systype "T" and sysid "ID" give
				// redirect:/config/system/rowaction/edit/T/ID.
				String redir = "redirect:/config/system/rowaction/";
				redir += decision +"/";
				redir += sysedit.getSystype() +"/";
				redir += sysedit.getSysid();
				logg.config("Redir: " +redir);
				return new ModelAndView(redir);
			} else {
				// A new system that fails returns to the "new" form, which reads the rejected
				// sysedit stored in the session above.
				return (new ModelAndView("redirect:/config/system/new"));
			}
		}

		// Only a newly created system whose systype is not "STORETYPE" gets the follow-up info
		// page; edits and new store-type entries just report success and return to the list.
		if (!(decision.equals("edit")) && !(sysedit.getSystype().equals("STORETYPE"))) {
			ModelAndView model = new ModelAndView("regio/ConfigSysInfo");

			//Get bif
			if (csy == null) {
				csy = ident.configsysutil;
				if (csy == null) {return new ModelAndView("redirect:/error");}//Should not happend
			}
			// fillBif gets the new system's id and the session; a null result becomes an empty
			// SetupBasicInputForm so the info view always has a bif.
			SetupBasicInputForm bif = csy.fillBif(sysedit.getSysid(), session);
			if (bif == null) {bif = new SetupBasicInputForm();}
			model.addObject("bif", bif);

			webid.addNaviItem("<span style=\"color:#638a7e\" title=\"Back\">&#x2BC7;</span>","/config/system/list");
			model.addObject("webid", webid);
			model.addObject("ident", ident);
			model.addObject("currentpage", TextUtil.text("CONFIGSYSNEWINFO"));

			model.addObject("ident", ident);

			return model;
		} else {
			// The success message is queued in the session, so the redirected list page can show
			// it.
			ident.jspUtil.jspInfoAddToSession(session, "INFO", TextUtil.text("CONFIGSYSSAVED"));
			return new ModelAndView("redirect:/config/system/list");
		}
	}
}
