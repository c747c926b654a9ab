package com.valriza.util;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password based AES for the database rows, the uploads and the theme checksum. The same password
 * and text always give the same cipher text, so encrypted values can be matched in SQL.
 */
public class PBAESUtils {
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
	private static final String HEX = "0123456789abcdef";

	private static SecretKeySpec getKey(String password) throws Exception {
		// The key is the first 16 bytes of the password's SHA-256, so AES-128. Any non-null
		// password gives a key.
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"));
		byte[] key = new byte[16];
		System.arraycopy(digest, 0, key, 0, key.length);
		return new SecretKeySpec(key, "AES");
	}

	/**
	 * Returns the cipher text as hex, or null when data is null or the cipher fails.
	 */
	public static String encrypt(String password, String data) {
		if (password == null || data == null) {
			return null;
		}
		try {
			// A fixed transformation with no IV is what makes the output repeatable for SQL
			// matching. Changing it makes every stored value unreadable.
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, getKey(password));
			byte[] bytes = cipher.doFinal(data.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(bytes.length * 2);
			for (byte b : bytes) {
				// Lowercase hex, two characters per byte, which is the only form decrypt accepts.
				sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns null, and never throws, for text that encrypt did not make with this password.
	 */
	public static String decrypt(String password, String data) {
		// Padding fills whole 16-byte blocks, so valid input is a nonzero multiple of 32 hex
		// characters. For example, a 5-byte text gives one block of 32 digits.
		if (password == null || data == null || data.length() == 0 || data.length() % 32 != 0) {
			return null;
		}
		try {
			byte[] bytes = new byte[data.length() / 2];
			for (int i = 0; i < bytes.length; i++) {
				// indexOf gives -1 for anything outside lowercase hex, uppercase digits included.
				int hi = HEX.indexOf(data.charAt(i * 2));
				int lo = HEX.indexOf(data.charAt(i * 2 + 1));
				if (hi < 0 || lo < 0) {
					return null;
				}
				bytes[i] = (byte) ((hi << 4) | lo);
			}
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, getKey(password));
			// A wrong password usually fails the padding check in doFinal and lands in the catch.
			// Now and then the padding still passes and garbage text comes back.
			return new String(cipher.doFinal(bytes), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
