package com.sylarix.ldap.control;

import static com.sylarix.ldap.TestSupport.await;

import com.sylarix.ldap.TestSupport;

import org.junit.Test;

public class LdapListenerTest {

	@Test
	public void contextInitializedStartsTheCopy() throws Exception {
		TestSupport.directory();
		TestSupport.clear();
		new LdapListener().contextInitialized(null);
		await("admin@corp.example", TestSupport.MAIL, "admin");
	}
}
