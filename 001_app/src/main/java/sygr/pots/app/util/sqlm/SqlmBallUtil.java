/*
 * Builds SQL text for the ball table and turns query results back into Ball objects. GetSaveQuery
 * fills an INSERT template by swapping placeholder tokens for the ball's fields. read walks a
 * ResultSet and rebuilds one Ball per row from the same column names, with times held as epoch
 * milliseconds. getReadQueryByForm turns a reporting selection form into a SELECT whose conditions
 * are joined with AND. The methods are static and share no state, and most failures come back as
 * an empty string or a partial list rather than an exception.
 */
package sygr.pots.app.util.sqlm;

import java.sql.ResultSet;
import java.time.Instant;
import java.util.ArrayList;

import sygr.pots.app.util.AttrUtil;
import sygr.pots.app.util.DateUtil;
import sygr.pots.app.util.Otr;
import sygr.pots.extensions.ArrayMultiMatch;
import sygr.pots.extensions.Attr;
import sygr.pots.extensions.Ball;
import sygr.pots.extensions.ReportingBallsSelForm;

/**
 * Has only static methods and no fields, so callers never need an instance.
 */
public class SqlmBallUtil {

    /**
     * Returns a single INSERT statement for the ball. It returns "" when attrutil or ball is null,
     * or when any step inside the try throws, so callers never get a partly filled statement.
     */
    public static String GetSaveQuery(AttrUtil attrutil, Ball ball, boolean autosetLMT) {
        String ret = "";
        if (attrutil==null) return ret;
        if (ball==null) return ret;

        // With autosetLMT true the row is stamped with the current time. With false the ball's own
        // lastmod is kept, and it must be non-null, otherwise toEpochMilli at the XLASTMODX step
        // throws and the result is "".
        Instant lmt = Instant.now();
        if (!autosetLMT) lmt = ball.getLastmod();

        String attr;
        // A missing attr map is stored as the text "{}" rather than left empty, so read always
        // finds JSON text to parse back.
        if (ball.getAttr()!=null) attr = attrutil.attrToString(ball.getAttr());
        else attr = "{}";
        String multi;
        // Same rule as attr: a null multimatch is stored as "{}".
        if (ball.getMultimatch()!=null) multi = attrutil.arrayMultiMatchToString(ball.getMultimatch());
        else multi = "{}";

        // The default is written into the caller's ball itself, before the query is built, so the
        // ball shows "SINGLE" afterwards even if building the query later fails.
        if ((ball.getUsage()==null) || (ball.getUsage().equals(""))) ball.setUsage("SINGLE");

        try {
            // Quoted placeholders become SQL string literals. XEVENTTIMEX, XCREATEDX, XDELETEDX
            // and XLASTMODX are left unquoted because they receive numbers or a boolean. Each
            // token occurs once in the template, so one replaceFirst per token fills it.
            ret = "INSERT INTO ball(id, balltype, matchkey, matchval, prop0, prop1, prop2, prop3, prop4, prop5, prop6, prop7, prop8, prop9, ballusage, attr, eventtime, created, messageid, sourcesysid, multimatch, flags, deleted, lastmod) VALUES('XIDX', 'XTYPEX', 'XMATCHKEYX', 'XMATCHVALX', 'XPROP0X', 'XPROP1X', 'XPROP2X', 'XPROP3X', 'XPROP4X', 'XPROP5X', 'XPROP6X', 'XPROP7X', 'XPROP8X', 'XPROP9X', 'XUSAGEX', 'XATTRX', XEVENTTIMEX, XCREATEDX, 'XMESSAGEIDX', 'XSOURCESYSIDX', 'XMULTIMATCHX', 'XFLAGSX', XDELETEDX, XLASTMODX);";
            // replaceFirst reads its second argument as a regex replacement in which '$' and '\'
            // are special. A field value holding either of them can make the call throw, and the
            // catch then turns the whole result into "".
            ret = ret.replaceFirst("XIDX", Otr.tt(ball.getId(),40));
            ret = ret.replaceFirst("XTYPEX",Otr.tt(ball.getType(),250));
            ret = ret.replaceFirst("XMATCHKEYX",Otr.tt(ball.getMatchkey(),40));
            ret = ret.replaceFirst("XMATCHVALX",Otr.tt(ball.getMatchval(),40));
            ret = ret.replaceFirst("XPROP0X",Otr.tt(ball.getProp0(),40));
            ret = ret.replaceFirst("XPROP1X",Otr.tt(ball.getProp1(),40));
            ret = ret.replaceFirst("XPROP2X",Otr.tt(ball.getProp2(),40));
            ret = ret.replaceFirst("XPROP3X",Otr.tt(ball.getProp3(),40));
            ret = ret.replaceFirst("XPROP4X",Otr.tt(ball.getProp4(),40));
            ret = ret.replaceFirst("XPROP5X",Otr.tt(ball.getProp5(),40));
            ret = ret.replaceFirst("XPROP6X",Otr.tt(ball.getProp6(),40));
            ret = ret.replaceFirst("XPROP7X",Otr.tt(ball.getProp7(),40));
            ret = ret.replaceFirst("XPROP8X",Otr.tt(ball.getProp8(),40));
            ret = ret.replaceFirst("XPROP9X",Otr.tt(ball.getProp9(),40));
            // The two JSON columns go through ttattr instead of tt, with a much larger second
            // argument than the plain text columns.
            ret = ret.replaceFirst("XATTRX",Otr.ttattr(attr,4000000));
            ret = ret.replaceFirst("XMULTIMATCHX",Otr.ttattr(multi,4000000));
            // created and eventtime must be non-null or the call throws and the result is "". An
            // Instant one second after the epoch is written as 1000.
            ret = ret.replaceFirst("XCREATEDX",String.valueOf(ball.getCreated().toEpochMilli()));
            ret = ret.replaceFirst("XEVENTTIMEX",String.valueOf(ball.getEventtime().toEpochMilli()));
            ret = ret.replaceFirst("XMESSAGEIDX",Otr.tt(ball.getMessageid(),40));
            ret = ret.replaceFirst("XSOURCESYSIDX",Otr.tt(ball.getSourcesysid(),40));
            ret = ret.replaceFirst("XUSAGEX",Otr.tt(ball.getUsage(),40));
            ret = ret.replaceFirst("XFLAGSX",Otr.tt(ball.getFlags(),40));
            // lmt was fixed before the try, so its value here is either the moment the method
            // started or the ball's stored lastmod.
            ret = ret.replaceFirst("XLASTMODX", String.valueOf(lmt.toEpochMilli()));
            // String.valueOf renders the deleted flag as text, and it goes into the statement
            // unquoted.
            ret = ret.replaceFirst("XDELETEDX",String.valueOf(ball.getDeleted()));
        }
        catch (Exception ex) {
            // Any failure drops the partly built text so that no half-filled statement leaves this
            // method.
            ret = "";
        }

        return ret;
    }

