/*
 * Runs health diagnostics for a cluster of systems and for the local system, and turns out-of-step
 * configuration into reload requests. executeDiagnostics loads the system and system-parameter
 * records, compares them with the config repository and pings the other active systems.
 * diagOneSystem then fills one DiagReport per system: in-process through executeTestsLocal for
 * this system, or by posting to a peer's diagnostics REST endpoint for the others. reloadOneSystem
 * turns the reload keys collected in those reports into a RELOADCONFIG internal message. Local
 * tests cover databases and their EntityRepos, the config-repository buffers against the database
 * tables, background processes, processors, extensions and queues. Every check yields a status
 * string, and raiseStatus folds these upward so the most severe of A_ERROR, B_WARNING, C_OK and
 * D_NA wins, while cached configuration lists kept in fields tie testDbs to the EntityRepo checks
 * that read them.
 */
package sygr.pots.app.util;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.TrustSelfSignedStrategy;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.util.EntityUtils;

import sygr.pots.app.model.SysDb;
import sygr.pots.app.model.config.ConfigArInstTypes;
import sygr.pots.app.model.config.ConfigArLink;
import sygr.pots.app.model.config.ConfigArParams;
import sygr.pots.app.model.config.ConfigArTypes;
import sygr.pots.app.model.config.ConfigCatcherDbLink;
import sygr.pots.app.model.config.ConfigDatabases;
import sygr.pots.app.model.config.ConfigDbParams;
import sygr.pots.app.model.config.ConfigGeneral;
import sygr.pots.app.model.config.ConfigStoreTypeDbLink;
import sygr.pots.app.model.config.ConfigStoreTypes;
import sygr.pots.app.model.config.ConfigSysParams;
import sygr.pots.app.model.config.ConfigSystems;
import sygr.pots.app.model.config.MsgConv;
import sygr.pots.app.model.diag.DiagBgProcess;
import sygr.pots.app.model.diag.DiagBgProcessLine;
import sygr.pots.app.model.diag.DiagConfigRepo;
import sygr.pots.app.model.diag.DiagConfigRepoLine;
import sygr.pots.app.model.diag.DiagDbErLine;
import sygr.pots.app.model.diag.DiagDbLine;
import sygr.pots.app.model.diag.DiagDbs;
import sygr.pots.app.model.diag.DiagProcess;
import sygr.pots.app.model.diag.DiagProcessLine;
import sygr.pots.app.model.diag.DiagProcessor;
import sygr.pots.app.model.diag.DiagProcessors;
import sygr.pots.app.model.diag.DiagQueue;
import sygr.pots.app.model.diag.DiagQueueLine;
import sygr.pots.app.model.diag.DiagReport;
import sygr.pots.app.model.diag.DiagSystemLine;
import sygr.pots.app.model.diag.DiagSystems;
import sygr.pots.app.model.form.SyslogSelForm;
import sygr.pots.app.model.master.BallPotRuleLink;
import sygr.pots.app.model.master.BallTypePotTypeLink;
import sygr.pots.app.model.master.Plugin;
import sygr.pots.app.model.master.PotTypeStoreTypeLink;
import sygr.pots.app.model.trans.InternalMessage;
import sygr.pots.app.model.trans.SysLog;
import sygr.pots.app.repository.ConfigRepo;
import sygr.pots.app.repository.EntityRepo;
import sygr.pots.app.service.common.engine.TransLockManager;
import sygr.pots.extensions.BusinessParameter;
import sygr.pots.extensions.Uuid;

/**
 * Instances hold per-run state in plain fields. The intended order of calls is executeDiagnostics
 * to get the system list, then diagOneSystem on that same DiagSystems object, then reloadOneSystem
 * to act on the reload keys its reports collected.
 */
public class DiagUtil {

	// Fields
	
	Ident ident = null;
	LogUtil logg = null;
	Random random = null;
	/**
	 * Set only by the constructor when no Ident was passed. executeTestsLocal and
	 * executeTestsRemote then return an empty report at once, and raiseStatus returns A_ERROR for
	 * any input, so this state can never add up to an OK total.
	 */
	boolean error = false;
	/**
	 * Cached configuration lists. testDbs fills them, and loadConfigSysParams fills systems and
	 * sysparams. testDbErs and testDbErFine read them, so they reflect the last testDbs run.
	 * executeDiagnostics resets all of them to empty lists at its start.
	 */
	ArrayList<ConfigDatabases> configdatabases = new ArrayList<ConfigDatabases>();
	/**
	 * Per-database result lines of the last testDbs run. testDbErs loops over them, and
	 * testDbErFine resolves each EntityRepo connection id against them to find that database's
	 * real status and usage.
	 */
	ArrayList<DiagDbLine> diagdblines = new ArrayList<DiagDbLine>();
	ArrayList<ConfigCatcherDbLink> catcherdblinks = new ArrayList<ConfigCatcherDbLink>();
	ArrayList<ConfigStoreTypeDbLink> storetypedblinks = new ArrayList<ConfigStoreTypeDbLink>();
	/**
	 * Shared by loadConfigSysParams, testSystems, testDbs and testDbErs. testDbs overwrites it
	 * with its own unfiltered read, so after a local test it holds that read rather than the list
	 * loaded by executeDiagnostics.
	 */
	ArrayList<ConfigSystems> systems = new ArrayList<ConfigSystems>();
	ArrayList<ConfigStoreTypes> storetypes = new ArrayList<ConfigStoreTypes>();
	/**
	 * Only loadConfigSysParams fills this. testSystems looks up each system's parameter record
	 * (URL, application name) here by sysid.
	 */
	ArrayList<ConfigSysParams> sysparams = new ArrayList<ConfigSysParams>();

	// Constructor
	
	public DiagUtil(Ident i) {
		
		// This is the only sign that there is no valid ident object
		
		if(i == null) {
			
			// Returning before ident is assigned also leaves logg and random null. The error flag
			// is what the other methods check to detect this state.
			error = true;
			return;
		}
		
		ident = i;
		
		// Reuses the Ident's logger when it has one, so diagnostic output lands in the same log.
		// Otherwise a new LogUtil is built on the Ident.
		logg = ident.logg == null ? new LogUtil(ident) : ident.logg;
		// Used only to choose the key serial of the throwaway log record that testDbWriteRead
		// writes and reads back.
		random = new Random();
	}

	/**
	 * Builds the cluster-wide system list. Each configured system gets a DiagSystemLine with its
	 * config-repository comparison and ping result. No detailed per-system tests run here;
	 * diagOneSystem performs those afterwards on the returned object.
	 */
	public DiagSystems executeDiagnostics() {

		DiagSystems ret = new DiagSystems();
		// Clearing every cached list makes loadConfigSysParams miss its cached early return, so
		// systems and sysparams are always re-read from the database for each run.
		systems = new ArrayList<ConfigSystems>();
		sysparams = new ArrayList<ConfigSysParams>();
		configdatabases = new ArrayList<ConfigDatabases>();
		diagdblines = new ArrayList<DiagDbLine>();
		catcherdblinks = new ArrayList<ConfigCatcherDbLink>();
		storetypedblinks = new ArrayList<ConfigStoreTypeDbLink>();
		storetypes = new ArrayList<ConfigStoreTypes>();
		
		// error is tested first, so the Ident fields checked below are never dereferenced when the
		// constructor received no Ident.
		if(error || !loadConfigSysParams()) {
			
			ret.addLog("FATAL ERROR: no system data found.");
			return ret;
		}
		
		/*
		 * We need at least 
		 * Ident.eru
		 * Ident.imu
		 * Ident.dbutil
		 * Ident.configRepo
		 */
		
		if(ident.eru == null || ident.imu == null || ident.dbutil == null || ident.configRepo == null) {
			
			ret.addLog("FATAL ERROR: no system data found.");
			return ret;
		}
		
		// Testing all the systems (pings bunches and catchers)

		ret.setSystems(testSystems());
		
		// Systems without a report are marked as not available
		
		for(DiagSystemLine dsl: ret.getSystems()) {
			
			// Only lines that passed testSystems are downgraded. A C_OK system with no matching
			// report in ret becomes D_NA, while A_ERROR lines keep their status. A later
			// diagOneSystem can raise D_NA back to C_OK, because raiseStatus treats C_OK as more
			// severe than D_NA.
			if(dsl.getStatus().equals("C_OK")) {
				
				boolean found = false;
				
				for(DiagReport dr: ret.getReports()) {
					
					if(dr.getSysid().equals(dsl.getSysid())) {
						
						found = true;
					}
				}
				
				if(!found) {
					
					dsl.setStatus("D_NA");
				}
			}
		}
		
		try {
			
			// Sorting uses the element type's own ordering. Any exception is swallowed and leaves
			// the list in insertion order rather than failing the whole run.
			Collections.sort(ret.getSystems());
		}
		
		catch (Exception e) {
		}
		
		return ret;
	}

	/**
	 * Runs the detailed tests for one system, or for every line when sysid is ALLSYSTEMS, and
	 * stores each report in ds. Lines whose sysstatus is INACTIVE are skipped, even when named
	 * explicitly. A null ds, a null system list or a null sysid does nothing.
	 */
	public void diagOneSystem(DiagSystems ds, String sysid) {
		
		DiagReport dr = null;
		
		if(ds == null || ds.getSystems() == null || sysid == null) {
			
			return;
		}
		
		for(DiagSystemLine dsl: ds.getSystems()) {
			
			if((dsl.getSysid().equals(sysid) || sysid.equals("ALLSYSTEMS")) && !dsl.getSysstatus().equals("INACTIVE")) {
				
				dr = null;

				// The local system is tested in-process. Any other system is asked over HTTP, so
				// its report reflects that system's own view of its databases, buffers and queues.
				if(dsl.getSysid().equals(ident.getSysId())) {
					
					dr = executeTestsLocal(dsl);
				}
				
				else {
					
					dr = executeTestsRemote(dsl);
				}

				if(dr != null) {

					// The system line is only ever raised by the report's status, never lowered. A
					// line marked A_ERROR by testSystems therefore stays A_ERROR even with a C_OK
					// report, while a D_NA line raised by C_OK becomes C_OK.
					ds.replaceReport(dr);
					
					for(DiagSystemLine sl: ds.getSystems()) {
						
						if(sl.getSysid().equals(dr.getSysid())) {
							
							sl.setStatus(raiseStatus(sl.getStatus(), dr.getStatus()));
						}
					}
				}
			}
		}
		
		try {
			
			// Reports are sorted for display. A sort failure is ignored and leaves them in
			// insertion order.
			Collections.sort(ds.getReports());
		}
		
		catch (Exception e) {
		}
		
		return;
	}

	/*
	 * Imessages to create the important configuration elements
	 */
	
	public boolean reloadOneSystem(DiagSystems ds, String sysid, String command) {

		// Turns diagnostics results into RELOADCONFIG requests. Returns true only when the final
		// request was a local reload or the internal message sender reported success for it. A
		// null ds, sysid or command returns false without doing anything.
		boolean ret = false;
		
		if(ds == null || command == null || sysid == null) {
			
			return ret;
		}

		// Starts as an empty set. With no matching report, the loop below therefore adds nothing
		// and no message is sent.
		HashSet<String> messages = new HashSet<String>();
		Iterator<String> it = null;
		InternalMessage msg = new InternalMessage();
		
		msg.setMsgtype("RELOADCONFIG");

		// Independently of the command, a config-repository mismatch or warning on any system line
		// first triggers a local reload of the system and system-parameter buffers. These are the
		// two buffers that testSystems compares on this system.
		if(ds.getSystems() != null) {
			
			// A separate message is used so these two keys do not leak into msg, which may be sent
			// to another system.
			InternalMessage msg1 = new InternalMessage();
			
			msg1.setMsgtype("RELOADCONFIG");
			boolean needed = false;
			
			for(DiagSystemLine dsys: ds.getSystems()) {

				if(dsys.getConfigrepo().equals("A_ERROR") || dsys.getConfigrepo().equals("B_WARNING")) {
					
					needed = true;
				}
			}

			if(needed) {
				
				msg1.addparam("CONFIGCHANGESYSTEM", "");
				msg1.addparam("CONFIGCHANGESYSPARAM", "");
				
				ident.reloadConfig(msg1);
			}
		}
		
		// reloadall ignores the collected keys and requests a complete reload with the single key
		// CONFIGCHANGEALL. The reload runs locally when sysid is this system, and goes through the
		// internal message sender otherwise.
		if(command.equals("reloadall")) {
			
			msg.addparam("CONFIGCHANGEALL", "");
			
			if(sysid.equals(ident.getSysId())) {
				
				ident.reloadConfig(msg);
				
				ret = true;
			}
			
			else {
				
				ret = ident.imu.send("SYSTEM", sysid, msg, true, true);
			}
			
			return ret;
		}
		
		// Takes the reload keys from the report whose sysid equals the requested one. If several
		// reports carry that sysid, the last one wins.
		if(ds.getReports() != null)
			for(DiagReport dr: ds.getReports()) {
				
				if(dr.getSysid().equals(sysid) && dr.getMessages() != null) {
					
					messages = dr.getMessages();
				}
			}
			
		it = messages.iterator();
		
		if(it != null) {
			
			while(it.hasNext()) {
				
				// Each reload key becomes a message parameter with an empty value. For example,
				// report messages {CONFIGCHANGEDB, CONFIGCHANGEPLUGIN} give two parameters.
				msg.addparam(it.next(), "");
			}
		}
		
		// Nothing is sent when no keys were collected, so a system whose report lists no needed
		// reloads leaves the result false.
		if(msg.getParams().size() > 0) {
			
			if(!sysid.equals("ALLSYSTEMS")) {
				
				if(sysid.equals(ident.getSysId())) {
					
					ident.reloadConfig(msg);
					
					ret = true;
				}
				
				else {
					
					ret = ident.imu.send("SYSTEM", sysid, msg, true, true);
				}
			}
			
			else {
				
				// ALLSYSTEMS sends the same key set through the ALL target with an empty system
				// id, instead of addressing a single system.
				ret = ident.imu.send("ALL", "", msg, true, true);
			}
		}
		
		return ret;
	}

	/**
	 * Produces one line per system in the systems field, which loadConfigSysParams must have
	 * filled. Statuses start at C_OK and are only raised, by a missing parameter record, a
	 * config-repository mismatch or a failed ping.
	 */
	private ArrayList<DiagSystemLine> testSystems() {
		
		ArrayList<DiagSystemLine> ret = new ArrayList<DiagSystemLine>();
		// The config repository's system records are fetched once, before the loop. A null result
		// is treated as an empty list, so no system then finds a repository record.
		ArrayList<ConfigSystems> crcss = ident.configRepo.getSystemRecords(true);
		
		if(crcss == null)
			crcss = new ArrayList<ConfigSystems>();
		
		for(ConfigSystems system: systems) {

			DiagSystemLine line = new DiagSystemLine();
			
			line.setStatus("C_OK");
			line.setSysid(system.getSysid());
			line.setSysname(system.getSysname());
			line.setSysstatus(system.getSysstatus());
			line.setSystype(system.getSystype());
			line.setStoretype(system.getStoretype());
			
			line.setDescription(system.getDescription());
			line.setVersion(String.valueOf(system.getVersion()));

			ConfigSysParams sp = new ConfigSysParams();
			
			// If several parameter records share a sysid, the last one wins. When none matches, sp
			// stays a freshly constructed object, which the sysid test below checks for.
			for(ConfigSysParams csp: sysparams) {
				
				if(csp.getSysid().equals(system.getSysid())) {
					
					sp = csp;
				}
			}
			
			if(sp.getSysid().equals("")) {
				
				line.setStatus("A_ERROR");
			}
			
			// The URL and application name come from the parameter record. executeTestsRemote
			// later builds the peer's diagnostics endpoint from them.
			line.setUrl(sp.getUrl());
			line.setAppname(sp.getAppname());

			// Check against the config repo
			
			line.setConfigrepo("C_OK");
			
			// Both the parameter record and the system record held by the config repository must
			// equal the database versions. Any difference marks configrepo A_ERROR, which
			// reloadOneSystem answers with a local system and sysparam reload.
			ConfigSysParams crcp = ident.configRepo.getSystemParamRecord(system.getSysid());

			if(crcp == null || crcp.getSysid().equals("")) {
				
				crcp = new ConfigSysParams();
				line.setConfigrepo("A_ERROR");
			}
			
			if(!crcp.equals(sp)) {
				
				line.setConfigrepo("A_ERROR");
			}
			
			ConfigSystems crcs = new ConfigSystems();
			
			for(ConfigSystems cc: crcss) {
				
				if(cc.getSysid().equals(system.getSysid())) {
					
					crcs = cc;
				}
			}
			
			if(crcs == null || crcs.getSysid().equals("")) {
				
				crcs = new ConfigSystems();
				line.setConfigrepo("A_ERROR");
			}
			
			if(!crcs.equals(system)) {
				
				line.setConfigrepo("A_ERROR");
			}

			// Ping the other active systems as well
			
			line.setPing("D_NA");
			
			// Only other systems that are not INACTIVE are pinged. This system and inactive ones
			// keep ping D_NA, which leaves a C_OK status unchanged.
			if(!line.getSysid().equals(ident.getSysId()) && !line.getSysstatus().equals("INACTIVE")) {

				InternalMessage msg = new InternalMessage();
				
				msg.setMsgtype("SYSPING");
				
				// A send that the sender does not report as successful counts as an unreachable
				// system, with ping A_ERROR.
				if(!ident.imu.send("SYSTEM", system.getSysid(), msg, false, true)) {
					
					line.setPing("A_ERROR");
				}
				
				else {
					
					line.setPing("C_OK");
				}
			}
			
			// Example: status C_OK with configrepo A_ERROR and ping C_OK ends as A_ERROR. With
			// configrepo C_OK and ping D_NA the line stays C_OK.
			line.setStatus(raiseStatus(line.getStatus(), line.getConfigrepo()));
			line.setStatus(raiseStatus(line.getStatus(), line.getPing()));
			
			ret.add(line);
		}
		
		return ret;
	}

