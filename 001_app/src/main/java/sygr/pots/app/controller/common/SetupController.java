/*
 * Walks an unconfigured system through its first setup as a chain of redirects. The start page
 * drops any old form, and the form page for a decision either builds a form with defaults or
 * reuses the one in the session. The POST handler stores the posted form in the session before it
 * acts, so every way back to the form page shows the user's input. Results of the database test
 * and of the checks travel as session messages to the next form page. Only a successful save or a
 * cancel removes the form, and a saved setup ends on the done page.
 */
package sygr.pots.app.controller.common;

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

import sygr.pots.app.model.form.SetupBasicInputForm;
import sygr.pots.app.util.Ident;
import sygr.pots.app.util.LogUtil;
import sygr.pots.app.util.TextUtil;
import sygr.pots.extensions.WebId;

/**
 * The initial setup of an unconfigured system, in one of three ways ("decision"): a new BUNCH, a
 * new REGIO, or a system that joins an existing REGIO. The form travels between the form page and
 * its POST through the session attribute "bif".
 */
@Controller
public class SetupController {

	private Ident ident = null;
	private LogUtil logg = null;

	/**
	 * A null ident leaves logg null, and every handler turns that into a redirect to /error.
	 */
	public SetupController(Ident ident) {
		this.ident = ident;
		if (this.ident != null) {
			this.logg = ident.logg;
		}
	}

	// ###############################################################################
	// Choice of the setup
	// ###############################################################################

	@RequestMapping(value = "/setup/startinitial", method = RequestMethod.GET)
	public ModelAndView setupStart(HttpSession session, HttpServletRequest request) throws Exception {

		if (ident == null || ident.au == null || logg == null) { return new ModelAndView("redirect:/error"); }
		if (session == null || request == null) { return new ModelAndView("redirect:/error"); }

		logg.init("start");

		// Realm INIT gates every step of the setup except the done page, which uses INITDONE.
		WebId webid = ident.au.check(session, request, "", "", "INIT", "");
		if (webid.getRedirect()) { return new ModelAndView(webid.getGotomodel()); }

		// Dropping the stored form means the next form page starts with fresh defaults, not with
		// the input of an earlier attempt.
		session.removeAttribute("bif");
		ModelAndView model = new ModelAndView("setup/SetupStart");
		// The choice page shows no navigation; the form page turns it on for its back item.
		webid.setNeednavi(false);
		model.addObject("webid", webid);
		model.addObject("ident", ident);
		model.addObject("currentpage", TextUtil.text("SETUPHEADER"));
		return model;
	}

	// ###############################################################################
	// Setup form
	// ###############################################################################

	@RequestMapping(value = "/setup/form/{decision}", method = RequestMethod.GET)
	public ModelAndView setupForm(@PathVariable("decision") String decision, HttpSession session, HttpServletRequest request) throws Exception {

		if (ident == null || ident.au == null || ident.jspUtil == null || logg == null) { return new ModelAndView("redirect:/error"); }
		if (decision == null || session == null || request == null) { return new ModelAndView("redirect:/error"); }
		// Any other decision goes to the error page, including one that reaches here through the
		// redirect of setupInput.
		if (!decision.equals("bunch") && !decision.equals("regio") && !decision.equals("join")) { return new ModelAndView("redirect:/error"); }

		logg.init("start, decision " + decision);

		WebId webid = ident.au.check(session, request, "", "", "INIT", "");
		if (webid.getRedirect()) { return new ModelAndView(webid.getGotomodel()); }

		// A form coming back from a failed check keeps the input, a new one gets the defaults.
		Object o = session.getAttribute("bif");
		// instanceof is false for null too, so a missing attribute and an object of another type
		// both lead to a new form.
		SetupBasicInputForm bif = (o instanceof SetupBasicInputForm) ? (SetupBasicInputForm) o : null;
		if (bif == null) {
			bif = new SetupBasicInputForm();
			// Only a join leaves the database setup off: decision "join" gives false, while
			// "bunch" and "regio" give true.
			bif.setSetupdb(!decision.equals("join"));
			// The application URL and the context path are taken from the request that opens the
			// form.
			bif.setUrl(ident.jspUtil.getAppUrl(request.getScheme(), request.getServerName(), request.getServerPort()));
			bif.setApp(request.getContextPath());
			bif.setDbtype("SQLM");
			bif.setDbdriver(ident.jspUtil.getSqlDbDriver("SQLM"));
			bif.setDbprefix(ident.jspUtil.getSqlDbPrefix("SQLM"));
			// The database URL is the SQLM prefix followed by localhost:3306/; the same prefix is
			// also stored on its own in dbprefix.
			bif.setDburl(ident.jspUtil.getSqlDbPrefix("SQLM") + "localhost:3306/");
		}
		// The registration is checked against the host the setup is called on.
		bif.setServername(request.getServerName());

		// Hands the session's messages to webid for this page. setupInput redirects here after
		// storing its INFO or ERROR text with jspInfoAddToSession.
		ident.au.addMessages(session, webid);
		webid.setNeednavi(true);
		webid.addNaviItem(ident.ws.WEB_NAVI_BACK, "/setup/startinitial");
		ModelAndView model = new ModelAndView("setup/SetupForm");
		model.addObject("webid", webid);
		model.addObject("ident", ident);
		model.addObject("bif", bif);
		model.addObject("decision", decision);
		// Example: decision "join" puts the text of key SETUPJOIN after the SETUPHEADER text.
		model.addObject("currentpage", TextUtil.text("SETUPHEADER") + ": " + TextUtil.text("SETUP" + decision.toUpperCase()));
		return model;
	}

