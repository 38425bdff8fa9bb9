package sygr.pots.app.util;

/**
 * Connection modes handed to the EntityRepoUtil factories. EntityRepo borrows a pooled connection
 * per statement, so both modes connect the same way.
 */
public class Constants2 {

	public static final int DBDEFAULTCONNECT = 0;
	public static final int DBLOCALCONNECT = 1;
}
