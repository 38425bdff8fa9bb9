package sygr.pots.app.controller.regio;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.HashMap;
import java.util.TreeMap;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.View;
import org.springframework.web.servlet.view.RedirectView;

import sygr.pots.app.model.form.DbLinkDbListForm;
import sygr.pots.app.model.form.DbLinkInputForm;
import sygr.pots.app.util.ConfigDbUtil;
import sygr.pots.app.util.Ident;
import sygr.pots.app.util.LogUtil;
import sygr.pots.app.util.Otr;
import sygr.pots.app.util.TextUtil;
import sygr.pots.extensions.WebId;

/**
 * The Class ConfigDbLinkController handles all connections between databases and systems.
 */
@Controller
public class ConfigDbLinkController {
	
	/** The identity. */
	private Ident ident = null;
	
	/** The logg generator. */
	private LogUtil logg = null;
	
	/** The config database utility for background actions. */
	private ConfigDbUtil cdb = null;
	
	/**
	 * Instantiates a new config database link controller.
	 *
	 * @param ident the identity
	 */
	public ConfigDbLinkController(Ident ident) {
		this.ident = ident;
		if (this.ident!=null) {
			this.logg = this.ident.logg;
			this.cdb = this.ident.configdbutil;
			// A missing utility is tolerated here, because the handlers fetch ident.configdbutil
			// again when they need it.
			if (cdb==null) {
				this.logg.config("CONSTRUCTOR: cdbutil is null");
			}
		}
	}
	
	/**
	 * Config db link home.
	 *
	 * @param session the session
	 * @param request the request
	 * @return the model and view
	 * @throws Exception the exception
	 */
	@RequestMapping (value ="/config/dblink/home", method = RequestMethod.GET)
	public ModelAndView configDbLinkHome (HttpSession session,HttpServletRequest request) throws Exception{	
			
		//safety
		if (this.ident==null) {	
			return new ModelAndView("redirect:/error");
		}
		if (this.logg==null) {
			return new ModelAndView("redirect:/error");  
		}
				
		//safety
		if (session==null) {
			return new ModelAndView("redirect:/error");
		}
		if (request==null) {
			return new ModelAndView("redirect:/error");
		}
						
		this.logg.config("configDbLinkHome: start");
				
		ModelAndView model = new ModelAndView("regio/DbLinkHome");
		
		//safety
		if (this.ident.au==null) {
			return new ModelAndView("redirect:/error");
		}
				
		//authorisation
		WebId webid = this.ident.au.check(session,request,"","","CONFIG_DBL","");
		
		// When the authorisation check asks for a redirect, its target wins before any page data
		// is built. Handlers returning a View use getGotoview instead.
		if (webid.getRedirect()) {
			return new ModelAndView(webid.getGotomodel());
		}
		
		// Checked only after authorisation, so an unconfigured system does not send unauthorised
		// users to setup.
		if (!ident.getConfigured()) {
			//apparently the configuration file has not been loaded, load initial config
			logg.config("configDbLinkHome: system not configured");
			return new ModelAndView("redirect:/setup/startinitial");
		}
		
		// Database links can be managed only on REGIO or BUNCH systems.
		if ((!ident.getSysType().equals("REGIO"))&&
		    (!ident.getSysType().equals("BUNCH"))
		   ){
				this.logg.config("configDbLinkHome: system is not Regio");
				return new ModelAndView("redirect:/error");
		}
		
		// backfromhome is the one navi decision that leaves the dblink section, leading to
		// /regiohome/configuration.
		webid.addNaviItem(this.ident.ws.BACK,"/config/dblink/navi/backfromhome");
		model.addObject("webid",webid);
		model.addObject("ident",this.ident);
		model.addObject("currentpage",TextUtil.text("CONFIGDBLINKHOME"));
				
		this.logg.init("configDbLinkHome: Opening JSP regio/DbLinkHome");
		return model;
	}
	
