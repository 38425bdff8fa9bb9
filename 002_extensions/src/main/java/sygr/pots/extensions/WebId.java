/*
 * Holds one user's effective rights and the state of the page being built. Many boolean getters do
 * not just return their field: they OR the stored flag with lower flags and with non-empty pattern
 * lists, so rights roll up from the type patterns through report, send and type maintenance to the
 * top flags, and a getter can be true while its field is false. The page part (navigation items,
 * urls) and the stopper part (redirect target, REST error text, HTTP status) are reset by clearJsp
 * and clearStoppers respectively, while identity, rights, login url, theme and messages survive
 * both. setGotoview keeps the redirect flag and model name in step with the target view, and text,
 * list and status accessors map null to "", an empty list or OK.
 */
package sygr.pots.extensions;

import java.io.Serializable;
import java.util.ArrayList;

import org.springframework.http.HttpStatus;

/**
* WebId - Rights and page state of a web session.
* 
* An instance of this class holds the user's authorizations (flags and
* type patterns), the navigation items and messages of the current page,
* and the redirect or REST error state that the authorization check
* leaves for the controller. It is kept in the HttpSession as "webid".
*
*/
public class WebId implements Serializable {

    /**
     * Java serialization checks this number when a stored session restores this object, so builds
     * that read the same stored sessions need the same value.
     */
    private static final long serialVersionUID = 1L;

    /**
    * NaviItem - One navigation link of a page: html is the link text, url its target.
    */
    public static class NaviItem implements Serializable {

        /**
         * NaviItem is serializable too because the naviitems list is a field of WebId and is
         * written out with it.
         */
        private static final long serialVersionUID = 1L;

        private String html = "";
        private String url = "";

        /**
         * Null link text or target becomes "", so a page can render every item without null
         * checks.
         */
        public NaviItem(String html, String url) {
            this.html = (html == null) ? "" : html;
            this.url = (url == null) ? "" : url;
        }

        /**
         * The constructor already stores no null, so this branch only matters for an item whose
         * field became null another way, for example through deserialization.
         */
        public String getHtml() {
            if (html == null) return ""; else return html;
        }

        public String getUrl() {
            if (url == null) return ""; else return url;
        }
    }

    // Identity
    private String username = "";

    // Authorizations - flags
    private boolean authBunch = false;
    /**
     * Fields hold only the directly granted value; for the flags with a derived getter below, read
     * the getter to get the effective right.
     */
    private boolean authRegio = false;
    private boolean authReporter = false;
    private boolean authConfig = false;
    private boolean authConfigDb = false;
    private boolean authConfigDbl = false;
    private boolean authConfigPar = false;
    private boolean authConfigSys = false;
    private boolean authConfigPlg = false;
    private boolean authPauseResume = false;
    private boolean authMonitor = false;
    private boolean authHuman = false;
    private boolean authRole = false;
    private boolean authUser = false;
    private boolean authAlert = false;
    private boolean authAudit = false;
    private boolean authMaster = false;
    private boolean authAttr = false;
    private boolean authBtptlink = false;
    private boolean authPtstlink = false;
    private boolean authRule = false;
    private boolean authBallType = false;
    private boolean authPotType = false;
    private boolean authReport = false;
    private boolean authReportPot = false;
    private boolean authReportBall = false;
    private boolean authSend = false;
    private boolean authSendPot = false;
    private boolean authSendBall = false;

    // Authorizations - type patterns (regular expressions)
    private ArrayList<String> reportPots = new ArrayList<>();
    /**
     * These lists feed the derived flags: a list with at least one entry makes the matching getter
     * true regardless of its stored flag.
     */
    private ArrayList<String> reportBalls = new ArrayList<>();
    private ArrayList<String> sendPots = new ArrayList<>();
    private ArrayList<String> sendBalls = new ArrayList<>();
    private ArrayList<String> maintainPotTypes = new ArrayList<>();
    private ArrayList<String> maintainBallTypes = new ArrayList<>();

