package sygr.pots.app.controller.regio;

import java.util.ArrayList;
import java.util.TreeMap;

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

import sygr.pots.app.model.form.AlertServerListForm;
import sygr.pots.app.model.form.AlertServerMailEditForm;
import sygr.pots.app.model.form.AlertTargetListForm;
import sygr.pots.app.model.form.AlertTgtitemListForm;
import sygr.pots.app.model.master.AlertServerComplete;
import sygr.pots.app.model.master.AlertTarget;
import sygr.pots.app.model.master.AlertTgtItem;
import sygr.pots.app.util.Ident;
import sygr.pots.app.util.LogUtil;
import sygr.pots.app.util.TextUtil;
import sygr.pots.extensions.WebId;

// alert controller
@Controller
public class AlertController {
    // ident
    private Ident ident = null;
    
    // ident->logg
    private LogUtil logg = null;
    
    // url for navigation in JSP/HTML
    private static final String ALERTHOMEURL = "/regioalert/alerthome";
    private static final String ALERTSERVERLISTURL = "/regioalert/serverliststart";
    private static final String ALERTSERVERLISTNAVIBACK = "/regioalert/serverlistnavi/back";
    private static final String ALERTSERVERLISTNAVINEWMAIL = "/regioalert/serverlistnavi/newmail";
    private static final String ALERTSERVERLISTNAVITEST = "/regioalert/serverlistnavi/test";
    private static final String ALERTSERVERLISTNEWMAIL = "/regioalert/serverlist/newmail/dummy";
    private static final String ALERTSERVERMAILEDITURL = "/regioalert/servermaileditstart";
    private static final String ALERTSERVERMAILEDITGETCANCEL = "/regioalert/servermaileditinput/getcancel";
    private static final String ALERTTARGETLISTURL = "/regioalert/targetliststart";
    private static final String ALERTTARGETLISTNAVIBACK = "/regioalert/targetlistnavi/back";
    private static final String ALERTTARGETLISTNAVINEW = "/regioalert/targetlistnavi/new";
    private static final String ALERTTARGETLISTNEW = "/regioalert/targetlist/new/dummy";
    private static final String ALERTTARGETEDITURL = "/regioalert/targeteditstart";
    private static final String ALERTTARGETEDITGETCANCEL = "/regioalert/targeteditinput/getcancel";
    private static final String ALERTTGTITEMLISTURL = "/regioalert/tgtitemliststart";
    private static final String ALERTTGTITEMLISTNAVIBACK = "/regioalert/tgtitemlistnavi/back";
    private static final String ALERTTGTITEMLISTNAVINEW = "/regioalert/tgtitemlistnavi/new";
    private static final String ALERTTGTITEMLISTNEW = "/regioalert/tgtitemlist/new/dummy/dummy";
    private static final String ALERTTGTITEMEDITURL = "/regioalert/tgtitemeditstart";
    private static final String ALERTTGTITEMEDITGETCANCEL = "/regioalert/tgtitemeditinput/getcancel";
    
    // AlertController, constructor
    public AlertController(Ident ident){
        // save the ident
        this.ident = ident;
        
        // save the ident->logg
        if(this.ident!=null){
            // logg stays null when ident is null. Most handlers check both first and send the user
            // to /error.
            logg = this.ident.logg;
        }
    }
    
    // AlertHome, shows the alert home page
    // use navigation
    @RequestMapping(value = "/regioalert/alerthome", method = RequestMethod.GET)
    public ModelAndView alertHome(HttpSession session, HttpServletRequest request) throws Exception{
        // basic checks
        if(ident==null){
            // Methods that return ModelAndView redirect through the "redirect:" view name prefix,
            // and methods that return View use RedirectView. WebId supplies a target for each
            // style: getGotomodel and getGotoview.
            return new ModelAndView("redirect:/error");
        }
        if(logg==null){
            return new ModelAndView("redirect:/error");
        }
        if(session==null){
            return new ModelAndView("redirect:/error");
        }
        if(request==null){
            return new ModelAndView("redirect:/error");
        }
        logg.alert("start");
        if(ident.au==null){
            return new ModelAndView("redirect:/error");
        }

        // check
        WebId webid = ident.au.check(session,request,"","","ALERT",""); // check against ALERT
        
        // if check show we have to redirect, do it
        if(webid.getRedirect()){
            // Each handler runs this check against "ALERT" before doing its work. When the check
            // asks for a redirect, the handler only returns that target.
            return new ModelAndView(webid.getGotomodel());
        }
        
        // prepare the modelandview
        ModelAndView model = new ModelAndView("regio/AlertHome");
        
        // navigation
        webid.addNaviItem("<span style=\"color:#638a7e\" title=\"Back\">&#x2BC7;</span>","/user/home");
        
        // request values
        model.addObject("webid",webid);
        model.addObject("logg",ident.logg);
        
        // send to home page
        //  "current page" has to be sent, so JSP knows what to display
        //  pass whole ident
        model.addObject("currentpage",TextUtil.text("ALERTHOME"));
        model.addObject("ident",ident);
        
        // done
        logg.alert("calling JSP regio/AlertHome");
        return model;
    }
    
    // AlertHomeNavi, called to choose list from AlertHome page
    @RequestMapping(value = "/regioalert/alerthomenavi/{action}", method = RequestMethod.GET)
    public View alertHomeNavi(
        @PathVariable("action") String action,
        HttpSession session, 
        HttpServletRequest request) throws Exception{
        // basic checks
        if(ident==null){
            // With contextRelative true, the URL is prefixed with the application's context path.
            // With http10Compatible false, Spring answers with 303 See Other instead of 302.
            return new RedirectView("/error",true,false);
        }
        if(logg==null){
            return new RedirectView("/error",true,false);
        }
        if(action==null){
            return new RedirectView("/error",true,false);
        }
        if(session==null){
            return new RedirectView("/error",true,false);
        }
        if(request==null){
            return new RedirectView("/error",true,false);
        }
        logg.alert("start, action "+action);
        if(ident.au==null){
            return new RedirectView("/error",true,false);
        }

        // check
        WebId webid = ident.au.check(session,request,"","","ALERT",""); // check against ALERT
        
        // if check show we have to redirect, do it
        if(webid.getRedirect()){
            return new RedirectView(webid.getGotoview(),true,false);
        }
        
        // Switching on a null String throws NullPointerException. The null check on action above
        // prevents that, and every switch on action in this class has the same check before it.
        switch(action){
            case "servers":
                // redirect
                return new RedirectView(ALERTSERVERLISTURL,true,false);
            case "targets":
                // redirect
                return new RedirectView(ALERTTARGETLISTURL,true,false);
            case "tgtitems":
                // redirect
                return new RedirectView(ALERTTGTITEMLISTURL,true,false);
            default:
                break;
        }
        
        return new RedirectView("/error",true,false);
    }
    
