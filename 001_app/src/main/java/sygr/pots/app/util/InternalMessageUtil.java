/*
 * Routes internal messages between the systems of the application and dispatches received messages
 * to handlers. send resolves a target type to configuration records through ident.configRepo.
 * Records for the own system id are delivered locally via receive or receiveAsync; the others are
 * POSTed as JSON to a REST endpoint built from each record's URL and application name, either
 * inline or on a background thread. receive logs the parameters and switches on the message type
 * to private handlers, which update configuration records, pause or resume the system, lock pots,
 * enqueue transfers or pass errors on. Shared state lives in the Ident given to the constructor,
 * and its imu instance is the one that background threads call back into.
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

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

import sygr.pots.app.model.config.ConfigSysParams;
import sygr.pots.app.model.config.ConfigSystems;
import sygr.pots.app.model.queue.MemQueueObjectBallIn;
import sygr.pots.app.model.queue.MemQueueObjectExtPotIn;
import sygr.pots.app.model.trans.InternalMessage;
import sygr.pots.app.repository.EntityRepo;

/**
 * An instance built with a null Ident is unusable: its entry points check the error flag and
 * return early.
 */
public class InternalMessageUtil {
	
	/**
	 * Source of configuration, repositories, queues, locker and the shared imu instance; it is
	 * null only when error is set.
	 */
	private Ident ident=null;
	private LogUtil logg=null;

	/**
	 * Set only by the constructor when no Ident is given; checked before any use of ident.
	 */
	private boolean error = false;
	
