/*
 * Drives the system list controller on one admin session of a BUNCH. The tests add a store system
 * and check the rows it leaves, and check each refused save and the choice between new and edit. A
 * GET of the new page sets the session to new, and each post to addedit/ok is then checked either
 * by the view it renders or by the redirect and the session attribute ERROR or INFO.
 */
package sygr.pots.app.util;

import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.is;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

import sygr.pots.app.TestSystem;
import sygr.pots.app.controller.regio.ConfigSysListController;
import sygr.pots.app.model.config.ConfigSysParams;
import sygr.pots.app.model.config.ConfigSystems;
import sygr.pots.app.repository.EntityRepo;

/**
 * Systems added and edited from the system pages of a BUNCH signed into as admin.
 */
public class ConfigSysUtilTest {

	/**
	 * Schema of DB1, which is why the info page of a new system shows it as dbschema.
	 */
	private static final String SCHEMA = "pots_u5_sys";

	private static Ident ident;
	private static MockHttpSession admin;
	private static MockMvc mvc;

	@BeforeAll
	static void setup() throws Exception {
		// The BUNCH comes up with system B1, which saveChecks edits and uses for the duplicate
		// check.
		ident = TestSystem.bunch(SCHEMA);
		admin = TestSystem.login(ident, "admin", "secret");
		mvc = TestSystem.mvc(new ConfigSysListController(ident));
	}

	@AfterAll
	static void cleanup() throws Exception {
		ident.destroy();
		TestSystem.clean(SCHEMA);
	}

	/**
	 * A new system gets the rows a joining system looks for, and the page of what it needs to join.
	 */
	@Test
	void newSystem() throws Exception {
		mvc.perform(get("/config/system/new").session(admin)).andExpect(view().name("regio/ConfigSysAddEdit"));
		// A valid STORE post renders the info page instead of redirecting; its model bif holds the
		// new sysid and the schema of DB1, the database chosen.
		mvc.perform(post("/config/system/addedit/ok").param("decision", "new").param("systype", "STORE").param("sysid", "S1").param("sysname", "Store1")
				.param("storetype", "ST1").param("dbid", "DB1").session(admin))
				.andExpect(view().name("regio/ConfigSysInfo"))
				.andExpect(model().attribute("bif", allOf(hasProperty("sysid", is("S1")), hasProperty("dbschema", is(SCHEMA)))));
		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		// Read straight from the config database, so the rows are checked without the configRepo
		// cache.
		ConfigSystems cs = er.readConfigSystemsBy("sysid", "S1").get(0);
		ConfigSysParams cp = er.readConfigSysParamsBy("sysid", "S1").get(0);
		// A new system starts INACTIVE with the store type it was given.
		assertEquals("INACTIVE ST1", cs.getSysstatus() + " " + cs.getStoretype());
		// The concatenation is empty only when both URL and appname are empty strings.
		assertEquals("", cp.getUrl() + cp.getAppname());
		// Exactly one link ties store type ST1 to a database.
		assertEquals(1, er.readConfigStoreTypeDbLinkBy("storetype", "ST1").size());
		// The repository is closed before configRepo is asked, which already knows S1 without a
		// reload.
		er.destroy();
		assertEquals("ST1", ident.configRepo.getSystemRecord("S1").getStoretype());
	}

	/**
	 * Refused saves return to their form with the text of the failed check; the posted decision
	 * decides between new and edit.
	 */
	@Test
	void saveChecks() throws Exception {
		mvc.perform(get("/config/system/new").session(admin));
		// A name of one blank is refused as empty; with no decision posted, the session's new
		// applies.
		mvc.perform(post("/config/system/addedit/ok").param("systype", "CATCHER").param("sysid", "C1").param("sysname", " ").session(admin))
				.andExpect(redirectedUrl("/config/system/new"));
		assertEquals(TextUtil.text("CONFIGSYSERR_NAME"), admin.getAttribute("ERROR"));
		// A STORE with no store type is refused.
		mvc.perform(post("/config/system/addedit/ok").param("systype", "STORE").param("sysid", "S2").param("sysname", "Store2").session(admin))
				.andExpect(redirectedUrl("/config/system/new"));
		assertEquals(TextUtil.text("CONFIGSYSERR_STORETYPE"), admin.getAttribute("ERROR"));
		// REGIO is refused as a system type on this form.
		mvc.perform(post("/config/system/addedit/ok").param("systype", "REGIO").param("sysid", "R2").param("sysname", "Regio2").session(admin))
				.andExpect(redirectedUrl("/config/system/new"));
		assertEquals(TextUtil.text("CONFIGSYSERR_TYPE"), admin.getAttribute("ERROR"));
		// B1 exists already, so adding it as new is refused.
		mvc.perform(post("/config/system/addedit/ok").param("systype", "CATCHER").param("sysid", "B1").param("sysname", "x").param("decision", "new").session(admin))
				.andExpect(redirectedUrl("/config/system/new"));
		assertEquals(TextUtil.text("CONFIGSYSERR_DUPL"), admin.getAttribute("ERROR"));

		// The session still says "new"; the posted decision makes it an edit of the existing B1.
		mvc.perform(post("/config/system/addedit/ok").param("decision", "edit").param("systype", "BUNCH").param("sysid", "B1").param("sysname", "Bunch one").session(admin))
				.andExpect(redirectedUrl("/config/system/list"));
		assertEquals(TextUtil.text("CONFIGSYSSAVED"), admin.getAttribute("INFO"));
		assertEquals("Bunch one", ident.configRepo.getSystemRecord("B1").getSysname());
		// An edit of an unknown system redirects to that system's row edit page with the not-found
		// text.
		mvc.perform(post("/config/system/addedit/ok").param("decision", "edit").param("systype", "CATCHER").param("sysid", "C9").param("sysname", "x").session(admin))
				.andExpect(redirectedUrl("/config/system/rowaction/edit/CATCHER/C9"));
		assertEquals(TextUtil.text("CONFIGSYSERR_NOTFOUND"), admin.getAttribute("ERROR"));
	}
}
