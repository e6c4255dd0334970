package com.sylarix.ldap.util;

import static org.junit.Assert.assertEquals;

import com.sylarix.ldap.TestSupport;

import org.junit.Test;

public class LdapUtilTest {

	@Test
	public void userLoginChecksDisplayNameAndPassword() throws Exception {
		TestSupport.directory();
		assertEquals(1, LdapUtil.userLogin("admin", "1234"));
		assertEquals(0, LdapUtil.userLogin("admin", "4321"));
		assertEquals(0, LdapUtil.userLogin(null, "1234"));
	}
}