	/*
	 * The diag response from a remote server
	 * Request already initialized in terms of which system
	 */
	
	private DiagReport executeTestsRemote(DiagSystemLine dsl) {
		
		// Asks a peer system to run its local diagnostics and returns the parsed report. The
		// failure paths log the reason, close what was opened and return a report with no data
		// rather than throwing.
		DiagReport ret = new DiagReport();
		
		if(error) {
			
			return ret;
		}
		
		// Compose the URL
		
		String url = "XSERVERXXAPPX/services/Rest/imsgdiag/".replaceFirst("XSERVERX", dsl.getUrl()).replaceFirst("XAPPX", dsl.getAppname());
		CloseableHttpClient client = null;
		CloseableHttpResponse response = null;
		
		// When the Ident accepts self-signed certificates, the client trusts certificate chains
		// that are self-signed. Hostname checks stay on through the default verifier. Otherwise a
		// default client is built.
		if(ident.acceptselfcertificate) {
			
			SSLContextBuilder builder = new SSLContextBuilder ();
			SSLConnectionSocketFactory sslsf = null;
			
			// Create a custom SSL context HTTPS client
			
			try {
				
				// A null trust store makes the builder fall back to the default trust material,
				// widened by the self-signed strategy. A failure here returns the empty report.
				builder.loadTrustMaterial(null, new TrustSelfSignedStrategy());
			} 
			catch (NoSuchAlgorithmException e2) {

				return ret;
			} 
			catch (KeyStoreException e2) {

				return ret;
			}
			
			try {

				sslsf = new SSLConnectionSocketFactory(builder.build(), SSLConnectionSocketFactory.getDefaultHostnameVerifier());
			} 
			catch (KeyManagementException e2) {

				return ret;
			} 
			catch (NoSuchAlgorithmException e2) {

				return ret;
			}
			
			// Create an HTTPS default client

			client = HttpClients.custom().setSSLSocketFactory(sslsf).build();
		}

		else {
			
			client = HttpClients.createDefault();	
		}
		
		if(client == null) {
			
			return ret;
		}
		
		String json = "";
		// Starts as a non-2xx value, so the final check passes only after a real 2xx status was
		// read from the response.
		int retcode = 404;
		
		logg.imsgsnd("Start to compose RESTful DIAG request to URL " + url);		
		
		// Prepare http post to send messages

		HttpPost httpPost = null;
		
		try {
			
			httpPost = new HttpPost(url);
		}
		
		catch(Exception e) {
			
			httpPost = null;
		}
			
		if(httpPost == null) {
			
			logg.imsgsnd("ERROR: cannot obtain HTTP Post");
			return ret;
		}

		// Prepare entity to post
		
		try {
			
			// The request body is a DiagSystemLine with only the caller's sysid set, serialized
			// through the Ident's shared object mapper.
			DiagSystemLine senddsl = new DiagSystemLine();
			
			senddsl.setSysid(ident.getSysId());
			json = ident.objectMapper.writeValueAsString(senddsl);
		}
		
		catch (JsonProcessingException e1) {
			
			logg.error("", "ERROR: cannot convert senddsl to JSON String", e1);

			return ret;
		}
		
		StringEntity entity = null;

		try {
			
			entity = new StringEntity(json, StandardCharsets.UTF_8);
		}
		
		catch(Exception e) {
			entity = null;
		}
		
		// Send entity to the wire
		
		try {
			
			// A null entity means the body could not be built. The client is closed here because
			// no later step closes it on this path.
			if(entity == null) {
				
				if(client != null)
					client.close();
				
				logg.imsgsnd("ERROR: cannot get HTTP entity from DiagSystemLine");											

				return ret;			
			}
				
			httpPost.setEntity(entity);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");
				
			try {
					
				// Protocol and I/O failures each close the client and return the empty report.
				// This is where an unreachable peer ends up.
				response = client.execute(httpPost);	
			} 
				
			catch (ClientProtocolException e) {
			
				if(client != null)
					client.close();
				
				logg.imsgsnd("ERROR: ClientProtocolException");											
				return ret;
			} 
				
			catch (IOException e1) {
					
				if(client != null)
					client.close();
				
				logg.imsgsnd("ERROR: IOException");											
				return ret;
			}		
				
			if(response == null) {

				if(client != null)
					client.close();
				
				logg.imsgsnd("ERROR: response was null");											
				return ret;
			}
				
			StatusLine sl = response.getStatusLine();

			if(sl == null) {

				if(response != null)
					response.close();
				
				if(client != null)
					client.close();
				
				logg.imsgsnd("ERROR: response status line is null");											
				return ret;
			}
			
			retcode = sl.getStatusCode();
			
			logg.imsgsnd("HTTP response code: " + retcode);

			// Only 2xx responses are read and parsed. For other codes, the response and the client
			// are closed and the final check returns a fresh report.
			if(retcode >= 200 && retcode < 300) {
					
				HttpEntity respentity = response.getEntity();
					
				if(respentity == null) {

					if(response != null)
						response.close();
					
					if(client != null)
						client.close();

					logg.imsgsnd("ERROR: response entity is null");											
					return ret;
				}
					
				String retstring = EntityUtils.toString(respentity);
					
				try {

					// The sysname, description and sysid are overwritten from the local system
					// line. This lets replaceReport and reloadOneSystem match the report to the
					// right line whatever the peer put in them.
					ret = ident.objectMapper.readValue(retstring, DiagReport.class);
					
					ret.setSysname(dsl.getSysname());
					ret.setSysdescription(dsl.getDescription());
					ret.setSysid(dsl.getSysid());
				} 
					
				catch (Exception e) {
					
					if(response != null)
						response.close();
					
					if(client != null)
						client.close();

					logg.imsgsnd("ERROR: cannot convert response entity to DiagReport");											
					return ret;
				}
			}
			
			if(response != null)
				response.close();

			if(client != null)
				client.close();
		}
		
		catch (Exception e) {
			
			// Anything unexpected is logged, for example a failure while reading the body. Both
			// resources are then closed, with close errors swallowed.
			logg.error("", "ERROR:", e);
			
			try {
				if(response != null)
					response.close();
				if(client != null)
					client.close();
			}
			catch (IOException e2) {
			}
			
			return ret;
		}
		
		if(retcode >= 200 && retcode < 300) {
			
			return ret;
		}		
		
		return new DiagReport();
	}

	/**
	 * Loads all system and system-parameter records. If both cached lists already hold data, the
	 * database is not touched. Returns false when no working repository exists or either list
	 * comes back null or empty, which executeDiagnostics reports as fatal.
	 */
	private boolean loadConfigSysParams() {
		
		EntityRepo er = null;
		
		if(sysparams != null && sysparams.size() > 0 && systems != null && systems.size() > 0) {
			
			return true;
		}

		// Any working EntityRepo on the default connection will do. It is destroyed right after
		// the two reads.
		er = ident.eru.getErAnyWorking(Constants2.DBDEFAULTCONNECT);
		
		if(er == null || !er.hasConnections()) {

			return false;
		}			

		sysparams = er.readConfigSysParamsBy("", "");
		systems = er.readConfigSystemsBy("", "");
		
		er.destroy();
		
		if(sysparams == null || sysparams.size() == 0 || systems == null || systems.size() == 0) {

			return false;
		}	

		
		return true;
	}

	/*
	 * Actually all the diag activities are hidden here.
	 */
	
	public DiagReport executeTestsLocal(DiagSystemLine dsl) {
		
		// Runs the local test groups in a fixed order and folds each non-empty group status into
		// the report. A group whose status is empty counts as not run and stays hidden. Reload
		// keys from the database, config-repository, background-process, processor and extension
		// groups are moved into the report's message set, which reloadOneSystem later sends as
		// RELOADCONFIG parameters.
		DiagReport ret = new DiagReport();
		
		if(error) {
			
			return ret;
		}
		
		ret.setSysname(dsl.getSysname());
		ret.setSysdescription(dsl.getDescription());
		ret.setSysid(dsl.getSysid());
		
		// testDbs also refreshes the cached link, system and store-type lists. After this call the
		// systems field holds testDbs' own read.
		ret.setDatabases(testDbs());

		if(!ret.getDatabases().getStatus().equals("")) {
			
			ret.setDisplaydatabases(true);

			ret.setStatus(raiseStatus(ret.getStatus(), ret.getDatabases().getStatus()));
			
			// The logs arguments are null, so only the reload keys move up. The group keeps its
			// logs for display, while its message set is cleared after copying.
			upLogsMessages(null, null, ret.getDatabases().getMessages(), ret.getMessages(), true);

		}

		ret.setConfigrepo(testConfigRepo());
		
		if(!ret.getConfigrepo().getStatus().equals("")) {
			
			ret.setDisplayconfigrepo(true);

			ret.setStatus(raiseStatus(ret.getStatus(), ret.getConfigrepo().getStatus()));
			
			upLogsMessages(null, null, ret.getConfigrepo().getMessages(), ret.getMessages(), true);
		}

		ret.setBgprocess(testBgProcess());

		if(!ret.getBgprocess().getStatus().equals("")) {
			
			ret.setDisplaybgprocess(true);

			ret.setStatus(raiseStatus(ret.getStatus(), ret.getBgprocess().getStatus()));
			
			upLogsMessages(null, null, ret.getBgprocess().getMessages(), ret.getMessages(), true);
		}

		ret.setProcessors(testProcessors());

		if(!ret.getProcessors().getStatus().equals("")) {
			
			ret.setDisplayprocessors(true);

			ret.setStatus(raiseStatus(ret.getStatus(), ret.getProcessors().getStatus()));
			
			upLogsMessages(null, null, ret.getProcessors().getMessages(), ret.getMessages(), true);
		}
		
		ret.setMisc(testMisc());

		if(!ret.getMisc().getStatus().equals("")) {
			
			ret.setDisplaymisc(true);

			ret.setStatus(raiseStatus(ret.getStatus(), ret.getMisc().getStatus()));
			
			upLogsMessages(null, null, ret.getMisc().getMessages(), ret.getMessages(), true);
		}

		ret.setQueues(testQueue());

		if(!ret.getQueues().getStatus().equals("")) {
			
			ret.setDisplayqueues(true);

			// Queue results contribute status only. testQueue reports a missing queue through its
			// restart text, not through reload keys, so no messages are merged here.
			ret.setStatus(raiseStatus(ret.getStatus(), ret.getQueues().getStatus()));			
		}

		// A repository read inside testDbs may have replaced a cached list with null. Resetting
		// them to empty lists keeps later loops over these fields from failing.
		if(configdatabases == null) {
			
			configdatabases = new ArrayList<ConfigDatabases>();
		}
		
		if(diagdblines == null) {
			
			diagdblines = new ArrayList<DiagDbLine>();
		}
		
		if(catcherdblinks == null) {
			
			catcherdblinks = new ArrayList<ConfigCatcherDbLink>();
		}
		
		if(storetypedblinks == null) {
			
			storetypedblinks = new ArrayList<ConfigStoreTypeDbLink>();
		}
		
		if(systems == null) {
			
			systems = new ArrayList<ConfigSystems>();
		}
		
		if(storetypes == null) {
			
			storetypes = new ArrayList<ConfigStoreTypes>();
		}
		
		return ret;
	}
	
	/**
	 * Delegates to the external class utility. It receives the group's line, log and message
	 * collections to fill and returns a status string, which is raised into the group status. A
	 * missing utility yields a single A_ERROR line and a fatal log entry.
	 */
	private DiagProcess testMisc() {
		
		DiagProcess ret = new DiagProcess();
		
		if(ident == null || ident.exu == null) {
			
			ret.setStatus("A_ERROR");
			
			DiagProcessLine exuline = new DiagProcessLine();
			
			exuline.setStatus("A_ERROR");
			exuline.setJclass("ExternalClassUtil");
			exuline.setElement("General");
			
			ret.addLine(exuline);
			
			ret.addLog("FATAL ERROR: ident.exu is null");
			
			return ret;
		}
		
		else {
			
			String exustatus = ident.exu.diagnostics(ret.getLines(), ret.getLogs(), ret.getMessages());
			
			ret.setStatus(raiseStatus(ret.getStatus(), exustatus));
		}
		
		return ret;
	}
	
	/**
	 * Collects a DiagProcessor from each of six processors that exist on this system. A processor
	 * that is not present is skipped silently. One that is present but returns no diagnostics
	 * marks the group A_ERROR with a log entry.
	 */
	private DiagProcessors testProcessors() {
		
		DiagProcessors ret = new DiagProcessors();
		DiagProcessor dp = null;
		
		if(ident == null) {
			
			ret.setStatus("A_ERROR");
			ret.addLog("FATAL ERROR: ident = null");
			
			return ret;
		}
		
		// The group starts at C_OK, so raiseStatus can only raise it. The direct A_ERROR
		// assignments below cannot be undone by later processors, because raiseStatus keeps
		// A_ERROR.
		ret.setStatus("C_OK");
		
		if(ident.prcmessageconverter != null) {
			
			dp = ident.prcmessageconverter.diagnostics();
			
			if(dp == null) {
				
				ret.setStatus("A_ERROR");
				ret.addLog("FATAL ERROR: ident.prcmessageconverter cannot be diagnostized");
			}
			
			else {
				
				ret.setStatus(raiseStatus(ret.getStatus(), dp.getStatus()));
				
				// clearlowerlogs is false here, so each processor keeps its own logs for its row
				// while copies go to the group. Its reload keys are still moved up and cleared
				// from the processor.
				upLogsMessages(dp.getLogs(), ret.getLogs(), dp.getMessages(), ret.getMessages(), false);
				
				ret.addPrc(dp);
			}
		}
		
		if(ident.prcextpotrouter != null) {
			
			dp = ident.prcextpotrouter.diagnostics();
			
			if(dp == null) {
				
				ret.setStatus("A_ERROR");
				ret.addLog("FATAL ERROR: ident.prcextpotrouter cannot be diagnostized");
			}
			
			else {
				
				ret.setStatus(raiseStatus(ret.getStatus(), dp.getStatus()));
				
				upLogsMessages(dp.getLogs(), ret.getLogs(), dp.getMessages(), ret.getMessages(), false);
				
				ret.addPrc(dp);
			}
		}
		
		if(ident.prcballrouter != null) {

			dp = ident.prcballrouter.diagnostics();
			
			if(dp == null) {
				
				ret.setStatus("A_ERROR");
				ret.addLog("FATAL ERROR: ident.prcballrouter cannot be diagnostized");
			}
			
			else {
				
				ret.setStatus(raiseStatus(ret.getStatus(), dp.getStatus()));
				
				upLogsMessages(dp.getLogs(), ret.getLogs(), dp.getMessages(), ret.getMessages(), false);
				
				ret.addPrc(dp);
			}
		}
		
		if(ident.prpotconverter != null) {
			
			dp = ident.prpotconverter.diagnostics();
			
			if(dp == null) {
				
				ret.setStatus("A_ERROR");
				ret.addLog("FATAL ERROR: ident.prpotconverter cannot be diagnostized");
			}
			
			else {
				
				ret.setStatus(raiseStatus(ret.getStatus(), dp.getStatus()));
				
				upLogsMessages(dp.getLogs(), ret.getLogs(), dp.getMessages(), ret.getMessages(), false);
				
				ret.addPrc(dp);
			}
		}
		
		if(ident.prstamper != null) {
			
			dp = ident.prstamper.diagnostics();
			
			if(dp == null) {
				
				ret.setStatus("A_ERROR");
				ret.addLog("FATAL ERROR: ident.prstamper cannot be diagnostized");
			}
			
			else {
				
				ret.setStatus(raiseStatus(ret.getStatus(), dp.getStatus()));
				
				upLogsMessages(dp.getLogs(), ret.getLogs(), dp.getMessages(), ret.getMessages(), false);
				
				ret.addPrc(dp);
			}
		}
		
		if(ident.prworker != null) {
			
			dp = ident.prworker.diagnostics();
			
			if(dp == null) {
				
				ret.setStatus("A_ERROR");
				ret.addLog("FATAL ERROR: ident.prworker cannot be diagnostized");
			}
			
			else {
				
				ret.setStatus(raiseStatus(ret.getStatus(), dp.getStatus()));
				
				upLogsMessages(dp.getLogs(), ret.getLogs(), dp.getMessages(), ret.getMessages(), false);
				
				ret.addPrc(dp);
			}
		}
		
		if(ret.getPrcs() != null || ret.getPrcs().size() <= 0) {
			
			try {
				
				// Processors are sorted for display, and any sort exception is ignored.
				Collections.sort(ret.getPrcs());
			}
			
			catch (Exception e) {
			}
		}
		
		return ret;
	}

