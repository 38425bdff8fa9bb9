package sygr.pots.app.util;

import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import sygr.pots.app.model.master.Rule;
import sygr.pots.app.model.master.RuleAlert;
import sygr.pots.app.model.master.RuleExtern;
import sygr.pots.app.model.master.RuleStep;
import sygr.pots.app.model.master.RuleVariable;
import sygr.pots.app.model.trans.EventActual;
import sygr.pots.app.model.trans.InternalMessage;
import sygr.pots.app.model.trans.RuleAtomicExpressionCut;
import sygr.pots.app.repository.EntityRepo;
import sygr.pots.extensions.Attr;
import sygr.pots.extensions.Ball;
import sygr.pots.extensions.PluginData;
import sygr.pots.extensions.PluginInterface;
import sygr.pots.extensions.Pot;
import sygr.pots.extensions.PotType;
import sygr.pots.extensions.UpdateCommand;
import sygr.pots.extensions.ValueObject;

/**
 * Service to handle Rule internal data and make rule execution easier.
 * ## TODO: later replace all reu usage with direct calls
 *    -> some are replaced
 */
public class RuleInternalUtil {
	
	private Ident ident = null;

	/** The rule log util instance. */
	private RuleLogUtil rlu = null;
	
	/** The EntityRepo. */
	private EntityRepo er = null;
	
	/** The pottypebuffer. */
	private volatile HashMap<String, PotType> pottypebuffer = new HashMap<String, PotType>();

	/** The variable buffer. */
	private HashMap<String, ValueObject> vars = new HashMap<String, ValueObject>();
	
	/** The reu. */
	private RuleEvalUtil reu = null;

	/** The general helper util instance for external class calls. */
	private ExternalHelperUtil ehu = null;

	/** The update command buffer. */
	private ArrayList<UpdateCommand> commands = new ArrayList<UpdateCommand>();

	private Pot pot = null;		// store the Pot info here
	
	private PotType pottype = null;	// the type of the current pot
	
	/** The current Ball, for reading event time in case of confirmevent. **/
	private Ball ball = null;
	
	private Rule rule = null;	// store the Rule info here

	private boolean error = false;	// if major error happen, inactivate

	// XML mapper
	private XmlMapper xm = null;

	/**
	 * Instantiates a new rule internal util.
	 *
	 * @param identity the identity
	 * @param logUtil the log util
	 * @param entityRepo the EntityRepo
	 */
	public RuleInternalUtil(Ident identity, RuleLogUtil logUtil, EntityRepo entityRepo) {
		
		// If any dependency is null, the error flag is set and reu, ehu and xm stay unset. Most
		// public methods then do nothing or return the FATAL_ERROR text, and the variable buffer
		// stays empty.
		if (identity != null && logUtil != null && entityRepo != null) {
			this.ident = identity;
			this.rlu = logUtil;
			this.er = entityRepo;

			this.reu = new RuleEvalUtil(ident, rlu, er); 

			// init a separate ExternalHelperUtil for this
			// TODO: rewrite HelpUtil (and LogUtil, TextUtil) this way!!!
			this.ehu = new ExternalHelperUtil(ident, er, HelpUtil.getStoreTypeErs(ident, Constants2.DBDEFAULTCONNECT), null);

			xm = new XmlMapper();
		} else {
			this.error = true;
		}
		
	}
	
	/////////////////////////////////////////////////////////////////
	// CONSTRAINT CHECK
	/////////////////////////////////////////////////////////////////
	
	/**
	 * Check constraint: the real OR check.
	 *
	 * @param constraint the constraint as free text
	 * @return the string
	 */
	public String checkConstraint(String constraint) {

		// The FATAL_ERROR text is not "true", so a caller testing for "true" treats it as a failed
		// constraint.
		if (error) return(TextUtil.text("FATAL_ERROR"));
		
		if (constraint != null && !constraint.equals("")) {
			rlu.write("Checking the whole constraint, split at [OR]");
			ArrayList<String> individual = reu.splitText(constraint, "\\[OR\\]");
			rlu.write("Number of OR parts: "+individual.size());

			String ret = "false";
			// check the AND parts individually 
			// if at least one is TRUE, the constraint is TRUE
			for (String text:individual) {
				rlu.write("AND check check: "+text);
				// OR does not stop at the first true part: every part is evaluated and logged. Any
				// result other than "true", including ERROR, counts as not satisfied.
				if (checkAndConstraint(text).equals("true")) {
					ret = "true";
				}
			}
			rlu.write("Result check whole constraint: "+ret);
			return(ret);
		} else {
			// A null or empty constraint means there is no constraint, so it passes.
			return("true");
		}
	}

	/**
	 * Check constraint: the AND check.
	 *
	 * @param constraint the constraint as free text
	 * @return the string
	 */
	public String checkAndConstraint(String constraint) {

		if (error) return(TextUtil.text("FATAL_ERROR"));
		
		rlu.write("Checking the part constraint, split at [AND]");
		
		ArrayList<String> individual = reu.splitText(constraint, "\\[AND\\]");
		rlu.write("Number of AND parts: "+individual.size());

		String ret = "true";
		// check the atomic parts individually 
		// if at least one is not TRUE, the constraint is FALSE
		for (String text:individual) {
			rlu.write("Atomic check: "+text);
			// A part returning false or ERROR makes the whole AND false, but all remaining parts
			// are still evaluated and logged.
			if (!checkAtomicConstraint(text).equals("true")) {
				ret = "false";
			}
		}
		rlu.write("Result check AND parts: "+ret);
		return(ret);
	}
	
	/////////////////////////////////////////////////////////////////
	// LETS EXECUTION
	/////////////////////////////////////////////////////////////////
	
	/**
	 * Execute the let statement and set the variables (or the Pot fields if variable write permitted.
	 * We split on [AND], have several split parts based on that.
	 * @param in the input expression
	 */
	public void executeLet(String in) {
		
		// split at AND
		rlu.write("Split let command at [AND]");
		
		if (in == null || in.equals("")) return;
		
        ArrayList<String> individual = reu.splitText(in, "\\[AND\\]");
        rlu.write("Number of AND parts: "+individual.size());
        
		// Each [AND] part is an independent assignment applied left to right, so later parts see
		// values set by earlier ones. A null or empty input does nothing.
		for (String text:individual) {
			executeSingleLet(text);
		}
		return;
	}

