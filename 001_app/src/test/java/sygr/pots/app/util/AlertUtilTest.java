/*
 * Drives the alert controller with MockMvc on one admin session, covering mail servers, targets
 * and target items, and checks the mail that results in the GreenMail inboxes. Setup builds the
 * shared ident, admin session and mvc once, and both tests work on the same schema, so the servers
 * and targets they save stay for the other test. Each edit post follows the list's new action on
 * the same session. A refused post sets the session attribute ERROR to the check's text. Delivery
 * is checked by reading the GreenMail inbox of each recipient address.
 */
package sygr.pots.app.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.ServerSetup;

import sygr.pots.app.TestSystem;
import sygr.pots.app.controller.regio.AlertController;

/**
 * Alert servers, targets and items maintained through the alert screens on a BUNCH signed into as
 * admin, and alerts delivered through GreenMail (SMTPS on a port of its own, any user accepted).
 */
public class AlertUtilTest {

	/**
	 * Schema created by TestSystem.bunch in setup and dropped in cleanup; each test class here
	 * uses a schema of its own.
	 */
	private static final String SCHEMA = "pots_u7_alert";
	/**
	 * Both GreenMail and the server record posted in delivery use this port, so the two must
	 * agree.
	 */
	private static final int SMTPS = 3466;

	/**
	 * Authentication is disabled, so GreenMail accepts the posted user and password and creates a
	 * mailbox for each recipient it receives mail for.
	 */
	@RegisterExtension
	static GreenMailExtension greenMail = new GreenMailExtension(new ServerSetup(SMTPS, "127.0.0.1", "smtps"))
			.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());

	/**
	 * Shared by both tests; set once in setup.
	 */
	private static Ident ident;
	private static MockHttpSession admin;
	private static MockMvc mvc;

	@BeforeAll
	static void setup() throws Exception {
		// GreenMail's self-signed certificate; Commons Email builds its session on the system properties
		System.setProperty("mail.smtp.ssl.trust", "*");
		// The BUNCH must exist before anyone can sign in to it or a controller can be built on it.
		ident = TestSystem.bunch(SCHEMA);
		admin = TestSystem.login(ident, "admin", "secret");
		mvc = TestSystem.mvc(new AlertController(ident));
	}

	/**
	 * The ident is destroyed before its schema is dropped.
	 */
	@AfterAll
	static void cleanup() throws Exception {
		ident.destroy();
		TestSystem.clean(SCHEMA);
	}

	@Test
	void formChecks() throws Exception {
		mvc.perform(get("/regioalert/serverlist/newmail/dummy").session(admin)).andExpect(redirectedUrl("/regioalert/servermaileditstart"));
		// An empty hostname is refused with the host text.
		postServer("CHK", "", "465");
		assertEquals(TextUtil.text("ALERTSERVERERR_HOST"), admin.getAttribute("ERROR"));
		// A port that is not a number, here "smtps", is refused with the port text even though the
		// hostname is valid.
		postServer("CHK", "localhost", "smtps");
		assertEquals(TextUtil.text("ALERTSERVERERR_PORT"), admin.getAttribute("ERROR"));

		mvc.perform(get("/regioalert/targetlist/new/dummy").session(admin));
		// The name NEW is refused and the user is sent back to the edit start.
		mvc.perform(post("/regioalert/targeteditinput/ok").param("name", "NEW").session(admin)).andExpect(redirectedUrl("/regioalert/targeteditstart"));
		assertEquals(TextUtil.text("ALERTERR_NAME"), admin.getAttribute("ERROR"));
		// Saves a real target so the item checks below each fail on the one field under test.
		saveTarget("CHECKS");

		mvc.perform(get("/regioalert/tgtitemlist/new/dummy/dummy").session(admin));
		// A MAIL item whose value has no address form is refused.
		postItem("CHECKS", "a", "MAIL", "no address").andExpect(redirectedUrl("/regioalert/tgtitemeditstart"));
		assertEquals(TextUtil.text("ALERTTGTITEMERR_MAIL"), admin.getAttribute("ERROR"));
		// An item of type TARGET that points to a target is refused as nested.
		postItem("CHECKS", "a", "TARGET", "CHECKS");
		assertEquals(TextUtil.text("ALERTTGTITEMERR_NESTED"), admin.getAttribute("ERROR"));
		// A valid address on a target that does not exist fails only the target check.
		postItem("NOTARGET", "a", "MAIL", "a@pots.example");
		assertEquals(TextUtil.text("ALERTTGTITEMERR_TARGET"), admin.getAttribute("ERROR"));
	}

	@Test
	void delivery() throws Exception {
		mvc.perform(get("/regioalert/serverlist/newmail/dummy").session(admin));
		postServer("GM", "localhost", String.valueOf(SMTPS)).andExpect(redirectedUrl("/regioalert/serverliststart"));
		saveTarget("DUTY");
		mvc.perform(get("/regioalert/tgtitemlist/new/dummy/dummy").session(admin));
		postItem("DUTY", "anna", "MAIL", "anna@pots.example").andExpect(redirectedUrl("/regioalert/tgtitemliststart"));
		mvc.perform(get("/regioalert/tgtitemlist/new/dummy/dummy").session(admin));
		postItem("DUTY", "ben", "MAIL", "ben@pots.example").andExpect(redirectedUrl("/regioalert/tgtitemliststart"));

		// The alert goes to target DUTY, and its subject is built as level plus ": " plus title,
		// giving "ERROR: Pot overdue". Mail is asserted straight after the call.
		ident.alertFramework.add("ERROR", "B1", "AlertUtilTest", "delivery", "BUSINESS", "Pot overdue", "Pot 4711 is overdue", "POT", "4711", "DUTY");
		assertEquals(1, inbox("anna@pots.example").size());
		assertEquals("ERROR: Pot overdue", inbox("ben@pots.example").get(0).getMimeMessage().getSubject());

		// A deleted item gets no mail.
		mvc.perform(get("/regioalert/tgtitemlist/delete/DUTY/ben").session(admin)).andExpect(redirectedUrl("/regioalert/tgtitemliststart"));
		ident.alertFramework.add("ERROR", "B1", "AlertUtilTest", "delivery", "BUSINESS", "Pot late", "Pot 4712 is late", "POT", "4712", "DUTY");
		// Inboxes keep their mail within the test: anna now has the overdue mail and the late
		// mail, while ben keeps only the first.
		assertEquals(2, inbox("anna@pots.example").size());
		assertEquals(1, inbox("ben@pots.example").size());

		// The test message of the server list goes to the target ALERTTEST.
		saveTarget("ALERTTEST");
		mvc.perform(get("/regioalert/tgtitemlist/new/dummy/dummy").session(admin));
		postItem("ALERTTEST", "carl", "MAIL", "carl@pots.example");
		// The test action of the server list redirects back to the list and mails "INFO: Test
		// message" to each item of ALERTTEST.
		mvc.perform(get("/regioalert/serverlistnavi/test").session(admin)).andExpect(redirectedUrl("/regioalert/serverliststart"));
		assertEquals("INFO: Test message", inbox("carl@pots.example").get(0).getMimeMessage().getSubject());
	}

	/**
	 * Only name, host and port vary; the user, password and sender are the same on every post.
	 */
	private ResultActions postServer(String name, String hostname, String port) throws Exception {
		return mvc.perform(post("/regioalert/servermaileditinput/ok").param("name", name).param("hostname", hostname).param("port", port)
				.param("user", "alerts").param("password", "pw").param("sender", "alerts@pots.example").session(admin));
	}

	/**
	 * Runs the new action and then a save, and asserts the redirect to the target list, so a
	 * refused name fails the test here.
	 */
	private void saveTarget(String name) throws Exception {
		mvc.perform(get("/regioalert/targetlist/new/dummy").session(admin));
		mvc.perform(post("/regioalert/targeteditinput/ok").param("name", name).session(admin)).andExpect(redirectedUrl("/regioalert/targetliststart"));
	}

	private ResultActions postItem(String name, String itemname, String aitype, String value) throws Exception {
		return mvc.perform(post("/regioalert/tgtitemeditinput/ok").param("name", name).param("itemname", itemname).param("aitype", aitype)
				.param("value", value).session(admin));
	}

	/**
	 * GreenMail has no user for an address that has never received mail, so that case returns an
	 * empty list rather than failing on null.
	 */
	private static List<StoredMessage> inbox(String address) throws Exception {
		GreenMailUser user = greenMail.getUserManager().getUserByEmail(address);
		if (user == null) return new ArrayList<StoredMessage>();
		return greenMail.getManagers().getImapHostManager().getInbox(user).getMessages();
	}
}