    /**
     * Reads every remaining row of rs into a new Ball, reading columns by name. The list is typed
     * as Object but holds only Ball instances. A null argument gives an empty list, and an
     * exception ends the loop early but keeps the rows already built.
     */
    public static ArrayList<Object> read(AttrUtil attrutil, ResultSet rs) {
        ArrayList<Object> backarray = new ArrayList<>();

        if (attrutil==null) return backarray;
        if (rs == null) return backarray;
        try {
            // The cursor only moves forward here, so the caller must pass a ResultSet that has not
            // yet been read past the rows it wants.
            while (rs.next()) {
                Ball ball = new Ball();
                ball.setId(Otr.btt(rs.getString("id")));
                ball.setType(Otr.btt(rs.getString("balltype")));
                ball.setMatchkey(Otr.btt(rs.getString("matchkey")));
                ball.setMatchval(Otr.btt(rs.getString("matchval")));
                ball.setProp0(Otr.btt(rs.getString("prop0")));
                ball.setProp1(Otr.btt(rs.getString("prop1")));
                ball.setProp2(Otr.btt(rs.getString("prop2")));
                ball.setProp3(Otr.btt(rs.getString("prop3")));
                ball.setProp4(Otr.btt(rs.getString("prop4")));
                ball.setProp5(Otr.btt(rs.getString("prop5")));
                ball.setProp6(Otr.btt(rs.getString("prop6")));
                ball.setProp7(Otr.btt(rs.getString("prop7")));
                ball.setProp8(Otr.btt(rs.getString("prop8")));
                ball.setProp9(Otr.btt(rs.getString("prop9")));
                ball.setMessageid(Otr.btt(rs.getString("messageid")));
                ball.setSourcesysid(Otr.btt(rs.getString("sourcesysid")));
                ball.setUsage(Otr.btt(rs.getString("ballusage")));

                // When bttattr yields null, an empty Attr is set instead, so the ball's attr is
                // never left null.
                String jsontext = Otr.bttattr(rs.getString("attr"));
                if (jsontext!=null) ball.setAttr(attrutil.stringToAttr(jsontext));
                else ball.setAttr(new Attr());
                // The same rule as attr applies: a null JSON text gives an empty ArrayMultiMatch.
                jsontext = Otr.bttattr(rs.getString("multimatch"));
                if (jsontext!=null) ball.setMultimatch(attrutil.stringToArrayMultiMatch(jsontext));
                else ball.setMultimatch(new ArrayMultiMatch());

                // JDBC getLong returns 0 for SQL NULL, so a missing time becomes the epoch instant
                // rather than an error.
                ball.setCreated(Instant.ofEpochMilli(rs.getLong("created")));
                ball.setEventtime(Instant.ofEpochMilli(rs.getLong("eventtime")));
                ball.setFlags(Otr.btt(rs.getString("flags")));
                // JDBC getBoolean returns false for SQL NULL, so a missing flag reads as not
                // deleted.
                ball.setDeleted(rs.getBoolean("deleted"));
                ball.setLastmod(Instant.ofEpochMilli(rs.getLong("lastmod")));
                backarray.add(ball);
            }
        }
        catch (Exception e) {
            // rows read so far are kept
        }

        // On a failure partway through a row, that row is not added, because backarray.add is the
        // last step of each pass.
        return backarray;
    }

