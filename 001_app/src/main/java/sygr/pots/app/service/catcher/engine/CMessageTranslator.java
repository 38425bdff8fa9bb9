package sygr.pots.app.service.catcher.engine;

import sygr.pots.app.model.trans.InternalMessage;
import sygr.pots.app.util.Ident;

/**
 * STUB (compiles only): filled by its issue.
 */
public class CMessageTranslator {

	public CMessageTranslator(Ident i) {
	}

	public void reloadConfig(InternalMessage msg) {
	}
}