	/**
	 * Config db link, listing databases.
	 *
	 * @param session the session
	 * @param request the request
	 * @return the model and view
	 * @throws Exception the exception
	 */
	@RequestMapping (value ="/config/dblink/dblist", method =RequestMethod.GET)
	public ModelAndView configDbLinkDbList (HttpSession session,HttpServletRequest request) throws Exception{	
			
		//safety
		if (this.ident==null) {	
			return new ModelAndView("redirect:/error");
		}
		
		if (this.ident.jspUtil==null) {
			return new ModelAndView("redirect:/error");  
		}
		if (this.logg==null) {
			return new ModelAndView("redirect:/error");  
		}
				
		//safety
		if (session==null) {
			return new ModelAndView("redirect:/error");
		}
		if (request==null) {
			return new ModelAndView("redirect:/error");
		}
					
		this.logg.config("configDbLinkDbList: start");
		
		ModelAndView model = new ModelAndView("regio/DbLinkDbList");
				
		//safety
		if (this.ident.au==null) {
			return new ModelAndView("redirect:/error");
		}
				
		//authorisation
		WebId webid = this.ident.au.check(session,request,"","","CONFIG_DBL","");
		
		if (webid.getRedirect()) {
			return new ModelAndView(webid.getGotomodel());
		}
		
		// The constructor may have seen no config database utility yet, so it is fetched again
		// here. Once found, it is kept for later requests.
		if (this.cdb==null) {
			this.cdb = ident.configdbutil;
			if (this.cdb==null) {
				return new ModelAndView("redirect:/error");  
			}
		}
					
		//List Database without systems
		DbLinkDbListForm dbllist = this.cdb.dblinkFillDbListForm();
				
		model.addObject("dbllist",dbllist);
		// back returns to /config/dblink/home through naviDbLink.
		webid.addNaviItem(this.ident.ws.BACK,"/config/dblink/navi/back");
		model.addObject("webid",webid);
		model.addObject("ident",this.ident);
		model.addObject("currentpage",TextUtil.text("CONFIGDBLINKHOME"));
		
		try {
			// Records which list page the user came from. rowActionDbList and the database cancel
			// handlers read this value to know where to return. If the session is already
			// invalidated the value is simply not stored, and those handlers then fall back to
			// /error.
			session.setAttribute("dblinkactionjsp","dblinkactiondb");
		} catch (IllegalStateException e) {
			//ignore
		}
				
		this.logg.init("configDbLinkDbList: Opening JSP regio/DbLinkDbList");
		return model;
	}
	
