package sygr.pots.app.util;

import jakarta.servlet.http.HttpSession;

import java.util.ArrayList;
import java.util.HashMap;

import sygr.pots.app.model.SysDb;
import sygr.pots.app.model.SysIdent;
import sygr.pots.app.model.config.ConfigCatcherDbLink;
import sygr.pots.app.model.config.ConfigDatabases;
import sygr.pots.app.model.config.ConfigDbParams;
import sygr.pots.app.model.config.ConfigStoreTypeDbLink;
import sygr.pots.app.model.config.ConfigStoreTypes;
import sygr.pots.app.model.config.ConfigSysParams;
import sygr.pots.app.model.config.ConfigSystems;
import sygr.pots.app.model.config.MsgConv;
import sygr.pots.app.model.form.SetupBasicInputForm;
import sygr.pots.app.model.master.AttrTemplate;
import sygr.pots.app.model.trans.InternalMessage;
import sygr.pots.app.repository.EntityRepo;
import sygr.pots.app.service.content.DbCtStressTest;
import sygr.pots.extensions.WebId;

/**
 * This class implements all methods called from JSP pages during setup, 
 * in order to keep the JSP code short as possible, for not to make the 
 * JSP "programming" needed.
 */
public class JspUtil {

    /** the Ident object of the starter system */
    Ident ident = null;
    
    /** LogUtil, as always */
    LogUtil logg = null;
    
    /** true if some critical error occurred */
    boolean error = false;    
    
    //**********************************************************************************
    // Initialization
    //**********************************************************************************    

    /**
     * Creates the JspUtil object, using the starter system's Ident class
     * instance as a source of all needed tools
     * <p>
     * @param ident the Ident object of the starter system
     */
    public JspUtil(Ident ident) {
        
        // Test ident - if null, there's a major problem
        if(ident == null) {
            // logg stays null here. Methods that test error first return an empty string, an empty
            // map or false.
            error = true;
            return;
        }
        
        // Here starts the real action
        this.ident = ident;
        
        // If no logg object in the Ident, create one - just for the case
        logg = (ident.logg == null ? new LogUtil(ident) : ident.logg);         
            
    }//constructor
    
    
    //**********************************************************************************
    // From basic input form      
    //**********************************************************************************    
    
    /**
     * List databases to choose from and return the results as a HashMap. 
     * The schema is such that KEY: DBid, VALUE - DBid and description
     * of the db
     * <p>
     * @param exclude exclude the given DBid from the list
     * @return list of databases as a HashMap
     */
    public HashMap<String,String> dblistActive(String exclude) {        
        // If exclude is null, just initialize to empty string
        if(exclude == null)
            exclude = "";
        
        HashMap<String,String> ret = new HashMap<>();
        if(error)
            return ret;
        
        // Test the object parameter here
        if(ident.configRepo == null)
            return ret;
        
        // Read the list of databases
        ArrayList<ConfigDatabases> cdbl = ident.configRepo.dbList(127, "", "", 0);
        // A null or empty list gives an empty map, so the page offers no choices.
        if(cdbl == null || cdbl.size() == 0)
            return ret;
        
        // Only ACTIVE databases are listed, and the one whose id equals exclude is left out. Null
        // exclude was replaced above so equals is never given null.
        for(ConfigDatabases cdb : cdbl) {
            // When we generate the HashMap, exclude the db given as parameter
            // Also, include only ACTIVE dbs
            if(cdb.getDbid().equals(exclude) || !cdb.getDbstatus().equals("ACTIVE"))
                continue;
            
            // Example: dbid DB1 with description Main gives key DB1 and value "DB1 Main". A
            // repeated dbid overwrites the earlier entry, and HashMap keeps no order.
            ret.put(cdb.getDbid(), cdb.getDbid() + " " + cdb.getDescription());
        }
        
        return ret;                        
    }//dblist
    