    // AlertServerListStart, receives ALERT Server List page from AlertHome
    @RequestMapping(value = "/regioalert/serverliststart", method = RequestMethod.GET)
    public ModelAndView alertServerListStart(HttpSession session,
        HttpServletRequest request) throws Exception{
        // basic checks
        if(ident==null){
            return new ModelAndView("redirect:/error");
        }
        if(ident.alertUtil==null){
            return new ModelAndView("redirect:/error");
        }
        if(logg==null){
            return new ModelAndView("redirect:/error");
        }
        if(session==null){
            return new ModelAndView("redirect:/error");
        }
        if(request==null){
            return new ModelAndView("redirect:/error");
        }
        
        // prepare the modelandview
        ModelAndView model = new ModelAndView("regio/AlertServerList");
        logg.alert("start");
        if(ident.au==null){
            return new ModelAndView("redirect:/error");
        }

        // check
        WebId webid = ident.au.check(session,request,"","","ALERT",""); // check against ALERT
        
        // if check show we have to redirect, do it
        if(webid.getRedirect()){
            return new ModelAndView(webid.getGotomodel());
        }

        // get the alert server list
        ArrayList<AlertServerListForm> aslist = ident.alertUtil.getServerList();
        
        // check
        if(aslist==null){
            // A null list from alertUtil is replaced by an empty one, so the JSP always receives a
            // list.
            aslist = new ArrayList<>();
        }
        
        // navigation
        //  back
        webid.addNaviItem("<span style=\"color:#638a7e\" title=\"Back\">&#x2BC7;</span>",ALERTSERVERLISTNAVIBACK);
        //  new newmail
        webid.addNaviItem("<span style=\"color:#638a7e\" title=\"New\">&#x1F5CB;</span>"+" Mail Server",ALERTSERVERLISTNAVINEWMAIL);
        //  send test message to target ALERTTEST
        webid.addNaviItem("<span style=\"color:#638a7e\" title=\"Send test message to target ALERTTEST\">&#x2696;</span>",ALERTSERVERLISTNAVITEST);
        
        // request values
        model.addObject("webid",webid);
        model.addObject("logg",ident.logg);
        
        // send to AlertServerList page
        //  "current page" has to be sent, so JSP knows what to display
        //  send the server list
        //  pass ident
        model.addObject("aslist",aslist);
        model.addObject("currentpage",TextUtil.text("ALERTSERVERLISTHEADER"));
        model.addObject("ident",ident);
        
        // done
        logg.alert("calling JSP regio/AlertServerList");
        return model;
    }

    // AlertTargetListStart, receives ALERT Target List page from AlertHome
    @RequestMapping(value = "/regioalert/targetliststart", method = RequestMethod.GET)
    public ModelAndView alertTargetListStart(HttpSession session,
        HttpServletRequest request) throws Exception{
        // basic checks
        if(ident==null){
            return new ModelAndView("redirect:/error");
        }
        if(ident.alertUtil==null){
            return new ModelAndView("redirect:/error");
        }
        if(logg==null){
            return new ModelAndView("redirect:/error");
        }
        if(session==null){
            return new ModelAndView("redirect:/error");
        }
        if(request==null){
            return new ModelAndView("redirect:/error");
        }
        
        // prepare the modelandview
        ModelAndView model = new ModelAndView("regio/AlertTargetList");
        logg.alert("start");
        if(ident.au==null){
            return new ModelAndView("redirect:/error");
        }

        // check
        WebId webid = ident.au.check(session,request,"","","ALERT",""); // check against ALERT
        
        // if check show we have to redirect, do it
        if(webid.getRedirect()){
            return new ModelAndView(webid.getGotomodel());
        }
        
        // name and description are used for searching
        //  check session attribute alerttargetselform
        // receive values to perform search
        try{
            // alertTargetListSelFormInput puts the search criteria here just before it redirects
            // to this page. They are removed after reading, so they apply to this one display
            // only. A later visit without a new search uses a freshly constructed AlertTarget as
            // criteria.
            Object o = session.getAttribute("alerttargetselform");
            AlertTarget at = o instanceof AlertTarget ? (AlertTarget) o : null;
            if(at==null){
                // didn't receive
                at = new AlertTarget();
            } else{
                // remove from session, so it is not used the next time
                session.removeAttribute("alerttargetselform");
            }
        
            // get the alert target list; use name and description selection criteria
            ArrayList<AlertTargetListForm> atlist = ident.alertUtil.getTargetList(at.getName(), at.getDescription());
            
            // check
            if(atlist==null){
                // A null list is replaced by an empty one, so the JSP always receives a list.
                atlist = new ArrayList<>();
            }

            // navigation
            //  back
            webid.addNaviItem("<span style=\"color:#638a7e\" title=\"Back\">&#x2BC7;</span>",ALERTTARGETLISTNAVIBACK);
            //  new 
            webid.addNaviItem("<span style=\"color:#638a7e\" title=\"New\">&#x1F5CB;</span>",ALERTTARGETLISTNAVINEW);

            model.addObject("webid",webid);
            model.addObject("logg",ident.logg);

            // send to AlertTargetList page
            //  "current page" has to be sent, so JSP knows what to display
            //  send the target list
            //  pass ident
            //  send the alerttarget object, for the search form
            model.addObject("at",at);
            model.addObject("atlist",atlist);
            model.addObject("currentpage",TextUtil.text("ALERTTARGETLISTHEADER"));
            model.addObject("ident",ident);

            // done
            logg.alert("calling JSP regio/AlertTargetList");
            
        } catch(Exception e){
            // do nothing
        }
        
        // Also reached after any exception inside the block above. The page is then rendered with
        // only what was added to the model before the failure.
        return model;
    }
    
    // AlertTgtitemListStart, receives ALERT Target Item List page from AlertHome
    @RequestMapping(value = "/regioalert/tgtitemliststart", method = RequestMethod.GET)
    public ModelAndView alertTgtitemListStart(HttpSession session,
        HttpServletRequest request) throws Exception{
        // basic checks
        if(ident==null){
            return new ModelAndView("redirect:/error");
        }
        if(ident.alertUtil==null){
            return new ModelAndView("redirect:/error");
        }
        if(logg==null){
            return new ModelAndView("redirect:/error");
        }
        if(session==null){
            return new ModelAndView("redirect:/error");
        }
        if(request==null){
            return new ModelAndView("redirect:/error");
        }
        
        // prepare the modelandview
        ModelAndView model = new ModelAndView("regio/AlertTgtitemList");
        logg.alert("start");
        if(ident.au==null){
            return new ModelAndView("redirect:/error");
        }

        // check
        WebId webid = ident.au.check(session,request,"","","ALERT",""); // check against ALERT
        
        // if check show we have to redirect, do it
        if(webid.getRedirect()){
            return new ModelAndView(webid.getGotomodel());
        }
        
        // name, itemname, aitype and value are used for searching
        //  check session attribute alerttgtitemselform
        // receive values to perform search
        try{
            // alertTgtitemListSelFormInput puts the search criteria here just before it redirects
            // to this page. They are removed after reading, so they apply to one display only.
            // Otherwise a freshly constructed AlertTgtItem is used.
            Object o = session.getAttribute("alerttgtitemselform");
            AlertTgtItem ati = o instanceof AlertTgtItem ? (AlertTgtItem) o : null;
            if(ati==null){
                // didn't receive
                ati = new AlertTgtItem();
            } else{
                // remove from session, so it is not used the next time
                session.removeAttribute("alerttgtitemselform");
            }
        
            // get the alert target item list; use name, item name, type and value selection criteria
            ArrayList<AlertTgtitemListForm> atilist = ident.alertUtil.getTgtitemList(ati.getName(), ati.getItemname(), ati.getAitype(), ati.getValue());
            
            // check
            if(atilist==null){
                // A null list is replaced by an empty one, so the JSP always receives a list.
                atilist = new ArrayList<>();
            }

            // navigation
            //  back
            webid.addNaviItem("<span style=\"color:#638a7e\" title=\"Back\">&#x2BC7;</span>",ALERTTGTITEMLISTNAVIBACK);
            //  new 
            webid.addNaviItem("<span style=\"color:#638a7e\" title=\"New\">&#x1F5CB;</span>",ALERTTGTITEMLISTNAVINEW);

            model.addObject("webid",webid);
            model.addObject("logg",ident.logg);

            // send to AlertTgtitemList page
            //  "current page" has to be sent, so JSP knows what to display
            //  send the target item list
            //  pass ident
            //  send the alerttgtitem object, for the search form
            model.addObject("ati",ati);
            model.addObject("atilist",atilist);
            model.addObject("currentpage",TextUtil.text("ALERTTGTITEMLISTHEADER"));
            model.addObject("ident",ident);

            // done
            logg.alert("calling JSP regio/AlertTgtitemList");
            
        } catch(Exception e){
            // do nothing
        }
        
        // Also reached after any exception inside the block above. The page is then rendered with
        // only what was added to the model before the failure.
        return model;
    }
    
