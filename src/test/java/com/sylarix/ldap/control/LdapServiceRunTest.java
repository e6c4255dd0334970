package com.sylarix.ldap.control;

import static com.sylarix.ldap.TestSupport.ACTIVE;
import static com.sylarix.ldap.TestSupport.DEPT_NAME;
import static com.sylarix.ldap.TestSupport.FIRST_NAME;
import static com.sylarix.ldap.TestSupport.MAIL;
import static com.sylarix.ldap.TestSupport.await;
import static org.junit.Assert.assertFalse;

import com.sylarix.ldap.TestSupport;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

import org.junit.Test;

public class LdapServiceRunTest {
	@Test
	public void copiesTheDirectoryThenEachRoundsChanges() throws Exception {
		LDAPConnection directory = TestSupport.directory().getConnection();
		TestSupport.clear();
		LdapServiceRun serviceRun = new LdapServiceRun();
		serviceRun.setDaemon(true);
		serviceRun.start();

		await("1", ACTIVE, "alice");
		await("Alice Wang", FIRST_NAME, "alice");
		await("1", ACTIVE, "bob");
		await("技术部", DEPT_NAME, "Tech");
		await("销售部", DEPT_NAME, "Sales");
		// TIMED_WAITING means the thread is sleeping between rounds, so the changes below fall
		// into a later round instead of racing the first pass.
		while (serviceRun.getState() != Thread.State.TIMED_WAITING) {
			Thread.sleep(100);
		}

		directory.add("CN=dave,OU=Sales,OU=Head,DC=corp,DC=example",
				new Attribute("objectClass", "top", "person", "user"), new Attribute("cn", "dave"),
				new Attribute("displayName", "Dave Zhao"), new Attribute("mail", "dave@corp.example"));
		// The round gets mail with no values; the attributes after it must still be copied.
		directory.modify("CN=dave,OU=Sales,OU=Head,DC=corp,DC=example", new Modification(ModificationType.DELETE, "mail"),
				new Modification(ModificationType.REPLACE, "displayName", "Dave Chen"));
		directory.modify("CN=alice,OU=Sales,OU=Head,DC=corp,DC=example",
				new Modification(ModificationType.REPLACE, "mail", "alice.wang@corp.example"));
		directory.delete("CN=bob,OU=Tech,OU=Head,DC=corp,DC=example");
		directory.delete("OU=Tech,OU=Head,DC=corp,DC=example");
		// The interrupt comes after every change, so all of them are in place for the thread's
		// next read.
		serviceRun.interrupt();

		await("1", ACTIVE, "dave");
		await("Dave Chen", FIRST_NAME, "dave");
		await("alice.wang@corp.example", MAIL, "alice");
		// A deleted user keeps its row with active_ set to 0, while the deleted Tech OU loses its
		// organization_ row.
		await("0", ACTIVE, "bob");
		await(null, DEPT_NAME, "Tech");
		await("销售部", DEPT_NAME, "Sales");
	}

	@Test
	public void endsWhenTheDirectoryCannotBeReached() throws Exception {
		InMemoryDirectoryServer directory = TestSupport.directory();
		// false leaves open connections, such as those of sync threads from other tests, in place
		// while refusing new ones; the finally block listens again on the same configured port.
		directory.shutDown(false);
		try {
			LdapServiceRun serviceRun = new LdapServiceRun();
			serviceRun.setDaemon(true);
			serviceRun.start();
			serviceRun.join(10000);
			assertFalse(serviceRun.isAlive());
		} finally {
			directory.startListening();
		}
	}
}
