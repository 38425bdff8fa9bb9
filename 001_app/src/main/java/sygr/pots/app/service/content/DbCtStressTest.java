package sygr.pots.app.service.content;

import java.time.Instant;

import sygr.pots.app.model.master.BallPotRuleLink;
import sygr.pots.app.model.master.BallTypePotTypeLink;
import sygr.pots.app.model.master.PotTypeStoreTypeLink;
import sygr.pots.app.model.master.Rule;
import sygr.pots.app.model.master.RuleStep;
import sygr.pots.app.model.master.RuleVariable;
import sygr.pots.app.repository.EntityRepo;
import sygr.pots.app.util.Constants2;
import sygr.pots.app.util.Ident;
import sygr.pots.app.util.LogUtil;
import sygr.pots.extensions.Attr;
import sygr.pots.extensions.BallType;
import sygr.pots.extensions.PotType;

/**
 * The default content of the stress test system type, written at setup while
 * contentinitstresstest is on: the pot type STRESSPOT (match key STRESSKEY, fixed attribute
 * counter = 0) in the store type DEFAULT, the ball type STRESSBALL linked to it, and the rule
 * STRESSRULE that the engine runs for every SINGLE ball of that type on its pot: it adds one to
 * the counter of the pot. Writing it again replaces the records of the same keys.
 */
public class DbCtStressTest {

	public static final String POTTYPE = "STRESSPOT";
	public static final String BALLTYPE = "STRESSBALL";
	public static final String MATCHKEY = "STRESSKEY";
	public static final String RULEID = "STRESSRULE";

	private Ident ident = null;
	private LogUtil logg = null;

	public DbCtStressTest(Ident i) {
		ident = i;
		if (ident != null) {
			logg = (ident.logg == null) ? new LogUtil(ident) : ident.logg;
		}
	}

	/**
	 * Writes the content to the configuration databases; the caller reloads the configuration.
	 */
	public void initialize() {
		if (ident == null || ident.eru == null) {
			return;
		}
		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		if (er.noConnections()) {
			logg.error("DbCtStressTest.initialize", "no configuration database, no content written", null);
			er.destroy();
			return;
		}

		PotType pt = new PotType();
		pt.setId(POTTYPE);
		pt.setType(POTTYPE);
		pt.setDescription("Stress test pot");
		pt.setMatchkey0(MATCHKEY);
		Attr counter = new Attr();
		counter.setValue("0");
		pt.getFixed().getNodes().put("counter", counter);
		pt.setCreated(Instant.now());
		pt.setModified(Instant.now());
		er.save(pt, true);

		BallType bt = new BallType();
		bt.setId(BALLTYPE);
		bt.setType(BALLTYPE);
		bt.setDescription("Stress test ball");
		bt.setCreated(Instant.now());
		bt.setModified(Instant.now());
		er.save(bt, true);

		BallTypePotTypeLink bp = new BallTypePotTypeLink();
		bp.setBalltype(BALLTYPE);
		bp.setPottype(POTTYPE);
		er.save(bp, true);

		PotTypeStoreTypeLink ps = new PotTypeStoreTypeLink();
		ps.setPottype(POTTYPE);
		ps.setStoretype("DEFAULT");
		er.save(ps, true);

		Rule rule = new Rule();
		rule.getMain().setRuleid(RULEID);
		rule.getMain().setDescription("Stress test: count the balls of a pot");
		rule.getMain().setRuletype("INT");
		rule.getMain().setPottype(POTTYPE);
		rule.getMain().setBalltype(BALLTYPE);
		rule.getMain().setBallusage("SINGLE");
		rule.getMain().setProctype(0);
		rule.getMain().setCreated(Instant.now());
		rule.getMain().setModified(Instant.now());
		RuleVariable rv = new RuleVariable();
		rv.setName("counter");
		rv.setPath("POFX:counter");
		rule.addVariable(rv);
		RuleStep rs = new RuleStep();
		rs.setLabel("START");
		rs.setSconstraint("true");
		rs.setActiontype("LET");
		rs.setSaction("counter = counter + 1");
		rule.addStep(rs);
		er.save(rule, true);

		BallPotRuleLink bpr = new BallPotRuleLink();
		bpr.setBalltype(BALLTYPE);
		bpr.setPottype(POTTYPE);
		bpr.setRuleid(RULEID);
		er.save(bpr, true);

		er.destroy();
		logg.init("DbCtStressTest: pot type " + POTTYPE + ", ball type " + BALLTYPE + ", their links and rule " + RULEID + " written");
	}
}
