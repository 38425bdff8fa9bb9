/*
 * Receives internal REST messages and diagnostics requests that other systems POST to this one.
 * Both handlers use the Ident passed to the constructor and its logger, and they run the same
 * checks in the same order. First they check that the collaborators they need on Ident are present
 * and answer 500 if not. Next they validate the request body and answer 400 if it is incomplete.
 * Then they authenticate the sender through ident.au.check in mode "REST_INTERNAL" with the
 * sender's system id. Accepted messages go to ident.imu.receive, and accepted diagnostics requests
 * get a report from ident.diagutil.
 */
package sygr.pots.app.controller.common;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.HashMap;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

import sygr.pots.app.model.diag.DiagReport;
import sygr.pots.app.model.diag.DiagSystemLine;
import sygr.pots.app.model.trans.InternalMessage;
import sygr.pots.app.util.Ident;
import sygr.pots.app.util.LogUtil;
import sygr.pots.extensions.WebId;

@Controller
public class InternalMsgController {

	private Ident ident = null;
	
	private LogUtil logg = null;

	/**
	 * The logger is ident.logg, or a new LogUtil built on ident when that field is null. With a
	 * null ident the logger also stays null, so every request then ends with 500.
	 */
	public InternalMsgController(Ident ident) {
		super();
		this.ident = ident;
		if (this.ident!=null) {
			this.logg = (this.ident.logg==null) 
					? new LogUtil(ident) 
					: this.ident.logg;
		}
	}

	@RequestMapping(value = "/services/Rest/imsg/", method = RequestMethod.POST)
	public ResponseEntity<String> receive(
			@RequestBody InternalMessage msg, 
			HttpSession session, HttpServletRequest request) 
	{
		HttpHeaders responseheaders = new HttpHeaders();
		String answer = "";
		
		// The logger is checked before anything else because the next steps log the receipt;
		// without it the request ends silently with 500.
		if (this.logg == null) {
			return new ResponseEntity<> (answer, responseheaders, HttpStatus.INTERNAL_SERVER_ERROR);
		}
		if (this.ident == null) {
			return new ResponseEntity<> (answer, responseheaders, HttpStatus.INTERNAL_SERVER_ERROR);
		}
		this.logg.imsgrcv(ident.getSysName()+": Internal message received");

		if (ident == null) {
			return new ResponseEntity<> (answer, responseheaders, HttpStatus.INTERNAL_SERVER_ERROR);
		}
		if (ident.configRepo == null) {
			return new ResponseEntity<> (answer, responseheaders, HttpStatus.INTERNAL_SERVER_ERROR);
		}
		if (ident.imu == null) {
			return new ResponseEntity<> (answer, responseheaders, HttpStatus.INTERNAL_SERVER_ERROR);
		}
		
		// A missing body, message type or sender id answers 400, while missing collaborators
		// answer 500, so the sender can tell its own error from a local one.
		if (msg == null) {
			return new ResponseEntity<> (answer, responseheaders, HttpStatus.BAD_REQUEST);
		}
		if (msg.getMsgtype()==null) {
			return new ResponseEntity<> (answer, responseheaders, HttpStatus.BAD_REQUEST);
		}
		if (msg.getSendersysid()==null) {
			return new ResponseEntity<> (answer, responseheaders, HttpStatus.BAD_REQUEST);
		}

		if (request == null) {
			return new ResponseEntity<> (answer, responseheaders, HttpStatus.INTERNAL_SERVER_ERROR);
		}
		if (session == null) {
			return new ResponseEntity<> (answer, responseheaders, HttpStatus.INTERNAL_SERVER_ERROR);
		}
		if (ident.au == null) {
			return new ResponseEntity<> (answer, responseheaders, HttpStatus.INTERNAL_SERVER_ERROR);
		}

		this.logg.imsgrcv(ident.getSysName()+": technically OK, start processing. Sender: "+msg.getSendersysid());

		// SYSPING is answered with "Pong" and 202 before authentication and without reaching the
		// message processor.
		if (msg.getMsgtype().equals("SYSPING")) {
			answer = "Pong";
			return new ResponseEntity<> (answer, responseheaders, HttpStatus.ACCEPTED);
		}
		
		// NEWREGIO is turned into a full config reload and skips the sender check
		if (msg.getMsgtype().equals("NEWREGIO")) {
			// The message is rewritten in place: any parameters the sender supplied are dropped
			// and replaced by a single CONFIGCHANGEALL entry with an empty value, and the result
			// reaches the processor as RELOADCONFIG.
			msg.setMsgtype("RELOADCONFIG");
			msg.setParams(new HashMap<>());
			msg.addparam("CONFIGCHANGEALL", "");
			logg.min("NEWREGIO message arrived, reloading system environment");
		}
		else {
			// The user and password arguments are empty because the sender is identified only by
			// its system id. On failure the response carries whatever HTTP status the check put
			// into the WebId.
			WebId webid = ident.au.check(session, request, "", "", "REST_INTERNAL", msg.getSendersysid());
			if (webid.getResterror()) {
				this.logg.imsgrcv(ident.getSysName()+": Authentication error, stop");
				return new ResponseEntity<> (answer, responseheaders, webid.getHttpstatus());
			}
		}

		this.logg.imsgrcv("Message received: "+msg.getMsgtype()+", calling message processor");
		// No result from the processor is examined, so every message that gets this far is
		// answered with "Message received" and 202.
		ident.imu.receive(msg);
		
		answer = "Message received";
		return new ResponseEntity<> (answer, responseheaders, HttpStatus.ACCEPTED);
	}

	
	

