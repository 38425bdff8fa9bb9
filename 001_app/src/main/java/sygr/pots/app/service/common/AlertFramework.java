/*
 * Sends system alerts as email and holds the routing data it needs. The path is add → sendAlert →
 * getAlertRecipients, which expands targets recursively through tgtitembuffer, then sendMail,
 * which tries each cached mail server in order until one accepts the message. Both buffers are
 * filled in the constructor and again when a matching RELOADCONFIG message arrives. A reload
 * builds new collections and swaps the references, so senders see either the old set or the new
 * one, never a half-filled one. sendInfo builds a registration mail with a fixed recipient and
 * hands it straight to sendMail.
 */
package sygr.pots.app.service.common;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.mail.DefaultAuthenticator;
import org.apache.commons.mail.Email;
import org.apache.commons.mail.SimpleEmail;

import sygr.pots.app.model.Alert;
import sygr.pots.app.model.config.ConfigGeneral;
import sygr.pots.app.model.config.ConfigSystems;
import sygr.pots.app.model.master.AlertServer;
import sygr.pots.app.model.master.AlertServerComplete;
import sygr.pots.app.model.master.AlertTarget;
import sygr.pots.app.model.master.AlertTgtItem;
import sygr.pots.app.model.trans.AlertRecipient;
import sygr.pots.app.model.trans.InternalMessage;
import sygr.pots.app.model.trans.RegistrationInfo;
import sygr.pots.app.repository.EntityRepo;
import sygr.pots.app.util.ConstantParams;
import sygr.pots.app.util.Constants2;
import sygr.pots.app.util.Ident;
import sygr.pots.app.util.LogUtil;
import sygr.pots.app.util.MasterDataAtUtil;
import sygr.pots.app.util.MasterDataPluginUtil;

public class AlertFramework {

	private Ident ident = null;
	/**
	 * Set only when the constructor gets a null Ident; add, sendAlert and getAlertRecipients then
	 * return without doing anything.
	 */
	private boolean error = false;
	private LogUtil logg = null;
	
	/**
	 * Mail servers of type MAIL in the order the repository returned them, which is the order
	 * sendMail tries them. Replaced as a whole by reloadBuffers, never changed in place.
	 */
	private volatile ArrayList<AlertServerComplete> serverbuffer = new ArrayList<AlertServerComplete>();
	/**
	 * Maps each alert target name to its items; an item is either a nested TARGET or a direct
	 * recipient such as MAIL.
	 */
	private volatile HashMap<String, ArrayList<AlertTgtItem>> tgtitembuffer = new HashMap<String, ArrayList<AlertTgtItem>>();

	
	public AlertFramework(Ident i) {
		if (i == null) {
			this.error = true;
		} 
		else {
			this.ident = i;
			logg = this.ident.logg == null ? new LogUtil(ident) : ident.logg;
			// Loading here means the buffers are filled before the first add; if loading fails,
			// both stay empty and no mail can be routed.
			reloadBuffers();
		}
	} 
	
	
	// Public methods -----------------------------------------------------------------
	
	public void add(
			String sev, 
			String os,
			String oc, 
			String om, 
			String at,
			String sbj,
			String mes,
			String ent,
			String entid,
			String target
	  ) {
		// A framework built without an Ident drops every alert silently.
		if (this.error) return;
		logg.alert("Creating new Alert. " + "Severity = " + sev + ", type = " + at + ", target = " + target + ", text = " + mes);
		Alert a = new Alert(sev, os, oc, om, at, sbj, mes, ent, entid, target);		
		// A NOCONFIGDB severity first triggers the Ident's fatal handler, and the alert is still
		// passed on to sendAlert afterwards.
		if (a.getSeverity().equals("NOCONFIGDB")) this.ident.fatalConfigDbError();
		sendAlert(a);
	}
	