     /**
      * List the AttrTemplate records found in the standard database, and return it as
      * a HashMap for the JSP to show these to the operators to choose.
      * <p>
      * @return HashMap as described above; key - id, value - id and description
      */
     public HashMap<String,String> ajspTemplateList() {

        HashMap<String,String> ret = new HashMap<>();
        if(error)
            return ret;

        // The EntityRepo used for database I/O
        EntityRepo er = ident.eru.getErStandard(Constants2.DBDEFAULTCONNECT);
        if(er.noConnections())
            return ret;        
        
        // Get the list of all records
        ArrayList<AttrTemplate> atl = er.readAttrTemplateBy("","");
        if(atl == null || atl.size() == 0)
            return ret;
        
        for(AttrTemplate at : atl) {
            // Example: id T1 with description Basic gives "T1 - Basic". A repeated id overwrites
            // the earlier entry.
            ret.put(at.getId(), at.getId() + " - " + at.getDescription());
        }
        
        er.destroy();
        return ret;
     }
    
    
    /**
     * Check the input form - the basic part - which is used in the
     * initialization/join process - and return a string. If everything is
     * OK, return an empty string, else return the message of the check that
     * failed. Also compares the adminpw1 fields.
     * <p>
     * Advanced: if launched from "join", we have a different set of checks,
     * because that time the only check is whether the record is inactive and
     * contains no server name and application name.
     * <p>
     * @param bif the SetupBasicInputForm object being filled from the JSP page
     * @param decision the key, what we are intended to initialize as, i.e.
     * bunch/regio/join
     * @return the message of the failed test, or empty string
     */
    public String checkBasicInputForm(SetupBasicInputForm bif, String decision) {
        // The text we return - by default empty, because that means everything's okay
        String ret;
        
        // Deny anything if there's an error in util construction
        if(error)
            return TextUtil.text("FATAL_ERROR");
        
        // Test parameters
        if(bif == null || decision == null)
            return TextUtil.text("FATAL_ERROR");
        
        logg.init("Start checking BIF");
        
        // First test - check the database connections
        logg.init("going to check database connectivity");
        ret = checkBasicInputFormDb(bif);
        // A null result is treated as success. Connectivity is checked before any field, so its
        // message takes precedence over every field error.
        if(ret == null)
            ret = "";
        if(!ret.equals(""))
            return ret;
        
        // Last database-related test - if the setupdb field is not true, then 
        // check whether the first db listed got formatted 
        if(!bif.getSetupdb() && !ident.dbutil.checkDbFormatted(bif))
            return TextUtil.text("BIFCHECKDBNOTFORMATTED");
        
        // Test first the SysId - obligatory
        if(bif.getSysid().equals("")) {
            logg.init("ERROR: no SysId");
            return TextUtil.text("BIFCHECKERRORSYSID");
        }
        
        // If decision is other than JOIN then perform checks and proceed
        if(!decision.equals("join")) {
            logg.init("Decision was: new BUNCH or REGIO");
            // System name - obligatory
            if(bif.getSysname().equals("")) {
                logg.init("ERROR: system name is obligatory");
                return TextUtil.text("BIFCHECKERRORSYSNAME");
            }
            // Test the system name for invalid (i.e. forbidden characters)
            if(!Otr.valid(bif.getSysname())) {
                logg.init("ERROR: system name contains invalid characters");
                return TextUtil.text("INVALIDCHAR");
            }
            // Admin password - obligatory
            if(bif.getAdminpw1().equals("")) {
                logg.init("ERROR: admin password is obligatory");
                return TextUtil.text("BIFCHECKERRORADPW1");
            }   
            // Admin password matching
            if(!bif.getAdminpw1().equals(bif.getAdminpw2())){
                logg.init("ERROR: admin password does not match");
                return TextUtil.text("BIFCHECKERRORADPW2");
            }
            // Database name/id
            if(bif.getDbname().equals("")) {
                logg.init("ERROR: database name is obligatory");
                return TextUtil.text("BIFCHECKERRORDBNAME");
            }
            // Test the dbname for invalid characters
            if(!Otr.valid(bif.getDbname())) {
                logg.init("ERROR: database name contains invalid characters");
                return TextUtil.text("INVALIDCHAR");
            }   
            // Registration key validation
            ident.reg = MasterDataAtUtil.getRegInfo(bif.getRegkey(),bif.getServername(),logg);
             
            // Domain must correspond to the registration
            if(!ident.reg.correctdomain) {
                // ident.reg was already replaced by the call above, so it keeps the new
                // registration info even when this method returns an error.
                logg.init("ERROR: domain does not correspond to registration");
                return TextUtil.text("INVALIDDOMAIN");
            }   
            // registration key expiration
            if(ident.reg.expired || ident.reg.expiredwithingrace) {
                // A key that has only expired within its grace period is rejected here as well.
                logg.init("ERROR: registration key expired");
                return TextUtil.text("REGKEYEXPIRED");
            }            
        }//if we are about to initialize as new BUNCH or REGIO
        else {
            // The join path skips the system name, admin password and database name checks. Only
            // the existing records in the chosen database are checked.
            logg.init("JOIN: going to check REGIO");
            // Checks related to joining system - the only allowed case is
            // when the system is an inactive one
            String joinchk = checkJoinedSystem(bif);
            // A null result counts as success, the same as an empty string.
            if(joinchk == null)
                joinchk = "";
            logg.init("checkBasicInputForm return text =  " + joinchk);
            if(!joinchk.equals(""))
                return joinchk;                        
        }//else
                        
        // Ok everything's checked
        logg.init("BIF checked successfully");
        ret = "";
        return ret;
    }//checkBasicInputForm

    
    /**
     * Checks whether the joined system is correct, and/or the registration 
     * is correct.
     * <p>
     * @param bif the SetupBasicInputForm object being filled from the JSP page
     * @return the message of the failed test, or empty string
     */  
    private String checkJoinedSystem(SetupBasicInputForm bif) {
        // Deny anything if there's an error in util construction
        if(error)
            return TextUtil.text("FATAL_ERROR");
        
        // Test parameters
        if(bif == null)
            return TextUtil.text("FATAL_ERROR");
        
        // Test utils in ident
        if(ident.dbutil == null || ident.logg == null || ident.eru == null)
            return TextUtil.text("FATAL_ERROR");

        // Connect to the database        
        EntityRepo er = ident.eru.getErFromBif(bif, Constants2.DBDEFAULTCONNECT);
        
        // Can't create connections to the database -> error
        if(er.noConnections()) 
            return TextUtil.text("BIFCHECKERRORDB");
        
        // Get the list of system records identified by the SysId
        ArrayList<ConfigSystems> csl = er.readConfigSystemsBy("sysid", bif.getSysid());
        
        // Every return from here on destroys er first, and any new exit should do the same.
        if(csl == null || csl.size() == 0) {
            logg.init("ERROR: new join system not found in the database");
            er.destroy();
            return TextUtil.text("BIFCHECKERRORJOINTAB");
        }
        // Get the single record - if not found, also a problem
        try {
            // Only the first record with this SysId is considered. A null status makes equals
            // throw, and the catch below reports that as a missing record.
            ConfigSystems cs = csl.get(0);
            if(cs == null) {
                logg.init("ERROR: new join system not found in the database");
                er.destroy();
                return TextUtil.text("BIFCHECKERRORJOINTAB");
            }
            
            // Check whether the record is of type INACTIVE - if not, we deny
            // the join of this system            
            if(!cs.getSysstatus().equals("INACTIVE")) {
                logg.init("ERROR: new join system by record is not inactive ");
                er.destroy();
                return TextUtil.text("BIFCHECKERRORJOINTAB");
            }
            
        }
        catch(Exception e) {
            logg.init("ERROR: new join system not found in the database");
            er.destroy();
            return TextUtil.text("BIFCHECKERRORJOINTAB");
        }
        
        // Get the system parameter record now, to check the URL/App field for
        // blank
        ArrayList<ConfigSysParams> cpl = er.readConfigSysParamsBy("sysid", bif.getSysid());
        
        if(cpl == null || cpl.size() == 0) {
            logg.init("ERROR: new join system parameters not found in the database");
            er.destroy();
            return TextUtil.text("BIFCHECKERRORJOINTAB");
        }
        // Get the single SysParams record - if not found, also a problem
        try {
            ConfigSysParams cp = cpl.get(0);
            if(cp == null) {
                logg.init("ERROR: new join system parameters not found in the database");
                er.destroy();
                return TextUtil.text("BIFCHECKERRORJOINTAB");
            }
            
            // Check whether the URL/App parameters are blank; if not, deny the join
            String pu = cp.getUrl().trim();
            // trim throws on a null URL or app name. The catch reports that as a missing record,
            // so the join is denied.
            String pa = cp.getAppname().trim();
            // Both fields must be blank. A filled URL or app name means the record is already
            // taken by a running system, so the join is refused.
            if(!pu.equals("") || !pa.equals("")) {
                logg.init("ERROR: new join system parameter record is used already");
                er.destroy();
                return TextUtil.text("BIFCHECKERRORJOINTAB");
            }
            
        }
        catch(Exception e) {
            logg.init("ERROR: new join system parameters not found in the database");
            er.destroy();
            return TextUtil.text("BIFCHECKERRORJOINTAB");
        }

        // Check the registration stored in the database
        ident.reg = MasterDataAtUtil.getRegInfoFromDb(er, logg, bif.getServername());
        
        // Join uses the registration stored in the database instead of the form key. Only the
        // domain is checked on this path; the expiry flags are not examined.
        if(!ident.reg.correctdomain) {
            logg.init("ERROR: domain does not correspond to registration");
            er.destroy();
            return TextUtil.text("INVALIDDOMAIN");
        }          
        
        er.destroy();
        return "";
    }//checkJoinedSystem

    
    /**
     * Only checks the database connectivity.
     * Test whether the databases are available. If not, return a related 
     * message. If all are OK, return an empty string. The results of this 
     * check are added to overall checking results.
     * <p>
     * @param bif the SetupBasicInputForm object being filled from the JSP page
     * @return the message of the failed test, or empty string
     */       
    public String checkBasicInputFormDb(SetupBasicInputForm bif) {
        
        // Deny anything if there's an error in util construction
        if(error)
            return TextUtil.text("FATAL_ERROR");
        
        // Test parameters
        if(bif == null)
            return TextUtil.text("FATAL_ERROR");
        
        logg.init("Checking the database connection:");

        // Any non-empty connection list counts as success. Null or empty gives the database error
        // message.
        ArrayList<Object> col = ident.dbutil.getConnectionList(bif, true);
        
        if(col == null || col.size() == 0)
            return TextUtil.text("BIFCHECKERRORDB");
        
        return "";        
    }//checkBasicInputFormDb

    
    /**
     * Save the form input data. If it can be saved, set the SysIdent in 
     * the ident, as well as the system status to CONFIGURED. If saving fails,
     * return <b>false</b>.
     * <p>
     * @param bif the SetupBasicInputForm object being filled from the JSP page
     * @param decision the key, what we are intended to initialize as, i.e.
     * bunch/regio/join
     * @param session the current JSP session
     * @return true if save was OK, else false
     */    
    public boolean saveBasicInputForm(SetupBasicInputForm bif, String decision, HttpSession session) {
        // Default is false - if something will be OK, return will be true
        logg.init("JspUtil.saveBasicInputForm: check error flag");
        if(error)
            return false;
        
        logg.init("JspUtil.saveBasicInputForm: check bif, decision, session");
        // Test parameters
        if(bif == null || decision == null || session == null)
            return false;       
        
        logg.init("JspUtil.saveBasicInputForm: check ident.objectMapper");
        // Other tests
        if(ident.objectMapper == null)
            return false;    
        
        logg.init("Saving BIF");
        
        //************************************************************************************
        // Create and fill the SysIdent
        //************************************************************************************
        
        logg.init("Creating a new SysIdent");
        SysIdent si = new SysIdent();
        si.setSysid(bif.getSysid());
        si.setSysname(bif.getSysname());
        // Join and any unknown decision get an empty systype in config.json.
        switch(decision){
            case "bunch": si.setSystype("BUNCH"); break;
            case "regio": si.setSystype("REGIO"); break;
            // For for case of e.g. join - nothing can be set this time :)
            default: si.setSystype(""); break;
        }
        // As this is the first stage of initialization, the store type
        // can be anything, so leave it empty
        si.setStoretype("");
        
        // Save the system identification info to JSON file
        // Now use the dbutil, which uses the objectMapper too
        logg.init("Saving SysIdent to config.json file");
        // config.json is written first. If that fails, nothing is written to the database and
        // setConfigured is never reached.
        if(!ident.dbutil.saveConfigJson(si)) {
            logg.error("", "Error writing config.json", null);     
            return false;
        }    
        
        //************************************************************************************
        // Create database contents, to save to database files
        // Fill dbs list for
        //    -- initialize database 
        //    -- save DB schema JSON
        //************************************************************************************
        if((decision.equals("regio") || decision.equals("bunch")) && bif.getSetupdb()) {
            logg.init("Initializing database tables");
            // Tables are created only for a new BUNCH or REGIO with setupdb set. A join never
            // creates tables here.
            if(!ident.dbutil.initializeDatabase(bif)){
                logg.error("", "Error initializing the database.", null);                
                return false;
            }
        }
        
        // db.json is written for every decision, including join.
        logg.init("Saving DB data to db.json file");
        // Now use the dbutil, which uses the objectMapper too
        if(!ident.dbutil.saveDbJson(bif)) {
            logg.error("", "Error writing db.json", null);
            return false;
        }
                        
        //************************************************************************************
        // Fill and save entities to database
        //************************************************************************************
        
            logg.init("Saving basic data to database");
            // A failed save stops the setup before SysIdent, CONFIGURED and startup.
            if(!saveSystemBasicsToDb(bif, decision, session)) {
                logg.error("", "Error saving the system basics to the database", null);
                return false;
            }
        
        // Set the SysIdent in Ident
        logg.init("Setting SysIdent in Ident");
        ident.setSysIdent(si);
        
        // Change the sys status to CONFIGURED
        logg.init("Changing the system to CONFIGURED");
        ident.setConfigured(true);
                
        //************************************************************************************
        // Start up our core service engines now
        //************************************************************************************
        
        logg.init("Starting up the engines...");
        ident.startup();
        
        // In case of JOIN message Regio that we are started and we are ready 
        // to accept data...
        if(decision.equals("join")) {
            
            // Without an imu, neither the status message to the REGIO systems nor the config
            // reload below is run.
            if(ident.imu == null)
                logg.init("ident.imu null, cannot send internal messages");
            else {
                logg.init("Sending message to Regio that we are started");            
                InternalMessage msg = new InternalMessage();
                msg.setSendersysid(bif.getSysid());
                msg.setMsgtype("SYSSTATUS_CHANGED");
                msg.addparam("NEWSYSTEM", bif.getSysid());
                msg.addparam("URL", bif.getUrl());
                msg.addparam("APPNAME", bif.getApp());
                msg.addparam("VERSION", String.valueOf(ident.getVersion()));
                // addressed to all other active REGIO systems            
                logg.init("Triggering message sender, addressee: all active Regios");            
                ident.imu.send("REGIO", "", msg, false, true);
                logg.init("Message sent");

                // !!! UPDATE CONFIGURATION OF THIS SYSTEM WITH THE NEW DATA WE HAVE 
                InternalMessage msg1 = new InternalMessage();
                msg1.setMsgtype("RELOADCONFIG");
                // dummy params because reloadConfig wants these parameters to tell which system to reload the info of
                msg1.addparam("CONFIGCHANGESYSTEM", "");        
                msg1.addparam("CONFIGCHANGESYSPARAM", "");  
                ident.reloadConfig(msg1);            
            }
        }
        
        // If we are Regio or Bunch now, then clean up the tables from old systems
        // we no longer use
        if(decision.equals("regio") || decision.equals("bunch")) {            
            logg.init("Clean up old central systems...");
            // This runs after ident.startup() because cleanOldSystems needs ident.configRepo and
            // returns without doing anything while it is null.
            cleanOldSystems(bif);            
        }
        
        // Initialize default data - e.g. content for stressTest system type
        initializeContent();
        
        // Log the resulting system configuration
        logSystemRecords();
        
        logg.init("SYSTEM INITIAL SETUP COMPLETED");
        // Init phase ready, switch off
        if(ident.lf != null)
            ident.lf.switchInit(false);        
        
        // If reached here, then RETURN TRUE - everything was saved, config is created
        return true;        
    }   
    
        
    //**********************************************************************************    
    //
    //  Quick methods 
    //
    //**********************************************************************************    
    
