package sygr.pots.app.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Display texts of the web pages and of the check messages. The texts are read from
 * texts.properties on the class path, once, on the first call. A key without a text is returned
 * as it is, so a missing text shows up on the page instead of an empty field.
 */
public class TextUtil {

	private static final String TEXTFILE = "texts.properties";

	/**
	 * The texts are loaded when this holder class is first used. The JVM initializes a class only
	 * once and under a lock, so the loading is lazy and thread-safe without explicit locking.
	 */
	private static final class Holder {
		static final Properties TEXTS = load();
	}

	/**
	 * Returns the text for a key. For example, text("LOGINHEADER") gives the login page header,
	 * while text("NOSUCHKEY") gives "NOSUCHKEY". A null key returns null.
	 */
	public static String text(String key) {
		if (key == null) {
			return key;
		}
		String value = Holder.TEXTS.getProperty(key);
		if (value == null) {
			return key;
		}
		return value;
	}

	/**
	 * Reads the text file as UTF-8. A missing or unreadable file gives an empty set of texts, so
	 * every key is then returned as it is.
	 */
	private static Properties load() {
		Properties texts = new Properties();
		ClassLoader cl = TextUtil.class.getClassLoader();
		InputStream in = (cl != null) ? cl.getResourceAsStream(TEXTFILE) : ClassLoader.getSystemResourceAsStream(TEXTFILE);
		if (in == null) {
			return texts;
		}
		try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			texts.load(reader);
		} catch (Exception e) {
			// A partly read file keeps the texts read so far; the rest fall back to their keys.
		}
		return texts;
	}
}
