package sygr.pots.app.util;

/**
 * Text conversions for the SQL texts and the URLs. tt ("to table") makes a value safe inside a
 * quoted SQL string literal and as the replacement text of String.replaceFirst, into which the
 * sqlm utils put it; btt ("back to text") is its counterpart for a value read from the database.
 * tourl/fromurl carry any text in one URL path segment.
 */
public class Otr {

	/**
	 * Never null: null becomes "".
	 */
	public static String tt(String s) {
		if (s == null) return "";
		// SQL: backslash and quote escaped; replaceFirst: backslash and dollar escaped
		String sql = s.replace("\\", "\\\\").replace("'", "\\'");
		return sql.replace("\\", "\\\\").replace("$", "\\$");
	}

	/**
	 * As tt, after cutting the text to maxlen characters.
	 */
	public static String tt(String s, int maxlen) {
		if (s == null) return "";
		if (maxlen >= 0 && s.length() > maxlen) s = s.substring(0, maxlen);
		return tt(s);
	}

	/**
	 * The attribute (JSON) columns are converted as any other text.
	 */
	public static String ttattr(String s, int maxlen) {
		return tt(s, maxlen);
	}

	/**
	 * A value read from the database; null becomes "".
	 */
	public static String btt(String s) {
		if (s == null) return "";
		return s;
	}

	/**
	 * An attribute (JSON) value read from the database; null stays null, so the caller can tell a
	 * missing value.
	 */
	public static String bttattr(String s) {
		return s;
	}

	/**
	 * True when the name holds only letters, digits, blanks, '_', '-' and '.'; these names become
	 * parts of URLs, file names and database names.
	 */
	public static boolean valid(String s) {
		if (s == null) return false;
		return s.matches("[\\p{L}\\p{N} _.\\-]*");
	}

	/**
	 * Every character outside [A-Za-z0-9_.-] is written as '~' and four hex digits, so the result
	 * passes a URL path segment unchanged.
	 */
	public static String tourl(String s) {
		if (s == null) return "";
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_' || c == '.' || c == '-') sb.append(c);
			else sb.append(String.format("~%04x", (int) c));
		}
		return sb.toString();
	}

	/**
	 * Reverses tourl; a text without escapes comes back unchanged.
	 */
	public static String fromurl(String s) {
		if (s == null) return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '~' && i + 4 < s.length()) {
				try {
					sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
					i += 4;
					continue;
				} catch (NumberFormatException e) {
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
