package sygr.pots.app.service.catcher.engine;

import sygr.pots.app.service.common.engine.ProcessorTemplate;

/**
 * STUB (compiles only): filled by its issue.
 */
public class CExtPotRouter extends ProcessorTemplate {

	@Override
	protected boolean process() throws Exception {
		return false;
	}
}
