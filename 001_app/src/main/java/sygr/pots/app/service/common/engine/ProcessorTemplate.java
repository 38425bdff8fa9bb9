package sygr.pots.app.service.common.engine;

import java.time.Instant;
import java.util.ArrayDeque;
import java.util.ArrayList;

import sygr.pots.app.model.diag.DiagProcess;
import sygr.pots.app.model.diag.DiagProcessLine;
import sygr.pots.app.model.trans.InternalMessage;
import sygr.pots.app.util.ConstantParams;
import sygr.pots.app.util.Ident;
import sygr.pots.app.util.LogUtil;

/**
 * Base of every processor thread (WORKER, STAMPER, POTCONVERTER, CBALLROUTER, CEXTPOTROUTER,
 * CMESSAGECONVERTER). A ProcessorRunner creates the subclass through its no-arg constructor, calls
 * init and runs it on a thread of its own named "<name>-<index>". The thread registers the
 * processor with Ident, then calls process() again and again until it is stopped. While the
 * system or this processor is paused, or the system shuts down, no work is done. An exception
 * thrown by process() is logged and the loop goes on.
 */
public abstract class ProcessorTemplate implements Runnable {

	protected Ident ident = null;
	protected LogUtil logg = null;

	// Processor name as the runner knows it, e.g. "WORKER", and the thread index within the runner
	protected String name = "";
	protected int index = 0;

	private volatile boolean stopped = false;
	private volatile boolean paused = false;
	private volatile boolean started = false;
	private volatile Thread thread = null;

	// Figures for the diagnostics
	private volatile Instant starttime = null;
	private volatile Instant lastwork = null;
	private volatile Instant lasterrortime = null;
	private volatile String lasterror = "";
	private volatile long processed = 0L;
	private volatile long errors = 0L;

	// The last log lines of this processor, shown by the diagnostics
	private static final int MAXDIAGLOGS = 20;
	private final ArrayDeque<String> diaglogs = new ArrayDeque<String>();

	// Wait when there is nothing to do, and the check interval while paused
	private static final long IDLEWAITMS = ConstantParams.gpRANDOMTHREAD_WAITMS;
	private static final long PAUSEWAITMS = ConstantParams.gpRANDOMTHREAD_WAITMS;

	/**
	 * Sets the system, the processor name and the thread index. The runner calls it once, right
	 * after the no-arg construction and before the thread starts. A subclass that overrides it must
	 * call super.init first.
	 *
	 * @param i     the system
	 * @param n     the processor name, e.g. "WORKER"
	 * @param index the thread index within the runner
	 */
	public void init(Ident i, String n, int index) {
		ident = i;
		if (ident != null) {
			logg = ident.logg;
		}
		if (logg == null && ident != null) {
			logg = new LogUtil(ident);
		}
		name = (n == null) ? "" : n;
		this.index = index;
	}

	/**
	 * Does one unit of work, for example one item of the processor's queue.
	 *
	 * @return true when something was done, false when there was nothing to do; the thread then
	 *         waits a little before it tries again
	 * @throws Exception any error of the unit; it is logged and the loop goes on
	 */
	protected abstract boolean process() throws Exception;

	/**
	 * The thread body: registers with Ident, loops over process() until stopped, and deregisters
	 * at the end, also when the thread dies of an error.
	 */
	@Override
	public void run() {
		if (ident == null) {
			return;
		}
		ident.registerProcessorTemplate(this);
		starttime = Instant.now();
		note("Started " + threadName());
		if (logg != null) {
			logg.prcrunner("ProcessorTemplate.run: " + threadName() + " started");
		}
		try {
			while (!stopped) {
				if (paused || ident.systemPaused || ident.inSystemShutdown) {
					nap(PAUSEWAITMS);
					continue;
				}
				boolean done = false;
				try {
					done = process();
				} catch (InterruptedException e) {
					// An interrupt is how the runner ends a processor that does not stop in time
					if (stopped) {
						break;
					}
				} catch (Exception e) {
					errors++;
					lasterrortime = Instant.now();
					lasterror = e.getClass().getSimpleName() + ": " + e.getMessage();
					note("ERROR: " + lasterror);
					if (logg != null) {
						logg.error(threadName(), "Exception in process(), processor goes on", e);
					}
				}
				if (done) {
					processed++;
					lastwork = Instant.now();
				} else if (!stopped) {
					nap(IDLEWAITMS);
				}
			}
		} finally {
			ident.deregisterProcessorTemplate(this);
			note("Ended " + threadName());
			if (logg != null) {
				logg.prcrunner("ProcessorTemplate.run: " + threadName() + " ended" + (stopped ? "" : " unexpectedly"));
			}
		}
	}

