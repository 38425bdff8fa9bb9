/*
 * Holds the running system's identity and every shared component, building them in a fixed order
 * and tearing them down again. The constructor builds logging, parameter, database and utility
 * objects, reads the SysIdent through dbutil, and calls startup only when a system id is present.
 * startup runs the upgrade, creates ConfigRepo, and creates the queues and ProcessorRunners that
 * the system type asks for. It then marks this system ACTIVE in the config database, loads
 * registration info and messages REGIO or all systems. reloadConfig, pause, restart, repair and
 * the PreDestroy destroy then act on whichever components exist, and every helper gets this
 * instance and reaches the others through its public fields.
 */
package sygr.pots.app.util;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import javax.annotation.PreDestroy;

import sygr.pots.app.model.LogFlags;
import sygr.pots.app.model.SysIdent;
import sygr.pots.app.model.UpgradeResult;
import sygr.pots.app.model.config.ConfigSysParams;
import sygr.pots.app.model.config.ConfigSystems;
import sygr.pots.app.model.queue.MemQueueObjectBallIn;
import sygr.pots.app.model.queue.MemQueueObjectExtPotIn;
import sygr.pots.app.model.trans.ExternalPot;
import sygr.pots.app.model.trans.InternalMessage;
import sygr.pots.app.model.trans.RegistrationInfo;
import sygr.pots.app.model.trans.SysLog;
import sygr.pots.app.model.trans.WorkItem;
import sygr.pots.app.repository.ConfigRepo;
import sygr.pots.app.repository.EntityRepo;
import sygr.pots.app.service.catcher.engine.CActiveReaderRunner;
import sygr.pots.app.service.catcher.engine.CBallRouter;
import sygr.pots.app.service.catcher.engine.CExtPotRouter;
import sygr.pots.app.service.catcher.engine.CMessageConverter;
import sygr.pots.app.service.catcher.engine.CMessageTranslator;
import sygr.pots.app.service.common.AlertFramework;
import sygr.pots.app.service.common.engine.MemoryQueue;
import sygr.pots.app.service.common.engine.PotLocker;
import sygr.pots.app.service.common.engine.ProcessorRunner;
import sygr.pots.app.service.common.engine.ProcessorTemplate;
import sygr.pots.app.service.common.engine.Scheduler;
import sygr.pots.app.service.store.engine.PotConverter;
import sygr.pots.app.service.store.engine.Stamper;
import sygr.pots.app.service.store.engine.Worker;
import sygr.pots.extensions.Ball;
import sygr.pots.extensions.MemQueueObjectAnyMessage;
import sygr.pots.extensions.SyncMessage;

/**
 * Store and catcher fields stay null on system types that do not create them, and so does
 * everything startup builds while the system is unconfigured. This is why reloadConfig, destroy
 * and repair test each component for null before calling it.
 */
public class Ident {
	// SYSTEM VERSION
	public int version = 230927;
	/**
	 * version is written into this system's ConfigSystems row near the end of startup.
	 * displayversion is only handed out by getDisplayversion.
	 */
	public String displayversion = "1.2";
	
	/**
	 * Replaced in the constructor by the mapper passed in, so this default instance is used only
	 * until the constructor's first line runs.
	 */
	public ObjectMapper objectMapper = new ObjectMapper();
	/**
	 * Replaced in the constructor by the result of readConfigJson unless that is null, and
	 * setSysIdent ignores null. The getSys* getters therefore dereference it without a check.
	 */
	private SysIdent sysIdent = new SysIdent();

	/**
	 * ProcessorTemplates that registered themselves. Every add, remove and iteration happens while
	 * holding this instance's monitor, because ArrayList has no synchronization of its own.
	 */
	public ArrayList<ProcessorTemplate> processors = new ArrayList<ProcessorTemplate>();

	/**
	 * Re-entry guard for startup. It is tested and set together inside synchronized(this), so a
	 * second caller sees true and returns at once.
	 */
	private volatile boolean startuprunning = false;

	/**
	 * Replaced by initializeReginfo; checkManualChanges may then set its cheating flag.
	 */
	public RegistrationInfo reg = new RegistrationInfo();

	// INIT UTIL OBJECTS
	public DbUtil dbutil = null;
	public DbFixUtil dbfxu = null;
	public EntityRepoUtil eru = null;
	/**
	 * Used only in startup, for upgrade() before ConfigRepo exists and saveResults() after it
	 * does.
	 */
	private UpgradeUtil upgradeutil = null;
	/**
	 * Created in startup rather than the constructor, so it is null while the system is
	 * unconfigured.
	 */
	public AttrUtil attrUtil = null;
	public MasterDataPtUtil mdPtUtil = null;
	public MasterDataBtUtil mdBtUtil = null;
	public MasterDataAtUtil mdAtUtil = null;
	public DiagUtil diagutil = null;
	public MasterDataPluginUtil mdPlUtil = null;
	public MasterDataLinkUtil mdLkUtil = null;
	public RuleMainUtil rmUtil = null;
	
