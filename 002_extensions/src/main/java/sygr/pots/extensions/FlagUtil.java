package sygr.pots.extensions;

/**
* FlagUtil - Reads and writes the flags string of Pots and Balls.
* 
* A flags string holds one flag per position: '1' means set, any other
* character (or a position beyond the end of the string) means not set.
* Position 0 is collaborative, positions 1 to 10 are type A to type J,
* position 11 is the sync flag of a Ball.
*
*/
public class FlagUtil {

    // Number of positions in a new flags string
    private static final int FLAGCOUNT = 20;

    // Positions
    private static final int POSCOLLABORATIVE = 0;
    private static final int POSTYPEA = 1;
    private static final int POSTYPEB = 2;
    private static final int POSTYPEC = 3;
    private static final int POSTYPED = 4;
    private static final int POSTYPEE = 5;
    private static final int POSTYPEF = 6;
    private static final int POSTYPEG = 7;
    private static final int POSTYPEH = 8;
    private static final int POSTYPEI = 9;
    private static final int POSTYPEJ = 10;
    private static final int POSSYNC = 11;

    // Not to be instantiated
    private FlagUtil() {
    }

    /**
    * Initial flags string: every flag not set.
    * 
    * @return A new flags string
    */
    public static String getIniFlags() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < FLAGCOUNT; i++) sb.append('0');
        return sb.toString();
    }

    // Read one position
    private static boolean isFlag(String flags, int pos) {
        if (flags == null || pos < 0 || pos >= flags.length()) return false;
        return flags.charAt(pos) == '1';
    }

    // Write one position, filling a short or null string with '0' up to the position
    private static String setFlag(String flags, int pos, boolean b) {
        StringBuilder sb = new StringBuilder(flags == null ? "" : flags);
        while (sb.length() < Math.max(FLAGCOUNT, pos + 1)) sb.append('0');
        sb.setCharAt(pos, b ? '1' : '0');
        return sb.toString();
    }

    // Setters: return the changed flags string

    public static String setCollaborative(String flags, boolean b) {
        return setFlag(flags, POSCOLLABORATIVE, b);
    }

    public static String setTypeA(String flags, boolean b) {
        return setFlag(flags, POSTYPEA, b);
    }

    public static String setTypeB(String flags, boolean b) {
        return setFlag(flags, POSTYPEB, b);
    }

    public static String setTypeC(String flags, boolean b) {
        return setFlag(flags, POSTYPEC, b);
    }

    public static String setTypeD(String flags, boolean b) {
        return setFlag(flags, POSTYPED, b);
    }

    public static String setTypeE(String flags, boolean b) {
        return setFlag(flags, POSTYPEE, b);
    }

    public static String setTypeF(String flags, boolean b) {
        return setFlag(flags, POSTYPEF, b);
    }

    public static String setTypeG(String flags, boolean b) {
        return setFlag(flags, POSTYPEG, b);
    }

    public static String setTypeH(String flags, boolean b) {
        return setFlag(flags, POSTYPEH, b);
    }

    public static String setTypeI(String flags, boolean b) {
        return setFlag(flags, POSTYPEI, b);
    }

    public static String setTypeJ(String flags, boolean b) {
        return setFlag(flags, POSTYPEJ, b);
    }

    public static String setSync(String flags, boolean b) {
        return setFlag(flags, POSSYNC, b);
    }

    // Getters

    public static boolean isCollaborative(String flags) {
        return isFlag(flags, POSCOLLABORATIVE);
    }

    public static boolean isTypeA(String flags) {
        return isFlag(flags, POSTYPEA);
    }

    public static boolean isTypeB(String flags) {
        return isFlag(flags, POSTYPEB);
    }

    public static boolean isTypeC(String flags) {
        return isFlag(flags, POSTYPEC);
    }

    public static boolean isTypeD(String flags) {
        return isFlag(flags, POSTYPED);
    }

    public static boolean isTypeE(String flags) {
        return isFlag(flags, POSTYPEE);
    }

    public static boolean isTypeF(String flags) {
        return isFlag(flags, POSTYPEF);
    }

    public static boolean isTypeG(String flags) {
        return isFlag(flags, POSTYPEG);
    }

    public static boolean isTypeH(String flags) {
        return isFlag(flags, POSTYPEH);
    }

    public static boolean isTypeI(String flags) {
        return isFlag(flags, POSTYPEI);
    }

    public static boolean isTypeJ(String flags) {
        return isFlag(flags, POSTYPEJ);
    }

    public static boolean isSync(String flags) {
        return isFlag(flags, POSSYNC);
    }
}
