/*
 * Serves the monitoring pages that build, show and drill into a diagnostics report of the systems,
 * plus a form that runs a database fix and shows its report. Each of the ten handlers first runs
 * ident.au.check with the MONITOR key and follows the redirect it asks for. Data passes between
 * requests only through session attributes. diagsysStart stores diagsys, which the test, overview
 * and detail pages read. The processtype detail stores diagqp, sysid, report and proctype for the
 * process page. A POST with ok stores dbfixinform and dbfixreport for the form and report pages.
 */
package sygr.pots.app.controller.common;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.TreeMap;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.View;
import org.springframework.web.servlet.view.RedirectView;

import sygr.pots.app.model.diag.DiagBgProcess;
import sygr.pots.app.model.diag.DiagConfigRepo;
import sygr.pots.app.model.diag.DiagDbs;
import sygr.pots.app.model.diag.DiagProcess;
import sygr.pots.app.model.diag.DiagProcessor;
import sygr.pots.app.model.diag.DiagQueue;
import sygr.pots.app.model.diag.DiagReport;
import sygr.pots.app.model.diag.DiagSystems;
import sygr.pots.app.model.form.DbFixInputForm;
import sygr.pots.app.model.trans.DbFixReport;
import sygr.pots.app.util.Ident;
import sygr.pots.app.util.LogUtil;
import sygr.pots.app.util.TextUtil;
import sygr.pots.extensions.WebId;

//
//    Controller DIAGNOSTICS
//
//    To provide functions to call the diagnostics
//
@Controller
public class DiagnosticsController 
{
	/**
	 * Shared application bean injected by Spring; its au, diagutil, dbfxu and jspUtil members do
	 * the work behind these pages.
	 */
	private Ident    ident         = null;
	/**
	 * Logger used by the handlers; it stays null only when ident was null, and then every handler
	 * that tests it stops on the error page.
	 */
	private LogUtil  logg          = null;

	//
	//   Constructor DiagnosticsController
	//
	public DiagnosticsController(Ident ident)
	{
		this.ident    = ident;
		// With a null ident no logger is made, so the handlers that test ident or logg end at
		// their guards.
		if (this.ident != null)
		{
			// Reuses the logger already held by ident and builds a new LogUtil on ident only when
			// ident has none.
			logg   = ( this.ident.logg == null ? new LogUtil(ident) : this.ident.logg );
		}
	}