	/**
	 * Receives a RELOADCONFIG message. The default does nothing; processors that buffer
	 * configuration override it.
	 *
	 * @param msg the RELOADCONFIG message
	 */
	public void reloadConfig(InternalMessage msg) {
	}

	/**
	 * Stops the work of this processor until restart is called. The thread stays alive.
	 */
	public void pause() {
		if (!paused) {
			note("Paused");
		}
		paused = true;
	}

	/**
	 * Lets a paused processor work again.
	 */
	public void restart() {
		if (paused) {
			note("Restarted");
		}
		paused = false;
	}

	/**
	 * Asks the processor to end. The thread ends after the current unit of work.
	 */
	public void stopProcessor() {
		if (!stopped) {
			note("Stop requested");
		}
		stopped = true;
	}

	/**
	 * Tells whether the thread of this processor is running.
	 *
	 * @return true when the thread was started and has not ended yet
	 */
	public boolean isAlive() {
		Thread t = thread;
		return t != null && t.isAlive();
	}

	/**
	 * Describes this processor for the diagnostics: its thread, state and counters, and its last
	 * log lines. The status is C_OK while the thread runs (paused included), B_WARNING while a
	 * stopped thread is ending, and A_ERROR when the thread has died or never started.
	 *
	 * @return the diagnostics of this processor
	 */
	public DiagProcess diagnostics() {
		DiagProcess ret = new DiagProcess();
		ret.setProcessid(threadName());

		String state;
		String status;
		boolean alive = isAlive();
		if (!started) {
			state = "NOT STARTED";
			status = "A_ERROR";
		} else if (!alive) {
			state = "DEAD";
			status = "A_ERROR";
		} else if (stopped) {
			state = "STOPPING";
			status = "B_WARNING";
		} else if (paused || (ident != null && ident.systemPaused)) {
			state = "PAUSED";
			status = "C_OK";
		} else {
			state = "RUNNING";
			status = "C_OK";
		}
		ret.setStatus(status);

		ret.addLine(line(status, "Thread", threadName()));
		ret.addLine(line(status, "State", state));
		ret.addLine(line("C_OK", "Started", starttime == null ? "" : starttime.toString()));
		ret.addLine(line("C_OK", "Processed units", String.valueOf(processed)));
		ret.addLine(line("C_OK", "Last unit", lastwork == null ? "" : lastwork.toString()));
		ret.addLine(line(errors > 0 ? "B_WARNING" : "C_OK", "Errors", String.valueOf(errors)));
		if (errors > 0) {
			ret.addLine(line("B_WARNING", "Last error", lasterrortime + " " + lasterror));
		}

		for (String s : recentNotes()) {
			ret.addLog(s);
		}
		if (!status.equals("C_OK")) {
			ret.addLog(threadName() + ": " + state);
		}
		return ret;
	}

	// ---------------------------------------------------------------------------------------
	// Thread handling for the runner (same package)
	// ---------------------------------------------------------------------------------------

	/**
	 * Creates and starts the thread of this processor.
	 */
	void startThread() {
		Thread t = new Thread(this, threadName());
		t.setDaemon(true);
		thread = t;
		started = true;
		t.start();
	}

	/**
	 * Waits at most ms milliseconds for the thread to end.
	 *
	 * @return true when the thread is not alive any more
	 */
	boolean joinThread(long ms) throws InterruptedException {
		Thread t = thread;
		if (t == null) {
			return true;
		}
		t.join(Math.max(1L, ms));
		return !t.isAlive();
	}

	/**
	 * Interrupts the thread, to end a processor that did not stop in time.
	 */
	void interruptThread() {
		Thread t = thread;
		if (t != null) {
			t.interrupt();
		}
	}

	boolean isStopped() {
		return stopped;
	}

	String threadName() {
		return name + "-" + index;
	}

	// ---------------------------------------------------------------------------------------
	// Helpers
	// ---------------------------------------------------------------------------------------

	private DiagProcessLine line(String status, String element, String value) {
		DiagProcessLine l = new DiagProcessLine();
		l.setStatus(status);
		l.setJclass(getClass().getSimpleName());
		l.setElement(element);
		l.setValue(value);
		return l;
	}

	private void note(String text) {
		synchronized (diaglogs) {
			diaglogs.addLast(Instant.now() + " " + threadName() + ": " + text);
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

	private void nap(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// The flag is cleared by the exception; a stopped processor leaves its loop anyway
		}
	}
}
