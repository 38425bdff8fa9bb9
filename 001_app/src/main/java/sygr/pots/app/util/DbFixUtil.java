package sygr.pots.app.util;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.function.Function;

import sygr.pots.app.model.config.ConfigDatabases;
import sygr.pots.app.model.form.DbFixInputForm;
import sygr.pots.app.model.trans.DbFixReport;
import sygr.pots.app.repository.EntityRepo;

/**
 * Repairs a database: brings the configuration tables of the target database in line with those
 * of the source database (usually the central one). A source row that the target lacks, or has
 * with other values, is written to the target; a live target row that the source lacks is marked
 * deleted. The report gives the counts per table.
 */
public class DbFixUtil {

	private Ident ident = null;
	private LogUtil logg = null;
	private boolean error = false;

	public DbFixUtil(Ident i) {
		if (i == null) {
			error = true;
			return;
		}
		ident = i;
		logg = (ident.logg == null ? new LogUtil(ident) : ident.logg);
	}

	public static String dum() {
		return "";
	}

	/**
	 * The configured databases to choose from, whatever their status: dbid -> "dbid description
	 * (status)".
	 */
	public TreeMap<String, String> listOfDatabases() {
		TreeMap<String, String> ret = new TreeMap<String, String>();
		if (error || ident.configRepo == null) return ret;
		for (ConfigDatabases cd : ident.configRepo.dbList(0, "", "")) {
			ret.put(cd.getDbid(), cd.getDbid() + " " + cd.getDescription() + " (" + cd.getDbstatus() + ")");
		}
		return ret;
	}

	/**
	 * Checks the form and repairs the target database from the source database, filling the
	 * report. Returns "" when the repair ran, else the error text for the input form.
	 */
	public String processJspInputForm(DbFixInputForm dbfixinform, DbFixReport dbfixreport) {
		if (error || ident.configRepo == null || ident.dbutil == null || ident.eru == null) return TextUtil.text("FATAL_ERROR");
		String source = dbfixinform.getSource();
		String target = dbfixinform.getTarget();
		if (source.equals("") || target.equals("")) return TextUtil.text("DBFIXERRCHOOSE");
		if (source.equals(target)) return TextUtil.text("DBFIXERRSAME");
		for (String dbid : new String[] { source, target }) {
			if (ident.configRepo.dbRecord(dbid) == null) return TextUtil.text("DBINITERRNODB") + dbid;
			String actual = ident.dbutil.getActualDbStatus(dbid);
			if (actual == null || actual.equals("OFFLINE")) return TextUtil.text("DBFIXERROFFLINE") + dbid;
			if (actual.equals("RAW")) return TextUtil.text("DBFIXERRRAW") + dbid;
		}
		logg.dbcopy("DbFixUtil: repair of " + target + " from " + source);
		EntityRepo src = ident.eru.getErRawplusDatabase(source, Constants2.DBDEFAULTCONNECT);
		EntityRepo tgt = ident.eru.getErRawplusDatabase(target, Constants2.DBDEFAULTCONNECT);
		dbfixreport.addLine("Source database: " + source + ", target database: " + target);
		fix("configsystems", src, tgt, er -> er.readConfigSystemsBy("", ""), dbfixreport);
		fix("configsysparams", src, tgt, er -> er.readConfigSysParamsBy("", ""), dbfixreport);
		fix("configdatabases", src, tgt, er -> er.readConfigDatabasesBy("", ""), dbfixreport);
		fix("configdbparams", src, tgt, er -> er.readConfigDbParamsBy("", ""), dbfixreport);
		fix("configcatcherdblink", src, tgt, er -> er.readConfigCatcherDbLinkBy("", ""), dbfixreport);
		fix("configstoretypes", src, tgt, er -> er.readConfigStoreTypesBy("", ""), dbfixreport);
		fix("configstoretypedblink", src, tgt, er -> er.readConfigStoreTypeDbLinkBy("", ""), dbfixreport);
		fix("configgeneral", src, tgt, er -> er.readConfigGeneralBy("", ""), dbfixreport);
		fix("configartypes", src, tgt, er -> er.readConfigArTypesBy("", ""), dbfixreport);
		fix("configarinsttypes", src, tgt, er -> er.readConfigArInstTypesBy("", ""), dbfixreport);
		fix("configarparams", src, tgt, er -> er.readConfigArParamsBy("", ""), dbfixreport);
		fix("configarlink", src, tgt, er -> er.readConfigArLinkBy("", ""), dbfixreport);
		fix("msgconv", src, tgt, er -> er.readMsgConvBy("", "", "", ""), dbfixreport);
		src.destroy();
		tgt.destroy();
		return "";
	}

	/**
	 * Repairs one table. The rows are compared by value (their equals); a source row is written
	 * with its own lastmod. Extra target rows are marked deleted only when every write succeeded,
	 * so a row whose update failed is not lost.
	 */
	private <T> void fix(String table, EntityRepo src, EntityRepo tgt, Function<EntityRepo, ArrayList<T>> read, DbFixReport dbfixreport) {
		ArrayList<T> srows = read.apply(src);
		ArrayList<T> trows = read.apply(tgt);
		int copied = 0;
		int deleted = 0;
		int failed = 0;
		for (T o : srows) {
			if (trows.contains(o)) continue;
			if (tgt.save(o, false)) copied++; else failed++;
		}
		if (failed == 0) {
			for (T o : read.apply(tgt)) {
				if (srows.contains(o)) continue;
				if (tgt.delete(o)) deleted++; else failed++;
			}
		}
		String line = table + ": " + srows.size() + " rows in source, " + trows.size() + " in target, " + copied + " copied, " + deleted + " marked deleted"
				+ (failed > 0 ? ", " + failed + " failed" : "");
		logg.dbcopy("DbFixUtil: " + line);
		dbfixreport.addLine(line);
	}
}
