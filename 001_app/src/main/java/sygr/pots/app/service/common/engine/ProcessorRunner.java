package sygr.pots.app.service.common.engine;

import java.time.Instant;
import java.util.ArrayDeque;
import java.util.ArrayList;

import sygr.pots.app.model.config.ConfigGeneral;
import sygr.pots.app.model.diag.DiagProcess;
import sygr.pots.app.model.diag.DiagProcessor;
import sygr.pots.app.model.trans.InternalMessage;
import sygr.pots.app.util.ConstantParams;
import sygr.pots.app.util.Ident;
import sygr.pots.app.util.LogUtil;

/**
 * Runs the threads of one processor type, e.g. all WORKER threads. Each thread is a new instance
 * of the processor class, named "<name>-<index>" with indexes from 1. The thread counts come from
 * the PROCESSOR general parameters of the processor (MINTHREADS, MAXTHREADS, STARTTHREADS), with
 * the defaults of ConstantParams for anything not configured.
 *
 * @param <T> the processor class
 */
public class ProcessorRunner<T extends ProcessorTemplate> {

	private Ident ident = null;
	private LogUtil logg = null;

	private Class<T> cls = null;
	private String name = "";

	// The processors of this runner; guarded by the monitor of this object
	private final ArrayList<T> procs = new ArrayList<T>();

	private int minthreads = ConstantParams.gpMINTHREADSDEFAULT;
	private int maxthreads = ConstantParams.gpMAXTHREADSDEFAULT;
	private int startthreads = ConstantParams.gpSTARTTHREADSDEFAULT;

	private volatile boolean destroyed = false;
	private volatile boolean classerror = false;
	private volatile long restarts = 0L;

	// The last log lines of this runner, shown by the diagnostics
	private static final int MAXDIAGLOGS = 20;
	private final ArrayDeque<String> diaglogs = new ArrayDeque<String>();

	/**
	 * Reads the thread counts of the processor and starts its threads.
	 *
	 * @param cls   the processor class; it needs a public no-arg constructor
	 * @param name  the processor name, e.g. "WORKER"
	 * @param ident the system
	 */
	public ProcessorRunner(Class<T> cls, String name, Ident ident) {
		this.cls = cls;
		this.name = (name == null) ? "" : name;
		this.ident = ident;
		if (ident != null) {
			logg = ident.logg;
		}
		if (logg == null && ident != null) {
			logg = new LogUtil(ident);
		}

		readThreadConfig();
		int count = startthreads;
		note("Created, threads: start " + startthreads + ", min " + minthreads + ", max " + maxthreads);
		log("ProcessorRunner: " + this.name + " starting " + count + " threads (min " + minthreads + ", max " + maxthreads + ")");

		synchronized (this) {
			for (int n = 0; n < count; n++) {
				if (!addProcessor()) {
					break;
				}
			}
		}
	}

	/**
	 * Handles a RELOADCONFIG message. On CONFIGCHANGEGENERAL or CONFIGCHANGEALL the thread counts
	 * are read again: dead threads are replaced, missing threads up to the minimum are started and
	 * threads above the maximum are stopped.
	 *
	 * @param msg the RELOADCONFIG message
	 */
	public void reloadConfig(InternalMessage msg) {
		if (msg == null || destroyed) {
			return;
		}
		if (msg.hasparam("CONFIGCHANGEGENERAL") || msg.hasparam("CONFIGCHANGEALL")) {
			synchronized (this) {
				readThreadConfig();
				note("Config reloaded, threads: min " + minthreads + ", max " + maxthreads);
				log("ProcessorRunner.reloadConfig: " + name + " min " + minthreads + ", max " + maxthreads);
				replaceDead();
				while (procs.size() < minthreads) {
					if (!addProcessor()) {
						break;
					}
				}
				while (procs.size() > maxthreads) {
					T p = procs.remove(procs.size() - 1);
					p.stopProcessor();
					note("Stopped " + p.threadName() + " (above maximum)");
					log("ProcessorRunner.reloadConfig: stopped " + p.threadName() + " (above maximum)");
				}
			}
		}
	}

