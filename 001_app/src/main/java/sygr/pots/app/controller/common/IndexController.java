/*
 * Answers the site root by running the access check with the ROOT key and following the redirect
 * that the check asks for. The only other outcome is the general error page.
 */
package sygr.pots.app.controller.common;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.View;
import org.springframework.web.servlet.view.RedirectView;

import sygr.pots.app.util.Ident;
import sygr.pots.extensions.WebId;

@Controller
public class IndexController {
	/**
	 * Shared application bean from Spring; only its logg and au members are used here, and both
	 * must be set.
	 */
	private Ident ident = null;

	public IndexController(Ident ident)
	{
		this.ident    = ident;
	}

	// 
	// public View index
	//   Jump to start screen : login if not logged in or else regio page
	@RequestMapping(value = "/", method = RequestMethod.GET)
	public View index(HttpSession session, HttpServletRequest request)
	{
		if (ident       == null) { return new RedirectView("/error", true, false);  }
		if (ident.logg  == null) { return new RedirectView("/error", true, false);  }
		if (session     == null) {  return new RedirectView("/error", true, false);  }
		if (request     == null) {  return new RedirectView("/error", true, false);  }
		if (ident.au  == null) { return new RedirectView("/error", true, false);  }
		// Where the root leads depends on ident.au. When the check asks for no redirect, the root
		// has no page of its own, so the request ends on /error.
		WebId webid = ident.au.check(session, request, "", "", "ROOT", "");
		if (webid.getRedirect()) { 
			// we redirect to the page chosen by the check
			return new RedirectView(webid.getGotoview(), true, false);  
		}
		
		// algemeen error
		return new RedirectView("/error", true, false);  
	}
}
