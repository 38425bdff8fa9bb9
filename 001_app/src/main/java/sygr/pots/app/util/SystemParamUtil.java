package sygr.pots.app.util;

import java.io.File;

import sygr.pots.app.model.config.SystemParamTable;
import sygr.pots.extensions.ValueObject;

/**
 * Serves runtime parameters read from sysparam.json in the working directory. Each known
 * parameter has its own default for when the file gives no usable value.
 */
public class SystemParamUtil {

	private Ident ident = null;
	private LogUtil logg = null;

	private static final String SYSPARAMFILE = "sysparam.json";
	
	// System parameter file
	private SystemParamTable sptab = new SystemParamTable();

	
	// Constructor 
	public SystemParamUtil(Ident i) {
		ident = i;
		logg = ident.logg;
		if (logg == null) logg = new LogUtil(ident);
		
		// Read system parameters from sysparam.json file
		sptab = readSystemParamFile();
	}

	
	// Return a boolean value for a given system runtime parammeter
	public boolean getBoolean(String param) {
		
		// Set system defaults for different options
		boolean ret = false; // return value
		boolean found = false; // indicator if variable found
		
		// Validate params ----------------------------
		if (param == null || param.equals("")) return ret;
		
		String value = ""; // temp value for string spt value
		ValueObject vo = new ValueObject(); // temp object for the converted value
		
		// Read from System Param Table
		if (sptab != null) {
			value = sptab.getParam(param);
			vo = HelpUtil.convertStringToValueObject(value);
			// If value found and it is of correct type, return
			if (vo.getType().equals("BLN")) {
				found = true;
				ret = vo.getBooleanval();
			}
		}

		if (found) logg.ident("System runtime parameter "+param+" found, value = "+ret);
		else logg.ident("System runtime parameter "+param+" not found, using system default");

		// Switch based on the given param 
		switch (param) {
		
		// Test that the content item can be saved into database
		case ("contentinitstresstest"):
			// For these parameters the default comes from the matching Ident field.
			if (found) return ret; else return ident.contentInitStressTest; 
		
		// Should log file be used
		case ("logusefile"):
			if (found) return ret; else return ident.logusefile; 
		
		// Should the error messages be stored in Pots database
		case ("logerrortodb"):
			if (found) return ret; else return ident.logerrortodb; 
			
		// Should content changes be logged to db
		case ("changedbstatus"):
			// This parameter has no Ident default, so when it is missing it is false.
			if (found) return ret; else return false; 
			
		// Should last content changes be logged to db
		case ("changelastdbstatus"):
			if (found) return ret; else return false; 
			
		// Should techical log information be written to "tech" logs
		case ("techlog"):
			if (found) return ret; else return ident.techlog; 
			
		// Should temporary (development support) information be written to "tmp" logs
		case ("tmplog"):
			if (found) return ret; else return false; 
			
		// Is multibase backgroundsave on
		case ("multidbbackgroundsave"):
			if (found) return ret; else return ident.multidbbackgroundsave; 
					
		// Should we keep database connections open always (otherwise opened and closed for every query)
		case ("dbkeepconnection"):
			if (found) return ret; else return ident.dbkeepconnection; 
				
		// When db is initialized, is SECURE MODE on
		case ("dbinitsecure"):
			if (found) return ret; else return ident.dbinitsecure; 
			
		// Database hash fix option
		case ("dbfixhash"):
			if (found) return ret; else return ident.dbfixhash;
			
		// Security parameter that allows self signed security certificates to be used
		case ("acceptselfcertificate"):
			if (found) return ret; else return ident.acceptselfcertificate;
			
		// Add parameter handling code above this line, return the read value or default false for other parameters
		default:
			// For an unlisted parameter the file value is used if it is BLN, otherwise false.
			return ret;			
		}
	}

	
	// Return a long value for a given system runtime parammeter
	public long getLong(String param) {
		
		// Set system defaults for different options
		long ret = 0L; // return value
		boolean found = false; // indicator if variable found
		
		// Validate params ----------------------------
		if (param == null || param.equals("")) return ret;
		
		String value = ""; // temp value for string spt value
		ValueObject vo = new ValueObject(); // temp object for the converted value
		
		// Read from System Param Table
		if (sptab != null) {
			value = sptab.getParam(param);
			vo = HelpUtil.convertStringToValueObject(value);
			// If value found and it is of correct type, return
			if (vo.getType().equals("INT")) {
				found = true;
				ret = vo.getIntegerval();
			}
		}

		if (found) logg.ident("System runtime parameter "+param+" found, value = "+ret);
		else logg.ident("System runtime parameter "+param+" not found, using system default");

		// Switch based on the given param 
		switch (param) {
		
		// Wait time in minutes for system error alerts, default 5
		case ("systemerroralertwaitmins"):
			// If the parameter is missing or not an integer, alerts wait 5 minutes.
			if (found) return ret; else return ConstantParams.SYSTEMERRORALERTWAITMINS; 
		
		// Add parameter handling code above this line, return the read value or default 0 for other parameters
		default:
			// For an unlisted parameter the file value is used if it is INT, otherwise 0.
			return ret;
		
		}
	}

	
	// Read system parameters from sysparam.json file
	public SystemParamTable readSystemParamFile() {
		
		SystemParamTable res = new SystemParamTable();
		// Every failure path returns an empty table, never null.
		if (ident == null || ident.objectMapper == null || ident.logg == null) return res;

		// Open sysparam.json in the working directory, beside config.json and db.json
		File file = new File(SYSPARAMFILE);
		if (!file.exists()) {
			ident.logg.error("SystemParamUtil", "ERROR: No sysparam.json", null);
			return res;
		}
		try {
			res = ident.objectMapper.readValue(file, SystemParamTable.class);
		}	catch(Exception e){
			ident.logg.min("Cannot read resource file config.json, probably new system");
		}
		// A null result from the mapper is also replaced by an empty table.
		if (res == null) { 
			ident.logg.min("Cannot read resource file config.json, probably new system");
			res = new SystemParamTable();
		}
		return res;
	}
	
	
	// Write default system parameters to sysparam.json file
	public void writeSystemParamFile() {
		
		// Default content: dbinitsecure false plus one placeholder entry.
		SystemParamTable spt = new SystemParamTable();
		spt.addParam("dbinitsecure","false");	
		spt.addParam("dummyparam","dummyvalue");

		if (ident == null || ident.objectMapper == null || ident.logg == null) return;
		// Write sysparam.json in the working directory, beside config.json and db.json
		File file = new File(SYSPARAMFILE);
		if (!file.exists()) return;
		try {
			// Replaces the whole file with the defaults, so any parameters already in it are lost.
			ident.objectMapper.writeValue(file,spt);
		}	catch(Exception e){
			ident.logg.error("SystemParamUtil","ERROR: Cannot write resource file sysparam.json",e);
			return;
		}
	}
	
	
}