	/**
	 * Gets row action from the listing for the database overview.
	 *
	 * @param systype the systype
	 * @param action the action
	 * @param dbid the database id
	 * @param systemid the system id
	 * @param session the session
	 * @param request the request
	 * @return the model and view
	 * @throws Exception the exception
	 */
	@RequestMapping (value ="/config/dblink/dblist/rowaction/{systype}/{action}/{dbid}/{systemid}", method =RequestMethod.GET)
	public ModelAndView rowActionDbList (
			                             @PathVariable ("systype") String systype, 
			                             @PathVariable ("action") String action, 
			                             @PathVariable ("dbid") String dbid, 
			                             @PathVariable ("systemid") String systemid,
			                             HttpSession session,HttpServletRequest request
	                                    ) throws Exception{	
			
		//safety
		if (this.ident==null) {	
			return new ModelAndView("redirect:/error");
		}
		if (this.logg==null) {
			return new ModelAndView("redirect:/error");  
		}
		//safety
		if (systype==null) {
			return new ModelAndView("redirect:/error");		
		}
		if (action==null) {
			return new ModelAndView("redirect:/error");		
		}
		if (dbid==null) {
			return new ModelAndView("redirect:/error");		
		}
		if (systemid==null) {
			return new ModelAndView("redirect:/error");		
		}
		if (this.cdb==null) {
			this.cdb = ident.configdbutil;
			if (this.cdb==null) {
				return new ModelAndView("redirect:/error");  
			}
		}
		//safety
		if (session==null) {
			return new ModelAndView("redirect:/error");
		}
		if (request==null) {
			return new ModelAndView("redirect:/error");
		}
		
		// Path values come encoded with Otr.tourl by the redirects below and are decoded here
		// before they are compared or passed on.
		systype = Otr.fromurl(systype);
		dbid = Otr.fromurl(dbid);
		systemid = Otr.fromurl(systemid);
		
		ModelAndView model = null;
		String info = "";
		
		//use same empty model for all possible pages
		DbLinkInputForm dlif = new DbLinkInputForm();
		
		//safety
		if (this.ident.au==null) {
			return new ModelAndView("redirect:/error");
		}
				
		//authorisation
		WebId webid = this.ident.au.check(session,request,"","","CONFIG_DBL","");
		
		if (webid.getRedirect()) {
			return new ModelAndView(webid.getGotomodel());
		}
		
		if (this.cdb==null) {
			this.cdb = ident.configdbutil;
			if (this.cdb==null) {
				return new ModelAndView("redirect:/error");  
			}
		}
		
		this.logg.config("rowActionDbList: start systype = "+systype+", action = "+action+", dbid = "+dbid+", systemid = "+systemid);
		
		// action is compared as it arrived, without Otr.fromurl. Any value other than remove or
		// add changes nothing and only redisplays the list. Removal runs for every systype, while
		// add acts only for CATCHER or STORE.
		switch (action) {
		case "remove":
			this.cdb.DbLinkRemove(systype,dbid,systemid,webid);
			info = TextUtil.text("CONFIGDBLINKREMOVED");
			// INFO holds a message for the next page, which is reached by a redirect.
			session.setAttribute("INFO", info);
			break;
		case "add":
			//add a catcher when none is chosen yet
			if (systype.equals("CATCHER")) {
				// The value dummy in systemid means no system has been picked yet, so the chooser
				// page is shown instead of linking anything. The chooser posts to
				// /config/dblink/addsys, which redirects back here with a real systemid. systemid
				// is checked before dbid, so if both are dummy the system chooser comes first.
				if (systemid.equals("dummy")) {
					model = new ModelAndView("regio/DbLinkChooseCatcher");
					HashMap<String,String> catcherlist = this.cdb.DbLinkAddableCatchers(dbid);
					// A null result is treated as an empty list, so the chooser still renders with
					// no entries.
					if (catcherlist==null) {
						//no free catchers
						catcherlist = new HashMap<String,String>();
					}
					webid.addNaviItem(ident.ws.BACK,"/config/dblink/addsys/cancel/cancel");
					model.addObject("webid",webid);
					model.addObject("ident",this.ident);
					model.addObject("catcherlist",catcherlist);
					model.addObject("dbid",dbid);
					model.addObject("dlif",dlif);
					model.addObject("currentpage",TextUtil.text("CONFIGDBLINKCHOOSECATCHER")+dbid);		
					return model;
				}
				//add a database when none is chosen yet
				if (dbid.equals("dummy")) {
					model = new ModelAndView("regio/DbLinkChooseDatabase");
					TreeMap<String,String> dblist = this.cdb.DbLinkAddableDatabases("CATCHER",systemid);
					if (dblist == null) {
						//no free databases
						dblist = new TreeMap<String,String>();
					}
					webid.addNaviItem(ident.ws.BACK,"/config/dblink/adddb/cancel/cancel");
					model.addObject("webid",webid);
					model.addObject("ident",this.ident);
					model.addObject("dblist",dblist);
					model.addObject("systype","CATCHER");
					model.addObject("systemid",systemid);
					model.addObject("dlif",dlif);
					model.addObject("currentpage",TextUtil.text("CONFIGDBLINKCHOOSEDATABASE"));		
					return model;
				}
				//adding a database to a catcher
				this.cdb.DbLinkAdd(systype,dbid,systemid,webid);
				info = TextUtil.text("CONFIGDBLINKADDED");
				session.setAttribute("INFO", info);
		    }
		    //add a store to a database
			if (systype.equals("STORE")) {
				//add a storetype to database when none is chosen yet
				if (systemid.equals("dummy")) {
					model = new ModelAndView("regio/DbLinkChooseStoreType");
					TreeMap<String,String> storetypelist = this.cdb.DbLinkAddableStoreTypes(dbid);
					if (storetypelist==null) {
						//no free storetypes
						storetypelist = new TreeMap<String,String>();
					}
					webid.addNaviItem(ident.ws.BACK,"/config/dblink/addsys/cancel/cancel");
					model.addObject("webid",webid);
					model.addObject("ident",this.ident);
					model.addObject("storetypelist",storetypelist);
					model.addObject("dbid",dbid);
					model.addObject("dlif",dlif);
					model.addObject("currentpage",TextUtil.text("CONFIGDBLINKCHOOSESTORETYPE")+dbid);		
					return model;
				}
				//add a database when none is chosen yet
				if (dbid.equals("dummy")) {
					model = new ModelAndView("regio/DbLinkChooseDatabase");
					TreeMap<String,String> dblist = this.cdb.DbLinkAddableDatabases("STORE",systemid);
					if (dblist == null) {
						//no free databases
						dblist = new TreeMap<String,String>();
					}
					webid.addNaviItem(ident.ws.BACK,"/config/dblink/adddb/cancel/cancel");
					model.addObject("webid",webid);
					model.addObject("ident",this.ident);
					model.addObject("dblist",dblist);
					model.addObject("systype","STORE");
					model.addObject("systemid",systemid);
					model.addObject("dlif",dlif);
					model.addObject("currentpage",TextUtil.text("CONFIGDBLINKCHOOSEDATABASE"));		
					return model;
				}
				//adding a database to a store 
				this.cdb.DbLinkAdd(systype,dbid,systemid,webid);
				info = TextUtil.text("CONFIGDBLINKADDED");
				session.setAttribute("INFO", info);
			}

			break;
		default:
			//just re-open
		}
				
		//decide which jsp list to redisplay...
		try {
			// Only the two known origin values lead back to a list page. If the value is absent,
			// is not a String, or is anything else, the user goes to /error.
			Object camefrom_object = session.getAttribute("dblinkactionjsp");
			String camefrom = (camefrom_object instanceof String) ? (String)camefrom_object : null;
			
			//...based on where you came from
			if (camefrom==null) {camefrom="";}
			switch (camefrom) {
			case "dblinkactionsys":
				this.logg.config("rowActionDbList: redirect to /config/dblink/syslist");
				return new ModelAndView("redirect:/config/dblink/syslist");
			case "dblinkactiondb":
				this.logg.config("rowActionDbList: redirect to /config/dblink/dblist");
				return new ModelAndView("redirect:/config/dblink/dblist");
			}
			this.logg.config("rowActionDbList: redirect to /error");
			return new ModelAndView("redirect:/error");
		} catch (IllegalStateException e) {
			//session no longer usable
			return new ModelAndView("redirect:/error");
		}
	}
	