	/**
	 * Execute single let statement and set the variables.
	 * @param in the input expression
	 * 
	 * ## TODO: why is reu used here?
	 */
	public void executeSingleLet(String in) {

		if (error) return;
		
		if (in == null) return;
		
		String left = "";
		String right = "";
		String path = "";

		// A let without '=' is logged and ignored.
		if (!in.contains("=")) {
			rlu.write("RuleInternalUtil.executeLet: no = sign");
			return;
		}
		
		RuleAtomicExpressionCut cut = reu.cutAtomicExpression(in, "=", "=");
		
		if (cut == null) {
			rlu.write("RuleInternalUtil.executeLet: ERROR in reu.cutAtomicExpression");
			return;
		}
		
		left = cut.getLeft();
		right = cut.getRight();
		rlu.write("RuleInternalUtil.executeLet: left: +"+left+"+, right: +"+right+"+");
		
		// 1/2 left:
		// local variables (already set here from Pot source):
		// 		check whether the left side is a variable
		
		if (vars == null) {
			return;
		}

		// The left side must already be a rule variable; a let cannot create new variables.
		if (vars.containsKey(left)) {

			path = getVariablePath(left);

			if (path != null) {

				// Only variables bound to Pot fixed or flexi attributes can be assigned; BALL,
				// BALA, POT and PTFX variables are read-only. The assignment changes only the
				// buffer, and updatePotAttributes later copies it into the Pot.
				if (path.contains("POFX:") || path.contains("POFL:")) {
				
					// 2/2 right:
					rlu.write("RuleInternalUtil.executeLet: "+left+" is a valid Pot attribute variable, evaluating the right side");
					ValueObject vo = evaluateRightSide(left, right);
					if (vo != null) {
						// A null result from evaluateRightSide leaves the old value in place.
						vars.replace(left, vo);
					}
	
				} else {
					rlu.write("RuleInternalUtil.executeLet: left is not a modifiable Pot attribute");
				}
			}
		} else {
			rlu.write("RuleInternalUtil.executeLet: left is not a variable");
		}

	}

	/////////////////////////////////////////////////////////////////
	// SETACTIVE EXECUTION
	/////////////////////////////////////////////////////////////////

	/**
	 * Execute SETACTIVE.
	 */
	public void executeSetactive() {
		
		// check that the Pot has been set
		if (pot == null) return;
		
		// set status
		pot.setPotstatus("ACTIVE");
		
	}
	
	//////////////
	
	/**
	 * Execute SETPAUSED.
	 */
	public void executeSetpaused() {
		
		// check that the Pot has been set
		if (pot == null) return;
		
		rlu.write("Setting pot status to PAUSED");
		
		// set status
		pot.setPotstatus("PAUSED");
		
		rlu.write("Pot status is now "+pot.getPotstatus());
	}
	
	/**
	 * Execute SETINACTIVE.
	 */
	public void executeSetinactive() {
		
		// check that the Pot has been set
		if (pot == null) return;
		
		// set status
		pot.setPotstatus("INACTIVE");
		
	}
	
	//////////////
	
	/**
	 * Execute SETDELETED.
	 */
	public void executeSetdeleted() {
		
		// check that the Pot has been set
		if (pot == null) return;
		// TODO the Pot delete function should also delete the Pot attached Balls!
		
		// set status
		pot.setPotstatus("DELETED");
		
	}
	
	/**
	 * Execute Alert.
	 *
	 * @param alert the RuleAlert name.
	 */
	public void executeAlert(String alert) {

	    if (error) return;
	    
		if (alert == null) return;

		if (rule.getAlerts() == null) {
			return;
		}

		if (ident.alertFramework == null) {
			return;
		}
		
		if (pot == null) return;
	
		boolean found = false;
		
    	// find the specified RuleAlert
		rlu.write("Checking if alert "+alert+" is defined in the rule.");
    	for (RuleAlert ra : rule.getAlerts()) {
    		// Every alert with this name is raised. Its severity is used both as the alert level
    		// and as the subject prefix.
    		if (ra.getName().equals(alert)) {
    			found = true;
    			rlu.write("Alert "+alert+
    					" is defined, target "+ra.getAlerttarget()+
    					", text "+ra.getAlerttext()+", raising it.");

    			// TODO: see AlertFramework.java for static usage
    			ident.alertFramework.add(ra.getAlertseverity(), ident.getSysId(), "RuleInternalUtil", "executeAlert", "BUSINESS", 
    					ra.getAlertseverity()+": SYGR Rule Execution Alert", 	// emailsubject	
    					ra.getAlerttext(),										// emailmessage
    					"POT",													// objecttype
    					pot.getId(),											// objectid
    					ra.getAlerttarget());									// notifygroup
    		}
    	}
    	if (!found) {
			rlu.write("Alert "+alert+" is NOT defined in the rule!");
    	}
	}
	
	/**
	 * Execute CONFIRMEVENT.
	 * We assume that there is only one instance for a particular (ball, event) pair.
	 * @param event the event name.
	 */
	public void executeConfirmevent(String event) {

		if (error) return;
		
		if (er == null) return;
		if (pot == null || ball == null || event == null) return;
		
		// A missing event time is set to epoch zero on the Ball itself, so the Ball keeps that
		// value after this call.
		if (ball.getEventtime() == null) {
			ball.setEventtime(Instant.ofEpochMilli(0));
		}

		EventActual ea = new EventActual();
		ea.setPotid(pot.getId());
		ea.setBallid(ball.getId());
		ea.setEventname(event);
		ea.setActualtime(ball.getEventtime());
		er.save(ea, true);
	}
	
	/**
	 * Execute EXTERN.
	 * @param extern the RuleExtern name.
	 */
	public void executeExtern(String extern) {

		if (error) return;
		
		if (extern == null) return;

		if (rule.getExterns() == null) {
			return;
		}

		if (ident.exu == null) {
			return;
		}
		
		if (pot == null || ball == null || pottype == null) return;
		if (ehu == null) return;
	
		rlu.write("RuleInternalUtil.executeExtern: start action (extern name) = "+extern);
		
    	// find the specified RuleExtern
    	for (RuleExtern re : rule.getExterns()) {
    		
    		// There is no break: every RuleExtern with this name runs, in list order.
    		if (re.getName().equals(extern)) {
    			
    			rlu.write("RuleInternalUtil.executeExtern: try to get the external class");
    			// get the plugin interface
    			PluginInterface pif = ident.exu.getPluginInterface(re.getExtclass());
    			
    			if (pif == null) {
    				rlu.write("RuleInternalUtil.executeExtern: ERROR: external class not found, cannot execute");
    			} else {

    				// Buffered let results are written into the Pot before the plugin runs, and
    				// setVariables reloads the buffer afterwards. This way the plugin sees earlier
    				// assignments and later steps see the plugin's changes to the Pot.
    				rlu.write("RuleInternalUtil.executeExtern: external class found, start execution");
    				
    				// Pot must be updated!!! Variables must be written back!!!
    				updatePotAttributes();
    				
    				// need to gather additional data for PluginData here!!!
    				PluginData pdata = HelpUtil.getPluginDataRule(
    						pot, 
    						ball,
    						null, 
    						null, 
    						pottype.getFixed(), 
    						new ArrayList<>(), 
    						new ArrayList<>(), 
    						commands,	// common way, from here 
    						new ArrayList<>(),
    						ident.objectMapper,
    						xm,
    						HelpUtil.getIntProcType(ball.isSync()),
    						re.getExtclass());

    				pif.execute(pdata, ehu);
    				
    				// post-process the data to get what we need from here
    				ident.exu.pluginPostProcess(pdata, ehu);

    				// post-process the extras
    				ident.exu.pluginPostProcessExtras(pdata.extras);
    				
    				// pick up the updates from above:
    				setVariables();

    				rlu.write("RuleInternalUtil.executeExtern: finished external class execution");
    			}
    		}
    	}
    	
    	rlu.write("RuleInternalUtil.executeExtern: end");
	}
	
