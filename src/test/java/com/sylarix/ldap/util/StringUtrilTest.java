/*
 * Checks that StringUtril tells a tombstone name from a live DN and takes the first RDN's value
 * from either.
 */
package com.sylarix.ldap.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtrilTest {

	@Test
	public void tellsTombstonesFromLiveNamesAndTakesTheId() {
		String tombstone = "CN=x\nDEL:0f3c-11,CN=Deleted Objects";
		assertTrue(StringUtril.isDelete(tombstone));
		assertEquals("x", StringUtril.getID(StringUtril.getDeleteDnName(tombstone)));

		assertFalse(StringUtril.isDelete("OU=Sales,OU=Head"));
		assertEquals("Sales", StringUtril.getID("OU=Sales,OU=Head"));

		// A DN with no comma still yields its one value.
		assertEquals("Head", StringUtril.getID("OU=Head"));
	}
}
