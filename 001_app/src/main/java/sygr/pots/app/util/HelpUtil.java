package sygr.pots.app.util;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Pattern;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import sygr.pots.app.model.config.ConfigStoreTypes;
import sygr.pots.app.model.master.Plugin;
import sygr.pots.app.repository.EntityRepo;
import sygr.pots.extensions.Attr;
import sygr.pots.extensions.Ball;
import sygr.pots.extensions.NewBall;
import sygr.pots.extensions.PluginData;
import sygr.pots.extensions.PluginExtra;
import sygr.pots.extensions.Pot;
import sygr.pots.extensions.UpdateCommand;
import sygr.pots.extensions.ValueObject;

/**
 * Small static helpers shared by the utils: pattern lists, value conversion, list comparison and
 * the limits of the trial version.
 */
public class HelpUtil {

	private static final DateTimeFormatter DTMFORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/**
	 * Splits source at the separator regex and adds each non-empty part to target as a pattern; a
	 * lone "*" (everything, as the standard roles give) becomes "(.*)". A null source adds nothing.
	 */
	public static void splitPattern(ArrayList<String> target, String source, String regexSep) {
		if (target == null || source == null || regexSep == null) return;
		for (String part : source.trim().split(regexSep)) {
			if (!part.trim().equals("")) target.add(part.trim().equals("*") ? "(.*)" : part.trim());
		}
	}

	/**
	 * True when the filter is empty or the value matches it, as the list screens filter: '*' and
	 * '%' stand for any text, the case is ignored, blanks around the filter do not count. A null
	 * value fits only an empty filter.
	 */
	public static boolean like(String value, String filter) {
		if (filter == null || filter.trim().equals("")) return true;
		if (value == null) return false;
		String[] parts = filter.trim().replace('%', '*').split("\\*", -1);
		StringBuilder rx = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) rx.append(".*");
			rx.append(Pattern.quote(parts[i]));
		}
		return Pattern.compile(rx.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value).matches();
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
		// Only plain decimal numbers: Double.parseDouble would also take "12F", "NaN" or "0x1p3".
		if (t.matches("[+-]?\\d+(\\.\\d+)?")) {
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

	/**
	 * The repositories of all store types, keyed by store type, each on the ACTIVE databases
	 * linked to it. The caller destroys them (ExternalHelperUtil.destroy does).
	 */
	public static HashMap<String, EntityRepo> getStoreTypeErs(Ident ident, int mode) {
		HashMap<String, EntityRepo> ret = new HashMap<String, EntityRepo>();
		if (ident == null || ident.eru == null || ident.configRepo == null || ident.configRepo.getStoretypes() == null) return ret;
		for (ConfigStoreTypes st : ident.configRepo.getStoretypes()) {
			ret.put(st.getStoretype(), ident.eru.getErStandardStoreType(st.getStoretype(), mode));
		}
		return ret;
	}

	/**
	 * The processing type of a ball as the rules know it (RuleMainUtil.listOfProcTypes): -1 for a
	 * synchronous ball, 1 for an asynchronous one.
	 */
	public static int getIntProcType(boolean sync) {
		return sync ? -1 : 1;
	}

	/**
	 * True when both maps hold the same plug-in ids with equal registrations; two nulls are equal.
	 */
	public static boolean compareHStringPlugin(HashMap<String, Plugin> a, HashMap<String, Plugin> b) {
		if (a == null || b == null) return a == b;
		return a.equals(b);
	}

	/**
	 * The data of a rule plug-in run (usage PURULE). Pots, ball and lists are handed over as they
	 * are, so the plug-in changes them in place and the rule reads the changes and the commands
	 * back; the fixed attributes of the pot type are a copy, so the pot type the rule keeps stays
	 * as it is. A null list leaves the empty list of PluginData.
	 */
	public static PluginData getPluginDataRule(Pot mainpot, Ball ball, ArrayList<Pot> multipots, ArrayList<Pot> contextpots, Attr fixed,
			ArrayList<Pot> newpots, ArrayList<NewBall> newballs, ArrayList<UpdateCommand> commands, ArrayList<PluginExtra> extras,
			ObjectMapper om, XmlMapper xm, int proctype, String pluginname) {
		PluginData pd = new PluginData();
		pd.plugintype = "PURULE";
		pd.pluginid = pluginname == null ? "" : pluginname;
		pd.proctype = proctype;
		pd.mainpot = mainpot;
		pd.ball = ball;
		if (multipots != null) pd.multipots = multipots;
		if (contextpots != null) pd.contextpots = contextpots;
		if (fixed != null) {
			try {
				pd.pottypefixed = om.readValue(om.writeValueAsString(fixed), Attr.class);
			} catch (Exception e) {
				pd.pottypefixed = new Attr();
			}
		}
		if (newpots != null) pd.newPots = newpots;
		if (newballs != null) pd.newBalls = newballs;
		if (commands != null) pd.commands = commands;
		if (extras != null) pd.extras = extras;
		return pd;
	}
}
