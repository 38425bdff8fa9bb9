package sygr.pots.app.util;

/**
 * Prefixes every rule log line with the current pot, ball and rule ids, so lines from different
 * rule runs can be told apart.
 */
public class RuleLogUtil {

	private Ident ident = null;
	private LogUtil logg = null;

	private String potid = "";
	private String ballid = "";
	private String ruleid = "";


	// Constructor of utility class
	public RuleLogUtil(Ident i) {
		ident = i;
		if (ident != null) logg = ident.logg;
		// Falls back to a new logger when there is no ident or it has none, so write never works
		// with a null logger.
		if (logg == null) logg = new LogUtil(ident);
	}


	// Handle explicit log start -----------------------------------------------------------

	// Write text to rulelog
	public void write(String text) {
		if (text == null) text = "NO TEXT RECEIVED";
		String locpotid = potid;
		if(locpotid == null) locpotid = "";
		String locballid = ballid;
		if(locballid == null) locballid = "";
		String locruleid = ruleid;
		if(locruleid == null) locruleid = "";
		// Example: pot "P1", ball "B7", rule "R3" and text "start" give "RULEX: P1;B7;R3: start".
		// Ids that were never set leave empty fields: "RULEX: ;;: start".
		logg.rulex("RULEX: "+locpotid+";"+locballid+";"+locruleid+": "+text);
	}


	// Handle explicit log end ------------------------------------------------------

	// Set Pot id
	public void setPotid(String value) {
		// Null is stored as empty, so the log prefix never shows "null".
		if (value == null) value = "";
		potid = value;
	}


	// Get Pot id
	public String getPotid() {
		if (potid == null) potid = "";
		return potid;
	}


	// Set Ball id
	public void setBallid(String value) {
		if (value == null) value = "";
		ballid = value;
	}


	// Get Ball id
	public String getBallid() {
		if (ballid == null) ballid = "";
		return ballid;
	}


	// Set Rule id
	public void setRuleid(String value) {
		if (value == null) value = "";
		ruleid = value;
	}


	// Get Rule id
	public String getRuleid() {
		if (ruleid == null) ruleid = "";
		return ruleid;
	}



}
