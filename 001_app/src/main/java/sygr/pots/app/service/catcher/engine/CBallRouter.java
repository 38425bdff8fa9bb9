package sygr.pots.app.service.catcher.engine;

import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ThreadLocalRandom;

import sygr.pots.app.model.master.BallTypePotTypeLink;
import sygr.pots.app.model.master.PotTypeStoreTypeLink;
import sygr.pots.app.model.trans.InternalMessage;
import sygr.pots.app.repository.EntityRepo;
import sygr.pots.app.service.common.engine.ProcessorTemplate;
import sygr.pots.app.util.ConstantParams;
import sygr.pots.app.util.Constants2;
import sygr.pots.app.util.Ident;
import sygr.pots.extensions.Ball;

/**
 * CBALLROUTER: takes a ball from ident.memqball, saves it in the databases of this catcher and
 * announces it with TRANSFERBALL (param BALLID) to the stores of each store type its ball type
 * reaches: the pot types of the ball-type/pot-type links, and their store types of the
 * pot-type/store-type links. A ball whose type reaches no store type is logged and dropped. The
 * save is tried up to ConstantParams.extpotballpassDBMAXCYCLES times and each message up to
 * transfertPotBallMaxTry times, with a random wait of at most extpotballpassDBWAIT ms between the
 * tries; what still fails is reported to the REGIO as TRANSFERBALLERROR. CExtPotRouter routes the
 * external pots the same way.
 */
public class CBallRouter extends ProcessorTemplate {

	@Override
	protected boolean process() throws Exception {
		if (ident.memqball == null) return false;
		Ball ball = ident.memqball.pop();
		if (ball == null) return false;
		TreeSet<String> sts = storeTypes(ident, ball.getType());
		if (sts.isEmpty()) {
			logg.min("CBallRouter: ball " + ball.getId() + " of type " + ball.getType() + " is linked to no store type, dropped");
			return true;
		}
		route(ident, ball, "BALL", ball.getId(), ball.getMessageid(), sts);
		return true;
	}

	/**
	 * The store types a ball type reaches through its pot types.
	 */
	static TreeSet<String> storeTypes(Ident ident, String balltype) {
		TreeSet<String> pottypes = new TreeSet<String>();
		for (BallTypePotTypeLink l : ident.configRepo.getBplinks()) {
			if (l.getBalltype().equals(balltype)) pottypes.add(l.getPottype());
		}
		return storeTypesOfPotTypes(ident, pottypes);
	}

	static TreeSet<String> storeTypesOfPotTypes(Ident ident, Set<String> pottypes) {
		TreeSet<String> ret = new TreeSet<String>();
		for (PotTypeStoreTypeLink l : ident.configRepo.getPslinks()) {
			if (pottypes.contains(l.getPottype())) ret.add(l.getStoretype());
		}
		return ret;
	}

	/**
	 * Saves the ball or external pot in the catcher databases and sends TRANSFER<entity> with the
	 * param <entity>ID to each store type, with the retries; a failure raises TRANSFER<entity>ERROR.
	 *
	 * @param entity BALL or POT
	 */
	static void route(Ident ident, Object o, String entity, String id, String messageid, TreeSet<String> storetypes) throws InterruptedException {
		EntityRepo er = ident.eru.getErStandardCatcher(ident.getSysId(), Constants2.DBDEFAULTCONNECT);
		boolean saved = false;
		for (int cycle = 0; cycle < ConstantParams.extpotballpassDBMAXCYCLES && !saved; cycle++) {
			if (cycle > 0) randomWait();
			saved = er.hasConnections() && er.save(o, true);
		}
		String dbids = String.join(",", er.getConnections());
		er.destroy();
		if (!saved) {
			error(ident, entity, id, messageid, "", dbids, "SAVE", "cannot save " + entity + " " + id + " in the catcher databases [" + dbids + "]");
			return;
		}

		// A BUNCH takes every message itself (InternalMessageUtil.send), so it is told once
		if (ident.getSysType().equals("BUNCH")) storetypes = new TreeSet<String>(Set.of(storetypes.first()));
		for (String st : storetypes) {
			boolean sent = false;
			for (int t = 0; t < ConstantParams.transfertPotBallMaxTry && !sent; t++) {
				if (t > 0) randomWait();
				InternalMessage msg = new InternalMessage();
				msg.setMsgtype("TRANSFER" + entity);
				msg.addparam(entity + "ID", id);
				sent = ident.imu.send("STORETYPE", st, msg, false, true);
			}
			if (sent) ident.logg.imsgsnd(where(entity) + ": " + entity + " " + id + " announced to store type " + st);
			else error(ident, entity, id, messageid, st, dbids, "TRANSFER", "no store of store type " + st + " took " + entity + " " + id);
		}
	}

	private static String where(String entity) {
		return entity.equals("BALL") ? "CBallRouter" : "CExtPotRouter";
	}

	private static void randomWait() throws InterruptedException {
		Thread.sleep(ThreadLocalRandom.current().nextLong(1L, ConstantParams.extpotballpassDBWAIT + 1));
	}

	/**
	 * Reports TRANSFERBALLERROR or TRANSFERPOTERROR to the REGIO, with the params of the error
	 * messages of plug-ins (ExternalClassUtil).
	 */
	private static void error(Ident ident, String entity, String id, String messageid, String storetype, String dbids, String errortype, String info) {
		ident.logg.error(where(entity), info, null);
		InternalMessage msg = new InternalMessage();
		msg.setMsgtype("TRANSFER" + entity + "ERROR");
		msg.addparam("SYSTYPE", ident.getSysType());
		msg.addparam("SYSTEMID", ident.getSysId());
		msg.addparam("DBID", dbids);
		msg.addparam("DBSTATUS", "");
		msg.addparam("DBERRORTYPE", errortype);
		msg.addparam("DBERRORINFO", info);
		msg.addparam("SYSTEMNAME", ident.getSysName());
		msg.addparam("ENTITYTYPE", entity);
		msg.addparam("POTID", entity.equals("POT") ? id : "");
		msg.addparam("BALLID", entity.equals("BALL") ? id : "");
		msg.addparam("MESSAGEID", messageid);
		msg.addparam("STORETYPE", storetype);
		ident.dbutil.errorTrigger(msg);
	}
}
