/*
 * Authenticates web and REST requests and decides, per named realm, whether the caller may proceed
 * or where it must be sent. check is the main entry point. It validates its inputs and the
 * system's configured state, matches the realm against the system type with goodSystem, and
 * answers special realms directly. For the rest it takes the WebId from the HTTP session, or
 * identifies the user with determineUser and checkUserPassword and builds the user's rights with
 * getUserAuth, and then applies setStoppers, which marks a redirect view or a REST error. Rights
 * per user, stored passwords and texts already matched by fits are cached in three maps that every
 * request served by one instance shares. reloadConfig empties all three maps, and destroy empties
 * the WebId cache.
 */
package sygr.pots.app.util;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.ArrayList;
import java.util.HashMap;

import org.springframework.http.HttpStatus;
import org.springframework.util.SerializationUtils;

import sygr.pots.app.model.config.ConfigSysParams;
import sygr.pots.app.model.config.ConfigSystems;
import sygr.pots.app.model.master.Role;
import sygr.pots.app.model.master.User;
import sygr.pots.app.model.master.UserRole;
import sygr.pots.app.model.trans.InternalMessage;
import sygr.pots.app.repository.EntityRepo;
import sygr.pots.extensions.WebId;

/**
 * Results are returned as WebId objects: callers read gotoview, resterror and httpstatus to decide
 * what to render, and an empty gotoview with no REST error means the request may go ahead.
 */
public class AuthUtil {



	/**
	 * Supplies the configured flag, system type and id, the config repository (configRepo) and the
	 * entity repository source (eru) used for every lookup.
	 */
	private Ident ident = null;
	/**
	 * Stays null when the constructor gets a null identity, so nearly every method creates it
	 * lazily before logging.
	 */
	private LogUtil logg = null;
	/**
	 * Cache of username to the WebId built by getUserAuth, read and written under
	 * synchronized(this). The volatile modifier covers only the field reference, not the map
	 * contents.
	 */
	private volatile HashMap<String,WebId> buffer = new HashMap<String,WebId>();
	/**
	 * Cache of username to the stored password value, or the marker text "User does not exist!"
	 * for names that were looked up and not found, so repeated logins skip the database.
	 */
	private volatile HashMap<String,String> userpw = new HashMap<String,String>();
	/**
	 * Cache of username to the texts that fits has already matched, kept separately for each
	 * authorization object.
	 */
	private volatile HashMap<String,UPBTypes> userpbt = new HashMap<String,UPBTypes>();
	
	/**
	 * A set of matched texts kept as map keys with empty values; fits only tests whether a key is
	 * present.
	 */
	class PBTypes 
	{
		HashMap<String, String> types = new HashMap<String, String>();
	}
	/**
	 * Holds one PBTypes per authorization object used by fits: spts for SENDPOT, sbts for
	 * SENDBALL, mpts for MAINTAINPT, mbts for MAINTAINBT, rpts for REPORTPOT and rbts for
	 * REPORTBALL.
	 */
	class UPBTypes
	{
		PBTypes spts;
		PBTypes sbts;
		PBTypes mpts;
		PBTypes mbts;
		PBTypes rpts;
		PBTypes rbts;
		
		/**
		 * All six sets are created up front, so fits can put and get on any of them without null
		 * checks.
		 */
		UPBTypes()
		{
			spts = new PBTypes();
			sbts = new PBTypes();
			mpts = new PBTypes();
			mbts = new PBTypes();
			rpts = new PBTypes();
			rbts = new PBTypes();
		}
	}



	/**
	 * Reuses the identity's logger when it has one. A null identity is accepted here, but check
	 * then answers every call with BAD_REQUEST.
	 */
	public AuthUtil(Ident identity)
	{
		ident = identity;
		if (ident != null)
		{
			logg = ident.logg != null ? ident.logg : new LogUtil(ident);
		}
	}


