/*
 * Keeps an attribute template editor alive across requests in the session and redraws it after
 * every change. A row action on the list loads a template, or an empty tree for a new one, into
 * five session attributes. The edit page reads all five, flattens the open part of the tree into
 * TreeRow lines and shows the node form. Node clicks and node form posts change the AttrJsp tree
 * and the AttrJspControl in place and redirect back to the edit page. The ok action saves the tree
 * with the template form through mdAtUtil and clears the editor, and every handler checks realm
 * ATTR before it touches the session.
 */
package sygr.pots.app.controller.reporter;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.ArrayList;
import java.util.TreeMap;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.View;
import org.springframework.web.servlet.view.RedirectView;

import sygr.pots.app.model.form.AttrJspForm;
import sygr.pots.app.model.form.AttrTemplateEditForm;
import sygr.pots.app.model.form.AttrTemplateListForm;
import sygr.pots.app.model.trans.AttrJsp;
import sygr.pots.app.model.trans.AttrJspControl;
import sygr.pots.app.util.Ident;
import sygr.pots.app.util.LogUtil;
import sygr.pots.app.util.Otr;
import sygr.pots.app.util.TextUtil;
import sygr.pots.extensions.Attr;
import sygr.pots.extensions.WebId;

/**
 * Spring web controller for the attribute templates: it lists them, filters the list, deletes a
 * template, and creates or edits one with its attribute tree in the AttrUtil editor. The selection
 * ("atselform"), the edit form ("atef"), the edit action ("action") and the editor objects
 * ("atajsp", "atajctrl", "atajform") travel between the handlers in the session.
 */
