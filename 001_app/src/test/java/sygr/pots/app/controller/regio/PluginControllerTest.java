package sygr.pots.app.controller.regio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

import sygr.pots.app.TestSystem;
import sygr.pots.app.model.diag.DiagProcessLine;
import sygr.pots.app.model.master.BallPotRuleLink;
import sygr.pots.app.model.master.BallTypePotTypeLink;
import sygr.pots.app.model.master.Plugin;
import sygr.pots.app.model.master.PotTypeStoreTypeLink;
import sygr.pots.app.model.master.Rule;
import sygr.pots.app.model.trans.InternalMessage;
import sygr.pots.app.repository.EntityRepo;
import sygr.pots.app.util.Constants2;
import sygr.pots.app.util.ExternalClassUtil;
import sygr.pots.app.util.Ident;
import sygr.pots.app.util.TextUtil;
import sygr.pots.extensions.Attr;
import sygr.pots.extensions.Ball;
import sygr.pots.extensions.PluginInterface;
import sygr.pots.extensions.Pot;
import sygr.pots.extensions.PotType;
import sygr.pots.extensions.Uuid;

/**
 * Plug-in registrations are checked when saved; a registered plug-in jar is loaded, cached and
 * run by the store engine for a rule of type EXT on a pot and a ball.
 */
public class PluginControllerTest {

	private static final String SCHEMA = "pots_test_plugin";

	private static Ident ident;
	private static MockHttpSession session;
	private static MockMvc mvc;

	@BeforeAll
	static void bunch() throws Exception {
		ident = TestSystem.bunch(SCHEMA);
		session = TestSystem.login(ident, "admin", "secret");
		mvc = TestSystem.mvc(new PluginController(ident));
	}

	@AfterAll
	static void cleanup() throws Exception {
		ident.destroy();
		TestSystem.clean(SCHEMA);
	}

	/**
	 * Registers a plug-in through the list's "new" and the edit page; gives the redirect target.
	 */
	private static String register(String pluginid, String fqcn, String jar) throws Exception {
		mvc.perform(get("/regio/pluginlist/new/dummy").session(session)).andExpect(redirectedUrl("/regio/plugineditstart"));
		return mvc.perform(post("/regio/plugineditinput/ok").param("pluginid", pluginid).param("fqcn", fqcn).param("jar", jar)
				.param("pluginusage", "PURULE").session(session)).andReturn().getResponse().getRedirectedUrl();
	}

	@Test
	void editChecks() throws Exception {
		// A registration without a class is refused with its text and the form is shown again.
		assertEquals("/regio/plugineditstart", register("NOCLASS", "", "x.jar"));
		assertEquals(TextUtil.text("MDPLEDITERR_EMPTY"), session.getAttribute("ERROR"));

		// A new registration under an id that exists is refused.
		assertEquals("/regio/pluginliststart", register("TWICE", "a.B", "x.jar"));
		assertEquals("/regio/plugineditstart", register("TWICE", "c.D", "y.jar"));
		assertEquals(TextUtil.text("MDPLEDITERR_DUPL"), session.getAttribute("ERROR"));

		// So is a copy saved under the id of another plug-in.
		assertEquals("/regio/pluginliststart", register("OTHER", "e.F", "z.jar"));
		mvc.perform(get("/regio/pluginlist/copy/TWICE").session(session)).andExpect(redirectedUrl("/regio/plugineditstart"));
		mvc.perform(post("/regio/plugineditinput/ok").param("pluginid", "OTHER").param("fqcn", "a.B").param("jar", "x.jar")
				.param("pluginusage", "PURULE").session(session)).andExpect(redirectedUrl("/regio/plugineditstart"));
		assertEquals(TextUtil.text("MDPLEDITERR_DUPL"), session.getAttribute("ERROR"));
	}

