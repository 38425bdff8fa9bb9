package sygr.pots.extensions;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Header row for a report list: thirty column captions h00 to h29, the columns to sort by, and a
 * column count. Every String accessor maps null to "", so no getter ever returns null.
 */
public class ReportingListHeader implements Serializable{

    /**
     * All thirty captions start as "" rather than null, so a caption that was never set shows as
     * an empty string.
     */
    private String h00 = "";
    private String h01 = "";
    private String h02 = "";
    private String h03 = "";
    private String h04 = "";
    private String h05 = "";
    private String h06 = "";
    private String h07 = "";
    private String h08 = "";
    private String h09 = "";
    private String h10 = "";
    private String h11 = "";
    private String h12 = "";
    private String h13 = "";
    private String h14 = "";
    private String h15 = "";
    private String h16 = "";
    private String h17 = "";
    private String h18 = "";
    private String h19 = "";
    private String h20 = "";
    private String h21 = "";
    private String h22 = "";
    private String h23 = "";
    private String h24 = "";
    private String h25 = "";
    private String h26 = "";
    private String h27 = "";
    private String h28 = "";
    private String h29 = "";
    
    /**
     * Column numbers use the encoding read by ReportingListItem.compareColumn: 0 to 29 sort
     * ascending, -1 to -29 sort descending, and -99 sorts column 0 descending. The order of
     * entries is their priority.
     */
    private ArrayList<Integer> sortcolumns = new ArrayList();
    /**
     * Nothing checks maxcol against the thirty caption fields or against sortcolumns. It is stored
     * as given and defaults to 0.
     */
    private int maxcol = 0;
    
    /**
     * @return the h00
     */
    public String getH00() {
        // Deserialization writes fields directly and bypasses the setters, so a field can still be
        // null. Each getter repeats the null check for that case.
        return h00 == null ? "" : h00;
    }

    /**
     * @return the h01
     */
    public String getH01() {
        return h01 == null ? "" : h01;
    }

    /**
     * @return the h02
     */
    public String getH02() {
        return h02 == null ? "" : h02;
    }

    /**
     * @return the h03
     */
    public String getH03() {
        return h03 == null ? "" : h03;
    }

    /**
     * @return the h04
     */
    public String getH04() {
        return h04 == null ? "" : h04;
    }

    /**
     * @return the h05
     */
    public String getH05() {
        return h05 == null ? "" : h05;
    }

    /**
     * @return the h06
     */
    public String getH06() {
        return h06 == null ? "" : h06;
    }

    /**
     * @return the h07
     */
    public String getH07() {
        return h07 == null ? "" : h07;
    }

    /**
     * @return the h08
     */
    public String getH08() {
        return h08 == null ? "" : h08;
    }

    /**
     * @return the h09
     */
    public String getH09() {
        return h09 == null ? "" : h09;
    }

    /**
     * @return the h10
     */
    public String getH10() {
        return h10 == null ? "" : h10;
    }

    /**
     * @return the h11
     */
    public String getH11() {
        return h11 == null ? "" : h11;
    }

    /**
     * @return the h12
     */
    public String getH12() {
        return h12 == null ? "" : h12;
    }

    /**
     * @return the h13
     */
    public String getH13() {
        return h13 == null ? "" : h13;
    }

    /**
     * @return the h14
     */
    public String getH14() {
        return h14 == null ? "" : h14;
    }

    /**
     * @return the h15
     */
    public String getH15() {
        return h15 == null ? "" : h15;
    }

    /**
     * @return the h16
     */
    public String getH16() {
        return h16 == null ? "" : h16;
    }

    /**
     * @return the h17
     */
    public String getH17() {
        return h17 == null ? "" : h17;
    }

    /**
     * @return the h18
     */
    public String getH18() {
        return h18 == null ? "" : h18;
    }

    /**
     * @return the h19
     */
    public String getH19() {
        return h19 == null ? "" : h19;
    }

    /**
     * @return the h20
     */
    public String getH20() {
        return h20 == null ? "" : h20;
    }

    /**
     * @return the h21
     */
    public String getH21() {
        return h21 == null ? "" : h21;
    }

    /**
     * @return the h22
     */
    public String getH22() {
        return h22 == null ? "" : h22;
    }

    /**
     * @return the h23
     */
    public String getH23() {
        return h23 == null ? "" : h23;
    }

    /**
     * @return the h24
     */
    public String getH24() {
        return h24 == null ? "" : h24;
    }

    /**
     * @return the h25
     */
    public String getH25() {
        return h25 == null ? "" : h25;
    }

    /**
     * @return the h26
     */
    public String getH26() {
        return h26 == null ? "" : h26;
    }

    /**
     * @return the h27
     */
    public String getH27() {
        return h27 == null ? "" : h27;
    }

    /**
     * @return the h28
     */
    public String getH28() {
        return h28 == null ? "" : h28;
    }

    /**
     * @return the h29
     */
    public String getH29() {
        return h29 == null ? "" : h29;
    }

    /**
     * @param h00 the h00 to set
     */
    public void setH00(String h00) {
        // Null is stored as "". After construction, only deserialization can leave a caption field
        // null.
        this.h00 = (h00 == null) ? "" : h00;
    }