	public UserUtil userUtil = null;
	public BusinessParamUtil bputil = null;

	// INIT MEMORY QUEUES
	public MemoryQueue<MemQueueObjectExtPotIn> memqextpotin = null;
	/**
	 * The syslog queue is created in the constructor. The ExtPotIn and BallIn queues are created
	 * in startup for every type, the WorkItem queue only for STORE or BUNCH, and the AnyMessage,
	 * Sync, ExternalPot and Ball queues only for CATCHER or BUNCH.
	 */
	public MemoryQueue<MemQueueObjectBallIn> memqballin = null;
	public MemoryQueue<MemQueueObjectAnyMessage> memqanymsg = null;
	public MemoryQueue<SyncMessage> memqsync = null;
	public MemoryQueue<SysLog> memqsyslog = null;
	public MemoryQueue<ExternalPot> memqextpot = null;
	public MemoryQueue<Ball> memqball = null;
	public MemoryQueue<WorkItem> memqworkitem = null;

	// MESSAGE TRANSLATOR
	public CMessageTranslator mestran = null;

	// POT LOCKER
	public PotLocker potlocker = null;
	
	// UTILS
	public JspUtil jspUtil = null;
	public LogUtil logg = null;
	/**
	 * Shared flag set. startup switches a block of flags on and later off, and updateLogFlags
	 * overwrites its content from a RELOADCONFIG message.
	 */
	public LogFlags lf = null;
	public AuthUtil au = null;
	public ExternalClassUtil exu = null;	
	public ReportingWebUtil rwu = null;
	public AlertUtil alertUtil = null;
	public DownloadUtil dldutil = null;
	public WebSymbols ws = null;
	public MessageProcessUtil mpu = null;

	/**
	 * Both flags are written under the monitor and are volatile, so threads that read them without
	 * locking see the latest value.
	 */
	public volatile boolean inSystemShutdown = false;
	public volatile boolean systemPaused = false;

	/**
	 * These defaults are overwritten in the constructor by values read through spu.
	 */
	public boolean acceptselfcertificate = true;
	public boolean logusefile = false;
	public boolean techlog = false;
	public boolean logerrortodb = false;

	URL url = getClass().getClassLoader().getResource("/config.json");
	File file = null;

	/**
	 * Set from the system id in the constructor, forced to true near the end of a successful
	 * startup, and changeable through setConfigured.
	 */
	private boolean configured = false;
	
	// ALL CONFIG TABLES
	public ConfigRepo configRepo = null;

	// ALERTING
	public AlertFramework alertFramework = null;

	// ALL PROCESSOR RUNNERS
	public ProcessorRunner<Worker> prworker = null;
	/**
	 * Runners for the store types (worker, stamper, pot converter) and the catcher types (ball
	 * router, ext-pot router, message converter). Each is created with its processor class and a
	 * fixed name.
	 */
	public ProcessorRunner<Stamper> prstamper = null;
	public ProcessorRunner<PotConverter> prpotconverter = null;
	public ProcessorRunner<CBallRouter> prcballrouter = null;
	public ProcessorRunner<CExtPotRouter> prcextpotrouter = null;
	public ProcessorRunner<CMessageConverter> prcmessageconverter = null;

	/**
	 * Created in startup for every system type; arrunner is only read here, never assigned.
	 */
	public Scheduler scheduler = null;
	public CActiveReaderRunner arrunner = null;
	
	public InternalMessageUtil imu = null;
	
	public ConfigDbUtil configdbutil = null;
	public ConfigSysUtil configsysutil = null;
	public ConfigGenParUtil configgenparutil = null;
	
	/**
	 * Built before the boolean parameters below are read, since they are read through it.
	 */
	public SystemParamUtil spu = null;

	// SOME SYSTEM PARAMETERS
	public boolean contentInitStressTest = true;
	public boolean multidbbackgroundsave = false;
	public boolean dbkeepconnection = true;
	public boolean dbfixhash = true;
	public boolean dbinitsecure = true;
	

