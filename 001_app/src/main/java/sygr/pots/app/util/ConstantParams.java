package sygr.pots.app.util;

/**
 * Shared limits and defaults. Names ending in MS are milliseconds, and the REPEAT values are
 * seconds, as their comments give.
 */
public class ConstantParams {

	public static final int configchangeDELAYMS = 5000; // 5 seconds

	/**
	 * The SYS limit is 100 times the normal selection limit.
	 */
	public static final int dbSELLIMIT = 10000;
	public static final int dbSELLIMITSYS = 1000000;

	public static final int gpMAXQUEUELENGTHDEFAULT = 100;
	public static final int gpMAXTHREADSDEFAULT = 10;
	public static final int gpMINQUEUELENGTHDEFAULT = 10;
	public static final int gpMINTHREADSDEFAULT = 1;
	/**
	 * This is in microseconds, unlike the millisecond waits below.
	 */
	public static final int gpSLEEPMICROSDEFAULT = 1;
	public static final int gpSTARTTHREADSDEFAULT = 1;

	public static final int gpLOCKWAITTIMEDEFAULT = 100;

	public static final int gpRANDOMTHREAD_MAXTRIES = 100;
	public static final int gpRANDOMTHREAD_WAITMS = 100;
	public static final int gpREMOVETHREAD_MAXTRIES = 100;
	public static final int gpREMOVETHREAD_WAITMS = 100;
	public static final int gpREMOVETHREAD_GRACEMS = 500;
	public static final int gpREMOVETHREAD_SHUTDOWNMS = 500;
	public static final int gpFORCEKILLTHREAD_MAXTRIES = 100;
	public static final int gpFORCEKILLTHREAD_WAITMS = 500;
	public static final int gpFORCEKILLTHREAD_GRACEMS = 500;
	/**
	 * Workers get 2000 ms of grace, four times the 500 ms given elsewhere.
	 */
	public static final int gpFORCEKILLTHREAD_GRACEMS_WORKER = 2000;
	public static final int gpFORCEKILLTHREAD_SHUTDOWNMS = 500;

	public static final long gpqwREPEATDEFAULT = 60; // min interval 60 seconds
	/**
	 * 60 * 2 + 1 = 121 seconds. Like 1202, 3603 and 3605, it sits slightly off a round period.
	 */
	public static final long gphc0REPEATDEFAULT = 60 * 2 + 1; // about 2 minutes
	public static final long gphc1REPEATDEFAULT = 1202; // about 20 minutes
	public static final long gpeeREPEATDEFAULT = 3603; // about 1 hour
	public static final long gplgREPEATDEFAULT = 10; // logging every 10 seconds
	public static final long gpspREPEATDEFAULT = 3605; // statistics about every hour

	public static final int gplgMAXBUFFERSIZE = 10000;

	public static final int dbcopyDefaultPackageSize = 1000;
	
	public static final long workerLockMaxWaitCycles = 30;
	public static final long potLockerTooOldSeconds = 30;

	public static final int ruleMaxInternalSteps = 1000;						// maximum internal steps of a rule, NOT to mix with gpDEBUGSTEPSMAX

	public static final int transfertPotBallMaxTry = 10;
	
	public static final int alertTargetMaxDepth = 10;							// maximum recursion for alertTargetGroup
	
	public static final long extpotballpassDBWAIT = 1000;									// random wait after one db trial cycle
	public static final int extpotballpassDBMAXCYCLES = 5;									// number of cycles i wait for database access
	
	public static final int potlockMAXCYCLES = 10;
	public static final long potlockINCREASESECS = 1;
	
	/**
	 * Five cycles at a nominal 1000 ms each come to about 5 seconds before randomisation.
	 */
	public static final long dbconnectionWAIT = 1000;									// milliseconds, will be randomised
	public static final int dbconnectionMAXCYCLES = 5;									// number of cycles i wait for connection

	public static final int dbfixMaxRecords = 1000;
	public static final long dbfixMinPeriod = 10000;							// minimum period, set to config if higher
	public static final int dbfixDividePeriod = 10;							// divide logid to next sleep period
	
	public static final long SYSTEMERRORALERTWAITMINS = 5;								// if any error occurs running pots, wait...
	
}
