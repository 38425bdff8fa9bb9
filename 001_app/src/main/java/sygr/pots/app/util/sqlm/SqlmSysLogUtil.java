/*
 * Builds SQL text for the syslog table and maps its result rows back to SysLog objects.
 * GetSaveQuery fills a fixed INSERT template by swapping placeholder tokens for the entity's
 * values. read walks a ResultSet into a list. getReadQueryByForm builds a WHERE clause from the
 * non-empty fields of a selection form. Each method returns a string or list for some caller to
 * use and never touches a connection itself.
 */
package sygr.pots.app.util.sqlm;

import java.sql.ResultSet;
import java.time.Instant;
import java.util.ArrayList;

import sygr.pots.app.model.form.SyslogSelForm;
import sygr.pots.app.model.trans.SysLog;
import sygr.pots.app.util.DateUtil;
import sygr.pots.app.util.Otr;

public class SqlmSysLogUtil {

	/**
	 * Numeric columns sit bare in the template and text columns sit inside single quotes, so each
	 * token is replaced by either a number or quoted text.
	 */
	final private static String saveQuery = "INSERT INTO syslog(keytime, keyserial, sysid, sysname, threadname, class, method, logger, logtime, severity, ltext, vtext, deleted, lastmod) VALUES(XKEYTIMEX, XKEYSERIALX, 'XSYSIDX', 'XSYSNAMEX', 'XTHREADNAMEX', 'XCLASSX', 'XMETHODX', 'XLOGGERX', XLOGTIMEX, 'XSEVERITYX', 'XLTEXTX', 'XVTEXTX', XDELETEDX, XLASTMODX);";
	
	final private static String selectQuery = "SELECT * FROM syslog WHERE ";
	
	/**
	 * Returns "" for a null entity or when any step throws, for example on a null keytime or
	 * logtime, so callers must treat an empty string as no query. With changeLastMod true, lastmod
	 * is stamped with the current time; otherwise the entity's own lastmod is kept.
	 */
	public static String GetSaveQuery(SysLog t, boolean changeLastMod) {
		if (t == null) {
			return "";
		}
				
		Instant lm = Instant.now();
		if (changeLastMod == false) {
			lm = t.getLastmod();
		}
		
		try {
			// replaceFirst reads its replacement text as a pattern replacement, so a value holding
			// $ or a backslash can throw here and end in the empty result.
			return saveQuery.replaceFirst("XKEYTIMEX", String.valueOf(t.getKeytime().toEpochMilli()))
				.replaceFirst("XKEYSERIALX", String.valueOf(t.getKeyserial()))
				.replaceFirst("XSYSIDX", Otr.tt(t.getSysid(), 40))
				.replaceFirst("XSYSNAMEX", Otr.tt(t.getSysname(), 40))
				.replaceFirst("XTHREADNAMEX", Otr.tt(t.getThreadname(), 40))
				.replaceFirst("XCLASSX", Otr.tt(t.getClassname(), 250))
				.replaceFirst("XMETHODX", Otr.tt(t.getMethod(), 250))
				.replaceFirst("XLOGGERX", Otr.tt(t.getLogger(), 40))
				.replaceFirst("XLOGTIMEX", String.valueOf(t.getLogtime().toEpochMilli()))
				.replaceFirst("XSEVERITYX", Otr.tt(t.getSeverity(), 40))
				.replaceFirst("XLTEXTX", Otr.tt(t.getLtext(), 995))
				.replaceFirst("XVTEXTX", Otr.tt(t.getVtext(), 4000000))
				.replaceFirst("XLASTMODX", String.valueOf(lm.toEpochMilli()))
				.replaceFirst("XDELETEDX", String.valueOf(t.getDeleted()))	
			;			
		} catch (Exception e) {
		}
		return "";
	}
	
	/**
	 * Each row becomes a SysLog, with epoch-millisecond columns turned back into Instants. If
	 * reading fails partway, the rows already built are returned rather than none.
	 */
	public static ArrayList<Object> read(ResultSet rs) {
		ArrayList<Object> o = new ArrayList<Object>();
		if (rs == null) {
			return o;					
		}
		
		try {					
			while (rs.next()) {
				SysLog p = new SysLog();
				p.setKeytime(Instant.ofEpochMilli(rs.getLong("keytime")));
				p.setKeyserial(rs.getInt("keyserial"));
				p.setSysid(Otr.btt((rs.getString("sysid"))));		
				p.setSysname(Otr.btt((rs.getString("sysname"))));
				p.setThreadname(Otr.btt((rs.getString("threadname"))));		
				p.setClassname(Otr.btt((rs.getString("class"))));		
				p.setMethod(Otr.btt((rs.getString("method"))));		
				p.setLogger(Otr.btt((rs.getString("logger"))));
				p.setLogtime(Instant.ofEpochMilli(rs.getLong("logtime")));		
				p.setSeverity(Otr.btt((rs.getString("severity"))));		
				p.setLtext(Otr.btt((rs.getString("ltext"))));		
				p.setVtext(Otr.btt((rs.getString("vtext"))));	
				p.setDeleted(rs.getBoolean("deleted"));
				p.setLastmod(Instant.ofEpochMilli(rs.getLong("lastmod")));				
				o.add(p);
			}
			return o;
			
		} catch (Exception e) {
		}
		
		return o;
	}
	