	/**
	 * Walks the realm through a fixed order: input check, configured state, INIT, system type, the
	 * realms that need no user (PRELOGON, INITDONE, MISC, ROOT, REST_INTERNAL), then user
	 * resolution and stoppers. For example, realm "AUDIT" on a REGIO system without the audit
	 * right ends with gotoview "/user/home". Empty user and password strings are allowed, because
	 * determineUser then falls back to HTTP Basic.
	 */
	public WebId check(HttpSession session, HttpServletRequest request, String user, String password, String realm, String sendingsystem)
	{
		WebId webid = new WebId();
		boolean rest = false;


		// Any missing argument, an empty realm or a missing identity fails at once with 400 and
		// "/error", before any logging.
		if (session == null || request == null || user == null || password == null ||
				realm == null || realm.equals("") || sendingsystem == null || ident == null)
		{
			webid.setResterror(true);
			webid.setHttpstatus(HttpStatus.BAD_REQUEST);
			webid.setGotoview("/error");
			return webid;
		}

		if (logg == null) logg = new LogUtil(ident);
		logg.auth("Start, realm: " + realm);
		// Only the four REST_ realms count as REST, and that flag decides between an HTTP status
		// answer and a view redirect in every branch below.
		rest = this.isRest(realm);
		if (rest)
			logg.auth("REST request");
		else
			logg.auth("Web request");

		// Before setup is finished, REST calls get 400 and web realms other than INIT are sent to
		// "/setup/startinitial".
		if (!ident.getConfigured())
		{
			logg.auth("System is not initialized.");

			if (rest)
			{
				webid.setResterror(true);
				webid.setHttpstatus(HttpStatus.BAD_REQUEST);
				return webid;
			}

			// INIT on an unconfigured system returns with an empty gotoview, which lets the caller
			// carry on with initialization.
			if (realm.equals("INIT"))
			{
				logg.auth("... but we are on the init realm, so do initialization.");
			}
			else
			{
				webid.setGotoview("/setup/startinitial");
				return webid;
			}


			return webid;
		}

		// INIT is refused once the system is configured, so setup cannot run twice.
		if (realm.equals("INIT"))
		{
			logg.auth("ERROR: system is initialized already");
			webid.setGotoview("/error");
			if (rest)
			{
				webid.setResterror(true);
				webid.setHttpstatus(HttpStatus.BAD_REQUEST);
			}

			return webid;
		}
		// Realms that do not belong to this system type end here, with "/errornoui" for web
		// requests.
		if (!goodSystem(realm))
		{
			logg.auth("ERROR: System type does not correspont to the realm");
			if (rest)
			{
				webid.setResterror(true);
				webid.setHttpstatus(HttpStatus.BAD_REQUEST);
			}
			else
			{
				webid.setGotoview("/errornoui");
			}

			return webid;
		}

		// PRELOGON needs no user; only pending session messages are attached, and REST callers are
		// refused.
		if (realm.equals("PRELOGON"))
		{
			logg.auth("start loggin in, no further check needed");
			this.addMessages(session, webid);

			if (rest)
			{
				webid.setResterror(true);
				webid.setHttpstatus(HttpStatus.BAD_REQUEST);
			}

			return webid;
		}

		// INITDONE is handled the same way as PRELOGON.
		if (realm.equals("INITDONE"))
		{
			logg.auth("just set up system, no further check needed");
			this.addMessages(session, webid);

			if (rest)
			{
				webid.setResterror(true);
				webid.setHttpstatus(HttpStatus.BAD_REQUEST);
			}

			return webid;
		}

		// MISC reuses the session's WebId object when one exists, so changes made below are
		// visible through the session. An invalidated session yields a fresh WebId that points to
		// "/login".
		if (realm.equals("MISC"))
		{
			Object o = null;
			try
			{
				o = session.getAttribute("webid");
				if (o instanceof WebId)
				{
					webid = (WebId)o;
				}
			}
			catch (java.lang.IllegalStateException se)
			{
				webid.setGotoview("/login");
			}

			logg.auth("Miscellaneous realm, no further check needed");
			this.addMessages(session, webid);

			if (rest)
			{
				webid.setResterror(true);
				webid.setHttpstatus(HttpStatus.BAD_REQUEST);
			}

			webid.clearJsp();

			webid.clearStoppers();

			// setStoppers has no MISC case, so this call only logs for this realm.
			this.setStoppers(webid, realm);

			this.addMessages(session, webid);

			return webid;
		}

		// ROOT always sends the browser to the login page.
		if (realm.equals("ROOT"))
		{
			logg.auth("Root page, go to log in");
			webid.setGotoview("/login");
			this.addMessages(session, webid);

			if (rest)
			{
				webid.setResterror(true);
				webid.setHttpstatus(HttpStatus.BAD_REQUEST);
			}

			return webid;
		}

		// Internal REST messages are authorized by the sending system's config record, not by a
		// user, so the returned WebId carries no username.
		if (realm.equals("REST_INTERNAL"))
		{
			if (!rest)
			{
				webid.setResterror(true);
				webid.setHttpstatus(HttpStatus.BAD_REQUEST);
				return webid;
			}

			logg.auth("Internal message");

			if (!this.okInternalMessage(session, request, sendingsystem))
			{
				if (sendingsystem != null)
				{
					logg.auth("ERROR: sending system " + sendingsystem + "is not authorized");
				}

				webid.setResterror(true);
				webid.setHttpstatus(HttpStatus.BAD_REQUEST);
				return webid;
			}

			return webid;
		}


		// An invalidated session throws IllegalStateException, which is treated like a session
		// without a WebId.
		Object o = null;
		try
		{
			o = session.getAttribute("webid");
		}
		catch (java.lang.IllegalStateException se)
		{
			o = null;
		}

		WebId sessionwebid = (o instanceof WebId ? (WebId)o : null);

		// With no WebId in the session, the user is authenticated and their rights are built or
		// taken from the cache.
		if (sessionwebid == null)
		{
			logg.auth("WebId was not found in the session, determine the user and the authorizations");

			// Returns an empty string rather than null when neither the given credentials nor HTTP
			// Basic authenticate.
			String username = this.determineUser(session, request, user, password);
			if (username == null || username.equals(""))
			{
				logg.auth("ERROR: user could not be determined");
				if (rest)
				{
					webid.setResterror(true);
					webid.setHttpstatus(HttpStatus.UNAUTHORIZED);
				}
				else
				{
					webid.setGotoview("/login");
				}

				this.addMessages(session, webid);
				return webid;
			}

			logg.auth("User is identified: " + username);

			// getFromBuffer never returns null; a cache miss comes back as a WebId with an empty
			// username, which is what the test below detects.
			WebId userwebid = getFromBuffer(username);

			if (userwebid == null || userwebid.getUsername() == null || userwebid.getUsername().equals(""))
			{
				logg.auth("User's WebId is not buffered, find authorizations");

				// getUserAuth blanks the username when the user row is missing, so the same
				// empty-username test detects failure.
				userwebid = this.getUserAuth(username);

				if (userwebid == null || userwebid.getUsername() == null || userwebid.getUsername().equals(""))
				{
					logg.auth("ERROR: no authorization data was found");

					if (rest)
					{
						webid.setResterror(true);
						webid.setHttpstatus(HttpStatus.UNAUTHORIZED);
					}
					else
					{
						webid.setGotoview("/login");
					}

					this.addMessages(session, webid);
					return webid;
				}

				logg.auth("adding user authorizations to buffer");
				addToBuffer(username, userwebid);
			}
			else
			{
				logg.auth("User authorizations retrieved from buffer");
			}

			// Each session works on its own copy, the buffered WebId stays as it was built
			webid = SerializationUtils.clone(userwebid);

		}
		else
		{
			// A session WebId is used as-is, so clearing the caches with reloadConfig does not
			// change the rights of a session that is already logged in.
			webid = sessionwebid;
			logg.auth("WebId found in session, user = " + webid.getUsername());
		}

		logUserAuths(webid);

		// setStoppers and the POSTLOGON branch only ever set gotoview or the REST error and never
		// reset them, so these clears run first.
		webid.clearJsp();

		webid.clearStoppers();

		// Storing the WebId at POSTLOGON is what lets later requests in the same session take the
		// session branch above and skip re-authentication.
		if (realm.equals("POSTLOGON"))
		{
			if (rest)
			{
				webid.setResterror(true);
				webid.setHttpstatus(HttpStatus.BAD_REQUEST);
				return webid;
			}

			try
			{
				session.setAttribute("webid", webid);
			}
			catch (java.lang.IllegalStateException se)
			{
			}


			logg.auth("User = " + webid.getUsername() + " logged in successfully");
		}

		// Ordinary realms go through the stoppers, while POSTLOGON and POSTCHANGEPW land on the
		// home page of this system type.
		if (!realm.equals("POSTLOGON") && !realm.equals("POSTCHANGEPW"))
		{
			setStoppers(webid, realm);

			logg.auth("Stoppers:");
			logg.auth("Redirect: " + webid.getRedirect());
			logg.auth("Gotomodel: " + webid.getGotomodel());
			logg.auth("Gotoview: " + webid.getGotoview());
			logg.auth("Resterror: " + webid.getResterror());
			logg.auth("Resterrortext: " + webid.getResterrortext());
			logg.auth("HTTP status: " + webid.getHttpstatus().name());
		}
		else
		{
			if (rest)
			{
				webid.setResterror(true);
				webid.setHttpstatus(HttpStatus.BAD_REQUEST);
				return webid;
			}

			if (ident == null || ident.getSysType() == null)
			{
				logg.auth("ERROR: ident.systype is null");
				webid.setGotoview("/error");
				return webid;
			}

			logg.auth("Redirect to the home page of system type " + ident.getSysType());
			// For example, REGIO gives "/regio/homepage"; CATCHER and STORE have no home page here
			// and get "/error".
			switch(ident.getSysType())
			{
				case "BUNCH": webid.setGotoview("/bunch/homepage"); break;
				case "REGIO": webid.setGotoview("/regio/homepage"); break;
				case "REPORTER": webid.setGotoview("/reporter/homepage"); break;
				default: webid.setGotoview("/error"); break;
			}
		}

		this.addMessages(session, webid);
		return webid;
	}






