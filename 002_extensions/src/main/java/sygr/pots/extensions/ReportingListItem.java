/*
 * ReportingListItem holds one report row: thirty text cells (c00 to c29) plus a storetype and an
 * id, each kept non-null because every setter turns null into "" and every getter returns "" for
 * null. Rows are ordered by compareTo, which walks a list of column codes taken from the item it
 * is compared against. It passes each code to compareColumn and stops at the first column that
 * differs. Codes 0 to 29 sort a cell ascending, -1 to -29 sort the same cell descending, and -99
 * sorts cell 0 descending.
 */
package sygr.pots.extensions;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Two rows compare as 0 whenever every listed sort column matches, even if their other cells,
 * storetype or id differ.
 */
public class ReportingListItem implements Comparable<ReportingListItem>, Serializable {
    
    /**
     * Cells are compared as text with String.compareTo, so numeric text orders character by
     * character: "10" sorts before "9" because '1' (49) minus '9' (57) gives -8.
     */
    private String c00 = "";
    private String c01 = "";
    private String c02 = "";
    private String c03 = "";
    private String c04 = "";
    private String c05 = "";
    private String c06 = "";
    private String c07 = "";
    private String c08 = "";
    private String c09 = "";
    private String c10 = "";
    private String c11 = "";
    private String c12 = "";
    private String c13 = "";
    private String c14 = "";
    private String c15 = "";
    private String c16 = "";
    private String c17 = "";
    private String c18 = "";
    private String c19 = "";
    private String c20 = "";
    private String c21 = "";
    private String c22 = "";
    private String c23 = "";
    private String c24 = "";
    private String c25 = "";
    private String c26 = "";
    private String c27 = "";
    private String c28 = "";
    private String c29 = "";
    /**
     * Neither storetype nor id is read by compareTo or compareColumn, so they never affect
     * ordering.
     */
    private String storetype = "";
    private String id = "";
    
    /**
     * Column codes used when another item is compared against this one; an empty list makes this
     * item equal to every row.
     */
    private ArrayList<Integer> sortcolumns = new ArrayList();

    /**
     * Returning "" for null means compareColumn always calls String.compareTo on a non-null
     * receiver and argument, so a cell never causes a NullPointerException during sorting.
     */
    public String getC00() {
        return c00 == null ? "" : c00;
    }

    public String getC01() {
        return c01 == null ? "" : c01;
    }

    public String getC02() {
        return c02 == null ? "" : c02;
    }

    public String getC03() {
        return c03 == null ? "" : c03;
    }

    public String getC04() {
        return c04 == null ? "" : c04;
    }

    public String getC05() {
        return c05 == null ? "" : c05;
    }

    public String getC06() {
        return c06 == null ? "" : c06;
    }

    public String getC07() {
        return c07 == null ? "" : c07;
    }

    public String getC08() {
        return c08 == null ? "" : c08;
    }

    public String getC09() {
        return c09 == null ? "" : c09;
    }

    public String getC10() {
        return c10 == null ? "" : c10;
    }

    public String getC11() {
        return c11 == null ? "" : c11;
    }

    public String getC12() {
        return c12 == null ? "" : c12;
    }

    public String getC13() {
        return c13 == null ? "" : c13;
    }

    public String getC14() {
        return c14 == null ? "" : c14;
    }

    public String getC15() {
        return c15 == null ? "" : c15;
    }

    public String getC16() {
        return c16 == null ? "" : c16;
    }

    public String getC17() {
        return c17 == null ? "" : c17;
    }

    public String getC18() {
        return c18 == null ? "" : c18;
    }

    public String getC19() {
        return c19 == null ? "" : c19;
    }

    public String getC20() {
        return c20 == null ? "" : c20;
    }

    public String getC21() {
        return c21 == null ? "" : c21;
    }

    public String getC22() {
        return c22 == null ? "" : c22;
    }

    public String getC23() {
        return c23 == null ? "" : c23;
    }

    public String getC24() {
        return c24 == null ? "" : c24;
    }

    public String getC25() {
        return c25 == null ? "" : c25;
    }

    public String getC26() {
        return c26 == null ? "" : c26;
    }

    public String getC27() {
        return c27 == null ? "" : c27;
    }

    public String getC28() {
        return c28 == null ? "" : c28;
    }

    public String getC29() {
        return c29 == null ? "" : c29;
    }

    /**
     * A null or cleared cell is stored as "", which compares less than any non-empty string, so
     * with an ascending code empty cells come first, and with a descending code they come last.
     */
    public void setC00(String c00) {
        this.c00 = (c00==null) ? "" : c00;
    }

    public void setC01(String c01) {
        this.c01 = (c01==null) ? "" : c01;
    }

    public void setC02(String c02) {
        this.c02 = (c02==null) ? "" : c02;
    }

    public void setC03(String c03) {
        this.c03 = (c03==null) ? "" : c03;
    }

