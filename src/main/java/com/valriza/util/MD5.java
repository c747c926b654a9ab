package com.valriza.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 checksums of files, as lowercase hex.
 */
public class MD5 {
	private static final String HEX = "0123456789abcdef";

	public static String getFileMD5(File f) throws IOException {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5. It is rethrown as IOException so callers
			// handle a single checked exception.
			throw new IOException(e);
		}
		InputStream is = new FileInputStream(f);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = is.read(buffer)) != -1) {
				digest.update(buffer, 0, n);
			}
		} finally {
			is.close();
		}
		byte[] bytes = digest.digest();
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Two hex digits per byte, high nibble first, and & 0x0f drops the sign bits. Byte -1
			// gives "ff", and a 16-byte digest gives 32 characters.
			sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
		}
		return sb.toString();
	}
}
