/*
 * Builds SQL text for the pot table and reads query results back into objects. GetSaveQuery fills
 * a fixed INSERT or UPDATE template by swapping placeholder tokens for a Pot's values. read and
 * readId walk a JDBC ResultSet into Pot objects or raw id strings. getReadQueryByForm turns a
 * ReportingPotsSelForm into a SELECT, appending one clause per filled field. The methods are
 * static and share no state, and they report trouble by returning an empty string or a partly
 * filled list rather than throwing.
 */
package sygr.pots.app.util.sqlm;

import java.sql.ResultSet;
import java.time.Instant;
import java.util.ArrayList;

import sygr.pots.app.model.trans.PotAttrTexts;
import sygr.pots.app.util.AttrUtil;
import sygr.pots.app.util.DateUtil;
import sygr.pots.app.util.Otr;
import sygr.pots.extensions.Attr;
import sygr.pots.extensions.Pot;
import sygr.pots.extensions.ReportingPotsSelForm;

public class SqlmPotUtil {

	/**
	 * Returns a complete INSERT statement when exists is false and an UPDATE keyed on the pot id
	 * when it is true. An empty string means no statement could be built, so callers must check
	 * for it before running anything. The fixed and flexi column text comes from patxt, not from
	 * pot, so the caller must prepare patxt first.
	 */
	public static String GetSaveQuery(AttrUtil attrUtil, Pot pot, PotAttrTexts patxt, boolean exists, boolean changeLastMod) {

		if(attrUtil == null) { return ""; }
		if(pot == null) { return ""; }

		// A patxt marked toobig, or missing either text, stops the save here rather than writing a
		// row with partial attribute data.
		if((patxt == null) || (patxt.toobig == true) || (patxt.fixedtext == null) || (patxt.flexitext == null)) { return ""; }

		String basequery = "";
		// With changeLastMod true the row gets the current time as lastmod; with false the pot's
		// stored lastmod is written back unchanged, so a save can leave the modification marker
		// alone.
		Instant lm = Instant.now();
		if(changeLastMod == false) { lm = pot.getLastmod(); }

		// The UPDATE template has no messageid or sourcesysid columns, so those two values are
		// fixed once the row is inserted. The id appears only in the WHERE clause.
		if(exists == true) {
			basequery = "UPDATE pot SET pottype = 'XTYPEX', matchkey0 = 'XMATCHKEY0X', matchval0 = 'XMATCHVAL0X', matchkey1 = 'XMATCHKEY1X', matchval1 = 'XMATCHVAL1X', matchkey2 = 'XMATCHKEY2X', matchval2 = 'XMATCHVAL2X', matchkey3 = 'XMATCHKEY3X', matchval3 = 'XMATCHVAL3X', matchkey4 = 'XMATCHKEY4X', matchval4 = 'XMATCHVAL4X', prop0 = 'XPROP0X', prop1 = 'XPROP1X', prop2 = 'XPROP2X', prop3 = 'XPROP3X', prop4 = 'XPROP4X', prop5 = 'XPROP5X', prop6 = 'XPROP6X', prop7 = 'XPROP7X', prop8 = 'XPROP8X', prop9 = 'XPROP9X', fixed = 'XFIXEDX', flexi = 'XFLEXIX', potstatus = 'XPOTSTATUSX', created = XCREATEDX, modified = XMODIFIEDX, flags = 'XFLAGSX', deleted = XDELETEDX, lastmod = XLASTMODX WHERE id = 'XIDX';";
		} else {
			basequery = "INSERT INTO pot(id, pottype, matchkey0, matchval0, matchkey1, matchval1, matchkey2, matchval2, matchkey3, matchval3, matchkey4, matchval4, prop0, prop1, prop2, prop3, prop4, prop5, prop6, prop7, prop8, prop9, fixed, flexi, created, modified, messageid, sourcesysid, potstatus, flags, deleted, lastmod) VALUES('XIDX', 'XTYPEX', 'XMATCHKEY0X', 'XMATCHVAL0X', 'XMATCHKEY1X', 'XMATCHVAL1X', 'XMATCHKEY2X', 'XMATCHVAL2X', 'XMATCHKEY3X', 'XMATCHVAL3X', 'XMATCHKEY4X', 'XMATCHVAL4X', 'XPROP0X', 'XPROP1X', 'XPROP2X', 'XPROP3X', 'XPROP4X', 'XPROP5X', 'XPROP6X', 'XPROP7X', 'XPROP8X', 'XPROP9X', 'XFIXEDX', 'XFLEXIX', XCREATEDX, XMODIFIEDX, 'XMESSAGEIDX', 'XSOURCESYSIDX', 'XPOTSTATUSX', 'XFLAGSX', XDELETEDX, XLASTMODX);";
		}




		// A failure anywhere in the chain, such as a null created or modified Instant reaching
		// toEpochMilli, lands in the catch and yields an empty string.
		try {

			// Each token occurs once in a template, so each replaceFirst fills exactly one slot,
			// and a token missing from the template (XMESSAGEIDX in the UPDATE) leaves the text
			// unchanged. The first argument is a regex, but the tokens hold only letters and
			// digits, so they match literally. The replacement follows Matcher rules, so a value
			// containing a dollar sign or backslash is read as a group reference or escape and can
			// throw. Timestamps go in unquoted as epoch milliseconds, and deleted goes in as the
			// word true or false.
			return basequery.
			replaceFirst("XIDX", Otr.tt(pot.getId(), 40)).
			replaceFirst("XTYPEX", Otr.tt(pot.getType(), 250)).
			replaceFirst("XMATCHKEY0X", Otr.tt(pot.getMatchkey0(), 40)).
			replaceFirst("XMATCHVAL0X", Otr.tt(pot.getMatchval0(), 40)).
			replaceFirst("XMATCHKEY1X", Otr.tt(pot.getMatchkey1(), 40)).
			replaceFirst("XMATCHVAL1X", Otr.tt(pot.getMatchval1(), 40)).
			replaceFirst("XMATCHKEY2X", Otr.tt(pot.getMatchkey2(), 40)).
			replaceFirst("XMATCHVAL2X", Otr.tt(pot.getMatchval2(), 40)).
			replaceFirst("XMATCHKEY3X", Otr.tt(pot.getMatchkey3(), 40)).
			replaceFirst("XMATCHVAL3X", Otr.tt(pot.getMatchval3(), 40)).
			replaceFirst("XMATCHKEY4X", Otr.tt(pot.getMatchkey4(), 40)).
			replaceFirst("XMATCHVAL4X", Otr.tt(pot.getMatchval4(), 40)).
			replaceFirst("XPROP0X", Otr.tt(pot.getProp0(), 40)).
			replaceFirst("XPROP1X", Otr.tt(pot.getProp1(), 40)).
			replaceFirst("XPROP2X", Otr.tt(pot.getProp2(), 40)).
			replaceFirst("XPROP3X", Otr.tt(pot.getProp3(), 40)).
			replaceFirst("XPROP4X", Otr.tt(pot.getProp4(), 40)).
			replaceFirst("XPROP5X", Otr.tt(pot.getProp5(), 40)).
			replaceFirst("XPROP6X", Otr.tt(pot.getProp6(), 40)).
			replaceFirst("XPROP7X", Otr.tt(pot.getProp7(), 40)).
			replaceFirst("XPROP8X", Otr.tt(pot.getProp8(), 40)).
			replaceFirst("XPROP9X", Otr.tt(pot.getProp9(), 40)).
			replaceFirst("XFIXEDX", patxt.fixedtext).
			replaceFirst("XFLEXIX", patxt.flexitext).
			replaceFirst("XCREATEDX", String.valueOf(pot.getCreated().toEpochMilli())).
			replaceFirst("XMODIFIEDX", String.valueOf(pot.getModified().toEpochMilli())).
			replaceFirst("XMESSAGEIDX", Otr.tt(pot.getMessageid(), 40)).
			replaceFirst("XSOURCESYSIDX", Otr.tt(pot.getSourcesysid(), 40)).
			replaceFirst("XPOTSTATUSX", Otr.tt(pot.getPotstatus(), 40)).
			replaceFirst("XFLAGSX", Otr.tt(pot.getFlags(), 40)).
			replaceFirst("XLASTMODX", String.valueOf(lm.toEpochMilli())).
			replaceFirst("XDELETEDX", String.valueOf(pot.getDeleted()));

		} catch(Exception e) {
				// Callers cannot tell an invalid pot apart from a failed substitution, because
				// both give the same empty string.
				return "";
		}

	}