	/**
	 * A lighter REST check. There is no session WebId and no realm or system-type test; only HTTP
	 * Basic credentials are tried, and the REST_MESSAGE stopper (the send right) decides the
	 * result.
	 */
	public WebId checkRestFast(HttpSession session, HttpServletRequest request)
	{
		WebId webid = new WebId();

		if (session == null || request == null ||
				ident == null || !ident.getConfigured())
		{
			webid.setResterror(true);
			webid.setHttpstatus(HttpStatus.BAD_REQUEST);
			webid.setGotoview("/error");
			return webid;
		}

		if (logg == null) logg = new LogUtil(ident);
		logg.auth("Start fast REST authentication");


		// Passing empty strings makes determineUser skip the explicit-credentials step and go
		// straight to HTTP Basic.
		String username = this.determineUser(session, request, "", "");
		if (username == null || username.equals(""))
		{
			logg.auth("ERROR: user could not be determined");
			webid.setResterror(true);
			webid.setHttpstatus(HttpStatus.UNAUTHORIZED);
			this.addMessages(session, webid);
			return webid;
		}
		logg.auth("User is identified: " + username);

		WebId userwebid = getFromBuffer(username);

		if (userwebid == null || userwebid.getUsername() == null || userwebid.getUsername().equals(""))
		{
			logg.auth("User's WebId is not buffered, find authorizations");

			userwebid = this.getUserAuth(username);

			if (userwebid == null || userwebid.getUsername() == null || userwebid.getUsername().equals(""))
			{
				logg.auth("ERROR: no authorization data was found");

				webid.setResterror(true);
				webid.setHttpstatus(HttpStatus.UNAUTHORIZED);

				this.addMessages(session, webid);
				return webid;
			}

			logg.auth("adding user authorizations to buffer");
			addToBuffer(username, userwebid);
		}
		else
		{
			logg.auth("User authorizations retrieved from buffer");
		}

		webid = userwebid;



		webid.clearJsp();

		webid.clearStoppers();

		// REST_MESSAGE sets resterror and 401 when getAuthSend is false.
		setStoppers(webid, "REST_MESSAGE");

		logg.auth("Stoppers:");
		logg.auth("Redirect: " + webid.getRedirect());
		logg.auth("Gotomodel: " + webid.getGotomodel());
		logg.auth("Gotoview: " + webid.getGotoview());
		logg.auth("Resterror: " + webid.getResterror());
		logg.auth("Resterrortext: " + webid.getResterrortext());
		logg.auth("HTTP status: " + webid.getHttpstatus().name());

		this.addMessages(session, webid);

		return webid;
	}










	/**
	 * Moves at most one pending session message onto the WebId, in the priority ERROR, then
	 * WARNING, then INFO, and removes only the attribute it consumed. For example, with ERROR "x"
	 * and INFO "y" in the session, the WebId gets error "x" and "y" stays in the session for the
	 * next call.
	 */
	public void addMessages(HttpSession session, WebId webid)
	{
		if (webid == null || session == null) return;
		if (logg == null) logg = new LogUtil(ident);

		try
		{
			Object oe = session.getAttribute("ERROR");
			String error = (oe instanceof String ? (String)oe : null);
			// A missing or non-string attribute counts as no message and is left in the session.
			if (error == null)
			{
				error = "";
			}
			else
			{
				session.removeAttribute("ERROR");
			}
			webid.setError(error);
			// Stopping here keeps any lower-priority message waiting in the session.
			if (!error.equals("")) return;


			Object ow = session.getAttribute("WARNING");
			String warning = (ow instanceof String ? (String)ow : null);
			if (warning == null)
			{
				warning = "";
			}
			else
			{
				session.removeAttribute("WARNING");
			}
			webid.setWarning(warning);
			if (!warning.equals("")) return;


			Object oi = session.getAttribute("INFO");
			String info = (oi instanceof String ? (String)oi : null);
			if (info == null)
			{
				info = "";
			}
			else
			{
				session.removeAttribute("INFO");
			}
			webid.setInfo(info);
			if (info.equals("")) return;
		}
		catch (java.lang.IllegalStateException se)
		{
		}
	}