	/**
	 * Asks the scheduler for one line per background process and folds their statuses. An empty or
	 * null result counts as a failure of the scheduler itself rather than as nothing to check.
	 */
	private DiagBgProcess testBgProcess() {
		
		DiagBgProcess ret = new DiagBgProcess();
		
		if(error || ident.scheduler == null) {
			
			ret.setStatus("A_ERROR");
			ret.addLog("FATAL ERROR: ident.scheduler = null");
			

			return ret;
		}
		
		ret.setBps(ident.scheduler.diagnostics());
		
		if(ret.getBps() == null || ret.getBps().size() == 0) {
			
			ret.setStatus("A_ERROR");
			ret.addLog("FATAL ERROR: could not execute ident.scheduler.diagnostics");
			
			return ret;
		}
		
		// Fresh collections are installed before the line logs are gathered below. The group
		// therefore holds exactly those logs and at most one reload key.
		ret.setMessages(new HashSet<String>());
		ret.setLogs(new ArrayList<String>());
		
		for(DiagBgProcessLine line: ret.getBps()) {
			
			ret.getLogs().addAll(line.getLogs());
			ret.setStatus(raiseStatus(ret.getStatus(), line.getStatus()));
		}
		
		if(ret.getStatus().equals("A_ERROR") || ret.getStatus().equals("B_WARNING")) {
		
			// Any warning or error adds CONFIGCHANGEGENERAL. This is the same key testConfigRepo
			// records for a configgeneral mismatch, so reloadOneSystem reloads the general
			// parameters.
			ret.addMessage("CONFIGCHANGEGENERAL");
		}
		
		return ret;
	}
	
	/*
	 * A missing queue is an error, a queue longer than its configured maximum is a warning
	 */
	
	private DiagQueue testQueue() {
		
		// Checks the in-memory queues for this system type. CATCHER checks three catcher queues,
		// STORE three store queues and BUNCH all six. Any other system type gets null instead of a
		// queue group.
		DiagQueue ret = new DiagQueue();
		DiagQueueLine line = null;

		String errtext = "FATAL ERROR: restart the system.";
		
		if(ident == null) {
			
			ret.setStatus("A_ERROR");
			ret.setText(errtext);
		}
		
		if(!(ident.getSysType().equals("BUNCH") || ident.getSysType().equals("CATCHER") || ident.getSysType().equals("STORE"))) {

			return null;
		}
		
		

		ret.setStatus("C_OK");
		
		// Limits come from general PROCESSOR parameters. A limit that is not configured keeps the
		// default of 10 for the minimum and 100 for the maximum.
		InternalClassQueueLengths qls = diagGetQueueLength();
		
		if(ident.getSysType().equals("CATCHER") || ident.getSysType().equals("BUNCH")) {
			
			line = testOneQueue("CANYMESSAGEQUEUE", qls);
			
			// These two checks raise the group like raiseStatus does over errors and warnings. A
			// warning never overwrites an error, and an error always wins.
			if(line.getStatus().equals("B_WARNING") && !ret.getStatus().equals("A_ERROR"))
				ret.setStatus("B_WARNING");
			
			if(line.getStatus().equals("A_ERROR"))
				ret.setStatus("A_ERROR");
			
			ret.addLines(line);
			
			line = testOneQueue("CBALLQUEUE", qls);

			if(line.getStatus().equals("B_WARNING") && !ret.getStatus().equals("A_ERROR"))
				ret.setStatus("B_WARNING");
			
			if(line.getStatus().equals("A_ERROR"))
				ret.setStatus("A_ERROR");
			
			ret.addLines(line);
			
			line = testOneQueue("CEXTPOTQUEUE", qls);

			if(line.getStatus().equals("B_WARNING") && !ret.getStatus().equals("A_ERROR"))
				ret.setStatus("B_WARNING");
			
			if(line.getStatus().equals("A_ERROR"))
				ret.setStatus("A_ERROR");
			
			ret.addLines(line);
		}
		
		// BUNCH satisfies both conditions, so it gets the catcher queues above and these store
		// queues.
		if(ident.getSysType().equals("STORE") || ident.getSysType().equals("BUNCH")) {
			
			line = testOneQueue("SBALLQUEUE", qls);

			if(line.getStatus().equals("B_WARNING") && !ret.getStatus().equals("A_ERROR"))
				ret.setStatus("B_WARNING");
			
			if(line.getStatus().equals("A_ERROR"))
				ret.setStatus("A_ERROR");
			
			ret.addLines(line);
			
			line = testOneQueue("SEXTPOTQUEUE", qls);

			if(line.getStatus().equals("B_WARNING") && !ret.getStatus().equals("A_ERROR"))
				ret.setStatus("B_WARNING");
			
			if(line.getStatus().equals("A_ERROR"))
				ret.setStatus("A_ERROR");
			
			ret.addLines(line);
			
			line = testOneQueue("SWORKITEMQUEUE", qls);

			if(line.getStatus().equals("B_WARNING") && !ret.getStatus().equals("A_ERROR"))
				ret.setStatus("B_WARNING");
			
			if(line.getStatus().equals("A_ERROR"))
				ret.setStatus("A_ERROR");

			ret.addLines(line);
		}
		
		// The restart text is attached only for A_ERROR, which testOneQueue sets only when a queue
		// object is missing. An overlong queue yields B_WARNING without the text.
		if(ret.getStatus().equals("A_ERROR")) {
			
			ret.setText(errtext);
		}

		return ret;
	}
	
	/**
	 * Fills one queue line with its configured limits, its current size and gauge values held as
	 * strings. A missing queue is A_ERROR and returns before limits or gauge values are set.
	 */
	private DiagQueueLine testOneQueue(String qname, InternalClassQueueLengths qls) {
		
		DiagQueueLine ret = new DiagQueueLine();
		
		ret.setStatus("C_OK");
		
		switch(qname) {

		case "CANYMESSAGEQUEUE":
			
			ret.setName("AnyMessage");
			
			if(ident.memqanymsg == null) {
				
				ret.setStatus("A_ERROR");
				
				return ret;
			}
			
			// Each queue takes limits keyed by a processor name in diagGetQueueLength. AnyMessage
			// uses CMESSAGECONVERTER, catcher ball CBALLROUTER, catcher external pot
			// CEXTPOTROUTER, store ball STAMPER, store external pot POTCONVERTER and work item
			// WORKER.
			ret.setMinlength(qls.canymsgmin);
			ret.setMaxlength(qls.canymsgmax);
			ret.setActlength(ident.memqanymsg.size());
			
			break;
			
		case "CEXTPOTQUEUE":
			
			ret.setName("External Pot (Catcher)");
			
			if(ident.memqextpot == null) {
				
				ret.setStatus("A_ERROR");
				
				return ret;
			}

			ret.setMinlength(qls.cextpotmin);
			ret.setMaxlength(qls.cextpotmax);
			ret.setActlength(ident.memqextpot.size());

			break;
			
		case "CBALLQUEUE":
			
			ret.setName("Ball (Catcher)");
			
			if(ident.memqball == null) {
				
				ret.setStatus("A_ERROR");
				
				return ret;
			}
			
			ret.setMinlength(qls.cballmin);
			ret.setMaxlength(qls.cballmax);
			ret.setActlength(ident.memqball.size());
			
			break;
			
		case "SBALLQUEUE":
			
			ret.setName("Ball (Store)");
			
			if(ident.memqballin == null) {
				
				ret.setStatus("A_ERROR");
				
				return ret;
			}
			
			ret.setMinlength(qls.sballmin);
			ret.setMaxlength(qls.sballmax);
			ret.setActlength(ident.memqballin.size());

			break;
			
		case "SEXTPOTQUEUE":
			
			ret.setName("External Pot (Store)");
			
			if(ident.memqextpotin == null) {
				
				ret.setStatus("A_ERROR");
				
				return ret;
			}
			
			ret.setMinlength(qls.sextpotmin);
			ret.setMaxlength(qls.sextpotmax);
			ret.setActlength(ident.memqextpotin.size());

			break;
			
		case "SWORKITEMQUEUE":
			
			ret.setName("Work Item");
			
			if(ident.memqworkitem == null) {
				
				ret.setStatus("A_ERROR");
				
				return ret;
			}
			
			ret.setMinlength(qls.sworkitemmin);
			ret.setMaxlength(qls.sworkitemmax);
			ret.setActlength(ident.memqworkitem.size());

			break;
			
		// An unknown queue name only gets the name UNKNOWN. Its lengths keep whatever
		// DiagQueueLine starts with.
		default:
			
			ret.setName("UNKNOWN");
		}
		
		// Math stuff
		
		try {

			int gm = 0;
			
			ret.setGmin(String.valueOf(0));
			
			// The gauge top is 10% above the larger of actual and maximum length, rounded down.
			// For example, actual 150 with maximum 100 gives 165, and actual 40 with maximum 100
			// gives 110.
			gm = ret.getActlength() > ret.getMaxlength() ? (int)Math.floor(ret.getActlength()*1.1) : (int)Math.floor(ret.getMaxlength()*1.1);

			ret.setGmax(String.valueOf(gm));
			ret.setGlow(String.valueOf(ret.getMinlength()));
			// The high mark never falls below the low mark. Minimum 10 with maximum 100 gives 100,
			// while minimum 200 with maximum 100 gives 200.
			ret.setGhigh(String.valueOf(ret.getMaxlength() > ret.getMinlength() ? ret.getMaxlength() : ret.getMinlength()));
			ret.setGval(String.valueOf(ret.getActlength()));
			
			// The optimum marker on the gauge is placed at the minimum length.
			ret.setGopt(ret.getGlow());

		}
		
		catch (Exception e) {			
		}
		
		// Only exceeding the maximum is flagged, as B_WARNING. A queue shorter than its minimum
		// stays C_OK, and a length equal to the maximum passes.
		if(ret.getActlength() > ret.getMaxlength()) {
			
			ret.setStatus("B_WARNING");
		}
		
		return ret;
	}
	
	/*
	 * Read the DB records
	 * Compare with the trusted buffer
	 */
	
