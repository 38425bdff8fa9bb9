package sygr.pots.app.service.common.engine;

import java.time.Instant;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import sygr.pots.app.model.diag.DiagBgProcessLine;
import sygr.pots.app.model.trans.InternalMessage;
import sygr.pots.app.model.trans.SysLog;
import sygr.pots.app.repository.EntityRepo;
import sygr.pots.app.util.ConstantParams;
import sygr.pots.app.util.Constants2;
import sygr.pots.app.util.Ident;
import sygr.pots.app.util.LogUtil;

/**
 * Runs the background jobs of the system at fixed periods (seconds, from ConstantParams):
 * PARTREPAIR (processor threads check) every gphc0REPEATDEFAULT, FULLREPAIR (local diagnostics)
 * every gphc1REPEATDEFAULT and LOGSAVE (queued log lines to the database) every
 * gplgREPEATDEFAULT. Each job first runs one period after the start. A job never runs while the
 * system shuts down, and an error in a job is recorded and never ends its schedule.
 */
public class Scheduler {

	private Ident ident = null;
	private LogUtil logg = null;

	private ScheduledExecutorService ses = null;
	private final ArrayList<Job> jobs = new ArrayList<Job>();

	private static final int MAXDIAGLOGS = 10;

	/**
	 * One scheduled job with its last run time, last result and its last log lines.
	 */
	private final class Job implements Runnable {
		final String name;
		final long period;
		final Callable<String> body;
		final Instant created = Instant.now();
		volatile Instant laststart = null;
		volatile Instant lastend = null;
		volatile String laststatus = "";
		volatile long runs = 0L;
		volatile long failures = 0L;
		private final ArrayDeque<String> logs = new ArrayDeque<String>();

		Job(String n, long p, Callable<String> b) {
			name = n;
			period = p;
			body = b;
		}

		@Override
		public void run() {
			if (ident == null || ident.inSystemShutdown) {
				return;
			}
			laststart = Instant.now();
			String status;
			try {
				status = body.call();
				if (status == null || status.equals("")) {
					status = "C_OK";
				}
			} catch (Throwable t) {
				// Nothing may leave run(): an escaping throwable would cancel the schedule
				status = "A_ERROR";
				failures++;
				note("ERROR: " + t.getClass().getSimpleName() + ": " + t.getMessage());
				try {
					if (logg != null) {
						logg.error("Scheduler." + name, "Scheduled job failed", t);
					}
				} catch (Throwable t2) {
				}
			}
			lastend = Instant.now();
			laststatus = status;
			runs++;
		}

		void note(String text) {
			synchronized (logs) {
				logs.addLast(Instant.now() + " " + name + ": " + text);
				while (logs.size() > MAXDIAGLOGS) {
					logs.removeFirst();
				}
			}
		}

		ArrayList<String> recentNotes() {
			synchronized (logs) {
				return new ArrayList<String>(logs);
			}
		}
	}

	/**
	 * Creates the scheduler and schedules its jobs.
	 *
	 * @param i the system
	 */
	public Scheduler(Ident i) {
		ident = i;
		if (ident != null) {
			logg = ident.logg;
		}
		if (logg == null && ident != null) {
			logg = new LogUtil(ident);
		}

		jobs.add(new Job("PARTREPAIR", ConstantParams.gphc0REPEATDEFAULT, () -> repairJob("PARTREPAIR")));
		jobs.add(new Job("FULLREPAIR", ConstantParams.gphc1REPEATDEFAULT, () -> repairJob("FULLREPAIR")));
		jobs.add(new Job("LOGSAVE", ConstantParams.gplgREPEATDEFAULT, () -> logSaveJob()));

		// One thread per job, so a long diagnostics run does not hold back the log saving
		final AtomicInteger count = new AtomicInteger(0);
		ThreadFactory tf = r -> {
			Thread t = new Thread(r, "SCHEDULER-" + count.incrementAndGet());
			t.setDaemon(true);
			return t;
		};
		ses = Executors.newScheduledThreadPool(jobs.size(), tf);

		for (Job job : jobs) {
			ses.scheduleWithFixedDelay(job, job.period, job.period, TimeUnit.SECONDS);
			if (logg != null) {
				logg.scheduler("Scheduler: job " + job.name + " scheduled every " + job.period + " seconds");
			}
		}
	}

	/**
	 * Handles a RELOADCONFIG message. The periods are fixed, so nothing changes.
	 *
	 * @param msg the RELOADCONFIG message
	 */
	public void reloadConfig(InternalMessage msg) {
	}

