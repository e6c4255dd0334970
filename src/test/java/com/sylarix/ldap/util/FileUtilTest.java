/*
 * Checks that the settings table from FileUtil.getInstance() holds the shipped values for the
 * directory URL, bind user, last-modify time and database user.
 */
package com.sylarix.ldap.util;

import static org.junit.Assert.assertEquals;

import java.util.Hashtable;

import org.junit.Test;

public class FileUtilTest {

	@Test
	public void readsShippedSettingsThroughClassLoaderUtil() {
		Hashtable st = FileUtil.getInstance().getInitHashtable();
		assertEquals("ldap://localhost:10389", st.get("ldapUrl"));
		assertEquals("CN=sync,DC=corp,DC=example", st.get("ldapUser"));
		assertEquals("*", st.get("ldapLastModifyTime"));
		assertEquals("sa", st.get("dbUser"));
	}
}