	/**
	 * Order matters here: memqsyslog and lf come before LogUtil, and spu before the parameter
	 * reads. dbutil must exist before readConfigJson, and eru and upgradeutil are needed later by
	 * startup.
	 */
	public Ident(ObjectMapper om) {
		objectMapper = om;

		memqsyslog = new MemoryQueue<SysLog>();

		lf = new LogFlags();
		logg = new LogUtil(this);

		spu = new SystemParamUtil(this);
		au = new AuthUtil(this);
		imu = new InternalMessageUtil(this);

		dbutil = new DbUtil(this);
		eru = new EntityRepoUtil(this);
		upgradeutil = new UpgradeUtil(this);

		ws = new WebSymbols();

		
		// The ident and min log flags are switched on here, before the first logg.ident call
		// below.
		lf.switchIdent(true);
		lf.switchMin(true);
		logg.ident("*********************************************************");
		logg.ident("*********************************************************");
		logg.ident("************     Starting Ident     *********************");
		logg.ident("*********************************************************");
		logg.ident("*********************************************************");
		
		// Each field is read by parameter name through spu and replaces the initializer value.
		acceptselfcertificate = spu.getBoolean("acceptselfcertificate");
		contentInitStressTest = spu.getBoolean("contentinitstresstest");
		logusefile = spu.getBoolean("logusefile");
		logerrortodb = spu.getBoolean("logerrortodb");
		techlog = spu.getBoolean("techlog");
		multidbbackgroundsave = spu.getBoolean("multidbbackgroundsave");
		dbkeepconnection = spu.getBoolean("dbkeepconnection");
		dbfixhash = spu.getBoolean("dbfixhash");
		dbinitsecure = spu.getBoolean("dbinitsecure");
		// The tmplog parameter goes straight into the shared log flags instead of into a field.
		lf.switchTmp(spu.getBoolean("tmplog"));
		
		// CREATE THE UTIL OBJECTS
		configdbutil = new ConfigDbUtil(this);
		configsysutil = new ConfigSysUtil(this);
		configgenparutil = new ConfigGenParUtil(this);
		mdPlUtil = new MasterDataPluginUtil(this);
		userUtil = new UserUtil(this);		
		mdPtUtil = new MasterDataPtUtil(this);
		mdBtUtil = new MasterDataBtUtil(this);
		mdAtUtil = new MasterDataAtUtil(this);
		mdLkUtil = new MasterDataLinkUtil(this);		
		rmUtil = new RuleMainUtil(this);
		
		jspUtil = new JspUtil(this);
		alertUtil = new AlertUtil(this);
		bputil = new BusinessParamUtil(this);
		dldutil = new DownloadUtil(this);
		
		diagutil = new DiagUtil(this);
		dbfxu = new DbFixUtil(this);

		// A null result is replaced with an empty SysIdent so that the getSysId/getSysType calls
		// below and in startup have an object to read.
		sysIdent = dbutil.readConfigJson();

		if (sysIdent == null) {
			sysIdent = new SysIdent();
		}

		logg.ident("SysIdent OK");
		logg.ident(sysIdent.toString());

		// The system id alone decides the path. An empty id leaves configured false, skips startup
		// and only switches on the init log flag; a non-empty id calls startup from inside the
		// constructor. startup is public, so it can still be called later.
		if (sysIdent.getSysid().equals("")) {
			configured = false;
		} else {
			configured = true;
		}

		if (configured) {
			logg.ident("System is configured, calling Startup");
			startup();
		} else {
			logg.ident("System is not configured, going to idle");
			lf.switchInit(true);
		}
	}

