package sygr.pots.app.service.store.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.ThreadLocalRandom;

import sygr.pots.app.model.diag.DiagProcess;
import sygr.pots.app.model.master.BallPotRuleLink;
import sygr.pots.app.model.master.BallTypePotTypeLink;
import sygr.pots.app.model.master.PotTypeStoreTypeLink;
import sygr.pots.app.model.queue.MemQueueObjectBallIn;
import sygr.pots.app.model.trans.InternalMessage;
import sygr.pots.app.model.trans.WorkItem;
import sygr.pots.app.repository.EntityRepo;
import sygr.pots.app.service.common.engine.ProcessorTemplate;
import sygr.pots.app.service.common.engine.TransLockManager;
import sygr.pots.app.util.ConstantParams;
import sygr.pots.app.util.Constants2;
import sygr.pots.app.util.HelpUtil;
import sygr.pots.extensions.Ball;
import sygr.pots.extensions.ExtraMatch;
import sygr.pots.extensions.Pot;

/**
 * STAMPER: stamps an incoming ball onto its pots. It takes a ball id from ident.memqballin, takes
 * the ball where it was left (the memory of ExternalClassUtil for plug-in balls neither saved nor
 * registered, the databases of the catchers, or those of the own store type for the other balls of
 * plug-ins; balls saved or held in memory have a usage, SINGLE by default), finds the pots of the
 * pot types that are linked to the ball type and to the own store type, and queues one WorkItem on
 * ident.memqworkitem per pot and rule of the ball-pot-rule links. A pot fits a match pair when one
 * of its five match keys has the pair's key and value; DELETED pots never fit. By the usage of the
 * ball (the rule run takes the same view):
 * <ul>
 * <li>SINGLE, WAKEUP: the pots of the ball's matchkey/matchval, each worked on its own (main pot);</li>
 * <li>SPLIT: the pots of matchkey/matchval and of every multimatch pair, each on its own;</li>
 * <li>MULTI: the same pots, all in one work item per rule (multipots);</li>
 * <li>CONTEXT: each pot of matchkey/matchval as main pot, with the pots of the multimatch pairs
 * (of any linked pot type) as its context pots.</li>
 * </ul>
 * A ball that finds no pot changes nothing; this is logged.
 */
public class Stamper extends ProcessorTemplate {

	// Guards the repositories, which the diagnostics check (and destroy) from another thread
	private final Object repolock = new Object();
	private EntityRepo storeer = null;
	private HashMap<String, EntityRepo> catcherers = null;

	// Set when the repositories must be built anew before the next use
	private volatile boolean newrepos = true;

	@Override
	protected boolean process() throws Exception {
		if (ident.memqballin == null || ident.memqworkitem == null) {
			return false;
		}
		MemQueueObjectBallIn in = ident.memqballin.pop();
		if (in == null) {
			return false;
		}
		synchronized (repolock) {
			if (newrepos) {
				openRepos();
			}
			Ball ball = readBall(in.getId());
			if (ball == null) {
				logg.error("Stamper", "ball " + in.getId() + " not found in the catcher and store type databases, dropped", null);
				return true;
			}
			stamp(ball);
		}
		return true;
	}

	/**
	 * Builds the repositories anew on changes of the systems, databases or their links.
	 */
	@Override
	public void reloadConfig(InternalMessage msg) {
		if (msg == null) {
			return;
		}
		if (msg.hasparam("CONFIGCHANGEALL") || msg.hasparam("CONFIGCHANGESYSTEM") || msg.hasparam("CONFIGCHANGEDB") || msg.hasparam("CONFIGCHANGECATCHERDBLINK")
				|| msg.hasparam("CONFIGCHANGESTORETYPEDBLINK") || msg.hasparam("CONFIGCHANGESTORETYPE")) {
			newrepos = true;
			logg.stamperconf(name + "-" + index + ": repositories are built anew before the next ball");
		}
	}

	/**
	 * The diagnostics of the thread, with the check of its store type and catcher repositories and
	 * of the lock manager (DiagUtil.helpDiagStoreProcesses).
	 */
	@Override
	public DiagProcess diagnostics() {
		DiagProcess ret = super.diagnostics();
		if (ident == null || ident.diagutil == null) {
			return ret;
		}
		synchronized (repolock) {
			if (newrepos) {
				openRepos();
			}
			merge(ret, ident.diagutil.helpDiagStoreProcesses(getClass().getSimpleName(), storeer, TransLockManager.of(ident), catcherers));
			// The check destroys the catcher repositories it compared
			newrepos = true;
		}
		return ret;
	}