	/**
	 * Maps a realm to the right it needs. When that right is missing, web realms get a fallback
	 * view and REST realms get resterror with 401; realms not listed (for example MISC or
	 * POSTLOGON) are left unchanged. Nothing is set when the system type is unknown.
	 */
	private void setStoppers(WebId webid, String realm)
	{
		if (webid == null || realm == null ||
				ident == null || ident.getSysType() == null) return;

		if (logg == null) logg = new LogUtil(ident);
		logg.auth("Realm authority check for realm " + realm);


		switch(realm)
		{
			// Home realms without the matching right fall back to the login page.
			case "REGIOHOME": if (!webid.getAuthRegio()) webid.setGotoview("/login"); break;
			case "BUNCH_HOME": if (!webid.getAuthBunch()) webid.setGotoview("/login"); break;
			case "REPORTERHOME": if (!webid.getAuthReporter()) webid.setGotoview("/login"); break;

			// User-administration realms fall back to the user home page.
			case "ALERT": if (!webid.getAuthAlert()) webid.setGotoview("/user/home"); break;
			case "AUDIT": if (!webid.getAuthAudit()) webid.setGotoview("/user/home"); break;
			case "USER": if (!webid.getAuthUser()) webid.setGotoview("/user/home"); break;
			case "ROLE": if (!webid.getAuthRole()) webid.setGotoview("/user/home"); break;
			// For HUMAN, the fallback depends on the system type; REPORTER and the other types get
			// "/error".
			case "HUMAN": if (!webid.getAuthHuman()) {
				switch(ident.getSysType())
				{
					case "BUNCH": webid.setGotoview("/bunch/homepage"); break;
					case "REGIO": webid.setGotoview("/regio/homepage"); break;
					default: webid.setGotoview("/error"); break;
				}
			} break;

			// The ATTR, master-data and report realms share one fallback: the BUNCH or REPORTER
			// home page, else "/error".
			case "ATTR": if (!webid.getAuthAttr()) {
				switch(ident.getSysType())
				{
					case "BUNCH": webid.setGotoview("/bunch/homepage"); break;
					case "REPORTER": webid.setGotoview("/reporter/homepage"); break;
					default: webid.setGotoview("/error"); break;
				}
			} break;
			case "MASTER_BT":
				if (!webid.getAuthBallType())
				{
					switch(ident.getSysType())
					{
						case "BUNCH": webid.setGotoview("/bunch/homepage"); break;
						case "REPORTER": webid.setGotoview("/reporter/homepage"); break;
						default: webid.setGotoview("/error"); break;
					}
				} break;
			case "MASTER_PT":
				if (!webid.getAuthPotType())
				{
					switch(ident.getSysType())
					{
						case "BUNCH": webid.setGotoview("/bunch/homepage"); break;
						case "REPORTER": webid.setGotoview("/reporter/homepage"); break;
						default: webid.setGotoview("/error"); break;
					}
				} break;
			case "MASTER_PSL": if (!webid.getAuthPtstlink()) {
				switch(ident.getSysType())
				{
					case "BUNCH": webid.setGotoview("/bunch/homepage"); break;
					case "REPORTER": webid.setGotoview("/reporter/homepage"); break;
					default: webid.setGotoview("/error"); break;
				}
			} break;
			case "MASTER_BPL": if (!webid.getAuthBtptlink()) {
				switch(ident.getSysType())
				{
					case "BUNCH": webid.setGotoview("/bunch/homepage"); break;
					case "REPORTER": webid.setGotoview("/reporter/homepage"); break;
					default: webid.setGotoview("/error"); break;
				}
			} break;
			case "MASTER_RULE": if (!webid.getAuthRule()) {
				switch(ident.getSysType())
				{
					case "BUNCH": webid.setGotoview("/bunch/homepage"); break;
					case "REPORTER": webid.setGotoview("/reporter/homepage"); break;
					default: webid.setGotoview("/error"); break;
				}
			} break;


			case "REPORT_HOME":
				if (!webid.getAuthReport()) {
					switch(ident.getSysType())
					{
						case "BUNCH": webid.setGotoview("/bunch/homepage"); break;
						case "REPORTER": webid.setGotoview("/reporter/homepage"); break;
						default: webid.setGotoview("/error"); break;
					}
				} break;
			case "REPORT_POT":
				if (!webid.getAuthReportPot()) {
					switch(ident.getSysType())
					{
						case "BUNCH": webid.setGotoview("/bunch/homepage"); break;
						case "REPORTER": webid.setGotoview("/reporter/homepage"); break;
						default: webid.setGotoview("/error"); break;
					}
				} break;
			// REST realms get no view, only the error flag and 401, matching the REST handling in
			// check.
			case "REST_REPORT_POT": if (!webid.getAuthReportPot()) {
				webid.setResterror(true);
				webid.setHttpstatus(HttpStatus.UNAUTHORIZED);
			} break;
			case "REPORT_BALL":
				if (!webid.getAuthReportBall()) {
					switch(ident.getSysType())
					{
						case "BUNCH": webid.setGotoview("/bunch/homepage"); break;
						case "REPORTER": webid.setGotoview("/reporter/homepage"); break;
						default: webid.setGotoview("/error"); break;
					}
				} break;
			case "REST_REPORT_BALL": if (!webid.getAuthReportBall()) {
				webid.setResterror(true);
				webid.setHttpstatus(HttpStatus.UNAUTHORIZED);
			} break;

			case "REST_MESSAGE": if (!webid.getAuthSend()) {
				webid.setResterror(true);
				webid.setHttpstatus(HttpStatus.UNAUTHORIZED);
			} break;

			// Monitoring and configuration realms fall back to their REGIO overview pages.
			case "MONITOR": if (!webid.getAuthMonitor()) webid.setGotoview("/regiohome/monitoring"); break;

			case "CONFIG_PRS": if (!webid.getAuthPauseResume()) webid.setGotoview("/regiohome/configuration"); break;
			case "CONFIG_PAR": if (!webid.getAuthConfigPar()) webid.setGotoview("/regiohome/configuration"); break;
			case "CONFIG_SYS": if (!webid.getAuthConfigSys()) webid.setGotoview("/regiohome/configuration"); break;
			case "CONFIG_DB": if (!webid.getAuthConfigDb()) webid.setGotoview("/regiohome/configuration"); break;
			case "CONFIG_DBL": if (!webid.getAuthConfigDbl()) webid.setGotoview("/regiohome/configuration"); break;
			case "CONFIG_PLG": if (!webid.getAuthConfigPlg()) webid.setGotoview("/regiohome/configuration"); break;

		}

		// Only logs; a non-empty gotoview here can also be left over from the caller.
		if (!webid.getGotoview().equals("")) logg.auth("No auth, redirect to " + webid.getGotoview());
		if (webid.getResterror()) logg.auth("No auth, HTTP UNAUTHORIZED answer");

	}











	/**
	 * Builds a fresh WebId for one user. The name "admin" gets every right without reading the
	 * user table; any other name is resolved through the database. An empty or null name returns a
	 * WebId with an empty username.
	 */
	public WebId getUserAuth(String user)
	{
		WebId webid = new WebId();

		if (user == null || user.equals("")) return webid;

		if (logg == null) logg = new LogUtil(ident);
		webid.setUsername(user);

		if (user.equals("admin"))
		{
			logg.auth("Setting ADMIN authorizations");
			this.getAdminAuth(webid);
		}
		else
		{
			logg.auth("Setting authorizations for user " + user);
			this.getUserAuth(webid);
		}

		return webid;
	}




