package sygr.pots.app.service.catcher.engine;

import java.util.ArrayList;

import sygr.pots.app.model.trans.ExternalPot;
import sygr.pots.app.service.common.engine.ProcessorTemplate;
import sygr.pots.extensions.Ball;
import sygr.pots.extensions.MemQueueObjectAnyMessage;

/**
 * CMESSAGECONVERTER: takes a message from ident.memqanymsg and has the CMessageTranslator run the
 * message converters of this catcher on it; the translator queues the balls and external pots they
 * make for the routers.
 */
public class CMessageConverter extends ProcessorTemplate {

	@Override
	protected boolean process() throws Exception {
		if (ident.memqanymsg == null || ident.mestran == null) return false;
		MemQueueObjectAnyMessage m = ident.memqanymsg.pop();
		if (m == null) return false;
		ident.mestran.translate(m, false, new ArrayList<Ball>(), new ArrayList<ExternalPot>());
		return true;
	}
}