	private  DiagConfigRepo testConfigRepo() {
		
		// Compares nineteen config-repository buffers with a fresh database read, one
		// DiagConfigRepoLine each, and records a reload key for every buffer that differs. Each
		// comparison matches records by their key fields and requires equal records for matching
		// keys. It also flags keys found on only one side. The group status is the most severe
		// line status.
		DiagConfigRepo ret = new DiagConfigRepo();
		DiagConfigRepoLine line = null;
		
		ret.setStatus("C_OK");
		
		if(error || ident.configRepo == null) {
			
			line = new DiagConfigRepoLine();
			
			line.setStatus("A_ERROR");
			line.setBuffer("FATAL ERROR: Indent.ConfigRepo is null");
			
			ret.addLines(line);
			
			ret.setStatus("A_ERROR");
			
			return ret;
		}
		
		EntityRepo er = null;
		
		// One working EntityRepo serves all reads below. It is destroyed once all comparisons have
		// been made.
		er = ident.eru.getErAnyWorking(Constants2.DBDEFAULTCONNECT);
		
		if(er == null || !er.hasConnections()) {
			
			line = new DiagConfigRepoLine();
			
			line.setStatus("A_ERROR");
			line.setBuffer("FATAL ERROR: No database is available to read configuration");
			
			ret.addLines(line);
			
			ret.setStatus("A_ERROR");
			
			return ret;
		}

		// 1. configsystems
		
		line = new DiagConfigRepoLine();
		line.setBuffer("configsystems");
		
		line.setStatus("C_OK");
		
		// A null buffer is an error on its own. A null database read is an error too, since there
		// is nothing to compare against.
		ArrayList<ConfigSystems> crconfsys = ident.configRepo.getSystems();
		
		if(crconfsys == null) {
			
			line.setStatus("A_ERROR");
		}

		else {
			
			ArrayList<ConfigSystems> dbconfsys = er.readConfigSystemsBy("", "");
			
			if(dbconfsys != null) {
				
				// The left side is the buffer and the right side is the database. A key found on
				// the left but not on the right, or found with unequal records, marks the line
				// A_ERROR. Duplicate keys are compared pairwise.
				for(ConfigSystems left: crconfsys) {
					
					boolean found = false;
					
					for(ConfigSystems right: dbconfsys) {
						
						if(left.getSysid().equals(right.getSysid())) {
							
							found = true;
							
							if(!left.equals(right)) {
								
								line.setStatus("A_ERROR");
							}
						}
					}

					if(!found) {
						
						line.setStatus("A_ERROR");
					}
				}

				// The reverse pass catches database records the buffer lacks. For example, buffer
				// {S1, S2} against database {S1, S3} fails twice, once for S2 and once for S3.
				for(ConfigSystems right: dbconfsys) {
					
					boolean found = false;
					
					for(ConfigSystems left: crconfsys) {
						
						if(left.getSysid().equals(right.getSysid())) {
							
							found = true;
						}
					}

					if(!found) {
						
						line.setStatus("A_ERROR");
					}
				}
				
				// Two empty lists leave the line C_OK.
				if(crconfsys.size() == 0 && dbconfsys.size() == 0)
					line.setStatus("C_OK");
			}
			
			else {

				line.setStatus("A_ERROR");
			}
		}
		
		if(line.getStatus().equals("A_ERROR")) {
			
			// The reload key names the buffer to refresh. Keys are kept in a set, so repeated keys
			// such as CONFIGCHANGEDB from several lines appear once.
			ret.addMessage("CONFIGCHANGESYSTEM");
		}
		
		ret.addLines(line);
		
		ret.setStatus(raiseStatus(ret.getStatus(), line.getStatus()));
		
		// 2. configdatabases
		
		line = new DiagConfigRepoLine();
		line.setBuffer("configdatabases");
		
		line.setStatus("C_OK");
		
		ArrayList<ConfigDatabases> crconfdbs = ident.configRepo.getDatabases();
		
		if(crconfdbs == null) {
			
			line.setStatus("A_ERROR");
		}

		else {
			
			// The database side is filtered to dbstatus ACTIVE here, while the configdatabasesall
			// line below reads the table unfiltered. Both report a mismatch with CONFIGCHANGEDB.
			ArrayList<ConfigDatabases> dbconfdbs = er.readConfigDatabasesBy("dbstatus", "ACTIVE");
			
			if(dbconfdbs != null) {
				
				for(ConfigDatabases left: crconfdbs) {
					
					boolean found = false;
					
					for(ConfigDatabases right: dbconfdbs) {
						
						if(left.getDbid().equals(right.getDbid())) {
							
							found = true;
							
							if(!left.equals(right)) {
								
								line.setStatus("A_ERROR");
							}
						}
					}

					if(!found) {
						
						line.setStatus("A_ERROR");
					}
				}

				for(ConfigDatabases right: dbconfdbs) {
					
					boolean found = false;
					
					for(ConfigDatabases left: crconfdbs) {
						
						if(left.getDbid().equals(right.getDbid())) {
							
							found = true;
						}
					}

					if(!found) {
						
						line.setStatus("A_ERROR");
					}
				}
				
				if(crconfdbs.size() == 0 && dbconfdbs.size() == 0)
					line.setStatus("C_OK");
			}
			
			else {
				
				line.setStatus("A_ERROR");
			}
		}
		
		if(line.getStatus().equals("A_ERROR")) {
			
			ret.addMessage("CONFIGCHANGEDB");
		}

		ret.addLines(line);
		
		ret.setStatus(raiseStatus(ret.getStatus(), line.getStatus()));

		// 2a. configdatabases

		line = new DiagConfigRepoLine();
		// The unfiltered table is compared with the repository's complete database buffer, by
		// database id.
		line.setBuffer("configdatabasesall");
		
		line.setStatus("C_OK");
		
		ArrayList<ConfigDatabases> crconfdbsa = ident.configRepo.getDatabasesall();
		
		if(crconfdbsa == null) {
			
			line.setStatus("A_ERROR");
		}

		else {
			
			ArrayList<ConfigDatabases> dbconfdbsa = er.readConfigDatabasesBy("", "");
			
			if(dbconfdbsa != null) {
				
				for(ConfigDatabases left: crconfdbsa) {
					
					boolean found = false;
					
					for(ConfigDatabases right: dbconfdbsa) {
						
						if(left.getDbid().equals(right.getDbid())) {
							
							found = true;
							
							if(!left.equals(right)) {
								
								line.setStatus("A_ERROR");
							}
						}
					}

					if(!found) {
						
						line.setStatus("A_ERROR");
					}
				}

				for(ConfigDatabases right: dbconfdbsa) {
					
					boolean found = false;
					
					for(ConfigDatabases left: crconfdbsa) {
						
						if(left.getDbid().equals(right.getDbid())) {
							
							found = true;
						}
					}

					if(!found) {
						
						line.setStatus("A_ERROR");
					}
				}
				
				if(crconfdbsa.size() == 0 && dbconfdbsa.size() == 0)
					line.setStatus("C_OK");
			}
			
			else {
				
				line.setStatus("A_ERROR");
			}
		}
		
		if(line.getStatus().equals("A_ERROR")) {
			
			ret.addMessage("CONFIGCHANGEDB");
		}

		ret.addLines(line);
		
		ret.setStatus(raiseStatus(ret.getStatus(), line.getStatus()));

		// 3. configstoretypedblinks

		line = new DiagConfigRepoLine();
		line.setBuffer("configstoretypedblinks");
		
		line.setStatus("C_OK");
		
		ArrayList<ConfigStoreTypeDbLink> crconfsdl = ident.configRepo.getStoretypedblinks();
		
		if(crconfsdl == null) {
			
			line.setStatus("A_ERROR");
		}

		else {
			
			ArrayList<ConfigStoreTypeDbLink> dbconfsdl = er.readConfigStoreTypeDbLinkBy("", "");
			
			if(dbconfsdl != null) {
				
				for(ConfigStoreTypeDbLink left: crconfsdl) {
					
					boolean found = false;
					
					for(ConfigStoreTypeDbLink right: dbconfsdl) {
						
						// Store-type links are matched on database id and store type together, so
						// the same database linked to two store types yields two separate records.
						if(left.getDbid().equals(right.getDbid()) && left.getStoretype().equals(right.getStoretype())) {
							
							found = true;
							
							if(!left.equals(right)) {
								
								line.setStatus("A_ERROR");
							}
						}
					}

					if(!found) {
						
						line.setStatus("A_ERROR");
					}
				}

				for(ConfigStoreTypeDbLink right: dbconfsdl) {
					
					boolean found = false;
					
					for(ConfigStoreTypeDbLink left: crconfsdl) {
						
						if(left.getDbid().equals(right.getDbid()) && left.getStoretype().equals(right.getStoretype())) {
							
							found = true;
						}
					}

					if(!found) {
						
						line.setStatus("A_ERROR");
					}
				}
				
				if(crconfsdl.size() == 0 && dbconfsdl.size() == 0)
					line.setStatus("C_OK");
			}
			
			else {
				
				line.setStatus("A_ERROR");
			}
		}
		
		if(line.getStatus().equals("A_ERROR")) {
			
			ret.addMessage("CONFIGCHANGESTORETYPEDBLINK");
		}

		ret.addLines(line);
		
		ret.setStatus(raiseStatus(ret.getStatus(), line.getStatus()));
		
		// 4. configcatcherdblinks

		line = new DiagConfigRepoLine();
		line.setBuffer("configcatcherdblinks");
		
		line.setStatus("C_OK");
		
		ArrayList<ConfigCatcherDbLink> crconfcdl = ident.configRepo.getCatcherdblinks();
		
		if(crconfcdl == null) {
			
			line.setStatus("A_ERROR");
		}

		else {
			
			ArrayList<ConfigCatcherDbLink> dbconfcdl = er.readConfigCatcherDbLinkBy("", "");
			
			if(dbconfcdl != null) {
				
				for(ConfigCatcherDbLink left: crconfcdl) {
					
					boolean found = false;
					
					for(ConfigCatcherDbLink right: dbconfcdl) {
						
						// Catcher links are matched on database id and catcher sysid together.
						if(left.getDbid().equals(right.getDbid()) && left.getSysid().equals(right.getSysid())) {
							
							found = true;
							
							if(!left.equals(right)) {
								
								line.setStatus("A_ERROR");
							}
						}
					}

					if(!found) {
						
						line.setStatus("A_ERROR");
					}
				}

				for(ConfigCatcherDbLink right: dbconfcdl) {
					
					boolean found = false;
					
					for(ConfigCatcherDbLink left: crconfcdl) {
						
						if(left.getDbid().equals(right.getDbid()) && left.getSysid().equals(right.getSysid())) {
							
							found = true;
						}
					}

					if(!found) {
						
						line.setStatus("A_ERROR");
					}
				}
				
				if(crconfcdl.size() == 0 && dbconfcdl.size() == 0)
					line.setStatus("C_OK");
			}
			
			else {
				
				line.setStatus("A_ERROR");
			}
		}
		
		if(line.getStatus().equals("A_ERROR")) {
			
			ret.addMessage("CONFIGCHANGECATCHERDBLINK");
		}

		ret.addLines(line);
		
		ret.setStatus(raiseStatus(ret.getStatus(), line.getStatus()));
		
		// 5. configdbparams

		line = new DiagConfigRepoLine();
		line.setBuffer("configdbparams");
		
		line.setStatus("C_OK");
		
		ArrayList<ConfigDbParams> crconfdbp = ident.configRepo.getDbparams();
		
		if(crconfdbp == null) {
			
			line.setStatus("A_ERROR");
		}

		else {
			
			ArrayList<ConfigDbParams> dbconfdbp = er.readConfigDbParamsBy("", "");
			
			if(dbconfdbp != null) {
				
				for(ConfigDbParams left: crconfdbp) {
					
					boolean found = false;
					
					for(ConfigDbParams right: dbconfdbp) {
						
						// Database parameters are matched on database id and parameter name. A
						// mismatch shares the CONFIGCHANGEDB key with the two database lines.
						if(left.getDbid().equals(right.getDbid()) && left.getParam().equals(right.getParam())) {
							
							found = true;
							
							if(!left.equals(right)) {
								
								line.setStatus("A_ERROR");
							}
						}
					}

					if(!found) {
						
						line.setStatus("A_ERROR");
					}
				}

				for(ConfigDbParams right: dbconfdbp) {
					
					boolean found = false;
					
					for(ConfigDbParams left: crconfdbp) {
						
						if(left.getDbid().equals(right.getDbid()) && left.getParam().equals(right.getParam())) {
							
							found = true;
						}
					}

					if(!found) {
						
						line.setStatus("A_ERROR");
					}
				}
				
				if(crconfdbp.size() == 0 && dbconfdbp.size() == 0)
					line.setStatus("C_OK");
			}
			
			else {
				
				line.setStatus("A_ERROR");
			}
		}
		
		if(line.getStatus().equals("A_ERROR")) {
			
			ret.addMessage("CONFIGCHANGEDB");
		}

		ret.addLines(line);
		
		ret.setStatus(raiseStatus(ret.getStatus(), line.getStatus()));
		
		// 6. configstoretypes

		line = new DiagConfigRepoLine();
		line.setBuffer("configstoretypes");
		
		line.setStatus("C_OK");
		
		ArrayList<ConfigStoreTypes> crconfst = ident.configRepo.getStoretypes();
		
		if(crconfst == null) {
			
			line.setStatus("A_ERROR");
		}

		else {
			
			ArrayList<ConfigStoreTypes> dbconfst = er.readConfigStoreTypesBy("", "");
			
			if(dbconfst != null) {
				
				for(ConfigStoreTypes left: crconfst) {
					
					boolean found = false;
					
					for(ConfigStoreTypes right: dbconfst) {
						
						// Store types are matched on the store type alone.
						if(left.getStoretype().equals(right.getStoretype())) {
							
							found = true;
							
							if(!left.equals(right)) {
								
								line.setStatus("A_ERROR");
							}
						}
					}

					if(!found) {
						
						line.setStatus("A_ERROR");
					}
				}

				for(ConfigStoreTypes right: dbconfst) {
					
					boolean found = false;
					
					for(ConfigStoreTypes left: crconfst) {
						
						if(left.getStoretype().equals(right.getStoretype())) {
							
							found = true;
						}
					}

					if(!found) {
						
						line.setStatus("A_ERROR");
					}
				}
				
				if(crconfst.size() == 0 && dbconfst.size() == 0)
					line.setStatus("C_OK");
			}
			
			else {
				
				line.setStatus("A_ERROR");
			}
		}
		
		if(line.getStatus().equals("A_ERROR")) {
			
			ret.addMessage("CONFIGCHANGESTORETYPE");
		}

		ret.addLines(line);
		
		ret.setStatus(raiseStatus(ret.getStatus(), line.getStatus()));

		// 7. configsysparams

		line = new DiagConfigRepoLine();
		line.setBuffer("configsysparams");
		
		line.setStatus("C_OK");
		
		ArrayList<ConfigSysParams> crconfsysp = ident.configRepo.getSysparams();
		
		if(crconfsysp == null) {
			
			line.setStatus("A_ERROR");
		}

		else {
			
			ArrayList<ConfigSysParams> dbconfsysp = er.readConfigSysParamsBy("", "");
			
			if(dbconfsysp != null) {
				
				for(ConfigSysParams left: crconfsysp) {
					
					boolean found = false;
					
					for(ConfigSysParams right: dbconfsysp) {
						
						// System parameters are matched on sysid. A mismatch requests
						// CONFIGCHANGESYSPARAM, the same key reloadOneSystem sends after a
						// testSystems mismatch.
						if(left.getSysid().equals(right.getSysid())) {
							
							found = true;
							
							if(!left.equals(right)) {
								
								line.setStatus("A_ERROR");
							}
						}
					}

					if(!found) {
						
						line.setStatus("A_ERROR");
					}
				}

				for(ConfigSysParams right: dbconfsysp) {
					
					boolean found = false;
					
					for(ConfigSysParams left: crconfsysp) {
						
						if(left.getSysid().equals(right.getSysid())) {
							
							found = true;
						}
					}

					if(!found) {
						
						line.setStatus("A_ERROR");
					}
				}
				
				if(crconfsysp.size() == 0 && dbconfsysp.size() == 0)
					line.setStatus("C_OK");
			}
			
			else {
				
				line.setStatus("A_ERROR");
			}
		}
		
		if(line.getStatus().equals("A_ERROR")) {
			
			ret.addMessage("CONFIGCHANGESYSPARAM");
		}

		ret.addLines(line);
		
		ret.setStatus(raiseStatus(ret.getStatus(), line.getStatus()));
		
		// 8. configgeneral

		line = new DiagConfigRepoLine();
		line.setBuffer("configgeneral");
		
		line.setStatus("C_OK");
		
		ArrayList<ConfigGeneral> crconfg = ident.configRepo.getGenerals();
		
		if(crconfg == null) {
			
			line.setStatus("A_ERROR");
		}

		else {
			
			ArrayList<ConfigGeneral> dbconfg = er.readConfigGeneralBy("", "");
			
			if(dbconfg != null) {
				
				for(ConfigGeneral left: crconfg) {
					
					boolean found = false;
					
					for(ConfigGeneral right: dbconfg) {
						
						// General parameters match only when five fields agree: system type, subid
						// and the three parameter names.
						if(left.getSystype().equals(right.getSystype()) && left.getSubid().equals(right.getSubid()) && left.getParam1().equals(right.getParam1()) && left.getParam2().equals(right.getParam2()) && left.getParam3().equals(right.getParam3())) {
							
							found = true;
							
							if(!left.equals(right)) {
								
								line.setStatus("A_ERROR");
							}
						}
					}

					if(!found) {
						
						line.setStatus("A_ERROR");
					}
				}

				for(ConfigGeneral right: dbconfg) {
					
					boolean found = false;
					
					for(ConfigGeneral left: crconfg) {
						
						if(left.getSystype().equals(right.getSystype()) && left.getSubid().equals(right.getSubid()) && left.getParam1().equals(right.getParam1()) && left.getParam2().equals(right.getParam2()) && left.getParam3().equals(right.getParam3())) {
							
							found = true;
						}
					}

					if(!found) {
						
						line.setStatus("A_ERROR");
					}
				}
				
				if(crconfg.size() == 0 && dbconfg.size() == 0)
					line.setStatus("C_OK");
			}
			
			else {
				
				line.setStatus("A_ERROR");
			}
		}
		
		if(line.getStatus().equals("A_ERROR")) {
			
			ret.addMessage("CONFIGCHANGEGENERAL");
		}

		ret.addLines(line);
		
		ret.setStatus(raiseStatus(ret.getStatus(), line.getStatus()));
		
		// 9. configartypes

		line = new DiagConfigRepoLine();
		line.setBuffer("configartypes");
		
		line.setStatus("C_OK");
		
		ArrayList<ConfigArTypes> crconfart = ident.configRepo.getArtypes();
		
		if(crconfart == null) {
			
			line.setStatus("A_ERROR");
		}

		else {
			
			ArrayList<ConfigArTypes> dbconfart = er.readConfigArTypesBy("", "");
			
			if(dbconfart != null) {
				
				for(ConfigArTypes left: crconfart) {
					
					boolean found = false;
					
					for(ConfigArTypes right: dbconfart) {
						
						// Types of this kind are matched on the type name alone.
						if(left.getArtype().equals(right.getArtype())) {
							
							found = true;
							
							if(!left.equals(right)) {
								
								line.setStatus("A_ERROR");
							}
						}
					}

					if(!found) {
						
						line.setStatus("A_ERROR");
					}
				}

				for(ConfigArTypes right: dbconfart) {
					
					boolean found = false;
					
					for(ConfigArTypes left: crconfart) {
						
						if(left.getArtype().equals(right.getArtype())) {
							
							found = true;
						}
					}

					if(!found) {
						
						line.setStatus("A_ERROR");
					}
				}
				
				if(crconfart.size() == 0 && dbconfart.size() == 0)
					line.setStatus("C_OK");
			}
			
			else {
				
				line.setStatus("A_ERROR");
			}
		}
		
		if(line.getStatus().equals("A_ERROR")) {
			
			ret.addMessage("CONFIGCHANGEARTYPES");
		}

		ret.addLines(line);
		
		ret.setStatus(raiseStatus(ret.getStatus(), line.getStatus()));
		
		// 10. configarinsttypes

		line = new DiagConfigRepoLine();
		line.setBuffer("configarintstypes");
		
		line.setStatus("C_OK");
		
		ArrayList<ConfigArInstTypes> crconfarit = ident.configRepo.getArinsttypes();
		
		if(crconfarit == null) {
			
			line.setStatus("A_ERROR");
		}

		else {
			
			ArrayList<ConfigArInstTypes> dbconfarit = er.readConfigArInstTypesBy("", "");
			
			if(dbconfarit != null) {
				
				for(ConfigArInstTypes left: crconfarit) {
					
					boolean found = false;
					
					for(ConfigArInstTypes right: dbconfarit) {
						
						// Instance types are matched on type and instance type together.
						if(left.getArtype().equals(right.getArtype()) && left.getInsttype().equals(right.getInsttype())) {
							
							found = true;
							
							if(!left.equals(right)) {
								
								line.setStatus("A_ERROR");
							}
						}
					}

					if(!found) {
						
						line.setStatus("A_ERROR");
					}
				}

				for(ConfigArInstTypes right: dbconfarit) {
					
					boolean found = false;
					
					for(ConfigArInstTypes left: crconfarit) {
						
						if(left.getArtype().equals(right.getArtype()) && left.getInsttype().equals(right.getInsttype())) {
							
							found = true;
						}
					}

					if(!found) {
						
						line.setStatus("A_ERROR");
					}
				}
				
				if(crconfarit.size() == 0 && dbconfarit.size() == 0)
					line.setStatus("C_OK");
			}
			
			else {
				
				line.setStatus("A_ERROR");
			}
		}
		
		if(line.getStatus().equals("A_ERROR")) {
			
			ret.addMessage("CONFIGCHANGEARINSTTYPE");
		}

		ret.addLines(line);
		
		ret.setStatus(raiseStatus(ret.getStatus(), line.getStatus()));

		// 11. configarparams

		line = new DiagConfigRepoLine();
		line.setBuffer("configarparams");
		
		line.setStatus("C_OK");
		
		ArrayList<ConfigArParams> crconfarp = ident.configRepo.getArparams();
		
		if(crconfarp == null) {
			
			line.setStatus("A_ERROR");
		}

		else {
			
			ArrayList<ConfigArParams> dbconfarp = er.readConfigArParamsBy("", "");
			
			if(dbconfarp != null) {
				
				for(ConfigArParams left: crconfarp) {
					
					boolean found = false;
					
					for(ConfigArParams right: dbconfarp) {
						
						// Parameters of this kind are matched on type, instance type and parameter
						// name.
						if(left.getArtype().equals(right.getArtype()) && left.getInsttype().equals(right.getInsttype()) && left.getParam().equals(right.getParam())) {
							
							found = true;
							
							if(!left.equals(right)) {
								
								line.setStatus("A_ERROR");
							}
						}
					}

					if(!found) {
						
						line.setStatus("A_ERROR");
					}
				}

				for(ConfigArParams right: dbconfarp) {
					
					boolean found = false;
					
					for(ConfigArParams left: crconfarp) {
						
						if(left.getArtype().equals(right.getArtype()) && left.getInsttype().equals(right.getInsttype()) && left.getParam().equals(right.getParam())) {
							
							found = true;
						}
					}

					if(!found) {
						
						line.setStatus("A_ERROR");
					}
				}
				
				if(crconfarp.size() == 0 && dbconfarp.size() == 0)
					line.setStatus("C_OK");
			}
			
			else {
				
				line.setStatus("A_ERROR");
			}
		}
		
		if(line.getStatus().equals("A_ERROR")) {
			
			ret.addMessage("CONFIGCHANGEARPARAMS");
		}

		ret.addLines(line);
		
		ret.setStatus(raiseStatus(ret.getStatus(), line.getStatus()));
		
		// 12. configarlinks

		line = new DiagConfigRepoLine();
		line.setBuffer("configarlinks");
		
		line.setStatus("C_OK");
		
		ArrayList<ConfigArLink> crconfarl = ident.configRepo.getArlinks();
		
		if(crconfarl == null) {
			
			line.setStatus("A_ERROR");
		}

		else {
			
			ArrayList<ConfigArLink> dbconfarl = er.readConfigArLinkBy("", "");
			
			if(dbconfarl != null) {
				
				for(ConfigArLink left: crconfarl) {
					
					boolean found = false;
					
					for(ConfigArLink right: dbconfarl) {
						
						// Links of this kind are matched on type and catcher id.
						if(left.getArtype().equals(right.getArtype()) && left.getCatcherid().equals(right.getCatcherid())) {
							
							found = true;
							
							if(!left.equals(right)) {
								
								line.setStatus("A_ERROR");
							}
						}
					}

					if(!found) {
						
						line.setStatus("A_ERROR");
					}
				}

				for(ConfigArLink right: dbconfarl) {
					
					boolean found = false;
					
					for(ConfigArLink left: crconfarl) {
						
						if(left.getArtype().equals(right.getArtype()) && left.getCatcherid().equals(right.getCatcherid())) {
							
							found = true;
						}
					}

					if(!found) {
						
						line.setStatus("A_ERROR");
					}
				}
				
				if(crconfarl.size() == 0 && dbconfarl.size() == 0)
					line.setStatus("C_OK");
			}
			
			else {
				
				line.setStatus("A_ERROR");
			}
		}
		
		if(line.getStatus().equals("A_ERROR")) {
			
			ret.addMessage("CONFIGCHANGEARLINK");
		}

		ret.addLines(line);
		
		ret.setStatus(raiseStatus(ret.getStatus(), line.getStatus()));

		// 13. balltypepottypelinks

		line = new DiagConfigRepoLine();
		line.setBuffer("balltypepottypelinks");
		
		line.setStatus("C_OK");
		
		ArrayList<BallTypePotTypeLink> crconfbpl = ident.configRepo.getBplinks();
		
		if(crconfbpl == null) {
			
			line.setStatus("A_ERROR");
		}

		else {
			
			// Ball type to pot type links are matched on the pair of ball type and pot type.
			ArrayList<BallTypePotTypeLink> dbconfbpl = er.readBallTypePotTypeLinkBy("", "", "", "");
			
			if(dbconfbpl != null) {
				
				for(BallTypePotTypeLink left: crconfbpl) {
					
					boolean found = false;
					
					for(BallTypePotTypeLink right: dbconfbpl) {
						
						if(left.getBalltype().equals(right.getBalltype()) && left.getPottype().equals(right.getPottype())) {
							
							found = true;
							
							if(!left.equals(right)) {
								
								line.setStatus("A_ERROR");
							}
						}
					}

					if(!found) {
						
						line.setStatus("A_ERROR");
					}
				}

				for(BallTypePotTypeLink right: dbconfbpl) {
					
					boolean found = false;
					
					for(BallTypePotTypeLink left: crconfbpl) {
						
						if(left.getBalltype().equals(right.getBalltype()) && left.getPottype().equals(right.getPottype())) {
							
							found = true;
						}
					}

					if(!found) {
						
						line.setStatus("A_ERROR");
					}
				}
				
				if(crconfbpl.size() == 0 && dbconfbpl.size() == 0)
					line.setStatus("C_OK");
			}
			
			else {
				
				line.setStatus("A_ERROR");
			}
		}
		
		if(line.getStatus().equals("A_ERROR")) {
			
			ret.addMessage("CONFIGCHANGEBTPTLINK");
		}

		ret.addLines(line);
		
		ret.setStatus(raiseStatus(ret.getStatus(), line.getStatus()));

		// 14. pottypestoretypelinks

		line = new DiagConfigRepoLine();
		line.setBuffer("pottypestoretypelinks");
		
		line.setStatus("C_OK");
		
		ArrayList<PotTypeStoreTypeLink> crconfpsl = ident.configRepo.getPslinks();
		
		if(crconfpsl == null) {
			
			line.setStatus("A_ERROR");
		}

		else {
			
			ArrayList<PotTypeStoreTypeLink> dbconfpsl = er.readPotTypeStoreTypeLinkBy("", "", "", "");
			
			if(dbconfpsl != null) {
				
				for(PotTypeStoreTypeLink left: crconfpsl) {
					
					boolean found = false;
					
					for(PotTypeStoreTypeLink right: dbconfpsl) {
						
						// Pot type to store type links are matched on the pair of store type and
						// pot type.
						if(left.getStoretype().equals(right.getStoretype()) && left.getPottype().equals(right.getPottype())) {
							
							found = true;
							
							if(!left.equals(right)) {
								
								line.setStatus("A_ERROR");
							}
						}
					}

					if(!found) {
						
						line.setStatus("A_ERROR");
					}
				}

				for(PotTypeStoreTypeLink right: dbconfpsl) {
					
					boolean found = false;
					
					for(PotTypeStoreTypeLink left: crconfpsl) {
						
						if(left.getStoretype().equals(right.getStoretype()) && left.getPottype().equals(right.getPottype())) {
							
							found = true;
						}
					}

					if(!found) {
						
						line.setStatus("A_ERROR");
					}
				}
				
				if(crconfpsl.size() == 0 && dbconfpsl.size() == 0)
					line.setStatus("C_OK");
			}
			
			else {
				
				line.setStatus("A_ERROR");
			}
		}
		
		if(line.getStatus().equals("A_ERROR")) {
			
			ret.addMessage("CONFIGCHANGEPTSTLINK");
		}

		ret.addLines(line);
		
		ret.setStatus(raiseStatus(ret.getStatus(), line.getStatus()));

		// 15. ballpottrulelink

		line = new DiagConfigRepoLine();
		line.setBuffer("ballpottrulelink");
		
		line.setStatus("C_OK");
		
		ArrayList<BallPotRuleLink> crconfbprl = ident.configRepo.getBprlinks();
		
		if(crconfbprl == null) {
			
			line.setStatus("A_ERROR");
		}

		else {
			
			ArrayList<BallPotRuleLink> dbconfbprl = er.readBallPotRuleLinkBy("", "", "", "");
			
			if(dbconfbprl != null) {
				
				for(BallPotRuleLink left: crconfbprl) {
					
					boolean found = false;
					
					for(BallPotRuleLink right: dbconfbprl) {
						
						// Rule links are matched on ball type, pot type and rule id together.
						if(left.getBalltype().equals(right.getBalltype()) && left.getPottype().equals(right.getPottype()) && left.getRuleid().equals(right.getRuleid())) {
							
							found = true;
							
							if(!left.equals(right)) {
								
								line.setStatus("A_ERROR");
							}
						}
					}

					if(!found) {
						
						line.setStatus("A_ERROR");
					}
				}

				for(BallPotRuleLink right: dbconfbprl) {
					
					boolean found = false;
					
					for(BallPotRuleLink left: crconfbprl) {
						
						if(left.getBalltype().equals(right.getBalltype()) && left.getPottype().equals(right.getPottype()) && left.getRuleid().equals(right.getRuleid())) {
							
							found = true;
						}
					}

					if(!found) {
						
						line.setStatus("A_ERROR");
					}
				}
				
				if(crconfbprl.size() == 0 && dbconfbprl.size() == 0)
					line.setStatus("C_OK");
			}
			
			else {
				
				line.setStatus("A_ERROR");
			}
		}
		
		if(line.getStatus().equals("A_ERROR")) {
			
			ret.addMessage("CONFIGCHANGEBPRLINK");
		}

		ret.addLines(line);
		
		ret.setStatus(raiseStatus(ret.getStatus(), line.getStatus()));

		// 16. plugins

		line = new DiagConfigRepoLine();
		line.setBuffer("plugins");
		
		line.setStatus("C_OK");
		
		ArrayList<Plugin> crpls = ident.configRepo.getPlugins();
		
		if(crpls == null) {
			
			line.setStatus("A_ERROR");
		}

		else {
			
			ArrayList<Plugin> dbpls = er.readPluginBy("", "");
			
			if(dbpls != null) {
				
				for(Plugin left: crpls) {
					
					boolean found = false;
					
					for(Plugin right: dbpls) {
						
						// Plugins are matched on plugin id alone.
						if(left.getPluginid().equals(right.getPluginid())) {
							
							found = true;
							
							if(!left.equals(right)) {
								
								line.setStatus("A_ERROR");
							}
						}
					}

					if(!found) {
						
						line.setStatus("A_ERROR");
					}
				}

				for(Plugin right: dbpls) {
					
					boolean found = false;
					
					for(Plugin left: crpls) {
						
						if(left.getPluginid().equals(right.getPluginid())) {
							
							found = true;
						}
					}

					if(!found) {
						
						line.setStatus("A_ERROR");
					}
				}
				
				if(crpls.size() == 0 && dbpls.size() == 0)
					line.setStatus("C_OK");
			}
			
			else {
				
				line.setStatus("A_ERROR");
			}
		}
		
		if(line.getStatus().equals("A_ERROR")) {
			
			ret.addMessage("CONFIGCHANGEPLUGIN");
		}

		ret.addLines(line);
		
		ret.setStatus(raiseStatus(ret.getStatus(), line.getStatus()));

		// 17. msgconv

		line = new DiagConfigRepoLine();
		line.setBuffer("msgconv");
		
		line.setStatus("C_OK");
		
		ArrayList<MsgConv> crmc = ident.configRepo.getMsgconvs();
		
		if(crmc == null) {
			
			line.setStatus("A_ERROR");
		}

		else {
			
			ArrayList<MsgConv> dbmc = er.readMsgConvBy("", "", "", "");
			
			if(dbmc != null) {
				
				for(MsgConv left: crmc) {
					
					boolean found = false;
					
					for(MsgConv right: dbmc) {
						
						// Message conversions are matched on sysid and plugin id together.
						if(left.getSysid().equals(right.getSysid()) && left.getPluginid().equals(right.getPluginid())) {
							
							found = true;
							
							if(!left.equals(right)) {
								
								line.setStatus("A_ERROR");
							}
						}
					}

					if(!found) {
						
						line.setStatus("A_ERROR");
					}
				}

				for(MsgConv right: dbmc) {
					
					boolean found = false;
					
					for(MsgConv left: crmc) {
						
						if(left.getSysid().equals(right.getSysid()) && left.getPluginid().equals(right.getPluginid())) {
							
							found = true;
						}
					}

					if(!found) {
						
						line.setStatus("A_ERROR");
					}
				}
				
				if(crmc.size() == 0 && dbmc.size() == 0)
					line.setStatus("C_OK");
			}
			
			else {
				
				line.setStatus("A_ERROR");
			}
		}
		
		if(line.getStatus().equals("A_ERROR")) {
			
			ret.addMessage("CONFIGCHANGEMSGCONV");
		}

		ret.addLines(line);
		
		ret.setStatus(raiseStatus(ret.getStatus(), line.getStatus()));

		// 18. businessparams

		line = new DiagConfigRepoLine();
		line.setBuffer("businessparams");
		
		line.setStatus("C_OK");
		
		ArrayList<BusinessParameter> crbp = ident.configRepo.getBusinessparams();
		
		if(crbp == null) {
			
			line.setStatus("A_ERROR");
		}

		else {
			
			ArrayList<BusinessParameter> dbbp = er.readBusinessParamBy("", "", "", "", "", "", "", "");
			
			if(dbbp != null) {
				
				for(BusinessParameter left: crbp) {
					
					boolean found = false;
					
					for(BusinessParameter right: dbbp) {
						
						// Business parameters are matched on application plus the three keys key0,
						// key1 and key2.
						if(left.getApplication().equals(right.getApplication()) && left.getKey0().equals(right.getKey0()) && left.getKey1().equals(right.getKey1()) && left.getKey2().equals(right.getKey2())) {
							
							found = true;
							
							if(!left.equals(right)) {
								
								line.setStatus("A_ERROR");
							}
						}
					}

					if(!found) {
						
						line.setStatus("A_ERROR");
					}
				}

				for(BusinessParameter right: dbbp) {
					
					boolean found = false;
					
					for(BusinessParameter left: crbp) {
						
						if(left.getApplication().equals(right.getApplication()) && left.getKey0().equals(right.getKey0()) && left.getKey1().equals(right.getKey1()) && left.getKey2().equals(right.getKey2())) {
							
							found = true;
						}
					}

					if(!found) {
						
						line.setStatus("A_ERROR");
					}
				}
				
				if(crbp.size() == 0 && dbbp.size() == 0)
					line.setStatus("C_OK");
			}
			
			else {
				
				line.setStatus("A_ERROR");
			}
		}
		
		if(line.getStatus().equals("A_ERROR")) {
			
			ret.addMessage("CONFIGCHANGEBUSINESSPARAM");
		}

		ret.addLines(line);
		
		ret.setStatus(raiseStatus(ret.getStatus(), line.getStatus()));

		try {
			
			// Lines are sorted for display. A sort failure keeps insertion order.
			Collections.sort(ret.getLines());
		}
		
		catch (Exception e) {
		}
		
		er.destroy();
		
		return ret;
	}