	/**
	 * Builds and starts everything for the configured system type, in an order where each step
	 * finds what earlier steps created. Only one run can be active, through startuprunning.
	 */
	public void startup() {
		synchronized (this) {
			// Check and set happen in the same synchronized block, so two concurrent callers
			// cannot both get past this point.
			if (startuprunning) {
				logg.ident("Ident.startup: currently running, exit");
				return;
			}
			logg.ident("Ident.startup: lock startup");
			startuprunning = true;
		}
		logg.ident("Ident startup...");

		// UPGRADE THE SYSTEM
		UpgradeResult ures = upgradeutil.upgrade();
		
		if (ures == null) {
			logg.error("", "***** SYSTEM UPGRADE WAS UNSUCCESSFUL, EMERGENCY STOP *****", null);
			startuprunning = false;
			return;
		}
		
		if (ures.fatalupgradeerror) {
			logg.error("", "***** SYSTEM UPGRADE WAS UNSUCCESSFUL, EMERGENCY STOP *****", null);
			startuprunning = false;
			return;
		}
		
		// CREATE CONFIG REPO
		logg.ident("Create ConfigRepo");
		// Created only after a successful upgrade, and its results are saved right after this.
		configRepo = new ConfigRepo(this);

		// NOW WE CAN SHOW RESULTS OF THE UPGRADE PROCESS
		upgradeutil.saveResults(ures);

		logg.ident("System name = " + getSysName());
		logg.ident("System type = " + getSysType());

		// SWITCH ON MOST LOGS IN THIS TIME
		logg.ident("Switching on some useful logs for startup");
		// These flags are switched on for the length of startup and switched off in the same
		// sequence once the ACTIVE status has been written.
		lf.switchPrcrunner(true);
		lf.switchPrcrunnerw(true);
		lf.switchMsgcnvconf(true);
		lf.switchMsgcnvdebugc(true);
		lf.switchBallrtrconf(true);
		lf.switchBallrtrdebugc(true);
		lf.switchExtpotrtrconf(true);
		lf.switchExtpotrtrdebugc(true);
		lf.switchPotcvtconf(true);
		lf.switchPotcvtdebugc(true);
		lf.switchStamperconf(true);
		lf.switchStamperdebugc(true);
		lf.switchWorkerconf(true);
		lf.switchWorkerdebugc(true);
		lf.switchImsgsnd(true);
		lf.switchImsgrcv(true);
		lf.switchScheduler(true);
		lf.switchRepair(true);
		lf.switchWatchconf(true);
		lf.switchErconf(true);
		lf.switchQueueconf(true);
		lf.switchErconf(true);

		// CREATE AttrUtil
		logg.ident("Create AttrUtil");
		// AttrUtil, AlertFramework, ExternalClassUtil, the two inbound queues and PotLocker are
		// created for every system type.
		attrUtil = new AttrUtil(this);
		
		// CREATE ALERT FRAMEWORK
		logg.ident("Create AlertFramework");
		alertFramework = new AlertFramework(this);

		// CREATE EXTERNAL CLASS UTIL
		logg.ident("Create ExternalClassUtil");
		exu = new ExternalClassUtil(this);
		
		
		// CREATE MEMORY QUEUE FOR EXTERNALPOT INTERNAL MESSAGES
		logg.ident("Create ExternalPotIn memory queue");
		memqextpotin = new MemoryQueue<MemQueueObjectExtPotIn>();
		logg.ident("Create BallIn memory queue");
		memqballin = new MemoryQueue<MemQueueObjectBallIn>();

		// CREATE POTLOCKER
		logg.ident("Create PotLocker");
		potlocker = new PotLocker(this);

		// *************************************************************************
		// *****           STORE OBJECTS                                       *****
		// *************************************************************************
		if (getSysType().equals("BUNCH") || getSysType().equals("STORE")) {
			// BUNCH passes both this check and the catcher check below. For example, STORE gets
			// the worker, stamper and pot converter runners, CATCHER gets the three catcher
			// runners, and BUNCH gets all six.
			logg.ident("Creating Store queues and processors");
			// CREATE MEMORY QUEUE
			logg.ident("Create WorkItem memory queue");
			memqworkitem = new MemoryQueue<WorkItem>();
			
			// CREATE STORE PROCESSORS
			logg.ident("Create Worker threads");
			// Each runner field is assigned while holding the same monitor that guards
			// startuprunning and the processors list.
			synchronized (this) {
				prworker = new ProcessorRunner(sygr.pots.app.service.store.engine.Worker.class, "WORKER", this);
			}
			
			logg.ident("Create Stamper threads");
			synchronized (this) {
				prstamper = new ProcessorRunner(sygr.pots.app.service.store.engine.Stamper.class, "STAMPER", this);
			}

			logg.ident("Create PotConverter threads");
			synchronized (this) {
				prpotconverter = new ProcessorRunner(sygr.pots.app.service.store.engine.PotConverter.class, "POTCONVERTER", this);
			}
		}

		// *************************************************************************
		// *****           CATCHER OBJECTS                                       *****
		// *************************************************************************
		if (getSysType().equals("BUNCH") || getSysType().equals("CATCHER")) {
			// The four catcher queues, the message translator and MessageProcessUtil are created
			// before the three catcher runners.
			logg.ident("Creating Catcher queues and processors");
			
			// CREATE MEMORY QUEUES AND OTHER OBJECTS
			logg.ident("Create AnyMessage memory queue");
			memqanymsg = new MemoryQueue<MemQueueObjectAnyMessage>();
			logg.ident("Create Sync memory queue");
			memqsync = new MemoryQueue<SyncMessage>();
			logg.ident("Create ExternalPot memory queue");
			memqextpot = new MemoryQueue<ExternalPot>();
			logg.ident("Create Ball memory queue");
			memqball = new MemoryQueue<Ball>();
			logg.ident("Create Message Translator");
			mestran = new CMessageTranslator(this);
			// CREATE THE MESSAGE PROCESSOR UTIL
			logg.ident("Create MessageProcessUtil");
			mpu = new MessageProcessUtil(this);
			
			// CREATE CATCHER PROCESSORS
			logg.ident("Create BallRouter threads");
			synchronized (this) {
				prcballrouter = new ProcessorRunner(CBallRouter.class, "CBALLROUTER", this);
			}

			logg.ident("Create ExtPotRouter threads");
			synchronized (this) {
				prcextpotrouter = new ProcessorRunner(CExtPotRouter.class, "CEXTPOTROUTER", this);
			}

			logg.ident("Create MessageConverter threads");
			synchronized (this) {
				prcmessageconverter = new ProcessorRunner(CMessageConverter.class, "CMESSAGECONVERTER", this);
			}
		}

		// *************************************************************************
		// *****           ACTIVEREADER OBJECTS                                *****
		// *************************************************************************
		if (getSysType().equals("BUNCH") || getSysType().equals("CATCHER")) {
			logg.ident("(Active readers not implemented yet, skipping...)");
		}

		/*
		 * *************************************************************************
		 * ***** SCHEDULER RUNNER *****
		 * *************************************************************************
		 */
		logg.ident("Starting scheduled jobs");
		// Created for every system type, after the type-specific components.
		scheduler = new Scheduler(this);

		// *************************************************************************
		// *****           REGIO OBJECTS                                       *****
		// *************************************************************************
		if (getSysType().equals("REGIO") || getSysType().equals("BUNCH")) {
			logg.ident("Regio system is up and running");
		}

		/* *************************************************************************
		 * *************************************************************************
		 * ********** REPORTING **********
		 * *************************************************************************
		 * *************************************************************************
		 */
		if (getSysType().equals("REPORTER") || getSysType().equals("BUNCH")) {
			logg.ident("Reporter system is up and running");
		}

		// ReportingWebUtil exists only for REPORTER, BUNCH and CATCHER, so rwu stays null on STORE
		// and REGIO systems.
		if (getSysType().equals("REPORTER") || getSysType().equals("BUNCH") || getSysType().equals("CATCHER")) {
			rwu = new ReportingWebUtil(this);
		}



		//===================================================================================
		// FINAL STARTUP ACTIONS
		//===================================================================================
		configured = true;

		// UPDATE STATUS IN OTHER SYSTEMS
		logg.min("Setting own status to ACTIVE in all active databases");
		// Reads this system's rows by sysid through the default connection and updates only the
		// first one, to ACTIVE with the current version. An exception from this update is caught
		// and ignored, so startup continues either way.
		EntityRepo er = eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		ArrayList<ConfigSystems> csl = er.readConfigSystemsBy("sysid", getSysId());
		if (csl != null && csl.size() > 0) {
			try {
				ConfigSystems cs = csl.get(0);
				cs.setSysstatus("ACTIVE");
				cs.setVersion(version);
				er.save(cs, true);
			} catch (Exception e) {
			}
		}
		// The repository is released whether or not a row was found.
		er.destroy();

		logg.ident("Switching off extensive startup logging");
		// SWITCH OFF MOST LOGS IN THIS TIME
		lf.switchPrcrunner(false);
		lf.switchPrcrunnerw(false);
		lf.switchMsgcnvconf(false);
		lf.switchMsgcnvdebugc(false);
		lf.switchBallrtrconf(false);
		lf.switchBallrtrdebugc(false);
		lf.switchExtpotrtrconf(false);
		lf.switchExtpotrtrdebugc(false);
		lf.switchPotcvtconf(false);
		lf.switchPotcvtdebugc(false);
		lf.switchStamperconf(false);
		lf.switchStamperdebugc(false);
		lf.switchWorkerconf(false);
		lf.switchWorkerdebugc(false);
		lf.switchImsgsnd(false);
		lf.switchImsgrcv(false);
		lf.switchScheduler(false);
		lf.switchRepair(false);
		lf.switchWatchconf(false);
		lf.switchErconf(false);
		lf.switchQueueconf(false);
		lf.switchErconf(false);
		
		// Get registration information
		initializeReginfo();

		// Inform regio about status change
		if (!getSysType().equals("REGIO") && !getSysType().equals("BUNCH")) {
			// Exactly one of the two branches below runs for any type. REGIO and BUNCH broadcast
			// NEWREGIO instead of reporting to REGIO.
			logg.ident("Sending SYSSTATUS_CHANGED - ACTIVE message to Regio");
			InternalMessage msg = new InternalMessage();
			msg.setMsgtype("SYSSTATUS_CHANGED");
			msg.addparam("ACTIVE", "");
			imu.send("REGIO", "", msg, false, false);
		}

		// Inform all systems on the new Regio
		if (getSysType().equals("REGIO") || getSysType().equals("BUNCH")) {
			logg.ident("Sending NEWREGIO message to all systems");
			InternalMessage msg = new InternalMessage();
			msg.setMsgtype("NEWREGIO");
			imu.send("ALL", "", msg, true, false);
			
			InternalMessage msg2 = new InternalMessage();
			msg2.setMsgtype("RELOADCONFIG");
			msg2.addparam("CONFIGCHANGEALL", "");
			// This reload message is built locally and passed straight to reloadConfig, not sent,
			// so this instance reloads with CONFIGCHANGEALL.
			reloadConfig(msg2);
		}

		// Cleared only after every step has run, so startup cannot be re-entered while a run is
		// still in progress.
		synchronized (this) {
			logg.ident("Ident.startup: unlock startup");
			startuprunning = false;
		}

		logg.ident("*********************************************************");
		logg.ident("*********************************************************");
		logg.ident("**********     System startup completed    **************");
		logg.ident("*********************************************************");
		logg.ident("*********************************************************");
	}