	// -----------------

	/**
	 * Check a single atomic expression.
	 * Single variables must be boolean or one side of each expression must be a variable. 
	 * Exceptions are happened() and boolean values TRUE and FALSE.
	 *
	 * @param constraint the constraint to check
	 * @return the evaluation result
	 */
	public String checkAtomicConstraint(String constraint) {
		
		///////////////////////
		// 0. PRELIMINARY ACTIONS
		///////////////////////
		if (constraint == null) {
			return("ERROR");
		}
		
		if (pot == null || reu == null || vars == null) {
			return("ERROR");
		}
		
		String sep = "";
		ValueObject leftval = new ValueObject();
		ValueObject rightval = new ValueObject();

		// ---------------------------------------------------------
		rlu.write("RuleInternalUtil.checkAtomicConstraint: input = "+constraint);

		///////////////////////
		// 1. TRIVIAL CASES
		///////////////////////
		rlu.write("RuleInternalUtil.checkAtomicConstraint: try trivial cases...");

		/*
         
         there is a difference between these two cases:

         A) there is no global constraint: "" 
         	(---> solution: no global constraint passes the execution in a normal way)
         B) the global constraint evaluates just to true
         	(---> the two are different cases...)
         
         However on the atomic level, they are the same (if it is clear that the 
         text must be a constraint):
         
         -> no constraint on atomic level: "" -> same result, true
         -> empty constraint on atomic level: "" -> same result, true
         	-> but this is ambiguos and a strange usage of the 
         	   global "" construct, which has a different semantics...
         	-> therefore "true" is preferred in Rules
         -> therefore cannot reuse global constraint's "" value (same problem)
         	-> The "" must be explicitly re-evaluated as "true" 
         	   here, even it is a "duplication" from global handling.
         
         SOLUTION: different global and atomic empty evaluations...
         
         */
         
        // same result for both global and atomic constraint
        if (constraint.equals("")) return("true");
        
        // value TRUE
        if (constraint.equals("true")) return("true");
        // value FALSE
        if (constraint.equals("false")) return("false");

       	///////////////////////
        // 2. EVENT HAPPENING
        ///////////////////////
        rlu.write("RuleInternalUtil.checkAtomicConstraint: try event happening...");
	    
        // Any text containing happened( is passed whole to eventHappened before operators are
        // detected, so a comparison written around it is never split here.
        if (constraint.contains("happened(")) {
        	
        	rlu.write("RuleInternalUtil.checkAtomicConstraint: yes, need to check:");
        	rlu.write("RuleInternalUtil.checkAtomicConstraint: constraint: "+constraint);
        	rlu.write("RuleInternalUtil.checkAtomicConstraint: Pot ID: "+pot.getId());
    		return(reu.eventHappened(constraint, pot.getId()));
        }
		
		///////////////////////////
		// 3. SEPARATE SINGLE ELEMENT
		///////////////////////////
		// it can be
		//		a BLN variable
		//		an expression with = < > <= >= !=
		
		rlu.write("RuleInternalUtil.checkAtomicConstraint: check if a comparison...");
		
		// note: this check is necessary to tell apart
		//		atomic comparison expressions
		//		single boolean variable
        if (constraint.contains("!=")) {	
       		// Two-character operators are tested before their one-character prefixes. For example,
       		// "x<=5" is cut at "<=" and not at "<", which would leave "=5" as the right side. "!="
       		// is tested first because it also contains "=".
       		sep = "!=";
        } else if (constraint.contains("<=")) {
        	sep = "<=";
        } else if (constraint.contains(">=")) {
        	sep = ">=";
        } else if (constraint.contains("<")) {
        	sep = "<";
        } else if (constraint.contains(">")) {
        	sep = ">";
        } else if (constraint.contains("=")) {
        	sep = "=";
		}
        
        if (sep.equals("")) {
			rlu.write("RuleInternalUtil.checkAtomicConstraint: check if single boolean...");
        	// 1 or 0 elements, this case is a single variable or a boolean value
        	if (vars.containsKey(constraint)) {
        		// 1 element, a variable, type must be a boolean
    			ValueObject vo = vars.get(constraint);

    			if (vo == null) {
    				return("ERROR");
    			}
        		
        		// A lone name is only a valid constraint when it is a BLN variable. A missing or
        		// non-boolean name yields ERROR, which the AND check counts as false.
        		if (vo.getType().equals("BLN")) {
        			// got a boolean variable -> try to convert
        			if (vo.getBooleanval()) { 
            			return("true");
        			} else {
            			return("false");
        			}
        		} else {
        			// not boolean variable
        			rlu.write("RuleInternalUtil.checkAtomicConstraint: attribute is not boolean.");
        			return("ERROR");
        		}
        	} else {
        		rlu.write("RuleInternalUtil.checkAtomicConstraint: attribute not found");
        		return("ERROR");
        	}
        }

		///////////////////////
		// 4. ATOMIC EXPRESSION
		///////////////////////
		// here we have a xxx XXX yyy expression with one XXX operator, xxx/yyy either contains a variable name or a constant
		rlu.write("RuleInternalUtil.checkAtomicConstraint: check atomic expression...");

		RuleAtomicExpressionCut cut = reu.cutAtomicExpression(constraint, sep, sep);
		if (cut == null) {
			return("ERROR");
		}
		
		// 4.1 left side
		if (vars.containsKey(cut.getLeft())) {
			// left side is a variable
			leftval = vars.get(cut.getLeft());

			// 4.2 right side
			// right: we can have a constant or a variable here
			// boolean, integer, double, time period, string, instant
			if (vars.containsKey(cut.getRight())) {
				// it is a variable
				rightval = vars.get(cut.getRight());
			} else {
				// try to convert to a value object
				rightval = reu.convertStringToValueObject(cut.getRight());
			}

			// A right side that is not a variable is parsed by convertStringToValueObject, so it
			// can be a number, boolean, text or instant constant.
			if (leftval != null && rightval != null) {

				// 4.3 sanity check: same type
				// 4.4 typed evaluation of atomic expression

				if (leftval.getType().equals("TXT") && rightval.getType().equals("TXT")) {
					
					rlu.write("RuleInternalUtil.checkAtomicConstraint: comparing TEXT");
					
					if (sep.equals("=") || sep.equals("!=")) {
						if (leftval.getTextval().equals(rightval.getTextval()) == sep.equals("=")) {
							return("true");
						} else {
							return("false");
						}
					} else {
						rlu.write("RuleInternalUtil.checkAtomicConstraint: text comparison can be only =/not =");
						return("ERROR");
					}
					
				} else if (leftval.getType().equals("BLN") && rightval.getType().equals("BLN")) {
					
					rlu.write("RuleInternalUtil.checkAtomicConstraint: comparing BOOLEAN");
					
					if (sep.equals("=") || sep.equals("!=")) {
						// Booleans are compared by their getAttrstring text, so equality depends
						// on both sides rendering the same string.
						if (leftval.getAttrstring().equals(rightval.getAttrstring()) == sep.equals("=")) {
							return("true");
						} else {
							return("false");
						}
					} else {
						rlu.write("RuleInternalUtil.checkAtomicConstraint: boolean comparison can be only =/not =");
						return("ERROR");
					}
					
				} else if (leftval.getType().equals("DTM") && rightval.getType().equals("DTM")) {
				    
					rlu.write("RuleInternalUtil.checkAtomicConstraint: comparing INSTANT");
					rlu.write("RuleInternalUtil.checkAtomicConstraint: left: "+leftval.getInstantval().toString());
					rlu.write("RuleInternalUtil.checkAtomicConstraint: right: "+rightval.getInstantval().toString());
					rlu.write("RuleInternalUtil.checkAtomicConstraint: operator: "+sep);
					
					if (leftval.getInstantval() != null && rightval.getInstantval() != null) {
						// 0 if both the same, negative if left is smaller, positive if left is bigger
				        int cv = leftval.getInstantval().compareTo(rightval.getInstantval());
				        rlu.write("RuleInternalUtil.checkAtomicConstraint: comparison result: "+cv);
					    if (cv == 0) {
					    	if (sep.equals("=") || sep.equals("<=") || sep.equals(">=")) {
					    		return("true");
					    	} else {
							    return("false");
					    	}
				    	} else if (cv < 0) {
					    	if (sep.equals("<") || sep.equals("<=") || sep.equals("!=")) {
							    return ("true");
					    	} else {
								return("false");
					    	}
				    	} else {
					    	if (sep.equals(">") || sep.equals(">=") || sep.equals("!=")) {
							    return ("true");
					    	} else {
								return("false");
					    	}
				    	}
				    	
					} else {
						return("ERROR");
					}
					
				} else {
				
					rlu.write("RuleInternalUtil.checkAtomicConstraint: try to compare numbers ");
					
					// get the database value as a double
					Double ld;
					if (leftval.getType().equals("INT") || leftval.getType().equals("DBL")) {
						rlu.write("RuleInternalUtil.checkAtomicConstraint: left is integer or double");
						
						if (leftval.getType().equals("INT")) {
							// INT and DBL operands are both widened to double, so mixed types
							// compare numerically. For example, INT 3 against DBL 2.5 becomes 3.0
							// against 2.5, cv is positive, and ">" and ">=" are true.
							ld = (double) leftval.getIntegerval();
						} else {
							ld = leftval.getDoubleval();
						}
						
						rlu.write("RuleInternalUtil.checkAtomicConstraint: the double value of left is "+ld);

					} else {
						rlu.write("RuleInternalUtil.checkAtomicConstraint: wrong data types");
						return("ERROR");
					}
					
					// get the value as double
					Double rd;
					if (rightval.getType().equals("INT") || rightval.getType().equals("DBL")) {
						rlu.write("RuleInternalUtil.checkAtomicConstraint: right is integer or double");
						
						if (rightval.getType().equals("INT")) {
							rd = (double) rightval.getIntegerval();
						} else {
							rd = rightval.getDoubleval();
						}
						
						rlu.write("RuleInternalUtil.checkAtomicConstraint: the double value of right is "+rd);

					} else {
						rlu.write("RuleInternalUtil.checkAtomicConstraint: mixed data types");
						return("ERROR");
					}

					rlu.write("RuleInternalUtil.checkAtomicConstraint: comparing them with "+sep);

					// 0 if both the same, negative if left is smaller, positive if left is bigger
			        int cv = ld.compareTo(rd);			        
			        // cv comes from Double.compareTo. It treats NaN as equal to itself and greater
			        // than any other value, and -0.0 as smaller than 0.0.
			        rlu.write("RuleInternalUtil.checkAtomicConstraint: result of the comparison is "+cv);
				    if (cv == 0) {
				    	if (sep.equals("=") || sep.equals("<=") || sep.equals(">=")) {
						    return ("true");
				    	} else {
							return("false");
				    	}
			    	} else if (cv < 0) {
				    	if (sep.equals("<") || sep.equals("<=") || sep.equals("!=")) {
						    return ("true");
				    	} else {
							return("false");
				    	}
			    	} else {
				    	if (sep.equals(">") || sep.equals(">=") || sep.equals("!=")) {
						    return ("true");
				    	} else {
							return("false");
				    	}
			    	}
				}
			} else {
				// left or right is null, probably variable not found in variables
				// TODO notification
				return("ERROR");
			}

		} else {
			// Constants are accepted only on the right side. "x>5" is evaluated, while "5<x"
			// returns ERROR because the left side must name a variable.
			rlu.write("RuleInternalUtil.checkAtomicConstraint: left side is not a variable");
			return("ERROR");
		}
	}