	/**
	 * Turns every row left in rs into a Pot and returns them as Objects in row order. A null
	 * attrUtil or rs gives an empty list.
	 */
	public static ArrayList<Object> read(AttrUtil attrUtil, ResultSet rs) {
		ArrayList<Object> pots = new ArrayList<Object>();
		if(attrUtil == null) { return pots; }
		if(rs == null) { return pots; }
		try {
			// Rows are consumed from the cursor's current position, so rows the caller has already
			// advanced past are not included.
			while(rs.next()){
				Pot pot = new Pot();
				pot.setId(Otr.btt(rs.getString("id")));
				pot.setType(Otr.btt(rs.getString("pottype")));
				pot.setMatchkey0(Otr.btt(rs.getString("matchkey0")));
				pot.setMatchval0(Otr.btt(rs.getString("matchval0")));
				pot.setMatchkey1(Otr.btt(rs.getString("matchkey1")));
				pot.setMatchval1(Otr.btt(rs.getString("matchval1")));
				pot.setMatchkey2(Otr.btt(rs.getString("matchkey2")));
				pot.setMatchval2(Otr.btt(rs.getString("matchval2")));
				pot.setMatchkey3(Otr.btt(rs.getString("matchkey3")));
				pot.setMatchval3(Otr.btt(rs.getString("matchval3")));
				pot.setMatchkey4(Otr.btt(rs.getString("matchkey4")));
				pot.setMatchval4(Otr.btt(rs.getString("matchval4")));
				pot.setProp0(Otr.btt(rs.getString("prop0")));
				pot.setProp1(Otr.btt(rs.getString("prop1")));
				pot.setProp2(Otr.btt(rs.getString("prop2")));
				pot.setProp3(Otr.btt(rs.getString("prop3")));
				pot.setProp4(Otr.btt(rs.getString("prop4")));
				pot.setProp5(Otr.btt(rs.getString("prop5")));
				pot.setProp6(Otr.btt(rs.getString("prop6")));
				pot.setProp7(Otr.btt(rs.getString("prop7")));
				pot.setProp8(Otr.btt(rs.getString("prop8")));
				pot.setProp9(Otr.btt(rs.getString("prop9")));
				pot.setMessageid(Otr.btt(rs.getString("messageid")));
				pot.setSourcesysid(Otr.btt(rs.getString("sourcesysid")));
				// Attribute columns go through their own conversion before parsing. If that yields
				// null, the pot gets an empty Attr rather than null, so later code can use the
				// fixed and flexi fields without a null check.
				String fixed = Otr.bttattr(rs.getString("fixed"));
				if(fixed != null) {
					pot.setFixed(attrUtil.stringToAttr(fixed));
				} else {
					pot.setFixed(new Attr());
				}
				String flexi = Otr.bttattr(rs.getString("flexi"));
				if(flexi != null) {
					pot.setFlexi(attrUtil.stringToAttr(flexi));
				} else {
					pot.setFlexi(new Attr());
				}
				// getLong returns 0 for an SQL NULL, so a missing timestamp becomes the epoch
				// instant 1970-01-01T00:00:00Z rather than an error.
				pot.setCreated(Instant.ofEpochMilli(rs.getLong("created")));
				pot.setModified(Instant.ofEpochMilli(rs.getLong("modified")));
				pot.setPotstatus(Otr.btt(rs.getString("potstatus")));
				pot.setFlags(Otr.btt(rs.getString("flags")));
				// getBoolean returns false for an SQL NULL, so a row with no deleted value reads
				// as not deleted.
				pot.setDeleted(rs.getBoolean("deleted"));
				pot.setLastmod(Instant.ofEpochMilli(rs.getLong("lastmod")));
				pots.add(pot);
		 	}
			return pots;
		} catch(Exception e) {
			// An exception part way through returns the pots built from the rows read before the
			// failure, so a short list does not mean the query matched fewer rows.
			return pots;
		}
	}