	public InternalMessageUtil(Ident id) {
		if(id==null) {
			error=true;
			return;
		}
		ident=id;
		// Reuses the Ident's logger when it has one, so all messages share it; otherwise a private
		// LogUtil is created.
		logg=(ident.logg==null)?new LogUtil(ident):ident.logg;
	}
	
	
	/**
	 * Message sending method without sync.
	 * Send with sync=false, does not return any status
	 * 
	 * @param targettype : TargetType, mandatory
	 * @param targetid : corresponding target, should not be null
	 * @param msg : Message, mandatory
	 */
	public void send(String targettype, String targetid, InternalMessage msg, boolean inactivetoo) {
		
		if(error) return;
		
		if(logg==null) logg=new LogUtil(ident);
		
		if(targettype==null || targetid==null || msg ==null) {
			logg.error("ASYNC message send", "invalid, null values", null);
			return;
		}
		
		logg.imsgsnd("Pass message to the sending method");
		
		// Delegates with sync=false and drops the boolean result, because remote sends then only
		// start threads.
		send(targettype, targetid, msg, inactivetoo, false);
	}
	
		
	/**
	 * Main message sending method; messages to the own system are received locally.
	 *  
	 * @param targettype : TargetType, mandatory
	 * @param targetid : corresponding target, should not be null
	 * @param msg : Message, mandatory
	 * 
	 * @return boolean
	 */
	public boolean send(String targettype, String targetid, InternalMessage msg, boolean inactivetoo, boolean sync) {
		
		boolean ret=false;
		
		if(error) return ret;
		
		if(logg==null) logg=new LogUtil(ident);

		if(ident.configRepo==null) {
			logg.error("Message send", "ident.configRepo null", null);
			return ret;
		}
		
		// An empty targetid is accepted, since the list types such as ALL or REGIO do not read it;
		// only SYSTEM and STORETYPE use it.
		if(targettype==null || targettype.equals("") || targetid==null || msg ==null) {
			logg.error("Message send", "invalid, null/empty values", null);
			return ret;
		}
		
		if(logg==null) logg=new LogUtil(ident);
		
		ArrayList<ConfigSysParams> targets = new ArrayList<ConfigSysParams>();
		String url="";
		int readingfrom=0;
		
		logg.imsgsnd(new StringBuilder("Send ").append(msg.getMsgtype()).append(" to ").append(targettype).append(":").append(targetid).append(", SYNC=").append(sync).toString());
		
		// Stamped before any delivery, so local handlers and remote receivers see this system as
		// sender; msgSysstatusChanged uses it to find the record to update.
		msg.setSendersysid(ident.getSysId());
		
		//
		// Bunch: everything except RELOADCONFIG is handled locally.
		//
		if(ident.getSysType().equals("BUNCH") && msg.getMsgtype().equals("RELOADCONFIG")==false) {
			// Reached on a BUNCH system for every type except RELOADCONFIG, which returns true
			// without consulting configuration. NEWREGIO is rewritten in place, and its parameters
			// are replaced by a single CONFIGCHANGEALL, so receive sends it to msgReloadConfig.
			// Example: NEWREGIO with params {A=1} becomes RELOADCONFIG with {CONFIGCHANGEALL=}.
			logg.imsgsnd("InternalMessageUtil: Bunch, local");
			if(msg.getMsgtype().equals("NEWREGIO")) {
				msg.setMsgtype("RELOADCONFIG");
				msg.setParams(new HashMap<String,String>());
				msg.addparam("CONFIGCHANGEALL", "");
			}
			if(sync) receive(msg);
			else receiveAsync(msg);
			return true;
		}
		
		
		//
		// Locking & transfer messages
		//
		if(msg.getMsgtype().equals("LOCKPOTS") || msg.getMsgtype().equals("UNLOCKPOTS") || msg.getMsgtype().equals("TRANSFERPOT") || msg.getMsgtype().equals("TRANSFERBALL")) readingfrom=0; 
	
		//
		// Collect the targets
		//
		switch(targettype) {

		// Each case replaces targets with a fresh list from configRepo. An unknown targettype
		// keeps the empty list created above, which ends the send with false.
		case "STORES":
			targets = ident.configRepo.getSysParams("STORE", inactivetoo, readingfrom);
			break;
		case "STORETYPE":
			// STORETYPE merges two lookups: the systems of the store type named by targetid, plus
			// the single system whose id equals targetid, if one exists.
			targets = ident.configRepo.getSysParamsStoreType(targetid, inactivetoo, readingfrom);
			// Also look up the target id as a single system
			ConfigSysParams single = ident.configRepo.getSysParamsSingle(targetid, inactivetoo, readingfrom);
			if(single!=null) targets.add(single);
			break;
		case "REPORTERS":
			targets = ident.configRepo.getSysParams("REPORTER", inactivetoo, readingfrom);
			break;
		case "CATCHERS":
			targets = ident.configRepo.getSysParams("CATCHER", inactivetoo, readingfrom);
			break;
		case "REGIO":
			targets = ident.configRepo.getSysParams("REGIO", inactivetoo, readingfrom);
			break;
		case "ALL":
			// ALL passes an empty system type to the same lookup that the typed cases use.
			targets = ident.configRepo.getSysParams("", inactivetoo, readingfrom);
			break;
		case "SYSTEM":
			ConfigSysParams cp = ident.configRepo.getSysParamsSingle(targetid, inactivetoo, readingfrom);
			if(cp!=null) targets.add(cp);
			break;
		}
		
		// A null list and an empty list are treated alike: nothing is sent and false is returned.
		if(targets==null || targets.size()==0) {
			logg.imsgsnd("Could not find any target, exit");
			return ret;
		}
		
		//
		// Own system in the target list -> local call, others via REST
		//
		for(ConfigSysParams cp : targets) {
			// The own system is served in process instead of over REST. RELOADCONFIG is not
			// delivered here at all, so a caller that broadcasts it also calls ident.reloadConfig
			// itself, as msgSysstatusChanged does.
			if(cp.getSysid().equals(ident.getSysId())) {
				logg.imsgsnd("InternalMessageUtil: Our own ID, local");
				if(msg.getMsgtype().equals("RELOADCONFIG")==false) {
					if(msg.getMsgtype().equals("NEWREGIO")) {
						msg.setMsgtype("RELOADCONFIG");
						msg.setParams(new HashMap<String,String>());
						msg.addparam("CONFIGCHANGEALL", "");
					}
					if(sync) receive(msg);
					else receiveAsync(msg);
					ret=true;
				}
			}else {
				// Records with a missing or empty URL or application name are skipped with a log
				// line and leave ret unchanged.
				if(cp.getUrl()==null || cp.getUrl().equals("") || cp.getAppname()==null || cp.getAppname().equals("")) logg.imsgsnd(new StringBuilder("InternalMessageUtil: target ").append(cp.getSysid()).append(" has no useful URL, cannot send message.").toString());
				else {
					try {
						// Builds the endpoint from a template by substitution. Example: URL value
						// srv/ and appname app give srv/app/services/Rest/imsg/, so the stored URL
						// has to carry its own trailing separator. replaceFirst reads its
						// replacement as a regex replacement, so a $ or backslash in either value
						// throws, and the catch then makes this target skipped.
						url="XSERVERXXAPPX/services/Rest/imsg/".replaceFirst("XSERVERX", cp.getUrl()).replaceFirst("XAPPX", cp.getAppname());
						logg.imsgsnd(new StringBuilder("InternalMessageUtil: Send to URL: ").append(url).toString());
					}catch(Exception e) {
						logg.imsgsnd("InternalMessageUtil: Exception when composing URL, set URL to null");
						url=null;
					}
					if(url!=null) {
						// In sync mode ret is reassigned for each remote target. With several
						// targets the result is that of the last remote one visited, unless the
						// own system comes later and sets it to true.
						if(sync) ret=sendRestSync(url, msg);
						else {
							// An async send counts as success once the thread starts; the HTTP
							// outcome is only logged.
							sendRestAsync(url, msg);
							ret=true;
						}
					}
				}
			}
		}
		return ret;
	}
	
	
	/**
	 * Receive message. Asynch version: start a thread.
	 */
	public void receiveAsync(InternalMessage msg){
		
		if(msg==null) return;
		
		if(error) return;
		
		if(logg==null) logg=new LogUtil(ident);
		
		logg.imsgrcv(new StringBuilder("START ").append(msg.getMsgtype()).toString());

		// Runs receive on a new thread through ident.imu; the empty url argument marks a receive,
		// and that path never reads it.
		InnerClassExecAsync ea = new InnerClassExecAsync(msg,"", "RECEIVE", ident);
		ea.t.start();
	}
	