	// dummy
	public static String dum() {
		return("qwefq");
	}

	///////////////////////////
	// private functions
	///////////////////////////
	
	/**
	 * Evaluate the right side and return with the target ValueObject.
	 * @param targetname the name of the left side
	 * @param right the input expression for the right side
	 * @return a ValueObject containing a typed value to assign
	 */
	private ValueObject evaluateRightSide(String targetname, String right) {
		
		///////////////////////
		// 0. PRELIMINARY ACTIONS
		///////////////////////
		if (error) return(null);
		
		if (reu == null) {
			return(null);
		}

		if (targetname == null || right == null) {
			return(null);
		}
		
		ValueObject val, ll;

		val = vars.get(targetname);
		if (val == null) {
			return(null);
		}
		ll = null;
		rlu.write("RuleInternalUtil.evaluateRightSide: start "+targetname+" = "+right);

		///////////////////////
		// 1. TRIVIAL CASES: space, copy, boolean
		///////////////////////
		if (right.equals("")) {
			rlu.write("RuleInternalUtil.evaluateRightSide: right is space, returning empty text object");
			// An empty right side yields an empty text value rather than null, so the target is
			// overwritten, not left unchanged.
			return(reu.convertTextToValueObject(right));
		}

		// 2. right is a variable -> copy
		if (vars.containsKey(right)) {
			rlu.write("RuleInternalUtil.evaluateRightSide: right ("+right+") is a variable, copy to left");
			// A right side naming a variable takes that variable's value through copyValueObject,
			// whatever its type.
			return(reu.copyValueObject(vars.get(right)));
		}
		
		// 3. right is boolean
		if (right.equals("true")) {
			rlu.write("RuleInternalUtil.evaluateRightSide: right is boolean TRUE");
			return(reu.convertBooleanToValueObject(true));
		}

		if (right.equals("false")) {
			rlu.write("RuleInternalUtil.evaluateRightSide: right is boolean FALSE");
			return(reu.convertBooleanToValueObject(false));
		}

		///////////////////////
		// 2. OPERATOR BASED CHECKS: time, numeric
		///////////////////////
		String sep = "";
		String regexsep = "";
		RuleAtomicExpressionCut cut = null;

		if (right.contains("+")) {
			rlu.write("RuleInternalUtil.evaluateRightSide: right contains + sign");
			sep = "+";
			regexsep = "\\+";
		}

		// If the right side holds both signs, this later check overrides "+". For example, "a+b-c"
		// is cut at "-".
		if (right.contains("-")) {
			rlu.write("RuleInternalUtil.evaluateRightSide: right contains - sign");
			sep = "-";
			regexsep = "\\-";
		}

		// 3. right contains operator
		if (!sep.equals("")) {
			// time period converted to int, DTM local type: add -> returns ll, base for conversion to valueobject
			cut = reu.cutAtomicExpression(right, sep, regexsep);
			if (cut == null) return(null);

			if (vars.containsKey(cut.getLeft())) {
				rlu.write("RuleInternalUtil.evaluateRightSide: left side of right side is a variable");
				ll = vars.get(cut.getLeft());

				if (ll == null) {
					return(null);
				}
				
				// Only a DTM left operand takes the time path. Anything else falls through to a
				// numeric evaluation of the whole right side, and then to literal text.
				if (ll.getType().equals("DTM")) {
					
					rlu.write("RuleInternalUtil.evaluateRightSide: left side of right side is an instant variable");

					// INSTANT +/- TIME PERIOD
					
					ValueObject numres = reu.evaluateNumex(cut.getRight(), vars);
					
					if (numres == null) {
						rlu.write("RuleInternalUtil.evaluateRightSide: invalid numeric expression "+cut.getRight());
						return(null);
					}
					
					if (numres.getType().equals("DBL")) {
						
						rlu.write("RuleInternalUtil.evaluateRightSide: got DOUBLE value "+numres.getDoubleval()+", apply to INSTANT");
						
						// The number is taken as milliseconds: "start+60000" moves the instant one
						// minute later. A DBL is cast to long, which truncates toward zero, so
						// 1500.9 adds 1500 ms.
						if (sep.equals("+")) {
							rlu.write("RuleInternalUtil.evaluateRightSide: original INSTANT: "+ll.getInstantval());
							rlu.write("RuleInternalUtil.evaluateRightSide: modified INSTANT: "+ll.getInstantval().plusMillis((long) numres.getDoubleval()));
							try {
								ll = reu.convertInstantToValueObject(ll.getInstantval().plusMillis((long) numres.getDoubleval()));
							} catch (Exception e) {
								// plusMillis and minusMillis throw when the result leaves the
								// Instant range. Returning null leaves the target variable
								// unchanged.
								return(null);
							}
						} else {
							rlu.write("RuleInternalUtil.evaluateRightSide: original INSTANT: "+ll.getInstantval());
							rlu.write("RuleInternalUtil.evaluateRightSide: modified INSTANT: "+ll.getInstantval().minusMillis((long) numres.getDoubleval()));
							try {
								ll = reu.convertInstantToValueObject(ll.getInstantval().minusMillis((long) numres.getDoubleval()));
							} catch (Exception e) {
								return(null);
							}
						}
					}
					
					if (numres.getType().equals("INT")) {

						rlu.write("RuleInternalUtil.evaluateRightSide: got INTEGER value "+numres.getIntegerval()+", apply to INSTANT");

						if (sep.equals("+")) {
							rlu.write("RuleInternalUtil.evaluateRightSide: original INSTANT: "+ll.getInstantval());
							rlu.write("RuleInternalUtil.evaluateRightSide: modified INSTANT: "+ll.getInstantval().plusMillis((long) numres.getIntegerval()));
							try {
								ll = reu.convertInstantToValueObject(ll.getInstantval().plusMillis((long) numres.getIntegerval()));
							} catch (Exception e) {
								return(null);
							}
						} else {
							rlu.write("RuleInternalUtil.evaluateRightSide: original INSTANT: "+ll.getInstantval());
							rlu.write("RuleInternalUtil.evaluateRightSide: modified INSTANT: "+ll.getInstantval().minusMillis((long) numres.getIntegerval()));
							try {
								ll = reu.convertInstantToValueObject(ll.getInstantval().minusMillis((long) numres.getIntegerval()));
							} catch (Exception e) {
								return(null);
							}
						}
					}
					
					// If the numeric result is neither DBL nor INT, ll is still the left operand's
					// own unchanged value.
					return(ll);
				}
			}
		}
	    
		// 4. right is numeric expression: left is a variable for sure
		ValueObject numres = reu.evaluateNumex(right, vars);
		if (numres != null) {
			rlu.write("RuleInternalUtil.evaluateRightSide: numex result is "+numres.getAttrstring());
			return(numres);
		}
		
		// 5. right is a fulltext based expression - in this case maybe we have only one operand
		rlu.write("RuleInternalUtil.evaluateRightSide: no other match, return the right side as a text object");
		// A right side that is not a variable, boolean, time arithmetic or accepted numeric
		// expression is stored verbatim as text. For example, "N-12" becomes the text "N-12" when
		// evaluateNumex rejects it.
		return(reu.convertTextToValueObject(right));
    }	
	
