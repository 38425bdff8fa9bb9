package sygr.pots.app.service.store.engine;

import sygr.pots.app.service.common.engine.ProcessorTemplate;

/**
 * STUB (compiles only): filled by its issue.
 */
public class PotConverter extends ProcessorTemplate {

	@Override
	protected boolean process() throws Exception {
		return false;
	}
}
