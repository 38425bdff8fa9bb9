package sygr.pots.app.service.common.engine;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sygr.pots.app.model.config.ConfigSysParams;
import sygr.pots.app.model.diag.DiagProcess;
import sygr.pots.app.model.diag.DiagProcessLine;
import sygr.pots.app.model.trans.InternalMessage;
import sygr.pots.app.util.ConstantParams;
import sygr.pots.app.util.Ident;
import sygr.pots.app.util.LogUtil;

/**
 * The local pot locks of one system. A store processor holds the pots it works on here, so that
 * two threads of the system never change the same pot at the same time; the locks announced by
 * other systems (ident.potlocker) are respected as well. All processors of a system share one
 * manager, held by ident.potlocker and given by of(ident). All methods are thread-safe.
 */
public class TransLockManager {

	private Ident ident = null;
	private LogUtil logg = null;

	/**
	 * One lock: the thread that holds it and since when.
	 */
	private static final class Holder {
		final String thread;
		final Instant since;

		Holder(String t, Instant s) {
			thread = t;
			since = s;
		}
	}

	// Pot id -> holder
	private final ConcurrentHashMap<String, Holder> locks = new ConcurrentHashMap<String, Holder>();

	/**
	 * Creates an empty lock manager.
	 *
	 * @param i the system
	 */
	public TransLockManager(Ident i) {
		ident = i;
		if (ident != null) {
			logg = ident.logg;
		}
	}

	/**
	 * The lock manager shared by the processors of a system, created with its PotLocker.
	 *
	 * @param i the system
	 * @return the lock manager of the system
	 */
	public static TransLockManager of(Ident i) {
		return i.potlocker.tlm;
	}

	/**
	 * Takes the locks of all the pots, waiting while one of them is locked here or by another
	 * system: at most ConstantParams.workerLockMaxWaitCycles tries, ConstantParams.gpLOCKWAITTIMEDEFAULT
	 * milliseconds apart. Either all pots are locked or none. The lock is announced (LOCKPOTS) to
	 * the other systems of the store type.
	 *
	 * @param potids the ids of the pots
	 * @return true when the calling thread holds all the pots and must release them
	 * @throws InterruptedException when the thread is interrupted while waiting
	 */
	public boolean hold(ArrayList<String> potids) throws InterruptedException {
		for (long cycle = 0; cycle < ConstantParams.workerLockMaxWaitCycles; cycle++) {
			if (!lockedRemotely(potids) && tryLock(potids)) {
				announce("LOCKPOTS", potids);
				return true;
			}
			Thread.sleep(ConstantParams.gpLOCKWAITTIMEDEFAULT);
		}
		if (logg != null) {
			logg.error("TransLockManager.hold", "pots " + potids + " still locked after " + ConstantParams.workerLockMaxWaitCycles + " tries", null);
		}
		return false;
	}

	/**
	 * Releases the locks of the pots and announces it (UNLOCKPOTS) to the other systems of the
	 * store type.
	 *
	 * @param potids the ids of the pots the calling thread holds
	 */
	public void release(ArrayList<String> potids) {
		for (String id : potids) {
			locks.remove(id);
		}
		announce("UNLOCKPOTS", potids);
	}

	/**
	 * Describes the locks for the diagnostics: one line with the number of locked pots, and
	 * B_WARNING with a log line for every lock held longer than ConstantParams.potLockerTooOldSeconds.
	 *
	 * @param jclass the class name shown in the line
	 * @return the diagnostics of the locks
	 */
	public DiagProcess diagnostics(String jclass) {
		DiagProcess ret = new DiagProcess();
		ret.setStatus("C_OK");
		Instant old = Instant.now().minusSeconds(ConstantParams.potLockerTooOldSeconds);
		for (Map.Entry<String, Holder> e : locks.entrySet()) {
			if (e.getValue().since.isBefore(old)) {
				ret.setStatus("B_WARNING");
				ret.addLog("TransLockManager: pot " + e.getKey() + " locked by " + e.getValue().thread + " since " + e.getValue().since);
			}
		}
		DiagProcessLine dpl = new DiagProcessLine();
		dpl.setJclass(jclass);
		dpl.setElement("Locked pots");
		dpl.setStatus(ret.getStatus());
		dpl.setValue(String.valueOf(locks.size()));
		ret.addLine(dpl);
		return ret;
	}

	// ---------------------------------------------------------------------------------------
	// Helpers
	// ---------------------------------------------------------------------------------------

	private boolean lockedRemotely(ArrayList<String> potids) {
		if (ident == null || ident.potlocker == null) {
			return false;
		}
		for (String id : potids) {
			if (ident.potlocker.isLocked(id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sends a LOCKPOTS or UNLOCKPOTS message with the pot ids to every other active system of the
	 * own store type. A BUNCH sends nothing: its messages stay local.
	 */
	private void announce(String msgtype, ArrayList<String> potids) {
		if (ident == null || ident.imu == null || ident.configRepo == null || ident.getSysType().equals("BUNCH")) {
			return;
		}
		InternalMessage msg = new InternalMessage();
		msg.setMsgtype(msgtype);
		msg.setParats(Instant.now());
		for (String id : potids) {
			msg.addparam(id, "");
		}
		for (ConfigSysParams cp : ident.configRepo.getSysParamsStoreType(ident.getStoreType(), false, 0)) {
			if (!cp.getSysid().equals(ident.getSysId())) {
				ident.imu.send("SYSTEM", cp.getSysid(), msg, false);
			}
		}
	}

	/**
	 * Locks all the pots, or none when one is held already.
	 */
	private synchronized boolean tryLock(ArrayList<String> potids) {
		for (String id : potids) {
			if (locks.containsKey(id)) {
				return false;
			}
		}
		Holder h = new Holder(Thread.currentThread().getName(), Instant.now());
		for (String id : potids) {
			locks.put(id, h);
		}
		return true;
	}
}
