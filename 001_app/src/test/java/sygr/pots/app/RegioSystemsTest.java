/*
 * Tests a system set up as a REGIO, driven through its controllers on MockMvc and checked in its
 * configuration tables. The static Ident regio and the admin session are made once in setup and
 * shared by all tests, so pauseAndResume leaves R1 ACTIVE again and join adds system P1 to the
 * same tables. The helper readers open a fresh EntityRepo for each lookup and destroy it before
 * returning.
 */
package sygr.pots.app;

import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.is;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

import sygr.pots.app.controller.common.InternalMsgController;
import sygr.pots.app.controller.common.SetupController;
import sygr.pots.app.controller.regio.ConfigSysListController;
import sygr.pots.app.model.config.ConfigSysParams;
import sygr.pots.app.repository.EntityRepo;
import sygr.pots.app.util.Constants2;
import sygr.pots.app.util.Ident;
import sygr.pots.app.util.SystemParamUtil;
import sygr.pots.app.util.TextUtil;

/**
 * A REGIO that pauses and resumes itself, and a REPORTER that joins it.
 */
public class RegioSystemsTest {

	/**
	 * Passed to every clean and setup call, so this class keeps its tables apart from the other
	 * test classes.
	 */
	private static final String SCHEMA = "pots_regio";

	private static Ident regio;
	private static MockHttpSession admin;

	@BeforeAll
	static void setup() throws Exception {
		TestSystem.clean(SCHEMA);
		regio = new Ident(TestSystem.mapper());
		// Sets the Ident up through the setup page as a REGIO with system id R1, from a session of
		// its own.
		TestSystem.mvc(new SetupController(regio)).perform(TestSystem.setup("regio", SCHEMA, "R1").session(new MockHttpSession()));
		// One admin login is reused by every request that needs rights.
		admin = TestSystem.login(regio, "admin", "secret");
	}

	@AfterAll
	static void cleanup() throws Exception {
		regio.destroy();
		TestSystem.clean(SCHEMA);
	}

	/**
	 * get(0) throws when no row has the sysid, which fails the calling test.
	 */
	private static String sysstatus(String sysid) {
		EntityRepo er = regio.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		String ret = er.readConfigSystemsBy("sysid", sysid).get(0).getSysstatus();
		er.destroy();
		return ret;
	}

	private static ConfigSysParams params(String sysid) {
		EntityRepo er = regio.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		ConfigSysParams ret = er.readConfigSysParamsBy("sysid", sysid).get(0);
		er.destroy();
		return ret;
	}

	/**
	 * A paused system is still a target of messages, so the REGIO's resume reaches it.
	 */
	@Test
	void pauseAndResume() throws Exception {
		MockMvc mvc = TestSystem.mvc(new ConfigSysListController(regio));
		// The REGIO pauses itself; the result is checked in the systems table, not in the
		// response.
		mvc.perform(get("/config/system/rowaction/pause/REGIO/R1").session(admin));
		assertEquals("PAUSED", sysstatus("R1"));
		mvc.perform(get("/config/system/rowaction/resume/REGIO/R1").session(admin));
		assertEquals("ACTIVE", sysstatus("R1"));
	}

	/**
	 * A refused join shows its message on the join form; an accepted one keeps the REST user and
	 * admin password that the joining system saved when the REGIO handles its NEWSYSTEM message.
	 */
	@Test
	void join() throws Exception {
		// Registers P1 as a REPORTER first; only a system the REGIO has registered may join it.
		TestSystem.mvc(new ConfigSysListController(regio)).perform(post("/config/system/addedit/ok").param("decision", "new")
				.param("systype", "REPORTER").param("sysid", "P1").param("sysname", "Reporter1").session(admin));

		// A new Ident reads its configuration from these working-directory files at start, so they
		// are removed for the joiner to start unconfigured.
		new File("config.json").delete();
		new File("db.json").delete();
		Ident joiner = new Ident(TestSystem.mapper());
		try {
			MockMvc mvc = TestSystem.mvc(new SetupController(joiner));
			MockHttpSession session = new MockHttpSession();
			// X9 is not registered, so the join is sent back to its form with the error the next
			// request shows.
			mvc.perform(TestSystem.setup("join", SCHEMA, "X9").session(session)).andExpect(redirectedUrl("/setup/form/join"));
			mvc.perform(get("/setup/form/join").session(session))
					.andExpect(model().attribute("webid", hasProperty("error", is(TextUtil.text("BIFCHECKERRORJOINTAB")))));

			// P1 was added above, so this join passes and saves its REST user in the REGIO's
			// tables.
			mvc.perform(TestSystem.setup("join", SCHEMA, "P1").param("restuser", "rest1").session(session)).andExpect(redirectedUrl("/setup/done"));
		} finally {
			joiner.destroy();
		}
		ConfigSysParams saved = params("P1");
		assertEquals("rest1", saved.getRestuser());
		assertTrue(saved.getAdminpassword().length() > 0);

		// The joiner's announcement must be answered with 202 Accepted.
		TestSystem.mvc(new InternalMsgController(regio)).perform(post("/services/Rest/imsg/").contentType(MediaType.APPLICATION_JSON)
				.content("{\"msgtype\":\"SYSSTATUS_CHANGED\",\"sendersysid\":\"P1\",\"params\":{\"NEWSYSTEM\":\"P1\",\"URL\":\"http://localhost:8080\",\"APPNAME\":\"/app\"}}"))
				.andExpect(status().isAccepted());
		ConfigSysParams after = params("P1");
		// The three values form one string, so a failure shows status, REST user and password
		// together; the password must equal the one saved at the join.
		assertEquals("ACTIVE rest1 " + saved.getAdminpassword(), sysstatus("P1") + " " + after.getRestuser() + " " + after.getAdminpassword());
	}

	/**
	 * The switches of sysparam.json in the working directory take effect.
	 */
	@Test
	void sysparamFile() throws Exception {
		File f = new File("sysparam.json");
		// The file is deleted in finally, so no later test sees the switch.
		try {
			Files.writeString(f.toPath(), "{\"params\":{\"changedbstatus\":\"true\"}}");
			assertTrue(new SystemParamUtil(regio).getBoolean("changedbstatus"));
		} finally {
			f.delete();
		}
	}
}
