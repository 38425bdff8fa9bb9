/*
 * Seeds three pots in the DEFAULT store type and one ball in catcher B1, then exercises
 * ReportingController by posting a selection form and reading the matching list from the model of
 * the start page. p1 and p3 share the order 4711 but differ in type, and p2 shares the type of p1
 * with another order, so each filter has exactly one pot that tells it apart. The second test adds
 * a user whose role allows only pot type PT1 and checks that the role filters the list.
 */
package sygr.pots.app.controller.reporter;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.is;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

import sygr.pots.app.TestSystem;
import sygr.pots.app.model.master.Role;
import sygr.pots.app.model.master.User;
import sygr.pots.app.model.master.UserRole;
import sygr.pots.app.repository.EntityRepo;
import sygr.pots.app.util.Constants2;
import sygr.pots.app.util.Ident;
import sygr.pots.extensions.Ball;
import sygr.pots.extensions.Pot;

/**
 * The pot and ball reports on a BUNCH: pots in the database of its store type DEFAULT, balls in
 * the database of its catcher B1, selected through the report forms and filtered by the rights.
 */
public class ReportingControllerTest {

	/**
	 * Schema of this test class, both built and cleaned by TestSystem.
	 */
	private static final String SCHEMA = "pots_u14_test";
	private static Ident ident;
	private static MockMvc mvc;

	@BeforeAll
	static void start() throws Exception {
		ident = TestSystem.bunch(SCHEMA);
		mvc = TestSystem.mvc(new ReportingController(ident));

		// Pots must be saved in the store type database that the pot report reads.
		EntityRepo er = ident.eru.getErStandardStoreType("DEFAULT", Constants2.DBDEFAULTCONNECT);
		er.save(pot("p1", "PT1", "4711"), true);
		er.save(pot("p2", "PT1", "4712"), true);
		er.save(pot("p3", "PT2", "4711"), true);
		er.destroy();
		// The ball is saved in the catcher B1 database, which the ball report reads.
		er = ident.eru.getErStandardCatcher("B1", Constants2.DBDEFAULTCONNECT);
		Ball b = new Ball();
		b.setId("b1");
		b.setType("BT1");
		b.setMatchkey("ORDER");
		b.setMatchval("4711");
		er.save(b, true);
		er.destroy();
	}

	@AfterAll
	static void stop() throws Exception {
		ident.destroy();
		TestSystem.clean(SCHEMA);
	}

	/**
	 * Places the order number in match pair 0 under the key ORDER.
	 */
	private static Pot pot(String id, String type, String order) {
		Pot p = new Pot();
		p.setId(id);
		p.setType(type);
		p.setMatchkey0("ORDER");
		p.setMatchval0(order);
		return p;
	}

	@Test
	void selectPotsAndBalls() throws Exception {
		MockHttpSession session = TestSystem.login(ident, "admin", "secret");
		// With type PT1 and any key ORDER = 4711, only p1 qualifies, because p2 has 4712 and p3
		// has type PT2.
		mvc.perform(post("/reporter/reportpotselform/ok").param("pottype", "PT1").param("matchkeyany", "ORDER").param("matchvalany", "4711").session(session))
				.andExpect(redirectedUrl("/reporter/reportpotstart"));
		mvc.perform(get("/reporter/reportpotstart").session(session)).andExpect(model().attribute("potlist", contains(hasProperty("id", is("p1")))));

		// No pot has 9999 in pair 0, so the list is empty.
		mvc.perform(post("/reporter/reportpotselform/ok").param("pottype", "PT1").param("matchval0", "9999").session(session));
		mvc.perform(get("/reporter/reportpotstart").session(session)).andExpect(model().attribute("potlist", is(empty())));

		mvc.perform(post("/reporter/reportballselform/ok").param("balltype", "BT1").session(session));
		mvc.perform(get("/reporter/reportballstart").session(session)).andExpect(model().attribute("balllist", contains(hasProperty("id", is("b1")))));
	}

	@Test
	void userSeesOnlyHisPotTypes() throws Exception {
		Role r = new Role();
		r.setRolename("RPT1");
		// The role limits pot reports to type PT1.
		r.setReportpot("PT1");
		User u = new User();
		u.setUsername("ann");
		u.setPassword("annpw");
		UserRole ur = new UserRole();
		ur.setUsername("ann");
		ur.setRolename("RPT1");
		u.getUserroles().add(ur);
		EntityRepo er = ident.eru.getErStandard(Constants2.DBDEFAULTCONNECT);
		er.save(r, true);
		er.save(u, true);
		er.destroy();

		MockHttpSession session = TestSystem.login(ident, "ann", "annpw");
		// No type is given, so 4711 alone would match both p1 and p3; the role of ann removes p3.
		mvc.perform(post("/reporter/reportpotselform/ok").param("matchvalany", "4711").session(session));
		mvc.perform(get("/reporter/reportpotstart").session(session)).andExpect(model().attribute("potlist", contains(hasProperty("id", is("p1")))));
	}
}
