/*
 * Checks that LdapListener's start hook, given a null context, copies the directory into the
 * portal tables and that its stop hook ends the copy thread.
 */
package com.sylarix.ldap.control;

import static com.sylarix.ldap.TestSupport.await;
import static org.junit.Assert.assertFalse;

import com.sylarix.ldap.TestSupport;

import org.junit.Test;

public class LdapListenerTest {

	@Test
	public void contextInitializedStartsTheCopyAndContextDestroyedEndsIt() throws Exception {
		TestSupport.directory();
		TestSupport.clear();
		LdapListener listener = new LdapListener();
		listener.contextInitialized(null);
		await("admin@corp.example", TestSupport.MAIL, "admin");
		listener.contextDestroyed(null);
		listener.serviceRun.join(10000);
		assertFalse(listener.serviceRun.isAlive());
	}
}