    public void setC04(String c04) {
        this.c04 = (c04==null) ? "" : c04;
    }

    public void setC05(String c05) {
        this.c05 = (c05==null) ? "" : c05;
    }

    public void setC06(String c06) {
        this.c06 = (c06==null) ? "" : c06;
    }

    public void setC07(String c07) {
        this.c07 = (c07==null) ? "" : c07;
    }

    public void setC08(String c08) {
        this.c08 = (c08==null) ? "" : c08;
    }

    public void setC09(String c09) {
        this.c09 = (c09==null) ? "" : c09;
    }

    public void setC10(String c10) {
        this.c10 = (c10==null) ? "" : c10;
    }

    public void setC11(String c11) {
        this.c11 = (c11==null) ? "" : c11;
    }

    public void setC12(String c12) {
        this.c12 = (c12==null) ? "" : c12;
    }

    public void setC13(String c13) {
        this.c13 = (c13==null) ? "" : c13;
    }

    public void setC14(String c14) {
        this.c14 = (c14==null) ? "" : c14;
    }

    public void setC15(String c15) {
        this.c15 = (c15==null) ? "" : c15;
    }

    public void setC16(String c16) {
        this.c16 = (c16==null) ? "" : c16;
    }

    public void setC17(String c17) {
        this.c17 = (c17==null) ? "" : c17;
    }

    public void setC18(String c18) {
        this.c18 = (c18==null) ? "" : c18;
    }

    public void setC19(String c19) {
        this.c19 = (c19==null) ? "" : c19;
    }

    public void setC20(String c20) {
        this.c20 = (c20==null) ? "" : c20;
    }

    public void setC21(String c21) {
        this.c21 = (c21==null) ? "" : c21;
    }

    public void setC22(String c22) {
        this.c22 = (c22==null) ? "" : c22;
    }

    public void setC23(String c23) {
        this.c23 = (c23==null) ? "" : c23;
    }

    public void setC24(String c24) {
        this.c24 = (c24==null) ? "" : c24;
    }

    public void setC25(String c25) {
        this.c25 = (c25==null) ? "" : c25;
    }

    public void setC26(String c26) {
        this.c26 = (c26==null) ? "" : c26;
    }

    public void setC27(String c27) {
        this.c27 = (c27==null) ? "" : c27;
    }

    public void setC28(String c28) {
        this.c28 = (c28==null) ? "" : c28;
    }

    public void setC29(String c29) {
        this.c29 = (c29==null) ? "" : c29;
    }
    
    public String getStoretype() {
        return storetype == null ? "" : storetype;
    }

    public void setStoretype(String storetype) {
        this.storetype = (storetype==null) ? "" : storetype;
    }

    public String getId() {
        return id == null ? "" : id;
    }

    public void setId(String id) {
        this.id = (id==null) ? "" : id;
    }

    /**
     * @return the sortcolumns
     */
    public ArrayList<Integer> getSortcolumns() {
        // Returns the stored list itself rather than a copy, so a caller that adds or removes
        // codes changes how later comparisons against this item behave. A fresh empty list is made
        // only when the field is null.
        return sortcolumns == null ? new ArrayList() : sortcolumns;
    }

    /**
     * @param sortcolumns the sortcolumns to set
     */
    public void setSortcolumns(ArrayList<Integer> sortcolumns) {
        // Keeps the caller's list reference, so one list handed to every row lets a single edit
        // re-order the whole set consistently.
        this.sortcolumns = (sortcolumns == null) ? new ArrayList() : sortcolumns;
    }

    @Override
    public int compareTo(ReportingListItem itm)
    {
        int res = 0;
        
        // A null argument compares as equal instead of throwing.
        if (itm == null)
        {
            return res;
        }
        
        // With no sort codes every pair compares as 0, so a stable sort leaves the rows in their
        // input order.
        if (itm.getSortcolumns() == null || itm.getSortcolumns().size() == 0)
        {
            return res;
        }
        
        // Only the argument's codes are consulted, so a.compareTo(b) uses b's list and
        // b.compareTo(a) uses a's. The two calls are mirror images only when both items carry the
        // same codes.
        for(Integer column : itm.getSortcolumns())
        {
            // Example with codes [2, -5]: if both c02 values are "A" the result is 0 and the loop
            // goes on. Then c05 "x" against "y" gives -1, which the -5 code negates to 1, and the
            // loop breaks with 1.
            res = this.compareColumn(column, itm);
            
            if (res != 0)
            {
                break;
            }
        }
        
        return res;
    }

