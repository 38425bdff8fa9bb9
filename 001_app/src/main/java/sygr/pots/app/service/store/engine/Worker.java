package sygr.pots.app.service.store.engine;

import java.time.Instant;
import java.util.ArrayList;

import sygr.pots.app.model.diag.DiagProcess;
import sygr.pots.app.model.trans.InternalMessage;
import sygr.pots.app.model.trans.WorkItem;
import sygr.pots.app.repository.EntityRepo;
import sygr.pots.app.service.common.engine.ProcessorTemplate;
import sygr.pots.app.service.common.engine.TransLockManager;
import sygr.pots.app.util.Constants2;
import sygr.pots.app.util.RuleProcessUtil;
import sygr.pots.extensions.Pot;
import sygr.pots.extensions.UpdateCommand;

/**
 * WORKER: runs the rule of a work item on its pots. It takes a WorkItem from ident.memqworkitem,
 * holds the pots it changes (the main pot or the multipots) through the TransLockManager, which
 * also waits for the locks of other systems, reads the pots anew, runs the rule through its
 * RuleProcessUtil, saves the changed pots in the store type databases and links the ball to them.
 * Events (CONFIRMEVENT), alerts and plug-in output are written by the rule run itself; the
 * UpdateCommands it hands back carry no data and are only counted. A work item whose pots stay
 * locked is queued again. The rule buffer is emptied when a rule, a ball-pot-rule link or a pot
 * type changes.
 */
public class Worker extends ProcessorTemplate {

	private EntityRepo er = null;
	private RuleProcessUtil rpu = null;

	// Set by reloadConfig (another thread), applied before the next work item
	private volatile boolean newrepo = true;
	private volatile boolean emptybuffer = false;

	@Override
	protected boolean process() throws Exception {
		if (ident.memqworkitem == null) {
			return false;
		}
		WorkItem wi = ident.memqworkitem.pop();
		if (wi == null) {
			return false;
		}
		prepare();

		ArrayList<String> held = new ArrayList<String>(wi.getMultipotids());
		if (!wi.getPotid().equals("")) {
			held.add(wi.getPotid());
		}
		TransLockManager tlm = TransLockManager.of(ident);
		if (!tlm.hold(held)) {
			ident.memqworkitem.push(wi);
			logg.workerdebugc("Worker: pots " + held + " locked, ball " + wi.getBallid() + " rule " + wi.getRuleid() + " queued again");
			return true;
		}
		try {
			work(wi);
		} finally {
			tlm.release(held);
		}
		return true;
	}

	/**
	 * Empties the rule buffer on CONFIGCHANGERULE, CONFIGCHANGEBPRLINK and CONFIGCHANGEPOTTYPE,
	 * and builds the repository and the rule run anew on changes of the system or its databases.
	 */
	@Override
	public void reloadConfig(InternalMessage msg) {
		if (msg == null) {
			return;
		}
		if (msg.hasparam("CONFIGCHANGEALL") || msg.hasparam("CONFIGCHANGESYSTEM") || msg.hasparam("CONFIGCHANGEDB") || msg.hasparam("CONFIGCHANGESTORETYPEDBLINK")
				|| msg.hasparam("CONFIGCHANGESTORETYPE")) {
			newrepo = true;
			logg.workerconf(name + "-" + index + ": repository and rule run are built anew before the next work item");
		}
		if (msg.hasparam("CONFIGCHANGERULE") || msg.hasparam("CONFIGCHANGEBPRLINK") || msg.hasparam("CONFIGCHANGEPOTTYPE")) {
			emptybuffer = true;
			logg.workerconf(name + "-" + index + ": rule buffer is emptied before the next work item");
		}
	}

	/**
	 * The diagnostics of the thread, with those of its rule run and of the lock manager.
	 */
	@Override
	public DiagProcess diagnostics() {
		DiagProcess ret = super.diagnostics();
		RuleProcessUtil r = rpu;
		if (r != null) {
			Stamper.merge(ret, r.diagnostics());
		}
		if (ident != null) {
			Stamper.merge(ret, TransLockManager.of(ident).diagnostics(getClass().getSimpleName()));
		}
		return ret;
	}

	// ---------------------------------------------------------------------------------------
	// Helpers
	// ---------------------------------------------------------------------------------------

	private void prepare() {
		if (newrepo || rpu == null) {
			newrepo = false;
			emptybuffer = false;
			if (er != null) {
				er.destroy();
			}
			er = ident.eru.getErStandardStoreType(ident.getStoreType(), Constants2.DBDEFAULTCONNECT);
			rpu = new RuleProcessUtil(ident, er);
			logg.workerconf(name + "-" + index + ": store type " + ident.getStoreType() + " on " + er.getConnections());
		}
		if (emptybuffer) {
			emptybuffer = false;
			rpu.emptyRuleBuffer();
		}
	}

	/**
	 * Runs the rule of the work item on its pots, read anew under the lock, and saves the result.
	 */
	private void work(WorkItem wi) {
		String what = "ball " + wi.getBallid() + " rule " + wi.getRuleid();
		Pot mainpot = null;
		if (!wi.getPotid().equals("")) {
			mainpot = readPot(wi.getPotid());
			if (mainpot == null) {
				logg.error("Worker", what + ": pot " + wi.getPotid() + " not found, nothing done", null);
				return;
			}
		}
		ArrayList<Pot> multipots = readPots(wi.getMultipotids());
		ArrayList<Pot> contextpots = readPots(wi.getContextpotids());

		rpu.initialize();
		rpu.setMainpot(mainpot);
		rpu.setBall(wi.getBall());
		rpu.setMultipots(multipots);
		rpu.setContextpots(contextpots);
		if (!rpu.setRule(wi.getRuleid())) {
			logg.workerdebugc("Worker: " + what + " does not apply (rule missing, or ball usage or processing type differ)");
			return;
		}
		rpu.execute(wi.getProctype());

		ArrayList<Pot> changed = new ArrayList<Pot>();
		if (rpu.getMainpot() != null) {
			changed.add(rpu.getMainpot());
		}
		if (rpu.getMultipots() != null) {
			changed.addAll(rpu.getMultipots());
		}
		for (Pot pot : changed) {
			pot.setModified(Instant.now());
			if (!er.save(pot, true)) {
				logg.error("Worker", what + ": pot " + pot.getId() + " could not be saved", null);
				continue;
			}
			er.linkPotBall(pot.getId(), wi.getBallid());
		}
		ArrayList<UpdateCommand> commands = rpu.getCommands();
		logg.workerdebugc("Worker: " + what + " done on " + changed.size() + " pots, " + commands.size() + " update commands");
	}

	private Pot readPot(String id) {
		ArrayList<Pot> l = er.readPotBy("id", id);
		return l.size() > 0 ? l.get(0) : null;
	}

	private ArrayList<Pot> readPots(ArrayList<String> ids) {
		ArrayList<Pot> ret = new ArrayList<Pot>();
		for (String id : ids) {
			Pot pot = readPot(id);
			if (pot != null) {
				ret.add(pot);
			}
		}
		return ret;
	}
}