	//Send an alert from the system
	private void sendAlert(Alert alert) {
		if (this.error) return;
		if (alert == null) return;
		logg.min("Sending alert " + getLogText(alert));
		ArrayList<AlertRecipient> rec = getAlertRecipients(alert);
		if (rec == null || rec.size() == 0) {
		    logg.alert("Alert has no recipient, stop.");
		    return;
		}
		// Only MAIL recipients are dispatched; items of any other type resolved from targets are
		// dropped here.
		ArrayList<AlertRecipient> mailrec = new ArrayList<AlertRecipient>();
		for (AlertRecipient ar: rec) {
			if (ar.getAitype().equals("MAIL")) {
				mailrec.add(ar);
			}
		}
		//Send mail if there are mail recipients 
		if (mailrec.size() > 0) sendMail(alert, mailrec);
	}

	//Sends registration info about the system activation/expiration
	public void sendInfo(String from) {
		final String TRIALADDRESS = "registration@vendor.example";
		final String FULLADDRESS = "registration@vendor.example";
		final String DNS = "8.8.8.8";
		String enckey = "";
		RegistrationInfo reginfo = new RegistrationInfo();
		
		//Find keycode from database to be able to open 
		//Find an EntityRepo somewhere to be able to read parameters   
		EntityRepo er = ident.eru.getErAnyWorking(Constants2.DBDEFAULTCONNECT);
		// If no working repository is found, enckey stays empty and is still passed to getRegInfo
		// below.
		if (er != null && er.hasConnections()) {
			enckey = MasterDataAtUtil.readRegKeyFromDb(er, logg);
		};
		
		//Decrypt keycode 
		reginfo = MasterDataAtUtil.getRegInfo(enckey, "localhost", logg); 
				
		//get local host and IP
		InetAddress addr = null;   
		String hostname = "";
		String hostIP = "";
		try { 
		  addr = InetAddress.getLocalHost();   
		  hostname = addr.getCanonicalHostName();
		} 
		catch (UnknownHostException e) { 
		  hostname = "Error determining host name";
		}
		
		// Connecting a UDP socket sends no packet; it only makes the OS pick the local interface
		// that routes to that address, so getLocalAddress gives the outward-facing IP rather than
		// loopback.
		try ( final DatagramSocket datagramSocket = new DatagramSocket() ) {
		  datagramSocket.connect( InetAddress.getByName( DNS ) , 12345 );
		  hostIP = datagramSocket.getLocalAddress().getHostAddress();
		} catch (Exception e) {
			hostIP = "Error determining host IP address";
		};
				
		String subject = "REGISTRATION EVENT " + from;

		String text = 	"Regkey: " + enckey + System.lineSeparator()
						+ "Trial:" + reginfo.trialversion + System.lineSeparator()
						+	"Expiry:" + reginfo.getExpirytext() + System.lineSeparator()
						+	"Hosts:" + reginfo.getMaxservers() + System.lineSeparator()
						+	"Regdomain:" + reginfo.getDomain() + System.lineSeparator()
						+	"Host: " + hostname + System.lineSeparator() 
						+	"IP:" + hostIP + System.lineSeparator();
		
		AlertRecipient ar = new AlertRecipient();
		ar.setAitype("MAIL");
		// The recipient depends only on the trial flag decoded from the key.
		if (reginfo.trialversion) {
			ar.setValue(TRIALADDRESS);
		} else {
			ar.setValue(FULLADDRESS);
		};
		
		ArrayList<AlertRecipient> ars = new ArrayList<AlertRecipient>();
		ars.add(ar);
		
		Alert a = new Alert(
				"INFO", 
				this.ident.getSysId(),
				"AlertFramework", 
				from, 
				"BUSINESS", 
				subject, 
				text, 
				"SYSTEM", 
				this.ident.getSysId(),
				""
		);
		
		// Goes straight to sendMail, skipping target resolution and the error flag, so this mail
		// is sent even when no targets are configured.
		sendMail(a, ars);
	}
	
	
	// Private methods -----------------------------------------------------------------
	
