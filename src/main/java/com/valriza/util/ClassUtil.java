package com.valriza.util;

import android.content.Context;

import com.valriza.LogTag;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Copies code archives (plugin jars, skin jars) into the app's private "dex" folder for a
 * DexClassLoader.
 */
public class ClassUtil {

	/**
	 * Copies the stream to the "dex" folder under name, replacing any earlier copy, and closes the
	 * stream. The copy is made read-only, as Android 14 requires of loaded code. Returns null on
	 * error.
	 */
	public static File copyDex(Context ctx, InputStream is, String name) {
		File dex = new File(ctx.getDir("dex", Context.MODE_PRIVATE), name);
		FileOutputStream fos = null;
		try {
			if (dex.exists() && !dex.delete()) {
				LogTag.warn("copyDex: cannot delete old %s", dex.getPath());
			}
			fos = new FileOutputStream(dex);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = is.read(buffer)) != -1) {
				fos.write(buffer, 0, n);
			}
			fos.close();
			fos = null;
			dex.setReadOnly();
			return dex;
		} catch (Exception e) {
			LogTag.error("copyDex error: ", e);
			dex.delete();
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
