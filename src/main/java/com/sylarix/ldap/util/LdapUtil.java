package com.sylarix.ldap.util;

import java.util.Hashtable;

import javax.naming.AuthenticationException;
import javax.naming.NamingEnumeration;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class LdapUtil {

	public static String searchBase = "dc=corp,dc=example";

	/**
	 * 获取LDAPInitHashtable
	 */
	public static Hashtable getInitHashtable(String account, String password,
			String url) {
		Hashtable env = new Hashtable();
		env.put(DirContext.INITIAL_CONTEXT_FACTORY,
				"com.sun.jndi.ldap.LdapCtxFactory");
		env.put(DirContext.PROVIDER_URL, url);
		env.put(DirContext.SECURITY_AUTHENTICATION, "simple");
		env.put(DirContext.SECURITY_PRINCIPAL, account);
		env.put(DirContext.SECURITY_CREDENTIALS, password);
		return env;
	}

	/**
	 *根据用户密码进行 Ldap 登录
	 *
	 * @param userName
	 * @param userPassword
	 * @return 0 验证用户失败 1 验证用户成功
	 */
	public static int userLogin(String userName, String userPassword) {
		SearchControls constraints = null;
		NamingEnumeration en = null;
		DirContext ctx = null;

		// Null input and an empty password fail before any connection is made: a bind with an empty
		// password is unauthenticated and would succeed. An empty name still goes on to the search.
		if ((userName == null) || (userPassword == null) || (userPassword.trim().length() == 0)) {
			return 0;
		}

		try {
			// 调用公共类FileUtil获取初始化信息
			Hashtable st = FileUtil.getInstance().getInitHashtable();
			// Binds with the service account from ldapdb.properties to find the user; the password
			// is then checked by binding as that user. A null table makes get throw, so the method
			// returns 0.
			ctx = new InitialDirContext(getInitHashtable((String) st
					.get("ldapUser"), (String) st.get("ldapPassword"),
					(String) st.get("ldapUrl")));

			// The name is trimmed and escaped, so filter metacharacters are matched as plain text and
			// cannot change the filter.
			String searchFilter = "(&(objectclass=user)(DISPLAYName="
					+ escapeFilterValue(userName.trim()) + "))";
			constraints = new SearchControls();
			constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);

			// The base is a literal here, so changing the searchBase field has no effect.
			en = ctx.search("dc=corp,dc=example", searchFilter, constraints);

			if (en == null) {
				System.out.println("没有要查询的用户，验证用户失败！");
				return 0;
			}
			if (!en.hasMoreElements()) {
				System.out.println("没有要查询的用户，验证用户失败！");
				return 0;
			}
			// 以第一个匹配用户的DN和密码绑定，绑定成功即验证成功
			if ((en != null) && (en.hasMoreElements())) {
				String userDn = ((SearchResult) en.next()).getNameInNamespace();
				try {
					new InitialDirContext(getInitHashtable(userDn, userPassword.trim(),
							(String) st.get("ldapUrl"))).close();
				} catch (AuthenticationException e) {
					System.out.println("密码错误，验证用户失败！");
					return 0;
				}
				System.out.println("LDAP验证用户登录成功！");
				return 1;
			} else {
				ctx.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (en != null) {
					en.close();
				}
				if (ctx != null) {
					ctx.close();
				}
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * 转义LDAP过滤器值中的特殊字符
	 */
	private static String escapeFilterValue(String value) {
		// Each special character becomes a backslash and two hex digits, e.g. "a*(b" becomes
		// "a\2a\28b".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\\':
				sb.append("\\5c");
				break;
			case '*':
				sb.append("\\2a");
				break;
			case '(':
				sb.append("\\28");
				break;
			case ')':
				sb.append("\\29");
				break;
			case '\0':
				sb.append("\\00");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static void main(String[] args) {
		System.out.println("用户登录结果:" + LdapUtil.userLogin("admin", "1234"));
	}

}