	//Sends email through one of the defined servers
	private void sendMail(Alert alert, ArrayList<AlertRecipient> recipients) {
		if (alert == null) return;
		if (recipients == null) return;
		if (recipients.size() == 0) return;

		logg.alert("Mail recipients:");
		for (AlertRecipient ar: recipients) {
			logg.alert(ar.getValue());
		}; 
		
		boolean success = false;
		//Make a copy of shared list to process. 
		@SuppressWarnings("unchecked")
		ArrayList<AlertServerComplete> locserverbuffer = (ArrayList<AlertServerComplete>)serverbuffer.clone();
		for (AlertServerComplete as : locserverbuffer) {
			logg.alert("Sending to mail server " + as.getHeader().getName());
			success = sendMailToServer(alert, recipients, as);
			if (success) break;
			else logg.alert("Sending to  " + as.getHeader().getName() + " was not successful, try the next if we have...");
		}
		//If no servers are defined or the communication was not successfull log an error.   
		if (!success) if (this.ident.logg != null) this.ident.logg.error("", "Can not send alert mail " + getLogText(alert), null);
	}
	
	//Sends email through the passed server
	private boolean sendMailToServer(Alert alert, ArrayList<AlertRecipient> recipients, AlertServerComplete server) {
		if (alert == null) return false;
		if (recipients == null) return false;
		if (recipients.size() == 0) return false;
		if (server == null) return false;

		// The server parameters below do not come from configRepo, but without it the method
		// refuses to send.
		if (this.ident.configRepo == null) return false;
		String hostname = "";
		int port = 0;
		String user = "";
		String password = "";
		String sender = "";
		String charset = "";
		String subject = "";
		String defaultsubject = "";
		String text = "";
		String mailid = "";
		
		//Read the parameters for the server 
		ArrayList<ConfigGeneral> confl = server.getParameters();
		if (confl == null || confl.size() == 0) return false;
		
		// Keys not listed are ignored; if a key appears more than once, the last value wins.
		for (ConfigGeneral conf : confl) {
			switch (conf.getParam2()) {
				case "HOSTNAME": hostname = conf.getValue(); break;
				case "PORT"    : try { port = Integer.parseInt(conf.getValue()); }
								 catch (Exception e) { port = 0; };
				                 break;
				case "USER"    : user = conf.getValue(); break;
				case "PASSWORD": password = MasterDataPluginUtil.readVal(conf.getValue());
								 // When readVal returns its error marker, the stored value is used
								 // as the password as it stands.
								 if (password.equals("DDDD_ERROR")) {
									 logg.alert("ERROR decrypting password, try without decrypting");
									 password = conf.getValue();
								 }
								 break;
				case "SENDER"  : sender = conf.getValue(); break;
				case "CHARSET" : charset = conf.getValue(); break;
				case "SUBJECT" : defaultsubject = conf.getValue(); break;
			}
		}
		// Hostname, port and user are required; sender and charset fall back to defaults instead.
		if (hostname.equals("")) return false;
		if (port == 0          ) return false;
		if (user.equals("")    ) return false;
		if (sender.equals("")  ) sender = "noreply@mailer.example";
		if (charset.equals("") ) charset = "UTF-8";
		subject = getMailSubjectText(alert);
		if (subject.equals("") ) subject = defaultsubject;
		text = getMailText(alert);
			
		logg.alert("Server name: " + server);
		logg.alert("Host name:   " + hostname);
		logg.alert("Port:        " + port);
		logg.alert("User:        " + user);
		// Only whether a password is set is logged, never its value.
		logg.alert("Password:    " + (password.equals("") ? "" : "********"));
		logg.alert("Sender:      " + sender);
		logg.alert("Subject:     " + subject);
		logg.alert("Mail text:   " + text);

        Email mail = new SimpleEmail();
        try {
        	mail.setHostName(hostname);
        	mail.setSmtpPort(port);
        	mail.setAuthenticator(new DefaultAuthenticator(user, password));
        	// SSL is switched on when connecting, and the same port is used as the SSL port, so
        	// each server must accept SMTP over SSL on its configured port.
        	mail.setSSLOnConnect(true);
        	mail.setSslSmtpPort(String.valueOf(port));
        	mail.setSubject(subject);
        	mail.setCharset(charset);
        	mail.setFrom(sender);
        	mail.setMsg(text);
        	for (AlertRecipient rcp: recipients) {
        		mail.addTo(rcp.getValue());
        	}
        	// send returns the message id; any exception leaves the id empty, so sendMail moves on
        	// to the next server.
        	mailid = mail.send();
        }
        catch (Exception e) {
        	mailid = "";
        }
        if (mailid.equals("")) {
        	logg.alert("Sending was unsuccessful.");
           return false;
        }
        logg.alert("Sending was successful, mail id = " + mailid);
        return true;
	}

