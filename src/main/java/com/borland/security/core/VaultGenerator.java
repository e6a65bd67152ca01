package com.borland.security.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts a vault with JCE: AES/GCM under a key that PBKDF2 derives
 * from the vault password, or from a built-in one when there is none (the vault is
 * then only as safe as the file it lives in). Layout: salt (16), IV (12), ciphertext.
 */
public class VaultGenerator
{
	private static final int SALT = 16;
	private static final int IV = 12;
	private static final char[] DEFAULT_KEY = "core.VaultGenerator".toCharArray();

	public VaultGenerator()
	{
	}

	/**
	 * Decrypts the vault read from in into out.
	 */
	public VaultGenerator(InputStream in, byte[] password, OutputStream out)
		throws IOException, GeneralSecurityException
	{
		ByteArrayOutputStream ba = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; )
			ba.write(buf, 0, n);
		byte[] data = ba.toByteArray();
		if (data.length < SALT + IV + 16)
			throw new IOException("not a vault (" + data.length + " bytes)");
		Cipher c = cipher(Cipher.DECRYPT_MODE, password, data, SALT);
		out.write(c.doFinal(data, SALT + IV, data.length - SALT - IV));
	}

	/**
	 * Encrypts data and writes the vault to out.
	 */
	public void vaultEncrypt(byte[] password, byte[] data, OutputStream out)
		throws IOException, GeneralSecurityException
	{
		byte[] head = new byte[SALT + IV];
		new SecureRandom().nextBytes(head);
		Cipher c = cipher(Cipher.ENCRYPT_MODE, password, head, SALT);
		out.write(head);
		out.write(c.doFinal(data));
	}

	private static Cipher cipher(int mode, byte[] password, byte[] head, int ivOffset)
		throws IOException, GeneralSecurityException
	{
		char[] pwd = password == null ? DEFAULT_KEY : new String(password, "UTF-8").toCharArray();
		byte[] salt = new byte[SALT];
		System.arraycopy(head, 0, salt, 0, SALT);
		byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
			.generateSecret(new PBEKeySpec(pwd, salt, 65536, 256)).getEncoded();
		Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
		c.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, head, ivOffset, IV));
		return c;
	}
}