@Controller
public class MdAttrTemplateController {

private     Ident ident = null;
private     LogUtil logg = null;

/**
 * A null lident leaves logg null, and every handler that uses logg then redirects to /error.
 */
public MdAttrTemplateController(Ident lident) {
    ident = lident;
    if (ident != null) {
        logg = ident.logg;
    }
}

/**
 * One shown line of the attribute tree: loc is the node's location (the path of names, which
 * ajspGetNodeById follows) made fit for one URL path segment.
 */
public static class TreeRow {
    /**
     * These fields are written only by treeRows, which the enclosing class may do on private
     * members; the view reads them through the getters.
     */
    private String loc = "";
    private int depth = 0;
    private String name = "";
    private String value = "";
    /**
     * subs says the node has children, and open says they are shown, so a closed node with
     * children has subs true and open false.
     */
    private boolean subs = false;
    private boolean open = false;
    private boolean selected = false;
    public String getLoc() { return loc; }
    public int getDepth() { return depth; }
    public String getName() { return name; }
    public String getValue() { return value; }
    public boolean getSubs() { return subs; }
    public boolean getOpen() { return open; }
    public boolean getSelected() { return selected; }
}

/**
 * Adds the node and, when it shows them, its children to rows; "_" leads every loc so that the
 * root's empty location still makes a path segment.
 */
private void treeRows(AttrJsp node, String location, int depth, String current, ArrayList<TreeRow> rows) {
    // Builds the rows in pre-order. Example: a root with an open child a (whose child is b) and a
    // closed child c gives rows for the locations "", "a", "a.b" and "c" at depths 0, 1, 2 and 1.
    TreeRow r = new TreeRow();
    r.loc = "_" + Otr.tourl(location);
    r.depth = depth;
    r.name = node.getName();
    r.value = node.getValue();
    r.subs = node.getNodes().size() > 0;
    r.open = node.getShowsubs();
    // A row is marked when its location equals current, so the root is marked when current is
    // empty.
    r.selected = location.equals(current);
    rows.add(r);
    // Children of a closed node get no rows, so flipping a node is what adds its subtree to the
    // page or removes it.
    if (!node.getShowsubs()) { return; }
    for (AttrJsp sub : node.getNodes()) {
        // Top-level children take their bare name; deeper ones take the parent location, a dot and
        // the name.
        treeRows(sub, location.equals("") ? sub.getName() : location + "." + sub.getName(), depth + 1, current, rows);
    }
}

@RequestMapping(value="/reporter/mdatliststart",method=RequestMethod.GET)
public ModelAndView attrTemplateListStart(HttpSession session, HttpServletRequest request) throws Exception {
    if (ident == null || ident.mdAtUtil == null || logg == null || ident.au == null) { return new ModelAndView("redirect:/error"); }
    ModelAndView model = new ModelAndView("reporter/MdAttrTemplateList");
    logg.mdata("attrTemplateListStart: start");
    // Realm ATTR guards every handler of the class; a refused user gets the page that webid names
    // instead.
    WebId webid = ident.au.check(session,request,"","","ATTR","");
    if (webid.getRedirect()) { return new ModelAndView(webid.getGotomodel()); }
    try {
    Object o = session.getAttribute("atselform");
    AttrTemplateEditForm atselform = (o instanceof AttrTemplateEditForm ? (AttrTemplateEditForm) o : null);
    // The selection is used once, like the other list pages.
    if (atselform == null) { atselform = new AttrTemplateEditForm(); } else { session.removeAttribute("atselform"); }
    // The list is filtered by the id and description of the selection, and a new form passes its
    // default values.
    ArrayList<AttrTemplateListForm> atlist = ident.mdAtUtil.getAttrTemplateList(atselform.getId(),atselform.getDescription());
    // Both items lead through attrTemplateListNavi, which maps back and new to their targets after
    // its own realm check.
    webid.addNaviItem(ident.ws.WEB_NAVI_BACK,"/reporter/mdatlistnavi/back");
    webid.addNaviItem(ident.ws.WEB_NAVI_NEW,"/reporter/mdatlistnavi/new");
    model.addObject("webid",webid);
    model.addObject("atlist",atlist);
    model.addObject("atselform",atselform);
    model.addObject("currentpage",TextUtil.text("MDATLISTHEADER"));
    } catch (IllegalStateException ise) { }
    model.addObject("ident",ident);
    return model;
}

@RequestMapping(value="/reporter/mdatlistnavi/{action}",method=RequestMethod.GET)
public View attrTemplateListNavi(@PathVariable("action")String action,HttpSession session, HttpServletRequest request) throws Exception {
    if (ident == null || logg == null || ident.au == null) { return new RedirectView("/error",true,false); }
    WebId webid = ident.au.check(session,request,"","","ATTR","");
    if (webid.getRedirect()) { return new RedirectView(webid.getGotoview(),true,false); }
    switch (action) {
        case "back": return new RedirectView("/reporterhome/masterdata",true,false);
        // The id segment "dummy" only fills the path, because the new branch of
        // attrTemplateListRowAction does not read id.
        case "new": return new RedirectView("/reporter/mdatlist/new/dummy",true,false);
        default: return new RedirectView("/error",true,false);
    }
}

@RequestMapping(value="/reporter/mdatlistselform/{action}",method=RequestMethod.POST)
public View attrTemplateListSelFormInput(@PathVariable("action")String action, @ModelAttribute AttrTemplateEditForm atselform, HttpSession session, HttpServletRequest request) throws Exception {
    if (ident == null || logg == null || ident.au == null) { return new RedirectView("/error",true,false); }
    WebId webid = ident.au.check(session,request,"","","ATTR","");
    if (webid.getRedirect()) { return new RedirectView(webid.getGotoview(),true,false); }
    // Any action other than ok is refused. The stored selection is read, and removed, by the next
    // list start.
    if (!action.equals("ok")) { logg.mdata("attrTemplateListSelFormInput: wrong action"); return new RedirectView("/error",true,false); }
    session.setAttribute("atselform",atselform);
    return new RedirectView("/reporter/mdatliststart",true,false);
}

@RequestMapping(value="/reporter/mdatlist/{action}/{id}",method=RequestMethod.GET)
public View attrTemplateListRowAction(@PathVariable("action")String action,@PathVariable("id")String id,HttpSession session, HttpServletRequest request) throws Exception {
    if (ident == null || ident.mdAtUtil == null || ident.attrUtil == null || ident.jspUtil == null || logg == null || ident.au == null) { return new RedirectView("/error",true,false); }
    // id goes through Otr.fromurl once, before it is logged or looked up.
    id = Otr.fromurl(id);
    logg.mdata("attrTemplateListRowAction: start action = "+action+", id = "+id);
    WebId webid = ident.au.check(session,request,"","","ATTR","");
    if (webid.getRedirect()) { return new RedirectView(webid.getGotoview(),true,false); }
    AttrTemplateEditForm atef = new AttrTemplateEditForm();
    AttrJsp ajsp = null;
    switch (action) {
      case "new":
        // A new template carries the id NEW in the form, and check and save also get the stored
        // action string.
        atef.setId("NEW");
        ajsp = ident.attrUtil.convertAttrToAttrJsp("","",new Attr());
        break;
      case "edit":
        atef = ident.mdAtUtil.getAttrTemplateEditForm(id);
        if (atef == null) { logg.mdata("attrTemplateListRowAction: template not found"); return new RedirectView("/error",true,false); }
        ajsp = ident.mdAtUtil.getAttrTemplateAttr(id);
        // A template without a stored tree still opens, with an empty tree.
        if (ajsp == null) { ajsp = ident.attrUtil.convertAttrToAttrJsp("","",new Attr()); }
        break;
      case "delete":
        // Delete works straight from the list and never opens the editor.
        ident.mdAtUtil.deleteAttrTemplate(id,webid);
        ident.jspUtil.jspInfoAddToSession(session,"INFO",TextUtil.text("MDATDELETED"));
        return new RedirectView("/reporter/mdatliststart",true,false);
      default:
        return new RedirectView("/error",true,false);
    }
    // These five attributes are what attrTemplateEditStart requires; if one is missing or has the
    // wrong type, that page goes to /error.
    session.setAttribute("atef",atef);
    session.setAttribute("action",action);
    session.setAttribute("atajsp",ajsp);
    session.setAttribute("atajctrl",ident.attrUtil.ajspGetInitialAttrJspControl(ajsp));
    session.setAttribute("atajform",ident.attrUtil.ajspGetInitialAttrJspForm());
    return new RedirectView("/reporter/mdateditstart",true,false);
}

@RequestMapping(value="/reporter/mdateditstart",method=RequestMethod.GET)
public ModelAndView attrTemplateEditStart(HttpSession session, HttpServletRequest request) throws Exception {
    if (ident == null || ident.jspUtil == null || logg == null || ident.au == null) { return new ModelAndView("redirect:/error"); }
    ModelAndView model = new ModelAndView("reporter/MdAttrTemplateEdit");
    WebId webid = ident.au.check(session,request,"","","ATTR","");
    if (webid.getRedirect()) { return new ModelAndView(webid.getGotomodel()); }
    try {
    Object o = session.getAttribute("atef");
    Object o1 = session.getAttribute("action");
    Object o2 = session.getAttribute("atajsp");
    Object o3 = session.getAttribute("atajctrl");
    Object o4 = session.getAttribute("atajform");
    // All five must be present with the expected types. After clearEditor, or in a fresh session,
    // this fails and the page goes to /error.
    if (!(o instanceof AttrTemplateEditForm && o1 instanceof String && o2 instanceof AttrJsp && o3 instanceof AttrJspControl && o4 instanceof AttrJspForm)) {
        logg.mdata("attrTemplateEditStart: editor not received from session"); return new ModelAndView("redirect:/error");
    }
    AttrJspControl ajctrl = (AttrJspControl) o3;
    ArrayList<TreeRow> rows = new ArrayList<TreeRow>();
    // The walk starts at the root with location "" and depth 0, and it marks the rows that match
    // the control's location.
    treeRows((AttrJsp) o2,"",0,ajctrl.getLocation(),rows);
    // The back item targets the GET-only cancel mapping, which clears the editor just like the
    // posted cancel.
    webid.addNaviItem(ident.ws.WEB_NAVI_BACK,"/reporter/mdateditinput/getcancel");
    model.addObject("webid",webid);
    model.addObject("atef",o);
    model.addObject("action",o1);
    model.addObject("rows",rows);
    model.addObject("ajform",o4);
    // The templates are copied into a TreeMap so they are shown sorted by key.
    model.addObject("templates",new TreeMap<String,String>(ident.jspUtil.ajspTemplateList()));
    model.addObject("currentpage",TextUtil.text("MDATEDITHEADER"));
    } catch (IllegalStateException ise) { }
    model.addObject("ident",ident);
    return model;
}

@RequestMapping(value="/reporter/mdateditinput/getcancel",method=RequestMethod.GET)
public View attrTemplateEditFormInputGet(HttpSession session, HttpServletRequest request) throws Exception {
    if (ident == null || ident.au == null) { return new RedirectView("/error",true,false); }
    WebId webid = ident.au.check(session,request,"","","ATTR","");
    if (webid.getRedirect()) { return new RedirectView(webid.getGotoview(),true,false); }
    clearEditor(session);
    return new RedirectView("/reporter/mdatliststart",true,false);
}

/**
 * Removes the five editor attributes but not the list selection. An invalidated session has
 * nothing to clear, so its IllegalStateException is ignored.
 */
private void clearEditor(HttpSession session) {
    try {
    session.removeAttribute("atef");
    session.removeAttribute("action");
    session.removeAttribute("atajsp");
    session.removeAttribute("atajctrl");
    session.removeAttribute("atajform");
    } catch (IllegalStateException ise) { }
}

@RequestMapping(value="/reporter/mdateditinput/{action}",method=RequestMethod.POST)
public View attrTemplateEditFormInput(@PathVariable("action")String action,@ModelAttribute AttrTemplateEditForm atef,HttpSession session, HttpServletRequest request) throws Exception {
    if (ident == null || ident.mdAtUtil == null || ident.jspUtil == null || logg == null || ident.au == null) { return new RedirectView("/error",true,false); }
    logg.mdata("attrTemplateEditFormInput: start action = "+action);
    WebId webid = ident.au.check(session,request,"","","ATTR","");
    if (webid.getRedirect()) { return new RedirectView(webid.getGotoview(),true,false); }
    try {
    switch (action) {
      case "cancel":
        clearEditor(session);
        return new RedirectView("/reporter/mdatliststart",true,false);
      case "ok":
        // ok needs the stored action and tree; the control and the node form are not used for
        // saving.
        Object o = session.getAttribute("action");
        Object o1 = session.getAttribute("atajsp");
        if (!(o instanceof String && o1 instanceof AttrJsp)) { logg.mdata("attrTemplateEditFormInput: editor not received from session"); return new RedirectView("/error",true,false); }
        // The posted form replaces the stored one before the check, so a refused save returns to
        // the edit page with the input kept.
        session.setAttribute("atef",atef);
        String checkform = ident.mdAtUtil.checkAttrTemplateEditForm(atef,(String) o);
        // Check and save both report an error as non-empty text. Saving runs only when the check
        // gave "", and either text goes to the session as an ERROR.
        if (checkform.equals("")) { checkform = ident.mdAtUtil.saveAttrTemplate(atef,(String) o,(AttrJsp) o1,webid); }
        if (!checkform.equals("")) {
          ident.jspUtil.jspInfoAddToSession(session,"ERROR",checkform);
          return new RedirectView("/reporter/mdateditstart",true,false);
        }
        ident.jspUtil.jspInfoAddToSession(session,"INFO",TextUtil.text("MDATSAVED"));
        // The editor is cleared only after a successful save; a failed save keeps the tree so it
        // can be corrected.
        clearEditor(session);
        return new RedirectView("/reporter/mdatliststart",true,false);
      default:
        return new RedirectView("/error",true,false);
    }
    } catch (IllegalStateException ise) { return new RedirectView("/error",true,false); }
}

/**
 * A click on a node of the tree: "flip" opens or closes it, "select" makes it the current node
 * and fills the node form with it.
 */
@RequestMapping(value="/reporter/mdatnode/{action}/{loc}",method=RequestMethod.GET)
public View attrTemplateNode(@PathVariable("action")String action,@PathVariable("loc")String loc,HttpSession session, HttpServletRequest request) throws Exception {
    if (ident == null || ident.attrUtil == null || logg == null || ident.au == null) { return new RedirectView("/error",true,false); }
    // substring(1) strips the "_" that treeRows puts in front, so "_" alone stands for the root
    // with location "".
    String location = Otr.fromurl(loc.substring(1));
    logg.mdata("attrTemplateNode: start action = "+action+", location = "+location);
    WebId webid = ident.au.check(session,request,"","","ATTR","");
    if (webid.getRedirect()) { return new RedirectView(webid.getGotoview(),true,false); }
    Object o = session.getAttribute("atajsp");
    Object o1 = session.getAttribute("atajctrl");
    // Node actions need an open editor; without the tree and the control in the session they go to
    // /error.
    if (!(o instanceof AttrJsp && o1 instanceof AttrJspControl)) { return new RedirectView("/error",true,false); }
    switch (action) {
      case "flip":
        // flip changes only the show state of the node, so the next edit page adds or drops the
        // rows of its children.
        ident.attrUtil.ajspFlipShowSubsById((AttrJsp) o,location);
        break;
      case "select":
        ((AttrJspControl) o1).setLocation(location);
        // The node form is refilled from the newly selected node, which drops any unsaved input in
        // it.
        session.setAttribute("atajform",ident.attrUtil.ajspFillFormById((AttrJsp) o,location));
        break;
      default:
        return new RedirectView("/error",true,false);
    }
    return new RedirectView("/reporter/mdateditstart",true,false);
}

/**
 * The node form: "set" changes name and value of the current node, "insertsub"/"insertcur" add a
 * child/sibling, "deletecur"/"deletesubs" remove the node/its children, "template" copies the
 * chosen template under the current node. The template fields posted with it are kept.
 */
@RequestMapping(value="/reporter/mdatnodeinput/{action}",method=RequestMethod.POST)
public View attrTemplateNodeInput(@PathVariable("action")String action,@ModelAttribute AttrTemplateEditForm atef,@ModelAttribute AttrJspForm ajform,HttpSession session, HttpServletRequest request) throws Exception {
    if (ident == null || ident.attrUtil == null || ident.jspUtil == null || logg == null || ident.au == null) { return new RedirectView("/error",true,false); }
    logg.mdata("attrTemplateNodeInput: start action = "+action);
    WebId webid = ident.au.check(session,request,"","","ATTR","");
    if (webid.getRedirect()) { return new RedirectView(webid.getGotoview(),true,false); }
    Object o = session.getAttribute("atajsp");
    Object o1 = session.getAttribute("atajctrl");
    if (!(o instanceof AttrJsp && o1 instanceof AttrJspControl)) { return new RedirectView("/error",true,false); }
    AttrJsp ajsp = (AttrJsp) o;
    AttrJspControl ajctrl = (AttrJspControl) o1;
    // The edit page reads atef only from the session, which is why the posted template fields are
    // stored on every node post.
    session.setAttribute("atef",atef);
    String err = "";
    switch (action) {
      case "set":
        // A refused name or value breaks out and leaves the tree and the location unchanged.
        err = ident.attrUtil.ajspCheckNameValue(ajsp,ajform.getName(),ajform.getValue(),ajctrl.getLocation());
        if (!err.equals("")) { break; }
        ident.attrUtil.ajspSetNameValue(ajsp,ajform.getName(),ajform.getValue(),ajctrl.getLocation());
        // The renamed node is found under its new name from now on.
        String parent = ident.attrUtil.ajspGetParentLocation(ajctrl.getLocation());
        // Example: renaming the node at "a.b" to "c" gives parent "a" and the location "a.c". A
        // top-level node "b" renamed to "c" has parent "" and becomes "c".
        ajctrl.setLocation(parent.equals("") ? ajform.getName() : parent+"."+ajform.getName());
        break;
      case "insertsub":
        // ajspInsertNode receives the control and can move its location; the parent of that
        // location is looked up afterwards.
        err = ident.attrUtil.ajspInsertNode("SUBS",ajctrl,ajsp,ajform);
        // The new child is the current node now: its parent is opened so that it shows.
        ident.attrUtil.ajspGetNodeById(ajsp,ident.attrUtil.ajspGetParentLocation(ajctrl.getLocation())).setShowsubs(true);
        break;
      case "insertcur": err = ident.attrUtil.ajspInsertNode("CURRENT",ajctrl,ajsp,ajform); break;
      case "deletesubs": err = ident.attrUtil.ajspDeleteNode("SUBS",ajctrl,ajsp,ajform); break;
      case "deletecur": err = ident.attrUtil.ajspDeleteNode("CURRENT",ajctrl,ajsp,ajform); break;
      case "template": err = ident.attrUtil.ajspInsertTemplate(ajctrl,ajsp,ajform); break;
      default:
        return new RedirectView("/error",true,false);
    }
    // On error the posted node form is kept, so the input shows again with the message. Otherwise
    // the form is filled from the node at the current location, which set and insertsub may have
    // moved.
    if (!err.equals("")) {
        ident.jspUtil.jspInfoAddToSession(session,"ERROR",err);
        session.setAttribute("atajform",ajform);
    } else {
        session.setAttribute("atajform",ident.attrUtil.ajspFillFormById(ajsp,ajctrl.getLocation()));
    }
    return new RedirectView("/reporter/mdateditstart",true,false);
}

}