	//Generates recipient list for an alert
	private ArrayList<AlertRecipient> getAlertRecipients(Alert alert) {
		ArrayList<AlertRecipient> recsystem = new ArrayList<AlertRecipient>();
		ArrayList<AlertRecipient> recbusiness = new ArrayList<AlertRecipient>();
		ArrayList<AlertRecipient> recipients = new ArrayList<AlertRecipient>();
		// Depth 0 here makes each top-level target resolve at depth 1 in getTargetRecipients.
		int depth = 0;
		
		if (this.error) return recipients;
		if (alert == null) return recipients;
		if (alert.getAlertType() == null) return recipients;
		
		//Technical alert goes to the SYSTEM
		if (alert.getAlertType().equals("TECHNICAL") || 
			alert.getAlertType().equals("BOTH")) {
			logg.alert("Technical alert, getting recipients of SYSTEM");
			recsystem = getTargetRecipients("SYSTEM", depth);
			if (recsystem == null || recsystem.size() == 0) logg.alert("Target SYSTEM has no recipients.");
		}
		//Make list empty
		if (recsystem == null) recsystem = new ArrayList<AlertRecipient>();
		if (recsystem.size() == 0) logg.alert("No recipients were defined for target SYSTEM.");
		
		//Business alert goes to the addresses hidden behind the target defined we have on the alert
		if (alert.getAlertType().equals("BUSINESS") || 
			alert.getAlertType().equals("BOTH")) {
			logg.alert("Business alert, getting business recipients.");
			if (alert.getTarget() == null || alert.getTarget().equals("")) {
				logg.alert("No target was defined toe the business alert.");
			} 
			else {
				logg.alert("Getting recipients of target " + alert.getTarget());
				recbusiness = getTargetRecipients(alert.getTarget(), depth);
				if (recbusiness == null || recbusiness.size() == 0) logg.alert("Target " + alert.getTarget() + " has no recipients.");	
			}
		}
		//Make list empty
		if (recbusiness == null) recbusiness = new ArrayList<AlertRecipient>();
		if (recbusiness.size() == 0) logg.alert("No recipients were defined for the target of the business alert.");
		
		//Leave with empty list if no recipients in the hand 
		if (recsystem.size() == 0 && recbusiness.size() == 0) return recipients;
		
		//Fill in the recipiesnt list with single entry avoiding duplicates
		recipients.clear();
		for (AlertRecipient rec: recsystem) {
			logg.alert("Check that recipient " + rec.getValue() + " is not duplicate.");
			if (!checkDuplicateRecipient(recipients, rec)) {
				logg.alert("Recipient is new, adding to list");
				recipients.add(rec);
			}
			else logg.alert("Recipient is duplicate.");
		}
		//Fill in the recipiesnt list with single entry avoiding duplicates
		for (AlertRecipient rec: recbusiness) {
			logg.alert("Check that recipient " + rec.getValue() + " is not duplicate.");
			if (!checkDuplicateRecipient(recipients, rec)) {
				logg.alert("Recipient is new, adding to list");
				recipients.add(rec);
			}
			else logg.alert("Recipient is duplicate.");
		}
		return recipients;
	}
	