	//	
	//   public String diagsysStart
	//
	//     start processing: produce system report and redirect to the system main display
	//        
	@RequestMapping(value = "/diagnostics/system", method = RequestMethod.GET)
	public String diagsysStart(HttpSession session, HttpServletRequest request) throws Exception 
	{
		// A missing collaborator or request object ends the request on the general error page
		// before any work or session access happens.
		if (ident       == null ) {  return "redirect:/error";  }
		if (ident.diagutil   == null ) {  return "redirect:/error";  }
		if (logg        == null ) {  return "redirect:/error";  }
		if (session     == null ) {  return "redirect:/error";  }
		if (request     == null ) {  return "redirect:/error";  }
		if (ident.au  == null ) {  return "redirect:/error";  }
		// The MONITOR check runs before any session data is read; when it asks for a redirect, its
		// chosen view is the redirect target.
		WebId webid = ident.au.check(session, request, "", "", "MONITOR", "");
		if (webid.getRedirect()) { 
			 return "redirect:" + webid.getGotoview();  
		}
		// perform diagnostics and produce report
		try {
			// Builds a new report and stores it under diagsys, replacing any earlier one, so later
			// test, reload and detail requests work on this report.
			DiagSystems diagsys = ident.diagutil.executeDiagnostics();
			session.setAttribute("diagsys", diagsys);
			// Redirecting instead of rendering means a browser refresh of the display page only
			// reshows the stored report and does not rerun the diagnostics.
			return "redirect:/diagnostics/systemmaindisplay";
		} catch (IllegalStateException e)  { /* ignore: is "page expired" situation */ 
		}
		// else go to error page
		return "redirect:/error";
	}
	
    	
	//
	// public String diagsysTestOneSystem
	//
	//   process commands for testing one system again OR reloading overview
	//       command: testsystem, reload, reloadall 
	@RequestMapping(value = "/diagnostics/systemtest/{sysid}/{command}", method = RequestMethod.GET)
	public String diagsysTestOneSystem(HttpSession session, @PathVariable("sysid") String sysid,
			@PathVariable("command") String command, HttpServletRequest request) throws Exception
	{
		if (ident       == null ) {  return "redirect:/error";  }
		if (ident.diagutil   == null ) {  return "redirect:/error";  }
		if (logg        == null ) {  return "redirect:/error";  }
		if (session     == null ) {  return "redirect:/error";  }
		if (request     == null ) {  return "redirect:/error";  }
		if (sysid       == null ) {  return "redirect:/error";  }
		if (command     == null ) {  return "redirect:/error";  }
		if (ident.au  == null ) {  return "redirect:/error";  }
		WebId webid = ident.au.check(session, request, "", "", "MONITOR", "");
		if (webid.getRedirect()) { 
			 return "redirect:" + webid.getGotoview();  
		}
		
		// command comes from the URL. testsystem reruns one system, reload and reloadall both go
		// to reloadOneSystem with the command passed on, and any other word just reshows the
		// display.
		switch (command)
		{
		case "testsystem":	
			// test system or database again
			try {
				// Reads back the report stored by diagsysStart; a missing attribute or one of
				// another type becomes null and leads to /error.
				Object obj = session.getAttribute("diagsys");
			    DiagSystems diagsys = ((obj instanceof DiagSystems) ? (DiagSystems) obj : null );
			    if (diagsys != null)
			    {
			    	// The test works on the stored report object for sysid, and the result is
			    	// written back under the same session name.
			    	ident.diagutil.diagOneSystem(diagsys, sysid);
				    // and update in session attribute
			    	session.setAttribute("diagsys", diagsys);
					// The INFO text is put in the session so the display page reached by the
					// redirect can show it.
					ident.jspUtil.jspInfoAddToSession(session, "INFO", TextUtil.text("DIAGTESTDONE"));
					return "redirect:/diagnostics/systemmaindisplay";
			    }
			    else
			    {
					logg.config("ERROR: Session attribute DIAGSYS is missing");
					return "redirect:/error";
			    }
			} catch (IllegalStateException e)  { /* ignore: for instance "page expired" */ }
			// Reached only after an IllegalStateException was caught; ends on the "redirect:/error" return
			// below.
			break;
		case "reload":	
		case "reloadall":	
			// refresh
			try {
				Object obj = session.getAttribute("diagsys");
			    DiagSystems diagsys = ((obj instanceof DiagSystems) ? (DiagSystems) obj : null );
			    if (diagsys != null)
			    {
			    	// reloadOneSystem gets the raw command, so reload and reloadall are told apart
			    	// there. Either outcome returns to the display; only the message differs,
			    	// DIAGREFRESHDONE as INFO or DIAGREFRESHERROR as ERROR.
			    	boolean success = ident.diagutil.reloadOneSystem(diagsys, sysid, command);
			    	if (success)
			    	{
						ident.jspUtil.jspInfoAddToSession(session, "INFO", TextUtil.text("DIAGREFRESHDONE"));
						return "redirect:/diagnostics/systemmaindisplay";
			    	}
			    	else
			    	{
						// we are unable to handle the refresh request
						ident.jspUtil.jspInfoAddToSession(session, "ERROR", TextUtil.text("DIAGREFRESHERROR"));
						return "redirect:/diagnostics/systemmaindisplay";
			    	}
			    }
			    else
			    {
					logg.config("ERROR: Session attribute DIAGSYS is missing");
					return "redirect:/error";
			    }
			} catch (IllegalStateException e)  { /* ignore: for instance "page expired" */ }
			break;
		default:
			// An unknown command is not treated as an error: the display is simply shown again
			// unchanged.
			return "redirect:/diagnostics/systemmaindisplay";
		}
		// Reached only through the break of either case, which means an IllegalStateException was
		// caught while reading or writing the session.
		return "redirect:/error";
	}	
	