    /**
     * Return database driver for the given database type - this is needed
     * by the JSP pages 
     * <p>
     * @param dbtype the database type string
     */     
    public String getSqlDbDriver(String dbtype) {
        String ret = "";
        if(error)
            return ret;
        
        if(dbtype == null)
            return ret;
        
        if(ident.dbutil == null)
            return ret;
        
        return ident.dbutil.getSqlDbDriver(dbtype);
    } 
    
    
    /**
     * Return database prefix for the given database type - this is needed
     * by the JSP pages. It is used to generate the default url for the db.
     * <p>
     * @param dbtype the database type string
     */     
    public String getSqlDbPrefix(String dbtype) {
        String ret = "";
        if(error)
            return ret;
        
        if(dbtype == null)
            return ret;
        
        if(ident.dbutil == null)
            return ret;
        
        return ident.dbutil.getSqlDbPrefix(dbtype);
    }     
    

    /**
     * Construct the application web root URL string based on the given
     * parameters. This function makes the construction logic well-testable, as
     * well as keeps the parameters grouped and treated in one unified place
     * in the code.
     * <p>
     * Example: http://localhost:8080
     * <p>
     * IMPORTANT: path without trailing slash!
     * <p>
     * @param scheme http or https 
     * @param server server name as string, e.g. "localhost" 
     * @param port port number, as int;
     * @return the application web root URL, without trailing slash
     */
    public String getAppUrl(String scheme, String server, int port) {
        // Test the parameters    
        String ret = "";
        if(error)
            return ret;
        
        // A null scheme or server gives an empty string, not a partial URL.
        if(scheme == null || server == null)
            return ret;
        
        ret = scheme + "://";
        ret += server;
        if(port > 0)        
            ret += ":" + port;
        
        return ret;
    }
       
    
    /**
     * Clear all session stored info data items - used when a new page is 
     * loaded to clear up old info that otherwise would show up on the page.
     * <p>
     * @param session the current JSP session object
     */
    public void jspInfoClearSession(HttpSession session) {        
        if(error)
            return;
        
        if(session == null)
            return;
        
        // IllegalStateException comes from an already invalidated session. It is swallowed so the
        // page keeps rendering.
        try {
            session.removeAttribute("ERROR");
            session.removeAttribute("WARNING");
            session.removeAttribute("INFO");

            // Clear the webid - if any            
            Object o = session.getAttribute("webid");
            WebId w = o instanceof WebId ? (WebId)o : null;
            if(w != null) {
                w.setError("");
                w.setInfo("");
                w.setWarning("");
                session.setAttribute("webid", w);
            }
        }
        catch(IllegalStateException e) {} 
    }//jspInfoClearSession    
    
    
    /**
     * Adds or changes the session stored info data. The <b>type</b> is the 
     * session attribute name, and <b>text</b> is the attribute value.
     * <p>
     * @param session the current JSP session object
     * @param type the type of info being added like WARNING, ERROR, INFO
     * @param text the text of the info being added
     */
    public void jspInfoAddToSession(HttpSession session, String type, String text) {        
        if(error)
            return;
        
        if(session == null)
            return;
        
        // A null or empty type is ignored because it becomes the session attribute name.
        if(type == null || type.equals(""))
            return;
        
        // Only null text is rejected. An empty text is stored and overwrites the previous value.
        if(text == null)
            return;
        
        try {
            session.setAttribute(type, text);
            
            // Build message also into webid - if any
            Object o = session.getAttribute("webid");
            WebId w = o instanceof WebId ? (WebId)o : null;
            if(w != null) {
                // The severity order is that ERROR clears warning and info, WARNING clears info,
                // and INFO clears nothing. A lower level added later does not clear a higher one
                // already set. Any other type is stored only as a plain session attribute and
                // leaves webid unchanged.
                switch(type) {
                    case "INFO": 
                        w.setInfo(text); 
                        session.setAttribute("webid", w);
                        break;
                    case "WARNING":
                        w.setWarning(text);
                        w.setInfo("");                        
                        session.setAttribute("webid", w);
                        session.removeAttribute("INFO");
                        break;
                    case "ERROR": 
                        w.setError(text);
                        w.setInfo("");
                        w.setWarning("");
                        session.setAttribute("webid", w);
                        session.removeAttribute("WARNING");
                        session.removeAttribute("INFO");
                        break;
                }
            }            
        }
        catch(IllegalStateException e) {} 
    }//jspInfoAddToSession
         
    
    