	/**
	 * Replaces every processor whose thread has died by a new one with the same index, and starts
	 * threads up to the minimum count.
	 */
	public void repair() {
		if (destroyed) {
			return;
		}
		synchronized (this) {
			int replaced = replaceDead();
			int added = 0;
			while (procs.size() < minthreads) {
				if (!addProcessor()) {
					break;
				}
				added++;
			}
			if (logg != null) {
				logg.repair("ProcessorRunner.repair: " + name + ": " + procs.size() + " threads, " + replaced + " restarted, " + added + " added");
			}
		}
	}

	/**
	 * Stops all processors and waits for their threads: a grace period after the stop request,
	 * then an interrupt and a second grace period (longer for WORKER). Threads still alive after
	 * that are logged and left.
	 *
	 * @throws InterruptedException when the calling thread is interrupted while waiting
	 */
	public void destroy() throws InterruptedException {
		ArrayList<T> all;
		synchronized (this) {
			destroyed = true;
			all = new ArrayList<T>(procs);
			procs.clear();
		}
		log("ProcessorRunner.destroy: " + name + " stopping " + all.size() + " threads");
		for (T p : all) {
			p.stopProcessor();
		}

		long deadline = System.currentTimeMillis() + ConstantParams.gpREMOVETHREAD_SHUTDOWNMS;
		ArrayList<T> left = new ArrayList<T>();
		for (T p : all) {
			if (!p.joinThread(deadline - System.currentTimeMillis())) {
				left.add(p);
			}
		}
		if (left.isEmpty()) {
			log("ProcessorRunner.destroy: " + name + " all threads ended");
			return;
		}

		long grace = name.equals("WORKER") ? ConstantParams.gpFORCEKILLTHREAD_GRACEMS_WORKER : ConstantParams.gpFORCEKILLTHREAD_SHUTDOWNMS;
		deadline = System.currentTimeMillis() + grace;
		for (T p : left) {
			log("ProcessorRunner.destroy: interrupting " + p.threadName());
			p.interruptThread();
		}
		for (T p : left) {
			if (!p.joinThread(deadline - System.currentTimeMillis())) {
				if (logg != null) {
					logg.error("ProcessorRunner.destroy", name + ": thread " + p.threadName() + " did not end", null);
				}
			}
		}
	}

	/**
	 * Describes the runner for the diagnostics: one DiagProcess per processor, the runner's log
	 * lines, and a status that is A_ERROR when no thread runs, B_WARNING when some do not and C_OK
	 * otherwise. A status other than C_OK asks for CONFIGCHANGEGENERAL, which replaces dead
	 * threads.
	 *
	 * @return the diagnostics of this runner
	 */
	public DiagProcessor diagnostics() {
		DiagProcessor ret = new DiagProcessor();
		ret.setProctype(name);

		ArrayList<T> all;
		synchronized (this) {
			all = new ArrayList<T>(procs);
		}

		ArrayList<DiagProcess> dps = new ArrayList<DiagProcess>();
		ArrayList<String> logs = new ArrayList<String>();
		int ok = 0;
		for (T p : all) {
			DiagProcess dp = p.diagnostics();
			if (dp.getStatus().equals("C_OK")) {
				ok++;
			}
			dps.add(dp);
		}

		String status;
		if (destroyed || classerror || all.size() == 0 || ok == 0) {
			status = "A_ERROR";
		} else if (ok < all.size() || all.size() < minthreads) {
			status = "B_WARNING";
		} else {
			status = "C_OK";
		}

		logs.addAll(recentNotes());
		logs.add(name + ": " + ok + " of " + all.size() + " threads running (min " + minthreads + ", max " + maxthreads + "), " + restarts + " restarts");
		if (classerror) {
			logs.add(name + ": FATAL ERROR: processor class " + (cls == null ? "null" : cls.getName()) + " cannot be created");
		}
		if (destroyed) {
			logs.add(name + ": runner is shut down");
		}

		ret.setStatus(status);
		ret.setProcs(dps);
		ret.setLogs(logs);
		if (!status.equals("C_OK")) {
			ret.addMessage("CONFIGCHANGEGENERAL");
		}
		return ret;
	}

	// ---------------------------------------------------------------------------------------
	// Helpers; callers hold the monitor of this object where the list is touched
	// ---------------------------------------------------------------------------------------