	///////////////////////////////////////////////////////////////////////
	// Pot, Rule, PotType, Variable buffer handling
	// --> call every time when executing a Rule for a new Pot (except Pot attribute variables)
	///////////////////////////////////////////////////////////////////////
	
	/**
	 * Set the Pot and the PotType.
	 * @param newPot the Pot to be set
	 */
	public void setPot(Pot newPot) {
		
		if (error || newPot == null || er == null) {
			return;
		}
		
		rlu.write("RuleInternalUtil.setPot: start");
		
		// The pot is replaced even when the type lookup fails.
		pot = newPot;
		ArrayList<PotType> pottypes;
		// Synchronizing on this guards the type cache together with emptyPottypeBuffer. Only types
		// that are found get cached; a missing type gets an empty PotType that is not cached, so
		// the repository is queried again the next time.
		synchronized (this) {
			
			if (pottypebuffer.containsKey(pot.getType())) {
				pottype = pottypebuffer.get(pot.getType());
			} else {
				
		    	pottypes = er.readPotTypeBy("pottype", pot.getType());
				if (pottypes == null || pottypes.size() == 0) {
					// not likely - check if Pot exists before creating its buffer
					rlu.write("RuleInternalUtil.setPot: Pot type "+pot.getType()+" not found.");
					pottype = new PotType();
				} else {
					pottype = pottypes.get(0);
					pottypebuffer.put(pot.getType(), pottype);
				}
			}
		}
		rlu.write("RuleInternalUtil.setPot: finished");
	}
	