    // Page state
    private String currenturl = "";
    /**
     * currenturl and backurl describe the page being built and are emptied by clearJsp; loginurl
     * and theme are not, so they last across pages.
     */
    private String backurl = "";
    private String loginurl = "";
    /**
     * neednavi starts true and clearJsp sets it back to true, so a false set for one page does not
     * carry into the next page once clearJsp runs.
     */
    private boolean neednavi = true;
    private ArrayList<NaviItem> naviitems = new ArrayList<>();
    private String theme = "";

    // Messages
    private String info = "";
    private String warning = "";
    private String error = "";

    // Stoppers - redirect and REST error state
    private boolean redirect = false;
    /**
     * gotomodel is derived by setGotoview; clearStoppers empties it together with redirect and
     * gotoview.
     */
    private String gotomodel = "";
    private String gotoview = "";
    private boolean resterror = false;
    private String resterrortext = "";
    /**
     * OK is the resting status, restored by clearStoppers and returned in place of null.
     */
    private HttpStatus httpstatus = HttpStatus.OK;

    // Page state handling

    public void clearJsp() {
        // Resets what belongs to one page only. Messages are refilled by the authorization check.
        naviitems = new ArrayList<>();
        // A new list replaces the old one instead of clearing it, so a list obtained earlier
        // through getNaviitems keeps its items and is no longer the one addNaviItem appends to.
        neednavi = true;
        currenturl = "";
        backurl = "";
    }

    public void clearStoppers() {
        // Brings every stopper field back to its initial value, so a redirect or REST error set
        // earlier is gone after this call.
        redirect = false;
        gotomodel = "";
        gotoview = "";
        resterror = false;
        resterrortext = "";
        httpstatus = HttpStatus.OK;
    }

    public void addNaviItem(String html, String url) {
        // Guards against a null list, which only a path other than the setters and clearJsp, such
        // as deserialization, could leave.
        if (naviitems == null) naviitems = new ArrayList<>();
        // Items are appended in call order and duplicates are kept.
        naviitems.add(new NaviItem(html, url));
    }

    // Getters and setters

    public String getUsername() {
        if (username == null) return ""; else return username;
    }
    public void setUsername(String s) {
        if (s == null) username = ""; else username = s;
    }

    // Flags that the authorization check sets directly

    public boolean getAuthConfigDb() {
        return authConfigDb;
    }
    public void setAuthConfigDb(boolean b) {
        authConfigDb = b;
    }

    public boolean getAuthConfigDbl() {
        return authConfigDbl;
    }
    public void setAuthConfigDbl(boolean b) {
        authConfigDbl = b;
    }

    public boolean getAuthConfigPar() {
        return authConfigPar;
    }
    public void setAuthConfigPar(boolean b) {
        authConfigPar = b;
    }

    public boolean getAuthConfigSys() {
        return authConfigSys;
    }
    public void setAuthConfigSys(boolean b) {
        authConfigSys = b;
    }

    public boolean getAuthConfigPlg() {
        return authConfigPlg;
    }
    public void setAuthConfigPlg(boolean b) {
        authConfigPlg = b;
    }

    public boolean getAuthPauseResume() {
        return authPauseResume;
    }
    public void setAuthPauseResume(boolean b) {
        authPauseResume = b;
    }

    public boolean getAuthMonitor() {
        return authMonitor;
    }
    public void setAuthMonitor(boolean b) {
        authMonitor = b;
    }

    public boolean getAuthRole() {
        return authRole;
    }
    public void setAuthRole(boolean b) {
        authRole = b;
    }

    public boolean getAuthUser() {
        return authUser;
    }
    public void setAuthUser(boolean b) {
        authUser = b;
    }

    public boolean getAuthAlert() {
        return authAlert;
    }
    public void setAuthAlert(boolean b) {
        authAlert = b;
    }

