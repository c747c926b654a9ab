package com.game.pop;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.game.UMGameAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reports the crash dumps the engine left in the app's files dir, one error report each, and
 * removes them.
 */
public class CrashDumpUploader {
	static final String DUMP_DIR = "crash_dumps";

	private static CrashDumpUploader sInstance;

	public static synchronized CrashDumpUploader getInstance() {
		if (sInstance == null) {
			sInstance = new CrashDumpUploader();
		}
		return sInstance;
	}

	public void checkAndUpload(Context context) {
		File[] dumps = new File(context.getFilesDir(), DUMP_DIR).listFiles();
		if (dumps == null) {
			return;
		}
		for (File dump : dumps) {
			try {
				UMGameAgent.reportError(context, dump.getName() + "\n" + read(dump));
				dump.delete();
			} catch (IOException e) {
				Log.e("CrashDumpUploader", "read " + dump + " error", e);
			}
		}
	}

	private String read(File file) throws IOException {
		InputStream is = new FileInputStream(file);
		try {
			byte[] data = new byte[(int) file.length()];
			int n = 0;
			while (n < data.length) {
				int r = is.read(data, n, data.length - n);
				if (r < 0) {
					break;
				}
				n += r;
			}
			return new String(data, 0, n, "UTF-8");
		} finally {
			is.close();
		}
	}
}