	/**
	 * Put back the new Pot after Rule execution (to apply new Pot field values or status).
	 * @return the modified Pot
	 */
	public Pot getPot() {

		// This requires setPot to have been called. The buffer is written back first, so the
		// returned Pot carries the let results and any status set by the SET actions.
		rlu.write("RuleInternalUtil.getPot: update Pot attributes and send back");
		rlu.write("RuleInternalUtil.getPot: Pot status is (before update)"+pot.getPotstatus());
		// here the Pot is already updated when going below
		updatePotAttributes();
		rlu.write("RuleInternalUtil.getPot: Pot status is (after update)"+pot.getPotstatus());
		return(pot);
	}

	/**
	 * Set the ball.
	 * If the event occurrence must be set, this is the place to do.
	 * @param newBall the Ball to be set
	 */
	public void setBall(Ball newBall) {
		
		// A null Ball is ignored and the previous one is kept, so variables may still be read from
		// it.
		if (newBall != null) {
			ball = newBall;
		}
		
	}

	/**
	 * Set the Rule.
	 * @param newRule the Rule to be set
	 */
	public void setRule(Rule newRule) {

		if (error) return;
		
		if (newRule == null) {
			return;
		}
		
		if (newRule.getMain() != null) rlu.write("RuleInternalUtil.setRule: id="+newRule.getMain().getRuleid()+" pt="+newRule.getMain().getPottype()+" bt="+newRule.getMain().getBalltype()+"bu="+newRule.getMain().getBallusage());
		if (newRule.getVariables() != null) for (RuleVariable rv:newRule.getVariables()) rlu.write("RuleInternalUtil.setRule: V: name="+rv.getName()+", path="+rv.getPath());
		if (newRule.getSteps() != null) for (RuleStep rs:newRule.getSteps()) rlu.write("RuleInternalUtil.setRule: S: "+rs.getLabel()+"/"+rs.getSconstraint()+"/"+rs.getActiontype()+"/"+rs.getSaction()+"/"+rs.getNexttruelabel()+"/"+rs.getNextfalselabel());
		if (newRule.getExterns() != null) for (RuleExtern re:newRule.getExterns()) rlu.write("RuleInternalUtil.setRule: E: "+re.getName()+"/"+re.getExtclass()+"/"+re.getExtmethod()+"/"+re.getExttext());
		if (newRule.getAlerts() != null) for (RuleAlert ra:newRule.getAlerts()) rlu.write("RuleInternalUtil.setRule: A: "+ra.getName()+"/"+ra.getAlertseverity()+"/"+ra.getAlerttext()+"/"+ra.getAlerttarget());

		rule = newRule;
		
		rlu.write("RuleInternalUtil.setRule: preparing variables buffer");
		
		// setVariables reads the current pot, ball and pottype. setPot and setBall must therefore
		// be called before setRule, or the buffer is filled from the previous objects or stays
		// without the Ball and Pot values.
		setVariables();
	}
	
	/**
	 * Empty the PotType buffer after removal is done.
	 * We do this when any modifications happened to a PotType.
	 */
	public void emptyPottypeBuffer() {
		// This must run after any PotType change, or setPot keeps serving the cached definition.
		rlu.write("RuleInternalUtil.emptyPottypeBuffer: Clearing pottype buffer");

		synchronized (this) {
			
			if (pottypebuffer != null) {
				pottypebuffer.clear();
			} else {
				pottypebuffer = new HashMap<String, PotType>();
			}
		}
	}
	
	///////////////////////////////////////////////////////////////////////
	// Support functions
	///////////////////////////////////////////////////////////////////////