    // AlertServerListNavi, called from various navigation characters in AlertServerList
    // action is sent from the page
    // NEW on this page is a New MAIL
    @RequestMapping(value = "/regioalert/serverlistnavi/{action}", method = RequestMethod.GET)
    public View alertServerListNavi(
        @PathVariable("action") String action, // which action to perform
        HttpSession session, 
        HttpServletRequest request) throws Exception{
        // basic checks
        if(ident==null){
            return new RedirectView("/error",true,false);
        }
        if(ident.alertUtil==null){
            return new RedirectView("/error",true,false);
        }
        if(logg==null){
            return new RedirectView("/error",true,false);
        }
        if(action==null){
            return new RedirectView("/error",true,false);
        }
        if(session==null){
            return new RedirectView("/error",true,false);
        }
        if(request==null){
            return new RedirectView("/error",true,false);
        }
        logg.alert("start, action "+action);
        if(ident.au==null){
            return new RedirectView("/error",true,false);
        }

        // check
        WebId webid = ident.au.check(session,request,"","","ALERT",""); // check against ALERT
        
        // if check show we have to redirect, do it
        if(webid.getRedirect()){
            return new RedirectView(webid.getGotoview(),true,false);
        }
        
        switch(action){
            case "back":
                // redirect
                return new RedirectView(ALERTHOMEURL,true,false);
            case "newmail":
                // redirect
                return new RedirectView(ALERTSERVERLISTNEWMAIL,true,false);
            case "test":
                // send test message
                ident.alertUtil.sendTestMessage();
                
                // redirect
                return new RedirectView(ALERTSERVERLISTURL,true,false);
            default:
                break;
        }
        
        return new RedirectView("/error",true,false);
    }
    
    // AlertTargetListNavi, called from various navigation characters from AlertTargetList
    @RequestMapping(value = "/regioalert/targetlistnavi/{action}", method = RequestMethod.GET)
    public View alertTargetListNavi(
        @PathVariable("action") String action, // which action to perform
        HttpSession session, 
        HttpServletRequest request) throws Exception{
        // basic checks
        if(ident==null){
            return new RedirectView("/error",true,false);
        }
        if(logg==null){
            return new RedirectView("/error",true,false);
        }
        if(action==null){
            return new RedirectView("/error",true,false);
        }
        if(session==null){
            return new RedirectView("/error",true,false);
        }
        if(request==null){
            return new RedirectView("/error",true,false);
        }
        logg.alert("start, action "+action);
        if(ident.au==null){
            return new RedirectView("/error",true,false);
        }

        // check
        WebId webid = ident.au.check(session,request,"","","ALERT",""); // check against ALERT
        
        // if check show we have to redirect, do it
        if(webid.getRedirect()){
            return new RedirectView(webid.getGotoview(),true,false);
        }
        
        switch(action){
            case "back":
                // redirect
                return new RedirectView(ALERTHOMEURL,true,false);
            case "new":
                // redirect
                return new RedirectView(ALERTTARGETLISTNEW,true,false);
            default:
                break;
        }
        
        return new RedirectView("/error",true,false);
    }
    
    // AlertTgtitemListNavi, called from various navigation characters from AlertTgtitemList
    @RequestMapping(value = "/regioalert/tgtitemlistnavi/{action}", method = RequestMethod.GET)
    public View alertTgtitemListNavi(
        @PathVariable("action") String action, // which action to perform
        HttpSession session, 
        HttpServletRequest request) throws Exception{
        // basic checks
        if(ident==null){
            return new RedirectView("/error",true,false);
        }
        if(logg==null){
            return new RedirectView("/error",true,false);
        }
        if(action==null){
            return new RedirectView("/error",true,false);
        }
        if(session==null){
            return new RedirectView("/error",true,false);
        }
        if(request==null){
            return new RedirectView("/error",true,false);
        }
        logg.alert("start, action "+action);
        if(ident.au==null){
            return new RedirectView("/error",true,false);
        }

        // check
        WebId webid = ident.au.check(session,request,"","","ALERT",""); // check against ALERT
        
        // if check show we have to redirect, do it
        if(webid.getRedirect()){
            return new RedirectView(webid.getGotoview(),true,false);
        }
        
        switch(action){
            case "back":
                // redirect
                return new RedirectView(ALERTHOMEURL,true,false);
            case "new":
                // redirect
                return new RedirectView(ALERTTGTITEMLISTNEW,true,false);
            default:
                break;
        }
        
        return new RedirectView("/error",true,false);
    }
    
    // AlertTargetListSelFormInput, called when OK in search form
    @RequestMapping(value = "/regioalert/targetlistselform/{action}", method = RequestMethod.POST)
    public View alertTargetListSelFormInput(@PathVariable("action") String action, // action: ok
            @ModelAttribute AlertTarget at, // fields received from previous page 
            HttpSession session, HttpServletRequest request) throws Exception{
        // basic checks
        if(ident==null){
            return new RedirectView("/error",true,false);
        }
        if(logg==null){
            return new RedirectView("/error",true,false);
        }
        if(action==null){
            return new RedirectView("/error",true,false);
        }
        if(session==null){
            return new RedirectView("/error",true,false);
        }
        if(request==null){
            return new RedirectView("/error",true,false);
        }
        if(at==null){
            return new RedirectView("/error",true,false);
        }
        String target = ALERTTARGETLISTURL;
        logg.user("start action = "+action);
        if(ident.au==null){
            return new RedirectView("/error",true,false);
        }
        
        // check
        WebId webid = ident.au.check(session,request,"","","ALERT",""); // check against ALERT
        
        // if check show we have to redirect, do it
        if(webid.getRedirect()){
            return new RedirectView(webid.getGotoview(),true,false);
        }
        
        switch(action){
            case "ok":
                // everything to be done is done outside the switch
                break;
            default:
                // logg.alert, we are not ready to receive other calls except from ok
                logg.alert("wrong action");
                return new RedirectView("/error",true,false);
        }
        
        // save the at to the session
        session.setAttribute("alerttargetselform", at);
        
        // The list page reads and then removes "alerttargetselform", so this redirect carries the
        // search criteria across exactly one request.
        return new RedirectView(target,true,false);
    }
    