	//
	// public ModelAndView diagsysOverview
	//
	//   Show overview from current diagnostics report
	//      
	@RequestMapping(value = "/diagnostics/systemmaindisplay", method = RequestMethod.GET)
	public ModelAndView diagsysOverview(HttpSession session, HttpServletRequest request) throws Exception
	{
		if (ident       == null ) {  return new ModelAndView("redirect:/error");  }
		if (logg        == null ) {  return new ModelAndView("redirect:/error");  }
		if (session     == null ) {  return new ModelAndView("redirect:/error");  }
		if (request     == null ) {  return new ModelAndView("redirect:/error");  }
		// Logged before the access check, so each attempt to open the display is logged, whether
		// it is allowed or not.
		logg.config("start");
		if (ident.au  == null ) {  return new ModelAndView("redirect:/error");  }
		WebId webid = ident.au.check(session, request, "", "", "MONITOR", "");
		if (webid.getRedirect()) { 
			// Unlike the handlers that return a String or View, this one uses the model prepared
			// by the check (getGotomodel) rather than its view name.
			return new ModelAndView(webid.getGotomodel());  
		}

		try {
			Object obj = session.getAttribute("diagsys");
		    DiagSystems diagsys = ((obj instanceof DiagSystems) ? (DiagSystems) obj : null );
		    if (diagsys == null) 
			{
				logg.config("ERROR: Session attribute DIAGSYS is missing");
				return new ModelAndView("redirect:/error");
			}

			String currentpage = TextUtil.text("DIAGSYSMAIN");
			ModelAndView model = new ModelAndView("misc/DiagSys");
			// Two navigation icons: Back goes to the monitoring page, and Refresh goes to
			// /diagnostics/system, which reruns the whole diagnostics.
			webid.addNaviItem("<span style=\"color:#638a7e\" title=\"Back\">&#x2BC7;</span>", "/regiohome/monitoring");	
			webid.addNaviItem("<span style=\"color:#638a7e\" title=\"Refresh\">&#x1F5D8;</span>", "/diagnostics/system");	
			model.addObject("webid",    webid);
			model.addObject("ident",     ident);
			model.addObject("currentpage", currentpage);
			model.addObject("diagsys",     diagsys);
			model.addObject("logg",      ident.logg);
			return model;
		} catch (IllegalStateException e)  { /* ignore: for instance "page expired" */ }
		return new ModelAndView("redirect:/error");
	}
	
	// 
	//   public ModelAndView diagsysDetail(session, <sysid>, <report>, <proctype>
	//   Show one system detail
	//      

