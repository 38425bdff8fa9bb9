/*
 * Builds one BUNCH on SCHEMA, signs in as admin and registers and initialises a second database,
 * DB2 on SCHEMA2, which the three tests then share along with the admin session and the
 * diagnostics MockMvc. Each test drives DiagnosticsController or InternalMsgController and reads
 * the results from session attributes ("diagsys", "dbfixreport", "ERROR") or from a JSON response.
 * repairReport writes to SCHEMA2 directly and repairs it, so the second database is not reset
 * between tests. Cleanup destroys the Ident before it removes the configuration files and both
 * schemas.
 */
package sygr.pots.app.controller.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

import sygr.pots.app.TestSystem;
import sygr.pots.app.controller.regio.ConfigDbController;
import sygr.pots.app.model.diag.DiagReport;
import sygr.pots.app.model.diag.DiagSystemLine;
import sygr.pots.app.model.diag.DiagSystems;
import sygr.pots.app.model.trans.DbFixReport;
import sygr.pots.app.repository.EntityRepo;
import sygr.pots.app.util.Constants2;
import sygr.pots.app.util.Ident;
import sygr.pots.app.util.TextUtil;

/**
 * Diagnostics and database repair on a BUNCH signed into as admin: the overview, the report a
 * system serves over the diagnostics REST path with a second database, and the repair of that
 * database.
 */
public class DiagnosticsControllerTest {

	/**
	 * Each test class shown uses its own schema name, so the classes never share a database.
	 */
	private static final String SCHEMA = "pots_u15_t1";
	private static final String SCHEMA2 = "pots_u15_t2";

	private static Ident ident;
	private static MockHttpSession admin;
	private static MockMvc diag;

	@BeforeAll
	static void setup() throws Exception {
		// TestSystem.bunch cleans only SCHEMA, so a SCHEMA2 left over from an earlier run is
		// dropped here first.
		TestSystem.sql("DROP DATABASE IF EXISTS `" + SCHEMA2 + "`");
		ident = TestSystem.bunch(SCHEMA);
		admin = TestSystem.login(ident, "admin", "secret");
		diag = TestSystem.mvc(new DiagnosticsController(ident));
		// Registers DB2 in the configuration through the admin session; newdb=true makes it a new
		// entry rather than an edit, and the next line checks that it can be initialised.
		TestSystem.mvc(new ConfigDbController(ident)).perform(post("/config/configreceivedatabase/save").param("newdb", "true").param("dbdriver", "DEFAULT")
				.param("dbprefix", "DEFAULT").param("dbname", "DB2").param("dbtype", "SQLM").param("url", TestSystem.DBURL).param("schema", SCHEMA2)
				.param("user", "pots").param("password", "pots").session(admin));
		// An empty string from initializeDatabase is the success result; afterwards DB2 has the
		// tables that repairReport deletes from and inserts into.
		assertEquals("", ident.configdbutil.initializeDatabase("DB2"));
	}

	@AfterAll
	static void cleanup() throws Exception {
		// The Ident goes first; TestSystem.clean then deletes config.json and db.json and drops
		// SCHEMA, and SCHEMA2 is dropped separately.
		ident.destroy();
		TestSystem.clean(SCHEMA);
		TestSystem.sql("DROP DATABASE IF EXISTS `" + SCHEMA2 + "`");
	}

	@Test
	void overview() throws Exception {
		// The entry URL only redirects; the display request is the one that fills the "diagsys"
		// session attribute read below.
		diag.perform(get("/diagnostics/system").session(admin)).andExpect(redirectedUrl("/diagnostics/systemmaindisplay"));
		diag.perform(get("/diagnostics/systemmaindisplay").session(admin)).andExpect(view().name("misc/DiagSys"));
		DiagSystemLine line = ((DiagSystems) admin.getAttribute("diagsys")).getSystems().get(0);
		assertEquals("B1", line.getSysid());
		// "D_NA" is the status of a system that has not been tested yet.
		assertEquals("D_NA", line.getStatus());

		// Testing the system locally adds its report, and each section of it opens.
		diag.perform(get("/diagnostics/systemtest/B1/testsystem").session(admin)).andExpect(redirectedUrl("/diagnostics/systemmaindisplay"));
		// The local test prepends or adds B1's report, so the first report now belongs to B1.
		assertEquals("B1", ((DiagSystems) admin.getAttribute("diagsys")).getReports().get(0).getSysid());
		// The overview says what the command did.
		diag.perform(get("/diagnostics/systemmaindisplay").session(admin))
				.andExpect(model().attribute("webid", org.hamcrest.Matchers.hasProperty("info", org.hamcrest.Matchers.is(TextUtil.text("DIAGTESTDONE")))));
		// The path is sysid, report section and a third segment; the "database" section maps to
		// the DiagDb view, and an unknown section name sends the user to /error.
		diag.perform(get("/diagnostics/systemdetail/B1/database/none").session(admin)).andExpect(view().name("misc/DiagDb"));
		diag.perform(get("/diagnostics/systemdetail/B1/nosuchreport/none").session(admin)).andExpect(redirectedUrl("/error"));
	}

