/*
 * Covers role maintenance through the role controller, the rules checkRole applies, password
 * changes through the login controller, and sign-in for users saved directly to the standard
 * database. The BUNCH and the admin session are made once in setup, and each test builds the
 * controller it needs. Refusals come back as the session attribute ERROR, while successful sign-in
 * shows as a webid attribute on the session returned by TestSystem.login, which is absent when the
 * password does not match.
 */
package sygr.pots.app.util;

import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.not;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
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
import sygr.pots.app.controller.common.LoginController;
import sygr.pots.app.controller.regio.UserRoleController;
import sygr.pots.app.model.master.Role;
import sygr.pots.app.model.master.User;
import sygr.pots.app.model.master.UserRole;
import sygr.pots.app.repository.EntityRepo;
import sygr.pots.extensions.WebId;

/**
 * Roles and the change of one's own password, on a BUNCH signed into as admin.
 */
public class UserUtilTest {

	private static final String SCHEMA = "pots_u4_user";

	private static Ident ident;
	private static MockHttpSession admin;

	@BeforeAll
	static void setup() throws Exception {
		ident = TestSystem.bunch(SCHEMA);
		// The other tests sign in as admin only through this session, made before
		// adminChangesPassword changes the password.
		admin = TestSystem.login(ident, "admin", "secret");
	}

	@AfterAll
	static void cleanup() throws Exception {
		ident.destroy();
		TestSystem.clean(SCHEMA);
	}

	@Test
	void maintainRoles() throws Exception {
		MockMvc mvc = TestSystem.mvc(new UserRoleController(ident));
		// The new action leads to the edit start, which the empty-name post below returns to.
		mvc.perform(get("/regiouser/rolelist/new/dummy").session(admin)).andExpect(redirectedUrl("/regiouser/roleeditstart"));
		mvc.perform(post("/regiouser/roleeditinput/ok").param("rolename", "").session(admin)).andExpect(redirectedUrl("/regiouser/roleeditstart"));
		assertEquals(TextUtil.text("ROLEERR_EMPTY"), admin.getAttribute("ERROR"));
		// A role with monitor rights and the report pattern P.* is saved and appears in the role
		// list.
		mvc.perform(post("/regiouser/roleeditinput/ok").param("rolename", "OPS").param("monitor", "true").param("reportpot", "P.*").session(admin))
				.andExpect(redirectedUrl("/regiouser/roleliststart"));
		mvc.perform(get("/regiouser/roleliststart").session(admin)).andExpect(model().attribute("rolelist", hasItem(hasProperty("rolename", is("OPS")))));

		// A copy starts as NEW with the rights of the original.
		mvc.perform(get("/regiouser/rolelist/copy/OPS").session(admin));
		mvc.perform(get("/regiouser/roleeditstart").session(admin))
				.andExpect(model().attribute("roleef", hasProperty("rolename", is("NEW")))).andExpect(model().attribute("roleef", hasProperty("reportpot", is("P.*"))));

		mvc.perform(get("/regiouser/rolelist/delete/OPS").session(admin)).andExpect(redirectedUrl("/regiouser/roleliststart"));
		// After the delete the list holds no role named OPS.
		mvc.perform(get("/regiouser/roleliststart").session(admin)).andExpect(model().attribute("rolelist", not(hasItem(hasProperty("rolename", is("OPS"))))));
	}

	@Test
	void roleRules() {
		Role r = new Role();
		r.setRolename("CHECKED");
		// CHECKED is saved directly so that checkRole has an existing row to compare against.
		EntityRepo er = ident.eru.getErStandard(Constants2.DBDEFAULTCONNECT);
		er.save(r, true);
		er.destroy();

		// An empty string means no check failed; editing a role under its own existing name
		// passes.
		assertEquals("", ident.userUtil.checkRole(r, "edit"));
		assertEquals(TextUtil.text("ROLEERR_DUPL"), ident.userUtil.checkRole(r, "new"));
		r.setRolename("NEW");
		// NEW is the name a copy starts with and is refused as if it were empty.
		assertEquals(TextUtil.text("ROLEERR_EMPTY"), ident.userUtil.checkRole(r, "new"));
		// AuthUtil builds the standard roles itself and never reads a row of that name.
		r.setRolename("MONITOR");
		assertEquals(TextUtil.text("ROLEERR_STANDARD"), ident.userUtil.checkRole(r, "new"));
		// AuthUtil matches the types against each pattern as a regular expression.
		r.setRolename("OTHER");
		// The pattern field is split on blanks, and the first pattern that is not a valid regular
		// expression is appended to the text: "B1" compiles and "[" does not, giving
		// ROLEERR_PATTERN + "[".
		r.setSendball("B1 [");
		assertEquals(TextUtil.text("ROLEERR_PATTERN") + "[", ident.userUtil.checkRole(r, "new"));
	}