	/**
	 * Receive message. Synch version: call receive routine
	 */
	public void receive(InternalMessage msg){

		// The logger is ensured before the error check because that check itself writes a log
		// entry.
		if(logg==null) logg=new LogUtil(ident);
		
		if(error || msg==null) {
			logg.error("Internal message", "technical error, cannot process", null);
			return;
		}
		
		logg.imsgrcv(new StringBuilder("Message ").append(msg.getMsgtype()).append(" from ").append(msg.getSendersysid()).toString());
		
		// A missing map is replaced by an empty one only for logging; the handlers read
		// msg.getParams() themselves and mostly stop on null.
		HashMap<String,String> params=msg.getParams();
		if(params==null) params = new HashMap<String,String>();
		
		if(params.entrySet()!=null) {
			logg.imsgrcv("Message parameters:");
			Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
			if(it!=null) {
				while (it.hasNext()) {
					Map.Entry<String, String> pair = it.next();
					// Null entries and null keys are skipped and null values print as empty, so
					// logging does not abort dispatch.
					if(pair==null) continue;
					String key = pair.getKey();
					if(key==null) continue;
					String value = pair.getValue();
					if(value==null) value="";
					logg.imsgrcv(new StringBuilder("InternalMessageUtil: ").append(key).append(" = ").append(value).toString());
				}
				logg.imsgrcv(new StringBuilder("InternalMessageUtil: msg parats = ").append(msg.getParats()).toString());
			}
		}
		
		// Each known type goes to one handler, and the six error types share errorMessageReceived.
		// Unknown types are ignored without a log entry.
		switch(msg.getMsgtype()) {
		
		case "RELOADCONFIG":
			msgReloadConfig(msg);
			return;
		case "DBERROR":
		case "SYSTEMNORESPONSE":
		case "REPONODB":
		case "STYPENOSTORE":
		case "TRANSFERPOTERROR":
		case "TRANSFERBALLERROR":
			errorMessageReceived(msg);
			return;
		case "LOCKPOTS":
			msgLockPots(msg);
			return;
		case "UNLOCKPOTS":
			msgUnlockPots(msg);
			return;
		case "TRANSFERPOT":
		case "TRANSFERBALL":
			msgCSTransfer(msg);
			return;
		case "SYSSTATUS_CHANGED":
			msgSysstatusChanged(msg);
			return;
		case "SYSSTATUS_REQUEST":
			msgSysstatusRequest(msg);
			return;
		default:
			// do nothing
		}
		
	}
	
	
	/**
	 * Send REST message with asynch
	 * 
	 * @param url
	 * @param msg
	 */
	private void sendRestAsync(String url, InternalMessage msg) {
		if(url==null || msg ==null) return;
		
		if(error) return;
		
		if(logg==null) logg=new LogUtil(ident);
		
		logg.imsgsnd(new StringBuilder("START ").append(msg.getMsgtype()).append(" to ").append(url).toString());

		// The background thread calls executeSendRest on ident.imu, not on this instance, and
		// discards its result.
		InnerClassExecAsync ea = new InnerClassExecAsync(msg,url, "SEND", ident);
		ea.t.start();
	}
	

