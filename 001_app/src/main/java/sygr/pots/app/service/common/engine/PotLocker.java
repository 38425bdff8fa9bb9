package sygr.pots.app.service.common.engine;

import java.time.Instant;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sygr.pots.app.util.ConstantParams;
import sygr.pots.app.util.Ident;
import sygr.pots.app.util.LogUtil;

/**
 * Pot locks announced by other systems (LOCKPOTS / UNLOCKPOTS messages). Each locked pot is kept
 * with the time stamp of the announcement and the local time it arrived. A lock counts only while
 * it is younger than ConstantParams.potLockerTooOldSeconds, measured from its local arrival, so a
 * missed unlock message cannot block a pot for long and the clocks of the systems need not agree.
 * Older entries are dropped. All methods are thread-safe.
 */
public class PotLocker {

	private Ident ident = null;
	private LogUtil logg = null;

	// The local pot locks of the system (TransLockManager.of)
	final TransLockManager tlm;

	private final ConcurrentHashMap<String, LockEntry> locks = new ConcurrentHashMap<String, LockEntry>();

	// Time of the last sweep over all entries, in epoch milliseconds
	private volatile long lastpurge = 0L;

	/**
	 * One announced lock: the sender's time stamp and the local arrival time.
	 */
	private static final class LockEntry {
		final Instant ts;
		final Instant received;

		LockEntry(Instant t, Instant r) {
			ts = t;
			received = r;
		}
	}

	/**
	 * Creates an empty locker.
	 *
	 * @param i the system
	 */
	public PotLocker(Ident i) {
		ident = i;
		if (ident != null) {
			logg = ident.logg;
		}
		tlm = new TransLockManager(i);
		if (logg != null) {
			logg.queueconf("PotLocker created, locks expire after " + ConstantParams.potLockerTooOldSeconds + " seconds");
		}
	}

	/**
	 * Records a lock on a pot. A newer announcement of the same pot replaces an older one and
	 * renews its age; an announcement older than the stored one is ignored. A null time stamp
	 * counts as now; an empty pot id is ignored.
	 *
	 * @param ts    the time stamp of the lock announcement
	 * @param potid the id of the locked pot
	 */
	public void push(Instant ts, String potid) {
		if (potid == null || potid.equals("")) {
			return;
		}
		Instant now = Instant.now();
		Instant t = (ts == null) ? now : ts;
		LockEntry neu = new LockEntry(t, now);
		locks.merge(potid, neu, (old, add) -> old.ts.isAfter(add.ts) ? old : add);
		purge();
	}

	/**
	 * Removes the lock of a pot, unless the stored lock is newer than the unlock message (a lock
	 * announced after this unlock stays). A null time stamp removes the lock in any case.
	 *
	 * @param ts    the time stamp of the unlock announcement
	 * @param potid the id of the pot to unlock
	 */
	public void delete(Instant ts, String potid) {
		if (potid == null || potid.equals("")) {
			return;
		}
		locks.computeIfPresent(potid, (k, old) -> (ts == null || !old.ts.isAfter(ts)) ? null : old);
		purge();
	}

	/**
	 * Tells whether a pot is locked by another system. An entry older than
	 * ConstantParams.potLockerTooOldSeconds is dropped and no longer counts.
	 *
	 * @param potid the id of the pot
	 * @return true while the pot is locked and the lock is not too old
	 */
	public boolean isLocked(String potid) {
		if (potid == null || potid.equals("")) {
			return false;
		}
		LockEntry le = locks.get(potid);
		if (le == null) {
			return false;
		}
		if (tooOld(le, Instant.now())) {
			locks.remove(potid, le);
			return false;
		}
		return true;
	}

	private boolean tooOld(LockEntry le, Instant now) {
		return le.received.plusSeconds(ConstantParams.potLockerTooOldSeconds).isBefore(now);
	}

	/**
	 * Drops every expired entry, at most once a second, so the map does not grow with locks whose
	 * unlock message never arrived.
	 */
	private void purge() {
		long nowms = System.currentTimeMillis();
		if (nowms - lastpurge < 1000L) {
			return;
		}
		lastpurge = nowms;
		Instant now = Instant.ofEpochMilli(nowms);
		Iterator<Map.Entry<String, LockEntry>> it = locks.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, LockEntry> e = it.next();
			if (tooOld(e.getValue(), now)) {
				it.remove();
			}
		}
	}
}