	/**
	 * decision is not checked here; it only goes into the redirect targets, and setupForm rejects
	 * unknown values.
	 */
	@RequestMapping(value = "/setup/input/{decision}/{action}", method = RequestMethod.POST)
	public View setupInput(@PathVariable("decision") String decision, @PathVariable("action") String action, @ModelAttribute SetupBasicInputForm bif,
			HttpSession session, HttpServletRequest request) throws Exception {

		if (ident == null || ident.au == null || ident.jspUtil == null || logg == null) { return new RedirectView("/error", true, false); }
		if (decision == null || action == null || bif == null || session == null || request == null) { return new RedirectView("/error", true, false); }

		logg.init("start, decision " + decision + ", action " + action);

		WebId webid = ident.au.check(session, request, "", "", "INIT", "");
		if (webid.getRedirect()) { return new RedirectView(webid.getGotoview(), true, false); }

		String target = "/setup/form/" + decision;
		// The host is set again from the request, so a posted servername value does not decide it.
		bif.setServername(request.getServerName());
		// The form is stored before the action is handled, so the testdb result and a failed ok
		// check both return to a form that still holds the input.
		session.setAttribute("bif", bif);

		switch (action) {

			case "testdb":
				String dbcheck = ident.jspUtil.checkBasicInputFormDb(bif);
				// A null or empty result of the database check counts as success.
				if (dbcheck == null || dbcheck.equals("")) {
					ident.jspUtil.jspInfoAddToSession(session, "INFO", TextUtil.text("SETUPDBOK"));
				} else {
					ident.jspUtil.jspInfoAddToSession(session, "ERROR", dbcheck);
				}
				return new RedirectView(target, true, false);

			case "ok":
				String check = ident.jspUtil.checkBasicInputForm(bif, decision);
				// A null check result is taken as no error.
				if (check == null) { check = ""; }
				if (!check.equals("")) {
					ident.jspUtil.jspInfoAddToSession(session, "ERROR", check);
					return new RedirectView(target, true, false);
				}
				// A failed save keeps the form in the session for another try.
				if (!ident.jspUtil.saveBasicInputForm(bif, decision, session)) {
					ident.jspUtil.jspInfoAddToSession(session, "ERROR", TextUtil.text("SETUPSAVEERROR"));
					return new RedirectView(target, true, false);
				}
				session.removeAttribute("bif");
				return new RedirectView("/setup/done", true, false);

			case "cancel":
				session.removeAttribute("bif");
				return new RedirectView("/setup/startinitial", true, false);

			// An unknown action leaves the stored form in place; only a successful ok and cancel
			// remove it.
			default:
				return new RedirectView("/error", true, false);
		}
	}

	// ###############################################################################
	// Setup done
	// ###############################################################################

	@RequestMapping(value = "/setup/done", method = RequestMethod.GET)
	public ModelAndView setupDone(HttpSession session, HttpServletRequest request) throws Exception {

		if (ident == null || ident.au == null || logg == null) { return new ModelAndView("redirect:/error"); }
		if (session == null || request == null) { return new ModelAndView("redirect:/error"); }

		WebId webid = ident.au.check(session, request, "", "", "INITDONE", "");
		if (webid.getRedirect()) { return new ModelAndView(webid.getGotomodel()); }

		ModelAndView model = new ModelAndView("setup/SetupDone");
		webid.setNeednavi(false);
		model.addObject("webid", webid);
		model.addObject("ident", ident);
		model.addObject("currentpage", TextUtil.text("SETUPDONE"));
		return model;
	}
}