	/**
	 * Changes the form passed in: its four text filters are rewritten through Otr.tt and maxlines
	 * is clamped. Each filter block saves ret first and restores it on an exception, so a failing
	 * filter and its AND are dropped while earlier filters stay.
	 */
	public static String getReadQueryByForm(SyslogSelForm form) {		
		
		String ret = selectQuery;
		String wa1 = "";
		String wa2 = "";
		String retsave = "";
		
		boolean started = false;			
		
		form.setSysname(Otr.tt(form.getSysname()));
		form.setLogger(Otr.tt(form.getLogger()));
		form.setThreadname(Otr.tt(form.getThreadname()));
		form.setLtext(Otr.tt(form.getLtext()));
		
		if (!form.getSysname().equals("")) {
			
		    retsave = ret;
			try {									
				wa1 = form.getSysname();
				// A * typed in the form is the user's wildcard; once it becomes %, the filter
				// switches from = to LIKE.
				wa1 = wa1.replaceAll("\\*", "%");
	
				if (wa1.contains("%")) {
					ret = ret +  "sysname LIKE 'XSYSNAMEX' ";
				} else {
					ret = ret +  "sysname = 'XSYSNAMEX' ";
				}
								
				ret = ret.replaceFirst("XSYSNAMEX", wa1);
				started = true;
			} catch (Exception e) {
				ret = retsave;
			}
		}
			
		if (!form.getLogger().equals("")) {
			
		    retsave = ret;
			try {
				if (started) {
					ret = ret + "AND ";
				}				
				wa1 = form.getLogger();
				wa1 = wa1.replaceAll("\\*", "%");
	
				if (wa1.contains("%")) {
					ret = ret +  "logger LIKE 'XLOGGERX' ";
				} else {
					ret = ret +  "logger = 'XLOGGERX' ";
				}
								
				ret = ret.replaceFirst("XLOGGERX", wa1);
				started = true;
			} catch (Exception e) {
				ret = retsave;
			}
		}
		
		// logtimeto is only read when logtimefrom is set. A start alone gives an exact match; both
		// ends give an inclusive range.
		if (!form.getLogtimefrom().equals("")) {
			
		    retsave = ret;
			try {
				if (started) {
					ret = ret + "AND ";
				}		
				
				if (form.getLogtimeto().equals("")) {
					wa1 = DateUtil.convertDateStringToLongString(form.getLogtimefrom());
					ret = ret +  "logtime = XLOGTIMEX ";
					ret = ret.replaceFirst("XLOGTIMEX", wa1);
				} else{
					wa1 = DateUtil.convertDateStringToLongString(form.getLogtimefrom());
					ret = ret +  "logtime >= XLOGTIMEX AND ";
					ret = ret.replaceFirst("XLOGTIMEX", wa1);
					
					wa2 = DateUtil.convertDateStringToLongString(form.getLogtimeto());
					ret = ret +  "logtime <= XLOGTIMEX ";
					ret = ret.replaceFirst("XLOGTIMEX", wa2);
					
				}
								
				started = true;
			} catch (Exception e) {
				ret = retsave;
			}		
		}
			
		if (!form.getThreadname().equals("")) {
			
		    retsave = ret;
			try {
				if (started) {
					ret = ret + "AND ";
				}				
				wa1 = form.getThreadname();
				wa1 = wa1.replaceAll("\\*", "%");
	
				if (wa1.contains("%")) {
					ret = ret +  "threadname LIKE 'XTHREADNAMEX' ";
				} else {
					ret = ret +  "threadname = 'XTHREADNAMEX' ";
				}
								
				ret = ret.replaceFirst("XTHREADNAMEX", wa1);
				started = true;
			} catch (Exception e) {
				ret = retsave;
			}		
		}							
				
		if (!form.getLtext().equals("")) {
			
		    retsave = ret;
			try {
				if (started) {
					ret = ret + "AND ";
				}				
				wa1 = form.getLtext();
				wa1 = wa1.replaceAll("\\*", "%");
	
				if (wa1.contains("%")) {
					ret = ret +  "ltext LIKE 'XLTEXTX' ";
				} else {
					ret = ret +  "ltext = 'XLTEXTX' ";
				}
								
				ret = ret.replaceFirst("XLTEXTX", wa1);
				started = true;
			} catch (Exception e) {
				ret = retsave;
			}		
		}	
			
		// Clamps the row limit to 10..50000, so 0 becomes 10 and 60000 becomes 50000.
		if (form.getMaxlines() < 10) {
			form.setMaxlines(10);
		}
		
		if (form.getMaxlines() > 50000) {
			form.setMaxlines(50000);
		}
		String mxl = String.valueOf(form.getMaxlines());
		
		
		// Without any filter, WHERE still needs a condition, so a match-all sysname LIKE '%' is
		// added. Example, if Otr.tt leaves the values unchanged: sysname web* and logger main with
		// maxlines 0 give WHERE sysname LIKE 'web%' AND logger = 'main' LIMIT 10;
		if (started) {
			ret = ret + "LIMIT " + mxl + ";";
		} else {
			ret = ret + "sysname LIKE '%' LIMIT " + mxl + ";";
		}			
					
		return ret;
	}
	
}
