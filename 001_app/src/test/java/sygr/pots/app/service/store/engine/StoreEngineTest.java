package sygr.pots.app.service.store.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sygr.pots.app.TestSystem;
import sygr.pots.app.model.master.Rule;
import sygr.pots.app.model.master.RuleVariable;
import sygr.pots.app.model.queue.MemQueueObjectBallIn;
import sygr.pots.app.model.trans.InternalMessage;
import sygr.pots.app.model.trans.WorkItem;
import sygr.pots.app.repository.EntityRepo;
import sygr.pots.app.service.common.engine.TransLockManager;
import sygr.pots.app.service.content.DbCtStressTest;
import sygr.pots.app.util.Constants2;
import sygr.pots.app.util.Ident;
import sygr.pots.app.util.RuleEvalUtil;
import sygr.pots.app.util.RuleInternalUtil;
import sygr.pots.app.util.RuleLogUtil;
import sygr.pots.extensions.Attr;
import sygr.pots.extensions.Ball;
import sygr.pots.extensions.ExtraMatch;
import sygr.pots.extensions.Pot;
import sygr.pots.extensions.ValueObject;

/**
 * The store engine of a BUNCH with the stress test content of setup (pot type STRESSPOT, ball
 * type STRESSBALL, rule STRESSRULE: counter = counter + 1): which pots a ball finds per usage,
 * a rule run through the Worker with pause and resume, and the pot locks.
 */
public class StoreEngineTest {

	private static final String SCHEMA = "pots_u12_test";
	private static Ident ident;
	private static EntityRepo er;

	@BeforeAll
	static void start() throws Exception {
		ident = TestSystem.bunch(SCHEMA);
		er = ident.eru.getErStandardStoreType("DEFAULT", Constants2.DBDEFAULTCONNECT);
		pot("P1", 0, DbCtStressTest.MATCHKEY, "A", "ACTIVE");
		pot("P2", 0, DbCtStressTest.MATCHKEY, "B", "ACTIVE");
		pot("P3", 1, "REGION", "X", "ACTIVE");
		pot("P4", 0, DbCtStressTest.MATCHKEY, "A", "DELETED");
	}

	@AfterAll
	static void stop() throws Exception {
		er.destroy();
		ident.destroy();
		TestSystem.clean(SCHEMA);
	}

	private static void pot(String id, int i, String key, String val, String status) {
		Pot p = new Pot();
		p.setId(id);
		p.setType(DbCtStressTest.POTTYPE);
		p.setMatchkey0(i == 0 ? key : DbCtStressTest.MATCHKEY);
		p.setMatchval0(i == 0 ? val : id);
		p.setMatchkey1(i == 1 ? key : "");
		p.setMatchval1(i == 1 ? val : "");
		Attr counter = new Attr();
		counter.setValue("0");
		p.getFixed().getNodes().put("counter", counter);
		p.setPotstatus(status);
		er.save(p, true);
	}

	/**
	 * A ball of the stress test type, saved where the catcher leaves it.
	 */
	private static Ball ball(String id, String usage, String key, String val, String... multi) {
		Ball b = new Ball();
		b.setId(id);
		b.setType(DbCtStressTest.BALLTYPE);
		b.setUsage(usage);
		b.setMatchkey(key);
		b.setMatchval(val);
		for (String m : multi) {
			ExtraMatch em = new ExtraMatch();
			em.setMatchkey(DbCtStressTest.MATCHKEY);
			em.setMatchval(m);
			b.getMultimatch().getMatches().add(em);
		}
		EntityRepo cer = ident.eru.getErStandardCatcher("B1", Constants2.DBDEFAULTCONNECT);
		cer.save(b, true);
		cer.destroy();
		return b;
	}

	/**
	 * Stamps the ball with a Stamper of its own (the system's processors are paused) and returns
	 * the queued work items as "main pot|multipots|context pots".
	 */
	private static List<String> stamp(Ball b) throws Exception {
		Stamper s = new Stamper();
		s.init(ident, "STAMPER", 9);
		MemQueueObjectBallIn in = new MemQueueObjectBallIn();
		in.setId(b.getId());
		ident.memqballin.push(in);
		s.process();
		ArrayList<String> ret = new ArrayList<String>();
		WorkItem wi;
		while ((wi = ident.memqworkitem.pop()) != null) {
			assertEquals(DbCtStressTest.RULEID, wi.getRuleid());
			ret.add(wi.getPotid() + "|" + String.join(",", wi.getMultipotids()) + "|" + String.join(",", wi.getContextpotids()));
		}
		return ret;
	}

	private static String counter(String potid) {
		return ident.attrUtil.getNodeValue(er.readPotBy("id", potid).get(0).getFixed(), "counter");
	}