	/**
	 * Set the variables: populate the buffer.
	 */
	private void setVariables() {

		if (vars == null) {
			vars = new HashMap<String, ValueObject>();
		}

		if (error) return;
		
		if (ident.attrUtil == null) {
			return;
		}
		// The buffer is rebuilt from scratch on every call, so let assignments not yet written
		// into the Pot are discarded. This is why executeExtern calls updatePotAttributes before
		// reloading.
		vars.clear();
		
		if (rule == null || rule.getVariables() == null || rule.getVariables().size() == 0) {
			// no variables
			return;
		}
		

		for (RuleVariable var : rule.getVariables()) {
			
			if (var.getName() == null || var.getPath() == null) {
				continue;
			}
			
			rlu.write("RuleInternalUtil.setVariables: start ---------- "+var.getName()+": "+var.getPath()); 
			
			///////////////////////////
			// Prefixes
		    // types: 
			//		BALL: fixed Ball fields
			//		BALA: variable Attr: Ball's Attr values
			//		POT: fixed Pot fields
			//		POFX, POFL: update possible
			//		PTFX: PotType fixed Attr values
			///////////////////////////
			
			// any attribute (ball) variable can be
			// - must cut BALL: prefix from the variable path
			// - check field after that
			// - convert string to a value object
			
			if (var.getPath().contains("BALL:")) {
				// A null ball or pot, or a failed conversion, ends up in the catch. The variable
				// is then missing, and a constraint naming it on the left side returns ERROR.
				try {
					// fixed Ball field, must know the field to get value
					String fname = var.getPath().replaceFirst("BALL:", "");

					rlu.write("RuleInternalUtil.setVariables: contains BALL:, attr: +"+fname+"+");
					
					// An unknown field name puts nothing, so the log line after the switch throws
					// on the missing entry. The catch swallows it and the variable stays absent
					// from the buffer.
					switch (fname) {
					case "type":
						vars.put(var.getName(), reu.convertTextToValueObject(ball.getType()));
						break;
					case "matchkey":
						vars.put(var.getName(), reu.convertTextToValueObject(ball.getMatchkey()));
						break;
					case "matchval":
						// this can be anything from String to Double (contains Object)
						vars.put(var.getName(), reu.convertStringToValueObject(ball.getMatchval()));
						break;
					case "prop0":
						// this can be anything from String to Double (contains Object)
						vars.put(var.getName(), reu.convertStringToValueObject(ball.getProp0()));
						break;
					case "prop1":
						// this can be anything from String to Double (contains Object)
						vars.put(var.getName(), reu.convertStringToValueObject(ball.getProp1()));
						break;
					case "prop2":
						// this can be anything from String to Double (contains Object)
						vars.put(var.getName(), reu.convertStringToValueObject(ball.getProp2()));
						break;
					case "prop3":
						// this can be anything from String to Double (contains Object)
						vars.put(var.getName(), reu.convertStringToValueObject(ball.getProp3()));
						break;
					case "prop4":
						// this can be anything from String to Double (contains Object)
						vars.put(var.getName(), reu.convertStringToValueObject(ball.getProp4()));
						break;
					case "prop5":
						// this can be anything from String to Double (contains Object)
						vars.put(var.getName(), reu.convertStringToValueObject(ball.getProp5()));
						break;
					case "prop6":
						// this can be anything from String to Double (contains Object)
						vars.put(var.getName(), reu.convertStringToValueObject(ball.getProp6()));
						break;
					case "prop7":
						// this can be anything from String to Double (contains Object)
						vars.put(var.getName(), reu.convertStringToValueObject(ball.getProp7()));
						break;
					case "prop8":
						// this can be anything from String to Double (contains Object)
						vars.put(var.getName(), reu.convertStringToValueObject(ball.getProp8()));
						break;
					case "prop9":
						// this can be anything from String to Double (contains Object)
						vars.put(var.getName(), reu.convertStringToValueObject(ball.getProp9()));
						break;
					}
					rlu.write("RuleInternalUtil.setVariables: value "+vars.get(var.getName()).getAttrstring());
				} catch (Exception e) {
				}
			}
			
			// The prefix checks are not exclusive. A path containing several prefixes is handled
			// by each block in turn, and the last successful put wins.
			if (var.getPath().contains("BALA:")) {
				// any value can be in Ball Attr fields
				try {
					String fname = var.getPath().replaceFirst("BALA:", "");

					rlu.write("RuleInternalUtil.setVariables: contains BALA:, attr: +"+fname+"+");
					
					vars.put(var.getName(), reu.convertStringToValueObject(ident.attrUtil.getNodeValue(ball.getAttr(), fname)));
					
					rlu.write("RuleInternalUtil.setVariables: value "+vars.get(var.getName()).getAttrstring());
				} catch (Exception e) {
				}
			}
			
		    if (var.getPath().contains("POT:")) {
				try {
					// fixed Pot field, must know the field to get value
					String fname = var.getPath().replaceFirst("POT:", "");

					rlu.write("RuleInternalUtil.setVariables: contains POT:, attr: +"+fname+"+");
					
					switch (fname) {
					case "type":
						vars.put(var.getName(), reu.convertTextToValueObject(pot.getType()));
						break;
					case "matchkey0":
						vars.put(var.getName(), reu.convertTextToValueObject(pot.getMatchkey0()));
						break;
					case "matchval0":
						// this can be anything from String to Double (contains Object)
						vars.put(var.getName(), reu.convertStringToValueObject(pot.getMatchval0()));
						break;
					case "matchkey1":
						vars.put(var.getName(), reu.convertTextToValueObject(pot.getMatchkey1()));
						break;
					case "matchval1":
						// this can be anything from String to Double (contains Object)
						vars.put(var.getName(), reu.convertStringToValueObject(pot.getMatchval1()));
						break;
					case "matchkey2":
						vars.put(var.getName(), reu.convertTextToValueObject(pot.getMatchkey2()));
						break;
					case "matchval2":
						// this can be anything from String to Double (contains Object)
						vars.put(var.getName(), reu.convertStringToValueObject(pot.getMatchval2()));
						break;
					case "matchkey3":
						vars.put(var.getName(), reu.convertTextToValueObject(pot.getMatchkey3()));
						break;
					case "matchval3":
						// this can be anything from String to Double (contains Object)
						vars.put(var.getName(), reu.convertStringToValueObject(pot.getMatchval3()));
						break;
					case "matchkey4":
						vars.put(var.getName(), reu.convertTextToValueObject(pot.getMatchkey4()));
						break;
					case "matchval4":
						// this can be anything from String to Double (contains Object)
						vars.put(var.getName(), reu.convertStringToValueObject(pot.getMatchval4()));
						break;
					case "prop0":
						// this can be anything from String to Double (contains Object)
						vars.put(var.getName(), reu.convertStringToValueObject(pot.getProp0()));
						break;
					case "prop1":
						// this can be anything from String to Double (contains Object)
						vars.put(var.getName(), reu.convertStringToValueObject(pot.getProp1()));
						break;
					case "prop2":
						// this can be anything from String to Double (contains Object)
						vars.put(var.getName(), reu.convertStringToValueObject(pot.getProp2()));
						break;
					case "prop3":
						// this can be anything from String to Double (contains Object)
						vars.put(var.getName(), reu.convertStringToValueObject(pot.getProp3()));
						break;
					case "prop4":
						// this can be anything from String to Double (contains Object)
						vars.put(var.getName(), reu.convertStringToValueObject(pot.getProp4()));
						break;
					case "prop5":
						// this can be anything from String to Double (contains Object)
						vars.put(var.getName(), reu.convertStringToValueObject(pot.getProp5()));
						break;
					case "prop6":
						// this can be anything from String to Double (contains Object)
						vars.put(var.getName(), reu.convertStringToValueObject(pot.getProp6()));
						break;
					case "prop7":
						// this can be anything from String to Double (contains Object)
						vars.put(var.getName(), reu.convertStringToValueObject(pot.getProp7()));
						break;
					case "prop8":
						// this can be anything from String to Double (contains Object)
						vars.put(var.getName(), reu.convertStringToValueObject(pot.getProp8()));
						break;
					case "prop9":
						// this can be anything from String to Double (contains Object)
						vars.put(var.getName(), reu.convertStringToValueObject(pot.getProp9()));
						break;
					}
					rlu.write("RuleInternalUtil.setVariables: value "+vars.get(var.getName()).getAttrstring());
				} catch (Exception e) {
				}
		    }
		    
		    if (var.getPath().contains("POFX:")) {
		    	try {
		    		String fname = var.getPath().replaceFirst("POFX:", "");

		    		rlu.write("RuleInternalUtil.setVariables: contains POFX:, attr: +"+fname+"+");
					
		    		// this can be anything from String to Double (contains Object)
		    		vars.put(var.getName(), reu.convertStringToValueObject(ident.attrUtil.getNodeValue(pot.getFixed(), fname)));

		    		rlu.write("RuleInternalUtil.setVariables: value "+vars.get(var.getName()).getAttrstring());
				} catch (Exception e) {
				}
		    }
		    if (var.getPath().contains("POFL:")) {
			    try {
		    		String fname = var.getPath().replaceFirst("POFL:", "");
		    		
		    		rlu.write("RuleInternalUtil.setVariables: contains POFL:, attr: +"+fname+"+");

		    		// this can be anything from String to Double (contains Object)
		    		vars.put(var.getName(), reu.convertStringToValueObject(ident.attrUtil.getNodeValue(pot.getFlexi(), fname)));

					rlu.write("RuleInternalUtil.setVariables: value "+vars.get(var.getName()).getAttrstring());
				} catch (Exception e) {
				}
			}
			if (var.getPath().contains("PTFX:")) {
			    try {
		    		String fname = var.getPath().replaceFirst("PTFX:", "");
		    		
		    		rlu.write("RuleInternalUtil.setVariables: contains PTFX:, attr: +"+fname+"+");

					// this can be anything from String to Double (contains Object)
		    		vars.put(var.getName(), reu.convertStringToValueObject(ident.attrUtil.getNodeValue(pottype.getFixed(), fname)));

					rlu.write("RuleInternalUtil.setVariables: value "+vars.get(var.getName()).getAttrstring());
				} catch (Exception e) {
				}
			}
			rlu.write("RuleInternalUtil.setVariables: end ---------- "+var.getName()+": "+var.getPath()); 
		}
		
		if (vars == null || vars.entrySet() == null) {
			return;
		}
		
		// trace: list variables
		Iterator<Map.Entry<String, ValueObject>> it = vars.entrySet().iterator();
		if (it == null) return;
		while (it.hasNext()) {
			Map.Entry<String, ValueObject> pair = it.next();
			if (pair == null) continue;
			String key = pair.getKey(); 
			if (key == null) continue;
			ValueObject value = pair.getValue(); 
			if (value == null) continue;
			rlu.write("RuleInternalUtil.setVariables: "+key+" = "+ value.getAttrstring());
		}
	}