	/**
	 * Cancels choose system action.
	 *
	 * @param session the session
	 * @param request the request
	 * @return the view to redirect to
	 * @throws Exception the exception
	 */
	@RequestMapping (value = {"/config/dblink/addsys/cancel/cancel",
    	                     "/config/dblink/dblist/rowaction/{dummy1}/add/{dummy2}/dblink/addsys/cancel/cancel"
                            }, method =RequestMethod.GET)
	public View receiveChooseSystemToAddCancel (HttpSession session,HttpServletRequest request) throws Exception{	
				
		//safety
		if (this.ident==null) {	
			return new RedirectView ("/error",true,false);
		}
		
		if (this.logg==null) {
			return new RedirectView ("/error",true,false);  
		}
				
		//safety
		if (session==null) {
			return new RedirectView ("/error",true,false);
		}
		if (request==null) {
			return new RedirectView ("/error",true,false);
		}
				
		//safety
		if (this.ident.au==null) {
			return new RedirectView ("/error",true,false);
		}
				
		//authorisation
		WebId webid = this.ident.au.check(session,request,"","","CONFIG_DBL","");
			
		if (webid.getRedirect()) {
			return new RedirectView (webid.getGotoview(),true,false);
		}
		
		String target = "";
				
		//could have come from either jsp
		target = "/config/dblink/dblist"; 
				
		// Always returns to the database list, whichever of the two mapped paths was hit. The
		// second path is the same cancel link resolved relative to a chooser page shown under a
		// rowaction URL.
		return new RedirectView (target,true,false);
	}
		
