/*
 * Checks that SinoSign's four keys form two RSA pairs: the sign and verify keys in a signature
 * round trip, the encrypt and decrypt keys in a cipher round trip.
 */
package com.sylarix.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.Signature;

import javax.crypto.Cipher;

import org.junit.Test;

public class SinoSignTest {

	@Test
	public void keysSignVerifyEncryptAndDecrypt() throws Exception {
		byte[] data = "组织机构变更通知".getBytes(StandardCharsets.UTF_8);
		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initSign(SinoSign.getSignPrivateKey());
		signature.update(data);
		byte[] signed = signature.sign();
		signature.initVerify(SinoSign.getVerifyPublicKey());
		signature.update(data);
		assertTrue(signature.verify(signed));

		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, SinoSign.getEncryptPublicKey());
		byte[] encrypted = cipher.doFinal(data);
		cipher.init(Cipher.DECRYPT_MODE, SinoSign.getDecryptPrivateKey());
		assertArrayEquals(data, cipher.doFinal(encrypted));
	}
}
