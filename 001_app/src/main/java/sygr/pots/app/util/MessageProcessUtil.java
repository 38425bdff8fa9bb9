package sygr.pots.app.util;

import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import sygr.pots.app.model.trans.ExternalPot;
import sygr.pots.extensions.Ball;
import sygr.pots.extensions.MemQueueObjectAnyMessage;
import sygr.pots.extensions.RestMessage;
import sygr.pots.extensions.Uuid;

/**
 * Takes in the messages that a CATCHER or BUNCH receives at its REST message endpoint. A message
 * gets an id of its own and its checked sender, and is queued on ident.memqanymsg for the
 * CMESSAGECONVERTER threads; with execmode SYNC the CMessageTranslator converts it at once and the
 * answer tells what came of it; the balls made of it are synchronous. Either way the balls and
 * external pots made go to the routers, except on a trial installation.
 */
public class MessageProcessUtil {

	// The execmode that asks for the conversion at once
	public static final String SYNC = "SYNC";

	private Ident ident = null;
	private LogUtil logg = null;

	public MessageProcessUtil(Ident i) {
		ident = i;
		logg = (ident.logg == null) ? new LogUtil(ident) : ident.logg;
	}

	/**
	 * Queues the message, or converts it at once when its execmode is SYNC.
	 *
	 * @param rm   the message as it came in
	 * @param user the sender, as the REST check determined it
	 * @return the answer for the sender: "Message received: <id>" when queued; for SYNC the JSON
	 *         {"messageid":…, "converters":<plug-ins run>, "balls":{id:type…}, "pots":{id:type…}};
	 *         null when this system takes no messages or the answer cannot be written
	 */
	public String process(RestMessage rm, String user) {
		if (rm == null || ident.memqanymsg == null || ident.mestran == null) return null;
		MemQueueObjectAnyMessage m = new MemQueueObjectAnyMessage();
		m.setId(Uuid.getUuid());
		m.setBody(rm.getBody());
		m.setUser(user);
		m.setPlugin(rm.getPlugin());
		m.setCreated(Instant.now());

		if (!rm.getExecmode().equals(SYNC)) {
			ident.memqanymsg.push(m);
			logg.plugin("MessageProcessUtil: message " + m.getId() + " from " + user + " queued");
			return "Message received: " + m.getId();
		}

		logg.plugin("MessageProcessUtil: message " + m.getId() + " from " + user + " converted at once");
		ArrayList<Ball> balls = new ArrayList<Ball>();
		ArrayList<ExternalPot> pots = new ArrayList<ExternalPot>();
		int converters = ident.mestran.translate(m, true, balls, pots);
		LinkedHashMap<String, Object> ret = new LinkedHashMap<String, Object>();
		LinkedHashMap<String, String> bl = new LinkedHashMap<String, String>();
		LinkedHashMap<String, String> pl = new LinkedHashMap<String, String>();
		for (Ball b : balls) bl.put(b.getId(), b.getType());
		for (ExternalPot p : pots) pl.put(p.getId(), p.getPottype());
		ret.put("messageid", m.getId());
		ret.put("converters", converters);
		ret.put("balls", bl);
		ret.put("pots", pl);
		try {
			return ident.objectMapper.writeValueAsString(ret);
		} catch (Exception e) {
			logg.error("MessageProcessUtil.process", "cannot write the answer for message " + m.getId(), e);
			return null;
		}
	}
}
