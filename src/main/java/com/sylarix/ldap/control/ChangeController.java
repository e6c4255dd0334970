/*
 * Connects to the directory using settings from the configuration map and runs one directory-sync
 * search. It then polls for changes every 12 seconds from inside the constructor. Each search
 * returns organizational units and users under LdapUtil.searchBase: either those at or after the
 * configured modify time, or, when the setting is "*", every entry that has the attribute. For
 * each result it derives an id and a delete flag, then logs the entry's attributes. The cookie
 * from each DirSyncResponseControl is fed into the next request, so each round reports only what
 * changed since the previous response.
 */
package com.sylarix.ldap.control;

import com.sylarix.ldap.log.SylarixLog;
import com.sylarix.ldap.util.FileUtil;
import com.sylarix.ldap.util.LdapUtil;
import com.sylarix.ldap.util.StringUtril;
import com.sun.jndi.ldap.ctl.DirSyncControl;
import com.sun.jndi.ldap.ctl.DirSyncResponseControl;

import java.util.Hashtable;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

import org.apache.log4j.Logger;

public class ChangeController {

	private static final Logger logger = SylarixLog.log;

	/**
	 * Blocks the caller: initController returns only after an exception ends its polling loop, so
	 * in normal running the constructor never finishes.
	 */
	public ChangeController() {

		initController();
	}

