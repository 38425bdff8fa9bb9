package sygr.pots.app.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import sygr.pots.app.model.diag.DiagProcess;
import sygr.pots.app.model.diag.DiagProcessLine;
import sygr.pots.app.model.master.Rule;
import sygr.pots.app.model.master.RuleStep;
import sygr.pots.app.model.trans.InternalMessage;
import sygr.pots.app.repository.EntityRepo;
import sygr.pots.extensions.Ball;
import sygr.pots.extensions.Pot;
import sygr.pots.extensions.UpdateCommand;

/**
 * Runs one rule. The caller sets the ball, pot and rule, calls execute, then reads back the pot,
 * the multipots and the commands. initialize clears this per-run state, but the rule buffer stays
 * until emptyRuleBuffer.
 */
public class RuleProcessUtil {

	private Ident ident = null;
	private RuleLogUtil rlu = null;
	private EntityRepo er = null;
	private RuleInternalUtil riu = null;
	private RuleExternalUtil rxu = null;
	
	/**
	 * Rules cached by rule id across runs of this instance. setRule fills it, only emptyRuleBuffer
	 * clears it, and both use it under synchronized(this).
	 */
	private volatile HashMap<String,Rule> rulebuffer = new HashMap<String,Rule>();

	// Rule changes the POT data
	private Pot mainpot = null;

	// Ball that activates the rule
	private Ball ball = null;

	// POTs for multi usage of Balls
	private ArrayList<Pot> multipots = new ArrayList<Pot>();

	// Context POTs for multi usage of Balls
	private ArrayList<Pot> contextpots = new ArrayList<Pot>();	

	// Commands for InternalUpdateObjects
	private ArrayList<UpdateCommand> commands = new ArrayList<UpdateCommand>();

	// Active rule
	private Rule rule = null;

	// Error status for class
	private boolean error = false;



	// Constructor for the class
	public RuleProcessUtil(Ident i, EntityRepo instance) {
		// With a missing ident or repository the helpers stay null and error is set, so every
		// method that checks error does nothing.
		if (i == null || instance == null) {
			error = true;
			return;
		}
		ident = i;
		rlu = new RuleLogUtil(ident);
		er = instance;
		riu = new RuleInternalUtil(ident,rlu,er);
		rxu = new RuleExternalUtil(ident,rlu,er);
	}


	// Handle processing --------------------------------------------------------------

	// Execute rule (known requirements for the rule for input and return variables)
	// Proctype: 1 or -1 skips rules with the opposite proctype, 0 executes the rule regardless of its proctype
	public void execute(int proctype) {

		// If the class was not initialized correctly, stop the endeavour immediately 
		if (error) return;

		// If a rule has not been preset, exit
		if (rule == null || rule.getMain() == null) return;

		// If the proctype does not fit to the main proctype, return
		if (proctype == 1 && rule.getMain().getProctype() == -1) return;
		// A rule with proctype 0 runs for any caller proctype. Caller 0 runs any rule. Caller 1
		// skips only rules of -1, and caller -1 skips only rules of 1.
		if (proctype == -1 && rule.getMain().getProctype() == 1) return;

		// Log start of processing
		rlu.write("RuleProcessUtil.execute: start");

		// Select processing by rule type ---------------------------------------
		switch (rule.getMain().getRuletype()) {
		case "INT":
			executeInternal();
			break;
		case "EXT":
			executeExternal();
			break;
		default:
			rlu.write("RuleProcessUtil.execute: Undefined rule type");
		}

		rlu.write("RuleProcessUtil.execute: Execution completed");
		return;

	}


	// Run internal rule processing -----------------------------------------------------------------------

