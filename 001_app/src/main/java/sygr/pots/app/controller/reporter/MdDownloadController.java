package sygr.pots.app.controller.reporter;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.net.URI;
import java.util.ArrayList;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.View;
import org.springframework.web.servlet.view.RedirectView;

import sygr.pots.app.model.form.DownloadSelectForm;
import sygr.pots.app.model.form.UploadSelectForm;
import sygr.pots.app.model.trans.DownloadContent;
import sygr.pots.app.model.trans.FileContentSelector;
import sygr.pots.app.util.Ident;
import sygr.pots.app.util.LogUtil;
import sygr.pots.app.util.TextUtil;
import sygr.pots.extensions.WebId;

/**
 * Spring web controller for the download and upload of master data through DownloadUtil: one page
 * with the download selection and the upload of a file, and the selection page of the uploaded
 * objects. The uploaded content and its selection stay in the session ("dlcontent", "usform")
 * until they are saved or cancelled. What may be downloaded, offered and saved is decided object
 * by object by the rights checks of the utils.
 */
@Controller
public class MdDownloadController {

private     Ident ident = null;
private     LogUtil logg = null;

public MdDownloadController(Ident lident) {
    ident = lident;
    if (ident != null) {
        logg = ident.logg;
    }
}

/**
* The page with the download selection form and the upload form.
*/
@RequestMapping(value="/reporter/mddownloadstart",method=RequestMethod.GET)
public ModelAndView downloadStart(HttpSession session, HttpServletRequest request) throws Exception {
    if (ident == null || ident.au == null || logg == null) { return new ModelAndView("redirect:/error"); }
    logg.mdata("downloadStart: start");
    WebId webid = ident.au.check(session,request,"","","REPORTERHOME","");
    if (webid.getRedirect()) { return new ModelAndView(webid.getGotomodel()); }
    webid.addNaviItem(ident.ws.WEB_NAVI_BACK,"/reporterhome/masterdata");
    ModelAndView model = new ModelAndView("reporter/MdDownload");
    model.addObject("webid",webid);
    model.addObject("ident",ident);
    model.addObject("logg",ident.logg);
    model.addObject("dlselform",new DownloadSelectForm());
    model.addObject("currentpage",TextUtil.text("MDDLHEADER"));
    return model;
}

/**
* The download: the JSON file of the master data selected by the name filters of the form.
*/
@RequestMapping(value="/reporter/mddownloadform",method=RequestMethod.POST)
public ResponseEntity<byte[]> downloadFile(@ModelAttribute DownloadSelectForm dlselform, HttpSession session, HttpServletRequest request) throws Exception {
    if (ident == null || ident.au == null || ident.dldutil == null || logg == null) { return redirect(request,"/error"); }
    logg.mdata("downloadFile: start");
    WebId webid = ident.au.check(session,request,"","","REPORTERHOME","");
    if (webid.getRedirect()) { return redirect(request,webid.getGotoview()); }
    return ResponseEntity.ok()
        .header(HttpHeaders.CONTENT_DISPOSITION,"attachment; filename=\"" + ident.dldutil.getDownloadFilename() + "\"")
        .contentType(MediaType.APPLICATION_JSON)
        .body(ident.dldutil.getDownloadData(webid,dlselform));
}

/**
* The upload of a file: its objects the user may maintain go to the selection page, with "(!)"
* where they exist already.
*/
@RequestMapping(value="/reporter/mduploadfile",method=RequestMethod.POST)
public View uploadFile(@RequestParam(value="file",required=false) MultipartFile file, HttpSession session, HttpServletRequest request) throws Exception {
    if (ident == null || ident.au == null || ident.dldutil == null || ident.jspUtil == null || logg == null) { return new RedirectView("/error",true,false); }
    logg.mdata("uploadFile: start");
    WebId webid = ident.au.check(session,request,"","","REPORTERHOME","");
    if (webid.getRedirect()) { return new RedirectView(webid.getGotoview(),true,false); }
    DownloadContent dlcontent = ident.dldutil.convertFileToContent(webid,file);
    UploadSelectForm usform = (dlcontent == null ? null : ident.dldutil.convertMdContentToSelForm(webid,dlcontent));
    if (usform == null) {
        ident.jspUtil.jspInfoAddToSession(session,"ERROR",TextUtil.text("UPLOADNOCONTENT"));
        return new RedirectView("/reporter/mddownloadstart",true,false);
    }
    session.setAttribute("dlcontent",dlcontent);
    session.setAttribute("usform",usform);
    return new RedirectView("/reporter/mduploadselect",true,false);
}

/**
* The selection page of the uploaded objects.
*/
@RequestMapping(value="/reporter/mduploadselect",method=RequestMethod.GET)
public ModelAndView uploadSelect(HttpSession session, HttpServletRequest request) throws Exception {
    if (ident == null || ident.au == null || logg == null) { return new ModelAndView("redirect:/error"); }
    WebId webid = ident.au.check(session,request,"","","REPORTERHOME","");
    if (webid.getRedirect()) { return new ModelAndView(webid.getGotomodel()); }
    Object o = session.getAttribute("usform");
    if (!(o instanceof UploadSelectForm)) { return new ModelAndView("redirect:/reporter/mddownloadstart"); }
    webid.addNaviItem(ident.ws.WEB_NAVI_BACK,"/reporter/mddownloadstart");
    ModelAndView model = new ModelAndView("reporter/MdUploadSelect");
    model.addObject("webid",webid);
    model.addObject("ident",ident);
    model.addObject("logg",ident.logg);
    model.addObject("usform",o);
    model.addObject("currentpage",TextUtil.text("MDULSELHEADER"));
    return model;
}

/**
* The buttons of the selection page: selall, desall, newonly (save the new objects), overwrite
* (save the existing ones too) and cancel. Only the posted check marks are taken from the page;
* texts, keys and whether an object exists stay as the upload found them.
*/
@RequestMapping(value="/reporter/mduploadselectform/{action}",method=RequestMethod.POST)
public View uploadSelectForm(@PathVariable("action")String action, @ModelAttribute UploadSelectForm posted, HttpSession session, HttpServletRequest request) throws Exception {
    if (ident == null || ident.au == null || ident.dldutil == null || ident.jspUtil == null || logg == null) { return new RedirectView("/error",true,false); }
    logg.mdata("uploadSelectForm: start action = "+action);
    WebId webid = ident.au.check(session,request,"","","REPORTERHOME","");
    if (webid.getRedirect()) { return new RedirectView(webid.getGotoview(),true,false); }
    Object o = session.getAttribute("usform");
    Object o1 = session.getAttribute("dlcontent");
    if (!(o instanceof UploadSelectForm) || !(o1 instanceof DownloadContent)) { return new RedirectView("/reporter/mddownloadstart",true,false); }
    UploadSelectForm usform = (UploadSelectForm) o;
    switch (action) {
      case "selall":
      case "desall":
        ident.dldutil.selectDeselectAll(usform,action);
        return new RedirectView("/reporter/mduploadselect",true,false);
      case "newonly":
      case "overwrite":
        takeSelection(usform.getAttrtemplates(),posted.getAttrtemplates());
        takeSelection(usform.getPottypes(),posted.getPottypes());
        takeSelection(usform.getPtsts(),posted.getPtsts());
        takeSelection(usform.getBalltypes(),posted.getBalltypes());
        takeSelection(usform.getBtpts(),posted.getBtpts());
        takeSelection(usform.getRules(),posted.getRules());
        takeSelection(usform.getBusinessparams(),posted.getBusinessparams());
        takeSelection(usform.getPlugins(),posted.getPlugins());
        String result = ident.dldutil.saveUploadedData(webid,usform,(DownloadContent) o1,action);
        ident.jspUtil.jspInfoAddToSession(session,(result.equals(TextUtil.text("UPLOADERROR")) ? "ERROR" : "INFO"),result);
        break;
      case "cancel":
        break;
      default:
        return new RedirectView("/error",true,false);
    }
    session.removeAttribute("usform");
    session.removeAttribute("dlcontent");
    return new RedirectView("/reporter/mddownloadstart",true,false);
}

// the check marks of the page on the selectors kept in the session (unchecked boxes are not posted)
private void takeSelection(ArrayList<FileContentSelector> kept, ArrayList<FileContentSelector> posted) {
    for (int i = 0; i < kept.size(); i++) {
        kept.get(i).setSelected(i < posted.size() && posted.get(i).getSelected());
    }
}

// a redirect (303, relative to the context path) where a file would have been sent
private ResponseEntity<byte[]> redirect(HttpServletRequest request, String target) {
    return ResponseEntity.status(HttpStatus.SEE_OTHER).location(URI.create(request.getContextPath() + target)).build();
}

}