    // AlertTgtitemListSelFormInput, called when OK in search form
    @RequestMapping(value = "/regioalert/tgtitemlistselform/{action}", method = RequestMethod.POST)
    public View alertTgtitemListSelFormInput(@PathVariable("action") String action, // action: ok
            @ModelAttribute AlertTgtItem ati, // fields received from previous page 
            HttpSession session, HttpServletRequest request) throws Exception{
        // basic checks
        if(ident==null){
            return new RedirectView("/error",true,false);
        }
        if(logg==null){
            return new RedirectView("/error",true,false);
        }
        if(action==null){
            return new RedirectView("/error",true,false);
        }
        if(session==null){
            return new RedirectView("/error",true,false);
        }
        if(request==null){
            return new RedirectView("/error",true,false);
        }
        if(ati==null){
            return new RedirectView("/error",true,false);
        }
        String target = ALERTTGTITEMLISTURL;
        logg.user("start action = "+action);
        if(ident.au==null){
            return new RedirectView("/error",true,false);
        }
        
        // check
        WebId webid = ident.au.check(session,request,"","","ALERT",""); // check against ALERT
        
        // if check show we have to redirect, do it
        if(webid.getRedirect()){
            return new RedirectView(webid.getGotoview(),true,false);
        }
        
        switch(action){
            case "ok":
                // everything to be done is done outside the switch
                break;
            default:
                // logg.alert, we are not ready to receive other calls except from ok
                logg.alert("wrong action");
                return new RedirectView("/error",true,false);
        }
        
        // save the ati to the session
        session.setAttribute("alerttgtitemselform", ati);
        
        // The list page reads and then removes "alerttgtitemselform", so this redirect carries the
        // search criteria across exactly one request.
        return new RedirectView(target,true,false);
    }
    
    // AlertServerListRowAction, called on edit, copy, delete and new mail
    @RequestMapping(value = "/regioalert/serverlist/{action}/{name}", method = RequestMethod.GET)
    public View alertServerListRowAction(
            @PathVariable("action") String action, // edit/copy/delete/newmail
            @PathVariable("name") String name, // alert server name
            HttpSession session, HttpServletRequest request) throws Exception{
        // basic checks
        if(ident==null){
            return new RedirectView("/error",true,false);
        }
        if(ident.alertUtil==null){
            return new RedirectView("/error",true,false);
        }
        if(logg==null){
            return new RedirectView("/error",true,false);
        }
        if(action==null){
            return new RedirectView("/error",true,false);
        }
        if(name==null){
            return new RedirectView("/error",true,false);
        }
        if(session==null){
            return new RedirectView("/error",true,false);
        }
        if(request==null){
            return new RedirectView("/error",true,false);
        }
        // Every path that reaches the final redirect assigns target, so this empty value is never
        // used as a URL.
        String target = "";
        AlertServerComplete asc = new AlertServerComplete();
        logg.alert("start action = "+action+", name = "+name);
        if(ident.au==null){
            return new RedirectView("/error",true,false);
        }
        
        // check
        WebId webid = ident.au.check(session,request,"","","ALERT",""); // check against ALERT
        
        // if check show we have to redirect, do it
        if(webid.getRedirect()){
            return new RedirectView(webid.getGotoview(),true,false);
        }
        
        switch(action){
            // edit, copy and delete fall through to one lookup by name, and the inner switch then
            // tells them apart. The inner switch has no default because only these three values
            // can reach it.
            case "edit":
                
            case "copy":
                // perform the same as edit, but then it will be saved as a different name than the original name
                
            case "delete":
                // get the alert server
                asc = ident.alertUtil.getServer(name);
                
                // check
                if(asc==null || asc.getHeader()==null || asc.getHeader().getName()==null || asc.getHeader().getName().equals("")){
                    logg.alert("alert server not found");
                    return new RedirectView("/error",true,false);
                }
                
                // action dependent
                switch(action){
                    case "edit":
                
                    case "copy":
                        // perform the same as edit, but then it will be saved as a different name than the original name
                        
                        if(action.equals("copy")){
                            // change action to new and asc name
                            logg.alert("action is COPY, change to NEW and prepare form");
                            // A copy continues as "new", named "NEW" with an empty description.
                            // The edit page and the later save then treat it as a new record, and
                            // the loaded original is not overwritten.
                            action = "new";
                            asc.getHeader().setName("NEW");
                            asc.getHeader().setDescription("");
                        }
                        
                        // get the server target depending on the asc.astype
                        switch(asc.getHeader().getAstype()){
                            case "MAIL":
                                target=ALERTSERVERMAILEDITURL;
                                break;
                            default:
                                logg.alert("Bad server type: "+asc.getHeader().getAstype());
                                return new RedirectView("/error",true,false);
                        }
                        break;
                        
                    case "delete":
                        // do the delete, return info
                        ident.alertUtil.deleteServer(asc, webid);
                        ident.jspUtil.jspInfoAddToSession(session, "INFO", TextUtil.text("ALERTSERVERDELETED")); // always positive
                        target=ALERTSERVERLISTURL;
                        break;
                }
                break;
                
            case "newmail":
                // get the server
                asc = ident.alertUtil.getServer("");
                
                // action dependent
                //  getServer returns a server mail
                asc.getHeader().setName("NEW");
                    
                target=ALERTSERVERMAILEDITURL;
                break;
                        
            default:
                // unknown action
                return new RedirectView("/error",true,false);
        }
        
        // save the asc and action to the session
        try{
            session.setAttribute("asc", asc);
            // The key "action" is shared by the server, target and target item flows, so opening
            // another edit replaces the mode stored here. setAttribute throws
            // IllegalStateException on an invalidated session; that is ignored and the redirect
            // still happens.
            session.setAttribute("action", action);
        } catch(Exception e){
            // ignore
        }
        
        // redirect
        logg.alert("Redirect to "+target);
        return new RedirectView(target,true,false);
    }
    
    // AlertTargetListRowAction, called on edit, copy, delete and new
    @RequestMapping(value = "/regioalert/targetlist/{action}/{name}", method = RequestMethod.GET)
    public View alertTargetListRowAction(
            @PathVariable("action") String action, // edit/copy/delete/new
            @PathVariable("name") String name, // alert target name
            HttpSession session, HttpServletRequest request) throws Exception{
        // basic checks
        if(ident==null){
            return new RedirectView("/error",true,false);
        }
        if(ident.alertUtil==null){
            return new RedirectView("/error",true,false);
        }
        if(logg==null){
            return new RedirectView("/error",true,false);
        }
        if(action==null){
            return new RedirectView("/error",true,false);
        }
        if(name==null){
            return new RedirectView("/error",true,false);
        }
        if(session==null){
            return new RedirectView("/error",true,false);
        }
        if(request==null){
            return new RedirectView("/error",true,false);
        }
        String target = "";
        AlertTarget at = new AlertTarget();
        logg.alert("start action = "+action+", name = "+name);
        if(ident.au==null){
            return new RedirectView("/error",true,false);
        }
        
        // check
        WebId webid = ident.au.check(session,request,"","","ALERT",""); // check against ALERT
        
        // if check show we have to redirect, do it
        if(webid.getRedirect()){
            return new RedirectView(webid.getGotoview(),true,false);
        }
        
        switch(action){
            case "edit":
                
            case "copy":
                // perform the same as edit, but then it will be saved as a different name than the original name
                
            case "delete":
                // get the alert target
                at = ident.alertUtil.getTarget(name);
                
                // check
                if(at==null || at.getName()==null || at.getName().equals("")){
                    logg.alert("alert target not found");
                    return new RedirectView("/error",true,false);
                }
                
                // action dependent
                switch(action){
                    case "edit":
                
                    case "copy":
                        // perform the same as edit, but then it will be saved as a different name than the original name
                        
                        if(action.equals("copy")){
                            // change action to new and at name
                            logg.alert("action is COPY, change to NEW and prepare form");
                            // A copy continues as "new", named "NEW" with an empty description, so
                            // saving creates a new target and leaves the original unchanged.
                            action = "new";
                            at.setName("NEW");
                            at.setDescription("");
                        }
                        
                        // get the target
                        target=ALERTTARGETEDITURL;
                        break;
                        
                    case "delete":
                        // do the delete, return info
                        ident.alertUtil.deleteTarget(at.getName(), webid);
                        ident.jspUtil.jspInfoAddToSession(session, "INFO", TextUtil.text("ALERTTARGETDELETED")); // always positive
                        target=ALERTTARGETLISTURL;
                        break;
                }
                break;
                
            case "new":
                // get the target
                at = ident.alertUtil.getTarget("");
                
                // action dependent
                at.setName("NEW");
                target=ALERTTARGETEDITURL;
                break;
                        
            default:
                // unknown action
                return new RedirectView("/error",true,false);
        }
        
        // save the at and action to the session
        try{
            session.setAttribute("at", at);
            // Read back by alertTargetEditStart and later by alertTargetEditFormInput. It stays in
            // the session until the edit is cancelled or saved successfully.
            session.setAttribute("action", action);
        } catch(Exception e){
            // ignore
        }
        
        // redirect
        logg.alert("Redirect to "+target);
        return new RedirectView(target,true,false);
    }
    
