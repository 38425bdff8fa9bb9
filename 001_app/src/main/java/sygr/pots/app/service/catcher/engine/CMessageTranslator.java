package sygr.pots.app.service.catcher.engine;

import java.time.Instant;
import java.util.ArrayList;

import sygr.pots.app.model.config.MsgConv;
import sygr.pots.app.model.master.Plugin;
import sygr.pots.app.model.trans.ExternalPot;
import sygr.pots.app.model.trans.InternalMessage;
import sygr.pots.app.repository.EntityRepo;
import sygr.pots.app.util.Constants2;
import sygr.pots.app.util.ExternalHelperUtil;
import sygr.pots.app.util.HelpUtil;
import sygr.pots.app.util.Ident;
import sygr.pots.app.util.LogUtil;
import sygr.pots.extensions.Ball;
import sygr.pots.extensions.MemQueueObjectAnyMessage;
import sygr.pots.extensions.NewBall;
import sygr.pots.extensions.PluginData;
import sygr.pots.extensions.PluginExtra;
import sygr.pots.extensions.PluginInterface;
import sygr.pots.extensions.Pot;
import sygr.pots.extensions.Uuid;
import sygr.pots.extensions.WebId;

/**
 * The message translation of a CATCHER or BUNCH. It keeps the message-converter plug-ins of this
 * system (the MsgConv rows of the own sysid whose plug-in has usage PUMSGCONV), read again on
 * CONFIGCHANGEMSGCONV, CONFIGCHANGEPLUGIN and CONFIGCHANGEALL, and runs them on a message: each
 * gets a PluginData of usage PUMSGCONV whose extras hold the message as a PluginExtra of kind
 * MESSAGE (value0 the body, value1 the sender, value2 the message id), and the helper on the
 * databases of this catcher, with the processing type of the message (Synchronous for execmode
 * SYNC). The balls (newBalls) and pots (newPots) the plug-ins hand back get new ids, the message id
 * and this system as source, the balls the sync flag of the message; those without a type, and
 * those of a type that the sender may not send (AuthUtil.fits, SENDBALL and SENDPOT), are skipped.
 * The rest are queued on ident.memqball and, as ExternalPots, on ident.memqextpot, except on a
 * trial installation, which never creates pots or balls from plug-in output.
 */
public class CMessageTranslator {

	private Ident ident = null;
	private LogUtil logg = null;

	// Plug-in ids of the message converters of this system
	private volatile ArrayList<String> converters = new ArrayList<String>();

	public CMessageTranslator(Ident i) {
		ident = i;
		logg = (ident.logg == null) ? new LogUtil(ident) : ident.logg;
		load();
	}

	public void reloadConfig(InternalMessage msg) {
		if (msg == null) return;
		if (msg.hasparam("CONFIGCHANGEMSGCONV") || msg.hasparam("CONFIGCHANGEPLUGIN") || msg.hasparam("CONFIGCHANGEALL")) load();
	}

	private void load() {
		if (ident.configRepo == null) return;
		ArrayList<String> l = new ArrayList<String>();
		ArrayList<Plugin> pls = ident.configRepo.getPluginsByUsage("PUMSGCONV", 0);
		for (MsgConv mc : ident.configRepo.getMsgConvs(0)) {
			if (!mc.getSysid().equals(ident.getSysId())) continue;
			for (Plugin pl : pls) {
				if (pl.getPluginid().equals(mc.getPluginid())) l.add(pl.getPluginid());
			}
		}
		converters = l;
		logg.plugin("CMessageTranslator: message converters of " + ident.getSysId() + ": " + l);
	}