	public static String dum() {
		return "suihiowdui";
	}
	
	/*
	 * Each database defined in ConfigDatabases table
	 */
	
	private DiagDbs testDbs() {

		// Diagnoses every database listed in the configuration table. It then checks this system's
		// database links, db.json consistency and the EntityRepo factories, folding statuses, logs
		// and reload keys from each part into one DiagDbs.
		SysDb sysdb = null;
		DiagDbs ret = new DiagDbs();
		
		if(error) {
			
			ret.setStatus("A_ERROR");
			ret.addLog("Fatal error: Environment is not available."); 
			
			return ret;
		}
		
		EntityRepo er = ident.eru.getErAnyWorking(Constants2.DBDEFAULTCONNECT);
		
		if(er == null || !er.hasConnections()) {
			
			ret.setStatus("A_ERROR");
			ret.addLog("Fatal error: No EntityRepo to read configuration"); 
			
			return ret;
		}

		// Kept in the field and passed to testDbDbVsJson. A null or empty table is fatal, since
		// there is nothing to test.
		configdatabases = er.readConfigDatabasesBy("", "");
		
		if(configdatabases == null || configdatabases.size() == 0) {

			ret.setStatus("A_ERROR");
			ret.addLog("Fatal error: No ConfigDatabases reocd found"); 
			
			return ret;
		}
		
		// These reads refresh the cached lists that testDbErs and testDbErFine consult. They run
		// before the per-database loop and the EntityRepo checks below.
		catcherdblinks = er.readConfigCatcherDbLinkBy("", "");			
		storetypedblinks = er.readConfigStoreTypeDbLinkBy("", "");
		
		systems = er.readConfigSystemsBy("", "");
		storetypes = er.readConfigStoreTypesBy("", "");
		
		// The parsed db.json content. testDb compares each database and its parameters with it,
		// and testDbDbVsJson checks the other direction.
		sysdb = ident.dbutil.readDbJson();
		
		ret.setStatus("C_OK");
		
		for(ConfigDatabases cdb: configdatabases) {
			
			DiagDbLine ddbl = testDb(cdb, er, sysdb);
			
			// Lines without a dbid are left out of the totals and of the database list.
			if(ddbl != null && ddbl.getDbid() != null && !ddbl.getDbid().equals("")) {
			
				ret.setStatus(raiseStatus(ret.getStatus(), ddbl.getStatus()));
				
				upLogsMessages(ddbl.getLogs(), ret.getLogs(), ddbl.getMessages(), ret.getMessages(), true);
				
				ret.addDb(ddbl);
			}
		}
		
		// Published to the field before testDbErs runs, because testDbErFine resolves connection
		// ids against this list.
		diagdblines = ret.getDbs();
		
		// The linkage and db.json checks write their findings directly into ret's status, logs and
		// messages.
		testDbLinkage(ret, er);
		testDbDbVsJson(ret, configdatabases, sysdb);
		
		ArrayList<DiagDbErLine> dbers = new ArrayList<DiagDbErLine>();
		
		// EntityRepo checks are collected in a separate list. Each line's status, logs and keys
		// are then folded into ret before the line is attached.
		testDbErs(dbers, ret.getDbs(), er);
		
		if(dbers != null && dbers.size() > 0) {
			
			for(DiagDbErLine dber: dbers) {
				
				ret.setStatus(raiseStatus(ret.getStatus(), dber.getStatus()));
				
				upLogsMessages(dber.getLogs(), ret.getLogs(), dber.getMessages(), ret.getMessages(), true);
				
				ret.addDber(dber);
			}
			
		}
		
		try {
			
			Collections.sort(ret.getDbs());
			Collections.sort(ret.getDbers());
		}
		
		catch (Exception e) {
		}
		
		er.destroy();
		
		return ret;
	}
	
