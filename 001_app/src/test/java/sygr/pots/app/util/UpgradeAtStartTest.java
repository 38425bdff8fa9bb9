package sygr.pots.app.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import sygr.pots.app.TestSystem;

/**
 * A BUNCH started again on a database of an older version upgrades it before it runs.
 */
public class UpgradeAtStartTest {

	private static final String SCHEMA = "pots_upgrade";

	@AfterAll
	static void cleanup() throws Exception {
		TestSystem.clean(SCHEMA);
	}

	/**
	 * The version of DB1, whether plugin has its column version, whether the table auditlog exists.
	 */
	private static String state() throws Exception {
		try (Connection c = DriverManager.getConnection(TestSystem.DBURL + SCHEMA, "pots", "pots"); Statement st = c.createStatement()) {
			ResultSet rs = st.executeQuery("SELECT (SELECT version FROM configdatabases WHERE dbid = 'DB1'),"
					+ " (SELECT COUNT(*) FROM information_schema.columns WHERE table_schema = '" + SCHEMA + "' AND table_name = 'plugin' AND column_name = 'version'),"
					+ " (SELECT COUNT(*) FROM information_schema.tables WHERE table_schema = '" + SCHEMA + "' AND table_name = 'auditlog')");
			rs.next();
			return rs.getInt(1) + " " + rs.getInt(2) + " " + rs.getInt(3);
		}
	}

	private static void restartOn(String version) throws Exception {
		TestSystem.sql("UPDATE `" + SCHEMA + "`.configdatabases SET version = " + version);
		TestSystem.sql("ALTER TABLE `" + SCHEMA + "`.plugin DROP COLUMN version");
		TestSystem.sql("DROP TABLE `" + SCHEMA + "`.auditlog");
		new Ident(TestSystem.mapper()).destroy();
	}

	@Test
	void upgradeAtStart() throws Exception {
		TestSystem.bunch(SCHEMA).destroy();
		assertEquals("230927 1 1", state());

		restartOn("230302");
		assertEquals("230927 1 1", state());

		// A database below the oldest step is refused and left as it is.
		restartOn("230101");
		assertEquals("230101 0 0", state());
	}
}
