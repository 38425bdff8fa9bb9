/*
 * Each mapped GET handler hands home a realm, a header text key, a back target and text-key/URL
 * pairs, and home does the shared work. It checks the realm through ident.au, turns a back target
 * of "/" into the home page of the system type, and puts the links and the title on the view
 * "home/Home". The system-type pages lead into the area pages, and the area pages hold the links
 * to the screens. The BUNCH home carries the links of both the REGIO home and the REPORTER home.
 */
package sygr.pots.app.controller.common;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.LinkedHashMap;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

import sygr.pots.app.util.Ident;
import sygr.pots.app.util.LogUtil;
import sygr.pots.app.util.TextUtil;
import sygr.pots.extensions.WebId;

/**
 * The home pages of the system types and of their areas: each is a list of links to the screens
 * of the area. The realm of each screen decides what the user may open.
 */
@Controller
public class HomeController {

	private Ident ident = null;
	private LogUtil logg = null;

	/**
	 * Without ident, logg stays null, so every handler ends in the error redirect of home.
	 */
	public HomeController(Ident ident) {
		this.ident = ident;
		if (this.ident != null) {
			this.logg = ident.logg;
		}
	}

	@RequestMapping(value = "/bunch/homepage", method = RequestMethod.GET)
	public ModelAndView bunchHome(HttpSession session, HttpServletRequest request) throws Exception {
		// An empty back target adds no back navigation item, and the three system-type home pages
		// are all built this way.
		return home(session, request, "BUNCH_HOME", "BUNCHHOME", "", "HOMECONFIGURATION", "/regiohome/configuration", "HOMEMONITORING", "/regiohome/monitoring",
				"HOMEUSER", "/user/home", "HOMEMASTERDATA", "/reporterhome/masterdata", "HOMEREPORTS", "/reporter/reporthome", "HOMENEWPW", "/newpw");
	}

	@RequestMapping(value = "/regio/homepage", method = RequestMethod.GET)
	public ModelAndView regioHome(HttpSession session, HttpServletRequest request) throws Exception {
		return home(session, request, "REGIOHOME", "REGIOHOMEHEADER", "", "HOMECONFIGURATION", "/regiohome/configuration", "HOMEMONITORING", "/regiohome/monitoring",
				"HOMEUSER", "/user/home", "HOMENEWPW", "/newpw");
	}

	@RequestMapping(value = "/reporter/homepage", method = RequestMethod.GET)
	public ModelAndView reporterHome(HttpSession session, HttpServletRequest request) throws Exception {
		return home(session, request, "REPORTERHOME", "REPORTERHOMEHEADER", "", "HOMEMASTERDATA", "/reporterhome/masterdata", "HOMEREPORTS", "/reporter/reporthome",
				"HOMENEWPW", "/newpw");
	}

	@RequestMapping(value = "/user/home", method = RequestMethod.GET)
	public ModelAndView userHome(HttpSession session, HttpServletRequest request) throws Exception {
		// The user area is checked under realm HUMAN, not under the realms of the home pages that
		// link to it.
		return home(session, request, "HUMAN", "HOMEUSER", "/", "HOMEROLES", "/regiouser/roleliststart", "ALERTHOME", "/regioalert/alerthome");
	}

	@RequestMapping(value = "/regiohome/configuration", method = RequestMethod.GET)
	public ModelAndView configurationHome(HttpSession session, HttpServletRequest request) throws Exception {
		return home(session, request, "REGIOHOME", "HOMECONFIGURATION", "/", "HOMESYSTEMS", "/config/system/list", "HOMEPAUSERESUME", "/config/system/pauseresume",
				"HOMEDATABASES", "/config/dblist", "HOMEDBLINKS", "/config/dblink/home", "HOMEPLUGINS", "/regio/pluginmaintenance");
	}

	@RequestMapping(value = "/regiohome/monitoring", method = RequestMethod.GET)
	public ModelAndView monitoringHome(HttpSession session, HttpServletRequest request) throws Exception {
		return home(session, request, "REGIOHOME", "HOMEMONITORING", "/", "HOMEDIAGNOSTICS", "/diagnostics/system", "HOMEDBREPAIR", "/diagnostics/db");
	}

	@RequestMapping(value = "/reporterhome/masterdata", method = RequestMethod.GET)
	public ModelAndView masterdataHome(HttpSession session, HttpServletRequest request) throws Exception {
		return home(session, request, "REPORTERHOME", "HOMEMASTERDATA", "/", "HOMEBTPTLINKS", "/reporter/mdbpliststart",
				"HOMEATTRTEMPLATES", "/reporter/mdatliststart",
				"HOMEBUSINESSPARAMS", "/reporter/mdbupliststart", "HOMERULES", "/reporter/mdruleliststart", "HOMEDOWNUPLOAD", "/reporter/mddownloadstart");
	}

	@RequestMapping(value = "/reporter/reporthome", method = RequestMethod.GET)
	public ModelAndView reportHome(HttpSession session, HttpServletRequest request) throws Exception {
		return home(session, request, "REPORT_HOME", "REPORTHOMEHEADER", "/", "HOMEREPORTPOT", "/reporter/reportpotstart", "HOMEREPORTBALL", "/reporter/reportballstart");
	}

	/**
	 * One home page: after the realm check, the page with the title and the links (text key and
	 * URL pairs) and, where back is given ("/" is the home page of the system type), a navigation
	 * item to it.
	 */
	private ModelAndView home(HttpSession session, HttpServletRequest request, String realm, String header, String back, String... links) {

		// This runs before anything else because logg and au are used below without further
		// checks.
		if (ident == null || ident.au == null || logg == null) { return new ModelAndView("redirect:/error"); }
		if (session == null || request == null) { return new ModelAndView("redirect:/error"); }

		logg.auth("home page " + header);

		// The check gets an empty user and password and only the realm set; when webid comes back
		// with the redirect flag, its model replaces the page.
		WebId webid = ident.au.check(session, request, "", "", realm, "");
		if (webid.getRedirect()) { return new ModelAndView(webid.getGotomodel()); }

		// The area pages lead back to the home page of the system type.
		if (back.equals("/")) {
			// Example: a REPORTER system opening /reporterhome/masterdata gets the back item
			// /reporter/homepage, and any system type other than BUNCH or REPORTER falls to the
			// regio home.
			switch (ident.getSysType()) {
				case "BUNCH": back = "/bunch/homepage"; break;
				case "REPORTER": back = "/reporter/homepage"; break;
				default: back = "/regio/homepage"; break;
			}
		}
		if (!back.equals("")) {
			webid.addNaviItem(ident.ws.WEB_NAVI_BACK, back);
		}
		LinkedHashMap<String, String> linklist = new LinkedHashMap<String, String>();
		// Reads links as text-key/URL pairs: with six values, i runs 0, 2 and 4. An odd last value
		// has no URL and is skipped by the i + 1 bound. The map is keyed by URL, so a repeated URL
		// keeps its first position but takes the later text, and LinkedHashMap keeps the order the
		// handler gave.
		for (int i = 0; i + 1 < links.length; i += 2) {
			linklist.put(links[i + 1], TextUtil.text(links[i]));
		}

		ModelAndView model = new ModelAndView("home/Home");
		model.addObject("webid", webid);
		model.addObject("ident", ident);
		model.addObject("logg", ident.logg);
		model.addObject("links", linklist);
		model.addObject("currentpage", TextUtil.text(header));
		return model;
	}
}