    public boolean getAuthAudit() {
        return authAudit;
    }
    public void setAuthAudit(boolean b) {
        authAudit = b;
    }

    // Flags that are also derived: the getter returns the stored value, or the value that
    // follows from the flags and patterns above.

    public boolean getAuthReportPot() {
        // Example: with authReportPot false and reportPots holding one pattern, this returns true.
        return authReportPot || !getReportPots().isEmpty();
    }
    public void setAuthReportPot(boolean b) {
        authReportPot = b;
    }

    public boolean getAuthReportBall() {
        return authReportBall || !getReportBalls().isEmpty();
    }
    public void setAuthReportBall(boolean b) {
        authReportBall = b;
    }

    /**
     * Effective report right: true if set directly or if either report getter below is true,
     * pattern lists included.
     */
    public boolean getAuthReport() {
        return authReport || getAuthReportPot() || getAuthReportBall();
    }
    /**
     * Setting false here does not hide the right while getAuthReportPot or getAuthReportBall is
     * true; the setter only changes the directly granted part.
     */
    public void setAuthReport(boolean b) {
        authReport = b;
    }

    public boolean getAuthSendPot() {
        return authSendPot || !getSendPots().isEmpty();
    }
    public void setAuthSendPot(boolean b) {
        authSendPot = b;
    }

    public boolean getAuthSendBall() {
        return authSendBall || !getSendBalls().isEmpty();
    }
    public void setAuthSendBall(boolean b) {
        authSendBall = b;
    }

    /**
     * Same rollup as getAuthReport, for sending: any send pattern or send flag makes it true.
     */
    public boolean getAuthSend() {
        return authSend || getAuthSendPot() || getAuthSendBall();
    }
    public void setAuthSend(boolean b) {
        authSend = b;
    }

    public boolean getAuthPotType() {
        return authPotType || !getMaintainPotTypes().isEmpty();
    }
    public void setAuthPotType(boolean b) {
        authPotType = b;
    }

    public boolean getAuthBallType() {
        return authBallType || !getMaintainBallTypes().isEmpty();
    }
    public void setAuthBallType(boolean b) {
        authBallType = b;
    }

    /**
     * Pot type maintenance alone implies this link right; ball type maintenance does not, unlike
     * getAuthBtptlink below.
     */
    public boolean getAuthPtstlink() {
        return authPtstlink || getAuthPotType();
    }
    public void setAuthPtstlink(boolean b) {
        authPtstlink = b;
    }

    /**
     * Either type maintenance right implies this one, including through a non-empty maintenance
     * pattern list.
     */
    public boolean getAuthBtptlink() {
        return authBtptlink || getAuthBallType() || getAuthPotType();
    }
    public void setAuthBtptlink(boolean b) {
        authBtptlink = b;
    }

    public boolean getAuthRule() {
        return authRule || getAuthBallType() || getAuthPotType();
    }
    public void setAuthRule(boolean b) {
        authRule = b;
    }

    public boolean getAuthAttr() {
        return authAttr || getAuthBallType() || getAuthPotType();
    }
    public void setAuthAttr(boolean b) {
        authAttr = b;
    }

    /**
     * Any of the master-data rights below implies master; several terms overlap, since
     * getAuthAttr, getAuthRule and the link getters already include the two type rights.
     */
    public boolean getAuthMaster() {
        return authMaster || getAuthAttr() || getAuthBtptlink() || getAuthPtstlink()
            || getAuthRule() || getAuthBallType() || getAuthPotType();
    }
    public void setAuthMaster(boolean b) {
        authMaster = b;
    }

    /**
     * Reads the five configuration sub-flags as raw fields, which gives the same result as their
     * getters because those have no derived part.
     */
    public boolean getAuthConfig() {
        return authConfig || authConfigDb || authConfigDbl || authConfigPar || authConfigSys
            || authConfigPlg;
    }
    public void setAuthConfig(boolean b) {
        authConfig = b;
    }