	/**
	 * Reads the user row and merges the rights of each assigned role. Boolean rights are combined
	 * with OR and pattern lists are appended to, so several roles give the union of their rights.
	 * A missing user row blanks the username, which callers treat as failure.
	 */
	private void getUserAuth(WebId webid)
	{
		if (webid == null) return;
		if (ident == null || ident.eru == null) return;

		if (logg == null) logg = new LogUtil(ident);


		EntityRepo er = ident.eru.getErStandard(Constants2.DBDEFAULTCONNECT);


		// Only the first row returned for the username is used.
		ArrayList<User> users = er.readUserBy("username", webid.getUsername());
		er.destroy();
		if (users == null || users.size() == 0)
		{
			webid.setUsername("");
			return;
		}

		User u = null;
		try
		{
			u = users.get(0);
		}
		catch (Exception e)
		{
			u = null;
		}
		if (u == null)
		{
			webid.setUsername("");
			return;
		}

		// A user without roles keeps the username and so passes as identified, but with no rights
		// set.
		if (u.getUserroles() == null || u.getUserroles().isEmpty()) return;

		for (UserRole ur : u.getUserroles())
		{
			logg.auth("Processing role " + ur.getRolename());

			ArrayList<Role> roles = new ArrayList<Role>();

			// An ADMIN role grants full rights and ends the loop; rights merged from earlier roles
			// remain, and later roles are not read.
			if (ur.getRolename().equals("ADMIN"))
			{
				logg.auth("ADMIN role, add all authorizations");
				this.getAdminAuth(webid);
				return;
			}

			// Standard roles are built in memory by adjustStandardRole instead of being read from
			// the role table.
			if (this.isStandardRole(ur.getRolename()))
			{
				Role role = new Role();
				role.setRolename(ur.getRolename());
				adjustStandardRole(role);
				roles.add(role);
			}
			else
			{
				// Custom roles come from the role table by name, and only the first match is used.
				roles = er.readRoleBy("rolename", ur.getRolename());
			}

			if (roles == null || roles.size() <= 0) continue;
			Role r = null;
			try
			{
				r = roles.get(0);
			}
			catch (Exception e)
			{
				r = null;
			}
			if (r == null) continue;

			this.logRole(r);

			// Each role field is passed with the whitespace regex to HelpUtil.splitPattern, which
			// receives the WebId's current list, and the list is then set back.
			ArrayList<String> list = webid.getReportPots();
			HelpUtil.splitPattern(list, r.getReportpot(), "\\s+");
			webid.setReportPots(list);

			list = webid.getReportBalls();
			HelpUtil.splitPattern(list, r.getReportball(), "\\s+");
			webid.setReportBalls(list);

			list = webid.getSendPots();
			HelpUtil.splitPattern(list, r.getSendpot(), "\\s+");
			webid.setSendPots(list);

			list = webid.getSendBalls();
			HelpUtil.splitPattern(list, r.getSendball(), "\\s+");
			webid.setSendBalls(list);

			list = webid.getMaintainPotTypes();
			HelpUtil.splitPattern(list, r.getMaintainpt(), "\\s+");
			webid.setMaintainPotTypes(list);

			list = webid.getMaintainBallTypes();
			HelpUtil.splitPattern(list, r.getMaintainbt(), "\\s+");
			webid.setMaintainBallTypes(list);

			// The user right grants the Role, User, Alert and Audit flags together, and the config
			// right grants all five config flags.
			webid.setAuthRole(webid.getAuthRole() || r.getUser());
			webid.setAuthUser(webid.getAuthUser() || r.getUser());
			webid.setAuthAlert(webid.getAuthAlert() || r.getUser());
			webid.setAuthAudit(webid.getAuthAudit() || r.getUser());
			webid.setAuthMonitor(webid.getAuthMonitor() || r.getMonitor());
			webid.setAuthPauseResume(webid.getAuthPauseResume() || r.getPauseresume());
			webid.setAuthConfigDb(webid.getAuthConfigDb() || r.getConfig());
			webid.setAuthConfigDbl(webid.getAuthConfigDbl() || r.getConfig());
			webid.setAuthConfigPar(webid.getAuthConfigPar() || r.getConfig());
			webid.setAuthConfigSys(webid.getAuthConfigSys() || r.getConfig());
			webid.setAuthConfigPlg(webid.getAuthConfigPlg() || r.getConfig());

		}

		return;
	}






	/**
	 * Gives the catch-all regex "(.*)" for every pattern list and sets the same eleven flags that
	 * role merging can set. With String.matches, "(.*)" accepts any text in fits.
	 */
	private void getAdminAuth(WebId webid)
	{
		if (webid == null) return;
		if (logg == null) logg = new LogUtil(ident);


		webid.addReportPots("(.*)");
		webid.addReportBalls("(.*)");
		webid.addMaintainPotTypes("(.*)");
		webid.addMaintainBallTypes("(.*)");
		webid.addSendPots("(.*)");
		webid.addSendBalls("(.*)");

		webid.setAuthRole(true);
		webid.setAuthUser(true);
		webid.setAuthAlert(true);
		webid.setAuthAudit(true);
		webid.setAuthMonitor(true);
		webid.setAuthPauseResume(true);
		webid.setAuthConfigDb(true);
		webid.setAuthConfigDbl(true);
		webid.setAuthConfigPar(true);
		webid.setAuthConfigSys(true);
		webid.setAuthConfigPlg(true);
	}






	/**
	 * Tries explicit credentials first and then HTTP Basic from the request; a wrong explicit
	 * password still falls through to the Basic check. Returns "" when both fail.
	 */
	private String determineUser(HttpSession session, HttpServletRequest request, String user, String password)
	{
		if (logg == null) logg = new LogUtil(ident);

		if (user != null && password != null && !user.equals("") && !password.equals(""))
		{
			if (checkUserPassword(user, password))
			{
				logg.auth("User " + user + "authenticated by password");

				return user;
			}
		}

		if (request != null)
		{
			// The result is used only when it has at least a name and a password; any exception
			// while checking is swallowed and counts as failure.
			String up[] = MasterDataPluginUtil.userpasswordFromHttpBasic(request);
			if (up != null && up.length >= 2)
			{
				try {
					if (checkUserPassword(up[0], up[1]))
					{
						logg.auth("User " + up[0] + "authenticated by HTTP basic authentication");

						return up[0];
					}
				}
				catch (Exception e)
				{
				}
			}
		}

		logg.auth("ERROR: no user could be authenticated");
		return "";
	}









	/**
	 * The buffer is tried first. Then "admin" is checked against this system's parameter record
	 * and any other user against the user table. A match is either the stored value itself or
	 * MasterDataPluginUtil.readVal of it. Each stored value, or the not-found marker, is cached
	 * until reloadConfig clears userpw.
	 */
	public boolean checkUserPassword(String user, String password)
	{
		if (user == null || user.equals("") || password == null || password.equals("")) return false;

		if (ident == null || ident.configRepo == null || ident.eru == null) return false;

		if (logg == null) logg = new LogUtil(ident);
		logg.auth("Checking user " + user);

		// "User does not exist!" marks users already looked up without success
		if (userpw != null)
		{
			logg.auth("Try buffer");
			String foundpw = userpw.get(user);
			if (foundpw != null)
			{
				logg.auth("password for user " + user + " found in buffer");
				// A cached marker rejects the name without a database read, so a user created
				// after a failed lookup stays rejected until the cache is cleared.
				if (foundpw.equals("User does not exist!")) return false;

				if (foundpw.equals(password)) return true;
				if (password.equals(MasterDataPluginUtil.readVal(foundpw))) return true;

				return false;
			}
		}

		// The admin password lives in the system parameter record, not in the user table.
		if (user.equals("admin"))
		{
			if (ident.getSysId() == null) return false;
			logg.auth("Reading system parameters from configRepo for system " + ident.getSysId());
			ConfigSysParams par = ident.configRepo.getSystemParamRecord(ident.getSysId(), 0);
			if (par != null && par.getAdminpassword() != null)
			{
				logg.auth("System parameter record got for system " + par.getSysid());
				// Cached before the comparison, so a wrong attempt still fills the buffer for
				// later checks.
				userpw.put(user, par.getAdminpassword());
				if (par.getAdminpassword().equals(password)) return true;

				if (MasterDataPluginUtil.readVal(par.getAdminpassword()).equals(password)) return true;


				logg.min("AUTH ERROR: admin password incorrect");
				return false;
			}
			else
			{
				logg.min("AUTH ERROR: no admin password found in DB parameters");
				return false;
			}
		}

		EntityRepo er = ident.eru.getErStandard(Constants2.DBDEFAULTCONNECT);

		ArrayList<User> users = er.readUserBy("username", user);
		er.destroy();
		if (users == null || users.size() <= 0)
		{
			// Records the miss with the marker text checked at the top of this method.
			userpw.put(user, "User does not exist!");
			logg.min("Could not authenticate user's password");
			return false;
		}

		try {
			User u = users.get(0);
			// A user row without a password is not cached, so each attempt for that user reads the
			// database again.
			if (u == null || u.getPassword() == null)
			{
				logg.min("AUTH ERROR: User " + user + " password incorrect");
				return false;
			}

			userpw.put(user, u.getPassword());

			if (u.getPassword().equals(password)) return true;
			if (password.equals(MasterDataPluginUtil.readVal(u.getPassword()))) return true;


			logg.min("AUTH ERROR: User " + user + " password incorrect");
			return false;
		} catch (Exception e) {
			return false;
		}

	}










