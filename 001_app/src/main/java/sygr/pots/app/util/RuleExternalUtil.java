package sygr.pots.app.util;

import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import java.util.ArrayList;
import java.util.HashMap;

import sygr.pots.app.model.master.Rule;
import sygr.pots.app.model.trans.InternalMessage;
import sygr.pots.app.repository.EntityRepo;
import sygr.pots.extensions.Ball;
import sygr.pots.extensions.PluginData;
import sygr.pots.extensions.PluginInterface;
import sygr.pots.extensions.Pot;
import sygr.pots.extensions.PotType;
import sygr.pots.extensions.UpdateCommand;

/**
 * Class RuleExternalUtil<br>
 * Methods about invoking external methods, Proxy for calling extclass in PluginInterface.<br>
 * The Ruleset contains the class name of the plugin to invoke.<br>
 *
 */
public class RuleExternalUtil
{

	// Internal attributes.
	private Ident ident = null;								// Thread data
	/**
	 * Set only by the constructor; left null when the error flag is set.
	 */
	private RuleLogUtil rlu = null;							// Logger
	private EntityRepo er = null;							// DB layer
	private ExternalHelperUtil ehu = null;					// External Helper Utility
	/**
	 * Keyed by pot type name. Reads and writes happen under synchronized(this), and initialize()
	 * does not clear it, so entries are dropped only by emptyPottypeBuffer.
	 */
	private volatile HashMap<String,PotType> pottypebuffer = new HashMap<String,PotType>();		// Internal cache buffer
	/**
	 * The fields from here through pif hold per-ball state, and initialize() resets them.
	 */
	private Pot mainpot = null;								// for mainpot processing
	private Ball ball = null;								// for all types processing
	private ArrayList<Pot> multipots = new ArrayList<Pot>();	// for multi processing
	private ArrayList<Pot> contextpots = new ArrayList<Pot>();	// for context processing
	/**
	 * Handed by reference to getPluginDataRule on every execute call; initialize() replaces the
	 * list instead of clearing it.
	 */
	private ArrayList<UpdateCommand> commands = new ArrayList<UpdateCommand>(); 	// commands
	private Rule rule = null;								// Current rule
	private PotType pottype = null;							// Current pot type
	private PluginInterface pif = null;						// Plugin class
	/**
	 * Empty when the rule's plugin class could not be resolved.
	 */
	private String pluginname = "";							// The plugin name
	private boolean error = false;							// Flag about severe error
	private XmlMapper xm = null;							// XML mapper

	/**
	 * Constructor. Initialize all objects at start, and bind external helper util object.<br>
	 * @param i Ident object
	 * @param r Initialized logging utility
	 * @param e Initialized Entity Repository object
	 */
	public RuleExternalUtil(Ident i, RuleLogUtil r, EntityRepo e)
	{
		// Parameter validation.
		if (i == null || r == null || e == null || i.exu == null)
		{
			// Severe error
			error = true;
			// A missing exu also sets the flag, because setRule and every execute method call into
			// it. After this, all setters and execute methods return at once.
			return;
		}

		// Ident object, we need for the external helper utility and for the objectMapper
		ident = i;

		rlu = r;
		er = e;

		// Create the external helper utility
		ehu = new ExternalHelperUtil(ident,er,HelpUtil.getStoreTypeErs(ident,Constants2.DBDEFAULTCONNECT), null);

		// Create an XmlMapper for the plugin data
		xm = new XmlMapper();

		// Done
		return;

	}  // constructor


	/**
	 * Execute the specified reference to the Plugin.
	 * Runs the plugin using the Plugin's execute method.
	 */
	public void executeSingle(){

		// Parameter validation.
		if (error) return;

		// Debug message.
		rlu.write("RuleExternalUtil.executeSingle: start");

		PluginData pdata = null;

		// Check is there a class name? Is there something to execute?
		if (pif != null && mainpot != null && ball != null && pottype != null && ehu != null)
		{
			// Single mode passes only the main pot; the multipot and context lists are null. The
			// sync flag of the ball picks the processing type.
			pdata = HelpUtil.getPluginDataRule(mainpot,ball,null,null,pottype.getFixed(),
					new ArrayList<>(),new ArrayList<>(),commands,new ArrayList<>(),ident.objectMapper,xm,HelpUtil.getIntProcType(ball.isSync()),pluginname);

			// Execute the plugin and post-process.
			pif.execute(pdata,ehu);
			// Runs only after execute returns. An exception from the plugin propagates and skips
			// both post-process steps.
			ident.exu.pluginPostProcess(pdata,ehu);
			ident.exu.pluginPostProcessExtras(pdata.extras);
		}
		else
		{
			// Nothing to execute.
			rlu.write("RuleExternalUtil.executeSingle: no external class");
		}

		// Debug message.
		rlu.write("RuleExternalUtil.executeSingle: end");

	}  // executeSingle


