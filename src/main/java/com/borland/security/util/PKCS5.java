package com.borland.security.util;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * PKCS#5 password based decryption (MD5 and DES) with a salt and an iteration count.
 */
public class PKCS5 {
	private byte[] _salt;
	private int _iterations;

	public PKCS5(byte[] salt, int iterations) {
		_salt = salt;
		_iterations = iterations;
	}

	public byte[] decrypt(byte[] data, byte[] password) throws GeneralSecurityException {
		char[] pwd = new char[password.length];
		for (int i = 0; i < password.length; i++)
			pwd[i] = (char) (password[i] & 0xff);
		SecretKeyFactory f = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
		Cipher c = Cipher.getInstance("PBEWithMD5AndDES");
		c.init(Cipher.DECRYPT_MODE, f.generateSecret(new PBEKeySpec(pwd)), new PBEParameterSpec(_salt, _iterations));
		java.util.Arrays.fill(pwd, '\0');
		return c.doFinal(data);
	}
}
