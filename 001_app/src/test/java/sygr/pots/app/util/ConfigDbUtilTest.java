/*
 * Drives the database and database-link controllers on one admin session of a BUNCH. The tests
 * check the save refusals, initialization of a second schema with a code mailed through GreenMail,
 * and adding and removing links. GreenMail runs once for the whole class, and the schema
 * pots_u6_t2 is dropped both before and after the class. Refusals go to the session attribute
 * basicinputerror or ERROR. Successes are checked through the config repository or a repository
 * opened on the database itself.
 */
package sygr.pots.app.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import sygr.pots.app.TestSystem;
import sygr.pots.app.controller.regio.ConfigDbController;
import sygr.pots.app.controller.regio.ConfigDbLinkController;
import sygr.pots.app.model.config.ConfigGeneral;
import sygr.pots.app.model.master.AlertServer;
import sygr.pots.app.model.master.AlertTarget;
import sygr.pots.app.model.master.AlertTgtItem;
import sygr.pots.app.model.trans.InternalMessage;
import sygr.pots.app.repository.EntityRepo;

/**
 * Databases and their links maintained through the database screens on a BUNCH signed into as
 * admin: the save checks, the initialization with the code mailed through GreenMail, and the links.
 */
public class ConfigDbUtilTest {

	/**
	 * Schema of DB1, the database the BUNCH runs on.
	 */
	private static final String SCHEMA = "pots_u6_t1";
	/**
	 * Schema of DB2, which starts absent and is created only by initialization.
	 */
	private static final String SCHEMA2 = "pots_u6_t2";
	private static final int SMTPS = 3471;