    /**
     * Builds a SELECT on ball from the filled form fields, ends it with LIMIT 1000, and returns ""
     * only for a null form. Each condition is added in its own try block. A failing condition is
     * rolled back to retsave, including its leading "AND ", and the query is still built from the
     * other conditions.
     */
    public static String getReadQueryByForm(ReportingBallsSelForm formi) {
        String ret = "SELECT * FROM ball WHERE ";
        boolean started = false;
        if (formi==null) return "";

        // Normalised copies go into a new form, so the caller's form is never changed by the
        // defaulting below.
        ReportingBallsSelForm form = new ReportingBallsSelForm();
        String wa1 = "", wa2 = "";

        String retsave = "";

        form.setAttrkey(Otr.tt(formi.getAttrkey()));
        form.setStoretype(Otr.tt(formi.getStoretype()));
        form.setBalltype(Otr.tt(formi.getBalltype()));
        form.setMatchkey(Otr.tt(formi.getMatchkey()));
        form.setMatchval(Otr.tt(formi.getMatchval()));
        form.setPropany(Otr.tt(formi.getPropany()));
        form.setProp0(Otr.tt(formi.getProp0()));
        form.setProp1(Otr.tt(formi.getProp1()));
        form.setProp2(Otr.tt(formi.getProp2()));
        form.setProp3(Otr.tt(formi.getProp3()));
        form.setProp4(Otr.tt(formi.getProp4()));
        form.setProp5(Otr.tt(formi.getProp5()));
        form.setProp6(Otr.tt(formi.getProp6()));
        form.setProp7(Otr.tt(formi.getProp7()));
        form.setProp8(Otr.tt(formi.getProp8()));
        form.setProp9(Otr.tt(formi.getProp9()));
        form.setAttrval(Otr.tt(formi.getAttrval()));
        form.setPlugin(Otr.tt(formi.getPlugin()));
        // Date strings and usage flags are copied unchanged. The equals calls on the date strings
        // further down run outside any try, so a null there throws to the caller.
        form.setCreatedfrom(formi.getCreatedfrom());
        form.setCreatedto(formi.getCreatedto());
        form.setEventtimefrom(formi.getEventtimefrom());
        form.setEventtimeto(formi.getEventtimeto());
        form.setUsagesingle(formi.getUsagesingle());
        form.setUsagesplit(formi.getUsagesplit());
        form.setUsagecontext(formi.getUsagecontext());
        form.setUsagemulti(formi.getUsagemulti());
        form.setUsagewakeup(formi.getUsagewakeup());

        // Matchkey and matchval only filter as a pair. If only one is given, the other becomes
        // "*", which turns into '%' below and matches any value. Key "order" with no value gives
        // matchkey = 'order' AND matchval LIKE '%'.
        if ((!form.getMatchkey().equals("")) && (form.getMatchval().equals("")))
            form.setMatchval("*");

        if ((!form.getMatchval().equals("")) && (form.getMatchkey().equals("")))
            form.setMatchkey("*");

        // A '*' in the form is the user's wildcard and becomes SQL '%'. When any '%' is present
        // the clause uses LIKE, otherwise '='. "ord*" becomes balltype LIKE 'ord%', and "order"
        // becomes balltype = 'order'.
        if (!form.getBalltype().equals("")) {
            // Saving ret before each clause lets the catch undo only that clause. started is set
            // last, so a failed clause also leaves started as it was.
            retsave = ret;
            try {
                wa1 = form.getBalltype();
                wa1 = wa1.replace("*", "%");
                if (wa1.contains("%")) ret = ret + "balltype LIKE 'XBALLTYPEX' ";
                else ret = ret + "balltype = 'XBALLTYPEX' ";
                ret = ret.replaceFirst("XBALLTYPEX", wa1);
                started = true;
            } catch (Exception ex) { ret = retsave;}
        }

        // After the defaulting above, both fields are either empty or set together. The two tests
        // sit in parentheses so they read as one condition beside the others.
        if ((!form.getMatchkey().equals("")) && (!form.getMatchval().equals(""))) {
            retsave = ret;
            try {
                if (started) ret = ret + "AND ";
                wa1 = form.getMatchkey();
                wa1 = wa1.replace("*", "%");
                wa2 = form.getMatchval();
                wa2 = wa2.replace("*", "%");
                ret = ret + "( ";
                if (wa1.contains("%")) ret = ret + "matchkey LIKE 'XMATCHKEYX' AND ";
                else ret = ret + "matchkey = 'XMATCHKEYX' AND ";
                ret = ret.replaceFirst("XMATCHKEYX",wa1);
                if (wa2.contains("%")) ret = ret + "matchval LIKE 'XMATCHVALX' ";
                else ret = ret + "matchval = 'XMATCHVALX' ";
                ret = ret.replaceFirst("XMATCHVALX",wa2);
                ret = ret + ") ";
                started = true;
            } catch (Exception ex) { ret = retsave;}
        }

        // A propany value is tested against all ten prop columns joined with OR, so a match in any
        // one column is enough. Because the single-prop fields sit in the else branch, they are
        // ignored whenever propany is set.
        if (!form.getPropany().equals("")) {
            retsave = ret;
            try {
                if (started) ret = ret + "AND ";
                wa1 = form.getPropany();
                wa1 = wa1.replace("*", "%");
                ret = ret + "( ";
                if (wa1.contains("%")) ret = ret + "prop0 LIKE 'XPROP0X' OR ";
                else ret = ret + "prop0 = 'XPROP0X' OR ";
                ret = ret.replaceFirst("XPROP0X",wa1);
                if (wa1.contains("%")) ret = ret + "prop1 LIKE 'XPROP1X' OR ";
                else ret = ret + "prop1 = 'XPROP1X' OR ";
                ret = ret.replaceFirst("XPROP1X",wa1);
                if (wa1.contains("%")) ret = ret + "prop2 LIKE 'XPROP2X' OR ";
                else ret = ret + "prop2 = 'XPROP2X' OR ";
                ret = ret.replaceFirst("XPROP2X",wa1);
                if (wa1.contains("%")) ret = ret + "prop3 LIKE 'XPROP3X' OR ";
                else ret = ret + "prop3 = 'XPROP3X' OR ";
                ret = ret.replaceFirst("XPROP3X",wa1);
                if (wa1.contains("%")) ret = ret + "prop4 LIKE 'XPROP4X' OR ";
                else ret = ret + "prop4 = 'XPROP4X' OR ";
                ret = ret.replaceFirst("XPROP4X",wa1);
                if (wa1.contains("%")) ret = ret + "prop5 LIKE 'XPROP5X' OR ";
                else ret = ret + "prop5 = 'XPROP5X' OR ";
                ret = ret.replaceFirst("XPROP5X",wa1);
                if (wa1.contains("%")) ret = ret + "prop6 LIKE 'XPROP6X' OR ";
                else ret = ret + "prop6 = 'XPROP6X' OR ";
                ret = ret.replaceFirst("XPROP6X",wa1);
                if (wa1.contains("%")) ret = ret + "prop7 LIKE 'XPROP7X' OR ";
                else ret = ret + "prop7 = 'XPROP7X' OR ";
                ret = ret.replaceFirst("XPROP7X",wa1);
                if (wa1.contains("%")) ret = ret + "prop8 LIKE 'XPROP8X' OR ";
                else ret = ret + "prop8 = 'XPROP8X' OR ";
                ret = ret.replaceFirst("XPROP8X",wa1);
                if (wa1.contains("%")) ret = ret + "prop9 LIKE 'XPROP9X' ";
                else ret = ret + "prop9 = 'XPROP9X' ";
                ret = ret.replaceFirst("XPROP9X",wa1);
                ret = ret + ") ";
                started = true;
            } catch (Exception ex) { ret = retsave;}
        }
        else {
            // Each filled single-prop field adds its own condition, joined with AND, so a row must
            // match every prop that was given.
            if (!form.getProp0().equals("")) {
                retsave = ret;
                try {
                    if (started) ret = ret + "AND ";
                    wa1 = form.getProp0();
                    wa1 = wa1.replace("*", "%");
                    if (wa1.contains("%")) ret = ret + "prop0 LIKE 'XPROP0X' ";
                    else ret = ret + "prop0 = 'XPROP0X' ";
                    ret = ret.replaceFirst("XPROP0X",wa1);
                    started = true;
                } catch (Exception ex) { ret = retsave;}
            }
            if (!form.getProp1().equals("")) {
                retsave = ret;
                try {
                    if (started) ret = ret + "AND ";
                    wa1 = form.getProp1();
                    wa1 = wa1.replace("*", "%");
                    if (wa1.contains("%")) ret = ret + "prop1 LIKE 'XPROP1X' ";
                    else ret = ret + "prop1 = 'XPROP1X' ";
                    ret = ret.replaceFirst("XPROP1X",wa1);
                    started = true;
                } catch (Exception ex) { ret = retsave;}
            }
            if (!form.getProp2().equals("")) {
                retsave = ret;
                try {
                    if (started) ret = ret + "AND ";
                    wa1 = form.getProp2();
                    wa1 = wa1.replace("*", "%");
                    if (wa1.contains("%")) ret = ret + "prop2 LIKE 'XPROP2X' ";
                    else ret = ret + "prop2 = 'XPROP2X' ";
                    ret = ret.replaceFirst("XPROP2X",wa1);
                    started = true;
                } catch (Exception ex) { ret = retsave;}
            }
            if (!form.getProp3().equals("")) {
                retsave = ret;
                try {
                    if (started) ret = ret + "AND ";
                    wa1 = form.getProp3();
                    wa1 = wa1.replace("*", "%");
                    if (wa1.contains("%")) ret = ret + "prop3 LIKE 'XPROP3X' ";
                    else ret = ret + "prop3 = 'XPROP3X' ";
                    ret = ret.replaceFirst("XPROP3X",wa1);
                    started = true;
                } catch (Exception ex) { ret = retsave;}
            }
            if (!form.getProp4().equals("")) {
                retsave = ret;
                try {
                    if (started) ret = ret + "AND ";
                    wa1 = form.getProp4();
                    wa1 = wa1.replace("*", "%");
                    if (wa1.contains("%")) ret = ret + "prop4 LIKE 'XPROP4X' ";
                    else ret = ret + "prop4 = 'XPROP4X' ";
                    ret = ret.replaceFirst("XPROP4X",wa1);
                    started = true;
                } catch (Exception ex) { ret = retsave;}
            }
            if (!form.getProp5().equals("")) {
                retsave = ret;
                try {
                    if (started) ret = ret + "AND ";
                    wa1 = form.getProp5();
                    wa1 = wa1.replace("*", "%");
                    if (wa1.contains("%")) ret = ret + "prop5 LIKE 'XPROP5X' ";
                    else ret = ret + "prop5 = 'XPROP5X' ";
                    ret = ret.replaceFirst("XPROP5X",wa1);
                    started = true;
                } catch (Exception ex) { ret = retsave;}
            }
            if (!form.getProp6().equals("")) {
                retsave = ret;
                try {
                    if (started) ret = ret + "AND ";
                    wa1 = form.getProp6();
                    wa1 = wa1.replace("*", "%");
                    if (wa1.contains("%")) ret = ret + "prop6 LIKE 'XPROP6X' ";
                    else ret = ret + "prop6 = 'XPROP6X' ";
                    ret = ret.replaceFirst("XPROP6X",wa1);
                    started = true;
                } catch (Exception ex) { ret = retsave;}
            }
            if (!form.getProp7().equals("")) {
                retsave = ret;
                try {
                    if (started) ret = ret + "AND ";
                    wa1 = form.getProp7();
                    wa1 = wa1.replace("*", "%");
                    if (wa1.contains("%")) ret = ret + "prop7 LIKE 'XPROP7X' ";
                    else ret = ret + "prop7 = 'XPROP7X' ";
                    ret = ret.replaceFirst("XPROP7X",wa1);
                    started = true;
                } catch (Exception ex) { ret = retsave;}
            }
            if (!form.getProp8().equals("")) {
                retsave = ret;
                try {
                    if (started) ret = ret + "AND ";
                    wa1 = form.getProp8();
                    wa1 = wa1.replace("*", "%");
                    if (wa1.contains("%")) ret = ret + "prop8 LIKE 'XPROP8X' ";
                    else ret = ret + "prop8 = 'XPROP8X' ";
                    ret = ret.replaceFirst("XPROP8X",wa1);
                    started = true;
                } catch (Exception ex) { ret = retsave;}
            }
            if (!form.getProp9().equals("")) {
                retsave = ret;
                try {
                    if (started) ret = ret + "AND ";
                    wa1 = form.getProp9();
                    wa1 = wa1.replace("*", "%");
                    if (wa1.contains("%")) ret = ret + "prop9 LIKE 'XPROP9X' ";
                    else ret = ret + "prop9 = 'XPROP9X' ";
                    ret = ret.replaceFirst("XPROP9X",wa1);
                    started = true;
                } catch (Exception ex) { ret = retsave;}
            }
        }

        // usage filter only when some, but not all, usages are selected
        if ((form.getUsagesingle()) || (form.getUsagemulti()) || (form.getUsagecontext()) || (form.getUsagesplit()) || (form.getUsagewakeup())) {
            // When all five usages are ticked, the filter would match every usage value that is
            // written, so no clause is added.
            if (!((form.getUsagesingle()) && (form.getUsagemulti()) && (form.getUsagecontext()) && (form.getUsagesplit()) && (form.getUsagewakeup()))) {
                retsave = ret;
                try {
                    if (started) ret = ret + "AND ";
                    ret = ret + "( ";

                    // usagestarted keeps "OR " from coming before the first term. With single and
                    // context ticked the text is ( ballusage = 'SINGLE' OR ballusage = 'CONTEXT'
                    // ).
                    boolean usagestarted = false;
                    if (form.getUsagesingle()) {
                        ret = ret + "ballusage = 'XBALLUSAGEX' ";
                        ret = ret.replaceFirst("XBALLUSAGEX","SINGLE");
                        usagestarted = true;
                    }
                    if (form.getUsagemulti()) {
                        if (usagestarted) ret = ret + "OR ";
                        ret = ret + "ballusage = 'XBALLUSAGEX' ";
                        ret = ret.replaceFirst("XBALLUSAGEX","MULTI");
                        usagestarted = true;
                    }
                    if (form.getUsagecontext()) {
                        if (usagestarted) ret = ret + "OR ";
                        ret = ret + "ballusage = 'XBALLUSAGEX' ";
                        ret = ret.replaceFirst("XBALLUSAGEX","CONTEXT");
                        usagestarted = true;
                    }
                    if (form.getUsagesplit()) {
                        if (usagestarted) ret = ret + "OR ";
                        ret = ret + "ballusage = 'XBALLUSAGEX' ";
                        ret = ret.replaceFirst("XBALLUSAGEX","SPLIT");
                        usagestarted = true;
                    }
                    if (form.getUsagewakeup()) {
                        if (usagestarted) ret = ret + "OR ";
                        ret = ret + "ballusage = 'XBALLUSAGEX' ";
                        ret = ret.replaceFirst("XBALLUSAGEX","WAKEUP");
                        usagestarted = true;
                    }

                    ret = ret + ") ";
                    started = true;
                } catch (Exception ex) { ret = retsave;}
            }
        }

        // With only a from time, rows must equal that exact time. With both times, the range
        // includes both ends. A to time without a from time is ignored.
        if (!form.getEventtimefrom().equals("")) {
            retsave = ret;
            try {
                if (started) ret = ret + "AND ";
                if (form.getEventtimeto().equals("")) {
                    // The converted value goes into the query unquoted. If the conversion throws,
                    // this clause is dropped through retsave.
                    wa1 = DateUtil.convertDateStringToLongString(form.getEventtimefrom());
                    ret = ret + "eventtime = XEVENTTIMEX ";
                    ret = ret.replaceFirst("XEVENTTIMEX",wa1);
                }
                else {
                    wa1 = DateUtil.convertDateStringToLongString(form.getEventtimefrom());
                    ret = ret + "eventtime >= XEVENTTIMEX AND ";
                    ret = ret.replaceFirst("XEVENTTIMEX",wa1);
                    wa2 = DateUtil.convertDateStringToLongString(form.getEventtimeto());
                    ret = ret + "eventtime <= XEVENTTIMEX ";
                    ret = ret.replaceFirst("XEVENTTIMEX",wa2);
                }
                started = true;
            } catch (Exception ex) { ret = retsave;}
        }

        // Created times follow the same rules as event times: from alone means equality, from and
        // to make an inclusive range, and to alone is ignored.
        if (!form.getCreatedfrom().equals("")) {
            retsave = ret;
            try {
                if (started) ret = ret + "AND ";
                if (form.getCreatedto().equals("")) {
                    wa1 = DateUtil.convertDateStringToLongString(form.getCreatedfrom());
                    ret = ret + "created = XCREATEDX ";
                    ret = ret.replaceFirst("XCREATEDX",wa1);
                }
                else {
                    wa1 = DateUtil.convertDateStringToLongString(form.getCreatedfrom());
                    ret = ret + "created >= XCREATEDX AND ";
                    ret = ret.replaceFirst("XCREATEDX",wa1);
                    wa2 = DateUtil.convertDateStringToLongString(form.getCreatedto());
                    ret = ret + "created <= XCREATEDX ";
                    ret = ret.replaceFirst("XCREATEDX",wa2);
                }
                started = true;
            } catch (Exception ex) { ret = retsave;}
        }

        // Every query ends with LIMIT 1000. When no condition was added, balltype LIKE '%' fills
        // the WHERE so the statement stays complete. A form with only balltype "ord*" yields
        // SELECT * FROM ball WHERE balltype LIKE 'ord%' LIMIT 1000;
        if (started) ret = ret + "LIMIT 1000;";
        else ret = ret + "balltype LIKE '%' LIMIT 1000;";

        return ret;
    }
}