	/**
	 * Reads MINTHREADS, MAXTHREADS and STARTTHREADS of this processor from the PROCESSOR general
	 * parameters. A value that is not an integer is logged and ignored. The result keeps
	 * 1 <= min <= start <= max.
	 */
	private void readThreadConfig() {
		int min = ConstantParams.gpMINTHREADSDEFAULT;
		int max = ConstantParams.gpMAXTHREADSDEFAULT;
		int start = ConstantParams.gpSTARTTHREADSDEFAULT;

		ArrayList<ConfigGeneral> cgs = null;
		if (ident != null && ident.configRepo != null) {
			try {
				cgs = ident.configRepo.getGeneralParameters("PROCESSOR", false, 0);
			} catch (Exception e) {
				if (logg != null) {
					logg.error("ProcessorRunner.readThreadConfig", name + ": cannot read PROCESSOR parameters", e);
				}
			}
		}

		if (cgs != null) {
			for (ConfigGeneral cg : cgs) {
				if (cg == null || cg.getParam2() == null || !cg.getParam2().equals(name) || cg.getParam3() == null) {
					continue;
				}
				String p = cg.getParam3();
				if (!p.equals("MINTHREADS") && !p.equals("MAXTHREADS") && !p.equals("STARTTHREADS")) {
					continue;
				}
				int v;
				try {
					v = Integer.parseInt(cg.getValue() == null ? "" : cg.getValue().trim());
				} catch (NumberFormatException e) {
					log("ProcessorRunner: " + name + " " + p + " is not an integer: " + cg.getValue());
					continue;
				}
				if (p.equals("MINTHREADS")) {
					min = v;
				} else if (p.equals("MAXTHREADS")) {
					max = v;
				} else {
					start = v;
				}
			}
		}

		if (min < 1) {
			min = 1;
		}
		if (max < min) {
			max = min;
		}
		if (start < min) {
			start = min;
		}
		if (start > max) {
			start = max;
		}
		minthreads = min;
		maxthreads = max;
		startthreads = start;
	}

	/**
	 * Creates one processor with the smallest free index and starts its thread.
	 *
	 * @return false when the processor class cannot be created
	 */
	private boolean addProcessor() {
		int idx = 1;
		boolean used = true;
		while (used) {
			used = false;
			for (T p : procs) {
				if (p.index == idx) {
					used = true;
					idx++;
					break;
				}
			}
		}
		T p = create(idx);
		if (p == null) {
			return false;
		}
		procs.add(p);
		p.startThread();
		note("Started " + p.threadName());
		log("ProcessorRunner: started thread " + p.threadName());
		return true;
	}

	/**
	 * Replaces the processors whose thread is not alive and that were not asked to stop.
	 *
	 * @return the number of processors replaced
	 */
	private int replaceDead() {
		int replaced = 0;
		for (int n = 0; n < procs.size(); n++) {
			T old = procs.get(n);
			if (old.isAlive() || old.isStopped()) {
				continue;
			}
			T p = create(old.index);
			if (p == null) {
				break;
			}
			procs.set(n, p);
			p.startThread();
			replaced++;
			restarts++;
			note("Restarted dead thread " + p.threadName());
			if (logg != null) {
				logg.repair("ProcessorRunner: restarted dead thread " + p.threadName());
			}
		}
		return replaced;
	}

	private T create(int idx) {
		if (cls == null) {
			classerror = true;
			return null;
		}
		try {
			T p = cls.getDeclaredConstructor().newInstance();
			p.init(ident, name, idx);
			classerror = false;
			return p;
		} catch (Exception e) {
			classerror = true;
			note("FATAL ERROR: cannot create " + cls.getName() + ": " + e);
			if (logg != null) {
				logg.error("ProcessorRunner.create", name + ": cannot create processor " + cls.getName(), e);
			}
			return null;
		}
	}

	private void log(String text) {
		if (logg != null) {
			logg.prcrunner(text);
		}
	}

	private void note(String text) {
		synchronized (diaglogs) {
			diaglogs.addLast(Instant.now() + " " + name + ": " + text);
			while (diaglogs.size() > MAXDIAGLOGS) {
				diaglogs.removeFirst();
			}
		}
	}

	private ArrayList<String> recentNotes() {
		synchronized (diaglogs) {
			return new ArrayList<String>(diaglogs);
		}
	}
}
