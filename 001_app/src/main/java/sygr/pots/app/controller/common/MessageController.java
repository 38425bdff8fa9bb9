package sygr.pots.app.controller.common;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

import sygr.pots.app.util.Ident;
import sygr.pots.app.util.LogUtil;
import sygr.pots.app.util.MessageProcessUtil;
import sygr.pots.extensions.RestMessage;
import sygr.pots.extensions.WebId;

/**
 * Takes in the messages for a CATCHER or BUNCH: JSON RestMessage (body, user, password, plugin,
 * execmode). The sender, by the user and password of the message or by HTTP basic authentication,
 * needs the right to send (realm REST_MESSAGE).
 */
@Controller
public class MessageController {

	private Ident ident = null;

	private LogUtil logg = null;

	public MessageController(Ident ident) {
		super();
		this.ident = ident;
		this.logg = (ident.logg == null) ? new LogUtil(ident) : ident.logg;
	}

	/**
	 * Answers 202 when the message is queued, 200 with the result (JSON) for execmode SYNC, the
	 * status of the REST check when the sender is refused, and 500 on a system that takes no
	 * messages.
	 */
	@RequestMapping(value = "/services/Rest/message/", method = RequestMethod.POST)
	public ResponseEntity<String> receive(@RequestBody RestMessage rm, HttpSession session, HttpServletRequest request) {
		HttpHeaders responseheaders = new HttpHeaders();

		WebId webid = ident.au.check(session, request, rm.getUser(), rm.getPassword(), "REST_MESSAGE", "");
		if (webid.getResterror()) {
			logg.auth(ident.getSysName() + ": message refused, " + webid.getHttpstatus());
			return new ResponseEntity<>("", responseheaders, webid.getHttpstatus());
		}

		String answer = (ident.mpu == null) ? null : ident.mpu.process(rm, webid.getUsername());
		if (answer == null) {
			return new ResponseEntity<>("", responseheaders, HttpStatus.INTERNAL_SERVER_ERROR);
		}
		if (!rm.getExecmode().equals(MessageProcessUtil.SYNC)) {
			return new ResponseEntity<>(answer, responseheaders, HttpStatus.ACCEPTED);
		}
		responseheaders.setContentType(MediaType.APPLICATION_JSON);
		return new ResponseEntity<>(answer, responseheaders, HttpStatus.OK);
	}
}
