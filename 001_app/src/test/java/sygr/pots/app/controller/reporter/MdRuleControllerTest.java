/*
 * Drives MdRuleController through MockMvc on a BUNCH built in its own schema, with one admin
 * session shared by every request. The session carries the rule being edited from the main form to
 * the detail forms and then to save. Each form post is judged only by the URL it redirects to, and
 * a refused input also leaves its text in the session attribute ERROR. After every such check the
 * test removes ERROR so that a later assertion cannot pass on a leftover message. The saved rule
 * is then read back through EntityRepo to confirm its ball-pot-rule link and its stored values.
 */
package sygr.pots.app.controller.reporter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import sygr.pots.app.TestSystem;
import sygr.pots.app.repository.EntityRepo;
import sygr.pots.app.util.Constants2;
import sygr.pots.app.util.Ident;
import sygr.pots.app.util.TextUtil;

/**
 * The rule maintenance on a BUNCH, driven as the admin drives it: main and detail checks, save
 * with its ball-pot-rule link, copy and edit.
 */
public class MdRuleControllerTest {

	/**
	 * Schema of this test class, both built and cleaned by TestSystem.
	 */
	private static final String SCHEMA = "pots_u11_test";
	private static Ident ident;
	private static MockMvc mvc;
	/**
	 * Shared by all requests; it holds the login and the rule under edit between them.
	 */
	private static MockHttpSession session;

	@BeforeAll
	static void start() throws Exception {
		ident = TestSystem.bunch(SCHEMA);
		mvc = TestSystem.mvc(new MdRuleController(ident));
		session = TestSystem.login(ident, "admin", "secret");
	}

	@AfterAll
	static void stop() throws Exception {
		// The BUNCH is destroyed before its schema is cleaned.
		ident.destroy();
		TestSystem.clean(SCHEMA);
	}

	/**
	 * Posts the main form with fixed types; balltype BT1 is the type links() counts, and proctype
	 * "1" is read back as the integer 1 after the save.
	 */
	private static MockHttpServletRequestBuilder main(String ruleid, String description) {
		return post("/reporter/mdrulemaininput/ok").param("ruleid", ruleid).param("description", description).param("ruletype", "INT")
				.param("pottype", "PT1").param("balltype", "BT1").param("ballusage", "SINGLE").param("proctype", "1").session(session);
	}

	/**
	 * Posts a step whose LET action uses the variable amount, which the test defines before it
	 * adds any step.
	 */
	private static MockHttpServletRequestBuilder step(String label, String constraint) {
		return post("/reporter/mdrulestepinput/ok").param("label", label).param("sconstraint", constraint).param("actiontype", "LET")
				.param("saction", "amount = 1").session(session);
	}

	/**
	 * Counts the links of the rule for ball type BT1; the repository is opened and destroyed on
	 * each call.
	 */
	private static int links(String ruleid) {
		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		int n = er.readBallPotRuleLinkBy("ruleid", ruleid, "balltype", "BT1").size();
		er.destroy();
		return n;
	}

	@Test
	void createCheckAndSave() throws Exception {
		// NEW is the placeholder id of a new rule, which main() then submits unchanged to show
		// that it is refused.
		mvc.perform(get("/reporter/mdrulelist/new/NEW").session(session)).andExpect(redirectedUrl("/reporter/mdrulemainedit"));
		// The placeholder id is refused with its text, a real one leads to the details form.
		mvc.perform(main("NEW", "Order rule")).andExpect(redirectedUrl("/reporter/mdrulemainedit"));
		assertEquals(TextUtil.text("RULEMEDITERR_NOVALUE1"), session.getAttribute("ERROR"));
		session.removeAttribute("ERROR");
		// The second R1 entry later tests the duplicate check against this id once it is saved.
		mvc.perform(main("R1", "Order rule")).andExpect(redirectedUrl("/reporter/mdruledetails"));

		mvc.perform(get("/reporter/mdruledetails/variable/new/NEW").session(session)).andExpect(redirectedUrl("/reporter/mdrulepart/variable"));
		mvc.perform(post("/reporter/mdrulevariableinput/ok").param("name", "amount").param("path", "POFX:amount").session(session))
				.andExpect(redirectedUrl("/reporter/mdruledetails"));
		// A step without a label stays on its page with the text of the check.
		mvc.perform(get("/reporter/mdruledetails/step/new/NEW").session(session)).andExpect(redirectedUrl("/reporter/mdrulepart/step"));
		mvc.perform(step("", "true")).andExpect(redirectedUrl("/reporter/mdrulepart/step"));
		assertEquals(TextUtil.text("RULESEDITERR_NOVALUE1"), session.getAttribute("ERROR"));
		session.removeAttribute("ERROR");
		mvc.perform(step("START", "true")).andExpect(redirectedUrl("/reporter/mdruledetails"));

		mvc.perform(post("/reporter/mdruledetailsinput/save").session(session)).andExpect(redirectedUrl("/reporter/mdruleliststart"));
		assertEquals(TextUtil.text("MDRULESAVED"), session.getAttribute("INFO"));
		// Exactly one link after the first save.
		assertEquals(1, links("R1"));
		mvc.perform(get("/reporter/mdruleliststart").session(session))
				.andExpect(model().attribute("rulelist", Matchers.hasItem(Matchers.hasProperty("ruleid", Matchers.is("R1")))));
		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		// The text parameter proctype "1" is stored as the number 1.
		assertEquals(1, er.readRuleBy("ruleid", "R1").get(0).getMain().getProctype());
		er.destroy();

		// A copy is new: the taken id is refused; an edit replaces the rule and keeps its link live.
		mvc.perform(get("/reporter/mdrulelist/copy/R1").session(session)).andExpect(redirectedUrl("/reporter/mdrulemainedit"));
		// A copy must take a new id, so R1 now counts as a duplicate.
		mvc.perform(main("R1", "Copy")).andExpect(redirectedUrl("/reporter/mdrulemainedit"));
		assertEquals(TextUtil.text("RULEMEDITERR_DUPL"), session.getAttribute("ERROR"));
		session.removeAttribute("ERROR");
		// Editing is entered through the edit path, so the same id R1 is accepted here.
		mvc.perform(get("/reporter/mdrulelist/edit/R1").session(session)).andExpect(redirectedUrl("/reporter/mdrulemainedit"));
		mvc.perform(main("R1", "Order rule edited")).andExpect(redirectedUrl("/reporter/mdruledetails"));
		mvc.perform(get("/reporter/mdruledetails/step/edit/START").session(session)).andExpect(redirectedUrl("/reporter/mdrulepart/step"));
		mvc.perform(step("START", "amount > 1")).andExpect(redirectedUrl("/reporter/mdruledetails"));
		mvc.perform(post("/reporter/mdruledetailsinput/save").session(session)).andExpect(redirectedUrl("/reporter/mdruleliststart"));
		// Still one link after the edit, so saving an edited rule does not add a second link.
		assertEquals(1, links("R1"));
		er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		// The first step now carries the changed constraint.
		assertEquals("amount > 1", er.readRuleBy("ruleid", "R1").get(0).getSteps().get(0).getSconstraint());
		er.destroy();
	}
}
