package sygr.pots.app.service.store.engine;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ThreadLocalRandom;

import sygr.pots.app.model.diag.DiagProcess;
import sygr.pots.app.model.queue.MemQueueObjectExtPotIn;
import sygr.pots.app.model.trans.ExternalPot;
import sygr.pots.app.model.trans.InternalMessage;
import sygr.pots.app.repository.EntityRepo;
import sygr.pots.app.service.common.engine.ProcessorTemplate;
import sygr.pots.app.service.common.engine.TransLockManager;
import sygr.pots.app.util.ConstantParams;
import sygr.pots.app.util.Constants2;
import sygr.pots.app.util.ExternalHelperUtil;
import sygr.pots.extensions.Attr;
import sygr.pots.extensions.Pot;
import sygr.pots.extensions.PotType;

/**
 * POTCONVERTER: turns a pot that came in from outside into a pot of its type. It takes a pot id
 * from ident.memqextpotin, reads the ExternalPot from the catcher databases and saves it in the
 * store type databases: over the pot of the same type with the same five match keys and values
 * when there is one (held through the TransLockManager), otherwise as a new pot with the id of
 * the external pot and its origin (message and system), which like every new pot is also saved
 * as its Oripot. The attributes sent replace those of the pot of the same name; a new pot starts
 * with the attributes of its pot type.
 */
public class PotConverter extends ProcessorTemplate {

	// Guards the repositories, which the diagnostics check (and destroy) from another thread
	private final Object repolock = new Object();
	private EntityRepo storeer = null;
	private HashMap<String, EntityRepo> catcherers = null;

	// Set when the repositories must be built anew before the next use
	private volatile boolean newrepos = true;

	@Override
	protected boolean process() throws Exception {
		if (ident.memqextpotin == null) {
			return false;
		}
		MemQueueObjectExtPotIn in = ident.memqextpotin.pop();
		if (in == null) {
			return false;
		}
		synchronized (repolock) {
			if (newrepos) {
				openRepos();
			}
			ExternalPot ext = readExternalPot(in.getId());
			if (ext == null) {
				logg.error("PotConverter", "external pot " + in.getId() + " not found in the catcher databases, dropped", null);
				return true;
			}
			ArrayList<PotType> pts = storeer.readPotTypeBy("pottype", ext.getPottype());
			if (pts.size() == 0) {
				logg.error("PotConverter", "external pot " + ext.getId() + " has the unknown pot type " + ext.getPottype() + ", dropped", null);
				return true;
			}
			if (!convert(ext, pts.get(0))) {
				ident.memqextpotin.push(in);
			}
		}
		return true;
	}

	/**
	 * Builds the repositories anew on changes of the systems, databases or their links.
	 */
	@Override
	public void reloadConfig(InternalMessage msg) {
		if (msg == null) {
			return;
		}
		if (msg.hasparam("CONFIGCHANGEALL") || msg.hasparam("CONFIGCHANGESYSTEM") || msg.hasparam("CONFIGCHANGEDB") || msg.hasparam("CONFIGCHANGECATCHERDBLINK")
				|| msg.hasparam("CONFIGCHANGESTORETYPEDBLINK") || msg.hasparam("CONFIGCHANGESTORETYPE")) {
			newrepos = true;
			logg.potcvtconf(name + "-" + index + ": repositories are built anew before the next pot");
		}
	}

	/**
	 * The diagnostics of the thread, with the check of its store type and catcher repositories and
	 * of the lock manager (DiagUtil.helpDiagStoreProcesses).
	 */
	@Override
	public DiagProcess diagnostics() {
		DiagProcess ret = super.diagnostics();
		if (ident == null || ident.diagutil == null) {
			return ret;
		}
		synchronized (repolock) {
			if (newrepos) {
				openRepos();
			}
			Stamper.merge(ret, ident.diagutil.helpDiagStoreProcesses(getClass().getSimpleName(), storeer, TransLockManager.of(ident), catcherers));
			// The check destroys the catcher repositories it compared
			newrepos = true;
		}
		return ret;
	}

	// ---------------------------------------------------------------------------------------
	// Conversion
	// ---------------------------------------------------------------------------------------