	@Test
	void remoteReport() throws Exception {
		// What a monitoring system receives from this one over /services/Rest/imsgdiag/.
		String json = TestSystem.mvc(new InternalMsgController(ident))
				.perform(post("/services/Rest/imsgdiag/").contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON).content("{\"sysid\":\"B1\"}"))
				.andExpect(status().isAccepted()).andReturn().getResponse().getContentAsString();
		// Read back with the same mapper the application setup uses, so dates serialised as ISO
		// strings parse correctly.
		DiagReport dr = TestSystem.mapper().readValue(json, DiagReport.class);
		assertTrue(dr.getDisplaydatabases());
		assertEquals("DB1", dr.getDatabases().getDbs().get(0).getDbid());
		// DB1 is the database the BUNCH was set up on, and it checks out as C_OK.
		assertEquals("C_OK", dr.getDatabases().getDbs().get(0).getStatus());
		// With the second database ACTIVE, every repository holds what the checks expect.
		assertEquals("C_OK []", dr.getDatabases().getStatus() + " " + dr.getDatabases().getLogs());
	}

	@Test
	void repairReport() throws Exception {
		// Makes DB2 differ from DB1 in two ways: every system row is removed, and a store type
		// EXTRA that DB1 lacks is added.
		TestSystem.sql("DELETE FROM `" + SCHEMA2 + "`.configsystems");
		TestSystem.sql("INSERT INTO `" + SCHEMA2 + "`.configstoretypes (storetype, description, deleted, lastmod) VALUES ('EXTRA', '', 0, 0)");

		// A repair with the same source and target is refused with DBFIXERRSAME and returns to the
		// input form.
		diag.perform(post("/diagnostics/dbprocessform/ok").param("source", "DB1").param("target", "DB1").session(admin))
				.andExpect(redirectedUrl("/diagnostics/dbinputform"));
		assertEquals(TextUtil.text("DBFIXERRSAME"), admin.getAttribute("ERROR"));

		diag.perform(post("/diagnostics/dbprocessform/ok").param("source", "DB1").param("target", "DB2").session(admin))
				.andExpect(redirectedUrl("/diagnostics/dbfixreport"));
		diag.perform(get("/diagnostics/dbfixreport").session(admin)).andExpect(view().name("misc/DbFixReport"));
		DbFixReport report = (DbFixReport) admin.getAttribute("dbfixreport");
		// B1 is the only system in DB1 and DB2 now has none, so exactly one row is copied.
		assertTrue(report.getLines().contains("configsystems: 1 rows in source, 0 in target, 1 copied, 0 marked deleted"));
		// DB2 holds its own store type plus EXTRA (2 rows) against 1 in DB1; EXTRA is marked
		// deleted instead of being removed.
		assertTrue(report.getLines().contains("configstoretypes: 1 rows in source, 2 in target, 0 copied, 1 marked deleted"));
		// Equal row counts on both sides (10 and 10) leave the table untouched.
		assertTrue(report.getLines().contains("configdbparams: 10 rows in source, 10 in target, 0 copied, 0 marked deleted"));
		// DB2 is opened by its database id; the repository is destroyed after the reads.
		EntityRepo er = ident.eru.getErActiveDatabase("DB2", Constants2.DBDEFAULTCONNECT);
		assertEquals(1, er.readConfigSystemsBy("sysid", "B1").size());
		// EXTRA still exists as a row but is marked deleted, and the read no longer returns it.
		assertEquals(0, er.readConfigStoreTypesBy("storetype", "EXTRA").size());
		er.destroy();
	}
}