	@Test
	void stampingPerUsage() throws Exception {
		ident.pause();
		try {
			// SINGLE and WAKEUP: the pots of the ball's pair, on any of the five match keys; never a DELETED one
			assertEquals(List.of("P1||"), stamp(ball("S1", "SINGLE", DbCtStressTest.MATCHKEY, "A")));
			assertEquals(List.of("P3||"), stamp(ball("S2", "WAKEUP", "REGION", "X")));
			// SPLIT: the pots of the pair and of the multimatch pairs, each on its own
			assertEquals(List.of("P1||", "P2||"), stamp(ball("S3", "SPLIT", DbCtStressTest.MATCHKEY, "A", "B")));
			// MULTI: the same pots together
			assertEquals(List.of("|P1,P2|"), stamp(ball("S4", "MULTI", DbCtStressTest.MATCHKEY, "A", "B")));
			// CONTEXT: the pot of the pair, with the pots of the multimatch pairs as context
			assertEquals(List.of("P1||P2"), stamp(ball("S5", "CONTEXT", DbCtStressTest.MATCHKEY, "A", "B")));
			// No matching pot, an empty pair or an unknown usage: nothing queued
			assertEquals(List.of(), stamp(ball("S6", "SINGLE", DbCtStressTest.MATCHKEY, "Z")));
			assertEquals(List.of(), stamp(ball("S7", "SINGLE", "", "")));
			assertEquals(List.of(), stamp(ball("S8", "OTHER", DbCtStressTest.MATCHKEY, "A")));
		} finally {
			ident.restart();
		}
	}

	@Test
	void ruleRunThroughWorkerHeldByPause() throws Exception {
		ball("W1", "SINGLE", DbCtStressTest.MATCHKEY, "B");
		InternalMessage msg = new InternalMessage();
		msg.setMsgtype("TRANSFERBALL");
		msg.addparam("BALLID", "W1");

		// While the system is paused the ball waits in the queue
		ident.pause();
		ident.imu.receive(msg);
		Thread.sleep(1000);
		assertEquals(1, ident.memqballin.size());
		assertEquals("0", counter("P2"));

		// After the restart the rule's LET step counts the ball on its pot, and the ball is linked
		ident.restart();
		for (int n = 0; n < 100 && !counter("P2").equals("1"); n++) {
			Thread.sleep(100);
		}
		assertEquals("1", counter("P2"));
		assertEquals(List.of("W1"), er.readBallIdsForPot("P2"));
	}

	/**
	 * "!=" in a rule's constraints on numbers, texts and times, and a numeric expression whose
	 * variable names contain each other.
	 */
	@Test
	void ruleComparisons() {
		RuleLogUtil rlu = new RuleLogUtil(ident);
		RuleInternalUtil riu = new RuleInternalUtil(ident, rlu, er);
		Pot p = new Pot();
		p.setId("C1");
		p.setType(DbCtStressTest.POTTYPE);
		Rule r = new Rule();
		for (String[] a : new String[][] { { "n", "3" }, { "t", "xyz" }, { "d", "2024-01-01 00:00:00" } }) {
			Attr at = new Attr();
			at.setValue(a[1]);
			p.getFixed().getNodes().put(a[0], at);
			RuleVariable rv = new RuleVariable();
			rv.setName(a[0]);
			rv.setPath("POFX:" + a[0]);
			r.getVariables().add(rv);
		}
		riu.setPot(p);
		riu.setRule(r);
		assertEquals("true false true false true", String.join(" ", riu.checkAtomicConstraint("n!=5"), riu.checkAtomicConstraint("n!=3"),
				riu.checkAtomicConstraint("t!=abc"), riu.checkAtomicConstraint("t!=xyz"), riu.checkAtomicConstraint("d!=2023-06-01 00:00:00")));

		RuleEvalUtil reu = new RuleEvalUtil(ident, rlu, er);
		HashMap<String, ValueObject> vars = new HashMap<String, ValueObject>();
		vars.put("c", reu.convertIntegerToValueObject(1));
		vars.put("cc", reu.convertIntegerToValueObject(10));
		assertEquals(11, reu.evaluateNumex("cc + c", vars).getIntegerval());
	}

	@Test
	void potLock() throws Exception {
		TransLockManager tlm = TransLockManager.of(ident);
		ArrayList<String> p = new ArrayList<String>(List.of("L1"));
		ArrayList<String> pq = new ArrayList<String>(List.of("L2", "L1"));
		assertTrue(tlm.hold(p));
		assertEquals("1", tlm.diagnostics("X").getLines().get(0).getValue());

		// A second holder of L1 waits until the first releases it, and then holds both of its pots
		Thread other = new Thread(() -> {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
			tlm.release(p);
		});
		other.start();
		long t0 = System.currentTimeMillis();
		assertTrue(tlm.hold(pq));
		assertTrue(System.currentTimeMillis() - t0 >= 250);
		tlm.release(pq);

		// A lock announced by another system holds the pot as well, until it is unlocked; an
		// unlock older than the lock leaves it
		ident.potlocker.push(Instant.now(), "L1");
		ident.potlocker.delete(Instant.now().minusSeconds(10), "L1");
		assertTrue(ident.potlocker.isLocked("L1"));
		new Thread(() -> {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
			ident.potlocker.delete(Instant.now(), "L1");
		}).start();
		t0 = System.currentTimeMillis();
		assertTrue(tlm.hold(p));
		assertTrue(System.currentTimeMillis() - t0 >= 250);
		tlm.release(p);
		assertFalse(ident.potlocker.isLocked("L1"));
	}
}