	/**
	 * Receives system to add.
	 *
	 * @param systype the systype
	 * @param dbid the database id
	 * @param dlif the dblinkinputform
	 * @param session the session
	 * @param request the request
	 * @return the view to redirect to
	 * @throws Exception the exception
	 */
	@RequestMapping (value = {"/config/dblink/addsys/{systype}/{dbid}",
    	                     "/config/dblink/dblist/rowaction/{dummy1}/add/{dummy2}/dblink/addsys/{systype}/{dbid}"
                            }, method = RequestMethod.POST)	
	public View receiveChooseSystemToAdd (@PathVariable("systype") String systype,
			                              @PathVariable("dbid") String dbid,
			                              @ModelAttribute DbLinkInputForm dlif,
		                                  HttpSession session,HttpServletRequest request
	                                   ) throws Exception{	
		
		//safety
		if (this.ident==null) {	
			// true makes the path relative to the servlet context. false turns off HTTP 1.0
			// compatibility, so Spring answers with 303 See Other.
			return new RedirectView ("/error",true,false);
		}
		if (this.logg==null) {
			return new RedirectView ("/error",true,false);  
		}
		//safety
		if (systype==null) {
			return new RedirectView ("/error",true,false);		
		}
		if (dbid==null) {
			return new RedirectView ("/error",true,false);		
		}
		if (dlif==null) {
			return new RedirectView ("/error",true,false);		
		}
		//safety
		if (session==null) {
			return new RedirectView ("/error",true,false);
		}
		if (request==null) {
			return new RedirectView ("/error",true,false);
		}
		
		systype = Otr.fromurl(systype);
		dbid = Otr.fromurl(dbid);
		
		String target = "";
		
		String system = dlif.getInput();
		
		this.logg.config("receiveChooseSystemToAdd: start systype = "+systype+", dbid = "+dbid+", system = "+system);
		
		//safety
		if (this.ident.au==null) {
			return new RedirectView ("/error",true,false);
		}
				
		//authorisation
		WebId webid = this.ident.au.check(session,request,"","","CONFIG_DBL","");
		
		if (webid.getRedirect()) {
			return new RedirectView (webid.getGotoview(),true,false);
		}
			
		// A dbid of cancel is the chooser's cancel signal. Unlike the database chooser, this one
		// always goes back to the database list and ignores the stored origin.
		if (dbid.equals("cancel")) {
			this.logg.config("receiveChooseSystemToAdd: cancelled");
			//go back to the appropriate jsp
			//could have come from either jsp
			target = "/config/dblink/dblist";
			return new RedirectView (target,true,false);
		}
		
		// Rebuilds the rowaction URL with the chosen system in the systemid slot, so the add
		// branch runs again, this time past its dummy check. For example, systype CATCHER, dbid d1
		// and input c2 give /config/dblink/dblist/rowaction/CATCHER/add/ followed by the Otr.tourl
		// forms of d1 and c2. systype goes in as decoded at 497 and is not encoded again.
		target = "/config/dblink/dblist/rowaction/"+systype+"/add/"+Otr.tourl(dbid)+"/"+Otr.tourl(dlif.getInput());
		return new RedirectView (target,true,false);
	}

	/**
	 * Adds a database per system:
	 * cancel button pressed.
	 *
	 * @param session the session
	 * @param request the request
	 * @return the view to redirect to
	 * @throws Exception the exception
	 */
	@RequestMapping (value= {"/config/dblink/adddb/cancel/cancel",
                            "/config/dblink/dblist/rowaction/{dummy1}/add/{dummy2}/dblink/adddb/cancel/cancel"
                           }, method =RequestMethod.GET)
	public View receiveChooseDbToAddCancel (HttpSession session,HttpServletRequest request) throws Exception{	
				
		//safety
		if (this.ident==null) {	
			return new RedirectView ("/error",true,false);
		}
		if (this.logg==null) {
			return new RedirectView ("/error",true,false);  
		}
		//safety
		if (session==null) {
			return new RedirectView ("/error",true,false);
		}
		if (request==null) {
			return new RedirectView ("/error",true,false);
		}
				
		//safety
		if (this.ident.au==null) {
			return new RedirectView ("/error",true,false);
		}
				
		//authorisation
		WebId webid = this.ident.au.check(session,request,"","","CONFIG_DBL","");
		
		if (webid.getRedirect()) {
			return new RedirectView (webid.getGotoview(),true,false);
		}
			
		String target = "";
		this.logg.config("receiveChooseDbToAdd: cancelled");
		//go back to the appropriate jsp
		try {
			Object camefrom_object = session.getAttribute("dblinkactionjsp");	
			String camefrom = (camefrom_object instanceof String) ? (String)camefrom_object : null;
			
			if (camefrom==null) {camefrom="";}
			switch (camefrom) {
		    case "dblinkactionsys":
				target = "/config/dblink/syslist";
		    	break;
		    case "dblinkactiondb":
				target = "/config/dblink/dblist";
			    break;
		    default:
			    target = "/error";
			    break;
			}
		} catch (IllegalStateException e) {
			target = "/error";
		}
				
		this.logg.config("receiveChooseDbToAdd: moving to "+target);
		return new RedirectView (target,true,false);
	}
	
