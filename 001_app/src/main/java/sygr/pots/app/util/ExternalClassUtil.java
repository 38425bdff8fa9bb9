/*
 * Loads plugin classes from JAR files in the application's lib folder and keeps one instance per
 * plugin id, with the plugin configs read from the config repository at construction and again on
 * a plugin config change. After a plugin has run, pluginPostProcess saves the pots and balls it
 * asked for and pushes the new ball ids onto the in-memory ball input queue in one of three ways:
 * at once, after a sleep in one background thread, or through a scheduled executor. The plugin
 * instance buffer, the config buffer and the in-memory ball map are shared between threads and are
 * changed only inside synchronized(this) blocks. Config change messages are passed on to the
 * buffered plugin instances, SIMULATESYSTEMERROR extras become error trigger messages, and
 * diagnostics compares the config buffer with the repository.
 */
package sygr.pots.app.util;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import sygr.pots.app.model.diag.DiagProcessLine;
import sygr.pots.app.model.master.Plugin;
import sygr.pots.app.model.queue.MemQueueObjectBallIn;
import sygr.pots.app.model.trans.InternalMessage;
import sygr.pots.app.repository.EntityRepo;
import sygr.pots.extensions.Attr;
import sygr.pots.extensions.Ball;
import sygr.pots.extensions.NewBall;
import sygr.pots.extensions.Oripot;
import sygr.pots.extensions.PluginData;
import sygr.pots.extensions.PluginExtra;
import sygr.pots.extensions.PluginInterface;
import sygr.pots.extensions.Pot;
import sygr.pots.extensions.Uuid;

/**
 * One instance serves all plugin calls of a system. The error flag set by the constructor makes
 * every later entry method return early, with null, an empty string or "A_ERROR".
 */
public class ExternalClassUtil {

	
	// The external class util manages calls to external classes, meaning plugin classes
	// It essentially loads JAR files dynamically
	// To reuse existing plugin instances, it keeps a reference to them
	// It needs the app path to locate the plugin JARs
	// And it immediately reads the plugin configuration
	
	// New balls creation:
	//    - Wait at least this treshold for new thread, otherwise go direct
	// Two classes managed here: relative, absolute

	class NewBallIdList implements Comparable<NewBallIdList> {
		/**
		 * Delay is in milliseconds; saveNewBalls sets it to 0 when the requested delay is below
		 * MINDELAY.
		 */
		int delay = 0; String id = ""; 
		/**
		 * Orders by delay only, ascending, and a null argument counts as equal. Because
		 * Collections.sort is stable, ids with the same delay keep the order in which the plugin
		 * returned the balls.
		 */
		@Override
		public int compareTo(NewBallIdList other) {
			if (other==null) return 0;
			if (delay==other.delay) return 0;
			if (delay < other.delay) return -1;
			return 1;
		}
	}
	/**
	 * Milliseconds; this is both the cutoff below which a delay is dropped and the window within
	 * which later delays join an existing pack.
	 */
	private final int MINDELAY = 10;
	/**
	 * Passed as delaymethod to createBallIdPackAType: true makes each pack delay count from now,
	 * false makes it count from the previous pack.
	 */
	private final boolean ABSOLUTE = true;
	private final boolean RELATIVE = false;
	
	private Ident ident = null;
	private LogUtil logg = null;
	
	
	// buffer for plugin interfaces (keyed by the plugin id)
	private volatile HashMap<String,PluginInterface> pifbuffer = new HashMap<String,PluginInterface>();

	// buffer for plugin configs (keyed by the plugin id)
	private volatile HashMap<String,Plugin> plgbuffer = new HashMap<String,Plugin>();
	
	/**
	 * Set only by the constructor, when ident is null or the application path cannot be found; it
	 * is never reset.
	 */
	private boolean error = false;
	
