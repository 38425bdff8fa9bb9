package sygr.pots.app.service.catcher.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import sygr.pots.app.TestSystem;
import sygr.pots.app.controller.common.MessageController;
import sygr.pots.app.model.config.MsgConv;
import sygr.pots.app.model.master.BallTypePotTypeLink;
import sygr.pots.app.model.master.Plugin;
import sygr.pots.app.model.master.PotTypeStoreTypeLink;
import sygr.pots.app.model.master.Role;
import sygr.pots.app.model.master.User;
import sygr.pots.app.model.master.UserRole;
import sygr.pots.app.model.trans.ExternalPot;
import sygr.pots.app.model.trans.InternalMessage;
import sygr.pots.app.repository.EntityRepo;
import sygr.pots.app.service.common.engine.ProcessorTemplate;
import sygr.pots.app.util.Constants2;
import sygr.pots.app.util.Ident;
import sygr.pots.extensions.Ball;
import sygr.pots.extensions.MemQueueObjectAnyMessage;
import sygr.pots.extensions.Uuid;

/**
 * The catcher engine of a BUNCH: a message posted to the REST endpoint is checked and converted
 * by the sample converter into balls and pots, which a trial system does not queue; balls and
 * external pots put on the queues are routed to the store type their type is linked to. The
 * system is paused, so the tests run the processors themselves.
 */
public class CatcherEngineTest {

	private static final String SCHEMA = "pots_u13_test";
	private static Ident ident;
	private static MockMvc mvc;
	private static EntityRepo er;

	@BeforeAll
	static void start() throws Exception {
		ident = TestSystem.bunch(SCHEMA);
		ident.systemPaused = true;
		mvc = TestSystem.mvc(new MessageController(ident));
		er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		// The sample converter is the message converter of the BUNCH.
		TestSystem.sampleJar();
		Plugin pl = new Plugin();
		pl.setPluginid("SAMPLECONV");
		pl.setFqcn("sygr.pots.sample.SampleConverter");
		pl.setJar("sampleplugin.jar");
		pl.setPluginusage("PUMSGCONV");
		er.save(pl, true);
		MsgConv mc = new MsgConv();
		mc.setSysid(ident.getSysId());
		mc.setPluginid("SAMPLECONV");
		er.save(mc, true);
		link("ORDERSTATUS", "ORDER", "DEFAULT");
		reload("CONFIGCHANGEPLUGIN", "CONFIGCHANGEMSGCONV", "CONFIGCHANGEBTPTLINK", "CONFIGCHANGEPTSTLINK");
	}

	@AfterAll
	static void stop() throws Exception {
		er.destroy();
		ident.destroy();
		TestSystem.clean(SCHEMA);
	}