	/**
	 * Adds a database per system:
	 * add button pressed.
	 *
	 * @param systype the systype
	 * @param systemid the system id
	 * @param dlif the dblinkinputform
	 * @param session the session
	 * @param request the request
	 * @return the view to redirect to
	 * @throws Exception the exception
	 */
	@RequestMapping (value= {"/config/dblink/adddb/{systype}/{systemid}",
                             "/config/dblink/dblist/rowaction/{dummy1}/add/{dummy2}/dblink/adddb/{systype}/{systemid}"
                            }, method = RequestMethod.POST)	
	public View receiveChooseDbToAdd (@PathVariable("systype") String systype,
			                          @PathVariable("systemid") String systemid,
			                          @ModelAttribute DbLinkInputForm dlif,
		                              HttpSession session,HttpServletRequest request
                                   ) throws Exception{	
		
		//safety
		if (this.ident==null) {	
			return new RedirectView ("/error",true,false);
		}
		if (this.logg==null) {
			return new RedirectView ("/error",true,false);  
		}
		//safety
		if (systype==null) {
			return new RedirectView ("/error",true,false);		
		}
		if (systemid==null) {
			return new RedirectView ("/error",true,false);		
		}
		if (dlif==null) {
			return new RedirectView ("/error",true,false);		
		}
		//safety
		if (session==null) {
			return new RedirectView ("/error",true,false);
		}
		if (request==null) {
			return new RedirectView ("/error",true,false);
		}
		
		systype = Otr.fromurl(systype);
		systemid = Otr.fromurl(systemid);
			
		String target = "";
		
		String dbid = dlif.getInput();
		
		this.logg.config("receiveChooseDbToAdd: start systype = "+systype+", systemid = "+systemid+", dbid = "+dbid);
		
		//safety
		if (this.ident.au==null) {
			return new RedirectView ("/error",true,false);
		}
				
		//authorisation
		WebId webid = this.ident.au.check(session,request,"","","CONFIG_DBL","");
		
		if (webid.getRedirect()) {
			return new RedirectView (webid.getGotoview(),true,false);
		}
			
		// A systemid of cancel is the chooser's cancel signal. The return target then follows the
		// stored origin page, as in receiveChooseDbToAddCancel.
		if (systemid.equals("cancel")) {
			this.logg.config("receiveChooseDbToAdd: cancelled");
			//go back to the appropriate jsp
			try {
				Object camefrom_object = session.getAttribute("dblinkactionjsp");	
				String camefrom = (camefrom_object instanceof String) ? (String)camefrom_object : null;
				
				if (camefrom==null) {camefrom="";}
				switch (camefrom) {
			    case "dblinkactionsys":
					target = "/config/dblink/syslist";
			    	break;
			    case "dblinkactiondb":
					target = "/config/dblink/dblist";
				    break;
			    default:
				    target = "/error";
				    break;
				}
			} catch (IllegalStateException e) {
				target = "/error";
			}
			
			this.logg.config("receiveChooseDbToAdd: moving to "+target);
			return new RedirectView (target,true,false);
		}
		// Mirror of the system chooser: the chosen database fills the dbid slot and the system
		// stays in the systemid slot. The add branch then reaches DbLinkAdd, unless either value
		// is still dummy.
		target = "/config/dblink/dblist/rowaction/"+systype+"/add/"+Otr.tourl(dlif.getInput())+"/"+Otr.tourl(systemid);
		return new RedirectView (target,true,false);
	}
	
	/**
	 * Navi config db link.
	 *
	 * @param decision the navi-decision
	 * @param session the session
	 * @param request the request
	 * @return the view to redirect to
	 * @throws Exception the exception
	 */
	@RequestMapping (value = "/config/dblink/navi/{decision}", method =RequestMethod.GET)
	public View naviDbLink (@PathVariable("decision") String decision,
			               HttpSession session,HttpServletRequest request) throws Exception{	
				
		//safety
		if (this.ident==null) {	
			return new RedirectView ("/error",true,false);
		}
		if (this.logg==null) {
			return new RedirectView ("/error",true,false);  
		}
		//safety
		if (decision==null) {
			return new RedirectView ("/error",true,false);		
		}
		//safety
		if (session==null) {
			return new RedirectView ("/error",true,false);
		}
		if (request==null) {
			return new RedirectView ("/error",true,false);
		}
		
		String target = "";
				
		this.logg.config("naviDbLink: start");
		
		//safety
		if (this.ident.au==null) {
			return new RedirectView ("/error",true,false);
		}
				
		//authorisation
		WebId webid = this.ident.au.check(session,request,"","","CONFIG_DBL","");
		
		if (webid.getRedirect()) {
			return new RedirectView (webid.getGotoview(),true,false);
		}
		
		// back and any unknown decision both lead to the dblink home page.
		switch (decision) {
		case "backfromhome":
			target = "/regiohome/configuration";
			break;
		case "back":
			//no break
		default:
			target = "/config/dblink/home";
			break;
		}
		
		this.logg.config("Redirect to "+target);
		return new RedirectView (target,true,false);
	}

}