	// Execute internal rule 
	private void executeInternal() {

		// If the class was not initialized correctly, stop the endeavour immediately 
		if (error) return;

		// If a rule has not been preset, exit
		if (rule == null || rule.getSteps() == null || rule.getSteps().size() == 0) return;

		// If a riu does not exist, exit
		if (riu == null) return;

		rlu.write("RuleProcessUtil.executeInternal: start");

		// If the rule has commands, initialize -----------------
		riu.initCommands();

		// Find START-label
		boolean found = false;
		// The scan only confirms that a START label exists. Steps are found by label, so their
		// order in the list does not matter.
		Iterator<RuleStep> iterator = rule.getSteps().iterator();
		while (iterator.hasNext()) {
			RuleStep step = iterator.next();
			// Check for START -------------------------
			if(step.getLabel().equals("START")) {
				found = true;
			}
		}

		// If START was not found, abort
		if(!found) {
			rlu.write("RuleProcessUtil.executeInternal: Internal rule, step label START missing, exiting.");
			return;
		}

		// Run START
		rlu.write("RuleProcessUtil.executeInternal: Start step START");
		// Each step returns the label of the next step, and an empty label ends the run.
		String nextlabel = executeInternalStep("START");
		rlu.write("RuleProcessUtil.executeInternal: Finished step START");

		int count = 0; // Security counter: there is a limit of 1000 steps for processing
		// Caps a run at START plus 1000 steps, so a label cycle such as A -> B -> A cannot loop
		// forever. When the cap is hit the run just stops, and the pot and commands gathered so
		// far are still taken over below.
		while(!nextlabel.equals("") && count < ConstantParams.ruleMaxInternalSteps) {
			rlu.write("RuleProcessUtil.executeInternal: Start step "+nextlabel);
			nextlabel = executeInternalStep(nextlabel);
			count++;
			rlu.write("RuleProcessUtil.executeInternal: Finished step "+nextlabel);
		}

		// Update main pot
		rlu.write("RuleProcessUtil.executeInternal: update Pot");
		// The pot is taken from the internal util, where the step actions applied their changes.
		mainpot = riu.getPot();

		// Move commands from RIU to RPU
		ArrayList<UpdateCommand> loccommands = riu.getCommands();
		// Commands are appended, not replaced, so commands given by setCommands or gathered by
		// earlier execute calls since initialize are kept.
		if (loccommands != null && loccommands.size() > 0 && commands != null) {
			for (UpdateCommand uc : loccommands) {
				commands.add(uc);
			}
		}

		rlu.write("RuleProcessUtil.executeInternal: finished");

		return;
	}


	// Run one rule step for an internal rule
	private String executeInternalStep(String label) {

		// If the class was not initialized correctly, stop the endeavour immediately 
		if (error) return "";

		// If a stepid has not been given, exit
		if (label == null) return "";

		// An unknown label ends the run instead of raising an error.
		RuleStep rs = getRuleStep(label);
		if (rs == null) {
			rlu.write("RuleProcessUtil.executeInternalStep: step "+label+" not found, stop.");
			return "";
		}

		// Check constraint
		if(riu.checkConstraint(rs.getSconstraint()).equals("true")) {
			rlu.write("Constraint is TRUE, select action.");
			// Select action type
			switch (rs.getActiontype()) {
			// Value assignment
			case "LET":
				rlu.write("Action = value assignment");
				riu.executeLet(rs.getSaction());
				break;
			// Message
			case "ALERT":
				rlu.write("Action = execute Alert");
				riu.executeAlert(rs.getSaction());
				break;
			// Set Pot status DELETED
			case "SETDELETED":
				rlu.write("Action = set pot status to deleted");
				riu.executeSetdeleted();
				break;
			// Set Pot status ACTIVE
			case "SETACTIVE":
				rlu.write("Action = set pot status to active");
				riu.executeSetactive();
				break;
			// Set Pot status INACTIVE
			case "SETINACTIVE":
				rlu.write("Action = set pot status to inactive");
				riu.executeSetinactive();
				break;
			// Set Pot status PAUSED
			case "SETPAUSED":
				rlu.write("Action = set pot status to paused");
				riu.executeSetpaused();
				break;
			// Confirm expected event
			case "CONFIRMEVENT":
				rlu.write("Action = confirm expected event");
				riu.executeConfirmevent(rs.getSaction());
				break;
			// Execute external class and methods
			case "EXTERN":
				rlu.write("Action = execute external command");
				riu.executeExtern(rs.getSaction());
				break;
			// Unknown action type
			default:
			}
			rlu.write("Goint to next true label.");
			return rs.getNexttruelabel();
		} else if (riu.checkConstraint(rs.getSconstraint()).equals("false")) {
			rlu.write("Constraint is FALSE, goint to next false label.");
			return rs.getNextfalselabel();
		}

		return "";
	}