	@Test
	void loadAndRunSamplePlugin() throws Exception {
		// The sample plug-in's jar goes where the loader looks: "lib" beside the classes folder.
		File jar = new File(new File(ExternalClassUtil.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile(), "lib/sampleplugin.jar");
		TestSystem.sampleJar();

		// Saving the registration reloads the loader's configuration; the jar is loaded once.
		assertEquals("/regio/pluginliststart", register("SAMPLE", "sygr.pots.sample.SamplePlugin", "sampleplugin.jar"));
		PluginInterface pif = ident.exu.getPluginInterface("SAMPLE");
		assertNotNull(pif);
		assertEquals(jar.toURI().toURL(), pif.getClass().getProtectionDomain().getCodeSource().getLocation());
		assertSame(pif, ident.exu.getPluginInterface("SAMPLE"));

		// A rule of type EXT runs the plug-in for a ball on its pot: the store engine stamps the
		// ball, the Worker runs the rule, the plug-in copies the ball's status into the pot.
		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		PotType pt = new PotType();
		pt.setId("ORDER");
		pt.setType("ORDER");
		pt.setMatchkey0("ORDERNO");
		pt.getFixed().getNodes().put("laststatus", new Attr());
		er.save(pt, true);
		BallTypePotTypeLink bp = new BallTypePotTypeLink();
		bp.setBalltype("ORDERSTATUS");
		bp.setPottype("ORDER");
		er.save(bp, true);
		PotTypeStoreTypeLink ps = new PotTypeStoreTypeLink();
		ps.setPottype("ORDER");
		ps.setStoretype(ident.getStoreType());
		er.save(ps, true);
		Rule rule = new Rule();
		rule.getMain().setRuleid("EXTRULE");
		rule.getMain().setRuletype("EXT");
		rule.getMain().setExtclass("SAMPLE");
		rule.getMain().setPottype("ORDER");
		rule.getMain().setBalltype("ORDERSTATUS");
		rule.getMain().setBallusage("SINGLE");
		er.save(rule, true);
		BallPotRuleLink bpr = new BallPotRuleLink();
		bpr.setBalltype("ORDERSTATUS");
		bpr.setPottype("ORDER");
		bpr.setRuleid("EXTRULE");
		er.save(bpr, true);
		InternalMessage reload = new InternalMessage();
		reload.setMsgtype("RELOADCONFIG");
		reload.addparam("CONFIGCHANGEALL", "");
		ident.reloadConfig(reload);

		EntityRepo store = ident.eru.getErStandardStoreType(ident.getStoreType(), Constants2.DBDEFAULTCONNECT);
		Pot pot = new Pot();
		pot.setId(Uuid.getUuid());
		pot.setType("ORDER");
		pot.setMatchkey0("ORDERNO");
		pot.setMatchval0("4711");
		pot.getFixed().getNodes().put("laststatus", new Attr());
		store.save(pot, true);
		Ball ball = new Ball();
		ball.setId(Uuid.getUuid());
		ball.setType("ORDERSTATUS");
		ball.setUsage("SINGLE");
		ball.setMatchkey("ORDERNO");
		ball.setMatchval("4711");
		Attr status = new Attr();
		status.setValue("SHIPPED");
		ball.getAttr().getNodes().put("status", status);
		EntityRepo catcher = ident.eru.getErStandardCatcher(ident.getSysId(), Constants2.DBDEFAULTCONNECT);
		catcher.save(ball, true);
		catcher.destroy();
		InternalMessage transfer = new InternalMessage();
		transfer.setMsgtype("TRANSFERBALL");
		transfer.addparam("BALLID", ball.getId());
		ident.imu.receive(transfer);
		String laststatus = "";
		for (int n = 0; n < 100 && !laststatus.equals("SHIPPED"); n++) {
			Thread.sleep(100);
			laststatus = ident.attrUtil.getNodeValue(store.readPotBy("id", pot.getId()).get(0).getFixed(), "laststatus");
		}
		assertEquals("SHIPPED", laststatus);
		store.destroy();

		// A registration that reached the database but not the loader is reported.
		ArrayList<DiagProcessLine> lines = new ArrayList<>();
		HashSet<String> messages = new HashSet<>();
		assertEquals("C_OK", ident.exu.diagnostics(lines, new ArrayList<>(), messages));
		Plugin unloaded = new Plugin();
		unloaded.setPluginid("UNLOADED");
		er.save(unloaded, true);
		assertEquals("A_ERROR", ident.exu.diagnostics(lines, new ArrayList<>(), messages));
		assertTrue(messages.contains("CONFIGCHANGEPLUGIN"));
		er.destroy();
	}
}