	/*
	 * Checks the EntityRepos returned by each factory method against the diagnosed databases
	 */
	private void testDbErs(ArrayList<DiagDbErLine> dbers, ArrayList<DiagDbLine> dbs, EntityRepo ser) {
		
		// Asks each EntityRepo factory for an instance and checks that its connections point to
		// databases in the status that factory is expected to use. One DiagDbErLine is added per
		// call, including one per database, per catcher system and per store type.
		if(error)
			return;
		
		if(dbers == null || dbs == null || dbs.size() == 0)
			return;
		
		DiagDbErLine line001 = null, line002 = null, line003 = null, line004 = null, line005 = null, line006 = null, line007 = null;
		EntityRepo ter = null;
		
		/*
		 * If a DB id is added to the DiagDbs, failure for the DB could cause more many failures of the ERs based on that DB.	
		 */

		line001 = newDbErLine("getErForAlerting() and getErAnyWorking()");
		
		// Status codes passed on: 64 requires ACTIVE, 96 ACTIVE or INACTIVE, 124 anything but
		// OFFLINE or ALIEN, and 0 means no requirement. Here the repository must hold one
		// connection, and it must be the central database while that is C_OK.
		ter = ident.eru.getErAnyWorking(Constants2.DBDEFAULTCONNECT);

		// testDbErFine runs only when the repository exists and has connections. Otherwise
		// testDbErConn has already marked the line A_ERROR.
		if(testDbErConn(line001, ter))
			testDbErFine(line001, 64, "DATABASE", "CENTRAL", ter, true);
		
		dbers.add(line001);

		line002 = newDbErLine("getErForAlertingSave()");

		ter = ident.eru.getErForAlertingSave(Constants2.DBDEFAULTCONNECT);

		// The last flag, oneenough, controls the reverse check. True accepts a repository that
		// uses any suitable database. False also demands that every suitable database is among its
		// connections.
		if(testDbErConn(line002, ter))
			testDbErFine(line002, 96, "", "", ter, false);
		
		dbers.add(line002);

		line003 = newDbErLine("getErForConfigRepoJson()");

		// With code 0 and an empty type, each connection only has to be a known diagnosed
		// database, whatever its status.
		ter = ident.eru.getErForConfigRepoJson(Constants2.DBDEFAULTCONNECT);
		
		if(testDbErConn(line003, ter))
			testDbErFine(line003, 0, "", "", ter, true);

		dbers.add(line003);

		line004 = newDbErLine("getErForConfigRepoDb()");

		ter = ident.eru.getErForConfigRepoDb(Constants2.DBDEFAULTCONNECT);
		
		if(testDbErConn(line004, ter))
			testDbErFine(line004, 64, "", "", ter, true);

		dbers.add(line004);

		line005 = newDbErLine("getErForLogSave()");

		ter = ident.eru.getErForLogSave(Constants2.DBDEFAULTCONNECT);
		
		if(testDbErConn(line005, ter))
			testDbErFine(line005, 64, "DATABASE", "CENTRAL", ter, true);

		dbers.add(line005);
		
		line006 = newDbErLine("getErConfig() and getErStandard()");
		
		ter = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		
		if(testDbErConn(line006, ter))
			testDbErFine(line006, 96, "", "", ter, true);

		dbers.add(line006);
		
		// One repository per diagnosed database from each of three factories: standard (ACTIVE or
		// INACTIVE), rawplus (anything but OFFLINE or ALIEN) and active (ACTIVE only).
		for(DiagDbLine ddl: diagdblines) {
			
			line007 = newDbErLine("getErStandardDatabase(" + ddl.getDbid() + ")");
			
			ter = ident.eru.getErStandardDatabase(ddl.getDbid(), Constants2.DBDEFAULTCONNECT);
			
			if(testDbErConn(line007, ter))
				testDbErFine(line007, 96, "DATABASE", ddl.getDbid(), ter, true);
			
			dbers.add(line007);
		}
		
		for(DiagDbLine ddl: diagdblines) {
			
			line007 = newDbErLine("getErRawplusDatabase(" + ddl.getDbid() + ")");
			
			ter = ident.eru.getErRawplusDatabase(ddl.getDbid(), Constants2.DBDEFAULTCONNECT);
			
			if(testDbErConn(line007, ter))
				testDbErFine(line007, 124, "DATABASE", ddl.getDbid(), ter, true);
			
			dbers.add(line007);
		}
		
		for(DiagDbLine ddl: diagdblines) {
			
			line007 = newDbErLine("getErActiveDatabase(" + ddl.getDbid() + ")");
			
			ter = ident.eru.getErActiveDatabase(ddl.getDbid(), Constants2.DBDEFAULTCONNECT);
			
			if(testDbErConn(line007, ter))
				testDbErFine(line007, 64, "DATABASE", ddl.getDbid(), ter, true);
			
			// No active-only repository is expected for a database whose configured status is not
			// ACTIVE. Its line is set to D_NA and its logs dropped, so raiseStatus leaves the
			// group total unchanged by it.
			if(!ddl.getDbstatus().equals("ACTIVE")) {
				
				line007.setStatus("D_NA");
				line007.getLogs().clear();
			}
			
			dbers.add(line007);
		}
		
		// Catcher repositories are checked for every CATCHER and BUNCH system in the cluster, not
		// only this one. oneenough is false, so every usable linked database must be connected.
		for(ConfigSystems sys: systems) {
			
			if(!(sys.getSystype().equals("CATCHER") || sys.getSystype().equals("BUNCH"))) {
				
				continue;
			}

			line007 = newDbErLine("getErStandardCatcher(" + sys.getSysid() + ")");
			
			ter = ident.eru.getErStandardCatcher(sys.getSysid(), Constants2.DBDEFAULTCONNECT);
			
			if(testDbErConn(line007, ter))
				testDbErFine(line007, 96, "CATCHER", sys.getSysid(), ter, false);
			
			dbers.add(line007);
		}

		// Each store type's repository is checked the same way, against the store-type links.
		for(ConfigStoreTypes st: storetypes) {

			line007 = newDbErLine("getErStandardStoreType(" + st.getStoretype() + ")");
			
			ter = ident.eru.getErStandardStoreType(st.getStoretype(), Constants2.DBDEFAULTCONNECT);
			
			if(testDbErConn(line007, ter))
				testDbErFine(line007, 96, "STORE", st.getStoretype(), ter, false);
			
			dbers.add(line007);
		}

		// The bunch repository exists only on a BUNCH system, so other types add no line for it.
		if(ident.getSysType().equals("BUNCH")) {
			
			line007 = newDbErLine("getErStandardBunch()");
			
			ter = ident.eru.getErStandardBunch(Constants2.DBDEFAULTCONNECT);
			
			if(testDbErConn(line007, ter))
				testDbErFine(line007, 96, "BUNCH", "", ter, false);
			
			dbers.add(line007);
		}

		ter.destroy();
		
		return;
	}
	
	/*
	 * Checks that the connections of an EntityRepo are linked databases in the requested status
	 */
	private boolean testDbErFine(DiagDbErLine line, int statusreq, String sysType, String id, EntityRepo ter, boolean oneenough) {
		
		// Marks the line A_ERROR, with a log entry for each rule the repository's connections
		// break, and returns true only when the line stays C_OK. Invalid arguments, no connections
		// or an unsupported code return false without touching the line. Codes 120 and 127 work in
		// testDbCheckStatus but are rejected here.
		if(line == null || sysType == null || id == null || ter == null) {
			
			return false;
		}
		
		if(!ter.hasConnections()) {
			
			return false;
		}

		if(statusreq != 124 && statusreq != 96 && statusreq != 64 && statusreq != 0) {
			
			return false;
		}
		
		line.setStatus("C_OK");
		
		ArrayList<String> conns = ter.getConnections();
		
		if(conns == null || conns.size() == 0) {

			line.setStatus("A_ERROR");
			
			return false;
		}
		
		// Every connection id is appended to the line's linked text with a leading space. For
		// example, connections DB1 and DB2 append " DB1 DB2".
		for(String conn: conns) {
			
			line.setLinked(line.getLinked() + " " + conn);
		}

		switch(sysType) {

		case "CATCHER": {

			boolean found = false;

			// Each connection must be linked to catcher id, must exist among the diagnosed
			// databases and must meet statusreq. Each failed rule adds its own log entry.
			for(String conn: conns) {
				
				found = false;
				
				for(ConfigCatcherDbLink cl: catcherdblinks) {
					
					if(cl.getDbid().equals(conn) && cl.getSysid().equals(id)) {
						
						found = true;
					}
				}

				if(!found) {
					
					line.setStatus("A_ERROR");
					line.addLog(line.getDescription() + ": db " + conn + " is not a linked db of catcher " + id);								
				}
				
				DiagDbLine thisdb = null;

				for(DiagDbLine ddl: diagdblines) {

					if(ddl.getDbid().equals(conn)) {
						
						thisdb = ddl;
					}
				}
				
				if(thisdb == null) {

					line.setStatus("A_ERROR");
					line.addLog(line.getDescription() + ": db " + conn + " is not a database");								

					// Without a diagnosed line, the status check is skipped for this connection.
					continue;							
				}
				
				String stchk = testDbCheckStatus(thisdb, statusreq);
				
				if(!stchk.equals("")) {
					
					line.setStatus("A_ERROR");
					line.addLog(line.getDescription() + ": " + stchk);								
				}
			}

			// Now the other way around: a linked db in good status had better be one of the connections
		
			if(!oneenough) {
				
				// In the reverse direction, a linked database that the repository does not use is
				// an error only when it meets statusreq, meaning it could have been used.
				for(ConfigCatcherDbLink cl: catcherdblinks) {

					if(cl.getSysid().equals(id)) {
						
						found = false;
						
						for(String conn: conns) {
							
							if(cl.getDbid().equals(conn)) {
								
								found = true;
							}
						}

						if(!found) {
							
							DiagDbLine thisdb = null;

							for(DiagDbLine ddl: diagdblines) {

								if(ddl.getDbid().equals(cl.getDbid())) {
									
									thisdb = ddl;
								}
							}
							
							if(thisdb == null) {

								line.setStatus("A_ERROR");
								line.addLog(line.getDescription() + ": db " + cl.getDbid() + " is not a database");								
							}
							
							String stchk = testDbCheckStatus(thisdb, statusreq);
							
							if(stchk.equals("")) {
								
								line.setStatus("A_ERROR");
								line.addLog(line.getDescription() + ": db " + cl.getDbid() + " missing, however linked and in good status");								
							}
						}
					}
				}
			}

			break;
		}

		case "STORE": {

			boolean found = false;

			for(String conn: conns) {

				found = false;
				
				for(ConfigStoreTypeDbLink sl: storetypedblinks) {
					
					if(sl.getDbid().equals(conn) && sl.getStoretype().equals(id)) {
						
						found = true;
					}
				}
				
				if(!found) {
					
					line.setStatus("A_ERROR");
					line.addLog(line.getDescription() + ": db " + conn + " is not a linked db of store type " + id);		
				}
				
				DiagDbLine thisdb = null;

				for(DiagDbLine ddl: diagdblines) {

					if(ddl.getDbid().equals(conn)) {
						
						thisdb = ddl;
					}
				}
				
				if(thisdb == null) {

					line.setStatus("A_ERROR");
					line.addLog(line.getDescription() + ": db " + conn + " is not a database");								

					continue;							
				}
				
				String stchk = testDbCheckStatus(thisdb, statusreq);
				
				if(!stchk.equals("")) {
					
					line.setStatus("A_ERROR");
					line.addLog(line.getDescription() + ": " + stchk);								
				}
			}

			// Now the other way around: a linked db in good status had better be one of the connections
		
			if(!oneenough) {

				for(ConfigStoreTypeDbLink sl: storetypedblinks) {
					
					if(sl.getStoretype().equals(id)) {

						found = false;
						
						for(String conn: conns) {
							
							if(sl.getDbid().equals(conn)) {
								
								found = true;
							}
						}

						if(!found) {
							
							DiagDbLine thisdb = null;

							for(DiagDbLine ddl: diagdblines) {

								if(ddl.getDbid().equals(sl.getDbid())) {
									
									thisdb = ddl;
								}
							}
							
							if(thisdb == null) {

								line.setStatus("A_ERROR");
								line.addLog(line.getDescription() + ": db " + sl.getDbid() + " is not a database");								
							}
							
							String stchk = testDbCheckStatus(thisdb, statusreq);
							
							if(stchk.equals("")) {
								
								line.setStatus("A_ERROR");
								line.addLog(line.getDescription() + ": db " + sl.getDbid() + " missing, however linked and in good status");								
							}
						}
					}
				}
			}

			break;
		}

		case "DATABASE": {
			
			// A database-scoped repository must hold exactly one connection. Two connections fail
			// here before any status is examined.
			if(conns.size() != 1) {
				
				line.setStatus("A_ERROR");
				line.addLog(line.getDescription() + ": should have exactly 1 connection, has " + conns.size());								

				return false;
			}
			
			String thisconn = "";
			
			try {
				
				thisconn = conns.get(0);
			}
			
			catch(Exception e) {
				
				thisconn = "";
			}
			
			if(thisconn.equals("")) {

				line.setStatus("A_ERROR");
				line.addLog(line.getDescription() + ": connection does not exist");	
				
				return false;
			}
			
			DiagDbLine central = null;
			DiagDbLine thisdb = null;

			// The last database whose usage is CENTRAL is taken as the central one. A cluster
			// without one fails this check fatally.
			for(DiagDbLine ddl: diagdblines) {
				
				if(ddl.getDbusage().equals("CENTRAL")) {
					
					central = ddl;
				}
				
				if(ddl.getDbid().equals(thisconn)) {
					
					thisdb = ddl;
				}
			}

			if(central == null) {

				line.setStatus("A_ERROR");
				line.addLog(line.getDescription() + ": NO CENTRAL DATABASE, FATAL ERROR");	
				
				return false;
			}
			
			if(thisdb == null) {

				line.setStatus("A_ERROR");
				line.addLog(line.getDescription() + ": connection " + thisconn + " points to nonexisting database");	

				return false;							
			}
			
			// Even a central anybody can connect
			
			if(id.equals("CENTRAL")) {

				// While the central database is C_OK, a CENTRAL repository must point at it.
				// Otherwise pointing at it is an error, and any other database passes if it meets
				// statusreq. For example, with central DB0 at A_ERROR and a connection to DB1
				// whose real status is ACTIVE, code 64 returns true.
				if(central.getStatus().equals("C_OK")) {
					
					if(central.getDbid().equals(thisconn)) {
						
						return true;
					}
					
					else {

						line.setStatus("A_ERROR");
						line.addLog(line.getDescription() + ": connection " + thisconn + " is NOT the central database");	
						
						return false;
					}
				}

				// Now we are here, the central database is not in good status
				
				else if(central.getDbid().equals(thisconn)) {

					line.setStatus("A_ERROR");
					line.addLog(line.getDescription() + ": connection " + thisconn + " is UNUSABLE central db!");	
					
					return false;
				}
			}

			// Db not central db, we at least needed that it is in the required status
			
			String stchk = testDbCheckStatus(thisdb, statusreq);
			
			// Non-central repositories, and CENTRAL ones falling back, pass as soon as their
			// single database meets statusreq.
			if(stchk.equals("")) {
			
				return true;
			}

			line.setStatus("A_ERROR");
			line.addLog(line.getDescription() + ": " + stchk);	

			break;
		}

		case "":
		case "BUNCH": {
			
			// Each connection must be a diagnosed database that meets statusreq. An unknown id
			// fails twice: once as not a database, and once through the TEST ERROR text returned
			// for a null line.
			for(String conn: conns) {

				DiagDbLine thisdb = null;

				for(DiagDbLine ddl: diagdblines) {

					if(ddl.getDbid().equals(conn)) {
						
						thisdb = ddl;
					}
				}
				
				if(thisdb == null) {

					line.setStatus("A_ERROR");
					line.addLog(line.getDescription() + ": db " + conn + " is not a database");								
				}
				
				String stchk = testDbCheckStatus(thisdb, statusreq);
				
				if(!stchk.equals("")) {
					
					line.setStatus("A_ERROR");
					line.addLog(line.getDescription() + ": db " + conn + " is not in good status");								
				}
			}

			// Now the other way around - 1
			
			if(!oneenough) {
				
				// The reverse direction runs over all diagnosed databases. Any database that meets
				// statusreq but is not among the connections is an error. For example, with code
				// 96 an INACTIVE database left out fails the line.
				for(DiagDbLine ddl: diagdblines) {
					
					String stchk = testDbCheckStatus(ddl, statusreq);
					
					if(stchk.equals("")) {
					
						boolean found = false;
						
						for(String conn: conns) {
							
							if(ddl.getDbid().equals(conn)) {
								
								found = true;
							}
						}
						
						if(!found) {
							
							line.setStatus("A_ERROR");
							line.addLog(line.getDescription() + ": db " + ddl.getDbid() + " is missing however in good status");	
						}
					}
				}
			}

			break;
		}

		// Any other sysType returns false and leaves the line at C_OK.
		default:
			
			return false;
		}
		
		if(line.getStatus().equals("C_OK"))
			return true;
		
		return false;
	}
	