	/**
	 * One server lives for the whole class, so received mail adds up across tests; the count of
	 * one in initializeWithMailedCode holds because no other test here sends mail.
	 */
	@RegisterExtension
	static GreenMailExtension greenMail = new GreenMailExtension(smtps()).withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication())
			.withPerMethodLifecycle(false);

	private static Ident ident;
	private static MockHttpSession admin;
	private static MockMvc db;
	private static MockMvc link;

	@BeforeAll
	static void setup() throws Exception {
		// Accepts GreenMail's certificate on the SMTPS connection that delivers the init code.
		System.setProperty("mail.smtp.ssl.trust", "*");
		// A schema left over from an earlier run would stop DB2 from starting in the RAW state.
		TestSystem.sql("DROP DATABASE IF EXISTS `" + SCHEMA2 + "`");
		ident = TestSystem.bunch(SCHEMA);
		admin = TestSystem.login(ident, "admin", "secret");
		db = TestSystem.mvc(new ConfigDbController(ident));
		link = TestSystem.mvc(new ConfigDbLinkController(ident));
	}

	@AfterAll
	static void cleanup() throws Exception {
		ident.destroy();
		TestSystem.clean(SCHEMA);
		TestSystem.sql("DROP DATABASE IF EXISTS `" + SCHEMA2 + "`");
	}

	/**
	 * Each row holds dbid, URL, schema, password, the text key expected, and the suffix added to
	 * that text.
	 */
	@Test
	void saveChecks() throws Exception {
		// Each refusal returns to the edit page with its text; the first failing check wins.
		String[][] refused = { { "DB4", "jdbc:mariadb://localhost:1/", "pots_u6_t4", "pots", "DBCHECKERRCONN", "jdbc:mariadb://localhost:1/" },
				// a wrong password on a server the pool already holds connections to
				{ "DB4", TestSystem.DBURL, "pots_u6_t4", "wrong", "DBCHECKERRCONN", TestSystem.DBURL },
				{ "DB1", TestSystem.DBURL, "pots_u6_t4", "pots", "DBCHECKERRDUPL", "DB1" },
				{ "DB4", TestSystem.DBURL, SCHEMA, "pots", "DBCHECKERRDUPLSCHEMA", "DB1" },
				{ "DB 4", TestSystem.DBURL, "pots_u6_t4", "pots", "DBCHECKERRNAME", "" },
				{ "DB4", TestSystem.DBURL, "pots-u6", "pots", "DBCHECKERRSCHEMA", "" } };
		// Every row keeps the redirect to the edit page.
		for (String[] r : refused) {
			saveDb(r[0], r[1], r[2], r[3]).andExpect(redirectedUrl("/config/editdatabase"));
			// For the DB1 row, for example, the expected value is text("DBCHECKERRDUPL") + "DB1":
			// the name in use is appended. For the row reusing SCHEMA, the database that already
			// holds the schema, DB1, is appended.
			assertEquals(TextUtil.text(r[4]) + r[5], admin.getAttribute("basicinputerror"));
			// Cleared so that the next row cannot pass on the text left by this one.
			admin.removeAttribute("basicinputerror");
		}
		// No refused row stored DB4.
		assertEquals(null, ident.configRepo.dbRecord("DB4"));

		// A new database is saved INACTIVE and STANDARD, before its schema exists.
		saveDb("DB3", TestSystem.DBURL, "pots_u6_t3", "pots").andExpect(redirectedUrl("/config/dblist"));
		assertEquals("INACTIVE", ident.configRepo.dbRecord("DB3").getDbstatus());
		assertEquals("STANDARD", ident.configRepo.dbRecord("DB3").getDbusage());
	}

	@Test
	void initializeWithMailedCode() throws Exception {
		// With this flag set, initialization asks for the mailed code.
		ident.dbinitsecure = true;
		// The result of this save is not checked, because linkAddRemove saves the same DB2 and
		// either test may run first.
		saveDb("DB2", TestSystem.DBURL, SCHEMA2, "pots");
		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		// The server record carries only name and type; its connection data goes in the
		// ConfigGeneral rows below.
		er.save(server(), true);
		// The rows point the server GM at GreenMail's address and port.
		for (String[] p : new String[][] { { "HOSTNAME", "127.0.0.1" }, { "PORT", "" + SMTPS }, { "USER", "pots" }, { "PASSWORD", "pots" } }) er.save(param(p[0], p[1]), true);
		// Target SYSTEM with one MAIL item for admin is the only target here, and it receives the
		// init code.
		AlertTarget at = new AlertTarget();
		at.setName("SYSTEM");
		er.save(at, true);
		AlertTgtItem ati = new AlertTgtItem();
		ati.setName("SYSTEM");
		ati.setItemname("ADMIN");
		ati.setAitype("MAIL");
		ati.setValue("admin@pots.example");
		er.save(ati, true);
		// The repository is closed before the reload reads the rows it wrote.
		er.destroy();
		InternalMessage msg = new InternalMessage();
		msg.setMsgtype("RELOADCONFIG");
		msg.addparam("CONFIGCHANGEALERT", "");
		// The reload with CONFIGCHANGEALERT makes the ident pick up the alert rows written
		// directly to the database.
		ident.reloadConfig(msg);

		db.perform(get("/config/dblist/rowaction/initialize/DB2").session(admin)).andExpect(redirectedUrl("/config/initdatabase"));
		// The send action mails the code and stays on the init page.
		db.perform(post("/config/configreceivedbinitwarn/send").param("dbid", "DB2").session(admin)).andExpect(redirectedUrl("/config/initdatabase"));
		assertEquals(1, greenMail.getReceivedMessages().length);
		// The code sent is also kept in the session attribute secureid, which lets the test
		// compare it with the mail body.
		String code = (String) admin.getAttribute("secureid");
		assertTrue(GreenMailUtil.getBody(greenMail.getReceivedMessages()[0]).contains(code));

		// A wrong code creates nothing; the mailed one creates the tables with the configuration.
		db.perform(post("/config/configreceivedbinitwarn/init").param("dbid", "DB2").param("secureid", "wrong").session(admin))
				.andExpect(redirectedUrl("/config/initdatabase"));
		assertEquals(TextUtil.text("DBINITINCORRECTID"), admin.getAttribute("ERROR"));
		// After a refused code the database is still RAW, with no tables created.
		assertEquals("RAW", ident.dbutil.getActualDbStatus("DB2"));
		db.perform(post("/config/configreceivedbinitwarn/init").param("dbid", "DB2").param("secureid", code).session(admin))
				.andExpect(redirectedUrl("/config/dblist"));
		assertEquals(TextUtil.text("DBINITSUCCESS"), admin.getAttribute("INFO"));
		assertEquals("ACTIVE", ident.dbutil.getActualDbStatus("DB2"));
		// Opens DB2 itself to show that initialization copied the configuration: system B1 and the
		// SYSTEM alert item.
		er = ident.eru.getErActiveDatabase("DB2", Constants2.DBDEFAULTCONNECT);
		assertEquals(1, er.readConfigSystemsBy("sysid", "B1").size());
		assertEquals(1, er.readAlertTgtItemBy("name", "SYSTEM", "", "").size());
		er.destroy();
	}

	@Test
	void linkAddRemove() throws Exception {
		saveDb("DB2", TestSystem.DBURL, SCHEMA2, "pots");
		// Opens the link list first, as a user would, before its row actions run.
		link.perform(get("/config/dblink/dblist").session(admin));
		String row = "/config/dblink/dblist/rowaction/";
		// Adds a CATCHER link from B1 to DB2, next to B1's existing link to DB1.
		link.perform(get(row + "CATCHER/add/DB2/B1").session(admin)).andExpect(redirectedUrl("/config/dblink/dblist"));
		link.perform(get(row + "STORE/add/DB2/DEFAULT").session(admin));
		// NOSYSTEM is not a system, and no link is stored for it.
		link.perform(get(row + "CATCHER/add/DB2/NOSYSTEM").session(admin));
		// Two links for B1, one to DB1 and one to DB2.
		assertEquals(2, ident.configRepo.getDbLinksForCatcher("B1").size());
		assertEquals(2, ident.configRepo.getDbLinksForStoreType("DEFAULT").size());
		assertEquals(0, ident.configRepo.getDbLinksForCatcher("NOSYSTEM").size());

		link.perform(get(row + "CATCHER/remove/DB2/B1").session(admin)).andExpect(redirectedUrl("/config/dblink/dblist"));
		link.perform(get(row + "STORE/remove/DB2/DEFAULT").session(admin));
		// Removing the link to DB2 leaves only DB1.
		assertEquals("DB1", ident.configRepo.getDbLinksForCatcher("B1").get(0).getDbid());
		assertEquals(1, ident.configRepo.getDbLinksForCatcher("B1").size());
		assertEquals(1, ident.configRepo.getDbLinksForStoreType("DEFAULT").size());
	}

	/**
	 * Posts a new database with a fixed driver, prefix, type SQLM and user pots; the dbname
	 * parameter carries the dbid.
	 */
	private static ResultActions saveDb(String dbid, String url, String schema, String password) throws Exception {
		return db.perform(post("/config/configreceivedatabase/save").param("newdb", "true").param("dbdriver", "DEFAULT").param("dbprefix", "DEFAULT")
				.param("dbname", dbid).param("dbtype", "SQLM").param("url", url).param("schema", schema).param("user", "pots").param("password", password)
				.session(admin));
	}

	private static AlertServer server() {
		AlertServer as = new AlertServer();
		as.setName("GM");
		as.setAstype("MAIL");
		return as;
	}

	/**
	 * Each parameter is a row keyed by systype ALERTSERVER, subid of the server name, server type
	 * in param1 and parameter name in param2.
	 */
	private static ConfigGeneral param(String name, String value) {
		ConfigGeneral cg = new ConfigGeneral();
		cg.setSystype("ALERTSERVER");
		cg.setSubid("GM");
		cg.setParam1("MAIL");
		cg.setParam2(name);
		cg.setValue(value);
		return cg;
	}

	// SMTPS makes its certificate at start, which can take longer than the default 2 s
	private static ServerSetup smtps() {
		ServerSetup s = new ServerSetup(SMTPS, "127.0.0.1", "smtps");
		s.setServerStartupTimeout(30000);
		return s;
	}
}