    // AlertTgtitemListRowAction, called on edit delete, new and copy
    @RequestMapping(value = "/regioalert/tgtitemlist/{action}/{name}/{itemname}", method = RequestMethod.GET)
    public View alertTgtitemListRowAction(
            @PathVariable("action") String action, // edit/copy/delete/new
            @PathVariable("name") String name, // alert target name
            @PathVariable("itemname") String itemname, // alert target item name
            HttpSession session, HttpServletRequest request) throws Exception{
        // basic checks
        if(ident==null){
            return new RedirectView("/error",true,false);
        }
        if(ident.alertUtil==null){
            return new RedirectView("/error",true,false);
        }
        if(logg==null){
            return new RedirectView("/error",true,false);
        }
        if(action==null){
            return new RedirectView("/error",true,false);
        }
        if(name==null){
            return new RedirectView("/error",true,false);
        }
        if(itemname==null){
            return new RedirectView("/error",true,false);
        }
        if(session==null){
            return new RedirectView("/error",true,false);
        }
        if(request==null){
            return new RedirectView("/error",true,false);
        }
        String target = "";
        AlertTgtItem ati = new AlertTgtItem();
        logg.alert("start action = "+action+", name = "+name+", itemname = "+itemname);
        if(ident.au==null){
            return new RedirectView("/error",true,false);
        }
        
        // check
        WebId webid = ident.au.check(session,request,"","","ALERT",""); // check against ALERT
        
        // if check show we have to redirect, do it
        if(webid.getRedirect()){
            return new RedirectView(webid.getGotoview(),true,false);
        }
        
        switch(action){
            case "edit":
                
            case "copy":
                // perform the same as edit, but then it will be saved as a different name than the original name
                
            case "delete":
                // get the alert target item
                ati = ident.alertUtil.getTgtitem(name,itemname);
                
                // check
                if(ati==null || ati.getName()==null || ati.getName().equals("")){
                    logg.alert("alert target item not found");
                    return new RedirectView("/error",true,false);
                }
                
                // action dependent
                switch(action){
                    case "edit":
                
                    case "copy":
                        // perform the same as edit, but then it will be saved as a different name than the original name
                        
                        if(action.equals("copy")){
                            // change action to new and item name
                            logg.alert("action is COPY, change to NEW and prepare form");
                            // Only the item name is reset and the target name is kept, so the copy
                            // is created under the same target. The "new" branch below resets
                            // both.
                            action = "new";
                            ati.setItemname("NEW");
                        }
                        
                        // get the target
                        target=ALERTTGTITEMEDITURL;
                        break;
                        
                    case "delete":
                        // do the delete, return info
                        ident.alertUtil.deleteTgtItem(ati.getName(), ati.getItemname(), webid);
                        ident.jspUtil.jspInfoAddToSession(session, "INFO", TextUtil.text("ALERTTGTITEMDELETED")); // always positive
                        target=ALERTTGTITEMLISTURL;
                        break;
                }
                break;
                
            case "new":
                // get the target item
                ati = ident.alertUtil.getTgtitem("","");
                
                // action dependent
                ati.setName("NEW");
                ati.setItemname("NEW");
                target=ALERTTGTITEMEDITURL;
                break;
                        
            default:
                // unknown action
                return new RedirectView("/error",true,false);
        }
        
        // save the ati and action to the session
        try{
            session.setAttribute("ati", ati);
            // Read back by alertTgtitemEditStart and later by alertTgtitemEditFormInput. It stays
            // in the session until the edit is cancelled or saved successfully.
            session.setAttribute("action", action);
        } catch(Exception e){
            // ignore
        }
        
        // redirect
        logg.alert("Redirect to "+target);
        return new RedirectView(target,true,false);
    }
    
    // AlertServerMailEditStart, called after alertServerListRowAction finished checks edit/copy or new mail
    @RequestMapping(value = "/regioalert/servermaileditstart", method = RequestMethod.GET)
    public ModelAndView alertServerMailEditStart(HttpSession session,
        HttpServletRequest request) throws Exception{
        // basic checks
        if(ident==null){
            return new ModelAndView("redirect:/error");
        }
        if(ident.alertUtil==null){
            return new ModelAndView("redirect:/error");
        }
        if(logg==null){
            return new ModelAndView("redirect:/error");
        }
        if(session==null){
            return new ModelAndView("redirect:/error");
        }
        if(request==null){
            return new ModelAndView("redirect:/error");
        }
        
        // prepare the modelandview
        ModelAndView model = new ModelAndView("regio/AlertServerMailEdit");
        logg.alert("start");
        if(ident.au==null){
            return new ModelAndView("redirect:/error");
        }

        // check
        WebId webid = ident.au.check(session,request,"","","ALERT",""); // check against ALERT
        
        // if check show we have to redirect, do it
        if(webid.getRedirect()){
            return new ModelAndView(webid.getGotomodel());
        }
        
        // receive values to perform edit/copy/new action
        try{
            // "asc" and "action" come from alertServerListRowAction, or from
            // alertServerMailEditFormInput after a failed check or save. They are not removed
            // here, so reloading the page shows the same data. If either is missing, for example
            // after a cancel, the request goes to /error.
            Object o = session.getAttribute("asc");
            AlertServerComplete asc = o instanceof AlertServerComplete ? (AlertServerComplete) o : null;
            
            // check
            if(asc==null){
                logg.alert("asc not received from session");
                return new ModelAndView("redirect:/error");
            }
            
            // receive the action, new or edit/copy
            Object o1 = session.getAttribute("action");
            String action = o1 instanceof String ? (String) o1 : null;
            
            // check
            if(action==null){
                logg.user("action not received from session");
                return new ModelAndView("redirect:/error");
            }

            // copy the asc to an asmf edit form
            //  copyServerToMailServerEditForm()
            AlertServerMailEditForm asmf = ident.alertUtil.copyServerToMailServerEditForm(asc);

            // get the charsets
            TreeMap<String,String> charsets = ident.alertUtil.listOfCharsets();

            // navigation
            //  back
            webid.addNaviItem("<span style=\"color:#638a7e\" title=\"Back\">&#x2BC7;</span>",ALERTSERVERMAILEDITGETCANCEL);

            // request values
            model.addObject("webid",webid);
            model.addObject("asmf",asmf); // asmf is the Alert Server Mail Edit Form
            model.addObject("charsets", charsets);
            model.addObject("action", action);
            model.addObject("logg",ident.logg);

            // send to ALERTSERVERMAILEDITURL page
            //  "current page" has to be sent, so JSP knows what to display
            //  pass ident
            model.addObject("currentpage",TextUtil.text("ALERTSERVERMAILEDIT"));
            model.addObject("ident",ident);
            
        } catch(IllegalStateException e){
            // ignore
        }
        
        return model;
    }
    