	/**
	 * Execute the specified reference to the Plugin.
	 * Runs the plugin using the Plugin's execute method.
	 */
	public void executeMulti(){

		// Parameter validation.
		if (error) return;

		// Debug message.
		rlu.write("RuleExternalUtil.executeMulti: start");

		PluginData pdata = null;

		// Is there something to execute?
		if (pif != null && multipots != null && ball != null && pottype != null && ehu != null)
		{
			// Multi mode passes the pot list instead of a main pot. An empty list still passes the
			// guard.
			pdata = HelpUtil.getPluginDataRule(null,ball,multipots,null,pottype.getFixed(),
					new ArrayList<>(),new ArrayList<>(),commands,new ArrayList<>(),ident.objectMapper,xm,HelpUtil.getIntProcType(ball.isSync()),pluginname);

			// Execute the plugin and post-process.
			pif.execute(pdata,ehu);
			ident.exu.pluginPostProcess(pdata,ehu);
			ident.exu.pluginPostProcessExtras(pdata.extras);
		}
		else
		{
			// Nothing to execute.
			rlu.write("RuleExternalUtil.executeMulti: no external class");
		}

		// Debug message.
		rlu.write("RuleExternalUtil.executeMulti: end");

	}  // executeMulti


	/**
	 * Execute the specified reference to the Plugin.
	 * Runs the plugin using the Plugin's execute method.
	 */
	public void executeSplit(){

		// Parameter validation.
		if (error) return;

		// Debug message.
		rlu.write("RuleExternalUtil.executeSplit: start");

		PluginData pdata = null;

		// Is there something to execute?
		if (pif != null && mainpot != null && ball != null && pottype != null && ehu != null)
		{
			// Builds the same plugin data as executeSingle; only the log text differs.
			pdata = HelpUtil.getPluginDataRule(mainpot,ball,null,null,pottype.getFixed(),
					new ArrayList<>(),new ArrayList<>(),commands,new ArrayList<>(),ident.objectMapper,xm,HelpUtil.getIntProcType(ball.isSync()),pluginname);

			// Execute the plugin and post-process.
			pif.execute(pdata,ehu);
			ident.exu.pluginPostProcess(pdata,ehu);
			ident.exu.pluginPostProcessExtras(pdata.extras);
		}
		else
		{
			// Nothing to execute.
			rlu.write("RuleExternalUtil.executeSplit: no external class");
		}

		// Debug message.
		rlu.write("RuleExternalUtil.executeSplit: end");

	}  // executeSplit


	/**
	 * Execute the specified reference to the Plugin.
	 * Runs the plugin using the Plugin's execute method.
	 */
	public void executeContext(){

		// Parameter validations.
		if (error) return;

		// Debug message.
		rlu.write("RuleExternalUtil.executeContext: start");

		PluginData pdata = null;

		// Is there something to execute?
		if (pif != null && mainpot != null && contextpots != null && ball != null && pottype != null && ehu != null)
		{
			// Context mode is the only one that passes both the main pot and the context pots.
			pdata = HelpUtil.getPluginDataRule(mainpot,ball,null,contextpots,pottype.getFixed(),
					new ArrayList<>(),new ArrayList<>(),commands,new ArrayList<>(),ident.objectMapper,xm,HelpUtil.getIntProcType(ball.isSync()),pluginname);

			// Execute the plugin and post-process.
			pif.execute(pdata,ehu);
			ident.exu.pluginPostProcess(pdata,ehu);
			ident.exu.pluginPostProcessExtras(pdata.extras);
		}
		else
		{
			// Nothing to execute.
			rlu.write("RuleExternalUtil.executeContext: no external class");
		}

		// Debug message.
		rlu.write("RuleExternalUtil.executeContext: end");

	}  // executeContext


	/**
	 * Execute the specified reference to the Plugin.
	 * Runs the plugin using the Plugin's execute method.
	 */
	public void executeWakeup(){

		// Parameter validation.
		if (error) return;

		// Debug message.
		rlu.write("RuleExternalUtil.executeWakeup: start");

		PluginData pdata = null;

		// Is there something to execute?
		if (pif != null && mainpot != null && ball != null && pottype != null && ehu != null)
		{
			// Builds the same plugin data as executeSingle; only the log text differs.
			pdata = HelpUtil.getPluginDataRule(mainpot,ball,null,null,pottype.getFixed(),
					new ArrayList<>(),new ArrayList<>(),commands,new ArrayList<>(),ident.objectMapper,xm,HelpUtil.getIntProcType(ball.isSync()),pluginname);

			// Execute the plugin and post-process.
			pif.execute(pdata,ehu);
			ident.exu.pluginPostProcess(pdata,ehu);
			ident.exu.pluginPostProcessExtras(pdata.extras);
		}
		else
		{
			// Nothing to execute.
			rlu.write("RuleExternalUtil.executeWakeup: no external class");
		}

		// Debug message.
		rlu.write("RuleExternalUtil.executeWakeup: end");

	}  // executeWakeup