	/**
	 * Reads the volatile flag without taking the lock.
	 */
	public boolean getStartuprunning() {
		return startuprunning;
	}

	/**
	 * A null argument is ignored, which keeps sysIdent non-null for the getters.
	 */
	public void setSysIdent(SysIdent si) {
		if (si != null) {
			sysIdent = si;
		}
	}

	public SysIdent getSysIdent() {
		return sysIdent;
	}

	/**
	 * Changes only the flag; it does not call startup.
	 */
	public void setConfigured(boolean b) {
		configured = b;
	}

	public boolean getConfigured() {
		return configured;
	}

	/**
	 * Handles RELOADCONFIG messages by logging their parameters and forwarding them to each
	 * component that exists, with ConfigRepo first. Log flags and registration info are updated
	 * last.
	 */
	public void reloadConfig(InternalMessage msg) {
		if (msg == null) {
			return;
		}
		// Messages of any other type, or with no parameter map, are ignored without logging.
		if (!msg.getMsgtype().equals("RELOADCONFIG")) {
			return;
		}
		if (msg.getParams() == null) {
			return;
		}

		logg.min("START");

		logg.min("RELOADCONFIG message parameters:");

		if (msg.getParams().entrySet() != null) {

			Iterator<Map.Entry<String, String>> it = msg.getParams().entrySet().iterator();

			if (it != null) {
				while (it.hasNext()) {
					Map.Entry<String, String> pair = it.next();
					// Null entries are skipped, so one bad entry does not stop the parameter log.
					if (pair == null) {
						continue;
					}
					String param = pair.getKey();
					String val = pair.getValue();
					logg.min(param + " = " + val);
				}
			}
		}

		logg.min("End of RELOADCONFIG message parameters");

		if (configRepo != null) {
			configRepo.reloadConfig(msg);
		}

		if (alertFramework != null) {
			alertFramework.reloadConfig(msg);
		}
		
		if (mestran != null) {
			mestran.reloadConfig(msg);
		}

		if (prworker != null) {
			prworker.reloadConfig(msg);
		}

		if (prstamper != null) {
			prstamper.reloadConfig(msg);
		}

		if (prpotconverter != null) {
			prpotconverter.reloadConfig(msg);
		}

		if (prcballrouter != null) {
			prcballrouter.reloadConfig(msg);
		}

		if (prcextpotrouter != null) {
			prcextpotrouter.reloadConfig(msg);
		}

		if (prcmessageconverter != null) {
			prcmessageconverter.reloadConfig(msg);
		}

		// The monitor is held for the whole loop, so registerProcessorTemplate and
		// deregisterProcessorTemplate wait until every template has reloaded.
		if (processors != null) {
			synchronized (this) {
				for (ProcessorTemplate pt : processors) {
					pt.reloadConfig(msg);
				}
			}
		}

		if (scheduler != null) {
			scheduler.reloadConfig(msg);
		}

		if (arrunner != null) {
			arrunner.reloadConfig(msg);
		}

		if (exu != null) {
			exu.reloadConfig(msg);
		}

		if (au != null) {
			au.reloadConfig(msg);
		}

		// These run after the components have reloaded. In particular, initializeReginfo rechecks
		// systems against the ConfigRepo content that was just reloaded.
		if (msg.hasparam("CONFIGCHANGELOGFLAGS")) {
			updateLogFlags(msg);
		}
		
		if (msg.hasparam("CONFIGCHANGEREGKEY")) {
			initializeReginfo();
		}

		logg.min("END");
	}