    // AlertTargetEditStart, called after alertTargetListRowAction finished checks edit/copy or new
    @RequestMapping(value = "/regioalert/targeteditstart", method = RequestMethod.GET)
    public ModelAndView alertTargetEditStart(HttpSession session,
        HttpServletRequest request) throws Exception{
        // basic checks
        if(ident==null){
            return new ModelAndView("redirect:/error");
        }
        if(ident.alertUtil==null){
            return new ModelAndView("redirect:/error");
        }
        if(logg==null){
            return new ModelAndView("redirect:/error");
        }
        if(session==null){
            return new ModelAndView("redirect:/error");
        }
        if(request==null){
            return new ModelAndView("redirect:/error");
        }
        
        // prepare the modelandview
        ModelAndView model = new ModelAndView("regio/AlertTargetEdit");
        logg.alert("start");
        if(ident.au==null){
            return new ModelAndView("redirect:/error");
        }

        // check
        WebId webid = ident.au.check(session,request,"","","ALERT",""); // check against ALERT
        
        // if check show we have to redirect, do it
        if(webid.getRedirect()){
            return new ModelAndView(webid.getGotomodel());
        }
        
        // receive values to perform edit/copy/new action
        try{
            // "at" and "action" are put in the session by alertTargetListRowAction or
            // alertTargetEditFormInput. They are left there so the page can be reloaded. If either
            // is missing, the request goes to /error.
            Object o = session.getAttribute("at");
            AlertTarget at = o instanceof AlertTarget ? (AlertTarget) o : null;
            
            // check
            if(at==null){
                logg.alert("at not received from session");
                return new ModelAndView("redirect:/error");
            }
            
            // receive the action, new or edit/copy
            Object o1 = session.getAttribute("action");
            String action = o1 instanceof String ? (String) o1 : null;
            
            // check
            if(action==null){
                logg.user("action not received from session");
                return new ModelAndView("redirect:/error");
            }

            // navigation
            //  back
            webid.addNaviItem("<span style=\"color:#638a7e\" title=\"Back\">&#x2BC7;</span>",ALERTTARGETEDITGETCANCEL);

            // request values
            model.addObject("webid",webid);
            model.addObject("at",at); // the alert target to edit
            model.addObject("action", action);
            model.addObject("logg",ident.logg);

            // send to ALERTTARGETEDITURL page
            //  "current page" has to be sent, so JSP knows what to display
            //  pass ident
            model.addObject("currentpage",TextUtil.text("ALERTTARGETEDIT"));
            model.addObject("ident",ident);
            
        } catch(IllegalStateException e){
            // ignore
        }
        
        return model;
    }
    
    // AlertTgtitemEditStart, called after alertTgtitemListRowAction finished checks edit/copy or new
    @RequestMapping(value = "/regioalert/tgtitemeditstart", method = RequestMethod.GET)
    public ModelAndView alertTgtitemEditStart(HttpSession session,
        HttpServletRequest request) throws Exception{
        // basic checks
        if(ident==null){
            return new ModelAndView("redirect:/error");
        }
        if(ident.alertUtil==null){
            return new ModelAndView("redirect:/error");
        }
        if(logg==null){
            return new ModelAndView("redirect:/error");
        }
        if(session==null){
            return new ModelAndView("redirect:/error");
        }
        if(request==null){
            return new ModelAndView("redirect:/error");
        }
        
        // prepare the modelandview
        ModelAndView model = new ModelAndView("regio/AlertTgtitemEdit");
        logg.alert("start");
        if(ident.au==null){
            return new ModelAndView("redirect:/error");
        }

        // check
        WebId webid = ident.au.check(session,request,"","","ALERT",""); // check against ALERT
        
        // if check show we have to redirect, do it
        if(webid.getRedirect()){
            return new ModelAndView(webid.getGotomodel());
        }
        
        // receive values to perform edit/copy/new action
        try{
            // "ati" and "action" are put in the session by alertTgtitemListRowAction or
            // alertTgtitemEditFormInput. They are left there so the page can be reloaded. If
            // either is missing, the request goes to /error.
            Object o = session.getAttribute("ati");
            AlertTgtItem ati = o instanceof AlertTgtItem ? (AlertTgtItem) o : null;
            
            // check
            if(ati==null){
                logg.alert("ati not received from session");
                return new ModelAndView("redirect:/error");
            }
            
            // receive the action, new or edit/copy
            Object o1 = session.getAttribute("action");
            String action = o1 instanceof String ? (String) o1 : null;
            
            // check
            if(action==null){
                logg.user("action not received from session");
                return new ModelAndView("redirect:/error");
            }

            // get the types for the dropdown
            TreeMap<String,String> aitypes = ident.alertUtil.listOfItemTypes();
            
            // get the targetlist for dropdown
            TreeMap<String,String> targets = ident.alertUtil.listOfTargets();
            
            // navigation
            //  back
            webid.addNaviItem("<span style=\"color:#638a7e\" title=\"Back\">&#x2BC7;</span>",ALERTTGTITEMEDITGETCANCEL);

            // request values
            model.addObject("webid",webid);
            model.addObject("ati",ati); // the alert target item to edit
            model.addObject("aitypes",aitypes);
            model.addObject("targets",targets);
            model.addObject("action", action);
            model.addObject("logg",ident.logg);

            // send to ALERTTGTITEMEDITURL page
            //  "current page" has to be sent, so JSP knows what to display
            //  pass ident
            model.addObject("currentpage",TextUtil.text("ALERTTGTITEMEDIT"));
            model.addObject("ident",ident);
            
        } catch(IllegalStateException e){
            // ignore
        }
        
        return model;
    }
    
    // AlertServerMailEditFormInputGet, called from get asmf edit form
    //  ref: alertServerMailEditFormInput
    @RequestMapping(value = "/regioalert/servermaileditinput/getcancel", method = RequestMethod.GET)
    public View alertServerMailEditFormInputGet(HttpSession session, HttpServletRequest request) throws Exception{
        // basic checks
        if(session==null){
            return new RedirectView("/error",true,false);
        }
        if(request==null){
            return new RedirectView("/error",true,false);
        }
        if(ident.au==null){
            return new RedirectView("/error",true,false);
        }
        
        // check
        WebId webid = ident.au.check(session,request,"","","ALERT",""); // check against ALERT
        
        // if check show we have to redirect, do it
        if(webid.getRedirect()){
            return new RedirectView(webid.getGotoview(),true,false);
        }
        
        // before finishing remove from session the asc
        try{
            // Discards the edit without saving. A later alertServerMailEditStart without a new row
            // action finds no "asc" and goes to /error.
            session.removeAttribute("asc");
            session.removeAttribute("action");
        } catch(IllegalStateException e){
            // ignore
        }
        
        // forward to ALERTSERVERLISTURL
        return new RedirectView(ALERTSERVERLISTURL,true,false);
    }
            
