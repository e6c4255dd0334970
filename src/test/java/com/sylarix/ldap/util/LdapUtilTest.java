/*
 * Checks userLogin's 1-or-0 answers and that it leaves no directory connection open, counting
 * sockets from the kernel's TCP tables, which exist only on Linux.
 */
package com.sylarix.ldap.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sylarix.ldap.TestSupport;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class LdapUtilTest {

	@Test
	public void userLoginChecksDisplayNameAndPasswordAndClosesItsConnections() throws Exception {
		TestSupport.directory();
		long connections = connections();
		assertEquals(1, LdapUtil.userLogin("admin", "1234"));
		assertEquals(0, LdapUtil.userLogin("admin", "4321"));
		assertEquals(0, LdapUtil.userLogin("nobody", "1234"));
		assertEquals(0, LdapUtil.userLogin(null, "1234"));
		// Waits up to 5 seconds for closed sockets to leave the established state before
		// comparing.
		for (int i = 0; i < 50 && connections() > connections; i++) {
			Thread.sleep(100);
		}
		assertTrue(connections() <= connections);
	}

	/**
	 * Open connections to the directory, from the kernel's tables of TCP sockets (state 01 is
	 * established).
	 */
	private static long connections() throws Exception {
		// Matches the remote port as four uppercase hex digits followed by state 01, so only
		// client sockets count: port 10389 gives ":2895 01 ".
		String remote = String.format(":%04X 01 ", TestSupport.directory().getListenPort());
		long n = 0;
		for (String table : new String[] { "/proc/net/tcp", "/proc/net/tcp6" }) {
			n += Files.readAllLines(Paths.get(table)).stream().filter(line -> line.contains(remote)).count();
		}
		return n;
	}
}