	/**
	 * Every failure path returns a new, empty DiagReport together with the error status, so the
	 * body type stays the same for the caller.
	 */
	@RequestMapping(value = "/services/Rest/imsgdiag/", method = RequestMethod.POST)
	public ResponseEntity<DiagReport> receiveDiagRequest(
			@RequestBody DiagSystemLine dsl, 
			HttpSession session, HttpServletRequest request) 
	{
		HttpHeaders responseheaders = new HttpHeaders();

		if (this.logg == null) {
			return new ResponseEntity<> (new DiagReport(), responseheaders, HttpStatus.INTERNAL_SERVER_ERROR);
		}
		if (this.ident == null) {
			return new ResponseEntity<> (new DiagReport(), responseheaders, HttpStatus.INTERNAL_SERVER_ERROR);
		}
		this.logg.imsgrcv(ident.getSysName()+": Internal message for diagnostics request received");

		if (this.ident == null) {
			return new ResponseEntity<> (new DiagReport(), responseheaders, HttpStatus.INTERNAL_SERVER_ERROR);
		}
		if (this.ident.configRepo == null) {
			return new ResponseEntity<> (new DiagReport(), responseheaders, HttpStatus.INTERNAL_SERVER_ERROR);
		}
		if (this.ident.imu == null) {
			return new ResponseEntity<> (new DiagReport(), responseheaders, HttpStatus.INTERNAL_SERVER_ERROR);
		}
		if (this.ident.diagutil == null) {
			return new ResponseEntity<> (new DiagReport(), responseheaders, HttpStatus.INTERNAL_SERVER_ERROR);
		}
		
		if (dsl == null) {
			return new ResponseEntity<> (new DiagReport(), responseheaders, HttpStatus.BAD_REQUEST);
		}
		if (dsl.getSysid()==null) {
			return new ResponseEntity<> (new DiagReport(), responseheaders, HttpStatus.BAD_REQUEST);
		}

		if (request == null) {
			return new ResponseEntity<> (new DiagReport(), responseheaders, HttpStatus.INTERNAL_SERVER_ERROR);
		}
		if (session == null) {
			return new ResponseEntity<> (new DiagReport(), responseheaders, HttpStatus.INTERNAL_SERVER_ERROR);
		}
		if (this.ident.au == null) {
			return new ResponseEntity<> (new DiagReport(), responseheaders, HttpStatus.INTERNAL_SERVER_ERROR);
		}

		this.logg.imsgrcv(ident.getSysName()+": technically OK, start processing. Sender: "+dsl.getSysid());

		// The sender is authenticated by the sysid from the request body, the same way as in
		// receive.
		WebId webid = ident.au.check(session, request, "", "", "REST_INTERNAL", dsl.getSysid());
		if (webid.getResterror()) {
			this.logg.imsgrcv(ident.getSysName()+": Authentication error, stop");
			return new ResponseEntity<> (new DiagReport(), responseheaders, webid.getHttpstatus());
		}

		this.logg.imsgrcv("Diag request received, calling diagutil");
		// The report comes from tests that diagutil runs locally on a newly constructed
		// DiagSystemLine. Apart from authentication and logging, the request body is not used.
		DiagSystemLine locdsl = new DiagSystemLine();
		DiagReport responsereport = this.ident.diagutil.executeTestsLocal(locdsl);
		return new ResponseEntity<> (responsereport, responseheaders, HttpStatus.ACCEPTED);
	}


}