	// Run external rule processing -----------------------------------------------------

	// Execute external rule
	private void executeExternal() {

		// If the class was not initialized correctly, stop the endeavour immediately 
		if (error) return;

		// If a rule has not been preset, exit
		if (rule == null || rule.getMain() == null) return;

		// Log start of processing
		rlu.write("RuleProcessUtil.executeExternal: start");
		rlu.write("RuleProcessUtil.executeExternal: class = "+rule.getMain().getExtclass());
		rlu.write("RuleProcessUtil.executeExternal: method = "+rule.getMain().getExtmethod());
		rlu.write("RuleProcessUtil.executeExternal: usage = "+rule.getMain().getBallusage());

		//  Pass the proper variables to the RuleExternalUtil
		rxu.setRule(rule);
		rxu.setBall(ball);
		rxu.setMainpot(mainpot);
		rxu.setMultipots(multipots);
		rxu.setContextpots(contextpots);

		// Call the proper RuleExternalUtil method
		switch (rule.getMain().getBallusage()) {
		case "SINGLE": rxu.executeSingle(); break;
		case "MULTI": rxu.executeMulti(); break;
		case "CONTEXT": rxu.executeContext(); break;
		case "WAKEUP": rxu.executeWakeup(); break;
		case "SPLIT": rxu.executeSplit(); break;
		default: rlu.write("RuleProcessUtil.executeExternal: usage "+rule.getMain().getBallusage()+" is unknown");
		}

		// Move pots from RXU to RPU
		mainpot = rxu.getMainpot();
		// Multipots are replaced by the external util's list. Contextpots are not read back,
		// because they are only input.
		multipots = rxu.getMultipots();

		// Move commands from RXU to RPU
		ArrayList<UpdateCommand> loccommands = rxu.getCommands();
		if (loccommands != null && loccommands.size() > 0 && commands != null) {
			for (UpdateCommand uc : loccommands) {
				commands.add(uc);
			}
		}

		rlu.write("RuleProcessUtil.executeExternal: end");

		return;
	}


	// Manage Pots ---------------------------------------------------------------------------

	// Set main Pot
	public void setMainpot(Pot pot) {

		// If the class was not initialized correctly, stop the endeavour immediately 
		if (error) return;

		// If a Pot has not been given, exit
		if (pot == null) return;

		// Set Pot
		this.mainpot = pot;
		// From here on the log prefix carries this pot's id.
		rlu.setPotid(this.mainpot.getId());

		// Pass the Pot also to the RuleInternalUtil
		riu.setPot(pot);

		return;
	}


	// Get main Pot
	public Pot getMainpot() {
		if (mainpot != null) rlu.write("RPU.getMainPot: Pot status is: "+mainpot.getPotstatus());
		return this.mainpot;
	}


	// Get dummy record
	public static String dum() {
		return "owqnmiomla";
	}


	// Manage Balls ---------------------------------------------------------------------------

	// Set Ball
	public void setBall(Ball b) {

		// If the class was not initialized correctly, stop the endeavour immediately 
		if (error) return;

		// If a Ball has not been given, exit
		if (b == null) return;

		// Set Ball
		this.ball = b;
		rlu.setBallid(this.ball.getId());

		// Pass the Ball also to the RuleInternalUtil
		riu.setBall(b);

		return;
	}


	// Get Ball
	public Ball getBall() {
		return this.ball;
	}


	// Pass Multipots to external rule
	public void setMultipots(ArrayList<Pot> pots) {

		// If the class was not initialized correctly, stop the endeavour immediately 
		if (error) return;

		multipots = pots;
		// A multi run has several pots, so the log prefix pot id becomes the literal "MULTI". A
		// later setMainpot overwrites it.
		rlu.setPotid("MULTI");

		return;
	}