    /**
     * Any one of the role, user, alert or audit rights implies the human right.
     */
    public boolean getAuthHuman() {
        return authHuman || authRole || authUser || authAlert || authAudit;
    }
    public void setAuthHuman(boolean b) {
        authHuman = b;
    }

    /**
     * Example: only authConfigDb set makes getAuthConfig true, which makes this true, which in
     * turn makes getAuthBunch true.
     */
    public boolean getAuthRegio() {
        return authRegio || getAuthConfig() || authMonitor || authPauseResume || getAuthHuman();
    }
    public void setAuthRegio(boolean b) {
        authRegio = b;
    }

    /**
     * Example: a single entry in reportPots makes getAuthReportPot, then getAuthReport, then this
     * getter true.
     */
    public boolean getAuthReporter() {
        return authReporter || getAuthMaster() || getAuthReport();
    }
    public void setAuthReporter(boolean b) {
        authReporter = b;
    }

    /**
     * Top of this rollup; example: a single maintainPotTypes entry reaches here through
     * getAuthPotType, getAuthMaster and getAuthReporter.
     */
    public boolean getAuthBunch() {
        return authBunch || getAuthRegio() || getAuthReporter();
    }
    public void setAuthBunch(boolean b) {
        authBunch = b;
    }

    // Type patterns

    public ArrayList<String> getReportPots() {
        // Creates the list on first use if null, so callers get a list they can add to; the
        // returned list is the stored one, so changes to it change the derived rights.
        if (reportPots == null) reportPots = new ArrayList<>();
        return reportPots;
    }
    public void setReportPots(ArrayList<String> s) {
        // The given list is stored as is, not copied, so later changes the caller makes to it show
        // up here; setNaviitems copies instead.
        if (s == null) reportPots = new ArrayList<>(); else reportPots = s;
    }
    public void addReportPots(String s) {
        // Null patterns are dropped; duplicates are not checked and are kept.
        if (s == null) return;
        getReportPots().add(s);
    }

    public ArrayList<String> getReportBalls() {
        if (reportBalls == null) reportBalls = new ArrayList<>();
        return reportBalls;
    }
    public void setReportBalls(ArrayList<String> s) {
        if (s == null) reportBalls = new ArrayList<>(); else reportBalls = s;
    }
    public void addReportBalls(String s) {
        if (s == null) return;
        getReportBalls().add(s);
    }

    public ArrayList<String> getSendPots() {
        if (sendPots == null) sendPots = new ArrayList<>();
        return sendPots;
    }
    public void setSendPots(ArrayList<String> s) {
        if (s == null) sendPots = new ArrayList<>(); else sendPots = s;
    }
    public void addSendPots(String s) {
        if (s == null) return;
        getSendPots().add(s);
    }

    public ArrayList<String> getSendBalls() {
        if (sendBalls == null) sendBalls = new ArrayList<>();
        return sendBalls;
    }
    public void setSendBalls(ArrayList<String> s) {
        if (s == null) sendBalls = new ArrayList<>(); else sendBalls = s;
    }
    public void addSendBalls(String s) {
        if (s == null) return;
        getSendBalls().add(s);
    }

    public ArrayList<String> getMaintainPotTypes() {
        if (maintainPotTypes == null) maintainPotTypes = new ArrayList<>();
        return maintainPotTypes;
    }
    public void setMaintainPotTypes(ArrayList<String> s) {
        if (s == null) maintainPotTypes = new ArrayList<>(); else maintainPotTypes = s;
    }
    public void addMaintainPotTypes(String s) {
        if (s == null) return;
        getMaintainPotTypes().add(s);
    }

    public ArrayList<String> getMaintainBallTypes() {
        if (maintainBallTypes == null) maintainBallTypes = new ArrayList<>();
        return maintainBallTypes;
    }
    public void setMaintainBallTypes(ArrayList<String> s) {
        if (s == null) maintainBallTypes = new ArrayList<>(); else maintainBallTypes = s;
    }
    public void addMaintainBallTypes(String s) {
        if (s == null) return;
        getMaintainBallTypes().add(s);
    }