	/**
	 * Collects the id column of each remaining row as it comes from the driver, with none of the
	 * per-column conversion that read applies. A null attrUtil or rs gives an empty list, and an
	 * exception returns the ids gathered so far.
	 */
	public static ArrayList<Object> readId(AttrUtil attrUtil, ResultSet rs) {

		ArrayList<Object> ids = new ArrayList<Object>();
		if(attrUtil == null) { return ids; }
		if(rs == null) { return ids; }

		try {
			while(rs.next()){
				String id = rs.getString("id");
				ids.add(id);
		 	}
			return ids;
		} catch(Exception e) {
			return ids;
		}

	}

	/**
	 * Returns a SELECT capped at 1000 rows. Filled form fields become conditions joined by AND, in
	 * a fixed order: pot type, match pairs, properties, created, modified, then status. In every
	 * text field an asterisk is a wildcard; it is rewritten to a percent sign, and any percent
	 * sign in the value switches that condition from = to LIKE. A clause that throws while being
	 * built is rolled back and left out, and the rest of the query is still built.
	 */
	public static String getReadQueryByForm(ReportingPotsSelForm form) {

		String ret = "SELECT * FROM pot WHERE ";
		String wa1 = "";
		String wa2 = "";
		String retsave = "";

		boolean started = false; // has any condition been added yet?
		// Text fields are normalised into a working copy so the caller's form is never altered by
		// the wildcard filling below. Date strings and status flags are copied as they are.
		ReportingPotsSelForm xform = new ReportingPotsSelForm();

		xform.setStoretype(Otr.tt(form.getStoretype()));
		xform.setPottype(Otr.tt(form.getPottype()));
		xform.setMatchkeyany(Otr.tt(form.getMatchkeyany()));
		xform.setMatchkey0(Otr.tt(form.getMatchkey0()));
		xform.setMatchkey1(Otr.tt(form.getMatchkey1()));
		xform.setMatchkey2(Otr.tt(form.getMatchkey2()));
		xform.setMatchkey3(Otr.tt(form.getMatchkey3()));
		xform.setMatchkey4(Otr.tt(form.getMatchkey4()));
		xform.setMatchvalany(Otr.tt(form.getMatchvalany()));
		xform.setMatchval0(Otr.tt(form.getMatchval0()));
		xform.setMatchval1(Otr.tt(form.getMatchval1()));
		xform.setMatchval2(Otr.tt(form.getMatchval2()));
		xform.setMatchval3(Otr.tt(form.getMatchval3()));
		xform.setMatchval4(Otr.tt(form.getMatchval4()));
		xform.setPropany(Otr.tt(form.getPropany()));
		xform.setProp0(Otr.tt(form.getProp0()));
		xform.setProp1(Otr.tt(form.getProp1()));
		xform.setProp2(Otr.tt(form.getProp2()));
		xform.setProp3(Otr.tt(form.getProp3()));
		xform.setProp4(Otr.tt(form.getProp4()));
		xform.setProp5(Otr.tt(form.getProp5()));
		xform.setProp6(Otr.tt(form.getProp6()));
		xform.setProp7(Otr.tt(form.getProp7()));
		xform.setProp8(Otr.tt(form.getProp8()));
		xform.setProp9(Otr.tt(form.getProp9()));
		xform.setAttrkey(Otr.tt(form.getAttrkey()));
		xform.setAttrval(Otr.tt(form.getAttrval()));
		xform.setCreatedfrom(form.getCreatedfrom());
		xform.setCreatedto(form.getCreatedto());
		xform.setModifiedfrom(form.getModifiedfrom());
		xform.setModifiedto(form.getModifiedto());
		xform.setStatusactive(form.getStatusactive());
		xform.setStatusinactive(form.getStatusinactive());
		xform.setStatuspaused(form.getStatuspaused());
		xform.setStatusdeleted(form.getStatusdeleted());
		xform.setPlugin(Otr.tt(form.getPlugin()));

		// Half-filled key/value pairs are completed with a wildcard so that either half alone
		// still filters. For example, matchkey0 "color" with an empty matchval0 becomes "(
		// matchkey0 = 'color' AND matchval0 LIKE '%' ) ".
		if((xform.getMatchkeyany().equals("") == false) && (xform.getMatchvalany().equals("") == true)) {
			xform.setMatchvalany("*");
		}

		if((xform.getMatchvalany().equals("") == false) && (xform.getMatchkeyany().equals("") == true)) {
			xform.setMatchkeyany("*");
		}

		// Each slot from 0 to 4 is completed by the same rule on its own, so after this block
		// every pair is either fully empty or fully set.
		if((xform.getMatchkey0().equals("") == false) && (xform.getMatchval0().equals("") == true)) {
			xform.setMatchval0("*");
		}

		if((xform.getMatchval0().equals("") == false) && (xform.getMatchkey0().equals("") == true)) {
			xform.setMatchkey0("*");
		}

		if((xform.getMatchkey1().equals("") == false) && (xform.getMatchval1().equals("") == true)) {
			xform.setMatchval1("*");
		}

		if((xform.getMatchval1().equals("") == false) && (xform.getMatchkey1().equals("") == true)) {
			xform.setMatchkey1("*");
		}

		if((xform.getMatchkey2().equals("") == false) && (xform.getMatchval2().equals("") == true)) {
			xform.setMatchval2("*");
		}

		if((xform.getMatchval2().equals("") == false) && (xform.getMatchkey2().equals("") == true)) {
			xform.setMatchkey2("*");
		}

		if((xform.getMatchkey3().equals("") == false) && (xform.getMatchval3().equals("") == true)) {
			xform.setMatchval3("*");
		}

		if((xform.getMatchval3().equals("") == false) && (xform.getMatchkey3().equals("") == true)) {
			xform.setMatchkey3("*");
		}

		if((xform.getMatchkey4().equals("") == false) && (xform.getMatchval4().equals("") == true)) {
			xform.setMatchval4("*");
		}

		if((xform.getMatchval4().equals("") == false) && (xform.getMatchkey4().equals("") == true)) {
			xform.setMatchkey4("*");
		}
		
		// retsave holds the query before this clause, and the catch restores it, so a failed
		// clause leaves neither its text nor a dangling AND. started is set only on success, so
		// the next clause's AND prefix stays correct.
		if(xform.getPottype().equals("") == false) {
			// query on 'POTTYPE 'pottype'
			retsave = ret;
			try {
				wa1 = xform.getPottype();
				// Example: a pottype of "inv*" becomes "inv%", so the clause is "pottype LIKE
				// 'inv%' ", while a plain "invoice" gives "pottype = 'invoice' ".
				wa1 = wa1.replace("*", "%");
				if(wa1.contains("%")) {
					ret += ("pottype LIKE 'XPOTTYPEX' ");
				} else {
					ret += ("pottype = 'XPOTTYPEX' ");
				}
				ret = ret.replaceFirst("XPOTTYPEX", wa1);
				started = true;
			} catch(Exception e) {
				ret = retsave;
			}
		}



		
		// When the any-slot pair is set, it is tested against all five slots joined by OR, and the
		// per-slot pairs 0 to 4 in the else branch are ignored entirely. A pot matches if any one
		// slot holds the key and value together.
		if((xform.getMatchkeyany().equals("") == false) && (xform.getMatchvalany().equals("") == false)) {
			// query on 'ANY MATCHKEY' 'keyuwc' 'ANY MATCHVAL' 'valuewc'
			retsave = ret;
			try {

				if(started == true) {
					ret += ("AND ");
				}

				wa1 = xform.getMatchkeyany();
				wa1 = wa1.replace("*", "%");

				wa2 = xform.getMatchvalany();
				wa2 = wa2.replace("*", "%");

				// The outer parenthesis keeps the OR chain together as a single operand of the
				// surrounding AND chain. Without it, SQL precedence would bind the preceding AND
				// condition to the first slot only.
				ret += ("( ");

				ret += ("( ");

				if(wa1.contains("%")) {
					ret += ("matchkey0 LIKE 'XMATCHKEY0X' AND ");
				} else {
					ret += ("matchkey0 = 'XMATCHKEY0X' AND ");
				}
				ret = ret.replaceFirst("XMATCHKEY0X", wa1);

				if(wa2.contains("%")) {
					ret += ("matchval0 LIKE 'XMATCHVAL0X' ");
				} else {
					ret += ("matchval0 = 'XMATCHVAL0X' ");
				}
				ret = ret.replaceFirst("XMATCHVAL0X", wa2);

				// Key and value are paired inside each slot's parentheses, so key from one slot
				// and value from another never combine into a match.
				ret += ") OR ";

				ret += ("( ");

				if(wa1.contains("%")) {
					ret += ("matchkey1 LIKE 'XMATCHKEY1X' AND ");
				} else {
					ret += ("matchkey1 = 'XMATCHKEY1X' AND ");
				}
				ret = ret.replaceFirst("XMATCHKEY1X", wa1);

				if(wa2.contains("%")) {
					ret += ("matchval1 LIKE 'XMATCHVAL1X' ");
				} else {
					ret += ("matchval1 = 'XMATCHVAL1X' ");
				}
				ret = ret.replaceFirst("XMATCHVAL1X", wa2);

				ret += ") OR ";

				ret += ("( ");

				if(wa1.contains("%")) {
					ret += ("matchkey2 LIKE 'XMATCHKEY2X' AND ");
				} else {
					ret += ("matchkey2 = 'XMATCHKEY2X' AND ");
				}
				ret = ret.replaceFirst("XMATCHKEY2X", wa1);

				if(wa2.contains("%")) {
					ret += ("matchval2 LIKE 'XMATCHVAL2X' ");
				} else {
					ret += ("matchval2 = 'XMATCHVAL2X' ");
				}
				ret = ret.replaceFirst("XMATCHVAL2X", wa2);

				ret += ") OR ";

				ret += ("( ");

				if(wa1.contains("%")) {
					ret += ("matchkey3 LIKE 'XMATCHKEY3X' AND ");
				} else {
					ret += ("matchkey3 = 'XMATCHKEY3X' AND ");
				}
				ret = ret.replaceFirst("XMATCHKEY3X", wa1);

				if(wa2.contains("%")) {
					ret += ("matchval3 LIKE 'XMATCHVAL3X' ");
				} else {
					ret += ("matchval3 = 'XMATCHVAL3X' ");
				}
				ret = ret.replaceFirst("XMATCHVAL3X", wa2);

				ret += ") OR ";

				ret += ("( ");

				if(wa1.contains("%")) {
					ret += ("matchkey4 LIKE 'XMATCHKEY4X' AND ");
				} else {
					ret += ("matchkey4 = 'XMATCHKEY4X' AND ");
				}
				ret = ret.replaceFirst("XMATCHKEY4X", wa1);

				if(wa2.contains("%")) {
					ret += ("matchval4 LIKE 'XMATCHVAL4X' ");
				} else {
					ret += ("matchval4 = 'XMATCHVAL4X' ");
				}
				ret = ret.replaceFirst("XMATCHVAL4X", wa2);

				ret += (") ");

				ret += (") ");

				started = true;
			} catch(Exception e) {
				ret = retsave;
			}
		} else {
			// query on 'MATCHKEY0' 'keyuwc' 'MATCHVAL0' 'valuewc'
			if((xform.getMatchkey0().equals("") == false) && (xform.getMatchval0().equals("") == false)) {
				// Per-slot pairs are each appended with AND, so filling several slots requires a
				// pot to match all of them at once.
				retsave = ret;
				try {
					if(started == true) {
						ret += ("AND ");
					}
					wa1 = xform.getMatchkey0();
					wa1 = wa1.replace("*", "%");
					wa2 = xform.getMatchval0();
					wa2 = wa2.replace("*", "%");

					ret += ("( ");
					if(wa1.contains("%")) {
						ret += ("matchkey0 LIKE 'XMATCHKEY0X' AND ");
					} else {
						ret += ("matchkey0 = 'XMATCHKEY0X' AND ");
					}
					ret = ret.replaceFirst("XMATCHKEY0X", wa1);

					if(wa2.contains("%")) {
						ret += ("matchval0 LIKE 'XMATCHVAL0X' ");
					} else {
						ret += ("matchval0 = 'XMATCHVAL0X' ");
					}
					ret = ret.replaceFirst("XMATCHVAL0X", wa2);
					ret += (") ");
					started = true;
				} catch(Exception e) {
					ret = retsave;
				}
			}

			// query on 'MATCHKEY1' 'keyuwc' 'MATCHVAL1' 'valuewc'
			if((xform.getMatchkey1().equals("") == false) && (xform.getMatchval1().equals("") == false)) {
				retsave = ret;
				try {
					if(started == true) {
						ret += ("AND ");
					}
					wa1 = xform.getMatchkey1();
					wa1 = wa1.replace("*", "%");
					wa2 = xform.getMatchval1();
					wa2 = wa2.replace("*", "%");

					ret += ("( ");
					if(wa1.contains("%")) {
						ret += ("matchkey1 LIKE 'XMATCHKEY1X' AND ");
					} else {
						ret += ("matchkey1 = 'XMATCHKEY1X' AND ");
					}
					ret = ret.replaceFirst("XMATCHKEY1X", wa1);

					if(wa2.contains("%")) {
						ret += ("matchval1 LIKE 'XMATCHVAL1X' ");
					} else {
						ret += ("matchval1 = 'XMATCHVAL1X' ");
					}
					ret = ret.replaceFirst("XMATCHVAL1X", wa2);
					ret += (") ");
					started = true;
				} catch(Exception e) {
					ret = retsave;
				}
			}

			// query on 'MATCHKEY2' 'keyuwc' 'MATCHVAL2' 'valuewc'
			if((xform.getMatchkey2().equals("") == false) && (xform.getMatchval2().equals("") == false)) {
				retsave = ret;
				try {
					if(started == true) {
						ret += ("AND ");
					}
					wa1 = xform.getMatchkey2();
					wa1 = wa1.replace("*", "%");
					wa2 = xform.getMatchval2();
					wa2 = wa2.replace("*", "%");

					ret += ("( ");
					if(wa1.contains("%")) {
						ret += ("matchkey2 LIKE 'XMATCHKEY2X' AND ");
					} else {
						ret += ("matchkey2 = 'XMATCHKEY2X' AND ");
					}
					ret = ret.replaceFirst("XMATCHKEY2X", wa1);

					if(wa2.contains("%")) {
						ret += ("matchval2 LIKE 'XMATCHVAL2X' ");
					} else {
						ret += ("matchval2 = 'XMATCHVAL2X' ");
					}

					ret = ret.replaceFirst("XMATCHVAL2X", wa2);
					ret += (") ");
					started = true;
				} catch(Exception e) {
					ret = retsave;
				}
			}

			// query on 'MATCHKEY3' 'keyuwc' 'MATCHVAL3' 'valuewc'
			if((xform.getMatchkey3().equals("") == false) && (xform.getMatchval3().equals("") == false)) {
				retsave = ret;
				try {
					if(started == true) {
						ret += ("AND ");
					}
					wa1 = xform.getMatchkey3();
					wa1 = wa1.replace("*", "%");
					wa2 = xform.getMatchval3();
					wa2 = wa2.replace("*", "%");

					ret += ("( ");
					if(wa1.contains("%")) {
						ret += ("matchkey3 LIKE 'XMATCHKEY3X' AND ");
					} else {
						ret += ("matchkey3 = 'XMATCHKEY3X' AND ");
					}
					ret = ret.replaceFirst("XMATCHKEY3X", wa1);

					if(wa2.contains("%")) {
						ret += ("matchval3 LIKE 'XMATCHVAL3X' ");
					} else {
						ret += ("matchval3 = 'XMATCHVAL3X' ");
					}
					ret = ret.replaceFirst("XMATCHVAL3X", wa2);
					ret += (") ");
					started = true;
				} catch(Exception e) {
					ret = retsave;
				}
			}

			// query on 'MATCHKEY4' 'keyuwc' 'MATCHVAL4' 'valuewc'
			if((xform.getMatchkey4().equals("") == false) && (xform.getMatchval4().equals("") == false)) {
				retsave = ret;
				try {
					if(started == true) {
						ret += ("AND ");
					}
					wa1 = xform.getMatchkey4();
					wa1 = wa1.replace("*", "%");
					wa2 = xform.getMatchval4();
					wa2 = wa2.replace("*", "%");

					ret += ("( ");
					if(wa1.contains("%")) {
						ret += ("matchkey4 LIKE 'XMATCHKEY4X' AND ");
					} else {
						ret += ("matchkey4 = 'XMATCHKEY4X' AND ");
					}
					ret = ret.replaceFirst("XMATCHKEY4X", wa1);

					if(wa2.contains("%")) {
						ret += ("matchval4 LIKE 'XMATCHVAL4X' ");
					} else {
						ret += ("matchval4 = 'XMATCHVAL4X' ");
					}

					// The closing parenthesis is appended after the value is substituted, the same
					// order the other slots use.
					ret = ret.replaceFirst("XMATCHVAL4X", wa2);					ret += (") ");
					started = true;
				} catch(Exception e) {
					ret = retsave;
				}
			}
		}







		// A set any-property value is tested against prop0 through prop9 joined by OR, and the
		// individual prop fields are ignored. One wildcard decision, based on this value, applies
		// to all ten columns.
		if(xform.getPropany().equals("") == false) {
			// query on 'ANY PROP 'prop'
			retsave = ret;
			try {

				if(started == true) {
					ret += ("AND ");
				}

				wa1 = xform.getPropany();
				wa1 = wa1.replace("*", "%");


				// The group is wrapped in parentheses so its ORs do not escape into the AND chain
				// built before and after it.
				ret += ("( ");
				if(wa1.contains("%")) {
					ret += ("prop0 LIKE 'XPROP0X' OR ");
				} else {
					ret += ("prop0 = 'XPROP0X' OR ");
				}
				ret = ret.replaceFirst("XPROP0X", wa1);

				if(wa1.contains("%")) {
					ret += ("prop1 LIKE 'XPROP1X' OR ");
				} else {
					ret += ("prop1 = 'XPROP1X' OR ");
				}
				ret = ret.replaceFirst("XPROP1X", wa1);

				if(wa1.contains("%")) {
					ret += ("prop2 LIKE 'XPROP2X' OR ");
				} else {
					ret += ("prop2 = 'XPROP2X' OR ");
				}
				ret = ret.replaceFirst("XPROP2X", wa1);

				if(wa1.contains("%")) {
					ret += ("prop3 LIKE 'XPROP3X' OR ");
				} else {
					ret += ("prop3 = 'XPROP3X' OR ");
				}
				ret = ret.replaceFirst("XPROP3X", wa1);

				if(wa1.contains("%")) {
					ret += ("prop4 LIKE 'XPROP4X' OR ");
				} else {
					ret += ("prop4 = 'XPROP4X' OR ");
				}
				ret = ret.replaceFirst("XPROP4X", wa1);

				if(wa1.contains("%")) {
					ret += ("prop5 LIKE 'XPROP5X' OR ");
				} else {
					ret += ("prop5 = 'XPROP5X' OR ");
				}
				ret = ret.replaceFirst("XPROP5X", wa1);

				if(wa1.contains("%")) {
					ret += ("prop6 LIKE 'XPROP6X' OR ");
				} else {
					ret += ("prop6 = 'XPROP6X' OR ");
				}
				ret = ret.replaceFirst("XPROP6X", wa1);

				if(wa1.contains("%")) {
					ret += ("prop7 LIKE 'XPROP7X' OR ");
				} else {
					ret += ("prop7 = 'XPROP7X' OR ");
				}
				ret = ret.replaceFirst("XPROP7X", wa1);

				if(wa1.contains("%")) {
					ret += ("prop8 LIKE 'XPROP8X' OR ");
				} else {
					ret += ("prop8 = 'XPROP8X' OR ");
				}
				ret = ret.replaceFirst("XPROP8X", wa1);

				if(wa1.contains("%")) {
					ret += ("prop9 LIKE 'XPROP9X' ");
				} else {
					ret += ("prop9 = 'XPROP9X' ");
				}
				ret = ret.replaceFirst("XPROP9X", wa1);

				ret += (") ");

				started = true;
			} catch(Exception e) {
				ret = retsave;
			}
		} else {
			// query on 'PROP0 'prop0'
			if(xform.getProp0().equals("") == false) {
				// Each filled individual property adds its own AND condition, so two filled props
				// must both match the same pot.
				retsave = ret;
				try {
					if(started == true) {
						ret += ("AND ");
					}
					wa1 = xform.getProp0();
					wa1 = wa1.replace("*", "%");

					if(wa1.contains("%")) {
						ret += ("prop0 LIKE 'XPROP0X' ");
					} else {
						ret += ("prop0 = 'XPROP0X' ");
					}
					ret = ret.replaceFirst("XPROP0X", wa1);
					started = true;
				} catch(Exception e) {
					ret = retsave;
				}
			}

			// query on 'PROP1 'prop1'
			if(xform.getProp1().equals("") == false) {
				retsave = ret;
				try {
					if(started == true) {
						ret += ("AND ");
					}
					wa1 = xform.getProp1();
					wa1 = wa1.replace("*", "%");

					if(wa1.contains("%")) {
						ret += ("prop1 LIKE 'XPROP1X' ");
					} else {
						ret += ("prop1 = 'XPROP1X' ");
					}
					ret = ret.replaceFirst("XPROP1X", wa1);
					started = true;
				} catch(Exception e) {
					ret = retsave;
				}
			}

			// query on 'PROP2 'prop2'
			if(xform.getProp2().equals("") == false) {
				retsave = ret;
				try {
					if(started == true) {
						ret += ("AND ");
					}
					wa1 = xform.getProp2();
					wa1 = wa1.replace("*", "%");

					if(wa1.contains("%")) {
						ret += ("prop2 LIKE 'XPROP2X' ");
					} else {
						ret += ("prop2 = 'XPROP2X' ");
					}
					ret = ret.replaceFirst("XPROP2X", wa1);
					started = true;
				} catch(Exception e) {
					ret = retsave;
				}
			}

			// query on 'PROP3 'prop3'
			if(xform.getProp3().equals("") == false) {
				retsave = ret;
				try {
					if(started == true) {
						ret += ("AND ");
					}
					wa1 = xform.getProp3();
					wa1 = wa1.replace("*", "%");

					if(wa1.contains("%")) {
						ret += ("prop3 LIKE 'XPROP3X' ");
					} else {
						ret += ("prop3 = 'XPROP3X' ");
					}
					ret = ret.replaceFirst("XPROP3X", wa1);

					started = true;
				} catch(Exception e) {
					ret = retsave;
				}
			}

			// query on 'PROP4 'prop4'
			if(xform.getProp4().equals("") == false) {
				retsave = ret;
				try {
					if(started == true) {
						ret += ("AND ");
					}
					wa1 = xform.getProp4();
					wa1 = wa1.replace("*", "%");

					if(wa1.contains("%")) {
						ret += ("prop4 LIKE 'XPROP4X' ");
					} else {
						ret += ("prop4 = 'XPROP4X' ");
					}
					ret = ret.replaceFirst("XPROP4X", wa1);
					started = true;
				} catch(Exception e) {
					ret = retsave;
				}
			}

			// query on 'PROP5 'prop5'
			if(xform.getProp5().equals("") == false) {
				retsave = ret;
				try {
					if(started == true) {
						ret += ("AND ");
					}
					wa1 = xform.getProp5();
					wa1 = wa1.replace("*", "%");

					if(wa1.contains("%")) {
						ret += ("prop5 LIKE 'XPROP5X' ");
					} else {
						ret += ("prop5 = 'XPROP5X' ");
					}
					ret = ret.replaceFirst("XPROP5X", wa1);
					started = true;
				} catch(Exception e) {
					ret = retsave;
				}
			}

			// query on 'PROP6 'prop6'
			if(xform.getProp6().equals("") == false) {
				retsave = ret;
				try {
					if(started == true) {
						ret += ("AND ");
					}
					wa1 = xform.getProp6();
					wa1 = wa1.replace("*", "%");

					if(wa1.contains("%")) {
						ret += ("prop6 LIKE 'XPROP6X' ");
					} else {
						ret += ("prop6 = 'XPROP6X' ");
					}
					ret = ret.replaceFirst("XPROP6X", wa1);
					started = true;
				} catch(Exception e) {
					ret = retsave;
				}
			}

			// query on 'PROP7 'prop7'
			if(xform.getProp7().equals("") == false) {
				retsave = ret;
				try {
					if(started == true) {
						ret += ("AND ");
					}
					wa1 = xform.getProp7();
					wa1 = wa1.replace("*", "%");

					if(wa1.contains("%")) {
						ret += ("prop7 LIKE 'XPROP7X' ");
					} else {
						ret += ("prop7 = 'XPROP7X' ");
					}
					ret = ret.replaceFirst("XPROP7X", wa1);
					started = true;
				} catch(Exception e) {
					ret = retsave;
				}
			}

			// query on 'PROP8 'prop8'
			if(xform.getProp8().equals("") == false) {
				retsave = ret;
				try {
					if(started == true) {
						ret += ("AND ");
					}
					wa1 = xform.getProp8();
					wa1 = wa1.replace("*", "%");

					if(wa1.contains("%")) {
						ret += ("prop8 LIKE 'XPROP8X' ");
					} else {
						ret += ("prop8 = 'XPROP8X' ");
					}
					ret = ret.replaceFirst("XPROP8X", wa1);
					started = true;
				} catch(Exception e) {
					ret = retsave;
				}
			}

			// query on 'PROP9 'prop9'
			if(xform.getProp9().equals("") == false) {
				retsave = ret;
				try {
					if(started == true) {
						ret += ("AND ");
					}
					wa1 = xform.getProp9();
					wa1 = wa1.replace("*", "%");

					if(wa1.contains("%")) {
						ret += ("prop9 LIKE 'XPROP9X' ");
					} else {
						ret += ("prop9 = 'XPROP9X' ");
					}
					ret = ret.replaceFirst("XPROP9X", wa1);
					started = true;
				} catch(Exception e) {
					ret = retsave;
				}
			}
		}






		// A created-to date without a created-from date adds nothing. Only the from field decides
		// whether this clause exists.
		if(xform.getCreatedfrom().equals("") == false) {
			// query on 'CREATEDFROM' 'fro' 'CREATEDTO' 'to' OR on 'CREATEDFROM' 'timestamp'
			retsave = ret;
			try {
				if(started == true) {
					ret += ("AND ");
				}
				// With only a from date the test is exact equality on the stored value. The save
				// query stores epoch milliseconds, so this matches only pots created at exactly
				// that converted instant.
				if(xform.getCreatedto().equals("") == true) { // single date

					// The converted value is placed without quotes, so it is compared as a number
					// against the millisecond values the save query writes. A conversion that
					// throws drops the whole created clause through the catch.
					wa1 = DateUtil.convertDateStringToLongString(xform.getCreatedfrom());

					ret += ("created = XCREATEDX ");
					ret = ret.replaceFirst("XCREATEDX", wa1);

				} else { // range of dates

					wa1 = DateUtil.convertDateStringToLongString(xform.getCreatedfrom());

					ret += ("created >= XCREATEDX AND ");
					ret = ret.replaceFirst("XCREATEDX", wa1);

					wa2 = DateUtil.convertDateStringToLongString(xform.getCreatedto());

					ret += ("created <= XCREATEDX ");
					ret = ret.replaceFirst("XCREATEDX", wa2);

				}
				started = true;
			} catch(Exception e) {
				ret = retsave;
			}
		}




		// Follows the same rules as the created block: the to date alone is ignored, a lone from
		// date means equality, and both dates give an inclusive range.
		if(xform.getModifiedfrom().equals("") == false) {
			// query on 'MODIFIEDFROM' 'fro' 'MODIFIEDTO' 'to' OR on 'MODIFIEDFROM' 'timestamp'
			retsave = ret;
			try {
				if(started == true) {
					ret += ("AND ");
				}
				if(xform.getModifiedto().equals("") == true) { // single date

					wa1 = DateUtil.convertDateStringToLongString(xform.getModifiedfrom());
					ret += ("modified = XMODIFIEDX ");
					ret = ret.replaceFirst("XMODIFIEDX", wa1);

				} else { // range of dates

					wa1 = DateUtil.convertDateStringToLongString(xform.getModifiedfrom());
					ret += ("modified >= XMODIFIEDX AND ");
					ret = ret.replaceFirst("XMODIFIEDX", wa1);

					wa2 = DateUtil.convertDateStringToLongString(xform.getModifiedto());
					ret += ("modified <= XMODIFIEDX ");
					ret = ret.replaceFirst("XMODIFIEDX", wa2);

				}
				started = true;
			} catch(Exception e) {
				ret = retsave;
			}
		}

		// A status clause is added only when at least one box is ticked and not all four are.
		// Ticking every box would add no restriction, and ticking none is treated the same way, so
		// neither case filters on status.
		if(((xform.getStatusactive() == true) || (xform.getStatuspaused() == true) || (xform.getStatusinactive() == true) || (xform.getStatusdeleted() == true)) && ((xform.getStatusactive() == true) && (xform.getStatuspaused() == true) && (xform.getStatusinactive() == true) && (xform.getStatusdeleted() == true)) == false){
			// query on 'STATUSACTIVE' 'STATUSINACTIVE' 'STATUSPAUSED' 'STATUSDELETED'
			// but only if not all are selected
			retsave = ret;
			try {
				if(started == true) {
					ret += ("AND ");
				}
				// statstarted plays the role of started inside the group, putting OR only between
				// ticked statuses. For example, active plus paused gives "( potstatus = 'ACTIVE'
				// OR potstatus = 'PAUSED' ) ".
				ret += ("( ");
				boolean statstarted = false;
				if(xform.getStatusactive() == true) {
					ret += ("potstatus = 'XPOTSTATUSX' ");
					ret = ret.replaceFirst("XPOTSTATUSX", "ACTIVE");
					statstarted = true;
				}
				if(xform.getStatuspaused() == true) {
					if(statstarted == true) {
						ret += ("OR ");
					}
					ret += ("potstatus = 'XPOTSTATUSX' ");
					ret = ret.replaceFirst("XPOTSTATUSX", "PAUSED");
					statstarted = true;
				}
				if(xform.getStatusinactive() == true) {
					if(statstarted == true) {
						ret += ("OR ");
					}
					ret += ("potstatus = 'XPOTSTATUSX' ");
					ret = ret.replaceFirst("XPOTSTATUSX", "INACTIVE");
					statstarted = true;
				}
				if(xform.getStatusdeleted() == true) {
					if(statstarted == true) {
						ret += ("OR ");
					}
					ret += ("potstatus = 'XPOTSTATUSX' ");
					ret = ret.replaceFirst("XPOTSTATUSX", "DELETED");
					statstarted = true;
				}
				ret += ") ";
				started = true;
			} catch(Exception e) {
				ret = retsave;
			}
		}

		// The string always ends with "WHERE " followed by whatever was added, so a condition must
		// follow. When nothing was added, an always-matching pottype LIKE '%' fills the gap.
		if(started == true) {
			ret += ("LIMIT 1000;");
		} else {
			// Example: an empty form yields "SELECT * FROM pot WHERE pottype LIKE '%' LIMIT
			// 1000;", which selects up to 1000 pots of any type.
			ret += ("pottype LIKE '%' LIMIT 1000;");
		}

		return ret;

	}



}