	/**
	 *  Setter, rule
	 * @param r Rule to set
	 */
	public void setRule(Rule r)
	{
		// Parameter validation.
		if (error) return;
		// A null rule, a missing exu or a rule without a main part leaves the previous rule, pif
		// and pluginname unchanged.
		if (r == null) return;

		// If there is no execution utility.
		if (ident.exu == null) return;

		// Rule has no main part
		if (r.getMain() == null) return;

		// Debug message.
		rlu.write("RuleExternalUtil.setRule: start");

		// Set the rule.
		rule = r;

		rlu.write("RuleExternalUtil.setRule: set the clas name in the helper utility");

		// Get the instance of the plugin class.
		rlu.write("RuleExternalUtil.setRule: get instance of the plugin class");
		// If the lookup fails, pif is null, and every execute method then only logs "no external
		// class".
		pif = ident.exu.getPluginInterface(r.getMain().getExtclass());

		if (pif == null)
		{
			rlu.write("RuleExternalUtil.setRule: ERROR: external plugin class "+r.getMain().getExtclass()+" is not available.");
			pluginname = "";
		}
		else
		{
			rlu.write("RuleExternalUtil.setRule: successfully obtained instance of "+r.getMain().getExtclass());
			pluginname = r.getMain().getExtclass();
		}

		// Debug message
		rlu.write("RuleExternalUtil.setRule: end");

	} // setRule


	/**
	 * Setter, ball
	 * @param b Ball to set
	 */
	public void setBall(Ball b)
	{

		// Parameter validation.
		if (error) return;
		// A null ball is ignored, and the previous ball stays set.
		if (b == null) return;

		// Debug message.
		rlu.write("RuleExternalUtil.setBall: start");

		ball = b;

		// Debug message.
		rlu.write("RuleExternalUtil.setBall: end");

	} // setBall


	/**
	 * Setter, mainpot
	 * @param mp Pot to set as Mainpot
	 */
	public void setMainpot(Pot mp)
	{

		// Parameter validation.
		if (error) return;

		// Debug message.
		rlu.write("RuleExternalUtil.setMainpot: start");

		// Set the mainpot.
		mainpot = mp;

		// Check for null.
		if (mp != null)
		{
			// A null pot clears mainpot but leaves the previous pot type in place.
			setPottype(mp.getType());
		}

		// Debug message.
		rlu.write("RuleExternalUtil.setMainpot: end");

	} // setMainpot


	/**
	 * Getter, mainpot
	 * @return The current Mainpot
	 */
	public Pot getMainpot()
	{
		// Debug message.
		if (!error) rlu.write("RuleExternalUtil.getMainpot");

		// Return the mainpot.
		return mainpot;

	} // getMainpot


	/**
	 * Setter, all potinfos
	 * @param mp ArrayList of Pots to set as Multipots
	 */
	@SuppressWarnings("unchecked")
	public void setMultipots(ArrayList<Pot> mp)
	{
		// Parameter validation.
		if (error) return;

		if (mp == null) return;

		// Debug message.
		rlu.write("RuleExternalUtil.setMultipots: start");

		// Does the parameter has correct type?
		if (mp instanceof ArrayList<?>)
		{
			// Set the multipots.
			multipots = (ArrayList<Pot>) mp.clone();
		}

		// multipots is a copy of the caller's list, but the Pot objects are shared. The pot type
		// comes from the first pot, and an empty list gives a blank PotType.
		if (multipots != null && multipots.size()>0 )
		{
			setPottype(multipots.get(0).getType());
		}
		else
		{
			pottype = new PotType();
		}

		// Debug message.
		rlu.write("RuleExternalUtil.setMultipots: end");

	} // setMultipots


	/**
	 * Getter, multipots
	 * @return List of multipots
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<Pot> getMultipots()
	{
		// Debug message.
		if (!error) rlu.write("RuleExternalUtil.getMultipots: ");

		// Return the multipots.
		return (ArrayList<Pot>) multipots.clone();

	} // getMultipots


	/**
	 * Setter, contextpots
	 * @param cp Context pot list to set
	 */
	@SuppressWarnings("unchecked")
	public void setContextpots(ArrayList<Pot> cp)
	{
		// Parameter validation.
		if (error) return;
		// A null list is ignored, and the previous context pots stay set.
		if (cp == null) return;

		// Debug message.
		rlu.write("RuleExternalUtil.setContextpots: start");

		// Does the pramater has correct type?
		if (cp instanceof ArrayList<?>)
		{
			// Set the context Pot list.
			contextpots = (ArrayList<Pot>) cp.clone();
		}

		// Debug message.
		rlu.write("RuleExternalUtil.setContextpots: end");

	} // setContextpots