    // AlertTargetEditFormInputGet, called from get at edit form
    //  ref: alertTargetEditFormInput
    @RequestMapping(value = "/regioalert/targeteditinput/getcancel", method = RequestMethod.GET)
    public View alerttargetEditFormInputGet(HttpSession session, HttpServletRequest request) throws Exception{
        // basic checks
        if(session==null){
            return new RedirectView("/error",true,false);
        }
        if(request==null){
            return new RedirectView("/error",true,false);
        }
        if(ident.au==null){
            return new RedirectView("/error",true,false);
        }
        
        // check
        WebId webid = ident.au.check(session,request,"","","ALERT",""); // check against ALERT
        
        // if check show we have to redirect, do it
        if(webid.getRedirect()){
            return new RedirectView(webid.getGotoview(),true,false);
        }
        
        // before finishing remove from session the at
        try{
            // Discards the edit without saving. A later alertTargetEditStart without a new row
            // action finds no "at" and goes to /error.
            session.removeAttribute("at");
            session.removeAttribute("action");
        } catch(IllegalStateException e){
            // ignore
        }
        
        // forward to ALERTTARGETLISTURL
        return new RedirectView(ALERTTARGETLISTURL,true,false);
    }
    
    // AlerttgtitemEditFormInputGet, called from get tgtitem edit form
    //  ref: alertTgtitemEditFormInput
    @RequestMapping(value = "/regioalert/tgtitemeditinput/getcancel", method = RequestMethod.GET)
    public View alerttgtitemEditFormInputGet(HttpSession session, HttpServletRequest request) throws Exception{
        // basic checks
        if(session==null){
            return new RedirectView("/error",true,false);
        }
        if(request==null){
            return new RedirectView("/error",true,false);
        }
        if(ident.au==null){
            return new RedirectView("/error",true,false);
        }
        
        // check
        WebId webid = ident.au.check(session,request,"","","ALERT",""); // check against ALERT
        
        // if check show we have to redirect, do it
        if(webid.getRedirect()){
            return new RedirectView(webid.getGotoview(),true,false);
        }
        
        // before finishing remove from session the ati
        try{
            // Discards the edit without saving. A later alertTgtitemEditStart without a new row
            // action finds no "ati" and goes to /error.
            session.removeAttribute("ati");
            session.removeAttribute("action");
        } catch(IllegalStateException e){
            // ignore
        }
        
        // forward to ALERTTGTITEMLISTURL
        return new RedirectView(ALERTTGTITEMLISTURL,true,false);
    }
    
    // AlertServerMailEditFormInput, called when the user finishes the alert mail server edit, to save everything
    @RequestMapping(value = "/regioalert/servermaileditinput/{action}", method = RequestMethod.POST)
    public View alertServerMailEditFormInput(@PathVariable("action") String action, // action: ok/cancel
            @ModelAttribute AlertServerMailEditForm asmf, // fields received from previous page 
            HttpSession session, HttpServletRequest request) throws Exception{
        // basic checks
        if(ident==null){
            return new RedirectView("/error",true,false);
        }
        if(ident.alertUtil==null){
            return new RedirectView("/error",true,false);
        }
        if(ident.jspUtil==null){
            return new RedirectView("/error",true,false);
        }
        if(logg==null){
            return new RedirectView("/error",true,false);
        }
        if(action==null){
            return new RedirectView("/error",true,false);
        }
        if(asmf==null){
            return new RedirectView("/error",true,false);
        }
        if(session==null){
            return new RedirectView("/error",true,false);
        }
        if(request==null){
            return new RedirectView("/error",true,false);
        }
        logg.alert("start action = "+action);
        if(ident.au==null){
            return new RedirectView("/error",true,false);
        }
        
        // check
        WebId webid = ident.au.check(session,request,"","","ALERT",""); // check against ALERT
        
        // if check show we have to redirect, do it
        if(webid.getRedirect()){
            return new RedirectView(webid.getGotoview(),true,false);
        }
        
        try{
            switch(action){
                case "cancel":
                    // remove from session the asc and action
                    session.removeAttribute("asc");
                    session.removeAttribute("action");

                    // forward to ALERTSERVERLISTURL
                    return new RedirectView(ALERTSERVERLISTURL,true,false);

                case "ok":
                    // copy the asmf to a new asc and put it into the session
                    AlertServerComplete asc = ident.alertUtil.copyMailServerEditFormToServer(asmf);
                    // The form content is stored as "asc" before it is validated. If the check or
                    // the save fails, the user goes back to the edit page, and
                    // alertServerMailEditStart rebuilds the form from these entered values instead
                    // of from the server as first loaded.
                    session.setAttribute("asc", asc);

                    // receive the action, new or edit/copy
                    Object o = session.getAttribute("action");
                    // The request "action" is ok or cancel. The session "action" is the mode set
                    // by alertServerListRowAction: "edit", or "new" for newmail and for copy.
                    // Validation and saving use that mode, not the button.
                    String oriaction = o instanceof String ? (String) o : null;

                    // check
                    if(oriaction==null){
                        logg.alert("original action not received from session");
                        return new RedirectView("/error",true,false);
                    }

                    // validate the asmf
                    String checkform = ident.alertUtil.checkServerMailForm(asmf,oriaction);
                    // check 
                    if(checkform==null){
                        checkform = "";
                    }
                    // A null result counts as no error. Any non-empty text is shown on the edit
                    // page as an ERROR message, and "asc" and "action" stay in the session so the
                    // page can be built again.
                    if(!checkform.equals("")){
                        // there was a problem, send the info back to the form with a jspInfo
                        logg.alert("Problem with checking the server edit form");
                        ident.jspUtil.jspInfoAddToSession(session, "ERROR", checkform);
                        return new RedirectView(ALERTSERVERMAILEDITURL,true,false);
                    }

                    // save the asc
                    checkform = ident.alertUtil.saveServer(asc,oriaction,webid);
                    // check 
                    if(checkform==null){
                        checkform = "";
                    }
                    // A non-empty text from saveServer is handled the same way as a failed check.
                    if(!checkform.equals("")){
                        // there was a problem, send the info back to the form with a jspInfo
                        logg.alert("Problem saving the server");
                        ident.jspUtil.jspInfoAddToSession(session, "ERROR", checkform);
                        return new RedirectView(ALERTSERVERMAILEDITURL,true,false);
                    }

                    // the server was saved allright, put a "server saved" msg
                    ident.jspUtil.jspInfoAddToSession(session, "INFO", TextUtil.text("ALERTSERVERSAVED"));

                    // before finishing remove from session the asc and action
                    session.removeAttribute("asc");
                    // The session state is cleared only after a successful save. On the error
                    // paths above it stays, so the edit page can be shown again.
                    session.removeAttribute("action");

                    // forward to ALERTSERVERLISTURL
                    return new RedirectView(ALERTSERVERLISTURL,true,false);

                default:
                    // unknown action
                    logg.user("wrong action");
                    return new RedirectView("/error",true,false);
            }
        } catch(IllegalStateException e){
            // The session calls throw IllegalStateException on an invalidated session. The user is
            // then sent to /error.
            return new RedirectView("/error",true,false);
        }
    }
    