    /**
     * @param h01 the h01 to set
     */
    public void setH01(String h01) {
        this.h01 = (h01 == null) ? "" : h01;
    }

    /**
     * @param h02 the h02 to set
     */
    public void setH02(String h02) {
        this.h02 = (h02 == null) ? "" : h02;
    }

    /**
     * @param h03 the h03 to set
     */
    public void setH03(String h03) {
        this.h03 = (h03 == null) ? "" : h03;
    }

    /**
     * @param h04 the h04 to set
     */
    public void setH04(String h04) {
        this.h04 = (h04 == null) ? "" : h04;
    }

    /**
     * @param h05 the h05 to set
     */
    public void setH05(String h05) {
        this.h05 = (h05 == null) ? "" : h05;
    }

    /**
     * @param h06 the h06 to set
     */
    public void setH06(String h06) {
        this.h06 = (h06 == null) ? "" : h06;
    }

    /**
     * @param h07 the h07 to set
     */
    public void setH07(String h07) {
        this.h07 = (h07 == null) ? "" : h07;
    }

    /**
     * @param h08 the h08 to set
     */
    public void setH08(String h08) {
        this.h08 = (h08 == null) ? "" : h08;
    }

    /**
     * @param h09 the h09 to set
     */
    public void setH09(String h09) {
        this.h09 = (h09 == null) ? "" : h09;
    }

    /**
     * @param h10 the h10 to set
     */
    public void setH10(String h10) {
        this.h10 = (h10 == null) ? "" : h10;
    }

    /**
     * @param h11 the h11 to set
     */
    public void setH11(String h11) {
        this.h11 = (h11 == null) ? "" : h11;
    }

    /**
     * @param h12 the h12 to set
     */
    public void setH12(String h12) {
        this.h12 = (h12 == null) ? "" : h12;
    }

    /**
     * @param h13 the h13 to set
     */
    public void setH13(String h13) {
        this.h13 = (h13 == null) ? "" : h13;
    }

    /**
     * @param h14 the h14 to set
     */
    public void setH14(String h14) {
        this.h14 = (h14 == null) ? "" : h14;
    }

    /**
     * @param h15 the h15 to set
     */
    public void setH15(String h15) {
        this.h15 = (h15 == null) ? "" : h15;
    }

    /**
     * @param h16 the h16 to set
     */
    public void setH16(String h16) {
        this.h16 = (h16 == null) ? "" : h16;
    }

    /**
     * @param h17 the h17 to set
     */
    public void setH17(String h17) {
        this.h17 = (h17 == null) ? "" : h17;
    }

    /**
     * @param h18 the h18 to set
     */
    public void setH18(String h18) {
        this.h18 = (h18 == null) ? "" : h18;
    }

    /**
     * @param h19 the h19 to set
     */
    public void setH19(String h19) {
        this.h19 = (h19 == null) ? "" : h19;
    }

    /**
     * @param h20 the h20 to set
     */
    public void setH20(String h20) {
        this.h20 = (h20 == null) ? "" : h20;
    }

    /**
     * @param h21 the h21 to set
     */
    public void setH21(String h21) {
        this.h21 = (h21 == null) ? "" : h21;
    }

    /**
     * @param h22 the h22 to set
     */
    public void setH22(String h22) {
        this.h22 = (h22 == null) ? "" : h22;
    }

    /**
     * @param h23 the h23 to set
     */
    public void setH23(String h23) {
        this.h23 = (h23 == null) ? "" : h23;
    }

    /**
     * @param h24 the h24 to set
     */
    public void setH24(String h24) {
        this.h24 = (h24 == null) ? "" : h24;
    }

    /**
     * @param h25 the h25 to set
     */
    public void setH25(String h25) {
        this.h25 = (h25 == null) ? "" : h25;
    }

    /**
     * @param h26 the h26 to set
     */
    public void setH26(String h26) {
        this.h26 = (h26 == null) ? "" : h26;
    }

    /**
     * @param h27 the h27 to set
     */
    public void setH27(String h27) {
        this.h27 = (h27 == null) ? "" : h27;
    }

    /**
     * @param h28 the h28 to set
     */
    public void setH28(String h28) {
        this.h28 = (h28 == null) ? "" : h28;
    }

    /**
     * @param h29 the h29 to set
     */
    public void setH29(String h29) {
        this.h29 = (h29 == null) ? "" : h29;
    }

    /**
     * @return the sortcolumns
     */
    public ArrayList<Integer> getSortcolumns() {
        // When the field is null, each call returns a new empty list. Entries added to that list
        // are lost, so use setSortcolumns to keep a list.
        return sortcolumns == null ?  new ArrayList() : sortcolumns;
    }

    /**
     * @param sortcolumns the sortcolumns to set
     */
    public void setSortcolumns(ArrayList<Integer> sortcolumns) {
        // The caller's list is stored by reference, not copied. Later changes made through either
        // reference are visible here.
        this.sortcolumns = (sortcolumns == null) ?  new ArrayList() : sortcolumns;
    }

    /**
     * @return the maxcol
     */
    public int getMaxcol() {
        return maxcol;
    }

    /**
     * @param maxcol the maxcol to set
     */
    public void setMaxcol(int maxcol) {
        // Any int is accepted, including zero and negative values.
        this.maxcol = maxcol;
    }
    
    
}