    //**********************************************************************************
    // Private helpers     
    //**********************************************************************************    
    

    
    /**
     * Initializes default content, e.g. for the stress test system type.
     */
    private void initializeContent() {
        if(error) 
            return;
        
        // Controlled by a boolean in Ident
        
        // SysContent Stress Test type
        if(ident.contentInitStressTest) {
            logg.init("Content initializing: Stress Test system start");
            // Call the ctStressTest DbCt class instance
            // An instance used just for this quick task
            DbCtStressTest strtst = new DbCtStressTest(ident);
            strtst.initialize();
            
            // Reload the whole config
            InternalMessage msg = new InternalMessage();
            msg.setMsgtype("RELOADCONFIG");
            msg.addparam("CONFIGCHANGEALL", "");
            // The whole config is reloaded after the stress test content is written, so the
            // running system sees the new records.
            ident.reloadConfig(msg);
            logg.init("Content initializing: Stress Test system end");            
        }        
    }
       
        
    /**
     * Called when we go for BUNCH or REGIO; 
     * This routine takes care to remove all the records from the config 
     * tables the other BUNCH and REGIO systems used to have, and distributes
     * the new system's records to the databases.
     * <p>
     * It is important for this function to be called AFTER the initial 
     * setup period, because that time the ident.configRepo may not be 
     * available.
     * <p>
     * This function is to be only called if decision was specified as 
     * BUNCH or REGIO.
     * <p>
     * @param bif all DB information - the source of what we modify 
     */
    private void cleanOldSystems(SetupBasicInputForm bif) {
        // LogUtil test
        if(logg == null)
            return;
        
        // ident test
        if(ident == null || ident.dbutil == null || ident.eru == null) {
            logg.init("ident null, exit");
            return;
        }        
        
        // Test the configRepo - this function must be called after initial
        // configuration period, if we are to use it.
        if(ident.configRepo == null) {
            logg.init("ident.configRepo null, exit");
            return;
        }

        logg.init("Start, new system is " + ident.getSysId());
        
        // The EntityRepo used to modify database data
        EntityRepo ermod = ident.eru.getErStandard(Constants2.DBDEFAULTCONNECT);
        if(ermod.noConnections()) {
            logg.init("no databases to maintain, exit");
            return;
        }
        logg.init("Databases to modify the records in:");
        ArrayList<String> modconns = ermod.getConnections();
        for(String l : modconns)
            logg.init(l);
        
        // The EntityRepo used to read source - in a copy-modify perspective,
        // this is the source entity repository we use to read
        EntityRepo ersrc = ident.eru.getErFromBif(bif, Constants2.DBDEFAULTCONNECT);
        if(ersrc.noConnections()) {
            logg.init("no source database, exit");
            ersrc.destroy();
            ermod.destroy();
            return;
        }  
        logg.init("Source database:");
        ArrayList<String> srcconns = ersrc.getConnections();
        for(String l : srcconns)
            logg.init(l);

        //********************************************************************
        // Now excecute delete&insert
        //********************************************************************
        
        // Read the list of all systems from the source
        ArrayList<ConfigSystems> allsystems = ersrc.readConfigSystemsBy("", "");
        // No systems in the source means no cleanup and no distribution at all.
        if(allsystems == null || allsystems.size() == 0) {
            logg.init("error readin system list from database, exit");
            ersrc.destroy();
            ermod.destroy();
            return;
        }
        
        // So, process the list of systems obtained, and clear up accordingly
        for(ConfigSystems sys : allsystems) {
            logg.init("Process system " + sys.getSysid() + " - " + sys.getSysname() + " - " + sys.getSystype());
            
            // So, we only take care of the records with BUNCH and REGIO type
            if(!sys.getSystype().equals("BUNCH") && !sys.getSystype().equals("REGIO")) {
                logg.init("We only take care of BUNCH and REGIO, skip...");
                continue;
            }
            
            // Skip if it is the new system
            if(sys.getSysid().equals(ident.getSysId())) {
                logg.init("This is the new system, skip...");
                continue;
            }
            
            // Now process the records we want to delete - first those referencing this system
            
            // ConfigCatcherDbLink - find and delete
            logg.init("Deleting old Catcher-DB links");
            // The system list comes from the source database, but these deletes go to the
            // databases behind ermod. Records that point at the old system are removed before the
            // system record itself, in the order catcher links, message converters, parameters,
            // and last the system record.
            ArrayList<ConfigCatcherDbLink> ccl = ermod.readConfigCatcherDbLinkBy("sysid", sys.getSysid());
            if(ccl != null && ccl.size() > 0) {
                for(ConfigCatcherDbLink cc : ccl)
                    ermod.delete(cc);
            }  
            
            // MsgConv - find and delete
            logg.init("Deleting old Catcher-Message Converter links");
            ArrayList<MsgConv> mcl = ermod.readMsgConvBy("sysid", sys.getSysid(), null, null);
            if(mcl != null && mcl.size() > 0) {
                for(MsgConv mc : mcl)
                    ermod.delete(mc);
            }
            
            // ConfigSysParams - find and delete
            logg.init("Deleting old system parameters");
            ArrayList<ConfigSysParams> spl = ermod.readConfigSysParamsBy("sysid", sys.getSysid());
            if(spl != null && spl.size() > 0) {
                for(ConfigSysParams sp : spl)
                    ermod.delete(sp);
            }            
            
            logg.init("Deleting old system records");
            ArrayList<ConfigSystems> ssl = ermod.readConfigSystemsBy("sysid", sys.getSysid());
            if(ssl != null && ssl.size() > 0) {            
                for(ConfigSystems ss : ssl)
                    ermod.delete(ss);
            }
           
        }//for all systems
        
        
        //********************************************************************
        // Opearte the distribution of the records 
        // - the system record we are
        // - the system parameter record we are
        // - records that have no references to system records
        //********************************************************************        
        
        // The system record we are and the parameter record we are
        ConfigSystems newsys = null;
        ConfigSysParams newpar = null;
        
        // - read system record from source database, and bring it to all 
        // other ones
        logg.init("Distributing the new system record to the other databases");
        ArrayList<ConfigSystems> sl = ersrc.readConfigSystemsBy("sysid", ident.getSysId());
        if(sl != null && sl.size() > 0) {            
            // Only the first match is used. If none is found, the error is only logged and the
            // database loop below still runs.
            newsys = sl.get(0);
        }
        else
            logg.init("ERROR: Own system record was not found in database, cannot distribute");
        
        // - read system parameter record from source database, and bring it to all 
        // other ones      
        ArrayList<ConfigSysParams> pl = ersrc.readConfigSysParamsBy("sysid", ident.getSysId());
        if(pl != null && pl.size() > 0) {            
            newpar = pl.get(0);
        }
        else
            logg.init("ERROR: Own system parameter record was not found in database, cannot distribute");
               
        logg.init("Removing system param and catcher db link records, which has no system record, from all DBs");
        // - loop through the databases, and remove all system parameter,
        // catcher-database link and message converter records, which refer to systems no longer present
        ArrayList<ConfigDatabases> dbl = ident.configRepo.dbList(120, "", "", 0);
        if(dbl != null && dbl.size() > 0) {            
            // These orphan deletes run before the own system and parameter records are saved into
            // this database. Each catcher link, message converter and parameter record is
            // therefore kept only if its sysid already has a ConfigSystems record in this same
            // database at this moment. The order is catcher links, then message converters, then
            // parameters; only the system and parameter records are written afterwards.
            for(ConfigDatabases db : dbl) {
                logg.init("Processing database " + db.getDbid());
                EntityRepo erdb = ident.eru.getErStandardDatabase(db.getDbid(), Constants2.DBDEFAULTCONNECT);
                if(erdb.noConnections()) {
                    logg.init("ERROR: no DB connection for database " + db.getDbid());
                    continue;
                } 
                ArrayList<String> dbconns = erdb.getConnections();
                if(dbconns == null || dbconns.size() == 0) {
                    logg.init("Could not create EntityRepo for this database, skip...");
                    continue;
                }  
                // Start operating for this database
                
                // ConfigCatcherDbLink 
                logg.init("Process Catcher-DB records");
                ArrayList<ConfigCatcherDbLink> ccl = erdb.readConfigCatcherDbLinkBy("", "");
                if(ccl != null && ccl.size() > 0) {
                    for(ConfigCatcherDbLink cc : ccl) {
                        ArrayList<ConfigSystems> csl = erdb.readConfigSystemsBy("sysid", cc.getSysid());
                        if(csl == null || csl.size() == 0) {                            
                            erdb.delete(cc);
                        }
                    }
                }  
                
                // MsgConv 
                logg.init("Process Catcher-Message COnverter records");
                ArrayList<MsgConv> mcl = erdb.readMsgConvBy("", "", null, null);
                if(mcl != null && mcl.size() > 0) {
                    for(MsgConv mc : mcl) {
                        ArrayList<ConfigSystems> csl = erdb.readConfigSystemsBy("sysid", mc.getSysid());
                        if(csl == null || csl.size() == 0) {                            
                            erdb.delete(mc);
                        }
                    }
                }                  

                
                // ConfigSysParams 
                logg.init("Process system parameter records");
                ArrayList<ConfigSysParams> cpl = erdb.readConfigSysParamsBy("", "");
                if(cpl != null && cpl.size() > 0) {
                    for(ConfigSysParams cp : cpl) {
                        ArrayList<ConfigSystems> csl = erdb.readConfigSystemsBy("sysid", cp.getSysid());
                        if(csl == null || csl.size() == 0) {                            
                            erdb.delete(cp);
                        }
                    }
                }  
                
                // Put the new system record into place
                logg.init("Saving new system record");
                if(!erdb.save(newsys, true))
                    logg.init("ERROR saving to " + db.getDbid());
                
                // Put the new system parameter record into place
                logg.init("Saving new system parameter record");
                if(!erdb.save(newpar, true))
                    logg.init("ERROR saving to " + db.getDbid());
                                
                erdb.destroy();
            }
        }
        
        // destroy entityrepos 
        ersrc.destroy();
        ermod.destroy();
        
        logg.init("Finished");
    }//cleanOldSystems
    