	@RequestMapping(value = "/diagnostics/systemdetail/{sysid}/{report}/{proctype}", method = RequestMethod.GET)
	public ModelAndView diagsysDetail(HttpSession session, @PathVariable("sysid") String sysid, 
			@PathVariable("report") String report, @PathVariable("proctype") String proctype,
			HttpServletRequest request) throws Exception 
	{
		if (ident     == null ) {  return new ModelAndView("redirect:/error");  }
		if (logg      == null ) {  return new ModelAndView("redirect:/error");  }
		if (session   == null ) {  return new ModelAndView("redirect:/error");  }
		if (request   == null ) {  return new ModelAndView("redirect:/error");  }
		if (sysid     == null ) {  return new ModelAndView("redirect:/error");  }
		if (report    == null ) {  return new ModelAndView("redirect:/error");  }
		if (proctype  == null ) {  return new ModelAndView("redirect:/error");  }
		if (ident.au == null ) {  return new ModelAndView("redirect:/error");  }
		WebId webid = ident.au.check(session, request, "", "", "MONITOR", "");
		if (webid.getRedirect()) { 
			return new ModelAndView(webid.getGotomodel());
		}

		DiagSystems diagsys = null;
		try {
			Object obj = session.getAttribute("diagsys");
			diagsys =  ((obj instanceof DiagSystems) ? (DiagSystems) obj : null );
			if (diagsys == null) 
			{
				logg.config("ERROR: Session attribute DIAGSYS is missing");
				return new ModelAndView("redirect:/error");
			} 
		}  catch (IllegalStateException e)   { 
			// ignore: this can happen if it is an expired session
			return new ModelAndView("redirect:/error");
		}

		
		// check if sysid and report type are available in the diagsys object
		DiagReport systemreport = null;
		// Scans all reports without stopping, so if two share the sysid the last one is used. The
		// sysid from the URL must match exactly.
		for (DiagReport dr : diagsys.getReports())
		{
			if (dr.getSysid().equals(sysid)) { systemreport = dr; }
		}
		// An unknown sysid in the URL ends on the error page rather than showing an empty report.
		if (systemreport == null)
		{ 
			return new ModelAndView("redirect:/error");
		}
		
		// set up the model
		ident.jspUtil.jspInfoClearSession(session);
		ModelAndView model = null;
		// The page title starts as the DIAGSYSMAIN text and each report case appends its own text;
		// for example, bgprocess gives text(DIAGSYSMAIN) followed by text(DIAGSYSBP).
		String currentpage = TextUtil.text("DIAGSYSMAIN");
		webid.addNaviItem("<span style=\"color:#638a7e\" title=\"Back\">&#x2BC7;</span>", "/diagnostics/systemmaindisplay");	

		// depending on report type: go to another jsp with specific report 
		switch (report)
		{
		// Each report value picks one JSP and one part of the system report. A missing part, or
		// any report value not listed, goes to /error. proctype matters only in the processtype
		// case.
		case "bgprocess":
			currentpage += TextUtil.text("DIAGSYSBP");
			model        = new ModelAndView("misc/DiagBgProcess");
			DiagBgProcess diagbp = systemreport.getBgprocess();
			if (diagbp != null)
			{
				model.addObject("diagbp",   diagbp);	
			}
			else 
			{
				return new ModelAndView("redirect:/error");
			}
			break;
		case "database":
			currentpage += TextUtil.text("DIAGSYSDB");
			model        = new ModelAndView("misc/DiagDb");
			DiagDbs diagdbs = systemreport.getDatabases();
			if (diagdbs != null)
			{
				model.addObject("diagdbs",   diagdbs);	
			}
			else 
			{
				return new ModelAndView("redirect:/error");
			}
			break;
		case "processtype":
			currentpage += TextUtil.text("DIAGSYSQP");
			model        = new ModelAndView("misc/DiagQp");
			DiagProcessor diagqp = null;
			// Picks the processor whose proctype equals the URL value; if several match, the last
			// one wins, and with none the request ends on /error.
			for (DiagProcessor dp : systemreport.getProcessors().getPrcs())
			{
				if (dp.getProctype().equals(proctype)) { diagqp = dp; }
			}
			if (diagqp == null)
			{
				return new ModelAndView("redirect:/error");
			}
			// add report to session parameters for later use
			try {  
				// These four attributes let diagprocDetail find the processor again and rebuild
				// the Back link to this exact detail page.
				session.setAttribute("diagqp", diagqp); 
				session.setAttribute("sysid", sysid); 
				session.setAttribute("report", report); 
				session.setAttribute("proctype", proctype); 
			} catch (IllegalStateException e)   { 
				// ignore: this can happen if it is an expired session
				return new ModelAndView("redirect:/error");
			} 
			model.addObject("diagqp",   diagqp);	
			break;
		case "queues":
			currentpage += TextUtil.text("DIAGSYSQU");
			model        = new ModelAndView("misc/DiagQueue");
			DiagQueue diagqu = systemreport.getQueues();
			if (diagqu != null)
			{
				model.addObject("diagqu",   diagqu);	
			}
			else 
			{
				return new ModelAndView("redirect:/error");
			}
			break;
		case "configrepo":
			currentpage += TextUtil.text("DIAGSYSCR");
			model        = new ModelAndView("misc/DiagConfigRepo");
			DiagConfigRepo diagcr = systemreport.getConfigrepo();
			if (diagcr != null)
			{
				model.addObject("diagcr",   diagcr);	
			}
			else 
			{
				return new ModelAndView("redirect:/error");
			}
			break;
		case "misc":
			currentpage += TextUtil.text("DIAGSYSMX");
			model        = new ModelAndView("misc/DiagMisc");
			DiagProcess diagmx = systemreport.getMisc();
			if (diagmx != null)
			{
				model.addObject("diagmx",   diagmx);	
			}
			else 
			{
				return new ModelAndView("redirect:/error");
			}
			break;
	    default:
			return new ModelAndView("redirect:/error");
		}			
		
		// ok, return the requested model
		model.addObject("webid",    webid);
		// Common model entries are added here for every report type; only a case that set model
		// gets this far.
		model.addObject("ident",    ident);
		model.addObject("currentpage", currentpage);
		model.addObject("logg",      ident.logg);
		return model;
	}
	
	
	// 
	//   public ModelAndView diagprocDetail(session, <procid>, 
	//   Show details for one process id
	//      
	@RequestMapping(value = "/diagnostics/procdetail/{procid}", method = RequestMethod.GET)
	public ModelAndView diagprocDetail(HttpSession session, @PathVariable("procid") String procid, 
			HttpServletRequest request) throws Exception 
	{
		if (ident     == null ) {  return new ModelAndView("redirect:/error");  }
		if (logg      == null ) {  return new ModelAndView("redirect:/error");  }
		if (session   == null ) {  return new ModelAndView("redirect:/error");  }
		if (request   == null ) {  return new ModelAndView("redirect:/error");  }
		if (procid    == null ) {  return new ModelAndView("redirect:/error");  }
		if (ident.au == null ) {  return new ModelAndView("redirect:/error");  }
		WebId webid = ident.au.check(session, request, "", "", "MONITOR", "");
		if (webid.getRedirect()) { 
			return new ModelAndView(webid.getGotomodel());
		}

		// check if diagqp is available in session parameters       
		DiagProcessor diagqp = null;
		String sysid   = "";
		String report  = "";
		String proctype  = "";
		try {
			// Needs the processor stored by the processtype detail page. Without it, or without
			// its process list, no process can be looked up.
			Object obj = session.getAttribute("diagqp");
			diagqp =  ((obj instanceof DiagProcessor) ? (DiagProcessor) obj : null );
			if (diagqp == null || diagqp.getProcs() == null) 
			{
				logg.config("ERROR: Session attribute DIAGQP is missing");
				return new ModelAndView("redirect:/error");
			} 
			// The route parts are optional. A missing or non-String attribute becomes an empty
			// string, which only changes the Back link.
			obj = session.getAttribute("sysid");
			sysid   = (obj instanceof String) ? (String) obj : "" ;
			obj = session.getAttribute("report");
			report  = (obj instanceof String) ? (String) obj : "" ;
			obj = session.getAttribute("proctype");
			proctype  = (obj instanceof String) ? (String) obj : "" ;
		}  catch (IllegalStateException e)   { 
			// ignore: this can happen if it is an expired session
			return new ModelAndView("redirect:/error");
		}

	    DiagProcess diagproc = null;
		// Compares procid exactly with each process of the stored processor. The last match wins,
		// and no match logs the id and goes to /error.
		for (DiagProcess dp : diagqp.getProcs())
		{
			if (dp.getProcessid().equals(procid)) { diagproc = dp; }
		}
		if (diagproc == null)
		{
			logg.config("ERROR: requested process "+procid+" not found");
			return new ModelAndView("redirect:/error");
		}
		
		
		// set up the model
		ident.jspUtil.jspInfoClearSession(session);
		ModelAndView model = null;
		String currentpage = TextUtil.text("DIAGPROCMAIN");
		
		// overrule previously established "back" button link
		String back = "/diagnostics/systemmaindisplay";
		// All three route parts are needed to return to the processor page. For example, sysid S1,
		// report processtype and proctype Q1 give /diagnostics/systemdetail/S1/processtype/Q1; if
		// any one is empty, Back falls back to the main display.
		if (!sysid.equals("") && !report.equals("") && !proctype.equals(""))
		{
			back = "/diagnostics/systemdetail/"+sysid+"/"+report+"/"+proctype;
		}
		webid.addNaviItem("<span style=\"color:#638a7e\" title=\"Back\">&#x2BC7;</span>", back);	

		// always the same page, to show process details
		model        = new ModelAndView("misc/DiagProcDetail");
		// The same DiagProcDetail view serves every process; only the single process found above
		// is passed to it.
		model.addObject("diagproc",  diagproc);	

		// ok, return the requested model
		model.addObject("webid",    webid);
		model.addObject("ident",    ident);
		model.addObject("currentpage", currentpage);
		model.addObject("logg",      ident.logg);
		return model;
	}
	
	