	// Sending back "" if status is ok, sending back error text if NOT OK
	private String testDbCheckStatus(DiagDbLine ddb, int statusreq) {
		
		// Checks the database's real status, not its configured one. A missing line or an empty
		// real status always returns the TEST ERROR text.
		if(ddb == null || ddb.getRealstatus() == null || ddb.getRealstatus().equals("")) {
			
			return "TEST ERROR";
		}

		String rst = ddb.getRealstatus();
		
		switch(statusreq) {
		
		// Code 64 admits ACTIVE only.
		case 64:

			if(!rst.equals("ACTIVE")) {
				
				return ddb.getDbid() + " is not in the requested status";
			}

			break;
			
		// Code 96 admits ACTIVE and INACTIVE.
		case 96:
			
			if(!(rst.equals("ACTIVE") || rst.equals("INACTIVE"))) {

				return ddb.getDbid() + " is not in the requested status";
			}

			break;

		// Code 120 admits ACTIVE, INACTIVE, DAMAGED and OBSOLETE.
		case 120:
			
			if(!(rst.equals("ACTIVE") || rst.equals("INACTIVE") || rst.equals("DAMAGED") || rst.equals("OBSOLETE"))) {

				return ddb.getDbid() + " is not in the requested status";
			}

			break;

		// Code 124 rejects only OFFLINE and ALIEN, so any other value passes, including values not
		// listed in the other cases.
		case 124:
			
			if(rst.equals("OFFLINE") || rst.equals("ALIEN")) {

				return ddb.getDbid() + " is not in the requested status";
			}

			break;
			
		// Codes 0 and 127 accept every real status.
		case 0:
		case 127:
			
			break;
			
		// Unknown codes return BAD TEST REQUEST. Callers only test for the empty string, so this
		// counts as an ordinary failure.
		default:
			
			return "BAD TEST REQUEST";
		}

		// The status is ok
		
		return "";
	}
	
	/**
	 * Every EntityRepo line starts at C_OK, so the later checks can only mark it down.
	 */
	private DiagDbErLine newDbErLine(String description) {
		
		DiagDbErLine ret = new DiagDbErLine();
		
		ret.setStatus("C_OK");
		ret.setDescription(description);
		
		return ret;
	}
	/**
	 * Decides whether the repository is usable at all. A missing repository, or one without
	 * connections, is an error that also asks for a database configuration reload.
	 */
	private boolean testDbErConn(DiagDbErLine line, EntityRepo ter) {
		
		if(ter == null) {

			line.setStatus("A_ERROR");
			line.addLog(line.getDescription() + ": no EntityRepo created");	
			line.addMessage("CONFIGCHANGEDB");
			
			return false;				
		}

		if(!ter.hasConnections()) {

			line.setStatus("A_ERROR");
			line.addLog(line.getDescription() + ": no DB connections found");	
			line.addMessage("CONFIGCHANGEDB");
			
			return false;				
		}
		
		return true;
	}

	/*
	 * Every database in db.json must exist in the database table
	 */
	private void testDbDbVsJson(DiagDbs ddbs, ArrayList<ConfigDatabases> cdbs, SysDb sysdb) {
		
		// Nothing is checked when ddbs, the configured list, db.json or its database list is
		// unavailable. The opposite direction is covered per database in testDbCrDbJson.
		if(ddbs == null || cdbs == null || sysdb == null || sysdb.getDatabases() == null) {
			
			return;
		}
		
		ArrayList<ConfigDatabases> sysdbs = sysdb.getDatabases();
		
		for(ConfigDatabases syscdb: sysdbs) {
			
			boolean found = false;
			
			for(ConfigDatabases ccdb: cdbs) {
				
				// break stops at the first match, since only presence matters here.
				if(syscdb.getDbid().equals(ccdb.getDbid())) {
					
					found = true;
					break;
				}
			}

			if(!found) {
				
				ddbs.setStatus("A_ERROR");
				ddbs.addLog("db.json contains record for DBid " + syscdb.getDbid() + " but it does not exist in the database");	
				ddbs.addMessage("CONFIGCHANGEDB");
			}
		}
		
		return;		
	}
	
	/**
	 * Builds one database line from its configuration record plus several findings: the actual
	 * status, formatting state, version, buffer and db.json consistency, and a write/read probe.
	 * The line status is the most severe of six of those sub-results.
	 */
	private DiagDbLine testDb(ConfigDatabases cdb, EntityRepo er, SysDb sysdb) {
		
		DiagDbLine ret = new DiagDbLine();
		
		if(error)
			return ret;
		
		ret.setStatus("C_OK");
		
		ret.setDbid(cdb.getDbid());
		ret.setDbstatus(cdb.getDbstatus());
		ret.setDbtype(cdb.getDbtype());
		ret.setDbusage(cdb.getDbusage());
		ret.setDescription(cdb.getDescription());
		ret.setVersion(String.valueOf(cdb.getVersion()));
		
		// The configured status must equal the actual status reported by dbutil. For example,
		// configured ACTIVE but actually INACTIVE gives comparestatus A_ERROR.
		ret.setRealstatus(ident.dbutil.getActualDbStatus(cdb.getDbid()));
		
		if(ret.getDbstatus().equals(ret.getRealstatus())) {
			
			ret.setComparestatus("C_OK");
		}

		else {
			
			ret.setComparestatus("A_ERROR");
		}
		
		// Formatted is informational only. It is shown but not folded into the line status.
		if(ident.dbutil.checkDbFormatted(cdb.getDbid())) {

			ret.setFormatted("YES");
		}

		else {
			
			ret.setFormatted("NO");
		}
			
		// Versions are compared as strings. For example, record version 3 against system version 4
		// gives A_ERROR.
		ret.setSysversion(String.valueOf(ident.getVersion()));
		
		if(ret.getVersion().equals(ret.getSysversion())) {
			
			ret.setCompareversion("C_OK");
		}

		else {
			
			ret.setCompareversion("A_ERROR");
		}
			
		// Both helpers set sub-statuses that are folded in below. testDbWriteRead sets write and
		// read on each of its paths.
		testDbCrDbJson(ret, cdb, er, sysdb);
		testDbWriteRead(ret, cdb);
		
		ret.setStatus(raiseStatus(ret.getStatus(), ret.getComparestatus()));
		ret.setStatus(raiseStatus(ret.getStatus(), ret.getCompareversion()));
		ret.setStatus(raiseStatus(ret.getStatus(), ret.getWrite()));
		ret.setStatus(raiseStatus(ret.getStatus(), ret.getRead()));
		ret.setStatus(raiseStatus(ret.getStatus(), ret.getConfigrepo()));
		ret.setStatus(raiseStatus(ret.getStatus(), ret.getDbjson()));

		return ret;
	}
	
	/**
	 * Proves a database is usable: it saves a throwaway SysLog record through a dedicated
	 * repository, reads it back by its unique text and then deletes it.
	 */
	private void testDbWriteRead(DiagDbLine dbl, ConfigDatabases cdb) {
		
		// Write and read
		
		EntityRepo der = ident.eru.getErStandardDatabase(cdb.getDbid(), Constants2.DBDEFAULTCONNECT);
		
		if(der != null && der.hasConnections()) {

			dbl.setErok("YES");
			
			dbl.setWrite("C_OK");
			dbl.setRead("C_OK");

			String readerrorstatus = "";
			
			// A read failure counts as A_ERROR only for a database configured ACTIVE. For others
			// it becomes D_NA with no log entry, while a write failure is A_ERROR for every
			// database.
			if(dbl.getDbstatus().equals("ACTIVE")) {
				
				readerrorstatus = "A_ERROR";
			}
			
			else {
				
				readerrorstatus = "D_NA";
			}

			Instant keytime = Instant.now();
			// The key serial is random in the range 1000000 to 1999999. For example, nextInt
			// returning 42 gives 1000042.
			int keyserial = random.nextInt(1000000) + 1000000;
			String sysid = ident.getSysId();
			String sysname = ident.getSysName();
			String logger = "diagdummy";
			// The text combines the database id with a UUID, so the read below can recognise
			// exactly this record even when other records match the search pattern.
			String ltext = cdb.getDbid() + "-" + Uuid.getUuid();
			
			SysLog sl = new SysLog();
			
			sl.setKeytime(keytime);
			sl.setLogtime(keytime);
			sl.setKeyserial(keyserial);
			sl.setSysid(sysid);
			sl.setSysname(sysname);
			sl.setLogger(logger);
			sl.setLtext(ltext);
			
			if(!der.save(sl, true)) {
				
				dbl.setWrite("A_ERROR");
				dbl.addLog(cdb.getDbid() + ": Error writing the database");
				
				der.destroy();
				return;
			}

			try {
				
				// Sleeps 100 ms before reading back. An interruption is ignored and the read
				// proceeds.
				Thread.sleep(100);
			}
			
			catch (Exception e) {
			}

			SyslogSelForm ssf = new SyslogSelForm();
			
			// The pattern wraps the text in % and allows up to 10 results. The exact-text loop
			// below then confirms the record.
			ssf.setLtext("%" + ltext + "%");
			ssf.setMaxlines(10);
			
			ArrayList<SysLog> sls = der.readSysLogByForm(ssf);
			boolean found = false;
			
			if(sls == null || sls.size() == 0) {
				
				dbl.setRead(readerrorstatus);
				
				if(dbl.getDbstatus().equals("ACTIVE")) {
					
					dbl.addLog(cdb.getDbid() + ": Error reading the database");
				}
				
				der.destroy();
				return;
			}
			
			for(SysLog slog: sls) {
				
				if(slog.getLtext().equals(ltext)) {
					
					found = true;
				}
			}
			
			if(!found) {
				
				dbl.setRead(readerrorstatus);
				
				if(dbl.getDbstatus().equals("ACTIVE")) {
					
					dbl.addLog(cdb.getDbid() + ": Error reading the database");
				}

				der.destroy();
				return;
			}
			
			der.delete(sl);
			
			der.delete(sl);
			
			der.destroy();
			return;
		}

		// Reached only when no repository with connections could be made. Both probes then fail
		// whatever the configured status.
		dbl.setErok("NO");
		
		dbl.setWrite("A_ERROR");
		dbl.setRead("A_ERROR");
		
		dbl.addLog(cdb.getDbid() + ": Cound not get a dedicated, working EntityRepo");
	}
	
	/**
	 * Checks one database record and its parameters against two copies: the config-repository
	 * buffer and db.json. Parameters are matched from the database side by dbid and name, so a
	 * parameter present only in a copy shows up only through the count check.
	 */
	private void testDbCrDbJson(DiagDbLine dbl, ConfigDatabases cdb, EntityRepo er, SysDb sysdb) {

		if(error) {
			
			dbl.setConfigrepo("A_ERROR");
			dbl.setDbjson("A_ERROR");
			
			dbl.addLog(cdb.getDbid() + ": Fatal system error");	

			return;
		}
		
		dbl.setConfigrepo("C_OK");
		dbl.setDbjson("C_OK");

		ConfigRepo configRepo = ident.configRepo;
		// Code 127 accepts any status, so the buffer entry is found whatever the database's state.
		// Its first entry is compared with the database record.
		ArrayList<ConfigDatabases> crcdbs = configRepo.dbList(127, "DATABASE", cdb.getDbid());
		ArrayList<ConfigDbParams> cdbps = er.readConfigDbParamsBy("dbid", cdb.getDbid());
		
		// A database without parameters is an error, but the check continues with an empty list so
		// both comparisons still run.
		if(cdbps == null || cdbps.size() == 0) {
			
			dbl.setConfigrepo("A_ERROR");
			dbl.addLog(cdb.getDbid() + ": No parameters found in DB");	
			
			cdbps = new ArrayList<ConfigDbParams>();
		}
		
		ArrayList<ConfigDbParams> crcdbps = ident.configRepo.dbParams(cdb.getDbid());
		
		if(crcdbs == null || crcdbs.size() == 0) {
			
			dbl.setConfigrepo("A_ERROR");
			dbl.addLog(cdb.getDbid() + ": No ConfigDbParams record in ConfigRepo buffer");	
			dbl.addMessage("CONFIGCHANGEDB");
		}
		
		else {

			try {
			
				ConfigDatabases crcbd = crcdbs.get(0);
				
				if(!crcbd.equals(cdb)) {
					
					dbl.setConfigrepo("A_ERROR");
					dbl.addLog(cdb.getDbid() + ": Record in DB and in ConfigRepo buffer are different");	
					dbl.addMessage("CONFIGCHANGEDB");
				}
			}
			
			catch(Exception e) {
				
				dbl.setConfigrepo("A_ERROR");
				dbl.addLog(cdb.getDbid() + ": Fatal system error");	
				dbl.addMessage("CONFIGCHANGEDB");
			}
			
			if(crcdbps == null || crcdbps.size() == 0) {
				
				dbl.setConfigrepo("A_ERROR");
				dbl.addLog(cdb.getDbid() + ": No parameters found in ConfigRepo buffer");	
				dbl.addMessage("CONFIGCHANGEDB");
				
				crcdbps = new ArrayList<ConfigDbParams>();
			}
			
			// For example, 5 parameters in the database and 4 in the buffer fail here, and the
			// loop below then logs which parameter is missing.
			if(!(cdbps.size() == crcdbps.size())) {

				dbl.setConfigrepo("A_ERROR");
				dbl.addLog(cdb.getDbid() + ": Different number of parameters in DB and in ConfigRepo buffer");	
				dbl.addMessage("CONFIGCHANGEDB");
			}
			
			// Compare these records one by one
			
			logg.config("DB parameters comparison: database vs. ident.configRepo");

			for(ConfigDbParams cdbp: cdbps) {
				
				logg.config("DB param: " + cdbp.getDbid() + " - " + cdbp.getParam());

				boolean found = false;
				
				for(ConfigDbParams crcdbp: crcdbps) {
					
					logg.config("CR param: " + crcdbp.getDbid() + " - " + crcdbp.getParam());

					if(cdbp.getDbid().equals(crcdbp.getDbid()) && cdbp.getParam().equals(crcdbp.getParam())) {
						
						found = true;
						
						if(!cdbp.getValue().equals(crcdbp.getValue())) {
							
							dbl.setConfigrepo("A_ERROR");
							dbl.addLog(cdb.getDbid() + "/" + cdbp.getParam() + ": Value in DB different from value in ConfigRepo buffer");	
							dbl.addMessage("CONFIGCHANGEDB");
						}
					}
				}
				
				if(!found) {

					dbl.setConfigrepo("A_ERROR");
					dbl.addLog(cdb.getDbid() + "/" + cdbp.getParam() + ": Parameter not found in ConfigRepo buffer");	
					dbl.addMessage("CONFIGCHANGEDB");
				}
			}
		}
		
		// Are the db.json record and db records the same?
	
		if(sysdb == null || sysdb.getDatabases() == null || sysdb.getDbparams() == null) {
			
			dbl.setDbjson("A_ERROR");
			dbl.addLog(cdb.getDbid() + ": No db.json file found");	
			dbl.addMessage("CONFIGCHANGEDB");
		}
		
		else {

			// If db.json lists the id more than once, the last record is used.
			ConfigDatabases syscdb = null;
			
			for(ConfigDatabases cc: sysdb.getDatabases()) {
				
				if(cc.getDbid().equals(cdb.getDbid())) {
					
					syscdb = cc;
				}
			}
			
			if(syscdb == null) {
				
				dbl.setDbjson("A_ERROR");
				dbl.addLog(cdb.getDbid() + ": No record found in db.json file");	
				dbl.addMessage("CONFIGCHANGEDB");
			}
			
			else if(!syscdb.equals(cdb)) {
				
				dbl.setDbjson("A_ERROR");
				dbl.addLog(cdb.getDbid() + ": Record in DB and in db.json file are different");	
				dbl.addMessage("CONFIGCHANGEDB");
			}
			
			ArrayList<ConfigDbParams> syscdbps = new ArrayList<ConfigDbParams>();
			
			logg.config("Reading db parameters from db.json for db " + cdb.getDbid());

			for(ConfigDbParams ccp: sysdb.getDbparams()) {
				
				if(ccp.getDbid().equals(cdb.getDbid())) {

					logg.config("Adding " + ccp.getDbid() + " - " + ccp.getParam() + " - " + ccp.getValue());
					syscdbps.add(ccp);
				}
			}
			
			if(!(cdbps.size() == syscdbps.size())) {
				
				dbl.setDbjson("A_ERROR");
				dbl.addLog(cdb.getDbid() + ": Different number of parameters in DB and in db.json file");	
				dbl.addMessage("CONFIGCHANGEDB");
				
				// Keep the loop going to see what is wrong!
			}
			
			// Compare these records one by one
			
			logg.config("DB parameters comparison: database vs. db.json");

			for(ConfigDbParams cdbp: cdbps) {
				
				logg.config("DB param: " + cdbp.getDbid() + " - " + cdbp.getParam());

				boolean found = false;
				
				for(ConfigDbParams syscdbp: syscdbps) {
					
					logg.config("JS param: " + syscdbp.getDbid() + " - " + syscdbp.getParam());

					if(cdbp.getDbid().equals(syscdbp.getDbid()) && cdbp.getParam().equals(syscdbp.getParam())) {
						
						found = true;
						
						if(!cdbp.getValue().equals(syscdbp.getValue())) {
							
							dbl.setDbjson("A_ERROR");
							dbl.addLog(cdb.getDbid() + "/" + cdbp.getParam() + ": Value in DB different from value in db.json file");	
							dbl.addMessage("CONFIGCHANGEDB");
						}
					}
				}
				
				if(!found) {

					dbl.setDbjson("A_ERROR");
					dbl.addLog(cdb.getDbid() + "/" + cdbp.getParam() + ": Parameter not found in db.json file");	
					dbl.addMessage("CONFIGCHANGEDB");
				}
			}
		}
		
		return;		
	}
	
	/*
	 * We should decide, the system is visible in the database configuration and is connected to the right databases
	 */
	