	/**
	 * "admin" never has to change its password. A missing user row, or any exception while reading
	 * the row, answers true; otherwise the user's changepw flag decides.
	 */
	public boolean needChangePassword(String user)
	{
		if (user == null || ident == null || ident.eru == null) return false;

		if (logg == null) logg = new LogUtil(ident);

		if (user.equals("admin"))
		{
			return false;
		}
		else
		{
			EntityRepo er = ident.eru.getErStandard(Constants2.DBDEFAULTCONNECT);

			ArrayList<User> users = er.readUserBy("username", user);
			er.destroy();
			if (users == null || users.size() <= 0) return true;

			try {
				User u = users.get(0);
				if (u.getChangepw()) return true;
				return false;
			} catch (Exception e) {
				return true;
			}
		}
	}
















	/**
	 * The sending system must have a config record with a non-empty system name; the session and
	 * request are not consulted.
	 */
	private boolean okInternalMessage(HttpSession session, HttpServletRequest request, String sendingsystem) {

		if (ident == null || ident.configRepo == null) return false;

		if (logg == null) logg = new LogUtil(ident);
		if (sendingsystem == null || sendingsystem.equals("")) return false;
		ConfigSystems sender = ident.configRepo.getSystemRecord(sendingsystem, 0);
		if (sender == null || sender.getSysname() == null) return false;

		if (sender.getSysname().equals("")) return false;

		return true;
	}














	/**
	 * Exactly four realms are REST realms; every other realm, including an unknown one, is treated
	 * as a web request.
	 */
	private boolean isRest(String realm)
	{
		if (realm == null) return false;

		if (logg == null) logg = new LogUtil(ident);

		if (realm.equals("REST_MESSAGE") || realm.equals("REST_INTERNAL") || realm.equals("REST_REPORT_POT") || realm.equals("REST_REPORT_BALL")) return true;
		return false;
	}
















	/**
	 * Unknown system types reject every realm, and BUNCH accepts every realm. Otherwise the switch
	 * limits each realm to certain types. For example, REGIO with REPORT_POT gives false, CATCHER
	 * with MISC gives false, and STORE with INITDONE reaches the default and gives true.
	 */
	private boolean goodSystem(String realm)
	{
		if (realm == null || realm.equals("")) return false;

		if (logg == null) logg = new LogUtil(ident);

		if (ident == null || ident.getSysType() == null) return false;

		if (!ident.getSysType().equals("BUNCH")  &&
				!ident.getSysType().equals("REGIO")  &&
				!ident.getSysType().equals("CATCHER") &&
				!ident.getSysType().equals("STORE") &&
				!ident.getSysType().equals("REPORTER")) return false;

		if (ident.getSysType().equals("BUNCH")) return true;

		// realms not listed here are allowed on every system type
		switch(realm)
		{
			// The BUNCH condition in this case is never reached, because BUNCH returned earlier.
			case "MISC": if (!ident.getSysType().equals("REGIO") &&
					!ident.getSysType().equals("REPORTER") && !ident.getSysType().equals("BUNCH")) return false; else return true;

					case "PRELOGON":
					// Login realms exist only on REGIO and REPORTER, so CATCHER and STORE cannot
					// log in through the web.
					case "POSTLOGON": if (!ident.getSysType().equals("REGIO") && !ident.getSysType().equals("REPORTER")) return false; else return true;

					case "CONFIG_DB":
					case "CONFIG_DBL":
					case "CONFIG_PAR":
					case "CONFIG_SYS":
					case "CONFIG_PLG":
					case "CONFIG_PRS":
					case "MONITOR":
					case "REGIOHOME":
					case "USER":
					case "ROLE":
					case "HUMAN":
					case "AUDIT":
					// Configuration, monitoring and user-administration realms belong to REGIO.
					case "ALERT": if (!ident.getSysType().equals("REGIO")) return false; else return true;

					case "REST_MESSAGE":
					case "REST_REPORT_POT":
					// The user-facing REST realms are served by CATCHER and REPORTER.
					case "REST_REPORT_BALL": if (!ident.getSysType().equals("CATCHER") && !ident.getSysType().equals("REPORTER")) return false; else return true;

					case "REPORT_HOME":
					case "REPORT_POT":
					case "REPORT_BALL":
					case "MASTER_BT":
					case "MASTER_PT":
					case "MASTER_PSL":
					case "MASTER_BPL":
					case "MASTER_RULE":
					case "ATTR":
					// Report and master-data realms belong to REPORTER.
					case "REPORTERHOME": if (!ident.getSysType().equals("REPORTER")) return false; else return true;

					default: return true;
		}
	}

















	/**
	 * Replaces any existing entry for the same user; empty names and null WebIds are ignored.
	 */
	private void addToBuffer(String user, WebId webid)
	{
		if (logg == null) logg = new LogUtil(ident);
		if (user == null || user.equals("") || webid == null) return;

		synchronized(this)
		{
			if (buffer == null) buffer = new HashMap<String,WebId>();
			buffer.put(user, webid);
		}
	}










	/**
	 * Never returns null. A null or empty name, or a cache miss, yields a new WebId whose empty
	 * username callers test for.
	 */
	private WebId getFromBuffer(String user)
	{
		if (logg == null) logg = new LogUtil(ident);

		WebId ret = new WebId();

		if (user == null) return ret;
		if (user.equals("")) return ret;

		synchronized(this)
		{
			ret = buffer.get(user);
		}

		if (ret == null) ret = new WebId();

		return ret;
	}
