	/**
	 * Balls that are neither saved nor registered live only here, keyed by their new id; entries
	 * are added under synchronized(this) and nothing in this class removes them.
	 */
	public volatile HashMap<String,Ball> instantballs = new HashMap<String,Ball>();
	
	
	/**
	 * Logging reuses the logger of ident where there is one. The config buffer is filled here, so
	 * classOfPluginId and jarOfPluginId return "" until a config read has succeeded.
	 */
	public ExternalClassUtil(Ident identity) {
		ident = identity;
		if (ident==null) { error=true; return; }
		logg = (ident.logg==null) ? new LogUtil(ident) : ident.logg;
		
		if (getAppPath()!=null) {
			logg.plugin("ExternalClassUtil: application path is: "+getAppPath());
		
			readPluginConfigs();
		}
		else {
			logg.plugin("ExternalClassUtil: ERROR: application path not found");
			error = true;
		}
	}
	
	
	/**
	 * Returns the buffered instance if there is one; otherwise it builds a new one from the JAR
	 * path and class name in the config buffer and stores it under the plugin id. The buffer
	 * lookup and the store are separate locked steps, and the JAR is loaded with no lock held. An
	 * unknown id gives an empty class name and path, so getMissingInstance returns null and so
	 * does this method.
	 */
	public PluginInterface getPluginInterface(String pluginid) {
		if (error) return null;
		if (pluginid==null) return null;
		if (logg==null) logg = new LogUtil(ident);
		logg.plugin("start");
		
		logg.plugin("try to get class " + classOfPluginId(pluginid) + " from the buffer");
		
		synchronized (this) {
			if (pifbuffer.containsKey(pluginid)) return pifbuffer.get(pluginid);
		}
		
		logg.plugin("not in buffer, must create a new instance");
		
		Object instance = getMissingInstance(getJarPathForPluginId(pluginid),classOfPluginId(pluginid));
		
		if (instance==null) {
			logg.plugin("ERROR, cannot create plugin instance of " + pluginid);
			return null;
		}
		
		logg.plugin("success, store in buffer and give back the instance");
		
		// An object that loads but does not implement PluginInterface is neither buffered nor
		// returned, so a later call tries to load it again.
		if (instance instanceof PluginInterface) {
		
			synchronized (this) {
				pifbuffer.put(pluginid, (PluginInterface) instance);
			}
		
			return (PluginInterface) instance;
		}
		
		return null;
	}
	
	
	/**
	 * Each call builds a new URLClassLoader for the one JAR. Its parent is the loader of this
	 * class, so PluginInterface and the other extension types resolve to the application's own
	 * classes, which lets the instanceof check in getPluginInterface succeed. The class needs a
	 * public no-argument constructor; every failure is logged and gives null.
	 */
	private Object getMissingInstance(String jarpath, String fqcn) {
		if (error) return null;
		if (jarpath == null || jarpath.equals("")) return null;
		if (fqcn == null || fqcn.equals("")) return null;
		if (logg==null) logg = new LogUtil(ident);
		logg.plugin("ExternalClassUtil.getMissingInstance: start, path "+jarpath+", fqcn "+fqcn);
		
		URL[] resources = new URL[1];
		try {
			File file = new File(jarpath);
			resources[0] = file.toURI().toURL();
		}
		catch (Exception e1) {
			logg.plugin("ExternalClassUtil.getMissingInstance: ERROR: cannot create resource URL for "+jarpath);
			return null;
		}
		
		logg.plugin("ExternalClassUtil.getMissingInstance: trying to get an URLClassLoader for the JAR");
		
		URLClassLoader classLoader = null;
		try {
			classLoader = new URLClassLoader(resources, this.getClass().getClassLoader());
		}
		catch (Exception e2) {
			logg.plugin("ExternalClassUtil.getMissingInstance: ERROR: cannot create URLClassLoader for the JAR");
			return null;
		}		
		
		logg.plugin("ExternalClassUtil.getMissingInstance: trying to obtain the plugin class object");
		
		try {
			// The true argument runs the class's static initializers while it is loaded.
			Class<?> pluginClass = Class.forName(fqcn, true, classLoader);
			return pluginClass.getDeclaredConstructor().newInstance();
		}
		catch (ClassNotFoundException e3) {
			logg.plugin("ExternalClassUtil.getMissingInstance: ERROR ClassNotFoundException");
			return null;
		}
		catch (InstantiationException e4) {
			logg.plugin("ExternalClassUtil.getMissingInstance: ERROR InstantiationException");
			return null;
		}
		catch (IllegalAccessException e5) {
			logg.plugin("ExternalClassUtil.getMissingInstance: ERROR IllegalAccessException");
			return null;
		}
		catch (IllegalArgumentException e6) {
			logg.plugin("ExternalClassUtil.getMissingInstance: ERROR IllegalArgumentException");
			return null;
		}
		catch (InvocationTargetException e7) {
			logg.plugin("ExternalClassUtil.getMissingInstance: ERROR InvocationTargetException");
			return null;
		}
		catch (NoSuchMethodException e8) {
			logg.plugin("ExternalClassUtil.getMissingInstance: ERROR NoSuchMethodException");
			return null;
		}
		catch (SecurityException e9) {
			logg.plugin("ExternalClassUtil.getMissingInstance: ERROR SecurityException");
			return null;
		}
	}
	
	
	/**
	 * For example, an app path of /opt/app/classes/ and a configured JAR plugin1.jar give
	 * /opt/app/lib/plugin1.jar. A plugin id with no JAR in its config gives "", which
	 * getMissingInstance treats as no path.
	 */
	private String getJarPathForPluginId(String pluginid) {
		// The plugin configuration must ALWAYS(!!) contain a JAR for the FQCN
		// If not - something went wrong!
		if (error) return "";
		if (pluginid==null || pluginid.equals("")) return "";
		if (logg==null) logg = new LogUtil(ident);
		
		String apppath = getAppPath();
		if (apppath==null || apppath.equals("")) {
			logg.plugin("ExternalClassUtil.getJarPathForPluginId: ERROR: cannot get apppath");
			return "";
		}
		
		// exchange folder name
		
		try {
			// replaceFirst takes "classes" as a regular expression and swaps only its first
			// occurrence anywhere in the path.
			apppath = apppath.replaceFirst("classes", "lib");
		}
		catch (Exception e) {
			logg.plugin("ExternalClassUtil.getJarPathForPluginId: ERROR: formatting apppath");
			return "";
		}
		
		// now get the JAR name
		
		String jarname = jarOfPluginId(pluginid);
		if (jarname==null || jarname.equals("")) {
			logg.plugin("ExternalClassUtil.getJarPathForPluginId: ERROR: rule FQCN without JAR not supported in this version of the server app");
			return "";
		}
		
		String ret = apppath + jarname;
		
		logg.plugin("ExternalClassUtil.getJarPathForPluginId: returning path: " + ret);
		
		return ret;
	}
	
	
	/**
	 * The location of the code source holding this class; any exception on the way, such as a
	 * missing code source, gives null.
	 */
	private URL getAppUrl() {
		try {
			return this.getClass().getProtectionDomain().getCodeSource().getLocation();
		}
		catch (Exception e) {
			return null;
		}
	}
	
	
	/**
	 * Outside a war the path is used as returned by the URL; the result must end with a separator,
	 * because getJarPathForPluginId appends the JAR name directly.
	 */
	private String getAppPath() {
		URL u = getAppUrl();
		if (u==null) return null;
		try {
			String p = u.getPath();
			// Started with "java -jar app.war" the classes lie inside the war
			// ("nested:/dir/app.war/!WEB-INF/classes/!/"), where no JAR can be placed: the folder of
			// the war stands in for the application folder, so the plugin JARs are read from dir/lib/.
			if (p.contains("!")) p = new File(p.substring(p.indexOf(':') + 1, p.indexOf('!'))).getParent() + "/classes/";
			return p;
		}
		catch (Exception e) {
			return null;
		}
	}
	
	
	/**
	 * Returns "" for an unknown id as well as for a buffered config without a JAR, and
	 * getJarPathForPluginId treats both the same.
	 */
	private String jarOfPluginId(String pluginid) {
		if (error) return "";
		if (pluginid==null || pluginid.equals("")) return "";
		if (!plgbuffer.containsKey(pluginid)) return "";
		Plugin pl = null;
				
		synchronized (this) {
			pl = plgbuffer.get(pluginid);
		}
		
		if (pl!=null) return pl.getJar();
		return "";
	}
	
	
	/**
	 * Public lookup of the class name configured for a plugin id, with "" for an unknown or empty
	 * id.
	 */
	public String classOfPluginId(String pluginid) {
		if (error) return "";
		if (pluginid==null || pluginid.equals("")) return "";
		if (!plgbuffer.containsKey(pluginid)) return "";
		Plugin pl = null;
				
		synchronized (this) {
			pl = plgbuffer.get(pluginid);
		}
		
		if (pl!=null) return pl.getFqcn();
		return "";
	}
	
	
	// the reloadConfig method of all existing plugin instances are called
	
