package sygr.pots.app.service.content;

import sygr.pots.app.util.Ident;

/**
 * STUB (compiles only): filled by its issue.
 */
public class DbCtStressTest {

	public DbCtStressTest(Ident i) {
	}

	public void initialize() {
	}
}