	/**
	 * Send REST message in sync mode
	 * 
	 * @param url
	 * @param msg
	 */
	private boolean sendRestSync(String url, InternalMessage msg) {
		if(url==null || msg ==null) return false;
	
		if(error) return false;
		
		if(logg==null) logg=new LogUtil(ident);
		
		logg.imsgsnd(new StringBuilder("START ").append(msg.getMsgtype()).append(" to ").append(url).toString());

		// Runs on the caller's thread and returns true only for a 2xx reply.
		return executeSendRest(url, msg);
	}

	
	/**
	 * Execute REST send: POST the message as JSON, true on a 2xx response
	 */
	private boolean executeSendRest(String url, InternalMessage msg) {
		if(url==null || msg==null) return false;
		
		if(error) return false;
	
		// Serialisation uses the shared mapper from Ident; without it nothing can be sent.
		if(ident.objectMapper==null) return false;

		if(logg==null) logg=new LogUtil(ident);
		
	    CloseableHttpClient client=null;
	    
	    // With acceptselfcertificate set, the client trusts self-signed server certificates and
	    // still checks the host name with the default verifier. A failure while building that
	    // context returns false.
	    if(ident.acceptselfcertificate) {
		    SSLContextBuilder builder = new SSLContextBuilder();
		    SSLConnectionSocketFactory sslsf=null;
			try {
				builder.loadTrustMaterial(null, new TrustSelfSignedStrategy());
			} catch (NoSuchAlgorithmException | KeyStoreException e) {
				return false;
			}
		    try {
				sslsf = new SSLConnectionSocketFactory(
				        builder.build(), SSLConnectionSocketFactory.getDefaultHostnameVerifier());
			} catch (KeyManagementException | NoSuchAlgorithmException e) {
				return false;
			}
		    client = HttpClients.custom().setSSLSocketFactory(sslsf).build();
	    }else {
	    	client = HttpClients.createDefault();
	    }
	    
	    if(client==null) return false;
	    
		String json="";
		// Initial value only: every path that reaches the final check has overwritten it with the
		// real status, because paths that do not read a status return early.
		int retcode=404;
		
		
		logg.imsgsnd("Start to compose RESTful request");
		logg.imsgsnd(new StringBuilder("Sending ").append(msg.getMsgtype()).append(" to ").append(url).toString());
		
		HttpPost httpPost=null;
		try {
			httpPost = new HttpPost(url);
		}catch(Exception e) {
			httpPost=null;
		}
		
		if(httpPost==null) {
			logg.imsgsnd("ERROR: cannot obtain HTTP Post");
			return false;
		}
		
		try {
			// The whole InternalMessage, including the sender id set in send, becomes the JSON
			// body.
			json = ident.objectMapper.writeValueAsString(msg);
		} catch (JsonProcessingException e) {
			logg.error("", "ERROR: cannot convert message to JSON String", e);
			return false;
		}
		
		StringEntity entity=null;
		try {
			try {
				// The body is encoded explicitly as UTF-8, whatever the platform default is.
				entity = new StringEntity(json, StandardCharsets.UTF_8);
			}catch(Exception e) {
				entity=null;
			}
			if(entity==null) { 
				return false;
			}
			
			httpPost.setEntity(entity);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");
			
			CloseableHttpResponse response=null;
			try {
				// Protocol or I/O failures, such as a refused connection, close the client and
				// return false.
				response=client.execute(httpPost);
			} catch (ClientProtocolException e) {
				client.close();
				return false;
			} catch (IOException e) {
				client.close();
				return false;
			}
			
			if(response==null) {
				return false;
			}
			
			StatusLine sl = response.getStatusLine();
			
			if(sl==null) {
				return false;
			}
			
			// Only the status code is used; the response body is never read.
			retcode=sl.getStatusCode();
			logg.imsgsnd(new StringBuilder("HTTP response code: ").append(retcode).toString());
			
			if(response!=null) response.close();
			if(client!=null) client.close();
		} catch (Exception e) {
			logg.error("", "ERROR:", e);
			return false;
		}
		
		logg.imsgsnd(new StringBuilder("Message sending completed, return code ").append(retcode).toString());

		// Example: 200 or 204 give true, while 302, 404 or 500 give false.
		if(retcode>=200 && retcode<300) return true;
		return false;
	}
	
	
	/** Execute asynch sending/receiving in background.
	 * 
	 */
	class InnerClassExecAsync implements Runnable{
		/**
		 * Thread bound to this Runnable; callers start it right after construction.
		 */
		Thread t = null;
		Ident ident = null;
		InternalMessage msg = null;
		String url = "";
		String sendreceive = "";
		LogUtil logg = null;
		boolean paramerror = false;
		
