/*
 * Runs the updatedb action against a live database. Install must execute the statements of the DB2
 * script, and uninstall must execute its undo script. Connection details come from system
 * properties with octigate defaults.
 */
package com.ibm.wsam.update.action.javaaction.custom.updateDB;

import static org.junit.Assert.assertEquals;

import com.ibm.wsam.update.action.javaaction.custom.ActionRun;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * updateDB on the database of the product's bin/setenv.sh: the DB2 driver named there is the
 * stand-in that hands the connection to PostgreSQL (db2.standin.url/user/password, default
 * jdbc:postgresql://127.0.0.1:5432/octigate, user and password octigate).
 */
public class ActionTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void installRunsTheDb2StatementsAndUninstallTheirUndo() throws Exception {
		// The millisecond suffix gives each run its own table, so a table left by an earlier run
		// cannot collide.
		String table = "upd4_" + System.currentTimeMillis();
		ActionRun run = new ActionRun(tmp.getRoot(), "bin/setenv.sh");
		run.write("bin/setenv.sh", "JDBC_DRIVER_NAME=COM.ibm.db2.jdbc.app.DB2Driver\nJDBC_DRIVER_URL=jdbc:db2:octigate\n"
				+ "JDBC_USER=" + System.getProperty("db.user", "octigate") + "\nJDBC_PASSWORD=" + System.getProperty("db.password", "octigate") + "\n");
		// Only properties set on the test JVM are forwarded to the installer JVM; unset ones leave
		// its defaults in place.
		for (String p : new String[] { "db2.standin.url", "db2.standin.user", "db2.standin.password" }) {
			if (System.getProperty(p) != null) {
				run.jvmOption("-D" + p + "=" + System.getProperty(p));
			}
		}
		// The second array maps file roles to script names and lists the codes in
		// alreadyAppliedErrorCodes. The third array supplies the script bodies.
		run.action("updatedb", Action.class.getName(), null,
				new String[] { "db2File", "db2.sql", "oracleFile", "oracle.sql", "db2UninstFile", "db2undo.sql", "alreadyAppliedErrorCodes", "0:42P07" },
				new String[] { "db2.sql", "-- the new table\ncreate table " + table + " (id int,\n name varchar(20));\ninsert into " + table
						+ " values (1, 'probe');\n", "db2undo.sql", "drop table " + table + ";\n" });
		run.build("7.1.0.1");
		run.install(null);
		Connection c = DriverManager.getConnection(System.getProperty("db2.standin.url", "jdbc:postgresql://127.0.0.1:5432/octigate"),
				System.getProperty("db2.standin.user", "octigate"), System.getProperty("db2.standin.password", "octigate"));
		try {
			ResultSet rs = c.createStatement().executeQuery("select name from " + table + " where id = 1");
			rs.next();
			assertEquals("probe", rs.getString(1));
			run.uninstall(null);
			// After uninstall, a metadata lookup by that name finds no table, so the undo script's
			// drop ran.
			rs = c.getMetaData().getTables(null, null, table, null);
			assertEquals(false, rs.next());
		} finally {
			// Drops the table whatever the outcome, so a failed assertion leaves nothing behind in
			// the database.
			c.createStatement().execute("drop table if exists " + table);
			c.close();
		}
	}
}
