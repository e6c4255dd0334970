/*
 * Feeds DBOperate entry tables and checks the user_, contact_ and organization_ rows it writes,
 * updates and removes.
 */
package com.sylarix.ldap.db;

import static com.sylarix.ldap.TestSupport.ACTIVE;
import static com.sylarix.ldap.TestSupport.DEPT_NAME;
import static com.sylarix.ldap.TestSupport.FIRST_NAME;
import static com.sylarix.ldap.TestSupport.MAIL;
import static com.sylarix.ldap.TestSupport.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Hashtable;

import javax.naming.NamingException;

import org.junit.Test;

public class DBOperateTest {
	static final String LOGIN = "select loginname from user_ where userid=?";
	static final String DEPT_PARENT = "select parentorganizationid from organization_ where organizationid=?";

	/**
	 * The table that LdapServiceRun builds for an entry.
	 */
	static Hashtable entry(boolean isDelete, String id, String... attributes) {
		// Pairs in attributes are name then value; an odd count makes attributes[i + 1] throw
		// ArrayIndexOutOfBoundsException.
		Hashtable ht = new Hashtable();
		ht.put("isDelete", isDelete);
		ht.put("id", id);
		for (int i = 0; i < attributes.length; i += 2) {
			ht.put(attributes[i], attributes[i + 1]);
		}
		return ht;
	}

	@Test
	public void userIsAddedUpdatedAndDeactivated() throws Exception {
		// A nanoTime suffix keeps ids apart across runs, since these tests never empty the tables.
		String id = "u" + System.nanoTime();
		// The apostrophes check that quoted values are stored as given; contact_ gets a row keyed
		// by the same id.
		DBOperate.userOP(entry(false, id, "cn", "oneil", "displayName", "Tom O'Neil", "mail", "tom@corp.example"));
		assertEquals("1", value(ACTIVE, id));
		assertEquals("oneil", value(LOGIN, id));
		assertEquals("Tom O'Neil", value(FIRST_NAME, id));
		assertEquals(id, value("select userid from contact_ where contactid=?", id));

		// A table with only mail changes only mail: absent keys leave login name and first name as
		// they were.
		DBOperate.userOP(entry(false, id, "mail", "o'neil@corp.example"));
		assertEquals("o'neil@corp.example", value(MAIL, id));
		assertEquals("oneil", value(LOGIN, id));
		assertEquals("Tom O'Neil", value(FIRST_NAME, id));

		// Delete marks the user inactive instead of removing the row, so later reads still find
		// the last mail.
		DBOperate.userOP(entry(true, id));
		assertEquals("0", value(ACTIVE, id));
		assertEquals("o'neil@corp.example", value(MAIL, id));
	}

	@Test
	public void departmentIsAddedUpdatedAndDeleted() throws Exception {
		String id = "d" + System.nanoTime();
		DBOperate.deptOP(entry(false, id, "displayName", "O'Neil 部", "superDeptId", "Head"));
		assertEquals("O'Neil 部", value(DEPT_NAME, id));
		assertEquals("Head", value(DEPT_PARENT, id));

		// Without superDeptId the parent set earlier stays; a delete, by contrast, removes the
		// department row.
		DBOperate.deptOP(entry(false, id, "displayName", "研发部"));
		assertEquals("研发部", value(DEPT_NAME, id));
		assertEquals("Head", value(DEPT_PARENT, id));

		DBOperate.deptOP(entry(true, id));
		assertNull(value(DEPT_NAME, id));
	}

	@Test
	public void nullTableIsRefused() throws Exception {
		try {
			DBOperate.userOP(null);
			fail();
		} catch (NamingException e) {
		}
		try {
			DBOperate.deptOP(null);
			fail();
		} catch (NamingException e) {
		}
	}
}