	//Process the hierarchy resursively to match an alert with its recipients
	private ArrayList<AlertRecipient> getTargetRecipients(String target, int parentdepth) {
		ArrayList<AlertRecipient> ret = new ArrayList<AlertRecipient>(); 
		final int MAXRECURSIONDEPTH = ConstantParams.alertTargetMaxDepth;
		int depth = 0;
		if (target == null) return ret;
		// Example with a limit of 3: target A (depth 1) → B (2) → C (3) resolve, but a fourth
		// nesting level returns empty. A cycle A→B→A is cut off the same way, after adding its
		// recipients several times; getAlertRecipients removes those repeats later.
		depth = parentdepth + 1;
      if (depth > MAXRECURSIONDEPTH) {
         logg.alert("Recursion depth " + depth + " > " + MAXRECURSIONDEPTH + ", possible circular reference?");
         return ret;
      }
      logg.alert("Reading items of target " + target + " from database.");
      // Reads from the in-memory buffer despite the log text; a target missing from the buffer
      // counts as having no items.
      ArrayList<AlertTgtItem> atil = this.tgtitembuffer.get(target);
      if (atil == null || atil.size() == 0) {
    	  logg.alert("No target items found in database.");
    	  return ret;
      } 
      
      for (AlertTgtItem ati : atil) {
         logg.alert("Processing item " + ati.getItemname());
         if (ati.getAitype().equals("TARGET")) {
            logg.alert("Item is a target, going deeper.");
            //Create structure recursive if there are sub-targets defined
            ArrayList<AlertRecipient> arl = getTargetRecipients(ati.getValue(), depth);
            for (AlertRecipient ar : arl) {
               ret.add(ar);
            }
         }                                                   
         else {
            logg.alert("Item is a " + ati.getAitype() + " type recipient, adding to list.");
            AlertRecipient ar = new AlertRecipient();
            ar.setAitype(ati.getAitype());
            ar.setValue(ati.getValue());
            ret.add(ar);
         }
      }
      return ret;
	}
	
	//Checks if a recipient is already on the recipients list
	private boolean checkDuplicateRecipient(ArrayList<AlertRecipient> list, AlertRecipient rec) {
		boolean ret = false;
	    if (list == null || rec == null) return ret;
	    for (AlertRecipient rl: list) {
	    	// An entry with a null type or value never matches, so such recipients are always
	    	// added as new.
	    	if (!(rl.getAitype() == null || 
	    		  rl.getValue()  == null ||
	    		  rec.getAitype() == null ||
	    		  rec.getValue()  == null)) {
	    		// A match needs both type and value to be equal, compared case-sensitively; the
	    		// same address under two types counts as two recipients.
	    		if (rl.getAitype().equals(rec.getAitype()) &&
	    			rl.getValue().equals(rec.getValue())) ret = true;  
	    	}
	    }
	    return ret;		
	}
	
	//Returns the text part to be logged for the alert
	private String getLogText(Alert alert) {
		if (alert == null) return "";
		String target = "";
		// BOTH and BUSINESS alerts show the alert's own target; only TECHNICAL shows SYSTEM.
		if (alert.getAlertType().equals("TECHNICAL")) target = "SYSTEM";
		else target = alert.getTarget();
		// Caps the logged message at its first 50 characters; for example, a 120-character message
		// is cut to 50, and a 30-character one is kept whole.
		int len = alert.getMessage().length() > 50 ? 50 : alert.getMessage().length();
		return alert.getSeverity() + " to " + target + ": " + alert.getMessage().substring(0, len);
	}
	
	//Returns the subject of an email alert
	private String getMailSubjectText(Alert alert) {
		if (alert == null) return "";
		// An alert subject, when present, wins; otherwise the subject is built from severity and
		// the origin system's name, which is left blank if no config record is found.
		if (alert.getSubject() != null && !alert.getSubject().equals("")) return alert.getSeverity() + ": " + alert.getSubject();
		String sysname = "";
		if (this.ident.configRepo != null) {
			ConfigSystems cs = this.ident.configRepo.getSystemRecord(alert.getOriginSysid());
			if (cs != null && !(cs.getSysname().equals(""))) sysname = cs.getSysname();
		}
		return alert.getSeverity() + " alert from SygrPots server " + sysname;
	}
	
