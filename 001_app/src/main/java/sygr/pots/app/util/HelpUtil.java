package sygr.pots.app.util;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;

import sygr.pots.extensions.ValueObject;

/**
 * Small static helpers shared by the utils: pattern lists, value conversion, list comparison and
 * the limits of the trial version.
 */
public class HelpUtil {

	private static final DateTimeFormatter DTMFORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/**
	 * Splits source at the separator regex and adds each non-empty part to target. A null source
	 * adds nothing.
	 */
	public static void splitPattern(ArrayList<String> target, String source, String regexSep) {
		if (target == null || source == null || regexSep == null) return;
		for (String part : source.trim().split(regexSep)) {
			if (!part.trim().equals("")) target.add(part.trim());
		}
	}

	/**
	 * Converts a text into a typed value: "" or null gives EMP, true/false BLN, a whole number INT,
	 * a decimal number DBL, a "yyyy-MM-dd HH:mm:ss" time (UTC) DTM, anything else TXT. The text is
	 * kept as attrstring.
	 */
	public static ValueObject convertStringToValueObject(String s) {
		ValueObject vo = new ValueObject();
		if (s == null || s.trim().equals("")) {
			vo.setType("EMP");
			vo.setAttrstring("");
			return vo;
		}
		String t = s.trim();
		vo.setAttrstring(s);
		if (t.equalsIgnoreCase("true") || t.equalsIgnoreCase("false")) {
			vo.setType("BLN");
			vo.setBooleanval(t.equalsIgnoreCase("true"));
			return vo;
		}
		try {
			vo.setIntegerval(Integer.parseInt(t));
			vo.setType("INT");
			return vo;
		} catch (NumberFormatException e) {
		}
		try {
			vo.setDoubleval(Double.parseDouble(t));
			vo.setType("DBL");
			return vo;
		} catch (NumberFormatException e) {
		}
		try {
			Instant i = LocalDateTime.parse(t, DTMFORMAT).toInstant(ZoneOffset.UTC);
			vo.setInstantval(i);
			vo.setType("DTM");
			return vo;
		} catch (Exception e) {
		}
		vo.setType("TXT");
		vo.setTextval(s);
		return vo;
	}

	/**
	 * True when both lists hold the same strings, in any order; two nulls are equal.
	 */
	public static boolean compareAString(ArrayList<String> a, ArrayList<String> b) {
		if (a == null || b == null) return a == b;
		return a.size() == b.size() && new HashSet<String>(a).equals(new HashSet<String>(b));
	}

	/**
	 * The limits of the trial version: MAXRULE rules and MAXPLUGIN plug-ins. An unknown name has
	 * no allowance.
	 */
	public static int trials(String limit) {
		if (limit == null) return 0;
		switch (limit) {
			case "MAXRULE": return 10;
			case "MAXPLUGIN": return 10;
			default: return 0;
		}
	}

	// STUB (compiles only): the following are filled by their issue.

	public static java.util.HashMap<String, sygr.pots.app.repository.EntityRepo> getStoreTypeErs(Ident ident, int mode) {
		return new java.util.HashMap<String, sygr.pots.app.repository.EntityRepo>();
	}

	public static int getIntProcType(boolean sync) {
		return 0;
	}

	public static boolean compareHStringPlugin(java.util.HashMap<String, sygr.pots.app.model.master.Plugin> a, java.util.HashMap<String, sygr.pots.app.model.master.Plugin> b) {
		return true;
	}

	public static sygr.pots.extensions.PluginData getPluginDataRule(sygr.pots.extensions.Pot mainpot, sygr.pots.extensions.Ball ball, ArrayList<sygr.pots.extensions.Pot> multipots,
			ArrayList<sygr.pots.extensions.Pot> contextpots, sygr.pots.extensions.Attr fixed, ArrayList<sygr.pots.extensions.Pot> newpots, ArrayList<sygr.pots.extensions.NewBall> newballs,
			ArrayList<sygr.pots.extensions.UpdateCommand> commands, ArrayList<sygr.pots.extensions.PluginExtra> extras, com.fasterxml.jackson.databind.ObjectMapper om,
			com.fasterxml.jackson.dataformat.xml.XmlMapper xm, int proctype, String pluginname) {
		return new sygr.pots.extensions.PluginData();
	}
}