	/**
	 * Shutdown sequence: set the shutdown flag, mark this system INACTIVE, notify REGIO, then
	 * destroy the scheduler, alerting, the runners and the auth handler, with ConfigRepo last.
	 */
	@PreDestroy
	public void destroy() {
		logg.min("IDENT DESTROY: SYSTEM SHUTDOWN is started - no more log service...");

		synchronized (this) {
			// Set before anything else is torn down, so threads reading the volatile flag see the
			// shutdown as early as possible.
			inSystemShutdown = true;
		}

		// NOW I SET THE SYSTEM'S STATUS INACTIVE IN THE CONFIG DATABASE
		logg.min("Setting own status to INACTIVE in all active databases");
		// Same lookup as in startup, but only the status is changed; the version is left as it is.
		EntityRepo er = eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		ArrayList<ConfigSystems> csl = er.readConfigSystemsBy("sysid", getSysId());
		if (csl != null && csl.size() > 0) {
			try {
				ConfigSystems cs = csl.get(0);
				cs.setSysstatus("INACTIVE");
				er.save(cs, true);
			} catch (Exception e) {
			}
		}
		er.destroy();

		// NOW I SEND MESSAGE TO REGIO ABOUT MY GOIN DOWN
		logg.min("Notifying Regio that system is down");
		InternalMessage msg = new InternalMessage();
		msg.setMsgtype("SYSSTATUS_CHANGED");
		msg.addparam("INACTIVE", "");
		// Sent while the components are still alive, before any of them is destroyed.
		imu.send("REGIO", "", msg, false, false);

		if (scheduler != null) {
			logg.ident("IDENT DESTROY: destroying scheduler");
			scheduler.destroy();
		}

		if (alertFramework != null) {
			logg.ident("IDENT DESTROY: destroying AlertFramework");
			alertFramework.destroy();
		}

		if (prworker != null) {
			logg.ident("IDENT DESTROY: destroying worker runner");
			// An InterruptedException from a runner is logged and the teardown moves on to the
			// next runner, so one failing runner does not block the rest.
			try {
				prworker.destroy();
			} catch (InterruptedException e1) {
				logg.error("", "ERROR:", e1);
			}
		}
		if (prstamper != null) {
			logg.ident("IDENT DESTROY: destroying stamper runner");
			try {
				prstamper.destroy();
			} catch (InterruptedException e1) {
				logg.error("", "ERROR:", e1);
			}
		}
		if (prpotconverter != null) {
			logg.ident("IDENT DESTROY: destroying potconverter runner");
			try {
				prpotconverter.destroy();
			} catch (InterruptedException e) {
				logg.error("", "ERROR:", e);
			}
		}
		if (prcballrouter != null) {
			logg.ident("IDENT DESTROY: destroying ballrouter runner");
			try {
				prcballrouter.destroy();
			} catch (InterruptedException e) {
				logg.error("", "ERROR:", e);
			}
		}
		if (prcextpotrouter != null) {
			logg.ident("IDENT DESTROY: destroying extpotrouter runner");
			try {
				prcextpotrouter.destroy();
			} catch (InterruptedException e1) {
				logg.error("", "ERROR:", e1);
			}
		}
		if (prcmessageconverter != null) {
			logg.ident("IDENT DESTROY: destroying messageconverter runner");
			try {
				prcmessageconverter.destroy();
			} catch (InterruptedException e1) {
				logg.error("", "ERROR:", e1);
			}
		}
		if (arrunner != null) {
			logg.ident("IDENT DESTROY: destroying active reader runner");
			arrunner.destroy();
		}

		if (au != null) {
			logg.ident("IDENT DESTROY: destroying authorization handler");
			au.destroy();
		}
		
		// Destroyed last, after every component that was created after it.
		if (configRepo != null) {
			logg.ident("IDENT DESTROY: destroying ConfigRepo");
			configRepo.destroy();
		}

		logg.min("END");
	}

