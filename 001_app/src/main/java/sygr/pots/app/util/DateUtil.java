package sygr.pots.app.util;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/**
 * Date conversions. Times are read as UTC, as the rule code writes them.
 */
public class DateUtil {

	private static final DateTimeFormatter[] DATETIMES = {
		DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"),
		DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"),
		DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"),
		DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm")
	};

	/**
	 * A date ("yyyy-MM-dd") or date and time ("yyyy-MM-dd HH:mm[:ss]", also with 'T') as the text of
	 * its epoch milliseconds. Any other text throws IllegalArgumentException.
	 */
	public static String convertDateStringToLongString(String s) {
		if (s == null) throw new IllegalArgumentException("no date");
		String t = s.trim();
		for (DateTimeFormatter f : DATETIMES) {
			try {
				return String.valueOf(LocalDateTime.parse(t, f).toInstant(ZoneOffset.UTC).toEpochMilli());
			} catch (Exception e) {
			}
		}
		try {
			return String.valueOf(LocalDate.parse(t).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli());
		} catch (Exception e) {
			throw new IllegalArgumentException("not a date: " + s);
		}
	}

	/**
	 * The expiry part of a registration key, "yyyyMMdd" or "yyyy-MM-dd", as the start of that day
	 * (UTC); null when it is neither.
	 */
	public static Instant regexpiryToInstant(String s, LogUtil logg) {
		if (s == null) return null;
		try {
			String t = s.trim();
			LocalDate d = t.contains("-") ? LocalDate.parse(t) : LocalDate.parse(t, DateTimeFormatter.BASIC_ISO_DATE);
			return d.atStartOfDay().toInstant(ZoneOffset.UTC);
		} catch (Exception e) {
			if (logg != null) logg.min("Registration: expiry text is not a date: " + s);
			return null;
		}
	}
}
