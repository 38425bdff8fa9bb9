/*
 * Runs the browser login flow and the flow for changing a password. GET /login shows the login
 * form, and POST /logininput/{action} checks the submitted credentials. GET /newpw shows the
 * password form, and POST /newpwinput/{action} validates and saves the new password. Each handler
 * calls ident.au.check with its own phase (PRELOGON, POSTLOGON, PRECHANGEPW, POSTCHANGEPW) and
 * follows any redirect it returns. Error and info texts pass from one request to the next as ERROR
 * and INFO session attributes written through jspUtil, and login reads ERROR and then discards it.
 * Missing collaborators or inputs redirect to /error.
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

import sygr.pots.app.model.form.LoginChangePasswordForm;
import sygr.pots.app.model.form.LoginForm;
import sygr.pots.app.util.Ident;
import sygr.pots.app.util.LogUtil;
import sygr.pots.app.util.TextUtil;
import sygr.pots.extensions.WebId;

@Controller
public class LoginController {

	private Ident ident = null;
	
	private LogUtil logg = null;

	/**
	 * The logger is taken only from ident.logg, with no fallback, so a null logger makes every
	 * handler redirect to /error.
	 */
	public LoginController(Ident ident) {
		super();
		this.ident = ident;
		if (this.ident!=null) {
			this.logg = this.ident.logg;
		}
	}

	
	@RequestMapping(value = "/login", method = RequestMethod.GET)
	public ModelAndView login(HttpSession session,
			HttpServletRequest request) throws Exception {
		
		if (ident == null) {
			return new ModelAndView("redirect:/error");
		}
		if (logg == null) {
			return new ModelAndView("redirect:/error");
		}
		if (session == null) {
			return new ModelAndView("redirect:/error");
		}
		if (request == null) {
			return new ModelAndView("redirect:/error");
		}
		
		logg.auth("start");
		String errorline = "";
		
		// take over a pending error text, then start with a fresh session
		try {
			// Only a String value counts as an error text. The session is then invalidated and a
			// new one created, so the check below sees a session without earlier attributes. Any
			// exception in this block is swallowed. For example, getAttribute on an already
			// invalidated session throws IllegalStateException, which leaves errorline empty and
			// session unchanged.
			Object errorattr = session.getAttribute("ERROR");
			errorline = errorattr instanceof String ? (String) errorattr : null;
			if (errorline == null) {
				logg.auth ("No error found in session");
				errorline = "";
			}
			else {
				logg.auth (new StringBuilder().append("Error text ").append(errorline).append(" found in session").toString());
				session.removeAttribute("ERROR");
			}
			session.invalidate();
			session = request.getSession(true);
		} catch (Exception e) {}

		if (ident.au == null) {
			return new ModelAndView("redirect:/error");
		}
		
		// If the PRELOGON check asks for a redirect, its target model is used instead of the login
		// form.
		WebId webid = ident.au.check(session, request,
				"", "", "PRELOGON", "");
		if (webid.getRedirect()) {
			return new ModelAndView(webid.getGotomodel());
		}
		
		ModelAndView model = new ModelAndView("login/Login");
		LoginForm loginform = new LoginForm();
		
		// The login page is shown without navigation, and the error text taken from the old
		// session is shown on it.
		webid.setNeednavi(false);

		webid.setError(errorline);
		model.addObject("webid", webid);
		model.addObject("logg", ident.logg);
		
		model.addObject("ident", ident);

		model.addObject("loginform", loginform);

		model.addObject("currentpage", TextUtil.text("LOGINHEADER"));
		return model;
	}
		
	
	@RequestMapping(value = "/logininput/{action}", method = RequestMethod.POST)
	public View loginInput (
			@PathVariable("action") String action,
			@ModelAttribute LoginForm loginform, 
			HttpSession session, HttpServletRequest request) throws Exception {
		
		if (ident == null) {
			return new RedirectView("/error", true, false);
		}
		if (ident.jspUtil == null) {
			return new RedirectView("/error", true, false);
		}
		if (logg == null) {
			return new RedirectView("/error", true, false);
		}
		if (action == null) {
			return new RedirectView("/error", true, false);
		}
		if (loginform == null) {
			return new RedirectView("/error", true, false);
		}
		if (session == null) {
			return new RedirectView("/error", true, false);
		}
		if (request == null) {
			return new RedirectView("/error", true, false);
		}
		logg.auth(new StringBuilder().append("start, action ").append(action).toString());

		if (ident.au == null) {
			return new RedirectView("/error", true, false);
		}

		// The submitted username and password are checked in phase POSTLOGON. Both success and
		// failure are expected as redirects, so a result that does not redirect is treated as an
		// error.
		WebId webid = ident.au.check(session, request,
				loginform.getUsername(), loginform.getPassword(),
				"POSTLOGON", "");
		if (!webid.getRedirect()) {
			return new RedirectView("/error", true, false);
		}

		// A redirect to /login means the credentials were refused. The error text is stored under
		// ERROR so that login() can show it, and login() then clears it along with the rest of the
		// session.
		if (webid.getRedirect() && webid.getGotoview().equals("/login")) {
			logg.auth(new StringBuilder().append("authorization unsuccessul, save error message and return to login page").toString());
			ident.jspUtil.jspInfoAddToSession (session, "ERROR", TextUtil.text("LOGINERROR"));
			return new RedirectView (webid.getGotoview(), true, false);
		}
		
		// For "ok" the user goes to the target view unless au reports that a password change is
		// due, in which case the user goes to /newpw. For "newpw" the user always goes to the
		// form, and any other action goes to /error.
		switch (action) {
		case "ok" :
			if (ident.au.needChangePassword(loginform.getUsername())) {
				return new RedirectView("/newpw", true, false);
			}
			return new RedirectView(webid.getGotoview(), true, false);
		case "newpw" :
			return new RedirectView("/newpw", true, false);
		}
		return new RedirectView("/error", true, false);		
	}


	@RequestMapping(value = "/newpw", method = RequestMethod.GET)
	public ModelAndView newpw(HttpSession session,
			HttpServletRequest request) throws Exception {
		
		if (ident == null) {
			return new ModelAndView("redirect:/error");
		}
		if (logg == null) {
			return new ModelAndView("redirect:/error");
		}
		if (session == null) {
			return new ModelAndView("redirect:/error");
		}
		if (request == null) {
			return new ModelAndView("redirect:/error");
		}
		
		logg.auth("start");

		if (ident.au == null) {
			return new ModelAndView("redirect:/error");
		}

		// If the PRECHANGEPW check asks for a redirect, that redirect replaces the form.
		WebId webid = ident.au.check(session, request,
				"", "",
				"PRECHANGEPW", "");
		if (webid.getRedirect()) {
			return new ModelAndView(webid.getGotomodel());
		}

		ModelAndView model = new ModelAndView("login/Newpw");
		LoginChangePasswordForm newpwform = new LoginChangePasswordForm();
		
		// This adds a navigation item that links back to /login.
		webid.addNaviItem ("<span style=\"color:#638a7e\" title=\"Back\">&#x2BC7;</span>", "/login");

		model.addObject("webid", webid);
		model.addObject("logg", ident.logg);
		
		model.addObject("ident", ident);
		model.addObject("newpwform", newpwform);

		model.addObject("currentpage", TextUtil.text("NEWPWHEADER"));
		return model;
	}
	

	@RequestMapping(value = "/newpwinput/{action}", method = RequestMethod.POST)
	public View newpwInput (
			@PathVariable("action") String action,
			@ModelAttribute LoginChangePasswordForm newpwform, 
			HttpSession session, HttpServletRequest request) throws Exception {
		
		if (ident == null) {
			return new RedirectView("/error", true, false);
		}
		if (ident.jspUtil == null) {
			return new RedirectView("/error", true, false);
		}
		if (ident.userUtil == null) {
			return new RedirectView("/error", true, false);
		}
		if (logg == null) {
			return new RedirectView("/error", true, false);
		}
		if (action == null) {
			return new RedirectView("/error", true, false);
		}
		if (newpwform == null) {
			return new RedirectView("/error", true, false);
		}
		if (session == null) {
			return new RedirectView("/error", true, false);
		}
		if (request == null) {
			return new RedirectView("/error", true, false);
		}
		logg.auth(new StringBuilder().append("start, action ").append(action).toString());

		if (ident.au == null) {
			return new RedirectView("/error", true, false);
		}

		// No credentials are passed, only the session and the request.
		WebId webid = ident.au.check(session, request,
				"", "",
				"POSTCHANGEPW", "");
		if (!webid.getRedirect()) {
			return new RedirectView("/error", true, false);
		}

		// A redirect to /login is followed without storing any error text.
		if (webid.getRedirect() && webid.getGotoview().equals("/login")) {
			return new RedirectView(webid.getGotoview(), true, false);
		}

		switch (action) {
		case "cancel" :
			return new RedirectView(webid.getGotoview(), true, false);
		case "ok" :
			// The new password is validated before saveNewPw is called, so a rejected password is
			// never saved. For both calls, null or an empty string means success, and any other
			// text is stored as ERROR before the user returns to /newpw.
			String check = ident.userUtil.checkNewPw(webid, newpwform); 
			if (check==null) { check = ""; }
			if (!check.equals("")) {
				ident.jspUtil.jspInfoAddToSession (session, "ERROR", check);
				return new RedirectView("/newpw", true, false);
			}
			
			check = ident.userUtil.saveNewPw(webid, newpwform); 
			if (check==null) { check = ""; }
			if (!check.equals("")) {
				ident.jspUtil.jspInfoAddToSession (session, "ERROR", check);
				return new RedirectView("/newpw", true, false);
			}

			
			// The success text is stored under INFO so that the next page can show it after the
			// redirect.
			ident.jspUtil.jspInfoAddToSession (session, "INFO", TextUtil.text("PWCHANGED"));
			return new RedirectView(webid.getGotoview(), true, false);
		}
		// Any action other than "cancel" or "ok" ends at /error.
		return new RedirectView("/error", true, false);		
	}



	
	
}