	private void initController() {
		SylarixLog.initLog();
		logger.info("=====================启动控制器....开始=======================");

		LdapContext ctx = null;
		try {
			Hashtable st = FileUtil.getInstance().getInitHashtable();
			// The user, password and URL come from the map FileUtil loads. A missing key passes
			// null on to LdapUtil.getInitHashtable.
			ctx = new InitialLdapContext(
					LdapUtil.getInitHashtable((String) st.get("ldapUser"),
							(String) st.get("ldapPassword"),
							(String) st.get("ldapUrl")), null);

			// Create the search controls
			SearchControls searchCtls = new SearchControls();

			// Specify the attributes to be returned
			String returnedAtts[] = { "cn", "displayName", "sn", "mail", "ou",
					"superDeptId" };
			searchCtls.setReturningAttributes(returnedAtts);

			// Specify the search scope
			searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);

			String modifyTimeStamp = (String) st.get("ldapLastModifyTime");// 从配置文件中读取修改时间
			String signFlag = ">=";
			// With "*" the filter becomes (modifyTimestamp=*), a presence test. Any other stored
			// value T gives (modifyTimestamp>=T), for example
			// "(&(|(objectClass=organizationalUnit)(objectClass=user))(modifyTimestamp>=T))".
			if ("*".equals(modifyTimeStamp)) {// 如果上次修改时间设置为*则激活全量查询
				signFlag = "=";
			}
			String searchFilter = "(&(|(objectClass=organizationalUnit)(objectClass=user))(modifyTimestamp"
					+ signFlag + modifyTimeStamp + "))";

			// Search for objects using the filter
			int totalResults = 0;
			NamingEnumeration answer;
			byte[] cookie = null;
			// The first search uses the default DirSyncControl. The cookie for every later round
			// is read from the response to this search.
			Control[] ctls = { new DirSyncControl() };
			ctx.setRequestControls(ctls);

			answer = ctx
					.search(LdapUtil.searchBase, searchFilter, searchCtls);

			while (answer.hasMoreElements()) {

				SearchResult sr = (SearchResult) answer.next();
				totalResults++;
				logger.info(">>>======" + sr.getName());
				// flag 为CN是用户 flag为OU是部门
				String flag = sr.getName().substring(0, 2);
				Attributes attrs = sr.getAttributes();
				Hashtable newhashtable = new Hashtable();
				// 是否删除
				boolean isDelete = StringUtril.isDelete(sr.getName());

				String id = null;
				// For a deleted entry the id comes from the name after it passes through
				// StringUtril.getDeleteDnName. A live entry's id comes from its name directly.
				if (isDelete) {
					id = StringUtril.getID(StringUtril.getDeleteDnName(sr
							.getName()));
				} else {
					id = StringUtril.getID(sr.getName());
				}

				newhashtable.put("isDelete", isDelete);
				newhashtable.put("id", id);
				// A deleted entry's attributes are not read, so its map holds only isDelete and
				// id.
				if (attrs != null && !isDelete) {
					try {
						for (NamingEnumeration ae = attrs.getAll(); ae
								.hasMore();) {

							String attributeValue = null;
							Attribute attr = (Attribute) ae.next();
							logger.info("Attribute: " + attr.getID());
							for (NamingEnumeration e = attr.getAll(); e
									.hasMoreElements();) {
								attributeValue = e.next().toString();
								logger.info("   " + attributeValue);
							}
							// Only the last value of a multi-valued attribute is kept. An attribute with
							// no values is left out, as Hashtable rejects a null value.
							if (attributeValue != null) {
								newhashtable.put(attr.getID(), attributeValue);
							}
						}
					} catch (NullPointerException e) {
						System.err.println();
					}
				}
			}

			logger.info("Current results: " + totalResults);

			// Examine the dirsync response control
			Control[] rspCtls = ctx.getResponseControls();
			// If the server returns no response controls, cookie keeps its previous value, which
			// is still null after this first search.
			if (rspCtls != null) {
				System.out.println("Response Controls: " + rspCtls.length);
				for (int i = 0; i < rspCtls.length; i++) {
					if (rspCtls[i] instanceof DirSyncResponseControl) {
						DirSyncResponseControl rspCtl = (DirSyncResponseControl) rspCtls[i];
						cookie = rspCtl.getCookie();
						logger.info("Flag: " + rspCtl.getFlag());
						logger.info("Length: " + rspCtl.getMaxReturnLength());

						logger.info("Cookie: " + cookie.toString());
					}
				}
			}
			logger.info("======================启动控制器....完毕========================");
			while (true) {

				totalResults = 0;

				// Rebuilt before every search because the cookie changes each round. Sending the
				// latest cookie makes the server return only entries changed since the previous
				// response.
				ctx.setRequestControls(new Control[] { new DirSyncControl(
						1, Integer.MAX_VALUE, cookie, true) });

				// Rounds search LdapUtil.searchBase, as the first search does; the cookie carries
				// on from that first search.
				answer = ctx.search(LdapUtil.searchBase, searchFilter,
						searchCtls);

				while (answer.hasMoreElements()) {
					SearchResult sr = (SearchResult) answer.next();
					totalResults++;

					String flag = sr.getName().substring(0, 2);
					Attributes attrs = sr.getAttributes();

					Hashtable hashtable = new Hashtable();
					boolean isDelete = StringUtril.isDelete(sr.getName());
					String id = null;
					if (isDelete) {
						id = StringUtril.getID(StringUtril
								.getDeleteDnName(sr.getName()));
					} else {
						id = StringUtril.getID(sr.getName());
					}

					hashtable.put("isDelete", isDelete);
					hashtable.put("id", id);
					if (attrs != null && !isDelete) {
						try {
							for (NamingEnumeration ae = attrs.getAll(); ae
									.hasMore();) {

								String attributeValue = null;
								Attribute attr = (Attribute) ae.next();
								logger.info("Attribute: " + attr.getID());
								for (NamingEnumeration e = attr.getAll(); e
										.hasMoreElements();) {
									attributeValue = e.next().toString();
									logger.info("   " + attributeValue);
								}
								if (attributeValue != null) {
									hashtable.put(attr.getID(), attributeValue);
								}
							}
						} catch (NullPointerException e) {
							System.err.println();
						}
					}
				}

				// A round that finds no changes logs nothing here, which keeps quiet polls out of
				// the log.
				if (totalResults != 0) {
					logger.info("Recently Modified: " + totalResults);
				}

				// Examine the dirsync response control
				rspCtls = ctx.getResponseControls();
				if (rspCtls != null) {
					for (int i = 0; i < rspCtls.length; i++) {
						if (rspCtls[i] instanceof DirSyncResponseControl) {
							DirSyncResponseControl rspCtl = (DirSyncResponseControl) rspCtls[i];
							cookie = rspCtl.getCookie();
						}
					}
				}

				try {
					logger.info("开始休眠");
					// 12000 ms gives a 12-second pause between rounds. An interrupt only cuts the
					// current pause short, and polling continues.
					Thread.sleep(12000);
				} catch (InterruptedException e) {
					logger.info("sleep interrupted");
				}

			}

		} catch (Exception e) {
			// Any exception ends the polling loop and closes the connection; the constructor then
			// returns.
			logger.error("Problem searching directory: " + e);
			try {
				if (ctx != null) {
					ctx.close();
				}
			} catch (Exception ee) {
				logger.error("Problem closing directory: " + ee);
			}
		}
	}

	/**
	 * Polling runs inside the constructor, so the program keeps going until an exception ends the
	 * loop.
	 */
	public static void main(String[] args) throws Exception {
		ChangeController ldapController = new ChangeController();
	}

}
