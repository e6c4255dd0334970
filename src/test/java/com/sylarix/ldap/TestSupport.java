package com.sylarix.ldap;

import com.sylarix.ldap.db.DBConnectManager;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import standin.ActiveDirectory;

/**
 * The directory stand-in, started once for the whole test run (the sync threads the tests start
 * keep their connection to it), and reads of the portal tables.
 */
public class TestSupport {
	public static final String ACTIVE = "select active_ from user_ where userid=?";
	public static final String MAIL = "select emailaddress from user_ where userid=?";
	public static final String FIRST_NAME = "select firstname from contact_ where contactid=?";
	public static final String DEPT_NAME = "select name from organization_ where organizationid=?";
	private static InMemoryDirectoryServer directory;

	public static synchronized InMemoryDirectoryServer directory() throws Exception {
		if (directory == null) {
			directory = ActiveDirectory.start();
		}
		return directory;
	}

	/**
	 * Empties the portal tables.
	 */
	public static void clear() throws Exception {
		Connection conn = DBConnectManager.getInstance().getConnection();
		try {
			conn.createStatement().executeUpdate("delete from user_");
			conn.createStatement().executeUpdate("delete from contact_");
			conn.createStatement().executeUpdate("delete from organization_");
		} finally {
			conn.close();
		}
	}

	/**
	 * The first column of the row that sql finds with the parameter id, or null for no row.
	 */
	public static String value(String sql, String id) throws Exception {
		Connection conn = DBConnectManager.getInstance().getConnection();
		try {
			PreparedStatement stmt = conn.prepareStatement(sql);
			stmt.setString(1, id);
			ResultSet rs = stmt.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} finally {
			conn.close();
		}
	}

	/**
	 * Waits up to 30 seconds for sql to find a row whose first column is expected.
	 */
	public static void await(String expected, String sql, String id) throws Exception {
		for (int i = 0; i < 300 && !String.valueOf(expected).equals(String.valueOf(value(sql, id))); i++) {
			Thread.sleep(100);
		}
		org.junit.Assert.assertEquals(expected, value(sql, id));
	}
}
