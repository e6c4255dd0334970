/*
 * Loads signing and encryption keys from four JKS files in the relative directory key/. Each
 * getter opens one file and unlocks it with the keyStorePassword value, which is read once from
 * ldapdb.properties when the class initialises. The public-key getters return the public key of
 * the certificate under the server or client alias, and the private-key getters recover the key
 * under that alias with the same password. Any exception is printed, and the getter then returns
 * null.
 */
package com.sylarix.security;

import com.sylarix.ldap.util.ClassLoaderUtil;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;

public class SinoSign {

	// 密钥文件所在目录
	private static final String FILEPATH = "key/";

	// 服务器证书签名使用的私钥
	private static final String SIGN_PRI_KEY = "server.keystore";

	// 客户端证书验证签名使用的公钥
	private static final String VERIFY_PUB_KEY = "client.truststore";

	// 服务器证书加密使用的公钥
	private static final String ENCRYPT_PUB_KEY = "server.truststore";

	// 客户端证书解密使用的私钥
	private static final String DECRYPT_PRI_KEY = "client.keystore";

	// 证书文件口令，取自ldapdb.properties的keyStorePassword
	private static final String STORE_PASS = ClassLoaderUtil.getProperties(
			"../config/ldapdb.properties").getProperty("keyStorePassword");

	// server证书密钥的别名
	private static final String SERVER_KEY_ALIAS = "serverkey";

	// client证书密钥的别名
	private static final String CLIENT_KEY_ALIAS = "clientkey";

	// 密钥仓库的类型
	private static final String KEY_TYPE = "JKS";

	/**
	 * 获取客户端身份验证使用的公钥，即签名验证公钥
	 * 
	 * @return PublicKey
	 */
	public static PublicKey getVerifyPublicKey() {
		try {
			// FileInputStream resolves this relative path against the process's working directory.
			FileInputStream fis = new FileInputStream(FILEPATH
					+ VERIFY_PUB_KEY);
			KeyStore keyStore = KeyStore.getInstance(KEY_TYPE);
			// With keyStorePassword absent, STORE_PASS is null and toCharArray throws; the catch
			// below turns that into a null result.
			keyStore.load(fis, STORE_PASS.toCharArray());
			fis.close();

			// An alias missing from the store makes getCertificate return null, so getPublicKey
			// throws and the method returns null.
			java.security.cert.X509Certificate c = (java.security.cert.X509Certificate) keyStore
					.getCertificate(SERVER_KEY_ALIAS);
			PublicKey pubk = c.getPublicKey();
			return pubk;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取服务器端数据加密使用的公钥，即客户端数据加密的公钥
	 * 
	 * @return PublicKey
	 */
	public static PublicKey getEncryptPublicKey() {
		try {
			FileInputStream fis = new FileInputStream(FILEPATH
					+ ENCRYPT_PUB_KEY);
			KeyStore keyStore = KeyStore.getInstance(KEY_TYPE);
			keyStore.load(fis, STORE_PASS.toCharArray());
			fis.close();

			// Same lookup as above, but under the client alias in server.truststore.
			java.security.cert.X509Certificate c = (java.security.cert.X509Certificate) keyStore
					.getCertificate(CLIENT_KEY_ALIAS);
			PublicKey pubk = c.getPublicKey();
			return pubk;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取服务器签名使用的私钥
	 * 
	 * @return PrivateKey
	 */
	public static PrivateKey getSignPrivateKey() {
		try {
			FileInputStream fileInputStream = new FileInputStream(FILEPATH + SIGN_PRI_KEY );

			KeyStore keyStore = KeyStore.getInstance(KEY_TYPE);
			keyStore.load(fileInputStream, STORE_PASS.toCharArray());
			fileInputStream.close();

			// The same password unlocks both the store and the key entry. A missing alias makes
			// getKey return null, which is returned without error.
			java.security.PrivateKey key = (PrivateKey) keyStore.getKey(
					SERVER_KEY_ALIAS, STORE_PASS.toCharArray());

			return key;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取客户端解密使用的私钥
	 * 
	 * @return PrivateKey
	 */
	public static PrivateKey getDecryptPrivateKey() {
		try {
			FileInputStream fileInputStream = new FileInputStream(
					FILEPATH + DECRYPT_PRI_KEY);

			KeyStore keyStore = KeyStore.getInstance(KEY_TYPE);
			keyStore.load(fileInputStream, STORE_PASS.toCharArray());
			fileInputStream.close();

			PrivateKey key = (PrivateKey) keyStore.getKey(CLIENT_KEY_ALIAS,
					STORE_PASS.toCharArray());
			return key;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void main(String[] args) throws Exception {
		System.out.println("key===" + getDecryptPrivateKey());
	}
}