    // Page state

    public String getCurrenturl() {
        if (currenturl == null) return ""; else return currenturl;
    }
    public void setCurrenturl(String s) {
        if (s == null) currenturl = ""; else currenturl = s;
    }

    public String getBackurl() {
        if (backurl == null) return ""; else return backurl;
    }
    public void setBackurl(String s) {
        if (s == null) backurl = ""; else backurl = s;
    }

    public String getLoginurl() {
        if (loginurl == null) return ""; else return loginurl;
    }
    public void setLoginurl(String s) {
        if (s == null) loginurl = ""; else loginurl = s;
    }

    public boolean getNeednavi() {
        return neednavi;
    }
    public void setNeednavi(boolean b) {
        neednavi = b;
    }

    /**
     * Lazy creation here means this never returns null, even for an object whose list field was
     * null.
     */
    public ArrayList<NaviItem> getNaviitems() {
        if (naviitems == null) naviitems = new ArrayList<>();
        return naviitems;
    }
    public void setNaviitems(ArrayList<NaviItem> s) {
        // The list is copied, so a copied WebId does not share its items with the source.
        if (s == null) naviitems = new ArrayList<>(); else naviitems = new ArrayList<>(s);
    }

    public String getTheme() {
        if (theme == null) return ""; else return theme;
    }
    public void setTheme(String s) {
        if (s == null) theme = ""; else theme = s;
    }

    // Messages

    public String getInfo() {
        // Messages are not reset by clearJsp or clearStoppers; this object keeps them until a
        // setter changes them.
        if (info == null) return ""; else return info;
    }
    public void setInfo(String s) {
        if (s == null) info = ""; else info = s;
    }

    public String getWarning() {
        if (warning == null) return ""; else return warning;
    }
    public void setWarning(String s) {
        if (s == null) warning = ""; else warning = s;
    }

    public String getError() {
        if (error == null) return ""; else return error;
    }
    public void setError(String s) {
        if (s == null) error = ""; else error = s;
    }

    // Stoppers

    public boolean getRedirect() {
        // Set by setGotoview together with the model name; setting it alone leaves gotomodel
        // unchanged.
        return redirect;
    }
    public void setRedirect(boolean b) {
        redirect = b;
    }

    public String getGotomodel() {
        if (gotomodel == null) return ""; else return gotomodel;
    }
    public void setGotomodel(String s) {
        if (s == null) gotomodel = ""; else gotomodel = s;
    }

    public String getGotoview() {
        if (gotoview == null) return ""; else return gotoview;
    }
    public void setGotoview(String s) {
        // A target view raises the redirect and gives the matching ModelAndView name; "" means
        // no redirect.
        if (s == null) gotoview = ""; else gotoview = s;
        // Example: setGotoview("home") gives redirect true and gotomodel "redirect:home";
        // setGotoview("") or null clears both. Writing redirect or gotomodel through their own
        // setters afterwards overrides what this derived.
        if (gotoview.equals("")) {
            redirect = false;
            gotomodel = "";
        }
        else {
            redirect = true;
            gotomodel = "redirect:" + gotoview;
        }
    }

    public boolean getResterror() {
        return resterror;
    }
    public void setResterror(boolean b) {
        resterror = b;
    }

    public String getResterrortext() {
        if (resterrortext == null) return ""; else return resterrortext;
    }
    public void setResterrortext(String s) {
        if (s == null) resterrortext = ""; else resterrortext = s;
    }

    /**
     * Null is reported as OK, the same value clearStoppers restores.
     */
    public HttpStatus getHttpstatus() {
        if (httpstatus == null) return HttpStatus.OK; else return httpstatus;
    }
    public void setHttpstatus(HttpStatus s) {
        if (s == null) httpstatus = HttpStatus.OK; else httpstatus = s;
    }
}