	public void reloadConfig(InternalMessage msg) {
		// Does nothing unless the message type is RELOADCONFIG and it carries parameters.
		if (msg == null) return;
		if (!msg.getMsgtype().equals("RELOADCONFIG")) return;
		if (msg.getParams() == null) return;
		if (error) return;
		
		// if one of the params is all or newplugin, totally clear the buffer and re-read it
		
		if (msg.hasparam("CONFIGCHANGEALL") || msg.hasparam("CONFIGCHANGEPLUGIN")) {
			synchronized (this) {
				// Dropping the instances makes the next getPluginInterface call load the plugin
				// again under the newly read config. If the same message also carries a business
				// parameter or pot type change, the buffer is now empty, so no plugin is told
				// about it.
				pifbuffer.clear();
			}
			readPluginConfigs();
		}
					
		// if one of the params is either CONFIGCHANGEBUSINESSPARAM or CONFIGCHANGEPOTTYPE
		// then pass this on through the plugins
		
		if (msg.hasparam("CONFIGCHANGEBUSINESSPARAM") || msg.hasparam("CONFIGCHANGEPOTTYPE")) {
			ArrayList<String> changes = new ArrayList<String>();
			if (msg.hasparam("CONFIGCHANGEBUSINESSPARAM")) changes.add("CONFIGCHANGEBUSINESSPARAM");
			if (msg.hasparam("CONFIGCHANGEPOTTYPE"))       changes.add("CONFIGCHANGEPOTTYPE");
			
			if (pifbuffer!=null && pifbuffer.size() > 0) {
				
				// create an ExternalHelperUtil object for ALL plugins in common
				
				EntityRepo entityRepo = null;
				// Only these five system types get a repository; any other type leaves entityRepo
				// null, and no plugin is called.
				switch (ident.getSysType()) {
				case "STORE": entityRepo = ident.eru.getErStandardStoreType(ident.getStoreType(), Constants2.DBDEFAULTCONNECT); break;
				case "CATCHER": entityRepo = ident.eru.getErStandardCatcher(ident.getSysId(), Constants2.DBLOCALCONNECT); break;
				case "REPORTER": entityRepo = ident.eru.getErStandard(Constants2.DBDEFAULTCONNECT); break;
				case "BUNCH": entityRepo = ident.eru.getErStandard(Constants2.DBDEFAULTCONNECT); break;
				case "REGIO": entityRepo = ident.eru.getErStandard(Constants2.DBDEFAULTCONNECT); break;
				}
				
				if (entityRepo!=null) {
					ExternalHelperUtil helperUtil = new ExternalHelperUtil(ident, entityRepo, HelpUtil.getStoreTypeErs(ident,Constants2.DBLOCALCONNECT), null);
					Iterator<Map.Entry<String,PluginInterface>> it;
					synchronized (this) {
						// The buffer is copied under the lock and the copy is walked without it,
						// so each plugin's reloadConfig runs with no lock held and a concurrent
						// put cannot disturb the iteration.
						it = new HashMap<String,PluginInterface>(pifbuffer).entrySet().iterator();
					}
					if (it != null) {
						while (it.hasNext()) {
							Map.Entry<String,PluginInterface> pair = it.next();
							if (pair==null) continue;
							PluginInterface val = pair.getValue();
							if (val==null) continue;
							val.reloadConfig(changes, helperUtil);
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * Replaces the whole config buffer under the lock, so readers never see it half filled. A
	 * missing repository or a null list leaves the old buffer unchanged, and with duplicate plugin
	 * ids the last config in the list wins.
	 */
	private void readPluginConfigs() {

		if (error) return;

		if (logg==null) logg = new LogUtil(ident);
		if (ident.configRepo==null) return;
		ArrayList<Plugin> plugins = ident.configRepo.getPluginsByUsage("",0);
		if (plugins==null) return;
		
		logg.plugin("ExternalClassUtil: found "+plugins.size()+" plugin configurations.");

		synchronized (this) {
			plgbuffer.clear();
			for (Plugin pl : plugins) {
				plgbuffer.put(pl.getPluginid(), pl);
			}
		}
	}
	
	
	// Extras returned by plugins are processed here; currently only the system error simulation
	
	public void pluginPostProcessExtras(ArrayList<PluginExtra> extras) {
		// Extras with an empty or unknown name are skipped.
		if (extras==null || extras.size()==0) return;
		
		for (PluginExtra extra : extras) {
			if (extra.getExtra()==null || extra.getExtra().equals("")) continue;
			
			switch (extra.getExtra()) {
			case "SIMULATESYSTEMERROR": processExtraSimulateError(extra); break;
			}
		}
	}
	
	
	/**
	 * Only the six message types listed below are passed on; the attribute values are copied
	 * without any check, and a missing node gives whatever getNodeValue returns for it.
	 */
	private void processExtraSimulateError(PluginExtra extra) {
		if (extra==null || extra.getExtra()==null) return;
		if (!extra.getExtra().equals("SIMULATESYSTEMERROR")) return;
		if (extra.getAttr()==null) return;
		if (ident.attrUtil==null) return;
		if (ident.dbutil==null) return;
		logg.plugin("processExtra: start "+extra.getExtra());
		Attr attr = extra.getAttr();
		
		// Either no message type or unknown message type ends processing
		// message types will not be checked to be valid for the attribute content
		
		String msgtype = ident.attrUtil.getNodeValue(attr, "MSGTYPE");
		if (msgtype==null || msgtype.equals("")) { logg.plugin("processExtra: no message type, stop."); return; }

		switch (msgtype) {
		case "REPONODB":
		case "DBERROR":
		case "SYSTEMNORESPONSE":
		case "STYPENOSTORE":
		case "TRANSFERPOTERROR":
		case "TRANSFERBALLERROR": break;
		default: logg.plugin("processExtra: message type unknown: "+msgtype); return;
		}
		
		// get params
		
		InternalMessage msg = new InternalMessage();
		msg.setMsgtype(msgtype);
		
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("SYSTYPE",ident.attrUtil.getNodeValue(attr, "SYSTYPE"));
		params.put("SYSTEMID",ident.attrUtil.getNodeValue(attr, "SYSTEMID"));
		params.put("DBID",ident.attrUtil.getNodeValue(attr, "DBID"));
		params.put("DBSTATUS",ident.attrUtil.getNodeValue(attr, "DBSTATUS"));
		params.put("DBERRORTYPE",ident.attrUtil.getNodeValue(attr, "DBERRORTYPE"));
		params.put("DBERRORINFO",ident.attrUtil.getNodeValue(attr, "DBERRORINFO"));
		params.put("SYSTEMNAME",ident.attrUtil.getNodeValue(attr, "SYSTEMNAME"));
		params.put("ENTITYTYPE",ident.attrUtil.getNodeValue(attr, "ENTITYTYPE"));
		params.put("POTID",ident.attrUtil.getNodeValue(attr, "POTID"));
		params.put("BALLID",ident.attrUtil.getNodeValue(attr, "BALLID"));
		params.put("MESSAGEID",ident.attrUtil.getNodeValue(attr, "MESSAGEID"));
		params.put("STORETYPE",ident.attrUtil.getNodeValue(attr, "STORETYPE"));
		
		msg.setParams(params);
		
		// Call the trigger method.
		// It is not possible to check the validity of the param content here
		
		logg.plugin("processExtra: triggering error...");
		ident.dbutil.errorTrigger(msg);
	}
	
	
	/**
	 * Runs nothing in a trial version or when the data has no plugin type. A null helper stops the
	 * ball step too, because the check comes before both steps. Pots are handled before balls.
	 */
	public void pluginPostProcess(PluginData plugindata, ExternalHelperUtil util) {

		if (error) return;
		if (ident.reg != null && ident.reg.trialversion) return;
		if (logg==null) logg = new LogUtil(ident);
		if (plugindata==null) return;
		if (plugindata.plugintype==null || plugindata.plugintype.equals("")) return;
		
		// new pots
		
		if (util==null) return;
		if (plugindata.newPots!=null && plugindata.newPots.size()>0)
			pluginPostProcessNewPots(plugindata.newPots, plugindata.plugintype, util);
		
		// new balls
		if (plugindata.newBalls!=null && plugindata.newBalls.size()>0)
			pluginPostProcessNewBalls(plugindata.newBalls, plugindata.plugintype);
					
	}
	
	public static String dum() {
		return "cncqwqwmop";
	}
	
	/**
	 * Only PURULE and PUPOTINIT plugins may create pots. Each pot gets a new id and a creation
	 * time that is also its modification time, is saved, and is then saved again as an Oripot deep
	 * copy made by the helper. The repository is destroyed after the loop.
	 */
	private void pluginPostProcessNewPots(ArrayList<Pot> newpots, String plugintype, ExternalHelperUtil util) {
		
		if (error) return;
		if (logg==null) logg = new LogUtil(ident);
		if (newpots==null || newpots.size()==0) return;
		
		if (!plugintype.equals("PURULE") && !plugintype.equals("PUPOTINIT")) return;
		EntityRepo er = ident.eru.getErStandardStoreType(ident.getStoreType(), Constants2.DBDEFAULTCONNECT);
		if (er==null || !er.hasConnections()) return;
		for (Pot p : newpots) {
			p.setCreated(Instant.now()); p.setModified(p.getCreated());
			p.setId(Uuid.getUuid());
			logg.plugin("saving new Pot "+p.getId()+" - "+p.getType()+" - "+p.getMatchkey0()+" - "+p.getMatchval0());
			p.setUpdateExtraMatches(true);
			er.save(p,true);
			Oripot op = util.deepCopyPotToOripot(p);
			er.save(op,true);
		}
		er.destroy();
		
	}

	
	/**
	 * Balls are saved before any id is queued, so whatever reads the queue finds the ball already
	 * in the database or in instantballs. Direct ids are pushed in the caller's thread, all sleep
	 * packs go to one new thread, and each schedule pack gets its own single-thread executor.
	 */
	private void pluginPostProcessNewBalls(ArrayList<NewBall> newballs, String plugintype) {
		
		if (error) return;
		if (logg==null) logg = new LogUtil(ident);
		if (newballs==null || newballs.size()==0) return;
		logg.plugin("start, have "+newballs.size()+" new balls to process.");
		if (!plugintype.equals("PURULE") && !plugintype.equals("PUPOTINIT")) return;
		logg.plugin("we are in the correct plugin type for ball creation");
		ArrayList<NewBallIdList> forsleep = new ArrayList<NewBallIdList>();
		ArrayList<NewBallIdList> forschedule = new ArrayList<NewBallIdList>();
		saveNewBalls(newballs, forsleep, forschedule);
		logg.plugin("balls to sleep: "+forsleep.size()+", balls to schedule: "+forschedule.size());
		ArrayList<NewBallIdPack> packdirect = new ArrayList<NewBallIdPack>();
		ArrayList<NewBallIdPack> packsleep = new ArrayList<NewBallIdPack>();	
		ArrayList<NewBallIdPack> packschedule = new ArrayList<NewBallIdPack>();
		createBallIdPacks(forsleep, forschedule, packdirect, packsleep, packschedule);
		logg.plugin("direct: "+packdirect.size()+", sleep: "+packsleep.size()+", schedule: "+packschedule.size());
		if (packdirect!=null && !packdirect.isEmpty()) {
			for (NewBallIdPack pack : packdirect) {
				if (pack.ids==null || pack.ids.isEmpty()) continue;
				for (String id : pack.ids) putBallIdIntoStamperQueue(id);
			}
		}
		if (packsleep!=null && !packsleep.isEmpty()) {
			InnerClassAddSleepBallIds sb = new InnerClassAddSleepBallIds(packsleep,ident);
			sb.t.start();
		}
		if (packschedule!=null && !packschedule.isEmpty()) {
			for (NewBallIdPack spack : packschedule) {
				if (spack.ids==null || spack.ids.isEmpty()) continue;
				ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor();
				InnerClassAddScheduledBallIds sbs = new InnerClassAddScheduledBallIds(spack.ids,ident);
				service.schedule(sbs, spack.delay, TimeUnit.MILLISECONDS);
				// The scheduled task still runs, then the executor's thread ends
				service.shutdown();
			}
		}
	}
	
	
	// saves the new balls (or keeps them in memory) and sorts their ids into sleep and schedule lists
	
	private void saveNewBalls(ArrayList<NewBall> newballs, ArrayList<NewBallIdList> forsleep, ArrayList<NewBallIdList> forschedule) {
		// A ball with an empty type is skipped and gets no id. Savetodb false with register false
		// keeps the ball only in instantballs; register without savetodb saves it with prop9 set
		// to INSTANTBALL; savetodb saves it as it is. Doinjob picks the schedule list, otherwise
		// the sleep list. A requested delay of 7 becomes 0, while 10 stays 10.
		if (error) return;
		if (logg==null) logg = new LogUtil(ident);
		if (newballs==null || newballs.size()==0) return;
		if (forsleep==null || forschedule==null) return;
		EntityRepo er = ident.eru.getErStandardStoreType(ident.getStoreType(), Constants2.DBDEFAULTCONNECT);
		if (er==null || !er.hasConnections()) return;
		for (NewBall newball : newballs) {
			Ball ball = newball.getBall();
			if (ball.getType().equals("")) continue;
			logg.plugin("Processing ball type "+ball.getType());
			ball.setCreated(Instant.now()); ball.setEventtime(ball.getCreated());
			ball.setId(Uuid.getUuid());
			
			if (!newball.getSavetodb() && !newball.getRegister()) {
				if (instantballs==null) instantballs = new HashMap<String,Ball>();
				logg.plugin("Putting ball into memory map");
				synchronized(this) {
					instantballs.put(ball.getId(), ball);
				}
			}
			else {
				if (!newball.getSavetodb() && newball.getRegister())
					ball.setProp9("INSTANTBALL");
				logg.plugin("Saving ball to database");
				er.save(ball,true);
			}
			NewBallIdList ret = new NewBallIdList(); 
			ret.delay = ((newball.getDelay()<MINDELAY)?0:newball.getDelay());
			ret.id = ball.getId();
			if (newball.getDoinjob()) {
				logg.plugin("Ball will be scheduled as job");
				forschedule.add(ret);
			}
			else {
				logg.plugin("Ball will be scheduled as thread sleep wait");
				forsleep.add(ret);				
			}
		}
		// Both lists must be in ascending delay order, because createBallIdPackAType groups each
		// delay against the first delay of the current pack.
		try {if (forsleep.size()>0) Collections.sort(forsleep); if (forschedule.size()>0) Collections.sort(forschedule);} catch (Exception ig) {}
		er.destroy();
	}

	
	// class to help bundle ball ids not to be processed instantly, but in the future with the same delay
	
	class NewBallIdPack {
		/**
		 * In milliseconds; read as a wait after the previous pack for sleep packs, and as a wait
		 * from now for schedule packs.
		 */
		int delay = 0;
		ArrayList<String> ids = new ArrayList<String>();
	}
	
	
	// group the sorted ball ids into packs: zero delay goes direct, delays within MINDELAY of the last pack join it
	
	private void createBallIdPacks(ArrayList<NewBallIdList> forsleep, ArrayList<NewBallIdList> forschedule,
							ArrayList<NewBallIdPack> packdirect, ArrayList<NewBallIdPack> packsleep, ArrayList<NewBallIdPack> packschedule) {
		// Sleep ids get relative pack delays and schedule ids absolute ones. Both calls may add a
		// zero-delay pack, so packdirect holds at most two packs.
		if (error) return;
		if (logg==null) logg = new LogUtil(ident);
		if (forsleep==null || forschedule==null) return;
		if (packdirect==null || packsleep==null || packschedule==null) return;
		logg.plugin("Making relative schedule packs for sleeping balls");
		createBallIdPackAType(forsleep, packdirect, packsleep, RELATIVE);
		logg.plugin("Making absolute schedule packs for scheduled balls");
		createBallIdPackAType(forschedule, packdirect, packschedule, ABSOLUTE);
	}
	
	
	/**
	 * For lists built by saveNewBalls every non-zero delay is at least MINDELAY, so the first one
	 * always opens a new pack. Tracing sorted delays 0, 15, 20, 40: 0 goes direct; 15 opens a pack
	 * with delay 15; 20 is within 10 of 15 and joins it; 40 closes that pack and opens one with
	 * delay 40 when absolute, or 40-15=25 when relative. A relative sleep therefore waits 15 and
	 * then 25 more, reaching 40 in total.
	 */
	private void createBallIdPackAType(ArrayList<NewBallIdList> list, ArrayList<NewBallIdPack> packdirect, 
										ArrayList<NewBallIdPack> packlater, boolean delaymethod) {
		if (error) return;
		if (logg==null) logg = new LogUtil(ident);
		if (list==null || packdirect==null || packlater==null) return;
		if (list.size()==0) return;
		NewBallIdPack directpack = new NewBallIdPack();
		NewBallIdPack pack = new NewBallIdPack();
		int currentdelay = 0, lastdelay = 0;
		pack.delay = currentdelay;
		for (NewBallIdList ll : list) {
			if (ll.delay==0) {
				if (directpack.ids==null) directpack.ids = new ArrayList<String>();
				directpack.ids.add(ll.id);
			}
			else
				if ( (ll.delay - lastdelay) < MINDELAY) {
					if (pack.ids==null) pack.ids = new ArrayList<String>();
					pack.ids.add(ll.id);
			}
			else {
				// The first pack, made before the loop, is empty and is never added.
				if (pack.ids!=null && pack.ids.size()>0) packlater.add(pack);
				pack = new NewBallIdPack();
				if (delaymethod) currentdelay = ll.delay; else {
					currentdelay = ll.delay - lastdelay; if (currentdelay<0) currentdelay = 0 - currentdelay;
				}
				lastdelay = ll.delay; pack.delay = currentdelay;
				if (pack.ids==null) pack.ids = new ArrayList<String>();
				pack.ids.add(ll.id);
			}
		}
		if (pack.ids!=null && pack.ids.size()>0) packlater.add(pack);
		if (directpack.ids!=null && directpack.ids.size()>0) packdirect.add(directpack);
	}
	
	
	// An inner class thread that works through the given packs of ball ids one after the other
	// For each pack it sleeps the pack delay and then adds the ball ids into the Stamper tasks queue
	
	class InnerClassAddSleepBallIds implements Runnable {

		/**
		 * The thread is built in the constructor but started by the caller; clident is used only
		 * to decide norun.
		 */
		Thread t = null;
		Ident clident = null;
		ArrayList<NewBallIdPack> clpacks = null;
		boolean norun = false;
		
		public InnerClassAddSleepBallIds(ArrayList<NewBallIdPack> packs, Ident ident) {
			t = new Thread(this);
			clident = ident; clpacks = packs;
			if (clident==null || clpacks==null || clpacks.isEmpty()) norun = true;
		}

		/**
		 * Packs run one after another, so the sleeps add up. After an interrupt the sleep ends
		 * early and the ids of that pack are still queued.
		 */
		@Override
		public void run() {
			if (norun) return;
			for (NewBallIdPack pack : clpacks) {
				if (logg!=null) logg.plugin("Waiting "+pack.delay+" millisecs");
				try {
					Thread.sleep(pack.delay);
				} catch (InterruptedException signored) {}
				if (pack.ids==null || pack.ids.isEmpty()) continue;
				for (String id : pack.ids) {
					if (logg!=null) logg.plugin("Triggering ball id "+id);
					putBallIdIntoStamperQueue(id);
				}
			}
		}
	}
	
	
	// An inner class scheduled for delayed addition of ball ids into the Stamper tasks queue
	// Just wait until later and then put the given pack of ball ids
	
	class InnerClassAddScheduledBallIds implements Runnable {

		/**
		 * Each instance is run once by its own scheduled executor after the pack's absolute delay.
		 */
		Ident clident = null;
		ArrayList<String> clids = null;
		boolean norun = false;
		
		public InnerClassAddScheduledBallIds(ArrayList<String> ids, Ident ident) {
			clident = ident;
			clids = ids;
			if (clident==null || clids==null || clids.isEmpty()) norun = true;
		}

		/**
		 * Pushes every id of the pack at once, with no further wait.
		 */
		@Override
		public void run() {
			if (norun) return;
			for (String id : clids) {
				putBallIdIntoStamperQueue(id);
			}
		}
	
	}
	
	
	/**
	 * Wraps the id in a queue object and pushes it onto the ball input queue of ident; with no
	 * queue, or an empty id, the id is dropped without a log entry.
	 */
	private void putBallIdIntoStamperQueue(String id) {
		if (error) return;
		if (logg==null) logg = new LogUtil(ident);
		if (id==null || id.equals("")) return;
		if (ident.memqballin==null) return;
		MemQueueObjectBallIn mqbo = new MemQueueObjectBallIn();
		mqbo.setId(id);
		ident.memqballin.push(mqbo);
	}
	
	
	/**
	 * Adds one line for the plugin buffer unless an early check returns "A_ERROR" first. The
	 * buffer is compared with a list read from the repository with usage 1, and on a difference
	 * the status becomes "A_ERROR" and "CONFIGCHANGEPLUGIN" is requested. Because messages is a
	 * set, that request appears there only once. A null list from the repository counts as a match
	 * only while the buffer is empty.
	 */
	public String diagnostics(ArrayList<DiagProcessLine> lines, ArrayList<String> logs, HashSet<String> messages) {
		
		if (lines==null || logs==null || messages==null) return "A_ERROR";
		String genstatus = "C_OK";
		
		HashMap<String,Plugin> diagbuffer = new HashMap<String,Plugin>();
		
		if (error) return "A_ERROR";
		
		if (ident.configRepo==null) return "A_ERROR";
		DiagProcessLine plgl = new DiagProcessLine(); plgl.setStatus("C_OK"); plgl.setJclass("ExternalClassUtil"); plgl.setElement("Plugins buffer"); plgl.setValue("0");
		
		// get the plugins and compare them with the buffer
		
		ArrayList<Plugin> diagplugins = ident.configRepo.getPluginsByUsage("",1);
		if (diagplugins==null) {
			if (plgbuffer!=null && plgbuffer.size() != 0) {
				genstatus = "A_ERROR"; plgl.setStatus("A_ERROR"); messages.add("CONFIGCHANGEPLUGIN"); logs.add("ExternalClassUtil: plugin buffer obsolete");
			}
		}
		else {
			if (plgbuffer!=null) {
				// The line's value is the buffered count, not the repository count.
				plgl.setValue(String.valueOf(plgbuffer.size()));
				for (Plugin pl : diagplugins)
					diagbuffer.put(pl.getPluginid(), pl);
			}
			else {
				genstatus = "A_ERROR"; plgl.setStatus("A_ERROR"); messages.add("CONFIGCHANGEPLUGIN"); logs.add("ExternalClassUtil: plugin buffer obsolete");
			}
			if (!HelpUtil.compareHStringPlugin(diagbuffer, plgbuffer)) {
				genstatus = "A_ERROR"; plgl.setStatus("A_ERROR"); messages.add("CONFIGCHANGEPLUGIN"); logs.add("ExternalClassUtil: plugin buffer obsolete");
			}
		}
		lines.add(plgl);
		return genstatus;
	}
	
	
}