	// Return Multipots from external rule
	public ArrayList<Pot> getMultipots() {
		return this.multipots;
	}


	// Pass Contextpots to external rule
	public void setContextpots(ArrayList<Pot> pots) {

		// If the class was not initialized correctly, stop the endeavour immediately 
		if (error) return;

		this.contextpots = pots;

		return;
	}


	// Return Contextpots from external rule
	public ArrayList<Pot> getContextpots() {
		return this.contextpots;
	}


	// Pass Commands to external rule
	public void setCommands(ArrayList<UpdateCommand> cmds) {

		// If the class was not initialized correctly, stop the endeavour immediately 
		if (error) return;

		this.commands = cmds;

		return;
	}


	// Return Commands from rule processing
	public ArrayList<UpdateCommand> getCommands() {
		// An empty list is returned instead of null, but it is not stored in the field.
		if (commands == null) return new ArrayList<UpdateCommand>();
		rlu.write("RuleProcessUtil.getNewCommands: returning "+commands.size()+" commands");
		return this.commands;
	}


	// Handle rules --------------------------------------------------------------------------------

	// Set Rule for processing
	public boolean setRule(String ruleid) {

		// If the class was not initialized correctly, stop the endeavour immediately 
		if (error) return false;

		// If a Ruleid has not been given, exit with error
		if (ruleid == null) return false;

		// Check if the rule is already in buffer -----------------------------------
		synchronized(this) {
			// The lookup and the load share one lock, so concurrent calls on this instance do not
			// both load the same rule. Only the first rule the repository returns is used. An id
			// that is not found is not buffered, so it is queried again next time.
			if (this.rulebuffer == null) this.rulebuffer = new HashMap<String,Rule>();
			if (this.rulebuffer.containsKey(ruleid)) this.rule = this.rulebuffer.get(ruleid);
			// If the rule was not found from rule buffer, load from database
			else {
				ArrayList<Rule> rules = er.readRuleBy("ruleid", ruleid);
				if (rules == null || rules.size() <= 0) {
					this.rule = null;
					rlu.write("setRule: rule "+ruleid+" not found.");
					return false;
				} else {
					this.rule = rules.get(0);
					// Save the rule to rule buffer
					this.rulebuffer.put(ruleid, this.rule);
				}
			}
		}

		// Rule was not found, exit with error
		if (rule == null || rule.getMain() == null) return false;

		// If proper ball does not exist, exit with error
		if (ball == null) return false;

		// If the rule usage does not match Ball, return false --------------------------
		if (!rule.getMain().getBallusage().equals(ball.getUsage())) return false;

		// If the rule is internal, usage must be single or wakeup --------------------------
		if (rule.getMain().getRuletype().equals("INT") 
				&& !rule.getMain().getBallusage().equals("SINGLE")
				&& !rule.getMain().getBallusage().equals("WAKEUP")) 
			return false;
		
		// If the proctype does not fit to the ball sync/async, return false
		if (rule.getMain().getProctype() == -1 && !ball.isSync()) return false;
		// Proctype -1 accepts only sync balls and 1 only async balls, while 0 accepts both. Before
		// this, the rule's ball usage must equal the ball's usage, and internal rules allow only
		// SINGLE or WAKEUP.
		if (rule.getMain().getProctype() == 1 && ball.isSync()) return false;
		
		// Set rule id to RLU
		rlu.setRuleid(ruleid);
		
		// Pass the rule also to the RuleInternalUtil
		riu.setRule(rule);

		return true;
	}


	// Empty rule buffer
	public void emptyRuleBuffer() {

		// If the class was not initialized correctly, stop the endeavour immediately 
		if (error) return;

		rlu.write("Clearing rule buffer");
		
		synchronized(this) {
			if (this.rulebuffer == null) this.rulebuffer = new HashMap<String,Rule>();
			// Clearing the buffer makes the next setRule reload from the repository. The pot type
			// buffers of both helpers are cleared as well.
			this.rulebuffer.clear();
		}
		
		riu.emptyPottypeBuffer();
		rxu.emptyPottypeBuffer();

		return;
	}