		public InnerClassExecAsync(InternalMessage msg, String url, String sendreceive, Ident id) {
			
			t  = new Thread(this);
				
			if(msg ==null || url==null || url.equals("") || sendreceive==null || sendreceive.equals("") || id==null) paramerror=true;
			
			this.msg=msg;
			this.url=url;
			this.sendreceive=sendreceive;
			this.ident=id;
			// Uses the same logger choice as the outer constructor, and falls back to a new
			// LogUtil when no Ident is given.
			this.logg=(ident!=null)?((ident.logg==null)?new LogUtil(ident):ident.logg):new LogUtil(ident);
		}
		
		@Override
		public void run() {
			
			// Checks the enclosing instance's error flag, then requires ident.imu, because the
			// work is delegated to that instance.
			if(InternalMessageUtil.this.error) return;
			
			if(ident.imu==null) return;
			
			if(this.sendreceive==null) {
				logg.imsgsnd("InternalMessageUtil.BG: ERROR: send/receive flag is null");
				return;
			}
			
			if(msg==null) {
				logg.imsgsnd("InternalMessageUtil.BG: ERROR: msg is null");
				return;
			}
			
			logg.imsgsnd(new StringBuilder("InternalMessageUtil.BG: start ASYNC ").append(this.sendreceive).toString());
			
			// SEND posts to url and RECEIVE runs the synchronous receive; any other flag is only
			// logged.
			switch(this.sendreceive) {
			case "SEND":
				if(url==null) {
					logg.imsgsnd("InternalMessageUtil.BG: ERROR: url is null");
					return;
				}
				ident.imu.executeSendRest(url, msg);
				return;
			case "RECEIVE":
				ident.imu.receive(msg);
				return;
			default:
				logg.imsgsnd("InternalMessageUtil.BG: ERROR: wrong send/receive flag");
				return;
			}
		} // Run
	} // InnerClassASync

	
	
	/**
	 * Test, dummy
	 * 
	 * @return
	 */
	public static String dum() {
		return "fioqwfqw";
	}
	