	/**
	 * Turns a standard role name into a Role with fixed rights, using "*" for the pattern fields.
	 * ADMIN is not handled here because getUserAuth returns before reaching this call for that
	 * role.
	 */
	private void adjustStandardRole(Role r)
	{
		if (r == null) return;

		if (logg == null) logg = new LogUtil(ident);

		switch(r.getRolename())
		{
			case "USER": logg.auth("Standard role USER");
			r.setUser(true);
			return;

			case "CONFIG": logg.auth("Standard role CONFIG");
			r.setConfig(true);
			return;

			case "MONITOR": logg.auth("Standard role MONITOR");
			r.setMonitor(true);
			return;

			// SYSTEM combines the USER, CONFIG, MONITOR and PAUSERESUME rights.
			case "SYSTEM": logg.auth("Standard role SYSTEM");
			r.setPauseresume(true);
			r.setConfig(true);
			r.setMonitor(true);
			r.setUser(true);
			return;

			case "REPORTPOT": logg.auth("Standard role REPORTPOT");
			r.setReportpot("*");
			return;

			case "REPORTBALL": logg.auth("Standard role REPORTBALL");
			r.setReportball("*");
			return;

			case "SENDPOT": logg.auth("Standard role SENDPOT");
			r.setSendpot("*");
			return;

			case "SENDBALL": logg.auth("Standard role SENDBALL");
			r.setSendball("*");
			return;

			case "MAINTAINPT": logg.auth("Standard role MAINTAINPT");
			r.setMaintainpt("*");
			return;

			case "MAINTAINBT": logg.auth("Standard role MAINTAINBT");
			r.setMaintainbt("*");
			return;

			// BUSINESS sets all six pattern fields together.
			case "BUSINESS": logg.auth("Standard role BUSINESS");
			r.setReportpot("*");
			r.setReportball("*");
			r.setSendpot("*");
			r.setSendball("*");
			r.setMaintainpt("*");
			r.setMaintainbt("*");
			return;

			case "PAUSERESUME": logg.auth("Standard role PAUSERESUME");
			r.setPauseresume(true);
			return;

			default: logg.auth("Role is not standard"); return;
		}
	}










	/**
	 * Decides whether text is allowed for one authorization object. It first looks in the per-user
	 * cache of texts already accepted, then tests each regex in the WebId's list with
	 * String.matches, which must match the whole text. For example, pattern "POT_.*" accepts
	 * "POT_A" but not "XPOT_A", and the accepted "POT_A" is cached so the next call skips the
	 * regex loop.
	 */
	public boolean fits(WebId webid, String authobj, String text)
	{
		if (webid == null) return false;
		if (authobj == null) return false;
		if (text == null) return false;
		if (text.equals("")) return false;

		if (logg == null) logg = new LogUtil(ident);

		ArrayList<String> list = null;

		UPBTypes upbt = null;
		if (userpbt != null)
		{
			// The cache is keyed by username only and keeps entries until reloadConfig clears it.
			upbt = userpbt.get(webid.getUsername());
			if (upbt != null)
			{
				String bres = null;
				switch(authobj)
				{
					case "REPORTPOT": bres =upbt.rpts.types.get(text); break;
					case "REPORTBALL": bres = upbt.rbts.types.get(text); break;
					case "SENDPOT": bres = upbt.spts.types.get(text); break;
					case "SENDBALL": bres = upbt.sbts.types.get(text); break;
					case "MAINTAINBT": bres = upbt.mbts.types.get(text); break;
					case "MAINTAINPT": bres = upbt.mpts.types.get(text); break;
					default: break;
				}
				if (bres != null) return true;
			}
		}

		switch(authobj)
		{
			case "REPORTPOT": list = webid.getReportPots(); break;
			case "REPORTBALL": list = webid.getReportBalls(); break;
			case "SENDPOT": list = webid.getSendPots(); break;
			case "SENDBALL": list = webid.getSendBalls(); break;
			case "MAINTAINBT": list = webid.getMaintainBallTypes(); break;
			case "MAINTAINPT": list = webid.getMaintainPotTypes(); break;
			// An unknown authorization object is never allowed.
			default: return false;
		}
		if (list == null || list.size() == 0) return false;

		for (String s : list)
		{
			try
			{
				if (text.matches(s))
				{
					if (userpbt != null)
					{
						// An entry is created only on a first match, so rejected texts are never
						// cached and are tested again on each call.
						if (upbt == null) upbt = new UPBTypes();
						switch(authobj)
						{
							case "REPORTPOT": upbt.rpts.types.put(text, ""); break;
							case "REPORTBALL": upbt.rbts.types.put(text, ""); break;
							case "SENDPOT": upbt.spts.types.put(text, ""); break;
							case "SENDBALL": upbt.sbts.types.put(text, ""); break;
							case "MAINTAINBT": upbt.mbts.types.put(text, ""); break;
							case "MAINTAINPT": upbt.mpts.types.put(text, ""); break;
							default: break;
						}
						userpbt.put(webid.getUsername(), upbt);
					}
					return true;
				}
			}
			catch (java.lang.Exception e)
			{

			}
		}

		return false;
	}




	/**
	 * Copies each listed property from source to a new WebId through its getter and setter pair; a
	 * null source yields an empty WebId.
	 */
	public WebId deepCopyWebId(WebId source)
	{
		WebId ret = new WebId();
		if (source == null) return ret;
		if (logg == null) logg = new LogUtil(ident);

		ret.setUsername(source.getUsername());

		ret.setAuthBunch(source.getAuthBunch());
		ret.setAuthRegio(source.getAuthRegio());

		ret.setAuthConfig(source.getAuthConfig());
		ret.setAuthConfigDb(source.getAuthConfigDb());
		ret.setAuthConfigDbl(source.getAuthConfigDbl());
		ret.setAuthConfigPar(source.getAuthConfigPar());
		ret.setAuthConfigSys(source.getAuthConfigSys());
		ret.setAuthConfigPlg(source.getAuthConfigPlg());

		ret.setAuthPauseResume(source.getAuthPauseResume());
		ret.setAuthMonitor(source.getAuthMonitor());
		ret.setAuthHuman(source.getAuthHuman());

		ret.setAuthRole(source.getAuthRole());
		ret.setAuthUser(source.getAuthUser());
		ret.setAuthAlert(source.getAuthAlert());
		ret.setAuthAudit(source.getAuthAudit());

		ret.setAuthReporter(source.getAuthReporter());
		ret.setAuthMaster(source.getAuthMaster());
		ret.setAuthAttr(source.getAuthAttr());
		ret.setAuthBtptlink(source.getAuthBtptlink());
		ret.setAuthPtstlink(source.getAuthPtstlink());
		ret.setAuthRule(source.getAuthRule());
		ret.setAuthBallType(source.getAuthBallType());
		ret.setMaintainBallTypes(source.getMaintainBallTypes());
		ret.setAuthPotType(source.getAuthPotType());
		ret.setMaintainPotTypes(source.getMaintainPotTypes());
		ret.setAuthReport(source.getAuthReport());
		ret.setAuthReportPot(source.getAuthReportPot());
		ret.setReportPots(source.getReportPots());
		ret.setAuthReportBall(source.getAuthReportBall());
		ret.setReportBalls(source.getReportBalls());
		ret.setAuthSend(source.getAuthSend());
		ret.setAuthSendPot(source.getAuthSendPot());
		ret.setSendPots(source.getSendPots());
		ret.setAuthSendBall(source.getAuthSendBall());
		ret.setSendBalls(source.getSendBalls());
		ret.setCurrenturl(source.getCurrenturl());
		ret.setBackurl(source.getBackurl());
		ret.setLoginurl(source.getLoginurl());
		ret.setNeednavi(source.getNeednavi());
		ret.setNaviitems(source.getNaviitems());
		ret.setTheme(source.getTheme());
		ret.setInfo(source.getInfo());
		ret.setWarning(source.getWarning());
		ret.setError(source.getError());
		ret.setRedirect(source.getRedirect());
		ret.setGotomodel(source.getGotomodel());
		ret.setGotoview(source.getGotoview());
		ret.setResterror(source.getResterror());
		ret.setResterrortext(source.getResterrortext());
		ret.setHttpstatus(source.getHttpstatus());

		return ret;
	}