	/**
	 * Stops the scheduler; a running job is interrupted and no job starts any more.
	 */
	public void destroy() {
		if (ses == null) {
			return;
		}
		if (logg != null) {
			logg.scheduler("Scheduler: shutdown");
		}
		ses.shutdownNow();
		try {
			ses.awaitTermination(ConstantParams.gpFORCEKILLTHREAD_SHUTDOWNMS, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Describes the jobs for the diagnostics, one line per job: its last result, or B_WARNING when
	 * it has not run for more than two periods, and its last log lines.
	 *
	 * @return one line per job
	 */
	public ArrayList<DiagBgProcessLine> diagnostics() {
		ArrayList<DiagBgProcessLine> ret = new ArrayList<DiagBgProcessLine>();
		Instant now = Instant.now();
		boolean down = (ses == null || ses.isShutdown());

		for (Job job : jobs) {
			DiagBgProcessLine line = new DiagBgProcessLine();
			line.setName(job.name);

			Instant ref = (job.laststart == null) ? job.created : job.laststart;
			boolean late = ref.plusSeconds(2 * job.period + 1).isBefore(now);
			boolean running = job.laststart != null && (job.lastend == null || job.lastend.isBefore(job.laststart));

			String status;
			if (down) {
				status = "A_ERROR";
			} else if (late && !running) {
				status = "B_WARNING";
			} else if (job.laststart == null || job.laststatus.equals("")) {
				status = "C_OK";
			} else {
				status = job.laststatus;
			}
			line.setStatus(status);

			String last = (job.laststart == null) ? "not run yet" : "last run " + job.laststart + " result " + job.laststatus + (running ? " (running)" : "");
			line.addLog(job.name + ": every " + job.period + " s, " + job.runs + " runs, " + job.failures + " failures, " + last);
			if (down) {
				line.addLog(job.name + ": FATAL ERROR: scheduler is shut down");
			} else if (late && !running) {
				line.addLog(job.name + ": WARNING: no run for more than two periods");
			}
			for (String s : job.recentNotes()) {
				line.addLog(s);
			}
			ret.add(line);
		}
		return ret;
	}

	// ---------------------------------------------------------------------------------------
	// Jobs
	// ---------------------------------------------------------------------------------------

	private Job job(String name) {
		for (Job j : jobs) {
			if (j.name.equals(name)) {
				return j;
			}
		}
		return null;
	}

	private String repairJob(String repairtype) {
		if (logg != null) {
			logg.scheduler("Scheduler: start " + repairtype);
		}
		ident.repair(repairtype);
		return "C_OK";
	}

	/**
	 * Saves the log lines queued in ident.memqsyslog. Only the lines present at the start are
	 * taken, so lines logged while saving wait for the next run. Without a usable database the
	 * lines stay queued (LogUtil queues no more than gplgMAXBUFFERSIZE).
	 */
	private String logSaveJob() {
		Job me = job("LOGSAVE");
		if (ident.memqsyslog == null) {
			if (me != null) {
				me.note("ERROR: log queue missing");
			}
			return "A_ERROR";
		}
		int count = ident.memqsyslog.size();
		if (count == 0) {
			return "C_OK";
		}

		EntityRepo er = ident.eru == null ? null : ident.eru.getErForLogSave(Constants2.DBDEFAULTCONNECT);
		if (er == null || !er.hasConnections()) {
			if (er != null) {
				er.destroy();
			}
			if (me != null) {
				me.note("WARNING: no database for the log, " + ident.memqsyslog.size() + " lines waiting");
			}
			return "B_WARNING";
		}

		int saved = 0;
		int failed = 0;
		try {
			for (int n = 0; n < count; n++) {
				SysLog sl = ident.memqsyslog.pop();
				if (sl == null) {
					break;
				}
				boolean ok = false;
				try {
					ok = er.save(sl, true);
				} catch (Exception e) {
					ok = false;
				}
				if (ok) {
					saved++;
				} else {
					failed++;
				}
			}
		} finally {
			er.destroy();
		}

		if (failed > 0) {
			if (me != null) {
				me.note("WARNING: " + saved + " log lines saved, " + failed + " could not be saved");
			}
			if (logg != null) {
				logg.scheduler("Scheduler: LOGSAVE saved " + saved + ", failed " + failed);
			}
			return "B_WARNING";
		}
		return "C_OK";
	}
}