	/**
	 * Register system's new status from config active/paused
	 * 
	 * @param msg
	 */
	private void msgSysstatusChanged(InternalMessage msg) {
		
		if(error || ident.eru==null) return;
		
		if(msg==null) return;
		
		if(msg.getParams()==null) return;
		
		if(msg.getMsgtype().equals("SYSSTATUS_CHANGED")==false) return;
		
		if(logg==null) logg=new LogUtil(ident);
		
		// Only REGIO and BUNCH systems act on status changes; others log the message and return.
		if(ident.getSysType().equals("REGIO")==false && ident.getSysType().equals("BUNCH")==false) {
			logg.imsgrcv("msgSysstatusChanged: this system is not a Regio/Bunch");
			return;
		}
		
		boolean paramchanged=false;
		
		// A NEWSYSTEM parameter marks a joining system: its URL and appname are recorded, and the
		// reload below also flags CONFIGCHANGESYSPARAM.
		if(msg.getParams().containsKey("NEWSYSTEM")) {
			// New system joins to us
			msgNewSystemJoined(msg);
			paramchanged=true;
		}else {		
			String sysid = msg.getSendersysid();
			
			logg.imsgrcv(new StringBuilder("msgSysstatusChanged: message arrived from system ").append(sysid).toString());
			
			// The connection opened here is destroyed after the optional save below.
			EntityRepo er=ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
			
			// The sender's record is read with 0 as second argument; an empty sysid marks a record
			// that was not found.
			ConfigSystems cs = ident.configRepo.getSystemRecord(sysid, 0);
			
			if(cs!=null && cs.getSysid().equals("")==false) {
				// Flags are applied in order, so when several are present the last one wins.
				// Example: ACTIVE and PAUSED together leave PAUSED.
				if(msg.hasparam("ACTIVE")) cs.setSysstatus("ACTIVE");
				if(msg.hasparam("INACTIVE")) cs.setSysstatus("INACTIVE");
				if(msg.hasparam("PAUSED")) cs.setSysstatus("PAUSED");
				// Save in DB, commit
				er.save(cs, true);
			}
			er.destroy();
		}
		
		// Reload config data in all systems
		InternalMessage msg2 = new InternalMessage();
		// Broadcast to ALL, inactive systems included, without waiting. send skips RELOADCONFIG
		// for the own system, so the local reload is triggered directly afterwards.
		msg2.setMsgtype("RELOADCONFIG");
		msg2.addparam("CONFIGCHANGESYSTEM", "");
		if(paramchanged) msg2.addparam("CONFIGCHANGESYSPARAM", "");
		if(ident.imu!=null) ident.imu.send("ALL", "", msg2, true); 
		ident.reloadConfig(msg2);
	}
	
	
	/**
	 * Handle new system join, fill in information
	 * 
	 * @param msg
	 */
	private void msgNewSystemJoined(InternalMessage msg) {
		
		if(error || ident.eru==null) return;
		
		if(msg==null) return;
	
		if(logg==null) logg=new LogUtil(ident);
		
		ConfigSystems cs=null;
		ConfigSysParams cp=null;
		
		if(msg.getParams()==null) {
			logg.imsgrcv("msgNewSystemJoined: parameters missing");
			return;
		}
		
		// URL and APPNAME are required; VERSION is optional.
		if(msg.getParams().containsKey("URL")==false) {
			logg.imsgrcv("msgNewSystemJoined: parameter URL not in message");
			return;
		}
		
		if(msg.getParams().containsKey("APPNAME")==false) {
			logg.imsgrcv("msgNewSystemJoined: parameter Appname not in message");
			return;
		}
		
		EntityRepo er=ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		
		logg.imsgrcv("msgNewSystemJoined: read configsystems and configsysparams records");
		
		// Both records must already exist for the sender; this handler only completes them, and it
		// releases the connection on every early exit.
		cs = ident.configRepo.getSystemRecord(msg.getSendersysid(), 0);
		
		if(cs==null || cs.getSysid().equals("")) {
			logg.imsgrcv(new StringBuilder("msgNewSystemJoined: configsystems record not found for sysid ").append(msg.getSendersysid()).toString());
			er.destroy();
			return;
		}
		
		cp = ident.configRepo.getSystemParamRecord(msg.getSendersysid(), 0);
		
		if(cp==null || cp.getSysid().equals("")) {
			logg.imsgrcv(new StringBuilder("msgNewSystemJoined: configsysparams record not found for sysid ").append(msg.getSendersysid()).toString());
			er.destroy();
			return;
		}
		
		// A URL or appname that is neither empty nor a single space marks a system that has joined
		// before, and that system is left untouched.
		if((cp.getUrl().equals(" ")==false && cp.getUrl().equals("")==false) || (cp.getAppname().equals(" ")==false && cp.getAppname().equals("")==false)) {
			logg.imsgrcv("msgNewSystemJoined: this is an already existing system");
			er.destroy();
			return;
		}

		// The joining system has saved its full record (REST user, passwords) in the database.
		cp = ident.configRepo.getSystemParamRecord(msg.getSendersysid(), 1);

		// The parameter record is reread with 1 as second argument before it is changed. The
		// joining system becomes ACTIVE whatever its previous status was.
		logg.imsgrcv("msgNewSystemJoined: set new system status to ACTIVE");
		cs.setSysstatus("ACTIVE");
		
		int version=0;
		boolean frommsg=false;
		try {
			// Example: VERSION "3" gives 3 with frommsg true. A missing or non-numeric value makes
			// parseInt throw and gives 0. A zero from either path falls back to this system's own
			// version, even "0" read from the message.
			version=Integer.parseInt(msg.getParams().get("VERSION"));
			frommsg=true;
		}catch(Exception e) {
			version=0;
			frommsg=false;
		}
		
		if(version==0) version=ident.getVersion();
		logg.imsgrcv(new StringBuilder("msgNewSystemJoined: set new system version to ").append(version).append(", real value: ").append(frommsg).toString());
		cs.setVersion(version);
		
		logg.imsgrcv(new StringBuilder("msgNewSystemJoined: set new system URL to ").append(msg.getParams().get("URL")).toString());
		cp.setUrl(msg.getParams().get("URL"));
		
		logg.imsgrcv(new StringBuilder("msgNewSystemJoined: set new system appname to ").append(msg.getParams().get("APPNAME")).toString());
		cp.setAppname(msg.getParams().get("APPNAME"));
		
		// Both records are written on the same connection before it is released.
		er.save(cs, true); // Commit
		er.save(cp, true); // Commit
		er.destroy();
		
		logg.imsgrcv("msgNewSystemJoined: completed");
	}
	
