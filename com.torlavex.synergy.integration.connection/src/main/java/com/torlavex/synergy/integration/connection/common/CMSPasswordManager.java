package com.torlavex.synergy.integration.connection.common;

import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.util.common.CmsException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the passwords that connections save, and decrypts them again. The key is made once and
 * kept in the connection plug-in's state location, beside the stored connections.
 */
public class CMSPasswordManager {

	private static final String KEY_FILE = "_key";
	private static final int IV_LENGTH = 12;

	/**
	 * Returns the password encrypted: a random nonce followed by the AES-GCM cipher text.
	 */
	public byte[] encrypt(String password) throws CmsException {
		try {
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			byte[] text = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(password.getBytes(StandardCharsets.UTF_8));
			byte[] bytes = Arrays.copyOf(iv, IV_LENGTH + text.length);
			System.arraycopy(text, 0, bytes, IV_LENGTH, text.length);
			return bytes;
		} catch (GeneralSecurityException e) {
			throw new CmsException(e.toString(), e);
		} catch (IOException e) {
			throw new CmsException(e.toString(), e);
		}
	}

	/**
	 * Returns the password that encrypt turned into these bytes.
	 */
	public String decrypt(byte[] bytes) throws CmsException {
		try {
			byte[] text = cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(bytes, IV_LENGTH))
					.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH);
			return new String(text, StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new CmsException(e.toString(), e);
		} catch (IOException e) {
			throw new CmsException(e.toString(), e);
		}
	}

	private Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException, IOException {
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode, key(), new GCMParameterSpec(128, iv));
		return cipher;
	}

	private SecretKey key() throws GeneralSecurityException, IOException {
		File file = ConnectionPlugin.getDefault().getStateLocation().append(KEY_FILE).toFile();
		if (!file.exists()) {
			KeyGenerator generator = KeyGenerator.getInstance("AES");
			generator.init(128);
			Files.write(file.toPath(), generator.generateKey().getEncoded());
		}
		return new SecretKeySpec(Files.readAllBytes(file.toPath()), "AES");
	}
}