	//Returns the text part of an email alert
	private String getMailText(Alert alert) {
		if (alert == null) return "";
		String ret = "";
		String sysname = "";
		if (this.ident.configRepo != null) {
			ConfigSystems cs = this.ident.configRepo.getSystemRecord(alert.getOriginSysid());
			if (cs != null && !(cs.getSysname().equals(""))) sysname = cs.getSysname();
		}
		ret = alert.getMessage(); 
		ret = ret + System.lineSeparator() + "-----------------------------------------";
		ret = ret + System.lineSeparator() + "Severity: " + alert.getSeverity();
		ret = ret + System.lineSeparator() + "Entity:   " + alert.getEntity() + " " +  alert.getEntityid();
		// The origin line joins system name, class and method with slashes, so a missing system
		// record shows as an empty first part.
		ret = ret + System.lineSeparator() + "Origin:   " + sysname + "/" + alert.getOriginClass() + "/" + alert.getOriginMethod();
		return ret;
	}
		
	public void reloadConfig(InternalMessage msg) {
		if (msg == null) return;
		// Only RELOADCONFIG messages that carry the CONFIGCHANGEALERT parameter trigger a reload;
		// all other messages are ignored.
		if (! msg.getMsgtype().equals("RELOADCONFIG")) return; 
		if (msg.getParams() == null         ) return;  //No params found for RELOADCONFIG 
		if (msg.hasparam("CONFIGCHANGEALERT") == false) return;
		reloadBuffers();
	}
	
	private void reloadBuffers() {
		logg.alert("Reloading configuration");
		// On any early return here, the previous buffers stay in place unchanged.
		if (this.ident.eru == null) { logg.error("","ERROR: no ident.eru", null); return;};
		if (this.ident.alertUtil == null) { logg.error("","ERROR: no ident.alertUtil", null); return;};
		EntityRepo locer = this.ident.eru.getErForAlerting(Constants2.DBDEFAULTCONNECT);
		if (locer == null || !locer.hasConnections()) { logg.error("","ERROR: no alert configuration DB found", null); return;};
		
		ArrayList<AlertServerComplete> locserverbuffer = new ArrayList<AlertServerComplete>();
		HashMap<String,ArrayList<AlertTgtItem>> loctgtitembuffer = new HashMap<String,ArrayList<AlertTgtItem>>();
		
		ArrayList<AlertServer> asl = locer.readAlertServerBy("astype", "MAIL");
		if (asl != null && asl.size() > 0) {
			for (AlertServer as : asl) {
				// One entry per MAIL server record; its full details come from alertUtil by server
				// name.
				AlertServerComplete asc = this.ident.alertUtil.getServer(as.getName());
				locserverbuffer.add(asc);
			}
		}
		//get all alert target records
		ArrayList<AlertTarget> atl = locer.readAlertTargetBy("", "");
		if (atl != null && atl.size() > 0) {
			for (AlertTarget at : atl)	{			
				ArrayList<AlertTgtItem> atil = locer.readAlertTgtItemBy("name", at.getName(), null, null);
				//add to buffer
				loctgtitembuffer.put(at.getName(), atil);
			}
		}
		// Both references are swapped in one locked step, so a reader never pairs the new servers
		// with the old targets.
		synchronized (this) {
			this.serverbuffer = locserverbuffer;
		    this.tgtitembuffer = loctgtitembuffer;
		}
	    // The alerting repository is only needed while loading and is released once the buffers
	    // are swapped in.
	    locer.destroy();
	}
	
	/**
	 * Nothing is held open between calls, so there is nothing to release here.
	 */
	public void destroy() {
		return;
	}
	
}
