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

import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import sygr.pots.app.TestSystem;
import sygr.pots.app.model.diag.DiagProcessLine;
import sygr.pots.app.model.master.Plugin;
import sygr.pots.app.repository.EntityRepo;
import sygr.pots.app.util.Constants2;
import sygr.pots.app.util.ExternalClassUtil;
import sygr.pots.app.util.ExternalHelperUtil;
import sygr.pots.app.util.HelpUtil;
import sygr.pots.app.util.Ident;
import sygr.pots.app.util.TextUtil;
import sygr.pots.extensions.Attr;
import sygr.pots.extensions.Ball;
import sygr.pots.extensions.PluginData;
import sygr.pots.extensions.PluginInterface;
import sygr.pots.extensions.Pot;
import sygr.pots.extensions.Uuid;

/**
 * Plug-in registrations are checked when saved; a registered plug-in jar is loaded, cached and
 * run with the helper on pots and balls of the store.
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

		// A pot and a ball in the store; the plug-in copies the ball's status into the pot.
		EntityRepo er = ident.eru.getErStandardStoreType(ident.getStoreType(), Constants2.DBDEFAULTCONNECT);
		Pot pot = new Pot();
		pot.setId(Uuid.getUuid());
		pot.setType("ORDER");
		pot.getFixed().getNodes().put("laststatus", new Attr());
		er.save(pot, true);
		Ball ball = new Ball();
		ball.setId(Uuid.getUuid());
		ball.setType("ORDERSTATUS");
		Attr status = new Attr();
		status.setValue("SHIPPED");
		ball.getAttr().getNodes().put("status", status);
		EntityRepo catcher = ident.eru.getErStandardCatcher(ident.getSysId(), Constants2.DBDEFAULTCONNECT);
		catcher.save(ball, true);

		ExternalHelperUtil ehu = new ExternalHelperUtil(ident, er, HelpUtil.getStoreTypeErs(ident, Constants2.DBDEFAULTCONNECT), null);
		Pot p = ehu.getPot(pot.getId(), "ORDER");
		Ball b = ehu.getBall(ball.getId());
		PluginData pd = HelpUtil.getPluginDataRule(p, b, null, null, new Attr(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(),
				new ArrayList<>(), ident.objectMapper, new XmlMapper(), HelpUtil.getIntProcType(b.isSync()), "SAMPLE");
		pif.execute(pd, ehu);
		er.save(p, true);
		assertEquals("SHIPPED", ident.attrUtil.getNodeValue(er.readPotBy("id", pot.getId()).get(0).getFixed(), "laststatus"));
		ehu.destroy();
		catcher.destroy();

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
