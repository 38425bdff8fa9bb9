package sygr.pots.app.util;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import org.mariuszgromada.math.mxparser.Expression;
import org.mariuszgromada.math.mxparser.PrimitiveElement;

import sygr.pots.app.model.trans.RuleAtomicExpressionCut;
import sygr.pots.app.repository.EntityRepo;
import sygr.pots.extensions.ValueObject;

/**
 * RuleEvalUtil.java
 *
 * Avoid extra complexity in Ruleset logic, give needed functionality in form of an utility service class.
 * This utility tries to implement all routines in a fail-safe and defensive way.
 * Whenever problems arrise, the returned data is harmless.
 * The biggest part of this utility consists of the functionality to evaluate calculated values in the action part of the ruleset.
 *
 */
public class RuleEvalUtil {

	// Convert time to text
	DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.from(ZoneOffset.UTC));

	// Internal variables, set in constructor
	private RuleLogUtil rlu = null;     // Logutil
	/**
	 * Kept from the constructor argument; the constructor leaves it null when it sets the error
	 * flag.
	 */
	private Ident ident = null;         // Ident object
	private EntityRepo er = null;       // Persistance access
	/**
	 * Every Expression built in evaluateMathExpression gets these three elements; they stay null
	 * if the constructor sets the error flag.
	 */
	PrimitiveElement[] pe = new PrimitiveElement[3]; // Primitive elements for mathematical expression engine
	private boolean error = false;      // Error flag

	/**
	 * Constructor, needs access to ident and EntityRepo
	 * @param i Ident object
	 * @param r Initialized logging utility
	 * @param e Initialized persistance access
	 **/
	public RuleEvalUtil(Ident i, RuleLogUtil r, EntityRepo e)
	{
		// Check that required attributes are not null.
		if (i == null || r == null || e == null)
		{
			// With this flag set, eventHappened, cutAtomicExpression, evaluateNumex,
			// evaluateMathExpression and peelParenthesis return their harmless defaults ("false",
			// null, 0.0) before touching the null fields.
			error = true;
			return;
		}

		// Set Ident and other
		ident = i;
		rlu = r;
		er = e;

		// Initialize primitive elements.
		pe[0] = new PrimitiveElement(0);
		pe[1] = new PrimitiveElement(1);
		pe[2] = new PrimitiveElement(2);

	} // constructor


	////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Main methods
	////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Helper method for evaluation rule "eventHappened".
	 * Checks whether the named event exists in the actual events of the pot.
	 * @param constraint The input string to peel
	 * @param potid Pot id of the pot we are currently executing for
	 * @return String with boolean "true" or "false"
	 */
	public String eventHappened(String constraint, String potid)
	{
		// Check error state.
		if (error) return "false";

		// Check the input parameter values
		if (constraint == null || potid == null)
		{
			return "false";
		}

		rlu.write("RuleEvalUtil.eventHappened: start, peeling the parenthesis");
		// Every "happened(", every ")" and all whitespace are removed, so "happened( Order Paid )"
		// looks up "OrderPaid".
		String eventname = peelParenthesis(constraint,"happened(");

		// No event name could be extracted.
		if (eventname == null)
		{
			return "false";
		}

		// An empty name, as from "happened()", is not rejected and still goes to the lookup.
		rlu.write("RuleEvalUtil.eventHappened: event to find is "+eventname+", check in DB");

		// The lookup uses the EVENTSACTUAL table, the pot id and the event name; the answer is
		// always the text "true" or "false", never null.
		if (er.exists("EVENTSACTUAL",potid,eventname)) return "true"; else return "false";
	} // eventHappened


	/**
	 * Handle atomic expression cut
	 * Used for cut at &gt;, &gt;+
	 * @param expr The input expression to evaluate
	 * @param cutter The cut substring, for example &gt;
	 * @param regexcutter Same as cutter, but in regex form, for example [\\&gt;]
	 * @return Cut expression. Contains the left, cut and right part
	 */
	public RuleAtomicExpressionCut cutAtomicExpression(String expr,String cutter,String regexcutter)
	{
		RuleAtomicExpressionCut ret = new RuleAtomicExpressionCut();

		// Check error state.
		if (error) return null;

		// parameter validation
		if (expr == null || cutter == null || regexcutter == null) return null;
		rlu.write("RuleEvalUtil.RuleAtomicExpressionCut: input = "+expr+", cut at "+cutter);

		// contains("") is true for every string, so without this check an empty cutter would cut
		// any expression.
		if (cutter.equals(""))
		{
			rlu.write("RuleEvalUtil.RuleAtomicExpressionCut: cutter = empty");
			return null;
		}

		// contains() tests the literal cutter, but split() uses regexcutter, so both must describe
		// the same text. For example, "x > 3" with ">" and "[\\>]" gives left "x", middle ">" and
		// right "3".
		if (expr.contains(cutter))
		{
			try
			{
				// Find split content.
				String[] pts = expr.split(regexcutter,2);

				// If the length is 0, the cut is not succesful.
				if (pts.length == 0)
				{
					rlu.write("RuleEvalUtil.RuleAtomicExpressionCut: cutting was unsuccessful");
					return null;
				}

				// Set the cutted parts
				ret.setLeft(pts[0].trim());
				ret.setMiddle(cutter);
				// There is only one part when regexcutter finds no match although the literal
				// cutter is present; left is then the whole trimmed expression.
				if (pts.length < 2)
				{
					ret.setRight("");
				}
				else
				{
					ret.setRight(pts[1].trim());
				}
			} // try

			// Catch the exception.
			catch(Exception e)
			{
				// Reached when regexcutter is not a valid pattern; the caller gets null, as for
				// any failed cut.
				rlu.write("RuleEvalUtil.RuleAtomicExpressionCut: expression does not contain cutter");
				return null;
			}

			// Debug message.
			rlu.write("RuleEvalUtil.RuleAtomicExpressionCut: cut: +"+ret.getLeft()+"+:+"+ret.getMiddle()+"+:+"+ret.getRight()+"+");
		} // if contains

		// If expression does not contain the cutter, cutting is not succesful.
		else
		{
			rlu.write("RuleEvalUtil.RuleAtomicExpressionCut: expression does not contain cutter");
			return null;
		}

		// return result
		return ret;

	} // cutAtomicExpression


	/**
	 * Evaluate NUMEX expressions, results in INTEGER or DOUBLE value.
	 * Numeric variables are substituted by their values before the expression is evaluated.
	 * @param numex The NUMEX expression
	 * @param vars Allready declared variables
	 * @return Resulting value object
	 */
	public ValueObject evaluateNumex(String numex, HashMap<String,ValueObject> vars)
	{

		// Check error state.
		if (error) return null;

		// If input is null, we return null also.
		if (numex == null) return null;
		// Reused for each variable in the loop and then for the returned result.
		ValueObject value;

		// if variables are null, we replace with EMPTY map.
		if (vars==null) vars = new HashMap<>();

		// Substitute the values of the variables
		rlu.write("RuleEvalUtil.evaluateNumex: evaluating: +"+numex+"+");
		String expression = numex;

		// Check all variables in map, substitute
		rlu.write("RuleEvalUtil.evaluateNumex: checking variable substitutions");

		if (vars.entrySet() != null)
		{
			Iterator<Map.Entry<String,ValueObject>> it = vars.entrySet().iterator();
			if (it != null)
			{
				while (it.hasNext())
				{
					Map.Entry<String,ValueObject> pair = it.next();
					if (pair == null) continue;

					String key = pair.getKey();
					if (key == null) continue;
					rlu.write("RuleEvalUtil.evaluateNumex: variable: "+key);

					value = pair.getValue();
					if (value == null) continue;
					// Only INT and DBL variables are replaced. Any other name stays in the
					// expression as text, the parser then returns NaN, and the method returns
					// null.
					if (!value.getType().equals("INT") && !value.getType().equals("DBL"))
					{
						rlu.write("RuleEvalUtil.evaluateNumex: not a number, do not substitute");
						continue;
					}

					rlu.write("RuleEvalUtil.evaluateNumex: its a number, try to substitute");

					// Check for negative
					boolean negative = false;
					// The sign comes from the typed value, not from the attrstring text.
					if (value.getType().equals("INT"))
					{
						negative = (value.getIntegerval() < 0);
					}

					if (value.getType().equals("DBL"))
					{
						negative = (value.getDoubleval() < 0.0);
					}

					// Substitute
					String numval = value.getAttrstring();
					rlu.write("RuleEvalUtil.evaluateNumex: value is "+numval);

					// Check negative and make around bracket if found negative.
					if (negative)
					{
						rlu.write("RuleEvalUtil.evaluateNumex: negative so");
						try
						{
							// "( 0 - n)" keeps "x-y" with y = -3 from turning into "x--3". For
							// example, "-2.5" becomes "( 0 - 2.5)".
							numval = numval.replaceFirst("-","");
							numval = "( 0 - " + numval + ")";
							rlu.write("RuleEvalUtil.evaluateNumex: replace by "+numval);
						}
						catch (Exception e)
						{
							// Empty on purpose
						} // catch
					}

					try
					{
						// Every occurrence of the key as a whole name is replaced, never a part
						// of a longer name. A failed replace leaves the expression unchanged for
						// that key.
						expression = expression.replaceAll("\\b" + Pattern.quote(key) + "\\b",numval);
					}
					catch (Exception e)
					{
						// Empty on purpose
					} // catch

				} // while has next
			} // if isset(iterator)
		} // if isset(vars)

		// Calculate numeric value
		rlu.write("RuleEvalUtil.evaluateNumex: calling mathematical evaluator on: +"+expression+"+");
		// An empty expression gives 0.0 here, not NaN, so an empty numex returns INT 0 rather than
		// null.
		double result = evaluateMathExpression(expression);

		// mXparser returns NaN for a syntax error or an unknown name; that case is reported to the
		// caller as null.
		if (Double.isNaN(result))
		{
			rlu.write("RuleEvalUtil.evaluateNumex: ERROR: cannot evaluate expression, returning NULL");
			return null;

		} // if Double.isNan

		// Output the result
		rlu.write("RuleEvalUtil.evaluateNumex: result = "+result);

		// Check for integer result
		if (result == Math.round(result) && Math.abs(result) <= Integer.MAX_VALUE)
		{
			// Whole-number results in the int range become INT, so 6.0 gives INT 6 while 2.5 and
			// 5e9 stay DBL.
			rlu.write("RuleEvalUtil.evaluateNumex: result is integer, returning INTEGER value object");
			value = convertIntegerToValueObject((int)result);
		}
		else
		{
			// result is double
			rlu.write("RuleEvalUtil.evaluateNumex: result is double, returning DOUBLE value object");
			value = convertDoubleToValueObject(result);
		}

		return value;

	} // evaluateNumex


	/**
	 * Calculate math expression. Used in NUMEX evaluations via rule interpreters.<br>
	 * Based on mXparser mathematical parser library.<br>
	 * This method uses previously set primitive elements.<br>
	 * @param expression The math expression to be evaluated
	 * @return Result value
	 */
	public double evaluateMathExpression(String expression)
	{
		// Check error state.
		if (error) return 0.0;

		// Has input parameter?
		if (expression == null || expression.equals("") || pe == null) return 0.0;

		// Calculate using the evaluation engine mXparser.
		Expression exp = new Expression(expression, pe);
		// Built again on each call, so no parser state is kept between evaluations.
		return exp.calculate();

	} // evaluateMathExpression


	////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Helpers
	////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Helper method to peel parenthesis.<br>
	 * Removes all occurences of the prefix and all closing parenthesis, then removes all whitespace.
	 * @param source The original string
	 * @param prefix The prefix to remove
	 * @return The result without whitespace, null on error or missing input
	 */
	private String peelParenthesis(String source, String prefix)
	{
		String ret = "";

		// Check error state.
		if (error) return null;

		// Has input parameter?
		if (source == null || prefix == null) return null;

		// Peel all occurences of the prefix
		rlu.write("RuleEvalUtil.peelParenthesis: removing prefix "+prefix);
		// A literal replace, not a regex, and it matches anywhere in the string, not only at the
		// start.
		ret = source.replace(prefix,"");

		// Peel the closing parenthesis.
		rlu.write("RuleEvalUtil.peelParenthesis: removing the closing )");
		// Removes every ")", including any inside the name itself.
		ret = ret.replace(")","");

		// Trim all spaces
		rlu.write("RuleEvalUtil.peelParenthesis: trimming spaces");
		try
		{
			// \s also removes whitespace inside the name, not only at its ends.
			ret = ret.replaceAll("\\s","");
		}
		// Empty on purpose
		catch(Exception e) { }

		// Debug
		rlu.write("RuleEvalUtil.peelParenthesis: "+source+" -> "+ret);

		// Return the result as string.
		return ret;
	} // peelParenthesis


	/**
	 * Helper method for string representation of value object (if possible)
	 * @param s The input string
	 * @return Resulting value object
	 */
	public ValueObject convertStringToValueObject(String s)
	{
		return HelpUtil.convertStringToValueObject(s);
	} // convertStringToValueObject


	/**
	 * Helper method for boolean to value object
	 * @param b True or false
	 * @return Resulting value object
	 */
	public ValueObject convertBooleanToValueObject(boolean b)
	{
		ValueObject ret = new ValueObject();

		rlu.write("RuleEvalUtil.convertBooleanToValueObject: creating BOOLEAN value object");
		ret.setType("BLN");
		if (b)
		{
			ret.setBooleanval(true);
			ret.setAttrstring("true");
		}
		else
		{
			ret.setBooleanval(false);
			ret.setAttrstring("false");
		}

		return ret;

	} // convertBooleanToValueObject


	/**
	 * Helper method for integer to value object
	 * @param i The integer to convert
	 * @return Resulting value object
	 */
	public ValueObject convertIntegerToValueObject(int i)
	{
		ValueObject ret = new ValueObject();

		rlu.write("RuleEvalUtil.convertIntegerToValueObject: creating INTEGER value object");
		ret.setType("INT");
		ret.setIntegerval(i);
		// evaluateNumex substitutes this text into expressions, so it must stay the plain
		// String.valueOf form.
		ret.setAttrstring(String.valueOf(i));

		return ret;

	} // convertIntegerToValueObject


	/**
	 * Helper method for double to value object
	 * @param d The double to convert
	 * @return Resulting value object
	 */
	public ValueObject convertDoubleToValueObject(double d)
	{
		ValueObject ret = new ValueObject();

		rlu.write("RuleEvalUtil.convertDoubleToValueObject: creating DOUBLE value object");
		ret.setType("DBL");
		ret.setDoubleval(d);
		// For example, 2.5 gives "2.5"; evaluateNumex substitutes this text as well.
		ret.setAttrstring(String.valueOf(d));

		return ret;

	} // convertDoubleToValueObject


	/**
	 * Helper method for instant to value object
	 * @param i The instant to convert
	 * @return Resulting value object
	 */
	public ValueObject convertInstantToValueObject(Instant i)
	{
		ValueObject ret = new ValueObject();

		// Don't preprocess nulls.
		if (i == null)
		{
			// A null becomes EMP with no attrstring; convertValueObjectToString turns EMP into "".
			ret.setType("EMP");
			return ret;
		}

		rlu.write("RuleEvalUtil.convertInstantToValueObject: creating INSTANT value object");
		ret.setType("DTM");
		ret.setInstantval(i);

		try
		{
			// Formatted in UTC as yyyy-MM-dd HH:mm:ss, so Instant.EPOCH gives "1970-01-01
			// 00:00:00". If formatting fails, the type is still DTM but no attrstring is set.
			ret.setAttrstring(formatter.format(i));
		}
		// Catch the exception.
		catch(Exception e)
		{
			rlu.write("RuleEvalUtil.convertInstantToValueObject: EXCEPTION occured");
		}

		return ret;

	} // convertInstantToValueObject


	/**
	 * Helper method for text to value object
	 * @param s The string to convert
	 * @return Resulting value object
	 */
	public ValueObject convertTextToValueObject(String s)
	{
		ValueObject ret = new ValueObject();

		// Don't preprocess nulls.
		if (s == null)
		{
			ret.setType("EMP");
			return ret;
		}

		rlu.write("RuleEvalUtil.convertTextToValueObject: creating TEXT value object");
		ret.setType("TXT");
		ret.setTextval(s);
		ret.setAttrstring(s);

		return ret;

	} // convertTextToValueObject


	/**
	 * Helper method for value object to String.
	 * @param v Input value object
	 * @return Result string value
	 */
	public String convertValueObjectToString(ValueObject v)
	{
		// Don't preprocess nulls.
		if (v == null) return "ERR";

		rlu.write("RuleEvalUtil.convertValueObjectToString: from "+v.getAttrstring()+" of type "+v.getType());

		// Types not listed here fall through to "ERR", the same as a null value object.
		switch (v.getType())
		{
			case "BLN":
				if (v.getBooleanval()) return "true"; else return "false";

			case "INT":
				return String.valueOf(v.getIntegerval());

			case "DBL":
				return String.valueOf(v.getDoubleval());

			case "TXT":
				return v.getTextval();

			case "DTM":
				// Don't forget that error conditions might appear
				try
				{
					return formatter.format(v.getInstantval());
				}
				// Catch the exception.
				catch(Exception e)
				{
					rlu.write("RuleEvalUtil.convertValueObjectToString: EXCEPTION occured");
					// Falls back to the text stored when the value object was built.
					return v.getAttrstring();
				}

			case "EMP":
				return "";
		} // switch

		// default return value.
		return "ERR";

	} // convertValueObjectToString


	/**
	 * Helper method to create a copy of a Valueobject.<br>
	 * @param in The value object to copy
	 * @return Created copy.
	 */
	public ValueObject copyValueObject(ValueObject in)
	{

		// Return an empty one.
		if (in == null) return new ValueObject();

		// Debug message.
		rlu.write("RuleEvalUtil.copyValueObject: copy "+in.getType()+": "+in.getAttrstring());

		ValueObject out = new ValueObject();

		// Set the attributes.
		out.setAttrstring(in.getAttrstring());
		out.setBooleanval(in.getBooleanval());
		out.setDoubleval(in.getDoubleval());
		out.setInstantval(in.getInstantval());
		out.setIntegerval(in.getIntegerval());
		out.setTextval(in.getTextval());
		out.setType(in.getType());

		// Return the copy.
		return out;
	} // copyValueObject


	/**
	 * Helper method to split text at a regex splitter.
	 * @param text The input text to split
	 * @param splitter How to split
	 * @return Resulting list of subtexts
	 */
	public ArrayList<String> splitText(String text, String splitter)
	{
		ArrayList<String> ret = new ArrayList<>();

		// Parameter validation.
		if (text == null || splitter == null) return ret;

		try
		{
			// Split the text in parts using the specified splitter
			String[] pts = text.split(splitter);
			// split drops trailing empty strings, so text made only of separators, such as ",,"
			// split at ",", yields no parts.
			Collections.addAll(ret, pts);
		}
		catch(Exception e)
		{
			// Reached when the splitter is not a valid regular expression; the list is reset, and
			// the original text is returned below.
			rlu.write("Error splitting text "+text+" at "+splitter);
			ret = new ArrayList<>();
		}

		// If the text cannot be cut, we store only the original text.
		if (ret.size()==0) ret.add(text);
		return ret;

	} // splitText

} // RuleEvalUtil
