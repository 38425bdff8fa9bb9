package sygr.pots.app.service.common.engine;

import sygr.pots.app.model.diag.DiagProcess;
import sygr.pots.app.util.Ident;

/**
 * STUB (compiles only): filled by its issue.
 */
public class TransLockManager {

	public TransLockManager(Ident i) {
	}

	public DiagProcess diagnostics(String jclass) {
		return null;
	}
}