	//
	//   public String diagdbStart
	//
	//     start processing: goto input form
	//        
	@RequestMapping(value = "/diagnostics/db", method = RequestMethod.GET)
	public String diagdbStart(HttpSession session, HttpServletRequest request) throws Exception 
	{
		if (ident       == null ) {  return "redirect:/error";  }
		if (logg        == null ) {  return "redirect:/error";  }
		if (session     == null ) {  return "redirect:/error";  }
		if (request     == null ) {  return "redirect:/error";  }
		if (ident.au  == null ) {  return "redirect:/error";  }
		WebId webid = ident.au.check(session, request, "", "", "MONITOR", "");
		if (webid.getRedirect()) { 
			 return "redirect:" + webid.getGotoview();  
		}
		// switch to input form via other url
		return "redirect:/diagnostics/dbinputform";
	}

    	
	//	
	//   public ModelAndView diagdbInputForm
	//
	//   Produces web page to enter the parameters to fix database problems
	//      
	@RequestMapping(value = "/diagnostics/dbinputform", method = RequestMethod.GET)
	public ModelAndView diagdbInputForm(HttpSession session, HttpServletRequest request) throws Exception 
	{
		if (ident       == null ) {  return new ModelAndView("redirect:/error");  }
		if (ident.dbfxu == null ) {  return new ModelAndView("redirect:/error");  }
		if (logg        == null ) {  return new ModelAndView("redirect:/error");  }
		if (session     == null ) {  return new ModelAndView("redirect:/error");  }
		if (request     == null ) {  return new ModelAndView("redirect:/error");  }
		logg.dbcopy("start");
		if (ident.au  == null ) {  return new ModelAndView("redirect:/error");  }
		WebId webid = ident.au.check(session, request, "", "", "MONITOR", "");
		if (webid.getRedirect()) { 
			return new ModelAndView(webid.getGotomodel());  
		}

		// take the form from the session, or start with an empty one
		try {
			// A form stored by an earlier POST with ok comes back with its entered values, for
			// example after a failed check. Otherwise a blank DbFixInputForm is shown.
			Object obj = session.getAttribute("dbfixinform");
		    DbFixInputForm dbfixinform = ((obj instanceof DbFixInputForm) ? (DbFixInputForm) obj : null );
			if (dbfixinform == null) { 
				dbfixinform = new DbFixInputForm();
			}
			// produce list of databases to select
			TreeMap<String,String> dblist = ident.dbfxu.listOfDatabases();
			String currentpage = TextUtil.text("DBFIXINPUTFORM");
			ModelAndView model = new ModelAndView("misc/DbFixInput");
			webid.addNaviItem("<span style=\"color:#638a7e\" title=\"Back\">&#x2BC7;</span>", "/regiohome/monitoring");	
			model.addObject("webid",    webid);
			model.addObject("ident",     ident);
			model.addObject("currentpage", currentpage);
			model.addObject("dbfixinform",   dbfixinform);
			model.addObject("dblist",      dblist);
			model.addObject("logg",      ident.logg);
			return model;
		} catch (IllegalStateException e)   { /* ignore: is "page expired" situation */ }
		return new ModelAndView("redirect:/error");
	}