	@Test
	void adminChangesPassword() throws Exception {
		// A session of its own for the change, apart from the shared admin session.
		MockHttpSession session = TestSystem.login(ident, "admin", "secret");
		MockMvc mvc = TestSystem.mvc(new LoginController(ident));
		// Passwords that differ return to /newpw with NEWPWERR_DIFF.
		mvc.perform(post("/newpwinput/ok").param("newpw1", "new1").param("newpw2", "new2").session(session)).andExpect(redirectedUrl("/newpw"));
		assertEquals(TextUtil.text("NEWPWERR_DIFF"), session.getAttribute("ERROR"));
		mvc.perform(post("/newpwinput/ok").param("newpw1", "new1").param("newpw2", "new1").session(session)).andExpect(redirectedUrl("/bunch/homepage"));

		// The old password no longer signs in, and the new one does.
		assertNull(TestSystem.login(ident, "admin", "secret").getAttribute("webid"));
		assertNotNull(TestSystem.login(ident, "admin", "new1").getAttribute("webid"));
	}

	@Test
	void userWithTwoRoles() throws Exception {
		User u = new User();
		u.setUsername("ann");
		u.setPassword("annpw");
		// changepw sends the user to the password change at the first sign-in.
		u.setChangepw(true);
		// SHIFT is saved with pause/resume as its only right set; USER is not saved here.
		Role ops = new Role();
		ops.setRolename("SHIFT");
		ops.setPauseresume(true);
		for (String rolename : new String[] { "SHIFT", "USER" }) {
			UserRole ur = new UserRole();
			ur.setUsername("ann");
			ur.setRolename(rolename);
			u.getUserroles().add(ur);
		}
		EntityRepo er = ident.eru.getErStandard(Constants2.DBDEFAULTCONNECT);
		// The user is saved together with its two UserRole rows.
		er.save(u, true);
		er.save(ops, true);
		er.destroy();

		// The first sign-in leads to the password change; the rights of both roles add up.
		MockHttpSession session = new MockHttpSession();
		MockMvc mvc = TestSystem.mvc(new LoginController(ident));
		// A fresh session signs in through the form and is sent to /newpw, yet it already holds a
		// webid.
		mvc.perform(post("/logininput/ok").param("username", "ann").param("password", "annpw").session(session)).andExpect(redirectedUrl("/newpw"));
		WebId webid = (WebId) session.getAttribute("webid");
		// Pause/resume comes from SHIFT, and the role right is expected as well from the other
		// role, USER.
		assertTrue(webid.getAuthPauseResume() && webid.getAuthRole());

		mvc.perform(post("/newpwinput/ok").param("newpw1", "annnew").param("newpw2", "annnew").session(session)).andExpect(redirectedUrl("/bunch/homepage"));
		// After the change the flag is cleared and only the new password signs in.
		assertFalse(ident.au.needChangePassword("ann"));
		assertNull(TestSystem.login(ident, "ann", "annpw").getAttribute("webid"));
		assertNotNull(TestSystem.login(ident, "ann", "annnew").getAttribute("webid"));
	}

	/**
	 * A user whose password is stored encoded signs in at the first try; each session holds its
	 * own WebId.
	 */
	@Test
	void encodedPasswordAndTwoSessions() throws Exception {
		User u = new User();
		u.setUsername("bob");
		// The password is stored already encoded by formPass, and sign-in with the plain text
		// still succeeds.
		u.setPassword(MasterDataPluginUtil.formPass("bobpw"));
		EntityRepo er = ident.eru.getErStandard(Constants2.DBDEFAULTCONNECT);
		er.save(u, true);
		er.destroy();

		// Each login returns its own session.
		Object first = TestSystem.login(ident, "bob", "bobpw").getAttribute("webid");
		Object second = TestSystem.login(ident, "bob", "bobpw").getAttribute("webid");
		assertNotNull(first);
		// The two sessions hold distinct WebId objects for the same user.
		assertNotSame(first, second);
	}
}