	/**
	 * Writes every flag and pattern list of the WebId to the auth log between separator lines.
	 */
	private void logUserAuths(WebId webid)
	{
		if (webid == null) return;
		if (logg == null) logg = new LogUtil(ident);

		logg.auth("*********************************************");
		logg.auth("Authorizations of user " + webid.getUsername() + ":");


		logg.auth("Bunch: " + webid.getAuthBunch());
		logg.auth("Regio: " + webid.getAuthRegio());
		logg.auth("Reporter: " + webid.getAuthReporter());

		logg.auth("Config: " + webid.getAuthConfig());
		logg.auth("ConfigDb: " + webid.getAuthConfigDb());
		logg.auth("ConfigDbl: " + webid.getAuthConfigDbl());
		logg.auth("ConfigPar: " + webid.getAuthConfigPar());
		logg.auth("ConfigSys: " + webid.getAuthConfigSys());
		logg.auth("ConfigPlg: " + webid.getAuthConfigPlg());
		logg.auth("PauseResume: " + webid.getAuthPauseResume());
		logg.auth("Monitor: " + webid.getAuthMonitor());
		logg.auth("Human: " + webid.getAuthHuman());

		logg.auth("Role: " + webid.getAuthRole());
		logg.auth("User: " + webid.getAuthUser());
		logg.auth("Alert: " + webid.getAuthAlert());
		logg.auth("Audit: " + webid.getAuthAudit());

		logg.auth("Master: " + webid.getAuthMaster());
		logg.auth("Attr: " + webid.getAuthAttr());
		logg.auth("Btptlink: " + webid.getAuthBtptlink());
		logg.auth("Ptstlink: " + webid.getAuthPtstlink());
		logg.auth("Rule: " + webid.getAuthRule());
		logg.auth("BallType: " + webid.getAuthBallType());
		logg.auth("...patterns: ");
		for (String s : webid.getMaintainBallTypes()) logg.auth(s);
		logg.auth("PotType: " + webid.getAuthPotType());
		logg.auth("...patterns: ");
		for (String s : webid.getMaintainPotTypes()) logg.auth(s);

		logg.auth("Report: " + webid.getAuthReport());
		logg.auth("ReportPot: " + webid.getAuthReportPot());
		logg.auth("...patterns: ");
		for (String s : webid.getReportPots()) logg.auth(s);
		logg.auth("ReportBall: " + webid.getAuthReportBall());
		logg.auth("...patterns: ");
		for (String s : webid.getReportBalls()) logg.auth(s);

		logg.auth("Send: " + webid.getAuthSend());
		logg.auth("SendPot: " + webid.getAuthSendPot());
		logg.auth("...patterns: ");
		for (String s : webid.getSendPots()) logg.auth(s);
		logg.auth("SendBall: " + webid.getAuthSendBall());
		logg.auth("...patterns: ");
		for (String s : webid.getSendBalls()) logg.auth(s);

		logg.auth("*********************************************");

	}

	/**
	 * Logs the role's pattern fields and its four boolean rights.
	 */
	private void logRole(Role r)
	{
		if (r == null) return;
		if (logg == null) logg = new LogUtil(ident);

		logg.auth("*********************************************");
		logg.auth("Role " + r.getRolename());
		logg.auth("Reportpot: " + r.getReportpot());
		logg.auth("Reportball: " + r.getReportball());
		logg.auth("Sendpot: " + r.getSendpot());
		logg.auth("Sendball: " + r.getSendball());
		logg.auth("Maintain Pot Type: " + r.getMaintainpt());
		logg.auth("Maintain Ball Type: " + r.getMaintainbt());
		logg.auth("Pauseresume: " + r.getPauseresume());
		logg.auth("Config: " + r.getConfig());
		logg.auth("Monitor: " + r.getMonitor());
		logg.auth("User: " + r.getUser());
		logg.auth("*********************************************");

	}



	/**
	 * ADMIN counts as standard here even though adjustStandardRole has no case for it.
	 */
	public boolean isStandardRole(String rolename)
	{
		if (logg == null) logg = new LogUtil(ident);

		if (rolename == null) return false;

		switch(rolename)
		{

			case "ADMIN":
			case "USER":
			case "CONFIG":
			case "MONITOR":
			case "SYSTEM":
			case "REPORTPOT":
			case "REPORTBALL":
			case "SENDPOT":
			case "SENDBALL":
			case "MAINTAINPT":
			case "MAINTAINBT":
			case "PAUSERESUME":
			case "BUSINESS": logg.auth("Role is standard"); return true;
			default: logg.auth("Role is not standard"); return false;
		}
	}













	/**
	 * Only RELOADCONFIG messages that carry CONFIGCHANGEALL or CONFIGCHANGEUSERROLE empty the
	 * three caches, all under one lock. WebIds already stored in sessions are not touched.
	 */
	public void reloadConfig(InternalMessage msg)
	{
		if (msg == null) return;
		if (!msg.getMsgtype().equals("RELOADCONFIG")) return;
		if (msg.getParams() == null) return;

		if (logg == null) logg = new LogUtil(ident);
		logg.auth("start");

		if (msg.hasparam("CONFIGCHANGEALL") || msg.hasparam("CONFIGCHANGEUSERROLE"))
		{
			synchronized(this)
			{
				if (buffer == null) buffer = new HashMap<String,WebId>();
				buffer.clear();

				if (userpw == null) userpw = new HashMap<String,String>();
				userpw.clear();

				if (userpbt == null) userpbt = new HashMap<String,UPBTypes>();
				userpbt.clear();
			}
		}
	}






	/**
	 * Empties only the rights cache; the password and matched-type caches keep their entries.
	 */
	public void destroy()
	{
		logg.auth("start");

		if (buffer != null)
		{
			synchronized(this)
			{
				buffer.clear();
			}
		}
	}








}