	/**
	 * Adds the status, lines, logs and messages of a part to the diagnostics of a thread; the
	 * status only rises (C_OK, B_WARNING, A_ERROR).
	 */
	static void merge(DiagProcess into, DiagProcess part) {
		if (part == null) {
			return;
		}
		if (part.getStatus().equals("A_ERROR") || (part.getStatus().equals("B_WARNING") && !into.getStatus().equals("A_ERROR"))) {
			into.setStatus(part.getStatus());
		}
		into.getLines().addAll(part.getLines());
		into.getLogs().addAll(part.getLogs());
		into.getMessages().addAll(part.getMessages());
	}

	// ---------------------------------------------------------------------------------------
	// Stamping
	// ---------------------------------------------------------------------------------------

	private void stamp(Ball ball) {
		String usage = ball.getUsage();
		if (!usage.equals("SINGLE") && !usage.equals("WAKEUP") && !usage.equals("SPLIT") && !usage.equals("MULTI") && !usage.equals("CONTEXT")) {
			logg.error("Stamper", "ball " + ball.getId() + " has the unknown usage " + usage + ", dropped", null);
			return;
		}

		ArrayList<String[]> own = new ArrayList<String[]>();
		own.add(new String[] { ball.getMatchkey(), ball.getMatchval() });
		ArrayList<String[]> multi = new ArrayList<String[]>();
		for (ExtraMatch em : ball.getMultimatch().getMatches()) {
			multi.add(new String[] { em.getMatchkey(), em.getMatchval() });
		}
		ArrayList<String[]> all = new ArrayList<String[]>(own);
		all.addAll(multi);

		ArrayList<String> types = linkedPotTypes(ball.getType());
		ArrayList<Pot> context = usage.equals("CONTEXT") ? findPots(types, multi) : new ArrayList<Pot>();

		int found = 0;
		int queued = 0;
		for (String pottype : types) {
			ArrayList<String> single = new ArrayList<String>();
			single.add(pottype);
			ArrayList<Pot> pots = findPots(single, usage.equals("SPLIT") || usage.equals("MULTI") ? all : own);
			found += pots.size();
			ArrayList<String> rules = rulesOf(ball.getType(), pottype);
			if (pots.size() > 0 && rules.size() == 0) {
				logg.stamperdebugc("Stamper: ball " + ball.getId() + ": no rule for ball type " + ball.getType() + " and pot type " + pottype);
			}
			for (String ruleid : rules) {
				if (usage.equals("MULTI")) {
					if (pots.size() > 0) {
						queue(ball, ruleid, "", ids(pots, ""), new ArrayList<String>());
						queued++;
					}
					continue;
				}
				for (Pot pot : pots) {
					queue(ball, ruleid, pot.getId(), new ArrayList<String>(), ids(context, pot.getId()));
					queued++;
				}
			}
		}

		if (found == 0) {
			logg.min("Stamper: ball " + ball.getId() + " (type " + ball.getType() + ", usage " + usage + ", " + ball.getMatchkey() + " = " + ball.getMatchval()
					+ ") has no matching pot in store type " + ident.getStoreType() + ", nothing changed");
		} else {
			logg.stamperdebugc("Stamper: ball " + ball.getId() + ": " + found + " pots, " + queued + " work items queued");
		}
	}

	/**
	 * The pot types linked to the ball type whose pot-type/store-type link names the own store type.
	 */
	private ArrayList<String> linkedPotTypes(String balltype) {
		ArrayList<String> ret = new ArrayList<String>();
		for (BallTypePotTypeLink bp : ident.configRepo.getBplinks()) {
			if (!bp.getBalltype().equals(balltype) || ret.contains(bp.getPottype())) {
				continue;
			}
			for (PotTypeStoreTypeLink ps : ident.configRepo.getPslinks()) {
				if (ps.getPottype().equals(bp.getPottype()) && ps.getStoretype().equals(ident.getStoreType())) {
					ret.add(bp.getPottype());
					break;
				}
			}
		}
		return ret;
	}