    /**
     * Dummy function, for testing the JSP load.
     * <p>
     * @return a static string, "jpjfnfk"
     */
    public static String dum() {
        return "jpjfnfk";
    }//dum
    
    
    /**
     * Log all system records known to the ConfigRepo, together with their
     * parameters and linked databases.
     */
    private void logSystemRecords() {
        // The header is written before the null checks, so it appears even when nothing else can
        // be listed.
        logg.init("----------------------------------------------------------");
        logg.init("ConfigRepo system info:");
        // Test the configRepo - this function must be called after initial
        // configuration period, if we are to use it.
        if(ident == null) {
            logg.init("ERROR: ident null");
            return;
        }
        if(ident.configRepo == null) {
            logg.init("ERROR: ident.configRepo null");
            return;
        }
        // A null list is logged as an error, while an empty list prints only the header.
        ArrayList<ConfigSystems> csl = ident.configRepo.getSystemRecords(true);
        if(csl == null)
            logg.init("ERROR: no system records in ident.configRepo");
        else {
            logg.init("ConfigSystems list:");
            for(ConfigSystems cs : csl) {                
                logg.init(
                        cs.getSysid() + " / " + 
                        cs.getSysname() + " / " + 
                        cs.getSystype() + " / " + 
                        cs.getStoretype() + " / " + 
                        cs.getSysstatus() + " / " + 
                        cs.getDescription());
                
                // Read the parameters 
                ConfigSysParams cp = ident.configRepo.getSystemParamRecord(cs.getSysid());
                if(cp == null)
                    logg.init("ERROR: no ConfigSysParams record found for " + cs.getSysid());
                else
                    logg.init("URL/App: " + cp.getUrl() + " / " + cp.getAppname());
                
                // A BUNCH lists both catcher and store databases, a CATCHER only catcher
                // databases, and a STORE only store databases. Other types print no database
                // lines.
                if(cs.getSystype().equals("CATCHER") || cs.getSystype().equals("BUNCH")) {                    
                    logg.init("Own databases (catcher):");
                    ArrayList<ConfigCatcherDbLink> cdls = ident.configRepo.getDbLinksForCatcher(cs.getSysid());                
                    if(cdls == null)
                        logg.init("No catcher-db link for " + cs.getSysid());
                    else {
                        for(ConfigCatcherDbLink cdl : cdls) {
                            ConfigDatabases dbr = ident.configRepo.dbRecord(cdl.getDbid());
                            if(dbr == null)
                                logg.init("ERROR: no DB record found for DB " + cdl.getDbid());
                            else
                                logg.init(dbr.getDbid() + " / " + dbr.getDbtype() + " / " + dbr.getDbstatus() + " / " + dbr.getDbusage() + " / " + dbr.getDescription());
                        }
                    }
                }
                
                if(cs.getSystype().equals("STORE") || cs.getSystype().equals("BUNCH")) {                    
                    logg.init("Own databases (store):");
                    ArrayList<ConfigStoreTypeDbLink> sdls = ident.configRepo.getDbLinksForStoreType(cs.getStoretype());
                    if(sdls == null)
                        logg.init("No store type-db link for " + cs.getSysid());
                    else {
                        for(ConfigStoreTypeDbLink sdl : sdls) {
                            ConfigDatabases dbr = ident.configRepo.dbRecord(sdl.getDbid());
                            if(dbr == null)
                                logg.init("ERROR: no DB record found for DB " + sdl.getDbid());
                            else
                                logg.init(dbr.getDbid() + " / " + dbr.getDbtype() + " / " + dbr.getDbstatus() + " / " + dbr.getDbusage() + " / " + dbr.getDescription());
                        }
                    }
                }
                
            }
        }
    }//logSystemRecords

    
    /**
     * Save the system record and system parameter record. 
     * <p>
     * @param bif the SetupBasicInputForm object being filled from the JSP page
     * @param decision the key, what we are intended to initialize as, i.e.
     * bunch/regio/join
     * @param session the current JSP session; here we store the saved
     * records to the session
     * @return true if save was OK, else false
     */      
    private boolean saveSystemBasicsToDb(SetupBasicInputForm bif, String decision, HttpSession session) {
        
        // Test parameters
        if(bif == null || decision == null || session == null)
            return false;   
        
        // Test utils in ident
        if(ident == null || ident.dbutil == null || ident.eru == null)
            return false;
        
        logg.init("Saving basic data to database");
        
        //************************************************************************************
        // Operations common to all systems
        //************************************************************************************
        
        // Create ConfigSystems and ConfigSysParams 
        ConfigSystems cs = new ConfigSystems();
        ConfigSysParams cp = new ConfigSysParams();
        
        //************************************************************************************
        // bunch/regio
        //************************************************************************************
        
        if(decision.equals("regio") || decision.equals("bunch")) {        

            // The EntityRepo used for saving to database
            EntityRepo er = ident.eru.getErAllConfigDbsFromBif(bif, Constants2.DBDEFAULTCONNECT);
            // This returns before anything is saved or put into the session.
            if(er.noConnections()) {
                logg.init("ERROR getting EntityRepo for bif");
                return false;
            } 

            // Initial setup info for ConfigSystems
            cs.setSysid(bif.getSysid());
            cs.setSysname(bif.getSysname());
            if(decision.equals("regio")) cs.setSystype("REGIO");
            if(decision.equals("bunch")) cs.setSystype("BUNCH");
            // Store type DEFAULT must match the ConfigStoreTypes and store type link records
            // written for BUNCH below.
            cs.setStoretype("DEFAULT");
            cs.setDescription(bif.getSysdescription());
            cs.setSysstatus("ACTIVE");
            cs.setVersion(ident.getVersion());
            er.save(cs, true);
               
            // Initial setup info for ConfigSysParams
            cp.setSysid(bif.getSysid());
            cp.setUrl(bif.getUrl());
            cp.setAppname(bif.getApp());
            cp.setRestuser(bif.getRestuser());
            cp.setRestpassword(bif.getRestpassword());
            // The admin password is stored through formPass, not as typed. The join branch below
            // does the same.
            cp.setAdminpassword(MasterDataPluginUtil.formPass(bif.getAdminpw1()));
            er.save(cp, true);
                        
            // Save the registration to database
            MasterDataAtUtil.saveRegKeyToDb(bif.getRegkey(), er);
                
            //********************************************************************************
            // Database records to save
            // Save them only if SetupDB was specified
            //********************************************************************************            
            
            if(bif.getSetupdb()) {
                
                // Let the dbutil convert bif into SysDb
                SysDb sd = ident.dbutil.convertBifToSysDb(bif, true);
                if(sd != null) {
                    // Save the read records to database - insert
                    if(sd.getDatabases() != null && sd.getDatabases().size() > 0) {
                        try {
                            // Only the first database of the converted SysDb is saved, stamped
                            // with the current version. All of its db params are saved. Any
                            // exception while saving the database record is swallowed and setup
                            // goes on.
                            ConfigDatabases cd = sd.getDatabases().get(0);
                            if(cd != null) {
                                cd.setVersion(ident.getVersion());
                                er.save(cd, true);
                            }
                        } catch (Exception e) {}
                    }
                    if(sd.getDbparams() != null) {
                        for(ConfigDbParams cdp : sd.getDbparams())
                            er.save(cdp, true);
                    }
                }
            }
            
            //********************************************************************************
            // Database links in case of BUNCH
            //********************************************************************************            
            
            // BUNCH - save DB links
            if(decision.equals("bunch")) {
                // Save ConfigCatcherDbLink cl
                ConfigCatcherDbLink cl = new ConfigCatcherDbLink();
                cl.setSysid(bif.getSysid());
                // The catcher link and the store type link both point to the form's database name,
                // so a BUNCH catches into and stores in the same database.
                cl.setDbid(bif.getDbname());
                er.save(cl, true);
                                
                // Store type is always DEFAULT in this scenario, thus ConfigStoreTypes 
                // and ConfigStoreTypeDbLink needs to be populated with this store 
                // type record
                ConfigStoreTypes st = new ConfigStoreTypes();
                st.setStoretype("DEFAULT");
                st.setDescription("DEFAULT");
                er.save(st, true);    

                ConfigStoreTypeDbLink sl = new ConfigStoreTypeDbLink();
                sl.setStoretype("DEFAULT");
                sl.setDbid(bif.getDbname());
                er.save(sl, true);    
            }
                
            er.destroy();
        }//if we are about to initialize as new BUNCH or REGIO
            
        //************************************************************************************
        // join - just update the existing ConfigSystems and ConfigSysParams records
        //************************************************************************************
        
        if(decision.equals("join")) {

            // The EntityRepo used for saving to database
            EntityRepo er = ident.eru.getErAllConfigDbsFromBif(bif, Constants2.DBDEFAULTCONNECT);
            if(er.noConnections()) {
                logg.init("ERROR getting EntityRepo for all active and inactive databases");
                return false;
            } 

            // Get the existing system record
            ArrayList<ConfigSystems> csl = er.readConfigSystemsBy("sysid", bif.getSysid());        
            // Join failures here are only logged, and the method still returns true.
            if(csl == null || csl.size() == 0) {
                logg.init("JOIN ERROR: cannot read ConfigSystems record");                
            }
            else {
                logg.init("Updating own ConfigSystems record in all databases");
                try {
                    // cs is replaced by the stored record, so the session gets the database record
                    // rather than the blank one created above.
                    cs = csl.get(0);
                    if(cs != null) {
                        logg.init("Set own status to ACTIVE");
                        cs.setSysstatus("ACTIVE");
                        logg.init("Set own version to " + ident.getVersion());
                        cs.setVersion(ident.getVersion());
                        logg.init("Save it.");
                        er.save(cs, true);
                    }
                }
                catch(Exception e) {
                    logg.init("JOIN ERROR: cannot update ConfigSystems record");
                }
            }
                        
            // Get the parameters record
            ArrayList<ConfigSysParams> cpl = er.readConfigSysParamsBy("sysid", bif.getSysid());        
            if(cpl == null || cpl.size() == 0) {
                logg.init("JOIN ERROR: cannot read ConfigSysParams record");                
            }
            else {
                logg.init("Updating own ConfigSysParams record in all databases");
                try {
                    cp = cpl.get(0);
                    if(cp != null) {
                        logg.init("Set own URL to " + bif.getUrl());
                        cp.setUrl(bif.getUrl());
                        logg.init("Set own application path to " + bif.getApp());
                        cp.setAppname(bif.getApp());
                        cp.setRestuser(bif.getRestuser());
                        cp.setRestpassword(bif.getRestpassword());
                        cp.setAdminpassword(MasterDataPluginUtil.formPass(bif.getAdminpw1()));
                        logg.init("Save it.");
                        er.save(cp, true);
                    }
                }
                catch(Exception e) {
                    logg.init("JOIN ERROR: cannot update ConfigSysParams record");
                }
            }            
            er.destroy();            
        }//if we are about to JOIN
            
        try {
            // Store the records in the session
            session.setAttribute("cs", cs);
            session.setAttribute("cp", cp);
        }
        catch(Exception e){}

        return true;
    }//saveSystemBasicsToDb
    
}//class JspUtil