	/**
	 * Each getter and setter below delegates to sysIdent, which the constructor and setSysIdent
	 * keep non-null.
	 */
	public String getSysId() {
		return sysIdent.getSysid();
	}

	public String getSysName() {
		return sysIdent.getSysname();
	}

	public String getSysType() {
		return sysIdent.getSystype();
	}

	public String getStoreType() {
		return sysIdent.getStoretype();
	}

	public void setSysName(String s) {
		sysIdent.setSysname(s);
	}

	public void setSysType(String s) {
		sysIdent.setSystype(s);
	}

	public void setStoreType(String s) {
		sysIdent.setStoretype(s);
	}

	public int getVersion() {
		return version;
	}
	
	public String getDisplayversion() {
		return displayversion;
	}

	/**
	 * The lock guards the list against the iterations in reloadConfig, pause and restart.
	 * ArrayList.add accepts duplicates, and remove drops only the first equal entry.
	 */
	public void registerProcessorTemplate(ProcessorTemplate pr) {
		if (processors != null) {
			synchronized (this) {
				processors.add(pr);
			}
		}
	}

	public void deregisterProcessorTemplate(ProcessorTemplate pr) {
		if (processors != null) {
			synchronized (this) {
				processors.remove(pr);
			}
		}
	}

	/**
	 * Sets the flag, then pauses only the templates in processors; the ProcessorRunner fields are
	 * not touched here.
	 */
	public void pause() {
		synchronized (this) {
			systemPaused = true;
		}
		if (processors != null) {
			synchronized (this) {
				for (ProcessorTemplate pt : processors) {
					pt.pause();
				}
			}
		}
	}

	/**
	 * Mirror of pause: it clears the flag and restarts each registered template under the same
	 * lock.
	 */
	public void restart() {
		synchronized (this) {
			systemPaused = false;
		}
		if (processors != null) {
			synchronized (this) {
				for (ProcessorTemplate pt : processors) {
					pt.restart();
				}
			}
		}
	}

	/**
	 * Checks again for the parameter, then parses its string into a new LogFlags. That new object
	 * and lf are then passed to copyLogFlagsContent; lf itself is never reassigned.
	 */
	private void updateLogFlags(InternalMessage msg) {
		logg.ident("Log flag update message arrived");
		if (msg == null || msg.getParams() == null) {
			return;
		}
		if (!msg.hasparam("CONFIGCHANGELOGFLAGS")) {
			logg.ident("Message has no log flags parameter, stop");
			return;
		}
		logg.ident("Updating log flags from message");
		LogFlags loclf = new LogFlags();
		logg.convertStringToLogFlags(loclf, msg.readparam("CONFIGCHANGELOGFLAGS"));
		logg.copyLogFlagsContent(loclf, lf);
	}

	/**
	 * PARTREPAIR calls repair on each runner that exists. FULLREPAIR hands off to diagutil, or
	 * logs an error if diagutil is null. Any other value only logs the start line.
	 */
	public void repair(String repairtype) {
		logg.repair("Start system repair: " + repairtype);
		if (repairtype.equals("PARTREPAIR")) {
			logg.repair("Start: processor threads check");
			if (prworker != null) {
				prworker.repair();
			}
			if (prstamper != null) {
				prstamper.repair();
			}
			if (prpotconverter != null) {
				prpotconverter.repair();
			}
			if (prcballrouter != null) {
				prcballrouter.repair();
			}
			if (prcextpotrouter != null) {
				prcextpotrouter.repair();
			}
			if (prcmessageconverter != null) {
				prcmessageconverter.repair();
			}
		}
		if (repairtype.equals("FULLREPAIR")) {
			logg.repair("Start: complete system check");
			if (diagutil == null) {
				logg.repair("ERROR: diagutil null, cannot execute system repair");
			} else {
				diagutil.repair();
			}
		}
	}