	private ArrayList<String> rulesOf(String balltype, String pottype) {
		ArrayList<String> ret = new ArrayList<String>();
		for (BallPotRuleLink bpr : ident.configRepo.getBprlinks()) {
			if (bpr.getBalltype().equals(balltype) && bpr.getPottype().equals(pottype) && !ret.contains(bpr.getRuleid())) {
				ret.add(bpr.getRuleid());
			}
		}
		return ret;
	}

	/**
	 * The pots of the pot types that fit one of the match pairs, each once; pairs with an empty key
	 * or value find nothing.
	 */
	private ArrayList<Pot> findPots(ArrayList<String> pottypes, ArrayList<String[]> pairs) {
		LinkedHashMap<String, Pot> ret = new LinkedHashMap<String, Pot>();
		for (String pottype : pottypes) {
			for (String[] pair : pairs) {
				if (pair[0].equals("") || pair[1].equals("")) {
					continue;
				}
				for (int i = 0; i < 5; i++) {
					for (Pot pot : storeer.readPotBy("pottype", pottype, "matchkey" + i, pair[0], "matchval" + i, pair[1])) {
						if (!pot.getPotstatus().equals("DELETED")) {
							ret.putIfAbsent(pot.getId(), pot);
						}
					}
				}
			}
		}
		return new ArrayList<Pot>(ret.values());
	}

	private ArrayList<String> ids(ArrayList<Pot> pots, String except) {
		ArrayList<String> ret = new ArrayList<String>();
		for (Pot pot : pots) {
			if (!pot.getId().equals(except)) {
				ret.add(pot.getId());
			}
		}
		return ret;
	}

	private void queue(Ball ball, String ruleid, String potid, ArrayList<String> multipotids, ArrayList<String> contextpotids) {
		WorkItem wi = new WorkItem();
		wi.setBallid(ball.getId());
		wi.setBall(ball);
		wi.setRuleid(ruleid);
		wi.setPotid(potid);
		wi.setMultipotids(multipotids);
		wi.setContextpotids(contextpotids);
		wi.setProctype(HelpUtil.getIntProcType(ball.isSync()));
		ident.memqworkitem.push(wi);
		logg.stamperdebugc("Stamper: ball " + ball.getId() + " rule " + ruleid + " queued for pot " + (potid.equals("") ? multipotids.toString() : potid));
	}

	// ---------------------------------------------------------------------------------------
	// Repositories
	// ---------------------------------------------------------------------------------------

	/**
	 * Takes the ball from the memory of ExternalClassUtil (plug-in balls neither saved nor
	 * registered; an empty usage becomes SINGLE, as on saving), else reads it from the catcher
	 * databases, then from the own store type (where plug-ins leave their balls). A ball not found
	 * yet is read again after a short random wait, at most ConstantParams.extpotballpassDBMAXCYCLES
	 * times.
	 */
	private Ball readBall(String id) throws InterruptedException {
		Ball b;
		synchronized (ident.exu) {
			b = ident.exu.instantballs.remove(id);
		}
		if (b != null) {
			if (b.getUsage().equals("")) {
				b.setUsage("SINGLE");
			}
			return b;
		}
		ArrayList<EntityRepo> ers = new ArrayList<EntityRepo>(catcherers.values());
		ers.add(storeer);
		for (int cycle = 0; cycle < ConstantParams.extpotballpassDBMAXCYCLES; cycle++) {
			for (EntityRepo er : ers) {
				ArrayList<Ball> l = er.readBallBy("id", id);
				if (l.size() > 0) {
					return l.get(0);
				}
			}
			Thread.sleep(ThreadLocalRandom.current().nextLong(1L, ConstantParams.extpotballpassDBWAIT + 1));
		}
		return null;
	}

	private void openRepos() {
		if (storeer != null) {
			storeer.destroy();
		}
		if (catcherers != null) {
			for (EntityRepo er : catcherers.values()) {
				er.destroy();
			}
		}
		storeer = ident.eru.getErStandardStoreType(ident.getStoreType(), Constants2.DBDEFAULTCONNECT);
		catcherers = new HashMap<String, EntityRepo>();
		for (String sysid : ident.configRepo.catchers(true, 0)) {
			catcherers.put(sysid, ident.eru.getErStandardCatcher(sysid, Constants2.DBDEFAULTCONNECT));
		}
		newrepos = false;
		logg.stamperconf(name + "-" + index + ": store type " + ident.getStoreType() + " on " + storeer.getConnections() + ", catchers " + catcherers.keySet());
	}
}