	/**
	 * Handle internal message asking system status change
	 * 
	 * @param msg
	 */
	private void msgSysstatusRequest(InternalMessage msg) {
		
		if(error) return;
		
		if(msg==null) return;
		
		if(msg.getParams()==null) return;
		
		if(logg==null) logg=new LogUtil(ident);
		
		InternalMessage ack = new InternalMessage();
		ack.setMsgtype("SYSSTATUS_CHANGED");
		
		// Pause and resume are checked independently. The ack carries a flag for each action
		// taken, which msgSysstatusChanged on the REGIO side turns into the stored status.
		if(msg.hasparam("REQUEST_PAUSE")) {
			ident.pause();
			ack.addparam("PAUSED", "");
		}
		
		if(msg.hasparam("REQUEST_RESUME")) {
			ident.restart();
			ack.addparam("ACTIVE", "");
		}
		
		// Sent synchronously to every REGIO system, and the result is not checked. If this system
		// is itself a REGIO, send also delivers the ack locally.
		ident.imu.send("REGIO", "", ack, false, true);
		
		InternalMessage msg1 = new InternalMessage();
		msg1.setMsgtype("RELOADCONFIG");
		msg1.addparam("CONFIGCHANGESYSTEM", "");
		// Local configuration is reloaded directly with CONFIGCHANGESYSTEM.
		ident.reloadConfig(msg1);
	}
	
	/**
	 * Reload Config data all kinds of
	 * 
	 * @param msg
	 */
	private void msgReloadConfig(InternalMessage msg) {
		
		if(error) return;
		
		if(msg==null) return;
		
		if(msg.getParams()==null) return;
		
		// Accept here only own message type
		if(msg.getMsgtype().equals("RELOADCONFIG")==false) return;
		
		if(logg==null) logg=new LogUtil(ident);
		
		logg.imsgrcv("msgReloadConfig: message arrived, notify Ident.");
		
		// All the work is left to Ident; this handler only filters on message type and null
		// parameters.
		ident.reloadConfig(msg);
	}
	
