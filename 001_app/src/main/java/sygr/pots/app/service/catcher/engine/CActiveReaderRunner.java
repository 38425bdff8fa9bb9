package sygr.pots.app.service.catcher.engine;

import sygr.pots.app.model.trans.InternalMessage;

/**
 * The runner of the active readers of a catcher. Ident never starts it (active readers are not
 * implemented), so only its reload and destroy are there.
 */
public class CActiveReaderRunner {

	public void reloadConfig(InternalMessage msg) {
	}

	public void destroy() {
	}
}