	//	
	//   public View diagdbProcessFormGet
	//
	//         process results of "get" method
	//
	@RequestMapping(value = "/diagnostics/dbprocessform/getcancel", method = RequestMethod.GET)
	public View diagdbProcessFormGet(HttpSession session, HttpServletRequest request) throws Exception 
	{
		if (session  == null ) {  return new RedirectView("/error", true, false);  }
		if (request  == null ) {  return new RedirectView("/error", true, false);  }
		if (ident.au == null ) {  return new RedirectView("/error", true, false);  }
		WebId webid = ident.au.check(session, request, "", "", "MONITOR", "");
		if (webid.getRedirect()) { 
			return new RedirectView(webid.getGotoview(), true, false);  
		}
		// a (possible) mistake: discard the form and go to parent page
		try {
			// Removing the stored form makes the next visit to the input form start blank. In an
			// already invalidated session there is nothing to remove, so its exception is ignored.
			session.removeAttribute("dbfixinform");
		} catch(IllegalStateException e)  { /* ignore */ }
		return new RedirectView("/regiohome/monitoring", true, false);
	}
	
	
	//	
	//   public View diagdbProcessForm
	//
	//         process results of form submission
	//          - for cancel: go back to monitoring page
	//          - for OK:     
	//             . check input: 
	//                  error -> diagdbInputForm
	//                  ok    -> keep dbfix report in session
	//             . go to report
	//               
	@RequestMapping(value = "/diagnostics/dbprocessform/{action}", method = RequestMethod.POST)
	public View diagdbProcessForm(@PathVariable("action") String action, @ModelAttribute DbFixInputForm dbfixinform, 
			HttpSession session, HttpServletRequest request) throws Exception 
	{
		// action comes from the URL path. Only cancel and ok are handled; any other value is
		// logged and sent to /error.
		if (ident == null )       {  return new RedirectView("/error", true, false);  }
		if (ident.dbfxu == null ) {  return new RedirectView("/error", true, false);  }
		if (logg  == null )       {  return new RedirectView("/error", true, false);  }
		if (action      == null ) {  return new RedirectView("/error", true, false);  }
		if (dbfixinform == null ) {  return new RedirectView("/error", true, false);  }
		if (session     == null ) {  return new RedirectView("/error", true, false);  }
		if (request     == null ) {  return new RedirectView("/error", true, false);  }
		if (ident.au    == null ) {  return new RedirectView("/error", true, false);  }
		WebId webid = ident.au.check(session, request, "", "", "MONITOR", "");
		if (webid.getRedirect()) { 
			return new RedirectView(webid.getGotoview(), true, false);  
		}
		logg.dbcopy("start action = "+action);

		try {
			switch (action)
			{
			case "cancel":
				try {
					session.removeAttribute("dbfixinform");
				} catch(IllegalStateException e)  { /* ignore */ }
				return new RedirectView("/regiohome/monitoring", true, false);

			case "ok":
				// The form is stored before it is checked, so a failed check can redirect back to
				// the input form and show the values the user entered.
				session.setAttribute("dbfixinform", dbfixinform);
				
				// do actual processing - check user input
				DbFixReport dbfixreport = new DbFixReport();
				// processJspInputForm gets the new report to work on. An empty string back means
				// the input passed; any other text is treated as the error message and shown as an
				// ERROR on the input form.
				String checkform = ident.dbfxu.processJspInputForm(dbfixinform, dbfixreport);
				if (!(checkform.equals("")) )
				{
					// an error occured
					logg.dbcopy("Error at processing form: "+checkform);
					ident.jspUtil.jspInfoAddToSession(session, "ERROR", checkform);
					return new RedirectView("/diagnostics/dbinputform", true, false);
				}

				// ok, we have a dbfix report in memory
		     	session.setAttribute("dbfixreport", dbfixreport);
				// The report reaches its page only through the session. With http10Compatible
				// false, Spring answers with 303 See Other, so the browser fetches the report with
				// a GET and a reload does not resubmit the form.
				return new RedirectView("/diagnostics/dbfixreport", true, false);
			default:
				logg.dbcopy("Wrong action: "+action);
				return new RedirectView("/error", true, false);
			}
		} catch(IllegalStateException e)  { /* ignore */ }
		// Reached only when a session call in the ok case threw IllegalStateException; cancel
		// catches its own.
		return new RedirectView("/error", true, false);
	}