	/**
	 * Runs the converters on the message (only the one the message names, if it names one) and
	 * queues what they make.
	 *
	 * @param m     the message
	 * @param sync  true for a message with execmode SYNC
	 * @param balls receives the balls made
	 * @param pots  receives the external pots made
	 * @return the number of converters that ran
	 */
	public int translate(MemQueueObjectAnyMessage m, boolean sync, ArrayList<Ball> balls, ArrayList<ExternalPot> pots) {
		int ran = 0;
		WebId sender = ident.au.getUserAuth(m.getUser());
		EntityRepo er = ident.eru.getErStandardCatcher(ident.getSysId(), Constants2.DBDEFAULTCONNECT);
		ExternalHelperUtil ehu = new ExternalHelperUtil(ident, er, HelpUtil.getStoreTypeErs(ident, Constants2.DBDEFAULTCONNECT), null);
		for (String pluginid : converters) {
			if (!m.getPlugin().equals("") && !m.getPlugin().equals(pluginid)) continue;
			PluginInterface pif = ident.exu.getPluginInterface(pluginid);
			if (pif == null) {
				logg.error("CMessageTranslator", "message converter " + pluginid + " cannot be loaded", null);
				continue;
			}
			PluginData pd = new PluginData();
			pd.plugintype = "PUMSGCONV";
			pd.pluginid = pluginid;
			pd.proctype = HelpUtil.getIntProcType(sync);
			PluginExtra message = new PluginExtra();
			message.setExtra("MESSAGE");
			message.setValue0(m.getBody());
			message.setValue1(m.getUser());
			message.setValue2(m.getId());
			pd.extras.add(message);
			try {
				pif.execute(pd, ehu);
			} catch (Exception e) {
				logg.error("CMessageTranslator", "message converter " + pluginid + " failed on message " + m.getId(), e);
				continue;
			}
			ran++;
			ident.exu.pluginPostProcessExtras(pd.extras);
			for (NewBall nb : pd.newBalls) {
				Ball b = nb.getBall();
				if (b.getType().equals("")) continue;
				if (!ident.au.fits(sender, "SENDBALL", b.getType())) {
					logg.min("CMessageTranslator: " + m.getUser() + " may not send balls of type " + b.getType() + ", dropped from message " + m.getId());
					continue;
				}
				b.setId(Uuid.getUuid());
				b.setCreated(Instant.now());
				if (b.getEventtime().toEpochMilli() == 0L) b.setEventtime(m.getCreated());
				b.setMessageid(m.getId());
				b.setSourcesysid(ident.getSysId());
				b.setSync(sync);
				balls.add(b);
			}
			for (Pot p : pd.newPots) {
				if (p.getType().equals("")) continue;
				if (!ident.au.fits(sender, "SENDPOT", p.getType())) {
					logg.min("CMessageTranslator: " + m.getUser() + " may not send pots of type " + p.getType() + ", dropped from message " + m.getId());
					continue;
				}
				pots.add(externalPot(p, m));
			}
		}
		ehu.destroy();
		er.destroy();
		if (ran == 0) logg.min("CMessageTranslator: no message converter ran for message " + m.getId() + " (plug-in asked: " + m.getPlugin() + ", converters: " + converters + ")");
		logg.plugin("CMessageTranslator: message " + m.getId() + ": " + balls.size() + " balls, " + pots.size() + " pots");
		if (ident.reg != null && ident.reg.trialversion) {
			logg.min("CMessageTranslator: trial installation, the balls and pots made of message " + m.getId() + " are neither queued nor stored");
			return ran;
		}
		for (Ball b : balls) ident.memqball.push(b);
		for (ExternalPot e : pots) ident.memqextpot.push(e);
		return ran;
	}

	private ExternalPot externalPot(Pot p, MemQueueObjectAnyMessage m) {
		ExternalPot e = new ExternalPot();
		e.setId(Uuid.getUuid());
		e.setPottype(p.getType());
		e.setMatchkey0(p.getMatchkey0());
		e.setMatchval0(p.getMatchval0());
		e.setMatchkey1(p.getMatchkey1());
		e.setMatchval1(p.getMatchval1());
		e.setMatchkey2(p.getMatchkey2());
		e.setMatchval2(p.getMatchval2());
		e.setMatchkey3(p.getMatchkey3());
		e.setMatchval3(p.getMatchval3());
		e.setMatchkey4(p.getMatchkey4());
		e.setMatchval4(p.getMatchval4());
		e.setProp0(p.getProp0());
		e.setProp1(p.getProp1());
		e.setProp2(p.getProp2());
		e.setProp3(p.getProp3());
		e.setProp4(p.getProp4());
		e.setProp5(p.getProp5());
		e.setProp6(p.getProp6());
		e.setProp7(p.getProp7());
		e.setProp8(p.getProp8());
		e.setProp9(p.getProp9());
		e.setFixed(p.getFixed());
		e.setFlexi(p.getFlexi());
		e.setCreated(Instant.now());
		e.setModified(e.getCreated());
		e.setMessageid(m.getId());
		e.setSourcesysid(ident.getSysId());
		e.setPotstatus(p.getPotstatus());
		e.setFlags(p.getFlags());
		return e;
	}
}
