/*
 * Sets up a BUNCH with id B1 and posts JSON internal messages to InternalMsgController without any
 * login session. The test checks the HTTP status of each message, and for an accepted status
 * change it checks the system status stored in the configuration database.
 */
package sygr.pots.app.controller.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

import sygr.pots.app.TestSystem;
import sygr.pots.app.repository.EntityRepo;
import sygr.pots.app.util.Constants2;
import sygr.pots.app.util.Ident;

/**
 * Internal messages posted as JSON to a BUNCH.
 */
public class InternalMsgControllerTest {

	private static final String SCHEMA = "pots_u5_imsg";

	private static Ident ident;

	@BeforeAll
	static void setup() throws Exception {
		ident = TestSystem.bunch(SCHEMA);
	}

	@AfterAll
	static void cleanup() throws Exception {
		ident.destroy();
		TestSystem.clean(SCHEMA);
	}

	@Test
	void receive() throws Exception {
		// No session is attached to these requests; the REST path answers unauthenticated posts.
		MockMvc mvc = TestSystem.mvc(new InternalMsgController(ident));

		// Anyone gets an answer to a ping; other messages only from a system the REGIO knows.
		mvc.perform(post("/services/Rest/imsg/").contentType(MediaType.APPLICATION_JSON).content("{\"msgtype\":\"SYSPING\",\"sendersysid\":\"X9\"}"))
				.andExpect(status().isAccepted()).andExpect(content().string("Pong"));
		// X9 is not a system this BUNCH knows, so a message other than a ping from X9 gets 400 Bad
		// Request.
		mvc.perform(post("/services/Rest/imsg/").contentType(MediaType.APPLICATION_JSON)
				.content("{\"msgtype\":\"SYSSTATUS_CHANGED\",\"sendersysid\":\"X9\",\"params\":{\"PAUSED\":\"\"}}"))
				.andExpect(status().isBadRequest());

		// B1 is the BUNCH's own system id, so a message from B1 is accepted.
		mvc.perform(post("/services/Rest/imsg/").contentType(MediaType.APPLICATION_JSON)
				.content("{\"msgtype\":\"SYSSTATUS_CHANGED\",\"sendersysid\":\"B1\",\"params\":{\"PAUSED\":\"\"}}"))
				.andExpect(status().isAccepted());
		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		// The key of the single parameter, "PAUSED", becomes the stored sysstatus of B1.
		assertEquals("PAUSED", er.readConfigSystemsBy("sysid", "B1").get(0).getSysstatus());
		er.destroy();
	}
}