	//	
	//   public ModelAndView diagdbReport
	//
	//    - display the result of the processed dbfix command
	//    - get dbfixreport from session parameters
	//      
	@RequestMapping(value = "/diagnostics/dbfixreport", method = RequestMethod.GET)
	public ModelAndView diagdbReport(HttpSession session, HttpServletRequest request) throws Exception 
	{
		if (ident       == null ) {  return new ModelAndView("redirect:/error");  }
		if (logg        == null ) {  return new ModelAndView("redirect:/error");  }
		if (session     == null ) {  return new ModelAndView("redirect:/error");  }
		if (request     == null ) {  return new ModelAndView("redirect:/error");  }
		logg.dbcopy("start");
		if (ident.au  == null ) {  return new ModelAndView("redirect:/error");  }
		WebId webid = ident.au.check(session, request, "", "", "MONITOR", "");
		if (webid.getRedirect()) { 
			return new ModelAndView(webid.getGotomodel());  
		}

		// take the report from the session, or show an empty one
		try {
			// Opened without a prior fix, the page shows an empty DbFixReport instead of failing.
			Object obj = session.getAttribute("dbfixreport");
		    DbFixReport dbfixreport = ((obj instanceof DbFixReport) ? (DbFixReport) obj : null );
			if (dbfixreport == null) { 
				dbfixreport = new DbFixReport();
			}
			String currentpage = TextUtil.text("DBFIXREPORT");
			ModelAndView model = new ModelAndView("misc/DbFixReport");
			// Back returns to the input form, which still shows the submitted values kept in the
			// session.
			webid.addNaviItem("<span style=\"color:#638a7e\" title=\"Back\">&#x2BC7;</span>", "/diagnostics/dbinputform");	
			model.addObject("webid",    webid);
			model.addObject("ident",     ident);
			model.addObject("currentpage", currentpage);
			model.addObject("dbfixreport",   dbfixreport);
			model.addObject("logg",      ident.logg);
			return model;
		} catch (IllegalStateException e)   { /* ignore: is "page expired" situation */ }
		return new ModelAndView("redirect:/error");
	}
}