	///////////////////////////////////////////////////////////////////////
	/**
	 * Update Pot Attr fields from the variables (called after modifications via setting variables, 
	 * before returning to Rule flow).
	 * ## TODO check if we really need this, and direct setter should be used...
	 */
	private void updatePotAttributes() {

		if (error) return;

		if (pot == null) return;
		
		if (ident.attrUtil == null) {
			return;
		}

		Attr fixed = pot.getFixed();
		Attr flexi = pot.getFlexi();
		String key;
		ValueObject value;
		
		ArrayList<RuleVariable> variables = rule.getVariables();
		if (variables == null) return;

		rlu.write("RuleInternalUtil.updatePotAttributes: start looping on variables buffer");

		if (vars == null || vars.entrySet() == null) {
			return;
		}
		
		// loop through variables
		Iterator<Map.Entry<String, ValueObject>> it = vars.entrySet().iterator();
		if (it == null) return;
		while (it.hasNext()) {
			Map.Entry<String, ValueObject> pair = it.next();
			if (pair == null) continue;
			key = pair.getKey(); 
			if (key == null) continue;
			value = pair.getValue(); 
			if (value == null) continue;
			
			rlu.write("RuleInternalUtil.updatePotAttributes: variable "+key+" = "+ value.getAttrstring());
			
			// search in list
			for (RuleVariable rv : variables) {
				
				if (rv.getName().equals(key)) {
				
					// Only POFX and POFL variables are written back, as strings from
					// convertValueObjectToString. A failed write is swallowed and the attribute
					// keeps its old value.
					rlu.write("RuleInternalUtil.updatePotAttributes: variable attribute = "+rv.getPath());
					
					// Attr fields may be written back to
					if (rv.getPath().contains("POFX:")) {
						
						rlu.write("RuleInternalUtil.updatePotAttributes: this is a Pot fixed variable");

						try {
					    	
					    	String location = rv.getPath().replaceFirst("POFX:", "");
					    	// This continue moves to the next RuleVariable in the inner loop, not
					    	// to the next buffer entry.
					    	if (fixed == null) continue;
					    	if (location == null) continue;
					    	ident.attrUtil.setNodeValue(fixed,
					    			reu.convertValueObjectToString(value), 
					    			location);
						} catch (Exception e) {
						}
					}
				    if (rv.getPath().contains("POFL:")) {
				    	
				    	rlu.write("RuleInternalUtil.updatePotAttributes: this is a Pot flexi variable");

						try {
					    	
					    	String location = rv.getPath().replaceFirst("POFL:", "");
					    	if (flexi == null) continue;
					    	if (location == null) continue;
					    	ident.attrUtil.setNodeValue(flexi,
					    			reu.convertValueObjectToString(value), 
					    			location);
						} catch (Exception e) {
						}
					}
				}
			}
		} 
	}
	
	///////////////////////////////////////////////////////////////////////

	/**
	 * We have an assumption here that there is only one variable with the same name in every Rule 
	 */
	private String getVariablePath(String name) {
		
		String ret = "";

		if (error) return(ret);
		
		if (name == null || rule.getVariables() == null) return(ret);
 
		// The first matching name wins. The result is "" when no variable matches, and null only
		// when the matching variable has a null path.
		for (RuleVariable rv:rule.getVariables()) {

			if (rv.getName().equals(name)) {
				ret = rv.getPath();
				break;
			}
		}
		
		return(ret);
	}
	
	/**
	 * Initialize to be possible to shut down services on request.
	 */
	public void initialize() {
		// This resets only the per-run state; the PotType cache and ehu are kept.
		vars = new HashMap<String, ValueObject>();
		pot = null;
		pottype = null;
		ball = null;
		rule = null;
		commands = new ArrayList<UpdateCommand>();
	}

	///////////////////////////////////////////////////////////////////////
	
	/**
	 * Re-Initialize the Update command buffer.
	 */
	public void initCommands() {
		commands = new ArrayList<UpdateCommand>();
	}

	/**
	 * Get the Update command buffer.
	 */
	public ArrayList<UpdateCommand> getCommands() {
		// The caller never gets null.
		if (commands == null) {
			return(new ArrayList<UpdateCommand>());
		}
		return(commands);
	}
	
	///////////////////////////////////////////////////////////////////////
	// reloadConfig handling
	///////////////////////////////////////////////////////////////////////
	
	/**
	 * Reload the config info.
	 * @param msg the received reloadconfig message
	 */
	public void reloadConfig(InternalMessage msg) {
	
		if (msg == null) {
			return;
		}
		
		if (!msg.getMsgtype().equals("RELOADCONFIG")) {
			return;
		}
		
		if (msg.getParams() == null) {
			return;
		}
		
		// Any of these changes rebuilds ehu so that it uses the current store-type repositories.
		// The old instance is destroyed first.
		if (msg.hasparam("CONFIGCHANGEALL") || msg.hasparam("CONFIGCHANGESYSTEM") || msg.hasparam("CONFIGCHANGESTORETYPE") || msg.hasparam("CONFIGCHANGEDB")) {
			// reinit ehu
			if (ehu != null) {
				ehu.destroy();
			}
			ehu = new ExternalHelperUtil(ident, er, HelpUtil.getStoreTypeErs(ident, Constants2.DBDEFAULTCONNECT), null);
		}
	}

}