	/**
	 * Lock Pots in memory
	 * 
	 * @param msg
	 */
	private void msgLockPots(InternalMessage msg) {
		
		if(error) return;
		
		if(msg==null) return;
		
		if(logg==null) logg=new LogUtil(ident);
		
		if(ident.potlocker==null) return;
		
		logg.imsgrcv("InternalMessageUtil.msgLockPots: Start locking Pots");
		
		// The message's parameter timestamp serves as the lock time; without it nothing is locked.
		Instant timestamp = msg.getParats();
		if(timestamp==null) return;
		
		ArrayList<String> potids = new ArrayList<String>();
		String key="";
		
		if(msg.getParams()==null) return;
		
		if(msg.getParams().entrySet()==null) return;
		
		// Every non-empty parameter key is taken as a pot id, and the values are ignored. Example:
		// params {P1=, P2=x, =y} lock P1 and P2.
		Iterator<Map.Entry<String, String>> it = msg.getParams().entrySet().iterator();
		if(it==null) return;
		
		while (it.hasNext()) {
			Map.Entry<String, String> pair = it.next();
			if(pair==null) continue;
			key = pair.getKey();
			if(key!=null && key.equals("")==false) potids.add(key);
		}
		
		if(potids==null || potids.size()<1) return;
		
		for(String pid : potids) {
			// Each pot is pushed to potlocker with the same timestamp.
			ident.potlocker.push(timestamp, pid);
		}
	}
	
	/**
	 * Unlock Pots in memory
	 * 
	 * @param msg
	 */
	private void msgUnlockPots(InternalMessage msg) {
		
		if(error) return;
		
		if(msg==null) return;
		
		if(logg==null) logg=new LogUtil(ident);
		
		if(ident.potlocker==null) return;
		
		logg.imsgrcv("InternalMessageUtil.msgUnlockPots: Start unlocking Pots");
		
		Instant timestamp = msg.getParats();
		if(timestamp==null) return;
		
		ArrayList<String> potids = new ArrayList<String>();
		String key="";
		
		if(msg.getParams()==null) return;
		
		if(msg.getParams().entrySet()==null) return;
		
		Iterator<Map.Entry<String, String>> it = msg.getParams().entrySet().iterator();
		if(it==null) return;
		
		while (it.hasNext()) {
			Map.Entry<String, String> pair = it.next();
			if(pair==null) continue;
			key = pair.getKey();
			if(key!=null && key.equals("")==false) potids.add(key);
		}
		
		if(potids==null || potids.size()<1) return;
		
		for(String pid : potids) {
			// Removal uses the same key shape as msgLockPots: the message timestamp plus the pot
			// id.
			ident.potlocker.delete(timestamp, pid);
		}
	}
	
	/**
	 * CatchStore requests Ball/Pot transfer, put it into the queue
	 * 
	 * @param msg
	 */
	private void msgCSTransfer(InternalMessage msg) {
		
		if(error) return;
		
		if(msg==null) return;
		
		if(logg==null) logg=new LogUtil(ident);
		
		// Both queues are required, even though each message type uses only one.
		if(ident.memqextpotin==null) return;
		if(ident.memqballin==null) return;
		
		switch(msg.getMsgtype()) {
		
		case "TRANSFERPOT":
			MemQueueObjectExtPotIn mqpo = new MemQueueObjectExtPotIn();
			// POTID from the parameters becomes the queue entry's id; a missing or empty id drops
			// the request.
			mqpo.setId(msg.readparam("POTID"));
			if(mqpo.getId()==null) return;
			if(mqpo.getId().equals("")) return;
			ident.memqextpotin.push(mqpo);
			return;
			
		case "TRANSFERBALL":
			MemQueueObjectBallIn mqbo = new MemQueueObjectBallIn();
			// The same rule applies to BALLID for ball transfers.
			mqbo.setId(msg.readparam("BALLID"));
			if(mqbo.getId()==null) return;
			if(mqbo.getId().equals("")) return;
			ident.memqballin.push(mqbo);
			return;
		}
	}	
	
	/**
	 * Handle error messages
	 * 
	 * @param msg
	 */
	private void errorMessageReceived(InternalMessage msg) {
		logg.imsgrcv("errorMessageReceived: message arrived.");
		if(error) return;
		// Error handling is delegated to dbutil; without it the message is only logged.
		if(ident.dbutil==null) return;
		ident.dbutil.errorHandle(msg);
	}
}
