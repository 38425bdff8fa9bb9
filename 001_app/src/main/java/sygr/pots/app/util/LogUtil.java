package sygr.pots.app.util;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.atomic.AtomicInteger;

import sygr.pots.app.model.trans.SysLog;

/**
 * The logger of one system. Each channel method writes its text only while the channel's flag in
 * ident.lf is on; errors are always written. A written line goes to the standard output, to the
 * file system.log in the working directory when logusefile is set, and onto ident.memqsyslog (from
 * where the scheduler saves it to the database) for errors when logerrortodb is set and for every
 * line when techlog is set.
 */
public class LogUtil {

	private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS").withZone(ZoneId.systemDefault());
	private static final AtomicInteger serial = new AtomicInteger(0);

	private Ident ident = null;

	/**
	 * A null ident gives a logger that writes errors and the always-on channels only.
	 */
	public LogUtil(Ident i) {
		ident = i;
	}

	// Channels
	public void ident(String text) { write("ident", text); }
	public void min(String text) { write("min", text); }
	public void init(String text) { write("init", text); }
	public void auth(String text) { write("auth", text); }
	public void config(String text) { write("config", text); }
	public void attr(String text) { write("attr", text); }
	public void mdata(String text) { write("mdata", text); }
	public void rulem(String text) { write("rulem", text); }
	public void rulex(String text) { write("rulex", text); }
	public void alert(String text) { write("alert", text); }
	public void user(String text) { write("user", text); }
	public void plugin(String text) { write("plugin", text); }
	public void imsgsnd(String text) { write("imsgsnd", text); }
	public void imsgrcv(String text) { write("imsgrcv", text); }
	public void repair(String text) { write("repair", text); }
	public void dbcopy(String text) { write("dbcopy", text); }
	public void prcrunner(String text) { write("prcrunner", text); }
	public void scheduler(String text) { write("scheduler", text); }
	public void queueconf(String text) { write("queueconf", text); }
	public void erconf(String text) { write("erconf", text); }
	public void erdebug(String text) { write("erdebug", text); }
	public void stamperconf(String text) { write("stamperconf", text); }
	public void stamperdebugc(String text) { write("stamperdebugc", text); }
	public void workerconf(String text) { write("workerconf", text); }
	public void workerdebugc(String text) { write("workerdebugc", text); }
	public void potcvtconf(String text) { write("potcvtconf", text); }
	public void potcvtdebugc(String text) { write("potcvtdebugc", text); }

	/**
	 * Errors are written whatever the flags say. The where text names the place, t may be null.
	 */
	public void error(String where, String text, Throwable t) {
		String vtext = "";
		if (t != null) {
			StringWriter sw = new StringWriter();
			t.printStackTrace(new PrintWriter(sw));
			vtext = sw.toString();
		}
		String line = (where == null || where.equals("") ? "" : where + ": ") + text;
		output("ERROR", "ERROR", line + (t == null ? "" : " - " + t), vtext);
	}

	/**
	 * Reads a flag list into lf: the names listed (separated by commas or spaces) are switched on,
	 * every other known flag off. A name may carry "=false" or "=off" to switch it off explicitly.
	 */
	public void convertStringToLogFlags(sygr.pots.app.model.LogFlags lf, String s) {
		if (lf == null || s == null) return;
		for (String key : lf.getFlags().keySet()) {
			lf.set(key, false);
		}
		for (String part : s.split("[,\\s]+")) {
			if (part.equals("")) continue;
			String[] kv = part.split("=", 2);
			boolean on = kv.length < 2 || !(kv[1].equalsIgnoreCase("false") || kv[1].equalsIgnoreCase("off") || kv[1].equals("0"));
			lf.set(kv[0].trim().toLowerCase(), on);
		}
	}

	/**
	 * Copies every flag of source onto target, so target stays the same object.
	 */
	public void copyLogFlagsContent(sygr.pots.app.model.LogFlags source, sygr.pots.app.model.LogFlags target) {
		if (source == null || target == null) return;
		for (String key : target.getFlags().keySet()) {
			target.set(key, false);
		}
		source.getFlags().forEach((k, v) -> target.set(k, v));
	}

	private void write(String channel, String text) {
		if (ident == null || ident.lf == null) {
			if (!channel.equals("min") && !channel.equals("ident")) return;
		} else if (!ident.lf.get(channel)) {
			return;
		}
		output(channel.toUpperCase(), "INFO", text, "");
	}

	private void output(String channel, String severity, String text, String vtext) {
		Instant now = Instant.now();
		StackWalker.StackFrame caller = StackWalker.getInstance().walk(s -> s.filter(f -> !f.getClassName().equals(LogUtil.class.getName())).findFirst().orElse(null));
		String cls = caller == null ? "" : caller.getClassName().substring(caller.getClassName().lastIndexOf('.') + 1);
		String method = caller == null ? "" : caller.getMethodName();
		String thread = Thread.currentThread().getName();
		String line = FORMAT.format(now) + " [" + thread + "] " + channel + " " + cls + "." + method + ": " + text;
		System.out.println(line);
		if (!vtext.equals("")) System.out.print(vtext);
		if (ident == null) return;

		if (ident.logusefile) {
			synchronized (LogUtil.class) {
				try (FileWriter fw = new FileWriter("system.log", true)) {
					fw.write(line + System.lineSeparator() + vtext);
				} catch (Exception e) {
				}
			}
		}
		if (ident.memqsyslog != null && (ident.techlog || (ident.logerrortodb && severity.equals("ERROR")))
				&& ident.memqsyslog.size() < ConstantParams.gplgMAXBUFFERSIZE) {
			SysLog sl = new SysLog();
			sl.setKeytime(now);
			sl.setKeyserial(serial.getAndIncrement());
			sl.setSysid(ident.getSysId());
			sl.setSysname(ident.getSysName());
			sl.setThreadname(thread);
			sl.setClassname(cls);
			sl.setMethod(method);
			sl.setLogger(channel);
			sl.setLogtime(now);
			sl.setSeverity(severity);
			sl.setLtext(text);
			sl.setVtext(vtext);
			ident.memqsyslog.push(sl);
		}
	}
}