	/**
	 * Getter, update commands list
	 * @return List of UpdateCommand commands to be processed
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<UpdateCommand> getCommands()
	{
		// Debug message.
		if (!error) rlu.write("RuleExternalUtil.getCommands: ");

		// Return the update commands.
		return (ArrayList<UpdateCommand>) commands.clone();

	} // getCommands


	/**
	 * Set pottype, helper method.
	 * Looks the pot type up in the buffer first, then in the database.
	 * @param ptype Pot type we want to set
	 */
	private void setPottype(String ptype)
	{
		// Parameter validation.
		if (error) return;

		if (ptype == null) return;

		// Validity fields passed?
		if (pottypebuffer == null || er == null) return;

		// Debug message.
		rlu.write("RuleExternalUtil.setPottype: start");

		// Check-then-put on the buffer must be atomic, and emptyPottypeBuffer uses the same lock.
		// The database read also runs while the lock is held.
		synchronized (this)
		{
			// Pot type in buffer?
			if (pottypebuffer.containsKey(ptype))
			{
				pottype = pottypebuffer.get(ptype);
			}
			else
			{
				// Not found in cache, read information from database.
				ArrayList<PotType> pottypes = er.readPotTypeBy("pottype",ptype);

				// Pot type found in database?
				if (pottypes != null && pottypes.size()!=0)
				{
					// The first matching row is used. Only found types are cached, so a missing
					// type is read from the database again each time.
					pottype = pottypes.get(0);
					pottypebuffer.put(ptype,pottype);
				}
				else
				{
					// Pot type not found.
					rlu.write("RuleExternalUtil.setPottype: Pot type "+ptype+" not found.");
					// A blank PotType rather than null, so the pottype != null guards in the
					// execute methods still pass.
					pottype = new PotType();
				}
			} // else (not found in cache)

		} // synchronized

		// Debug message.
		rlu.write("RuleExternalUtil.setPottype: end");

	} // setPottype


	/**
	 * Empty the cache of pottypebuffer
	 */
	public void emptyPottypeBuffer()
	{
		if (!error) rlu.write("RuleExternalUtil.emptyPottypeBuffer: Clearing pottype buffer");

		// Clear the buffer now.
		synchronized (this)
		{
			// Only the cache is cleared; the current pottype field keeps its value.
			if (pottypebuffer != null) pottypebuffer.clear();
		}

	} // emptyPottypeBuffer


	/**
	 * Initializer, clear all per-ball objects.
	 */
	public void initialize()
	{
		// empty pot information
		mainpot = null;
		// pluginname, ehu, the error flag and the pot type buffer are kept across initialize().
		ball = null;
		multipots = new ArrayList<Pot>();
		contextpots = new ArrayList<Pot>();

		// Clear update commands.
		commands = new ArrayList<UpdateCommand>();

		// Clear rule
		rule = null;

		// Clear the PotType
		pottype = null;

		// Clear the plugin interface.
		pif = null;

	} // initialize


	/////////////////////////////////////////////////////////////////////////////////////////
	// Housekeeping methods
	/////////////////////////////////////////////////////////////////////////////////////////


	/**
	 * Reload configuration.<br>
	 * On configuration changes of all, system, store type or database, the external helper utility is
	 * destroyed and re-created.<br>
	 * @param msg Reference to the system message (part of InternalMessage object).
	 */
	public void reloadConfig(InternalMessage msg){

		// parameter validation
		if (msg == null) return;

		// We support only reload config messages.
		if (!msg.getMsgtype().equals("RELOADCONFIG")) return;

		// We must have parameters.
		if (msg.getParams()==null) return;

		// Check for the kind of configuration change.
		if (msg.hasparam("CONFIGCHANGEALL") || msg.hasparam("CONFIGCHANGESYSTEM") || msg.hasparam("CONFIGCHANGESTORETYPE") || msg.hasparam("CONFIGCHANGEDB")){

			// In case of severe configuration changes we must clean up and re-init the ExternalHelperUtility.
			if (ehu != null) ehu.destroy();

			// Re-initialize the utility.
			ehu = new ExternalHelperUtil(ident,er,HelpUtil.getStoreTypeErs(ident,Constants2.DBDEFAULTCONNECT), null);

		} // if msg has all or system or storetype or db

	} // reloadConfig

} // class RuleExternalUtil