	// Manage rule steps ----------------------------------------------------------------------------

	private RuleStep getRuleStep(String label) {

		// If the class was not initialized correctly, stop the endeavour immediately 
		if (error) return null;

		// If a label has not been given, exit
		if (label == null) return null;

		// If a rule has not been selected, exit
		if (rule == null || rule.getSteps() == null || rule.getSteps().size() == 0) return null;

		// Find correct rule step
		Iterator<RuleStep> iterator = rule.getSteps().iterator();
		while (iterator.hasNext()) {
			RuleStep rs = iterator.next();
			// The first step with a matching label wins, and later steps with the same label are
			// never reached.
			if(rs.getLabel().equals(label)) return rs;
		}

		// If rulestep was not found, return null
		return null;
	}



	// Initialize ---------------------------------------------------------------------------------

	// Initialize the tool (start with clear status) 
	public void initialize() {
		// Resets only per-run state. The rule buffer and the log ids are kept.
		mainpot = null;
		ball = null;
		multipots = new ArrayList<Pot>();
		contextpots = new ArrayList<Pot>();
		commands = new ArrayList<UpdateCommand>();
		rule = null;
		riu.initialize();
		rxu.initialize();
	}



	// Handle diagnostics --------------------------------------------------------------------------

	// Perform diagnostics for the class
	public DiagProcess diagnostics() {

		// The overall status starts at C_OK and turns A_ERROR when any checked dependency fails.
		// Each dependency gets its own line.
		DiagProcess ret = new DiagProcess();
		ret.setStatus("C_OK");
		DiagProcessLine dpl = new DiagProcessLine();

		dpl.setJclass("RuleProcessUtil"); dpl.setElement("RuleLogUtil");
		dpl.setStatus("C_OK"); dpl.setValue("1");
		if (rlu == null) { ret.addLog("RuleProcessUtil: RuleLogUtil is null, restart the system");
				ret.setStatus("A_ERROR"); dpl.setStatus("A_ERROR"); }
		ret.addLine(dpl); dpl = new DiagProcessLine();

		dpl.setJclass("RuleProcessUtil"); dpl.setElement("RuleInternalUtil");
		dpl.setStatus("C_OK"); dpl.setValue("1");
		if (riu == null) { ret.addLog("RuleProcessUtil: RuleInternalUtil is null, restart the system");
				ret.setStatus("A_ERROR"); dpl.setStatus("A_ERROR"); }
		ret.addLine(dpl); dpl = new DiagProcessLine();

		dpl.setJclass("RuleProcessUtil"); dpl.setElement("RuleExternalUtil");
		dpl.setStatus("C_OK"); dpl.setValue("1");
		if (rxu == null) { ret.addLog("RuleProcessUtil: RuleExternalUtil is null, restart the system");
				ret.setStatus("A_ERROR"); dpl.setStatus("A_ERROR"); }
		ret.addLine(dpl); dpl = new DiagProcessLine();

		// Check that we have a valid er for the storetype
		dpl.setJclass("RuleProcessUtil"); dpl.setElement("EntityRepo for StoreType "+ident.getStoreType());
		dpl.setStatus("C_OK"); dpl.setValue("1");
		// A repository without connections also counts as an error and adds the CONFIGCHANGESYSTEM
		// message.
		if (er == null || !er.hasConnections()) { ret.addLog("RuleProcessUtil: ER for StoreType invalid");
				ret.addMessage("CONFIGCHANGESYSTEM");
				ret.setStatus("A_ERROR"); dpl.setStatus("A_ERROR"); }
		ret.addLine(dpl);

		return ret;
	}


	// Reload configuration after change
	public void reloadConfig(InternalMessage msg) {
		
		// Create new RuleInternalUtil and RuleExternalUtil instances if needed
		if (riu == null) riu = new RuleInternalUtil(ident,rlu,er);
		// Helpers that are missing are created before the reload.
		riu.reloadConfig(msg);
		
		if (rxu == null) rxu = new RuleExternalUtil(ident,rlu,er);
		rxu.reloadConfig(msg);

		return;
	}


}