	public boolean getDbinitsecure() {
		return dbinitsecure;
	}
	
	/**
	 * Writes a fixed block of error lines; it changes no state and does not stop anything.
	 */
	public void fatalConfigDbError() {
		logg.error("","**************************************************", null);
		logg.error("","**************************************************", null);
		logg.error("","**************************************************", null);
		logg.error("","**************************************************", null);
		logg.error("","**************************************************", null);
		logg.error("","*                                                *", null);
		logg.error("","*                                                *", null);
		logg.error("","* FATAL: Could not access configuration database *", null);
		logg.error("","*                                                *", null);
		logg.error("","*                                                *", null);
		logg.error("","**************************************************", null);
		logg.error("","**************************************************", null);
		logg.error("","**************************************************", null);
		logg.error("","**************************************************", null);
		logg.error("","**************************************************", null);
	}
	
	/**
	 * Same banner for a configuration file that could not be opened, again with no change of
	 * state.
	 */
	public void fatalConfigFileError() {
		logg.error("","**************************************************", null);
		logg.error("","**************************************************", null);
		logg.error("","**************************************************", null);
		logg.error("","**************************************************", null);
		logg.error("","**************************************************", null);
		logg.error("","*                                                *", null);
		logg.error("","*                                                *", null);
		logg.error("","* FATAL: Could not open configuration file       *", null);
		logg.error("","*                                                *", null);
		logg.error("","*                                                *", null);
		logg.error("","**************************************************", null);
		logg.error("","**************************************************", null);
		logg.error("","**************************************************", null);
		logg.error("","**************************************************", null);
		logg.error("","**************************************************", null);
	}
	
	/**
	 * Has three paths: no working connection, a key that is missing or empty, and a key read from
	 * the database. The first two call getRegInfo with an empty key and the third with the stored
	 * key. All three pass localhost and finish with checkManualChanges.
	 */
	public void initializeReginfo() {
		if (reg == null) {
			reg = new RegistrationInfo();
		}
		
		EntityRepo er = eru.getErAnyWorking(Constants2.DBDEFAULTCONNECT);
		if (er == null || !er.hasConnections()) {
			reg = MasterDataAtUtil.getRegInfo("", "localhost", logg);
			checkManualChanges();
			return;
		}
		
		String enckey = MasterDataAtUtil.readRegKeyFromDb(er, logg);
		if (enckey == null || enckey.equals("")) {
			reg = MasterDataAtUtil.getRegInfo("", "localhost", logg);
			checkManualChanges();
			return;
		}
		
		reg = MasterDataAtUtil.getRegInfo(enckey, "localhost", logg);
		checkManualChanges();
	}
	
	/**
	 * Counts systems that are ACTIVE and not deleted, and checks the host of each matching
	 * sysparam URL against reg.domain; any mismatch sets reg.cheating. Example: maxservers 2 with
	 * three such systems and no trial gives 3 > 2, which also sets cheating. Nothing here sets the
	 * flag back to false, and the check is skipped while configRepo is null.
	 */
	private void checkManualChanges() {
		// CHECK IF URLs ARE CORRECT
		logg.ident("Checking systems against registration");
		if (configRepo != null) {
			ArrayList<ConfigSystems> systems = configRepo.getSystems();
			ArrayList<ConfigSysParams> sysparams = configRepo.getSysparams();
			int activesystems = 0;
			if (systems != null && sysparams != null) {
				for (ConfigSystems system : systems) {
					logg.ident("System: " + system.getSysname());
					if (!system.getDeleted() && system.getSysstatus().equals("ACTIVE")) {
						activesystems++;
						for (ConfigSysParams sysparam : sysparams) {
							if (system.getSysid().equals(sysparam.getSysid())) {
								logg.ident("URL: " + sysparam.getUrl());
								String host = MasterDataAtUtil.getHostFromUrl(sysparam.getUrl());
								logg.ident("host: " + host);
								logg.ident("allowed: " + reg.domain);
								if (!MasterDataAtUtil.checkDomain(host, reg.domain)) {
									logg.ident("Host is not corresponding to the registration.");
									reg.cheating = true;
								}
							}
						}
					}
				}
			}
			if (activesystems > reg.maxservers && !reg.trialversion) {
				reg.cheating = true;
			}
		}
	}
	
	public WebSymbols getWs() {
		return ws;
	}

	public RegistrationInfo getReg() {
		return reg;
	}
	
	/**
	 * Both URL helpers delegate to the static Otr methods and keep no state.
	 */
	public String tourl(String text) {
		return Otr.tourl(text);
	}
	
	public String fromurl(String text) {
		return Otr.fromurl(text);
	}
}
