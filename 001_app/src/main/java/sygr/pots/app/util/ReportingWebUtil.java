package sygr.pots.app.util;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import sygr.pots.app.model.config.ConfigStoreTypes;
import sygr.pots.app.repository.EntityRepo;
import sygr.pots.app.util.sqlm.SqlmBallUtil;
import sygr.pots.app.util.sqlm.SqlmPotUtil;
import sygr.pots.extensions.Attr;
import sygr.pots.extensions.Ball;
import sygr.pots.extensions.Pot;
import sygr.pots.extensions.ReportingBallsSelForm;
import sygr.pots.extensions.ReportingListHeader;
import sygr.pots.extensions.ReportingListItem;
import sygr.pots.extensions.ReportingPotsSelForm;
import sygr.pots.extensions.WebId;

/**
 * Utility class for the reports: the pots of the store-type databases and the balls of the
 * catcher databases that a selection form finds, as report rows (ReportingListItem) under their
 * column captions (ReportingListHeader). Only the types the user may report on are listed; a pot
 * or ball found in several databases is listed once.
 */
public class ReportingWebUtil {

	private static final DateTimeFormatter TIMEFORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);

	// Both reports sort by their first two columns: the type, then the match.
	private static final ArrayList<Integer> SORT = new ArrayList<Integer>(Arrays.asList(0, 1));

	Ident ident = null;
	LogUtil logg = null;
	boolean error = false;

	public ReportingWebUtil(Ident i) {
		// Without an Ident or its eru, every method returns an empty result.
		if (i == null || i.eru == null) {
			error = true;
		} else {
			this.ident = i;
			logg = (this.ident.logg == null ? new LogUtil(ident) : this.ident.logg);
		}
	}

	/**
	 * The store types, the choices of databases of the pot report.
	 */
	public ArrayList<String> getStoretypes() {
		ArrayList<String> ret = new ArrayList<String>();
		if (error || ident.configRepo == null) return ret;
		for (ConfigStoreTypes st : ident.configRepo.getStoretypes()) ret.add(st.getStoretype());
		return ret;
	}

	/**
	 * The column captions of the pot report.
	 */
	public ReportingListHeader getPotHeader() {
		ReportingListHeader h = new ReportingListHeader();
		h.setH00(TextUtil.text("REPCOLPOTTYPE"));
		h.setH01(TextUtil.text("REPCOLMATCH"));
		h.setH02(TextUtil.text("REPCOLSTATUS"));
		h.setH03(TextUtil.text("REPCOLCREATED"));
		h.setH04(TextUtil.text("REPCOLMODIFIED"));
		h.setH05(TextUtil.text("REPCOLFIXED"));
		h.setH06(TextUtil.text("REPCOLFLEXI"));
		h.setH07(TextUtil.text("REPCOLPROPS"));
		h.setH08(TextUtil.text("REPCOLSTORETYPE"));
		h.setH09(TextUtil.text("REPCOLID"));
		h.setMaxcol(10);
		return h;
	}

	/**
	 * The pots the selection finds in the databases of the chosen store type (all store types
	 * when none is chosen) whose pot type the user may report on, sorted by pot type and match.
	 */
	public ArrayList<ReportingListItem> getPotList(ReportingPotsSelForm form, WebId webid) {
		ArrayList<ReportingListItem> ret = new ArrayList<ReportingListItem>();
		if (error || form == null || webid == null || ident.au == null) return ret;

		String sql = SqlmPotUtil.getReadQueryByForm(form);
		logg.user("getPotList: storetype = " + form.getStoretype() + ", query " + sql);

		HashSet<String> ids = new HashSet<String>();
		for (String storetype : getStoretypes()) {
			if (!form.getStoretype().equals("") && !form.getStoretype().equals(storetype)) continue;
			EntityRepo er = ident.eru.getErStandardStoreType(storetype, Constants2.DBDEFAULTCONNECT);
			ArrayList<Pot> pots = er.readPotByQuery(sql);
			er.destroy();
			for (Pot p : pots) {
				if (!ident.au.fits(webid, "REPORTPOT", p.getType()) || !ids.add(p.getId())) continue;
				ReportingListItem it = new ReportingListItem();
				it.setC00(p.getType());
				it.setC01(pairs(p.getMatchkey0(), p.getMatchval0(), p.getMatchkey1(), p.getMatchval1(), p.getMatchkey2(), p.getMatchval2(),
						p.getMatchkey3(), p.getMatchval3(), p.getMatchkey4(), p.getMatchval4()));
				it.setC02(p.getPotstatus());
				it.setC03(time(p.getCreated()));
				it.setC04(time(p.getModified()));
				it.setC05(values(p.getFixed()));
				it.setC06(values(p.getFlexi()));
				it.setC07(props(p.getProp0(), p.getProp1(), p.getProp2(), p.getProp3(), p.getProp4(), p.getProp5(), p.getProp6(), p.getProp7(), p.getProp8(), p.getProp9()));
				it.setC08(storetype);
				it.setC09(p.getId());
				it.setId(p.getId());
				it.setSortcolumns(SORT);
				ret.add(it);
			}
		}
		Collections.sort(ret);

		logg.user("getPotList: returning " + ret.size() + " pots");
		return ret;
	}

	/**
	 * The column captions of the ball report.
	 */
	public ReportingListHeader getBallHeader() {
		ReportingListHeader h = new ReportingListHeader();
		h.setH00(TextUtil.text("REPCOLBALLTYPE"));
		h.setH01(TextUtil.text("REPCOLMATCH"));
		h.setH02(TextUtil.text("REPCOLUSAGE"));
		h.setH03(TextUtil.text("REPCOLEVENTTIME"));
		h.setH04(TextUtil.text("REPCOLCREATED"));
		h.setH05(TextUtil.text("REPCOLATTR"));
		h.setH06(TextUtil.text("REPCOLPROPS"));
		h.setH07(TextUtil.text("REPCOLSOURCE"));
		h.setH08(TextUtil.text("REPCOLID"));
		h.setMaxcol(9);
		return h;
	}

	/**
	 * The balls the selection finds in the databases of all catchers (paused ones too) whose ball
	 * type the user may report on, sorted by ball type and match.
	 */
	public ArrayList<ReportingListItem> getBallList(ReportingBallsSelForm form, WebId webid) {
		ArrayList<ReportingListItem> ret = new ArrayList<ReportingListItem>();
		if (error || form == null || webid == null || ident.au == null || ident.configRepo == null) return ret;

		String sql = SqlmBallUtil.getReadQueryByForm(form);
		logg.user("getBallList: query " + sql);

		HashSet<String> ids = new HashSet<String>();
		for (String sysid : ident.configRepo.catchers(true, 0)) {
			EntityRepo er = ident.eru.getErStandardCatcher(sysid, Constants2.DBDEFAULTCONNECT);
			ArrayList<Ball> balls = er.readBallByQuery(sql);
			er.destroy();
			for (Ball b : balls) {
				if (!ident.au.fits(webid, "REPORTBALL", b.getType()) || !ids.add(b.getId())) continue;
				ReportingListItem it = new ReportingListItem();
				it.setC00(b.getType());
				it.setC01(pairs(b.getMatchkey(), b.getMatchval()));
				it.setC02(b.getUsage());
				it.setC03(time(b.getEventtime()));
				it.setC04(time(b.getCreated()));
				it.setC05(values(b.getAttr()));
				it.setC06(props(b.getProp0(), b.getProp1(), b.getProp2(), b.getProp3(), b.getProp4(), b.getProp5(), b.getProp6(), b.getProp7(), b.getProp8(), b.getProp9()));
				it.setC07(b.getSourcesysid());
				it.setC08(b.getId());
				it.setId(b.getId());
				it.setSortcolumns(SORT);
				ret.add(it);
			}
		}
		Collections.sort(ret);

		logg.user("getBallList: returning " + ret.size() + " balls");
		return ret;
	}

	// ###############################################################################
	// Cell texts
	// ###############################################################################

	/**
	 * "key=value" of the key/value pairs whose key is set, separated by "; ".
	 */
	private static String pairs(String... kv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			if (kv[i].equals("")) continue;
			if (sb.length() > 0) sb.append("; ");
			sb.append(kv[i]).append('=').append(kv[i + 1]);
		}
		return sb.toString();
	}

	/**
	 * "n=value" of the properties that are set.
	 */
	private static String props(String... p) {
		ArrayList<String> kv = new ArrayList<String>();
		for (int i = 0; i < p.length; i++) {
			kv.add(p[i].equals("") ? "" : String.valueOf(i));
			kv.add(p[i]);
		}
		return pairs(kv.toArray(new String[0]));
	}

	/**
	 * "path=value" of every node of the attribute that holds a value.
	 */
	private String values(Attr attr) {
		ArrayList<String> kv = new ArrayList<String>();
		if (attr == null || ident.attrUtil == null) return "";
		for (String path : ident.attrUtil.getNodeList(attr)) {
			String v = ident.attrUtil.getNodeValue(attr, path);
			if (v == null || v.equals("")) continue;
			kv.add(path);
			kv.add(v);
		}
		return pairs(kv.toArray(new String[0]));
	}

	/**
	 * The time in the form the date fields of the selection take (UTC); "" for an unset time.
	 */
	private static String time(Instant t) {
		if (t == null || t.toEpochMilli() == 0L) return "";
		return TIMEFORMAT.format(t);
	}
}