    // AlertTargetEditFormInput, called when the user finishes the alert Target edit, to save everything
    @RequestMapping(value = "/regioalert/targeteditinput/{action}", method = RequestMethod.POST)
    public View alertTargetEditFormInput(@PathVariable("action") String action, // action: ok/cancel
            @ModelAttribute AlertTarget at, // fields received from previous page 
            HttpSession session, HttpServletRequest request) throws Exception{
        // basic checks
        if(ident==null){
            return new RedirectView("/error",true,false);
        }
        if(ident.alertUtil==null){
            return new RedirectView("/error",true,false);
        }
        if(ident.jspUtil==null){
            return new RedirectView("/error",true,false);
        }
        if(logg==null){
            return new RedirectView("/error",true,false);
        }
        if(action==null){
            return new RedirectView("/error",true,false);
        }
        if(at==null){
            return new RedirectView("/error",true,false);
        }
        if(session==null){
            return new RedirectView("/error",true,false);
        }
        if(request==null){
            return new RedirectView("/error",true,false);
        }
        logg.alert("start action = "+action);
        if(ident.au==null){
            return new RedirectView("/error",true,false);
        }
        
        // check
        WebId webid = ident.au.check(session,request,"","","ALERT",""); // check against ALERT
        
        // if check show we have to redirect, do it
        if(webid.getRedirect()){
            return new RedirectView(webid.getGotoview(),true,false);
        }
        
        // put the at to session
        session.setAttribute("at", at);
        
        try{
            switch(action){
                case "cancel":
                    // remove from session the at and action
                    session.removeAttribute("at");
                    session.removeAttribute("action");

                    // forward to ALERTTARGETLISTURL
                    return new RedirectView(ALERTTARGETLISTURL,true,false);

                case "ok":
                    // receive the action, new or edit/copy
                    Object o = session.getAttribute("action");
                    String oriaction = o instanceof String ? (String) o : null;

                    // check
                    if(oriaction==null){
                        logg.alert("original action not received from session");
                        return new RedirectView("/error",true,false);
                    }

                    // validate the at
                    String checkform = ident.alertUtil.checkTargetForm(at,oriaction);
                    // check 
                    if(checkform==null){
                        checkform = "";
                    }
                    // A null result counts as no error. Any non-empty text goes back to the edit
                    // page as an ERROR message, with "at" and "action" kept in the session.
                    if(!checkform.equals("")){
                        // there was a problem, send the info back to the form with a jspInfo
                        logg.alert("Problem with checking the target edit form");
                        ident.jspUtil.jspInfoAddToSession(session, "ERROR", checkform);
                        return new RedirectView(ALERTTARGETEDITURL,true,false);
                    }

                    // save the at
                    checkform = ident.alertUtil.saveTarget(at,oriaction,webid);
                    // check 
                    if(checkform==null){
                        checkform = "";
                    }
                    if(!checkform.equals("")){
                        // there was a problem, send the info back to the form with a jspInfo
                        logg.alert("Problem saving the target");
                        ident.jspUtil.jspInfoAddToSession(session, "ERROR", checkform);
                        return new RedirectView(ALERTTARGETEDITURL,true,false);
                    }

                    // the target was saved allright, put a "target saved" msg
                    ident.jspUtil.jspInfoAddToSession(session, "INFO", TextUtil.text("ALERTTARGETSAVED"));

                    // before finishing remove from session the at and action
                    session.removeAttribute("at");
                    // Cleared only after a successful save. On the error paths above, the state
                    // stays for the edit page.
                    session.removeAttribute("action");

                    // forward to ALERTTARGETLISTURL
                    return new RedirectView(ALERTTARGETLISTURL,true,false);

                default:
                    // unknown action
                    logg.user("wrong action");
                    return new RedirectView("/error",true,false);
            }
        } catch(IllegalStateException e){
            return new RedirectView("/error",true,false);
        }
    }
    
    // AlertTgtitemEditFormInput, called when the user finishes the alert tgtitem edit, to save everything
    @RequestMapping(value = "/regioalert/tgtitemeditinput/{action}", method = RequestMethod.POST)
    public View alertTgtitemEditFormInput(@PathVariable("action") String action, // action: ok/cancel
            @ModelAttribute AlertTgtItem ati, // fields received from previous page 
            HttpSession session, HttpServletRequest request) throws Exception{
        // basic checks
        if(ident==null){
            return new RedirectView("/error",true,false);
        }
        if(ident.alertUtil==null){
            return new RedirectView("/error",true,false);
        }
        if(ident.jspUtil==null){
            return new RedirectView("/error",true,false);
        }
        if(logg==null){
            return new RedirectView("/error",true,false);
        }
        if(action==null){
            return new RedirectView("/error",true,false);
        }
        if(ati==null){
            return new RedirectView("/error",true,false);
        }
        if(session==null){
            return new RedirectView("/error",true,false);
        }
        if(request==null){
            return new RedirectView("/error",true,false);
        }
        logg.alert("start action = "+action);
        if(ident.au==null){
            return new RedirectView("/error",true,false);
        }
        
        // check
        WebId webid = ident.au.check(session,request,"","","ALERT",""); // check against ALERT
        
        // if check show we have to redirect, do it
        if(webid.getRedirect()){
            return new RedirectView(webid.getGotoview(),true,false);
        }
        
        // put the ati to session
        session.setAttribute("ati", ati);
        
        try{
            switch(action){
                case "cancel":
                    // remove from session the ati and action
                    session.removeAttribute("ati");
                    session.removeAttribute("action");

                    // forward to ALERTTGTITEMLISTURL
                    return new RedirectView(ALERTTGTITEMLISTURL,true,false);

                case "ok":
                    // receive the action, new or edit/copy
                    Object o = session.getAttribute("action");
                    String oriaction = o instanceof String ? (String) o : null;

                    // check
                    if(oriaction==null){
                        logg.alert("original action not received from session");
                        return new RedirectView("/error",true,false);
                    }

                    // validate the ati
                    String checkform = ident.alertUtil.checkTgtItemForm(ati,oriaction);
                    // check 
                    if(checkform==null){
                        checkform = "";
                    }
                    // A null result counts as no error. Any non-empty text goes back to the edit
                    // page as an ERROR message, with "ati" and "action" kept in the session.
                    if(!checkform.equals("")){
                        // there was a problem, send the info back to the form with a jspInfo
                        logg.alert("Problem with checking the target item edit form");
                        ident.jspUtil.jspInfoAddToSession(session, "ERROR", checkform);
                        return new RedirectView(ALERTTGTITEMEDITURL,true,false);
                    }

                    // save the ati
                    checkform = ident.alertUtil.saveTgtItem(ati,oriaction,webid);
                    // check 
                    if(checkform==null){
                        checkform = "";
                    }
                    if(!checkform.equals("")){
                        // there was a problem, send the info back to the form with a jspInfo
                        logg.alert("Problem saving the target item");
                        ident.jspUtil.jspInfoAddToSession(session, "ERROR", checkform);
                        return new RedirectView(ALERTTGTITEMEDITURL,true,false);
                    }

                    // the target item was saved allright, put a "target item saved" msg
                    ident.jspUtil.jspInfoAddToSession(session, "INFO", TextUtil.text("ALERTTGTITEMSAVED"));

                    // before finishing remove from session the ati and action
                    session.removeAttribute("ati");
                    // Cleared only after a successful save. On the error paths above, the state
                    // stays for the edit page.
                    session.removeAttribute("action");

                    // forward to ALERTTGTITEMLISTURL
                    return new RedirectView(ALERTTGTITEMLISTURL,true,false);

                default:
                    // unknown action
                    logg.user("wrong action");
                    return new RedirectView("/error",true,false);
            }
        } catch(IllegalStateException e){
            return new RedirectView("/error",true,false);
        }
    }
}