	private static MockHttpServletRequestBuilder message(String json, String basic) {
		MockHttpServletRequestBuilder r = post("/services/Rest/message/").contentType(MediaType.APPLICATION_JSON).content(json);
		return basic == null ? r : r.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(basic.getBytes(StandardCharsets.UTF_8)));
	}

	private static <T extends ProcessorTemplate> T processor(T p) {
		p.init(ident, "TEST", 9);
		return p;
	}

	private static void link(String balltype, String pottype, String storetype) {
		BallTypePotTypeLink bp = new BallTypePotTypeLink();
		bp.setBalltype(balltype);
		bp.setPottype(pottype);
		er.save(bp, true);
		PotTypeStoreTypeLink ps = new PotTypeStoreTypeLink();
		ps.setPottype(pottype);
		ps.setStoretype(storetype);
		er.save(ps, true);
	}

	private static void reload(String... params) {
		InternalMessage msg = new InternalMessage();
		msg.setMsgtype("RELOADCONFIG");
		for (String p : params) msg.addparam(p, "");
		ident.reloadConfig(msg);
	}

	/**
	 * A user with the password "pw" and the one role.
	 */
	private static void user(String username, String rolename) {
		User u = new User();
		u.setUsername(username);
		u.setPassword("pw");
		UserRole ur = new UserRole();
		ur.setUsername(username);
		ur.setRolename(rolename);
		u.getUserroles().add(ur);
		er.save(u, true);
	}

	@Test
	void restCheck() throws Exception {
		// A user with the role USER only has no right to send: refused, nothing queued.
		user("clerk", "USER");
		mvc.perform(message("{\"body\":\"x\",\"user\":\"clerk\",\"password\":\"pw\"}", null)).andExpect(status().isUnauthorized());
		mvc.perform(message("{\"body\":\"x\"}", "clerk:pw")).andExpect(status().isUnauthorized());
		mvc.perform(message("{\"body\":\"x\"}", "admin:wrong")).andExpect(status().isUnauthorized());
		assertEquals(0, ident.memqanymsg.size());

		// admin by HTTP basic authentication: queued with its sender.
		mvc.perform(message("{\"body\":\"x\"}", "admin:secret")).andExpect(status().isAccepted());
		MemQueueObjectAnyMessage m = ident.memqanymsg.pop();
		assertEquals("admin", m.getUser());
		assertEquals("x", m.getBody());
	}

	@Test
	void conversionAndRouting() throws Exception {
		// A trial system converts a message, but what the converter makes is neither queued nor
		// stored; with execmode SYNC the answer still lists it.
		assertTrue(ident.reg.trialversion);
		mvc.perform(message("{\"body\":\"ORDERSTATUS;ORDERNO;4711;SHIPPED\"}", "admin:secret")).andExpect(status().isAccepted());
		assertTrue(processor(new CMessageConverter()).process());
		String answer = mvc.perform(message("{\"body\":\"POT;ORDER;ORDERNO;4711\",\"execmode\":\"SYNC\"}", "admin:secret")).andExpect(status().isOk())
				.andReturn().getResponse().getContentAsString();
		assertTrue(answer.contains("\"converters\":1") && answer.contains("\":\"ORDER\""), answer);
		assertEquals(0, ident.memqball.size() + ident.memqextpot.size());

		// The balls of a SYNC message are synchronous.
		MemQueueObjectAnyMessage m = new MemQueueObjectAnyMessage();
		m.setBody("ORDERSTATUS;ORDERNO;4711;SHIPPED");
		m.setUser("admin");
		ArrayList<Ball> balls = new ArrayList<>();
		ident.mestran.translate(m, true, balls, new ArrayList<>());
		assertTrue(balls.get(0).isSync());

		// The router saves a ball in the catcher database and announces it to the store (a BUNCH:
		// its own ball-in queue); an external pot likewise.
		EntityRepo catcher = ident.eru.getErStandardCatcher(ident.getSysId(), Constants2.DBDEFAULTCONNECT);
		Ball b = balls.get(0);
		b.setId(Uuid.getUuid());
		ident.memqball.push(b);
		processor(new CBallRouter()).process();
		assertEquals(b.getId(), ident.memqballin.pop().getId());
		assertEquals("SHIPPED", ident.attrUtil.getNodeValue(catcher.readBallBy("id", b.getId()).get(0).getAttr(), "status"));
		ExternalPot ep = new ExternalPot();
		ep.setId(Uuid.getUuid());
		ep.setPottype("ORDER");
		ep.setMatchval0("4711");
		ident.memqextpot.push(ep);
		processor(new CExtPotRouter()).process();
		assertEquals(ep.getId(), ident.memqextpotin.pop().getId());
		assertEquals("4711", catcher.readExternalPotBy("id", ep.getId()).get(0).getMatchval0());
		catcher.destroy();
	}

	/**
	 * Of what a converter makes, only the types that the roles of the sender let it send are kept.
	 */
	@Test
	void sendPatterns() throws Exception {
		Role role = new Role();
		role.setRolename("OSTSENDER");
		role.setSendball("OST.*");
		er.save(role, true);
		user("sender", "OSTSENDER");
		String answer = mvc.perform(message("{\"body\":\"OSTAT;K;1;A\\nXTYPE;K;1;A\\nPOT;ORDER;K;1\",\"execmode\":\"SYNC\"}", "sender:pw"))
				.andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
		assertTrue(answer.contains("\":\"OSTAT\"") && !answer.contains("XTYPE") && answer.contains("\"pots\":{}"), answer);
	}

	@Test
	void routingChoice() throws Exception {
		link("ROUTEBALL", "PTA", "DEFAULT");
		link("ROUTEBALL", "PTB", "OTHER");
		reload("CONFIGCHANGEBTPTLINK", "CONFIGCHANGEPTSTLINK");
		assertEquals(List.of("DEFAULT", "OTHER"), new ArrayList<>(CBallRouter.storeTypes(ident, "ROUTEBALL")));

		// A ball whose type is linked to no store goes nowhere: not saved, not announced.
		assertTrue(CBallRouter.storeTypes(ident, "LOSTBALL").isEmpty());
		Ball lost = new Ball();
		lost.setId(Uuid.getUuid());
		lost.setType("LOSTBALL");
		ident.memqball.push(lost);
		int in = ident.memqballin.size();
		assertTrue(processor(new CBallRouter()).process());
		assertEquals(in, ident.memqballin.size());
		EntityRepo catcher = ident.eru.getErStandardCatcher(ident.getSysId(), Constants2.DBDEFAULTCONNECT);
		assertEquals(0, catcher.readBallBy("id", lost.getId()).size());
		catcher.destroy();
	}
}