	private void testDbLinkage(DiagDbs dbs, EntityRepo er) {
		
		// Requires this system to reach at least one linked database that is ACTIVE and passed
		// both write and read probes. CATCHER uses catcher links by sysid, STORE uses store-type
		// links, and BUNCH must pass both.
		if(error)
			return;
		
		String systype = ident.getSysType();
		String storetype = ident.getStoreType();
		
		// Other system types are skipped entirely.
		if(!(systype.equals("CATCHER") || systype.equals("STORE") || systype.equals("BUNCH"))) {
			
			return;
		}
		
		if(systype.equals("CATCHER") || systype.equals("BUNCH")) {
			
			ArrayList<ConfigCatcherDbLink> ccdbls = er.readConfigCatcherDbLinkBy("sysid", ident.getSysId());
			
			if(ccdbls == null || ccdbls.size() == 0) {
				
				dbs.setStatus("A_ERROR");
				dbs.addLog("This system (Catcher) is not linked to any database (no link record exists for sysId " + ident.getSysId() + ")");				
			}
			
			else {
				
				boolean linked = false;
				
				for(ConfigCatcherDbLink ccdbl: ccdbls) {
					
					for(DiagDbLine ddb: dbs.getDbs()) {
						
						// Each visited database's linked flag becomes NO unless an earlier link
						// already set YES. After the loops, YES marks databases usable through
						// some link.
						if(!ddb.getLinked().equals("YES"))
							ddb.setLinked("NO");
						
						// Example: a link to DB1, with DB1 ACTIVE and write and read both C_OK,
						// sets linked. The same link with read D_NA does not.
						if(ddb.getDbid().equals(ccdbl.getDbid()) && ddb.getRealstatus().equals("ACTIVE") && ddb.getWrite().equals("C_OK") && ddb.getRead().equals("C_OK")) {
							
							linked = true;
							ddb.setLinked("YES");
						}
					}
				}

				if(!linked) {
				
					dbs.setStatus("A_ERROR");
					dbs.addLog("This system (Catcher) is not linked to any database (not found a link to a good, active DB)");				
				}
			}
		}
		
		// And the store system
		
		if(systype.equals("STORE") || systype.equals("BUNCH")) {
			
			ArrayList<ConfigStoreTypeDbLink> csdbls = er.readConfigStoreTypeDbLinkBy("storetype", storetype);
			
			if(csdbls == null || csdbls.size() == 0) {
				
				dbs.setStatus("A_ERROR");
				dbs.addLog("This system (Store) is not linked to any database (no link record exists for store type " + storetype + ")");				

				// The store branch returns at once when no links exist. The catcher branch above
				// just logs and continues.
				return;
			}
			
			boolean linked = false;
			
			for(ConfigStoreTypeDbLink csdbl: csdbls) {
				
				for(DiagDbLine ddb: dbs.getDbs()) {
					
					if(!ddb.getLinked().equals("YES"))
						ddb.setLinked("NO");

					if(ddb.getDbid().equals(csdbl.getDbid()) && ddb.getRealstatus().equals("ACTIVE") && ddb.getWrite().equals("C_OK") && ddb.getRead().equals("C_OK")) {
						
						linked = true;
						ddb.setLinked("YES");
					}
				}
			}

			if(!linked) {
			
				dbs.setStatus("A_ERROR");
				dbs.addLog("This system (Store) is not linked to any database (not found a link to a good, active DB)");				
			}
		}
		
		return;
	}
	
	/*
	 * Just for compositional purposes, works like if (source-target > current): current = source
	 */
	
	private String raiseStatus(String currentstatus, String sourcestatus) {
		
		// Severity order is A_ERROR over B_WARNING over C_OK over D_NA, and the result is the more
		// severe of the two. A null current yields A_ERROR and a null source keeps current. Any
		// current outside the four values is handled like D_NA, so an empty status raised by C_OK
		// becomes C_OK, and raised by an unknown string becomes D_NA.
		if(error)
			return "A_ERROR";
		
		if(currentstatus == null)
			return "A_ERROR";
		
		if(sourcestatus == null)
			return currentstatus;

		// CurrentStatus is A
		
		if(currentstatus.equals("A_ERROR")) {
			
			return "A_ERROR";
		}
		
		//  CurrentStatus is B

		if(currentstatus.equals("B_WARNING")) {
			
			if(sourcestatus.equals("A_ERROR")) {
				
				return "A_ERROR";
			}
			
			return "B_WARNING";
		}

		//  CurrentStatus is C

		if(currentstatus.equals("C_OK")) {
			
			// C_OK absorbs D_NA and unknown sources, so a not-applicable check never spoils an OK
			// total.
			if(sourcestatus.equals("A_ERROR")) {
				
				return "A_ERROR";
			}

			if(sourcestatus.equals("B_WARNING")) {
				
				return "B_WARNING";
			}
			
			return "C_OK";
		}

		// Hereafter currentstatus is D
		
		if(sourcestatus.equals("A_ERROR")) {
			
			return "A_ERROR";
		}
		
		if(sourcestatus.equals("B_WARNING")) {
			
			return "B_WARNING";
		}
		
		if(sourcestatus.equals("C_OK")) {
			
			return "C_OK";
		}
		
		return "D_NA";
	}
	
	/**
	 * Moves findings from a lower level to the level above. Logs are appended, and cleared from
	 * the source only when clearlowerlogs is true. Reload keys are always added and the source set
	 * cleared. A null or empty source, or a null target, skips that kind.
	 */
	private void upLogsMessages(ArrayList<String> slogs, ArrayList<String> tlogs, HashSet<String> smsgs, HashSet<String> tmsgs, boolean clearlowerlogs) {
		
		if(!(tlogs == null || slogs == null || slogs.size() <= 0)) {
			
			tlogs.addAll(slogs);
			
			if(clearlowerlogs)
				slogs.clear();
		}
		
		if(!(tmsgs == null || smsgs == null || smsgs.size() <= 0)) {
			
			tmsgs.addAll(smsgs);
			
			smsgs.clear();
		}
		
		return;
	}
	
	/**
	 * Reads PROCESSOR general parameters and overrides a default limit wherever param2 names a
	 * known processor and param3 is MINQUEUELENGTH or MAXQUEUELENGTH. Without an Ident, a config
	 * repository or any parameters, the defaults are returned.
	 */
	private InternalClassQueueLengths diagGetQueueLength() {
		
		InternalClassQueueLengths ret = new InternalClassQueueLengths();
		
		ArrayList<ConfigGeneral> cgs = null;
		
		if(ident == null || ident.configRepo == null)
			return ret;

		cgs = ident.configRepo.getGeneralParameters("PROCESSOR", false, 1);
		
		if(cgs == null || cgs.size() == 0)
			return ret;
		
		// A value that fails to parse ends the loop through the catch. Limits parsed before it
		// keep their new values, and records after it are not applied.
		try {
			
			for(ConfigGeneral cg: cgs) {
				
				if(cg.getParam2().equals("CMESSAGECONVERTER")) {
					
					if(cg.getParam3().equals("MINQUEUELENGTH"))
						ret.canymsgmin = Integer.parseInt(cg.getValue());
					
					if(cg.getParam3().equals("MAXQUEUELENGTH"))
						ret.canymsgmax = Integer.parseInt(cg.getValue());
				}
					
				if(cg.getParam2().equals("CEXTPOTROUTER")) {
					
					if(cg.getParam3().equals("MINQUEUELENGTH"))
						ret.cextpotmin = Integer.parseInt(cg.getValue());
					
					if(cg.getParam3().equals("MAXQUEUELENGTH"))
						ret.cextpotmax = Integer.parseInt(cg.getValue());
				}
					
				if(cg.getParam2().equals("CBALLROUTER")) {
					
					if(cg.getParam3().equals("MINQUEUELENGTH"))
						ret.cballmin = Integer.parseInt(cg.getValue());
					
					if(cg.getParam3().equals("MAXQUEUELENGTH"))
						ret.cballmax = Integer.parseInt(cg.getValue());
				}
				
				if(cg.getParam2().equals("WORKER")) {
					
					if(cg.getParam3().equals("MINQUEUELENGTH"))
						ret.sworkitemmin = Integer.parseInt(cg.getValue());
					
					if(cg.getParam3().equals("MAXQUEUELENGTH"))
						ret.sworkitemmax = Integer.parseInt(cg.getValue());
				}
				
				if(cg.getParam2().equals("STAMPER")) {
					
					if(cg.getParam3().equals("MINQUEUELENGTH"))
						ret.sballmin = Integer.parseInt(cg.getValue());
					
					if(cg.getParam3().equals("MAXQUEUELENGTH"))
						ret.sballmax = Integer.parseInt(cg.getValue());
				}
					
				if(cg.getParam2().equals("POTCONVERTER")) {
					
					if(cg.getParam3().equals("MINQUEUELENGTH"))
						ret.sextpotmin = Integer.parseInt(cg.getValue());
					
					if(cg.getParam3().equals("MAXQUEUELENGTH"))
						ret.sextpotmax = Integer.parseInt(cg.getValue());
				}
			}
		}
		
		catch (Exception e) {			
		}
		
		return ret;
	}
	
	/**
	 * Default limits of 10 and 100 for each of the six queues, which diagGetQueueLength may
	 * override.
	 */
	private class InternalClassQueueLengths {
		
		public int canymsgmin = 10;
		public int canymsgmax = 100;
	
		public int cextpotmin = 10;
		public int cextpotmax = 100;
		
		public int cballmin = 10;
		public int cballmax = 100;
	
		public int sworkitemmin = 10;
		public int sworkitemmax = 100;
	
		public int sballmin = 10;
		public int sballmax = 100;
	
		public int sextpotmin = 10;
		public int sextpotmax = 100;
	}
	
	/*
	 * Checks the store type EntityRepo, the TransLockManager and the EntityRepo of every Catcher
	 */
	
	public DiagProcess helpDiagStoreProcesses(String jclass, EntityRepo er, TransLockManager tlm, HashMap<String, EntityRepo> catcherers) {
		
		// Builds three process lines, for the store-type repository, the lock manager and the
		// catcher repositories. Each compares something the caller holds with the current
		// configuration. Any mismatch or absence marks its line and the process A_ERROR and asks
		// for a system configuration reload.
		DiagProcess ret = new DiagProcess();
		DiagProcessLine dpl = null;
		DiagProcess tlmd = null;
		
		ret.setStatus("C_OK");
		
		if(jclass == null)
			jclass = "";
		
		dpl = new DiagProcessLine();
		
		dpl.setJclass(jclass);
		dpl.setElement("EntityRepo for StoreType " + ident.getStoreType());
		dpl.setStatus("C_OK");
		dpl.setValue("1");
		
		// A fresh store-type repository is built only to compare connection lists. Equal lists
		// mean the caller's repository still matches the current configuration.
		EntityRepo diager = ident.eru.getErStandardStoreType(ident.getStoreType(), Constants2.DBDEFAULTCONNECT);

		if(er == null || !er.hasConnections()) {

			ret.addLog(jclass + ": ER for StoreType invalid");
			ret.addMessage("CONFIGCHANGESYSTEM");
			ret.setStatus("A_ERROR");

			dpl.setStatus("A_ERROR");
		}
		
		else {
			
			// Storeer and diager shall have the same connections
			
			ArrayList<String> diagconns = diager.getConnections();
			ArrayList<String> erconns = er.getConnections();
			
			boolean equal = HelpUtil.compareAString(diagconns, erconns);
			
			if(!equal) {
				
				ret.addLog(jclass + ": ER for StoreType obsolete");
				ret.addMessage("CONFIGCHANGESYSTEM");
				ret.setStatus("A_ERROR");

				dpl.setStatus("A_ERROR");
			}
		}
		
		ret.addLine(dpl);
		
		dpl = new DiagProcessLine();
		
		dpl.setJclass(jclass);
		dpl.setElement("TransLockManager for StoreType " + ident.getStoreType());
		dpl.setStatus("C_OK");
		dpl.setValue("1");
		
		if(tlm == null) {
			
			ret.addLog(jclass + ": TLM for StoreType invalid");
			ret.addMessage("CONFIGCHANGESYSTEM");
			ret.setStatus("A_ERROR");

			dpl.setStatus("A_ERROR");
		}
		
		else {
			
			// The lock manager's diagnostics are merged: its status raises the line and the
			// process, with error above warning, and its logs, lines and messages are appended.
			tlmd = tlm.diagnostics("");
			
			if(tlmd.getStatus().equals("A_ERROR")) {
				
				dpl.setStatus("A_ERROR");
				ret.setStatus("A_ERROR");
			}

			else if(tlmd.getStatus().equals("B_WARNING")) {

				if(!ret.getStatus().equals("A_ERROR"))
					ret.setStatus("B_WARNING");

				if(!dpl.getStatus().equals("A_ERROR"))
					dpl.setStatus("B_WARNING");
			}
			
			if(tlmd.getLogs() != null)
				ret.getLogs().addAll(tlmd.getLogs());

			if(tlmd.getLines() != null)
				ret.getLines().addAll(tlmd.getLines());
			
			if(tlmd.getMessages() != null)
				ret.getMessages().addAll(tlmd.getMessages());
		}
		
		ret.addLine(dpl);

		dpl = new DiagProcessLine();
		
		dpl.setJclass(jclass);
		dpl.setElement("EntityRepo for every Catcher");
		dpl.setStatus("C_OK");
		
		if(ident == null || ident.configRepo == null || ident.eru == null) {
			
			ret.addLog("FATAL ERROR: ident/configRepo/eru null, restart the system");
			ret.addMessage("CONFIGCHANGESYSTEM");
			ret.setStatus("A_ERROR");

			dpl.setStatus("A_ERROR");
		}
		
		else if(catcherers == null) {
			
			ret.addLog(jclass + ":catcherers is null");
			ret.addMessage("CONFIGCHANGESYSTEM");
			ret.setStatus("A_ERROR");

			dpl.setStatus("A_ERROR");
		}

		else {

			// The value shown is the number of catcher repositories supplied, for example 3 for a
			// map with three entries.
			dpl.setValue(String.valueOf(catcherers.size()));
			
			// Active catchers come from the config repository. Each must have an entry in
			// catcherers whose connections equal those of a freshly built catcher repository.
			// destroy is then called on both, including the caller's map entry.
			ArrayList<String> catl = ident.configRepo.catchers(false, 1);
			
			if(catl == null || catl.size() == 0) {
				
				ret.addLog("FATAL ERROR: cluster has no active Catcher system!");
				ret.addMessage("CONFIGCHANGESYSTEM");
				ret.setStatus("A_ERROR");
	
				dpl.setStatus("A_ERROR");
			}
			
			else {
				
				for(String cat: catl) {

					EntityRepo founder = catcherers.get(cat);

					if(founder == null) {
						
						ret.addLog(jclass + ": EntityRepo missing for Catcher " + cat);
						ret.addMessage("CONFIGCHANGESYSTEM");
						ret.setStatus("A_ERROR");
			
						dpl.setStatus("A_ERROR");
					}
					
					else {
						
						EntityRepo der = ident.eru.getErStandardCatcher(cat, Constants2.DBDEFAULTCONNECT);
						
						boolean eq = HelpUtil.compareAString(der.getConnections(), founder.getConnections());
						
						if(!eq) {
							
							ret.addLog(jclass + ": EntityRepo obsolete for Catcher " + cat);
							ret.addMessage("CONFIGCHANGESYSTEM");
							ret.setStatus("A_ERROR");

							dpl.setStatus("A_ERROR");
						}
						
						der.destroy();
						founder.destroy();
					}
				}
			}
		}
		
		ret.addLine(dpl);

		return ret;
	}
	
	/*
	 * Runs the local diagnostics and raises an alert if they fail
	 */
	
	public void repair() {
		
		// Passes an empty system line, so the report carries no system name. Only a C_OK result
		// counts as healthy. Anything else logs each reload key and raises a TECHNICAL alert when
		// an alert framework exists; no reload is applied here.
		DiagSystemLine dsl = new DiagSystemLine();
		DiagReport dr = executeTestsLocal(dsl);
		
		if(dr.getStatus().equals("C_OK")) {
			
			logg.repair("System test result: OK");
			return;
		}

		logg.repair("System test failed, required repairs:");
		
		Iterator<String> it = dr.getMessages().iterator();
		
		if(it != null) {
			
			while(it.hasNext()) {
				
				logg.repair("imsg: " + it.next());
			}
		}
		
		logg.repair("Sending alert: system restart required");
		
		if(ident.alertFramework != null) {

			// The alert text names the system and its type. The alert itself is filed under this
			// system's id.
			String message = "System diagnostics error" + System.lineSeparator() + System.lineSeparator();
			
			message += "The scheduled system diagnostics reported an error." + System.lineSeparator();
			message += "Please run diagnostics and execute repair if necessary." + System.lineSeparator();
			
			message += "System name: " + ident.getSysName() + System.lineSeparator();
			message += "System type: " + ident.getSysType() + System.lineSeparator();

			ident.alertFramework.add("ERROR", ident.getSysId(), "DiagUtil", "repair", "TECHNICAL", "System diagnostics error " + ident.getSysName(), message, "SYSTEM", ident.getSysId(), "");
		}
	}
}