    /**
     * Maps one column code to a cell comparison between this row and itm. A positive result means
     * this row sorts after itm.
     */
    private int compareColumn(Integer column, ReportingListItem itm) {
        
        if (itm == null)
        {
            return 0;
        }
        // The Integer is unboxed here, so a null entry in the sort list throws
        // NullPointerException.
        switch(column.intValue())
        {
            // Codes 0 to 29 compare the matching cell in ascending order.
            case 0:
                return this.getC00().compareTo(itm.getC00());
            case 1:
                return this.getC01().compareTo(itm.getC01());
            case 2:
                return this.getC02().compareTo(itm.getC02());
            case 3:
                return this.getC03().compareTo(itm.getC03());
            case 4:
                return this.getC04().compareTo(itm.getC04());
            case 5:
                return this.getC05().compareTo(itm.getC05());
            case 6:
                return this.getC06().compareTo(itm.getC06());
            case 7:
                return this.getC07().compareTo(itm.getC07());
            case 8:
                return this.getC08().compareTo(itm.getC08());
            case 9:
                return this.getC09().compareTo(itm.getC09());
            case 10:
                return this.getC10().compareTo(itm.getC10());
            case 11:
                return this.getC11().compareTo(itm.getC11());
            case 12:
                return this.getC12().compareTo(itm.getC12());
            case 13:
                return this.getC13().compareTo(itm.getC13());
            case 14:
                return this.getC14().compareTo(itm.getC14());
            case 15:
                return this.getC15().compareTo(itm.getC15());
            case 16:
                return this.getC16().compareTo(itm.getC16());
            case 17:
                return this.getC17().compareTo(itm.getC17());
            case 18:
                return this.getC18().compareTo(itm.getC18());
            case 19:
                return this.getC19().compareTo(itm.getC19());
            case 20:
                return this.getC20().compareTo(itm.getC20());
            case 21:
                return this.getC21().compareTo(itm.getC21());
            case 22:
                return this.getC22().compareTo(itm.getC22());
            case 23:
                return this.getC23().compareTo(itm.getC23());
            case 24:
                return this.getC24().compareTo(itm.getC24());
            case 25:
                return this.getC25().compareTo(itm.getC25());
            case 26:
                return this.getC26().compareTo(itm.getC26());
            case 27:
                return this.getC27().compareTo(itm.getC27());
            case 28:
                return this.getC28().compareTo(itm.getC28());
            case 29:
                return this.getC29().compareTo(itm.getC29());
            // Negative codes compare the same cell as their absolute value and subtract the result
            // from 0 to reverse it. For example, c01 "a" against "b" gives -1, which -1 turns into
            // 1, so "a" sorts after "b".
            case -1:
                return 0 - this.getC01().compareTo(itm.getC01());
            case -2:
                return 0 - this.getC02().compareTo(itm.getC02());
            case -3:
                return 0 - this.getC03().compareTo(itm.getC03());
            case -4:
                return 0 - this.getC04().compareTo(itm.getC04());
            case -5:
                return 0 - this.getC05().compareTo(itm.getC05());
            case -6:
                return 0 - this.getC06().compareTo(itm.getC06());
            case -7:
                return 0 - this.getC07().compareTo(itm.getC07());
            // Cell 0 cannot be reversed with -0, because -0 equals 0 and would sort ascending, so
            // -99 is the code for descending on c00. Where this case sits among the labels does
            // not change which case matches.
            case -99:
                return 0 - this.getC00().compareTo(itm.getC00());    
            case -8:
                return 0 - this.getC08().compareTo(itm.getC08());
            case -9:
                return 0 - this.getC09().compareTo(itm.getC09());
            case -10:
                return 0 - this.getC10().compareTo(itm.getC10());
            case -11:
                return 0 - this.getC11().compareTo(itm.getC11());
            case -12:
                return 0 - this.getC12().compareTo(itm.getC12());
            case -13:
                return 0 - this.getC13().compareTo(itm.getC13());
            case -14:
                return 0 - this.getC14().compareTo(itm.getC14());
            case -15:
                return 0 - this.getC15().compareTo(itm.getC15());
            case -16:
                return 0 - this.getC16().compareTo(itm.getC16());
            case -17:
                return 0 - this.getC17().compareTo(itm.getC17());
            case -18:
                return 0 - this.getC18().compareTo(itm.getC18());
            case -19:
                return 0 - this.getC19().compareTo(itm.getC19());
            case -20:
                return 0 - this.getC20().compareTo(itm.getC20());
            case -21:
                return 0 - this.getC21().compareTo(itm.getC21());
            case -22:
                return 0 - this.getC22().compareTo(itm.getC22());
            case -23:
                return 0 - this.getC23().compareTo(itm.getC23());
            case -24:
                return 0 - this.getC24().compareTo(itm.getC24());
            case -25:
                return 0 - this.getC25().compareTo(itm.getC25());
            case -26:
                return 0 - this.getC26().compareTo(itm.getC26());
            case -27:
                return 0 - this.getC27().compareTo(itm.getC27());
            case -28:
                return 0 - this.getC28().compareTo(itm.getC28());
            case -29:
                return 0 - this.getC29().compareTo(itm.getC29());
        }
        
        // Any code not listed above, such as 30, -30 or -100, compares as equal, so compareTo
        // moves on to the next code.
        return 0;
    
    }
}
