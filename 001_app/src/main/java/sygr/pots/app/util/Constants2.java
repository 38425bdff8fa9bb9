package sygr.pots.app.util;

/**
 * Connection modes handed to the EntityRepoUtil factories. DBDEFAULTCONNECT connects as the
 * configuration says (dbkeepconnection); DBLOCALCONNECT always opens connections of its own.
 */
public class Constants2 {

	public static final int DBDEFAULTCONNECT = 0;
	public static final int DBLOCALCONNECT = 1;
}