	/**
	 * Saves the external pot as a new pot or over the pot with its match keys.
	 *
	 * @return false when the existing pot stayed locked; the pot is then tried again later
	 */
	private boolean convert(ExternalPot ext, PotType pt) throws InterruptedException {
		ArrayList<Pot> found = storeer.readPotBy("pottype", ext.getPottype(), "matchkey0", ext.getMatchkey0(), "matchval0", ext.getMatchval0(), "matchkey1",
				ext.getMatchkey1(), "matchval1", ext.getMatchval1(), "matchkey2", ext.getMatchkey2(), "matchval2", ext.getMatchval2(), "matchkey3",
				ext.getMatchkey3(), "matchval3", ext.getMatchval3(), "matchkey4", ext.getMatchkey4(), "matchval4", ext.getMatchval4());

		if (found.size() == 0) {
			Pot pot = new Pot();
			pot.setId(ext.getId());
			pot.setType(ext.getPottype());
			pot.setMatchkey0(ext.getMatchkey0());
			pot.setMatchval0(ext.getMatchval0());
			pot.setMatchkey1(ext.getMatchkey1());
			pot.setMatchval1(ext.getMatchval1());
			pot.setMatchkey2(ext.getMatchkey2());
			pot.setMatchval2(ext.getMatchval2());
			pot.setMatchkey3(ext.getMatchkey3());
			pot.setMatchval3(ext.getMatchval3());
			pot.setMatchkey4(ext.getMatchkey4());
			pot.setMatchval4(ext.getMatchval4());
			pot.setFixed(ident.attrUtil.deepCopyAttr(pt.getFixed()));
			pot.setFlexi(ident.attrUtil.deepCopyAttr(pt.getFlexi()));
			pot.setCreated(Instant.now());
			pot.setMessageid(ext.getMessageid());
			pot.setSourcesysid(ext.getSourcesysid());
			take(pot, ext);
			if (storeer.save(pot, true)) {
				storeer.save(new ExternalHelperUtil(ident, storeer, new HashMap<String, EntityRepo>(), new HashMap<String, EntityRepo>()).deepCopyPotToOripot(pot), true);
			}
			logg.potcvtdebugc("PotConverter: external pot " + ext.getId() + " saved as new pot of type " + pot.getType());
			return true;
		}

		ArrayList<String> held = new ArrayList<String>();
		held.add(found.get(0).getId());
		TransLockManager tlm = TransLockManager.of(ident);
		if (!tlm.hold(held)) {
			return false;
		}
		try {
			ArrayList<Pot> l = storeer.readPotBy("id", held.get(0));
			if (l.size() > 0) {
				take(l.get(0), ext);
				storeer.save(l.get(0), true);
				logg.potcvtdebugc("PotConverter: external pot " + ext.getId() + " saved over pot " + held.get(0));
			}
		} finally {
			tlm.release(held);
		}
		return true;
	}

	/**
	 * Copies the content of the external pot onto the pot: properties, the attributes sent, and
	 * status and flags when they are given.
	 */
	private void take(Pot pot, ExternalPot ext) {
		pot.setProp0(ext.getProp0());
		pot.setProp1(ext.getProp1());
		pot.setProp2(ext.getProp2());
		pot.setProp3(ext.getProp3());
		pot.setProp4(ext.getProp4());
		pot.setProp5(ext.getProp5());
		pot.setProp6(ext.getProp6());
		pot.setProp7(ext.getProp7());
		pot.setProp8(ext.getProp8());
		pot.setProp9(ext.getProp9());
		putNodes(pot.getFixed(), ext.getFixed());
		putNodes(pot.getFlexi(), ext.getFlexi());
		if (!ext.getPotstatus().equals("")) {
			pot.setPotstatus(ext.getPotstatus());
		}
		if (!ext.getFlags().equals("")) {
			pot.setFlags(ext.getFlags());
		}
		pot.setModified(Instant.now());
	}

	private void putNodes(Attr target, Attr sent) {
		target.getNodes().putAll(ident.attrUtil.deepCopyAttr(sent).getNodes());
	}

	// ---------------------------------------------------------------------------------------
	// Repositories
	// ---------------------------------------------------------------------------------------

	/**
	 * Reads the external pot from the catcher databases. One not found yet is read again after a
	 * short random wait, at most ConstantParams.extpotballpassDBMAXCYCLES times.
	 */
	private ExternalPot readExternalPot(String id) throws InterruptedException {
		for (int cycle = 0; cycle < ConstantParams.extpotballpassDBMAXCYCLES; cycle++) {
			for (EntityRepo er : catcherers.values()) {
				ArrayList<ExternalPot> l = er.readExternalPotBy("id", id);
				if (l.size() > 0) {
					return l.get(0);
				}
			}
			Thread.sleep(ThreadLocalRandom.current().nextLong(1L, ConstantParams.extpotballpassDBWAIT + 1));
		}
		return null;
	}

	private void openRepos() {
		if (storeer != null) {
			storeer.destroy();
		}
		if (catcherers != null) {
			for (EntityRepo er : catcherers.values()) {
				er.destroy();
			}
		}
		storeer = ident.eru.getErStandardStoreType(ident.getStoreType(), Constants2.DBDEFAULTCONNECT);
		catcherers = new HashMap<String, EntityRepo>();
		for (String sysid : ident.configRepo.catchers(true, 0)) {
			catcherers.put(sysid, ident.eru.getErStandardCatcher(sysid, Constants2.DBDEFAULTCONNECT));
		}
		newrepos = false;
		logg.potcvtconf(name + "-" + index + ": store type " + ident.getStoreType() + " on " + storeer.getConnections() + ", catchers " + catcherers.keySet());
	}
}
