/*
 * Runs the application on a real server on a random port and also through MockMvc, against the
 * autowired Ident the controllers share. setupAndSignIn goes from the unconfigured start through
 * refused and accepted setup, a failed and a good login, to a restart; unknownPage asks the real
 * server for a missing page. DirtiesContext closes the Spring context after the class, so its
 * configured Ident does not carry over to other test classes.
 */
package sygr.pots.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.boot.web.server.WebServerFactoryCustomizer;
import org.springframework.boot.web.servlet.server.ConfigurableServletWebServerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.web.servlet.MockMvc;

import sygr.pots.app.repository.EntityRepo;
import sygr.pots.app.util.Constants2;
import sygr.pots.app.util.Ident;
import sygr.pots.app.util.TextUtil;

/**
 * The program starts unconfigured, is set up as a BUNCH from the setup page and signed into; it
 * answers an unknown page with its own page.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
@DirtiesContext
public class StartSetupLoginTest {

	/**
	 * Cleaned before and after the class, so each run begins unconfigured.
	 */
	private static final String SCHEMA = "pots_test_start";

	@Autowired
	private MockMvc mvc;

	@Autowired
	private Ident ident;

	@LocalServerPort
	private int port;

	/**
	 * The tests run in target/testrun; the server takes its views from the module's webapp folder.
	 */
	@TestConfiguration
	static class Webapp {
		@Bean
		WebServerFactoryCustomizer<ConfigurableServletWebServerFactory> documentRoot() {
			return f -> f.setDocumentRoot(new File(System.getProperty("basedir"), "src/main/webapp"));
		}
	}

	@BeforeAll
	static void unconfigured() throws Exception {
		TestSystem.clean(SCHEMA);
	}

	@AfterAll
	static void cleanup() throws Exception {
		TestSystem.clean(SCHEMA);
	}

	@Test
	void setupAndSignIn() throws Exception {
		MockHttpSession session = new MockHttpSession();
		// With no configuration, the root page leads to the initial setup.
		mvc.perform(get("/").session(session)).andExpect(redirectedUrl("/setup/startinitial"));

		// An empty form is refused with the text of the first check that fails.
		mvc.perform(post("/setup/input/bunch/ok").session(session)).andExpect(redirectedUrl("/setup/form/bunch"));
		// The database check comes first, so an empty form fails with the database error.
		assertEquals(TextUtil.text("BIFCHECKERRORDB"), session.getAttribute("ERROR"));
		// With the database given but an empty system id, the next check is the one that fails.
		mvc.perform(TestSystem.bunchSetup(SCHEMA, "").session(session)).andExpect(redirectedUrl("/setup/form/bunch"));
		assertEquals(TextUtil.text("BIFCHECKERRORSYSID"), session.getAttribute("ERROR"));

		mvc.perform(TestSystem.bunchSetup(SCHEMA, "B1").session(session)).andExpect(redirectedUrl("/setup/done"));
		// A successful setup writes both files to the working directory.
		assertTrue(new File("config.json").exists() && new File("db.json").exists());
		assertEquals("BUNCH", ident.getSysType());
		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		// Exactly one row shows the setup did not insert B1 twice.
		assertEquals(1, er.readConfigSystemsBy("sysid", "B1").size());

		// A wrong password returns to the login page with the error text, the right one leads home.
		MockHttpSession login = new MockHttpSession();
		mvc.perform(post("/logininput/ok").param("username", "admin").param("password", "wrong").session(login)).andExpect(redirectedUrl("/login"));
		// The error text is set on the webid that the login page gets as a request attribute.
		mvc.perform(get("/login").session(login)).andExpect(request().attribute("webid", org.hamcrest.Matchers.hasProperty("error", org.hamcrest.Matchers.is(TextUtil.text("LOGINERROR")))));
		// A fresh session, so the good login carries nothing from the failed one.
		login = new MockHttpSession();
		mvc.perform(post("/logininput/ok").param("username", "admin").param("password", "secret").session(login)).andExpect(redirectedUrl("/bunch/homepage"));
		mvc.perform(get("/bunch/homepage").session(login)).andExpect(request().attribute("currentpage", TextUtil.text("BUNCHHOME")));

		// After a restart the system starts configured from config.json.
		Ident restarted = new Ident(TestSystem.mapper());
		// A new Ident built after setup must find the configuration written by it.
		assertTrue(restarted.getConfigured());
		assertEquals("B1", restarted.getSysId());
		restarted.destroy();
	}

	/**
	 * An unknown page shows the application's page that says so.
	 */
	@Test
	void unknownPage() throws Exception {
		// A real HTTP call, not MockMvc, so the server's own error handling answers; the
		// application runs under /app.
		HttpResponse<String> r = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/app/nosuchpage")).build(),
				HttpResponse.BodyHandlers.ofString());
		assertEquals(404, r.statusCode());
		// The body is the failure message, so a wrong page shows what was returned.
		assertTrue(r.body().contains("This page does not exist on this system."), r.body());
	}
}
